package Utils

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}

import scala.jdk.CollectionConverters._

// The file's lines, read afresh on each pass
class FileLines(fn: String) extends Iterable[String] {
  def iterator: Iterator[String] = Files.readAllLines(Paths.get(fn), UTF_8).asScala.iterator
}
