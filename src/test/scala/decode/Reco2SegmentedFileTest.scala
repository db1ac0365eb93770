/*
 * Checks that Reco2SegmentedFile turns a decoder's onebest events into a segmented file, and that
 * it refuses a source that is not a SegmentedFile.
 */
package decode

import org.junit.Assert._
import org.junit.Test

import corpus.MLFEvent
import fe._

import Utils._

class Reco2SegmentedFileTest {
  val file = SegmentedFile("f.raw", List(Segment("seg", 10f, 20f)))
  val events = List(MLFEvent(s2sy("sil"), 0f, 1.5f), MLFEvent(s2sy("hi"), 1.5f, 2f), MLFEvent(s2sy("yo"), 2f, 3f))
  val dec = DecoderOutput(file, List(Segment("seg", 10f, 20f, events)))

  @Test def writesDecoderOutputAsSegmentedFile(): Unit = {
    // In the expected result, sil is dropped and times are moved by the segment start of 10, so hi
    // at 1.5 to 2 becomes 11.5 to 12.
    val expected = SegmentedFile("f.raw", List(Segment("seg-0000001", 11.5f, 12f), Segment("seg-0000002", 12f, 13f)))
    val r = new Reco2SegmentedFile
    val info = new FEInfo
    assertEquals(expected, r.doitM(dec, info))
    assertEquals(Vector(info -> List(expected)), r.collectorM(new JobQueue, List(dec), 0, info))
  }

  @Test def refusesSourceThatIsNoSegmentedFile(): Unit = {
    assertThrows(classOf[AssertionError], () => new Reco2SegmentedFile().dec2ana(DecoderOutput(DecoderOutput(null, Nil), dec.segments)))
  }
}
