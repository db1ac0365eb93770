package decode

import fe.{Segment, Segmented}

// Segments carry onebest events, times relative to the segment's start
case class DecoderOutput(source: Segmented, segments: List[Segment]) extends Segmented
