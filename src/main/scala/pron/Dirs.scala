/*
 * Holds the temp and save directories together with the binary prefix, dictionary, letter-to-sound
 * rules and log used by the scoring code, and creates both directories when built. sync and
 * restore pass the two paths as one space-separated string.
 */
package pron

import corpus._

import java.io.PrintStream

import Utils._

case class Dirs (
  var tmp:String,
  var save:String,
  val binPrefix:String = ".", 
  val dict:Dictionary = null,
  val lts:LTS = null,
  val log:Log = new Log(null)){

  mkdirs

  override def toString = "Dirs(" + tmp + "," + save + "," + binPrefix + ")"

  def mkdirs: Unit = {
    tmp.mkdirs
    save.mkdirs
  }

  def tmpF[T] (fn:String) (block:(PrintStream) => T) = withPrint(tmp / fn)(block)

  def saveF[T] (fn:String) (block:(PrintStream) => T) = withPrint(save / fn)(block)

  def sync (pd:String) = tmp + " " + save
  def restore (data:String) = {
    val a = data.split("\\s+")
    tmp = a(0)
    save = a(1)
  }
}
