package Utils

import scala.collection.mutable.LinkedHashMap

// The string reader that an Arg takes
object ArgRWV {
  val readString: String => String = s => s
}

class Arg[T](default: T, val description: String = "")(val read: String => T) {
  var value: T = default
  def s: String = String.valueOf(value)
}

object Arg {
  def apply[T](default: T, description: String, read: String => T) = new Arg(default, description)(read)
}

// A processor's parameters, by name
class Params {
  val args = LinkedHashMap[String, Arg[_]]()
  def update(name: String, arg: Arg[_]) = args(name) = arg
  def apply(name: String): Arg[_] = args(name)

  override def toString = args.map { case (k, v) => k + "=" + v.s }.mkString("{", ", ", "}")

  /**
   * One line per key of map, holding f(params(paramName)) as "ini" (key=value), "params"
   * (-key value) or "cfg" (key = value).
   */
  def print(fn: String, map: collection.Map[String, (String, Arg[_] => Any)], format: String) = withPrint(fn) { out =>
    for ((key, (paramName, f)) <- map) {
      val value = f(args(paramName))
      out.println(format match {
        case "ini" => key + "=" + value
        case "params" => "-" + key + " " + value
        case "cfg" => key + " = " + value
      })
    }
  }
}
