/*
 * start writes each trimmed input line, tagged with name and set index, to that set's input.txt,
 * then queues a cat job that copies it to test.out. collector reads test.out back, so it needs
 * that job to have run.
 */
package Utils

class parallelTester extends ParallelProcess[String,String]  {
  def start(q: JobQueue, in: Iterable[String], ii: Int) : Unit = {
    dir(ii).mkdirs()
    withPrintStream(ii, "input.txt") {
      stream =>
        for (line <- in) {
          stream.print("input[%s-%d]: %s\n" % (name, ii, line.trim));
        }
    }
    q.add(jobName(ii), "cat " + fn(ii, "input.txt") + " > " + fn(ii, "test.out"));
  }

  def collector(q: JobQueue, in: Iterable[String], ii: Int) : Vector[Iterable[String]] = {
    Vector(new FileLines(fn(ii, "test.out")));
  }
}
