/*
 * A parallelTester that adds a string parameter, ccc, built from the text "null".
 */
package Utils

class c extends parallelTester{
  params("ccc") = new Arg("null")(ArgRWV.readString);
}
