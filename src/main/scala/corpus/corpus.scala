/*
 * Parses two transcript formats into one model and writes it back out as text. Each transcript
 * maps a segment name to a TransColl, an array of events. An event is a plain word, an alternation
 * holding several TransColl alternatives, or a timed word with start and end in seconds. SWB
 * parses lines of the form "words (name)" with a combinator grammar, while MLF scans header,
 * quoted segment, event and "." lines, keeping state across lines. Both constructors read their
 * file at once and store each segment through update, where a repeated name replaces the earlier
 * one.
 */
package corpus
import java.io.{File,PrintStream,FileOutputStream}

import scala.util.parsing.combinator._
import scala.util.matching.Regex
import scala.math.round

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.Set
import scala.collection.mutable.Map
import scala.collection.immutable.{Map=>IMap}

import Utils._

// ==============================
// Data structures
// ==============================

// The basic type
case class TransColl(val list: Array[TranscriptEvent]) {
  // An alternation contributes the words of all its alternatives
  def eventWords(data: TranscriptEvent): Set[String] =
    // An AltEvent's own marker word is never included, only the words inside its alternatives.
    data match {
      case AltEvent(_, alts) => alts.foldLeft(Set[String]())((x, y) => x ++ y.words)
      case ce: TranscriptEvent => Set(ce.word)
    }

  /**
   * Duplicate words across events collapse because the result is a Set.
   */
  def recWords(data: Array[TranscriptEvent]): Set[String] = {
    var ret = Set[String]()
    data.foreach(d => ret ++= eventWords(d))
    ret
  }

  def words = recWords(list)

  def toSWB: String =
    (list.map(event => event.toSWB)).mkString(" ")

  /**
   * One output line per event, and offset shifts every start and end time.
   */
  def toMLF(offset: Float = 0, timesP: Boolean = true): String = {
    val stringList = list.map(d => d.toMLF(offset, timesP))
    stringList.mkString("\n")
  }

  def toWord(offset: Float): String = {
    val stringList = list.map(d => d.toWord(offset))
    stringList.mkString("\n")
  }
}

abstract class TranscriptEvent(val wordref: Symbol) {
  def word: String = wordref.name

  // Override these for default format values
  def toSWB: String = word
  def toMLF(offset: Float, timesP: Boolean): String = word
  def toWord(offset: Float = 0): String = word
  def toANA(seg: String, file: String, timeF: (Float)=>Long): String = word

  def toString(offset: Float): String = word
}

case class SWBEvent(override val wordref: Symbol) 
     extends TranscriptEvent(wordref)

case class AltEvent(marker: Symbol, alternatives: List[TransColl]) 
     extends TranscriptEvent(marker) {

  override def toSWB: String =
    "{" + (alternatives.map(coll => coll.toSWB)).mkString(" " + marker.name + " ") + "}"
}

/**
 * Times default to -1 and score to Float.MinValue; MLF.read sets only start and end, so parsed
 * events keep the default score.
 */
case class MLFEvent(override val wordref: Symbol, var start: Float = -1, 
		    var end: Float = -1, var score: Float = Float.MinValue)
     extends TranscriptEvent(wordref) {

  override def toString(): String = 
    sprintf("%s:%.2f:%.2f:%f", this.word, start, end, score)

  override def toString(offset: Float): String = 
    sprintf("%s:%.2f:%.2f:%f", this.word, start + offset, end + offset, score)

  override def toMLF(offset: Float, timesP: Boolean): String = {
    // Example: start 1.5 with offset 0 gives round(1.5e7) = 15000000.
    if (timesP)
      // Times are stored internally as Float seconds,
      // whereas MLFs store them as Long units of 10^-7 seconds
      sprintf("%d %d %s", round((start.toDouble + offset) * 1e7), round((end.toDouble + offset) * 1e7) , 
	      word)
    else
      word
  }
    
  override def toWord(offset: Float = 0): String =
    sprintf("%-20.5f %-20.5f %s", start.toDouble + offset, end.toDouble + offset, word)

  override def toANA(seg: String, file: String, timeF: (Float)=>Long): String =
    sprintf("%s %-20d %-20d %s", seg, 
	    timeF(start),
	    timeF(end),
	    file)
}

// ==============================
// Reading
// ==============================
abstract class Transcript {
  type Segs = IMap[String, TransColl]

  /**
   * The returned function ignores its Unit argument and emits one "name words" line per segment,
   * in map iteration order.
   */
  def toSWB(): Unit => String = { _ =>
    transcripts.toArray.map{case(name, coll) => 
      name + " " + coll.toSWB}.mkString("\n")
  }

  // TODO: Need to make this print segments in sorted order!!
  def toANA(seg: String)(file: String)(timeF: (Float)=>Long): String =
    (transcripts.toArray.map{case(name, coll) => 
      val segments = coll.list
      val result = segments.map(_.toANA(seg, file, timeF)).mkString("\n")
      result
    }).mkString("\n")

  //----- ABSTRACT
  def read(fn: String)

  //----- Class variables  
  private var _transcripts: Map[String, TransColl] = Map()
  
  /**
   * Scala rewrites this(s) = c into this call, which is how SWB and MLF store segments.
   */
  protected def update(s: String, c: TransColl) = _transcripts(s) = c

  //----- Public accessor
  def transcripts = _transcripts

  /**
   * Replaces any existing file and writes data exactly, adding no trailing newline.
   */
  def write(fn: String)(data: String) = {
    val out = new PrintStream(new FileOutputStream(new File(fn)))
    out.print(data)
    out.close
  }
}

// ==============================
// SWB

class SWB(fn: String) extends Transcript with RegexParsers {
  def w: Parser[SWBEvent] = 
    """[^{}|\s]+""".r ^^ { w => SWBEvent(s2sy(w)) }

  /**
   * Example: "{a | b c}" yields one AltEvent with two alternatives, [a] and [b, c], marked by "|".
   */
  def alternation: Parser[TranscriptEvent] = 
    "{" ~> rep1sep(eventSeq, "|") <~ "}" ^^ { events => 
      AltEvent(s2sy("|"), events) 
    }
  
  def eventSeq: Parser[TransColl] = 
    // rep accepts zero events, so an empty utterance becomes an empty TransColl.
    rep(w | alternation) ^^ { l => TransColl(l.toArray) }

  override type Elem = Char

  def read(fn: String) = {
    for(seg <- new FileLines(fn)){
      // The first group is greedy, so the name is the last parenthesised text ending the line; a
      // line that does not match throws a MatchError.
      val SWB.segmatch(utt, o) = seg
      val transcript = parseAll(eventSeq, utt.trim) match {
        case Success(result, _) => result
        case _ => 
          assert(false, 
                 "ERROR: unable to parse this transcript line: " +  
                 utt.trim)
          null
        }

      this(o) = transcript
    }
  }

  // Construction reads the file immediately, so transcripts is filled once new SWB returns.
  read(fn)
}

object SWB {
  val segmatch = """^(.*)\((.*)\)$""".r

  /**
   * Implicit conversion: a file name string used where an SWB is expected is parsed as a file.
   */
  implicit def apply(fn: String): SWB = new SWB(fn)
}

// ==============================
// MLF reading

class MLF extends Transcript {
  /**
   * name and events live across loop iterations; a segment line resets both, and the "." line
   * stores the buffered events under the current name.
   */
  def read(fn: String) {
    var events = ArrayBuffer[TranscriptEvent]()
    var name : String = ""
    for(seg <- new FileLines(fn)) seg.trim match {
      case MLF.Header => ()
      case MLF.Segment(n, _) => {
	name = n
	events = ArrayBuffer[TranscriptEvent]()
      }
      // A "." before any segment line stores under the empty name.
      case MLF.SegmentEnd => this(name) = TransColl(events.toArray)
      case _ => {
	/**
	 * Extra fields past the third are ignored; times in 10^-7 second units become seconds, e.g.
	 * 15000000 becomes 1.5.
	 */
	val fields = seg.trim.split("""\s+""")
	assert(fields.length >= 3, 
	       "ERROR: <" + seg.trim + 
	       "> does not match expected MLF format (start, end, phoneme, score)"+
	       " in file " + fn + "!")
	// replace the \012\303\246 stuff with UTF8 characters
	val word = MLF.OctalGroup.replaceAllIn(
	  fields(2), 
	  (g: Regex.Match) =>  {
	    // Example: "\101\102" splits on backslashes into "", "101", "102"; dropping the first and
	    // parsing each as octal gives bytes 65 and 66, decoded as UTF-8.
	    val ba = g.group(0).split("\\\\+").drop(1).map(
	      (oc) => Integer.valueOf(oc, 8). 
		byteValue)
	      new String(ba, "UTF8")})

	events += MLFEvent(s2sy(word), 
			   fields(0).toFloat/1e7f, fields(1).toFloat/1e7f)
      }
    }
  }

  def this(fn: String) = {
    this()
    this.read(fn)
  }
}

object MLF {
  val Header = "#!MLF!#"
  val Segment = """^"\*/(.*)\.(lab|rec)"$""".r
  /**
   * A plain string, so the match in read compares the trimmed line for equality with "." rather
   * than as a pattern.
   */
  val SegmentEnd = """.""";
  val OctalGroup = """(\\\d{3})+""".r

  implicit def apply(fn: String): MLF = new MLF(fn)
}
