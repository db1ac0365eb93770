/*
 * Merges all result collections into one and prints each element, trimmed, after "output: ".
 * Elements are returned unchanged.
 */
package Utils

class printer extends Combiner[String] with Composable[String,String]{
  def doit(in : String) = {println("output: " + in.trim); in;}
  
  /**
   * reduceLeft throws on an empty aggregate.
   */
  def combine(q : JobQueue, aggregate : Vector[Iterable[String]]) : Vector[Iterable[String]] = {
    /* just squash down the results... */
    Vector(aggregate.reduceLeft( (x,y) => x++y).map(doit)); 
  }
  name="UniversalPrinter";
}
