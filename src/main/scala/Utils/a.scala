/*
 * Runs tester's doit for its printout, then returns the input with every "o" made "O".
 */
package Utils

class a extends tester {
  override def doit(in : String) : String = {
    super.doit(in);
    in.replaceAll("o","O");
  }
}
