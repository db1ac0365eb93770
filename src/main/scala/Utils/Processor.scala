/*
 * Gives each processing step a name, an index, a working folder, a parameter set and paths to its
 * binaries and scripts. It also has helpers that open a file named by a caller's function, pass it
 * to a block, and close it even when the block throws.
 */
package Utils

import java.io.{FileOutputStream, PrintStream}

trait Processor {
  var name: String = getClass.getSimpleName
  var idx: Int = 0
  // this processor's working folder
  var dir: String = System.getProperty("java.io.tmpdir") / name
  // binaries lie under binPrefix/bin.<platform>, scripts under binPrefix
  var binPrefix: String = "."
  val params = new Params

  /**
   * Because / binds tighter than +, exe("sv") with binPrefix "." on Linux gives ./bin.linux/sv.
   */
  def exe(bin: String): String = binPrefix / "bin." + platform + "/" + bin
  def script(bin: String): String = binPrefix / bin

  def getStream(name: String, fnF: String => String): FileOutputStream = new FileOutputStream(fnF(name))
  def withStream[T](name: String, fnF: String => String)(block: FileOutputStream => T): T = {
    val out = getStream(name, fnF)
    try block(out) finally out.close()
  }
  def getPrintStream(name: String, enc: String, fnF: String => String): PrintStream =
    new PrintStream(getStream(name, fnF), true, enc)
  def withPrintStream[T](name: String, enc: String, fnF: String => String)(block: PrintStream => T): T = {
    val out = getPrintStream(name, enc, fnF)
    try block(out) finally out.close()
  }
}
