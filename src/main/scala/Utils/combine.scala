package Utils

class combine extends Combiner[String] {
  def combine(q : JobQueue, aggregate : Vector[Iterable[String]]) : Vector[Iterable[String]] = {
      /* just squash down the results... */
      Vector(aggregate.reduceLeft( (x,y) => x++y));
  }
}
