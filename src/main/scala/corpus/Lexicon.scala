package corpus

import scala.collection.mutable.{ArrayBuffer, Map}

import Utils._

// Lines "WORD phone phone..."; a word may have several pronunciations
class Dictionary(fn: String) {
  val prons = Map[String, ArrayBuffer[Seq[String]]]()
  for (line <- new FileLines(fn); fields = line.trim.split("\\s+"); if fields(0) != "")
    prons.getOrElseUpdate(fields(0), ArrayBuffer()) += fields.drop(1).toSeq

  def apply(word: String): Seq[Seq[String]] = prons.getOrElse(word, Seq()).toSeq
}

// Letter to sound: lines "letters phone...", applied left to right, longest letters first
class LTS(fn: String) {
  val rules = (for (line <- new FileLines(fn); fields = line.trim.split("\\s+"); if fields(0) != "")
    yield fields(0) -> fields.drop(1).toSeq).toMap
  val longest = if (rules.isEmpty) 0 else rules.keys.map(_.length).max

  def process(word: String): Seq[String] = {
    val phones = ArrayBuffer[String]()
    var i = 0
    while (i < word.length) {
      (longest to 1 by -1).map(n => word.slice(i, i + n)).find(rules.contains) match {
        case Some(letters) => phones ++= rules(letters); i += letters.length
        // a letter that no rule covers is skipped
        case None => i += 1
      }
    }
    phones.toSeq
  }
}
