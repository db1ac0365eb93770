/*
 * Handles one speech recording under a save directory, stored as raw 16 kHz 16-bit mono
 * little-endian PCM, as WAV, and as label files named base.type.lab. The companion object converts
 * between the two audio formats and rebuilds an Audio either from the label files found on disk or
 * from a "dir | base" string. The first read of raw or wav creates that file from the other
 * format. Scoring runs the external sv binary to compare recordings, or the edriver decoder for
 * forced alignment, which writes its word and phone layers back as label files and adds their
 * types to trans.
 */
package pron

import decode._
import corpus._

import scala.collection.JavaConverters._
import scala.collection.mutable.{ArrayBuffer, Map => MMap}

import java.io.{File, FileInputStream, FileOutputStream}
import javax.sound.sampled._
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.WildcardFileFilter

import Utils._

object Audio {

  val Phone = "^\\[(.*)\\]$".r
  /**
   * Group 1 holds the number after "score =", for example "-1.5e2" from "[x] score = -1.5e2 (Time:
   * 3s)".
   */
  val Score = "^\\[.*\\] score =\\s+(-?(\\d+(\\.\\d*)?|\\d*\\.\\d+)([eE][+-]?\\d+)?[fFdD]?)\\s*\\(Time:.*$".r

  val Format = "^(.*?)\\s*\\|\\s*(.*)$".r
  /**
   * Captures the part between the last two dots, so "a.b.words.lab" yields "words".
   */
  val TransType = "^.*\\.(.*)\\.lab$".r

  val aFormat = new AudioFormat(16000.0f, 16, 1, true, false)

  def raw2wav (rawfn:String, wavfn:String, aF : AudioFormat = aFormat) = {
    // frame count comes from the raw file's size in bytes
    val f = new AudioInputStream (new FileInputStream(rawfn), aF, new File(rawfn).length / aF.getFrameSize())
    val fout = new FileOutputStream (wavfn)
    AudioSystem.write(f, AudioFileFormat.Type.WAVE, fout)
    fout.close
    f.close
    wavfn
  }

  /**
   * Copies the decoded sample bytes to rawfn in 1024-byte chunks, leaving out the WAV header.
   */
  def wav2raw (wavfn:String, rawfn:String) = {
    val b = new Array[Byte](1024)
    val f = AudioSystem.getAudioInputStream(wavfn);
    val fout = new FileOutputStream(rawfn)

    var nread = 0
    try{
      do {
        // Nothing has been read on the first pass, so that pass writes nothing.
        if (nread > 0) fout.write(b,0,nread)
        nread = f.read(b)
      } while (nread > 0)
    }
    finally{
      f.close
      fout.close
    }
    rawfn
  }

  def apply (dir:String, base:String)(implicit dirs:Dirs) : Audio = {
    dirs.log ("INFO", "creating audio (dir=%s, base=%s) with dirs = %s\n", dir, base, dirs)
    dirs.log ("INFO", "dirs.save / dir ="+dirs.save / dir)
    val trans =
      Set(
	(dirs.save / dir).
	  list(new WildcardFileFilter(base + ".*.lab")).map { case TransType(t) => t} : _*)
    new Audio (dir=dir, base=base, trans=trans)(dirs)
  }

  def apply (save:String)(implicit dirs:Dirs) : Audio = save match {
    // Parses the toString form "dir | base". A string without "|" throws a MatchError.
    case Format(dir, base) => this(dir, base)
  }
}

case class Audio (val dir:String, val base:String, var trans:Set[String] = Set())(implicit val dirs:Dirs) {

  def rawfn = dirs.save / dir / base + ".raw"
  def wavfn = dirs.save / dir / base + ".wav"

  def transcriptfn(t:String) = dirs.save / dir / base + "." + t + ".lab"
  /**
   * Pairs each type with its path, sorted by type name in descending order.
   */
  def transcripts = trans.toList.
      sortWith(_ > _).
      map {t => (t -> transcriptfn(t))}

  /**
   * Because these are lazy, each instance converts at most once. If neither file exists, the
   * conversion throws.
   */
  lazy val raw = if (rawfn.existe) rawfn else Audio.wav2raw(wavfn, rawfn)
  lazy val wav = if (wavfn.existe) wavfn else Audio.raw2wav(rawfn, wavfn)

  /**
   * Counts samples, two bytes each. For example, 32000 bytes gives 16000 samples, which is one
   * second at 16 kHz.
   */
  def size = new File(raw).length() / 2
  def date = raw.lastModified()

  def deleteOnExit = {
    rawfn.deleteOnExit
    wavfn.deleteOnExit
    transcripts.foreach {f => f._2.deleteOnExit}
  }


  override def toString = dir + " | " + base

  /**
   * The new Audio uses dirs with save replaced. Files are copied only when the directory, the base
   * or the save root changes, and reading raw and wav here first creates any missing source
   * format.
   */
  def copy (save:String,
	    dir:String = dir,
	    base:String = base,
	    trans:Set[String] = trans) = {
    val ret = new Audio (dir, base, trans)(dirs.copy(save=save))
    if (dir != this.dir ||
	base != this.base ||
	save.getAbsolutePath() != dirs.save.getAbsolutePath()){
      (save / dir).mkdir
      FileUtils.copyFile (raw, ret.rawfn)
      FileUtils.copyFile (wav, ret.wavfn)
      trans.foreach {t =>
	FileUtils.copyFile (transcriptfn(t), ret.transcriptfn(t))
      }
    }
    ret
  }

  // This recording is the reference and test is the trial. The score from the last matching line
  // is returned, or 0 if no line matches.
  def sv (test:Audio, arch:String = Utils.platform) = {
    val (res, code) = runProcess (
      dirs.binPrefix / "bin." + arch + "/sv -sample-rate 16000 -lofreq 133 -hifreq 8000 -ref",
      raw, "-trial", test.raw)

    assert (code == 0, "ERROR running sv on: " + raw + ", with trial: " + test.raw)
    var score = 0f
    res.foreach {r =>
      dirs.log(r)
      r match {
	case Audio.Score(sc, _*) => score = sc.toFloat
	case _ => ;
      }
    }
    score
  }

  // Writes the raw path of each entry in refs to a list file and keeps the lowest score. If no
  // score line appears, the result is Float.MaxValue.
  def multisv (refs:Seq[Audio], arch:String = Utils.platform) = {
    dirs.tmpF("list") {f => 
      refs.foreach {r => f.println(r.raw)}
    }
    val (res, code) = runProcess (
      dirs.binPrefix / "bin." + arch + "/sv -sample-rate 16000 -lofreq 133 -hifreq 8000 -listp -ref",
      raw, "-trial", dirs.tmp / "list")

    assert (code == 0, "ERROR running sv on: " + raw + ", with trial: " + refs.mkString(", "))
    var score = Float.MaxValue
    res.foreach {r =>
      dirs.log(r)
      r match {
	case Audio.Score(sc, _*) => if (sc.toFloat < score) score = sc.toFloat
	case _ => ;
      }
    }
    score
  }

  // Synchronized because it writes fixed file names into the shared tmp directory.
  def hscore (transcript:String,
	      config:String,
	      arch:String=Utils.platform,
	      addArgs:Array[String] = Array()) = synchronized {
    // The segment is named xxx, which is the key read from layers further down.
    dirs.tmpF("analist") {_.println("xxx 0 " + size + " " + raw)}
    dirs.tmpF("trans") {_.println("<s> " + transcript.toUpperCase + " </s> (xxx)")}
    dirs.tmpF("dict") {f =>
      val words = 
	(Array("<s>") ++
	 transcript.trim.split("\\s+").map {_.toUpperCase} ++
	 Array("</s>"))
      words.foreach {w =>
	// Words missing from the dictionary get their pronunciation from letter-to-sound rules.
	if (dirs.dict(w).length == 0) {
	  println ("INFO: warning missing word " + w)
	  f.printf("%-30s %s\n", w.toUpperCase, dirs.lts.process(w.toLowerCase).mkString(" "))
	} else {
	  dirs.dict(w).foreach {pr =>
	    f.printf("%-30s %s\n", w, pr.mkString(" "))
	  }
	}
      }
    }

    val (m, results) =
      edriver.ep(Array("-C", config,
		       "-arch", arch,
		       "-decode", dirs.tmp/"analist",
		       "-align-transcript", dirs.tmp/"trans", 
		       "-dictionary", dirs.tmp/"dict",
		       "-base-directory", dirs.binPrefix,
		       "-tmpdir", dirs.tmp,
		       "-log", dirs.tmp/"hydec.log")
		   ++ addArgs)

    // layer : {name -> {xxx -> [ event ]}
    def layerTranscript (trans:Iterable[DecoderOutput]) = {
      // Groups each segment's one-best events into words and phones. Labels in brackets count as
      // phones, stored with the brackets removed.
      var ret = MMap[String, MMap[String, ArrayBuffer[MLFEvent]]]()
      trans.foreach { f =>
	f.segments.foreach {seg =>
	  val sevents = 
	    MMap[String,ArrayBuffer[MLFEvent]]("words"->ArrayBuffer(),
					       "phones"->ArrayBuffer())
	  seg.onebest.map {_.asInstanceOf[MLFEvent]}.foreach {ev => 
	    ev.word match {
	      case Audio.Phone(ph) => sevents("phones") += ev.copy(wordref=Symbol(ph))
	      case _ => sevents("words") += ev
	    }
	  }
	  ret += (seg.name -> sevents)
	}
      }
      ret
    }

    val layers = layerTranscript(results)
    dirs.log ("overall score = " + m.prscore)
    for ((name, scores) <- m.scores) {
      dirs.log("INFO", "%s scores\n", name)
      for ((k, v) <- scores)
	dirs.log("INFO", "   %4s -- %.5f\n", k, v)
    }
    // Writes one "start end word score" line per event to base.tname.lab, then records tname in
    // trans.
    for ((tname, events) <- layers("xxx")) {
      withPrint(transcriptfn(tname)){f =>
	events.foreach {e =>
	  f.println (
	    Array(e.start, e.end, e.word, e.score).mkString(" "))
	}
      }
      trans += tname
    }

    (m.prscore, m.scores)
  }

  def jscore (transcript:String,
	      config:String = "configurations/wsj-nn-score-120k-nonorm.cfg",
	      arch:String = Utils.platform,
	      addArgs:Array[String] = Array()) = {
    // Wraps the result in Java maps with boxed floats.
    val (score, details) = hscore (transcript, config, arch, addArgs)
    (score,
     details.map {case (name, scores) =>
       name -> scores.map {case (k, v) => k -> new java.lang.Float(v)}.asJava
     }.asJava)
  }

}
