/*
 * Pass-through step: doit prints its name and params, then returns the input unchanged.
 */
package Utils

class tester extends ComposableProcess[String,String] {
  def doit(in : String) = {
    println("processing: " + name + " with params = " + params);
    in;
  }
}
