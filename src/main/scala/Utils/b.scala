/*
 * Runs tester's doit for its printout, then returns the input with every "h" made "H".
 */
package Utils

class b extends tester {
  override def doit(in : String) : String = {
    super.doit(in);
    in.replaceAll("h","H");
  }
}
