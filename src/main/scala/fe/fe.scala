package fe

import corpus.TranscriptEvent

import Utils._

// The per-file job info passed as meta
class FEInfo

// Times in seconds; a decoded segment also carries its events in onebest
case class Segment(name: String, start: Float, end: Float, onebest: List[TranscriptEvent] = List())

trait Segmented {
  // what this was derived from; null at the root
  def source: Segmented
  def segments: List[Segment]
}

case class SegmentedFile(file: String, segments: List[Segment]) extends Segmented {
  def source: Segmented = null
}

abstract class FE[X, Y] extends Processor with ComposableM[X, FEInfo, Y] with ParallelM[X, FEInfo, Y]

trait AnalistWriter
