/*
 * A parallelTester that adds a string parameter, ddd, built from the text "null".
 */
package Utils

class d extends parallelTester {
  params("ddd") = new Arg("null")(ArgRWV.readString);
}
