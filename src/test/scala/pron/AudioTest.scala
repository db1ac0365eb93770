/*
 * Tests Audio against a temporary save tree that holds raw 16 kHz sine files, a small dictionary
 * and letter-to-sound rules. The tests cover conversion between raw and wav, the transcript
 * catalogue, copying, the Dirs helpers, speaker verification, and pronunciation scoring through
 * the decoder under stubs.
 */
package pron

import java.io.File
import java.nio.{ByteBuffer, ByteOrder}
import java.nio.file.{Files, Paths}

import org.junit.Assert._
import org.junit.Test

import corpus.{Dictionary, LTS}

import Utils._

class AudioTest {
  val root = Files.createTempDirectory("audio").toString

  // a 16 kHz raw file of a sine of the given amplitude
  def raw(fn: String, amp: Double, n: Int = 8000) = {
    // Each sample is a little-endian 16-bit value, so n samples need 2n bytes.
    val buf = ByteBuffer.allocate(2 * n).order(ByteOrder.LITTLE_ENDIAN)
    for (i <- 0 until n) buf.putShort((amp * math.sin(i / 5.0)).toShort)
    (root / "save" / "d").mkdirs()
    Files.write(Paths.get(fn), buf.array)
    fn
  }
  def file(fn: String, text: String) = { withPrint(fn)(_.print(text)); fn }
  def lines(fn: String) = new FileLines(fn).toList

  /**
   * HELLO has two pronunciations and WORLD has none, so scoring must spell WORLD with the LTS
   * rules.
   */
  implicit val dirs: Dirs = Dirs(root / "tmp", root / "save", "stubs",
    new Dictionary(file(root / "dict", "<s> sil\n</s> sil\nHELLO hh ah l ow\nHELLO hh eh l ow\n")),
    new LTS(file(root / "lts", "w w\nor ao r\no ow\nr r\nl l\nd d\n")))

  @Test def convertsWavAndRaw(): Unit = {
    raw(root / "save" / "d" / "x.raw", 1000, 1234)
    val a = Audio("d", "x")
    assertTrue(a.wav.existe)
    val back = Audio.wav2raw(a.wav, root / "back.raw")
    assertArrayEquals(Files.readAllBytes(Paths.get(a.raw)), Files.readAllBytes(Paths.get(back)))
    // size counts samples: 1234 are written and 1234 are expected back.
    assertEquals(1234, a.size)
  }

  @Test def catalogue(): Unit = {
    raw(root / "save" / "d" / "x.raw", 1000)
    file(root / "save" / "d" / "x.words.lab", "0 1 HI 0\n")
    file(root / "save" / "d" / "x.phones.lab", "0 1 h 0\n")
    val a = Audio("d", "x")
    assertEquals(Set("words", "phones"), a.trans)
    assertEquals(a, Audio(a.toString))
    // only the raw form is on disk: copy makes the wav
    val b = a.copy(save = root / "save2")
    for (f <- List(b.rawfn, b.wavfn, b.transcriptfn("words"), b.transcriptfn("phones"))) assertTrue(f, f.existe)
    assertEquals(root / "save2" / "d" / "x.words.lab", b.transcriptfn("words"))
    b.deleteOnExit
    dirs.tmpF("t") { _.println("tmp") }
    dirs.saveF("s") { _.println("save") }
    assertEquals(List("tmp", "save"), lines(root / "tmp" / "t") ++ lines(root / "save" / "s"))
    val other = Dirs(root / "t2", root / "s2")
    other.restore(dirs.sync("ignored"))
    assertEquals((dirs.tmp, dirs.save), (other.tmp, other.save))
  }

  @Test def verifiesSpeaker(): Unit = {
    val ref = Audio("d", new File(raw(root / "save" / "d" / "ref.raw", 1000)).getName.stripSuffix(".raw"))
    raw(root / "save" / "d" / "near.raw", 1100)
    raw(root / "save" / "d" / "far.raw", 10)
    val (near, far) = (Audio("d", "near"), Audio("d", "far"))
    assertTrue(ref.sv(near) > ref.sv(far))
    // Since ref.sv(far) is the lower score, multisv over near and far is expected to equal it.
    assertEquals(ref.sv(far), ref.multisv(Seq(near, far)), 0f)
  }

  @Test def scoresPronunciation(): Unit = {
    raw(root / "save" / "d" / "p.raw", 1000, 16000)
    val a = Audio("d", "p")
    val (score, details) = a.jscore("hello world", "score.cfg")
    // The tmp dictionary lists HELLO once for each pronunciation, and WORLD is spelt by LTS, where
    // "or" is matched before "o".
    assertEquals(List("<s>", "HELLO", "HELLO", "WORLD", "</s>"), lines(root / "tmp" / "dict").map(_.split(" ")(0)))
    assertEquals("WORLD                          w ao r l d", lines(root / "tmp" / "dict")(3))
    assertEquals(Set("words", "phones"), a.trans)
    val phones = lines(a.transcriptfn("phones"))
    // Only HELLO's first pronunciation is aligned, and sil stands for both <s> and </s>.
    assertEquals(List("sil", "hh", "ah", "l", "ow", "w", "ao", "r", "l", "d", "sil"), phones.map(_.split(" ")(2)))
    // 16000 samples make 1 s, split evenly over four words, so each word spans 0.25 s and HELLO,
    // the second word, runs from 0.25 to 0.5.
    assertEquals(List("0.25", "0.5", "HELLO"), lines(a.transcriptfn("words"))(1).split(" ").take(3).toList)
    assertTrue(score > 0)
    // The two sil events span equal stretches of a steady sine, so their mean matches the last sil
    // within 1e-3.
    assertEquals(phones.last.split(" ")(3).toFloat, details.get("phones").get("sil"), 1e-3f)
    assertTrue(details.get("words").containsKey("WORLD"))
  }
}
