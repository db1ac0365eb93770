package decode

import scala.collection.mutable.{ArrayBuffer, ListBuffer}

import train.OutputStage

import corpus.MLFEvent

import fe._

import Utils._

/**
  * Outputs in segmented file format: like TranscribedFile but without event names
  * Units: seconds
  *
  */
class Reco2SegmentedFile extends FE[DecoderOutput, SegmentedFile] with OutputStage with AnalistWriter {

    var out = new ArrayBuffer[Iterable[DecoderOutput]]()

    params("analist-sil-word") = Arg("sil", "Filter these events out when writing in ANALIST format (all other events are treated as speech)", ArgRWV.readString)

    def dec2ana(dec: DecoderOutput) : SegmentedFile = {
        // walk back to the original segmented file the decoder output was derived from
        var base : Segmented = dec
        while (base.source != null){
            base = base.source
        }
        assert(base.isInstanceOf[SegmentedFile], "ERROR: decoder output doesn't come from segmented file, base = " + base)
        val newsegs = new ListBuffer[Segment]
        dec.segments.foreach(ss => {
            // Numbering restarts at 1 for each decoded segment, so generated names are unique only
            // together with the segment name, e.g. "seg-0000001".
            var idx = 1
            // Only events whose word exactly equals the sil word are dropped, and they take no
            // index.
            ss.onebest.filter(_.word != params("analist-sil-word").s).foreach(event => {
                val ev = event.asInstanceOf[MLFEvent]
                // Event times are relative to their segment, so the segment start is added to give
                // file times: start 10.0 with an event at 1.5–2.0 gives 11.5–12.0.
                newsegs += Segment(sprintf("%s-%07d", ss.name, idx), ss.start + ev.start, ss.start + ev.end)
                idx += 1
            })
        })
        // The root file's other fields are kept; only its segments are replaced.
        base.asInstanceOf[SegmentedFile].copy(segments = newsegs.toList)
    }

    /** Process single file. Should be called concurrently in parallel
      *
      * @param s -- file+segmentation
      * @param m -- file-specific job info (e.g. extra config options)
      * @return segmented file
      */
    def doitM(s: DecoderOutput, m: FEInfo): SegmentedFile = dec2ana(s)

    /** **Optional** call-back notifying start of computation on the given element.
      * Can be used together with collector() to synchronize across files.
      * Can be executed concurrently by several threads
      *
      * @param in -- file
      * @param ii -- file index in config
      * @param meta -- file-specific job info (e.g. extra config options)
      */
    def startM(q: JobQueue, in: Iterable[DecoderOutput], ii: Int, meta: FEInfo): Unit = {

    }

    /** Collect results just after a single document is finished
      * Optional callback, can be synchronized; calls are guaranteed to be in sequential order but can be in different threads
      * Allows extracting results before the whole computation finishes and flush()
      *
      * @param in -- file
      * @param ii -- file index in config
      * @param meta -- file-specific job info (e.g. extra config options)
      * @return (job info, files)
      */
    def collectorM(q: JobQueue, in: Iterable[DecoderOutput], ii: Int, meta: FEInfo): Vector[(FEInfo, Iterable[SegmentedFile])] = Vector(meta -> (in map dec2ana))

}
