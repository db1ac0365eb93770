/*
 * Gives each input set index its own subdirectory under dir, and builds job names, command lines,
 * output streams and parameter files for that subdirectory. The per-index overloads pass the
 * index-less stream and params helpers a resolver that maps base names into the set's
 * subdirectory.
 */
package Utils

import java.io.{FileOutputStream, PrintStream}

import scala.collection.mutable.Map

trait ParallelUtils[X, Mi, Y, Mo] extends Processor with ParallelMio[X, Mi, Y, Mo] {
  def dir(inputIdx: Int): String = dir / inputIdx
  def fn(inputIdx: Int, base: String) : String = dir(inputIdx) / base;
  /**
   * Unlike fn, which joins with the / operator, this joins with a literal "/", so the separator is
   * always a forward slash.
   */
  def forwardFn(inputIdx : Int, base : String) : String = dir(inputIdx) + "/" + base;
  /**
   * Example: name "foo", idx 3 and inputIdx 1 give "foo-3-set-1".
   */
  def jobName(inputIdx : Int): String = name + "-" + idx + "-set-" + inputIdx;

  /**
   * Example: command(2, "sort", "a.txt") gives exe("sort"), a space, then fn(2, "a.txt"). Files
   * are resolved in order and joined with single spaces.
   */
  def command(inputIdx : Int, bin : String, files : String*) = (exe(bin)::files.map(f => fn(inputIdx,f)).toList).mkString(" ");
  def forwardSlashCommand(inputIdx : Int, bin : String, files : String*) =(exe(bin)::files.map(f => forwardFn(inputIdx,f)).toList).mkString(" ");
  def scriptCmd(inputIdx : Int, bin: String, files : String*) = (script(bin)::files.map(f => fn(inputIdx,f)).toList).mkString(" ")

  def getStream(inputIdx: Int, name : String) : FileOutputStream = getStream(name, (s) => fn(inputIdx, s));
  def withStream[T](inputIdx: Int, name : String)(block: FileOutputStream => T) : T = withStream(name, (s) => fn(inputIdx, s))(block);
  def getPrintStream(inputIdx: Int, name : String, enc : String) : PrintStream = getPrintStream(name, enc, (s) => fn(inputIdx, s));
  /**
   * Without an encoding argument, "UTF8" is used.
   */
  def getPrintStream(inputIdx: Int, name : String) : PrintStream = getPrintStream(name, "UTF8", (s) => fn(inputIdx, s));
  def withPrintStream[T](inputIdx: Int, name : String, enc : String)(block: PrintStream => T) : T = withPrintStream(name, enc, (s) => fn(inputIdx, s))(block);
  def withPrintStream[T](inputIdx: Int, name : String)(block: PrintStream => T) : T = withPrintStream(name, "UTF8", (s) => fn(inputIdx, s))(block);
  /**
   * makeINI, makeParams and makeCFG differ only in the format tag they pass to params.print.
   */
  def makeINI(inputIdx: Int, name : String, map : Map[String, (String, Arg[_] => Any)]) = params.print(fn(inputIdx,name), map, "ini");
  def makeParams(inputIdx: Int, name : String, map : Map[String, (String, Arg[_] => Any)]) = params.print(fn(inputIdx,name), map, "params");
  def makeCFG(inputIdx: Int, name : String, map : Map[String, (String, Arg[_] => Any)]) = params.print(fn(inputIdx,name), map, "cfg");
}
