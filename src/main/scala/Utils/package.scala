import java.io.{File, FileOutputStream, PrintStream}

import scala.collection.mutable.ArrayBuffer
import scala.sys.process.{Process, ProcessLogger}

package object Utils {
  implicit class PathString(val s: String) extends AnyVal {
    // joins with the platform separator: "a" / 2 gives "a/2"
    def /(other: Any): String = s + File.separator + other
    def %(args: Any*): String = s.format(args: _*)
    def existe: Boolean = new File(s).exists
  }

  implicit def string2File(s: String): File = new File(s)

  def sprintf(fmt: String, args: Any*): String = fmt.format(args: _*)

  def s2sy(s: String): Symbol = Symbol(s)

  // picks the bin.<platform> folder of binaries
  val platform: String = System.getProperty("os.name").toLowerCase

  /**
   * Runs cmd, split on white space, with args appended as given; returns its output lines and
   * exit code.
   */
  def runProcess(cmd: String, args: String*): (Seq[String], Int) = {
    val out = ArrayBuffer[String]()
    val code = Process(cmd.trim.split("\\s+").toSeq ++ args).!(ProcessLogger(out += _, System.err.println))
    (out.toSeq, code)
  }

  def withPrint[T](fn: String)(block: PrintStream => T): T = {
    val out = new PrintStream(new FileOutputStream(fn), true, "UTF8")
    try block(out) finally out.close()
  }
}
