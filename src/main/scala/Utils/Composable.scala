package Utils

trait ComposableMio {
  def startup(): Unit = {}
  // true when nothing is left to do
  def shutdown(): Boolean = true
}

trait ComposableM[X, M, Y] extends ComposableMio {
  // the meta passed on to the next step
  def doM(m: M): M = m
  def doitM(x: X, m: M): Y
}

trait Composable[X, Y] extends ComposableM[X, Any, Y] {
  def doit(x: X): Y
  def doitM(x: X, m: Any): Y = doit(x)
}

trait ComposableProcess[X, Y] extends Processor with Composable[X, Y]
