/*
 * Tests reading and writing of SWB and MLF transcripts through temporary files, and checks that
 * malformed lines are refused with the expected errors.
 */
package corpus

import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import Utils._

class TranscriptTest {
  def file(text: String) = {
    val fn = Files.createTempFile("trans", ".txt").toString
    withPrint(fn)(_.print(text))
    fn
  }

  @Test def readsAndWritesSWB(): Unit = {
    // The second line has two spaces before its name, yet the written file is expected to show
    // just "utt2 bye".
    val swb = SWB(file("hello {a | b c} world (utt1)\nbye  (utt2)\n"))
    assertEquals("hello {a | b c} world", swb.transcripts("utt1").toSWB)
    assertEquals(Set("hello", "a", "b", "c", "world"), swb.transcripts("utt1").words)
    val out = Files.createTempFile("swb", ".txt").toString
    swb.write(out)(swb.toSWB()(()))
    // The lines are compared as sets, so the order in which write emits them does not matter.
    assertEquals(Set("utt1 hello {a | b c} world", "utt2 bye"), new FileLines(out).toSet)
  }

  @Test def refusesBadSWBLines(): Unit = {
    assertThrows(classOf[MatchError], () => SWB(file("no name here\n")))
    assertThrows(classOf[AssertionError], () => SWB(file("a {b | c (utt)\n")))
  }

  @Test def readsMLF(): Unit = {
    // The \303\251 octal escape is read as é, and times are in 100 ns units, so 12500000 becomes
    // 1.25 s.
    val mlf = MLF(file("#!MLF!#\n\"*/utt1.lab\"\n0 12500000 caf\\303\\251\n12500000 20000000 b -3.5\n.\n"))
    val events = mlf.transcripts("utt1").list.map(_.asInstanceOf[MLFEvent])
    assertEquals("caf\u00e9", events(0).word)
    assertEquals(1.25f, events(0).end, 0f)
    assertEquals(Float.MinValue, events(1).score, 0f)
    assertEquals("0 12500000 caf\u00e9\n12500000 20000000 b", mlf.transcripts("utt1").toMLF())
    // toMLF(1, true) shifts the event by one second: a start of 0 becomes 10000000, and the 1.25 s
    // end becomes 22500000.
    assertEquals("10000000 22500000 caf\u00e9", events(0).toMLF(1, true))
    assertEquals("1.00000              2.25000              caf\u00e9", events(0).toWord(1))
    assertEquals("s 0                    125                  f\ns 125                  200                  f",
      mlf.toANA("s")("f")(t => (t * 100).round.toLong))
  }

  @Test def refusesShortMLFLine(): Unit = {
    val e = assertThrows(classOf[AssertionError], () => MLF(file("#!MLF!#\n\"*/u.rec\"\n0 100\n.\n")))
    assertTrue(e.getMessage.contains("<0 100>"))
  }
}
