/*
 * JUnit tests of the pipeline utilities. They cover a composed pipeline run element by element, a
 * chain of parallel pipelines whose shell jobs share one JobQueue, the queue's failure report, the
 * per-input file and command helpers, and parameter printing. Printed output is caught so that it
 * can be checked.
 */
package Utils

import java.io.ByteArrayOutputStream
import java.nio.file.Files

import scala.collection.mutable.LinkedHashMap

import org.junit.Assert._
import org.junit.Test

class PipelineTest {
  def printed(block: => Any) = {
    val out = new ByteArrayOutputStream
    // Only output written through Scala's Console is caught; writes made straight to System.out
    // are not.
    Console.withOut(out)(block)
    out.toString("UTF8")
  }

  @Test def composesProcessorsPerElement(): Unit = {
    var starts, stops = 0
    var metas = List[Any]()
    val first = new a {
      override def startup() = starts += 1
      override def shutdown() = { stops += 1; true }
      // Appending "+a" shows which meta reaches the end: the expected m1+a means the first step's
      // doM result is carried through to the output.
      override def doM(m: Any) = m + "+a"
      // each step sees its own stage's meta, not the last one
      override def doitM(x: String, m: Any) = { metas :+= m; doit(x) }
    }
    val steps = List(first, new b, new printer).map(_.asInstanceOf[ComposablePipeline#T])
    val pipe = new ComposablePipeline(steps)
    var res: Vector[(Any, Iterable[Any])] = null
    val out = printed { res = pipe.execute(Vector(("m1", List("foo hush")), ("m2", List("oh")))).map(t => (t._1, t._2.toList)) }
    assertEquals(Vector(("m1+a", List("fOO HusH")), ("m2+a", List("OH"))), res)
    assertTrue(out.contains("output: fOO HusH"))
    // startup is expected once per input element, which is two here, but shutdown only once, when
    // pipe.shutdown is asked.
    assertEquals(2, starts)
    assertEquals(List("m1", "m2"), metas)
    assertTrue(pipe.shutdown)
    assertEquals(1, stops)
  }

  @Test def runsParallelStepsThroughShellJobs(): Unit = {
    val q = new JobQueue
    val pipe = new ParallelPipeline(q, List(new c, new d).map(_.asInstanceOf[ParallelPipeline#T])) ->
      new ParallelPipeline(q, new combine) -> new ParallelPipeline(q, new printer)
    var res: Vector[(Any, Iterable[Any])] = null
    // the null input is skipped
    val out = printed { res = pipe.execute(Vector(("m0", List("x ")), null, ("m2", List("y")))) }
    val lines = List("input[c-0]: x", "input[c-2]: y", "input[d-0]: x", "input[d-2]: y")
    // Only one pair comes back, under meta m0, and it holds all four lines; index 1 never appears
    // because its input was null.
    assertEquals(Vector(("m0", lines)), res.map(t => (t._1, t._2.toList)))
    assertTrue(out.contains("output: input[d-2]: y"))
    // A length of 0 shows that the jobs were drained from the queue.
    assertEquals(0, q.length)
  }

  @Test def failingJobIsReported(): Unit = {
    val q = new JobQueue
    q.add("good", "true")
    q.add("bad", "exit 3")
    // Both jobs are run, but the error names only the one that exited non-zero, and the queue is
    // empty afterwards even though run threw.
    val e = assertThrows(classOf[AssertionError], () => q.run)
    assertTrue(e.getMessage, e.getMessage.contains("bad") && !e.getMessage.contains("good"))
    assertEquals(0, q.length)
  }

  @Test def writesPerInputFilesCommandsAndConfigs(): Unit = {
    val p = new c
    p.dir = Files.createTempDirectory("pu").toString
    p.idx = 3
    assertEquals(p.dir + "/2/in.txt", p.fn(2, "in.txt"))
    assertEquals(p.dir + "/2/in.txt", p.forwardFn(2, "in.txt"))
    assertEquals("c-3-set-2", p.jobName(2))
    // The expected path ./bin.linux/sv assumes the default binPrefix and a Linux platform name.
    assertEquals("./bin.linux/sv " + p.dir + "/1/a " + p.dir + "/1/b", p.command(1, "sv", "a", "b"))
    assertEquals("./run.sh " + p.dir + "/1/a", p.scriptCmd(1, "run.sh", "a"))
    p.dir(1).mkdirs()
    assertEquals(7, p.withPrintStream(1, "s.txt") { s => s.print("caf\u00e9"); 7 })
    p.withStream(1, "b.txt") { s => s.write(65) }
    assertEquals(List("caf\u00e9", "A"), new FileLines(p.fn(1, "s.txt")).toList ++ new FileLines(p.fn(1, "b.txt")))
    val map = LinkedHashMap[String, (String, Arg[_] => Any)]("key" -> ("ccc", _.s), "len" -> ("ccc", _.s.length))
    p.makeINI(1, "a.ini", map)
    p.makeParams(1, "a.params", map)
    p.makeCFG(1, "a.cfg", map)
    // The value of ccc is null, so key prints null and len prints 4, the length of the string
    // "null".
    assertEquals(List("key=null", "len=4"), new FileLines(p.fn(1, "a.ini")).toList)
    assertEquals(List("-key null", "-len 4"), new FileLines(p.fn(1, "a.params")).toList)
    assertEquals(List("key = null", "len = 4"), new FileLines(p.fn(1, "a.cfg")).toList)
  }

  @Test def processorParameters(): Unit = {
    assertEquals("null", new c().params("ccc").s)
    assertEquals("sil", new decode.Reco2SegmentedFile().params("analist-sil-word").s)
    val t = new a
    t.params("x") = new Arg(1.5)(_.toDouble)
    assertEquals("processing: a with params = {x=1.5}\n", printed(t.doit("foo")))
  }
}
