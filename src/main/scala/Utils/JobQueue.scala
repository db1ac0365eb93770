/*
 * Collects named shell command lines and runs them together on a fixed pool of threads, then waits
 * for every job to end. add and length are synchronized, so they may be called from any thread.
 * run empties the queue first, so a job added during a run waits for the next run. After all jobs
 * end, any non-zero exit fails an assertion that names only those jobs.
 */
package Utils

import java.util.concurrent.Executors

import scala.collection.mutable.ArrayBuffer
import scala.concurrent.{Await, ExecutionContext, Future}
import scala.concurrent.duration.Duration
import scala.sys.process.Process

// Shell command lines, run several at once by run
class JobQueue(workers: Int = Runtime.getRuntime.availableProcessors) {
  private val jobs = ArrayBuffer[(String, String)]()

  def add(name: String, cmd: String) = synchronized { jobs += (name -> cmd) }
  def length = synchronized { jobs.length }

  def run: Unit = {
    val todo = synchronized { val t = jobs.toList; jobs.clear(); t }
    val pool = Executors.newFixedThreadPool(workers)
    implicit val ec = ExecutionContext.fromExecutorService(pool)
    val codes = try {
      Await.result(Future.traverse(todo) { case (name, cmd) => Future(name -> Process(Seq("sh", "-c", cmd)).!) }, Duration.Inf)
    } finally pool.shutdown()
    val failed = codes.filter(_._2 != 0).map(_._1)
    assert(failed.isEmpty, "ERROR: job failed: " + failed.mkString(", "))
  }
}
