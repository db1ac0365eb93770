package Utils

import java.io.{FileOutputStream, PrintStream}

// To the console when fn is null, else appended to fn
class Log(fn: String) {
  val out = if (fn == null) System.out else new PrintStream(new FileOutputStream(fn, true), true, "UTF8")
  def apply(msg: String): Unit = out.println(msg)
  def apply(level: String, fmt: String, args: Any*): Unit = out.print(level + ": " + fmt.format(args: _*))
}
