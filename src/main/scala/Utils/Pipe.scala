/*
 * Holds a pipeline's op string and its steps as nested processor lists.
 */
package Utils

abstract class Pipe {
  type T <: Processor
  var op: String = ""
  var steps: List[List[T]] = List()
  def shutdown: Boolean = true
}
