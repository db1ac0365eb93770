// The library called as a caller would: pipelines, transcripts, pronunciation scoring on the
// decoder stand-in of stubs/, and a window of score widgets. Argument: seconds to show the window
// (none: until it is closed).
import java.nio.{ByteBuffer, ByteOrder}
import java.nio.file.{Files, Paths}

import scala.swing._

import eu.hansolo.steelseries.tools.BackgroundColor

import Utils._
import corpus._
import pron._
import synovik._

object Example {
  /**
   * Demos run in order, each printing a header first: a composed pipeline, a chain of parallel
   * pipelines, the transcript readers, and pronunciation scoring shown in a window.
   */
  def main(args: Array[String]): Unit = {
    val data = "examples" / "data"

    println("== ComposablePipeline: a, b, printer")
    // Each pair is one element that flows through a pipeline: a meta value followed by its items,
    // and the meta travels with the items.
    val inputs = Vector[(Any, Iterable[Any])](("first", List("foo hush")), ("second", List("hello world")))
    // The cast lets the steps type check as the pipeline's own step type T.
    val composed = new ComposablePipeline(List(new a, new b, new printer).map(_.asInstanceOf[ComposablePipeline#T]))
    composed.execute(inputs).foreach { case (meta, out) => println(meta + " -> " + out.toList) }
    println("== ParallelPipeline: c and d, then combine and printer")
    // One JobQueue is passed to all three ParallelPipeline stages, so their shell jobs all go
    // through the same queue.
    val q = new JobQueue
    (new ParallelPipeline(q, List(new c, new d).map(_.asInstanceOf[ParallelPipeline#T])) ->
      new ParallelPipeline(q, new combine) -> new ParallelPipeline(q, new printer)).execute(inputs)

    println("== SWB")
    println(SWB(data / "sample.swb").toSWB()(()))
    for ((name, coll) <- MLF(data / "sample.mlf").transcripts) {
      println("== MLF " + name + "\n" + coll.toMLF())
      println("== words " + name + "\n" + coll.toWord(0))
    }

    println("== pronunciation scores (WORLD is spelt by LTS)")
    val tmp = Files.createTempDirectory("example").toString
    implicit val dirs: Dirs = Dirs(tmp / "tmp", tmp / "save", "stubs", new Dictionary(data / "dict"), new LTS(data / "lts"))
    (dirs.save / "utt").mkdirs()
    // 1.5 s at 16 kHz: a tone whose loudness rises and falls
    val samples = ByteBuffer.allocate(2 * 24000).order(ByteOrder.LITTLE_ENDIAN)
    // The envelope sin(pi*i/24000) is 0 at both ends and 1 at i = 12000, so samples peak at 6000,
    // well within the Short range.
    for (i <- 0 until 24000) samples.putShort((6000 * math.sin(math.Pi * i / 24000) * math.sin(i / 8.0)).toShort)
    // Audio("utt", "hello") reads its samples from save/utt/hello.raw, so this file must exist
    // before hscore is called.
    Files.write(Paths.get(dirs.save / "utt" / "hello.raw"), samples.array)
    // the stand-in reads no config
    val (score, details) = Audio("utt", "hello").hscore("hello world", "example.cfg")
    println("overall score = " + score)
    for ((phone, s) <- details("phones")) println("  " + phone + " " + s)

    // log energies of about 10 to 20 shown as 0 to 100
    val tr = (s: Double) => (s - 10) * 10
    // The bars and the timeline are given the same tr as the gauge, so all the widgets share one
    // scale: a log energy of 15 shows as 50.
    val gauge = new ScoreGauge(BackgroundColor.WHITE, tr)
    gauge.score = score
    val timeLine = new TimeLine(tr)
    timeLine.preferredSize = new Dimension(400, 150)
    // The words are listed here in spoken order, so the timeline plots them left to right in that
    // order.
    for (word <- Seq("<s>", "HELLO", "WORLD", "</s>")) timeLine += details("words")(word)
    val bars = for ((phone, s) <- details("phones")) yield {
      val bar = new ScoreBar(BackgroundColor.WHITE, tr)
      bar.title = phone
      bar.score = s
      bar
    }
    val frame = new MainFrame {
      title = "scores"
      contents = new BoxPanel(Orientation.Vertical) {
        contents += gauge
        contents += new FlowPanel(bars.toSeq: _*)
        contents += timeLine
      }
      // pack runs after contents is set, so the frame is sized to fit the gauge, the bars and the
      // timeline.
      pack()
      visible = true
    }
    if (args.nonEmpty) {
      Thread.sleep(args(0).toLong * 1000)
      // sys.exit ends the JVM, which the Swing event thread would otherwise keep running.
      frame.dispose()
      sys.exit(0)
    }
  }
}
