/*
 * Sets out how a parallel step takes part in a run. startM queues the jobs for input ii, and
 * collectM, called once the queue has run, reads the results. Inputs are addressed by their index
 * within a vector of (meta, items) pairs. ParallelProcess serves plain steps, copying the input's
 * meta onto each output. Combiner merges every input and answers once, at the first non-null
 * index.
 */
package Utils

trait ParallelMio[X, Mi, Y, Mo] {
  def startM(q: JobQueue, in: Iterable[X], ii: Int, meta: Mi): Unit
  def collectorM(q: JobQueue, in: Iterable[X], ii: Int, meta: Mi): Vector[(Mo, Iterable[Y])]
  // null where the input is null
  def collectM(q: JobQueue, prev: Vector[(Any, Iterable[Any])], ii: Int): Vector[(Mo, Iterable[Y])] =
    // A null slot stays null, so a dropped input stays dropped at its index in the next step.
    if (prev(ii) == null) null
    else collectorM(q, prev(ii)._2.asInstanceOf[Iterable[X]], ii, prev(ii)._1.asInstanceOf[Mi])
}

trait ParallelM[X, M, Y] extends ParallelMio[X, M, Y, M]

trait ParallelProcess[X, Y] extends ParallelUtils[X, Any, Y, Any] with ParallelM[X, Any, Y] {
  def start(q: JobQueue, in: Iterable[X], ii: Int): Unit
  def collector(q: JobQueue, in: Iterable[X], ii: Int): Vector[Iterable[Y]]
  def startM(q: JobQueue, in: Iterable[X], ii: Int, meta: Any): Unit = start(q, in, ii)
  def collectorM(q: JobQueue, in: Iterable[X], ii: Int, meta: Any): Vector[(Any, Iterable[Y])] =
    collector(q, in, ii).map(meta -> _)
}

trait CombinerM[+X, +M]

// Squashes all the inputs of a step into what combine gives
trait Combiner[X] extends Processor with ParallelM[X, Any, X] with CombinerM[X, Any] {
  def combine(q: JobQueue, aggregate: Vector[Iterable[X]]): Vector[Iterable[X]]
  def startM(q: JobQueue, in: Iterable[X], ii: Int, meta: Any): Unit = {}
  def collectorM(q: JobQueue, in: Iterable[X], ii: Int, meta: Any): Vector[(Any, Iterable[X])] = Vector(meta -> in)
  // answers at the first non-null input, null at the others
  override def collectM(q: JobQueue, prev: Vector[(Any, Iterable[Any])], ii: Int): Vector[(Any, Iterable[X])] = {
    val inputs = prev.filter(_ != null)
    // With prev (m0, null, m2), ii 0 returns combine's results under meta m0, and ii 2 returns
    // null.
    if (prev.indexWhere(_ != null) != ii) null
    else combine(q, inputs.map(_._2.asInstanceOf[Iterable[X]])).map(inputs.head._1 -> _)
  }
}
