// Stand-in for the decoder engine that Audio.hscore calls; the engine itself is not part of this
// library. It aligns the transcript evenly over each segment, with no acoustic model: words spread
// evenly over the segment, each word's phones evenly within it, and every event scored by the mean
// log energy of the 16 kHz samples it spans.
package decode

import java.nio.{ByteBuffer, ByteOrder}
import java.nio.file.{Files, Paths}

import corpus.{Dictionary, MLFEvent, SWB}
import fe.{Segment, SegmentedFile}

import Utils._

object edriver {
  case class Result(prscore: Float, scores: Map[String, Map[String, Float]])

  // -decode: "name startSample endSample rawfile" lines; -align-transcript: "<s> WORDS </s> (name)";
  // -dictionary: first pronunciation of each word; other options are ignored
  def ep(args: Array[String]): (Result, Seq[DecoderOutput]) = {
    val opts = args.grouped(2).collect { case Array(k, v) => k -> v }.toMap
    val dict = new Dictionary(opts("-dictionary"))
    val trans = new FileLines(opts("-align-transcript")).map(_.trim).collect {
      case SWB.segmatch(words, name) => name.trim -> words.trim.split("\\s+").toSeq
    }.toMap
    val events = for (line <- new FileLines(opts("-decode")).toSeq; f = line.trim.split("\\s+"); if f.length == 4) yield {
      val Array(name, from, to, rawfn) = f
      val samples = readSamples(rawfn).slice(from.toInt, to.toInt)
      val words = trans(name)
      val wordLen = samples.length.toFloat / words.length
      val evs = words.zipWithIndex.flatMap { case (w, i) =>
        val phones = dict(w).headOption.getOrElse(Seq())
        val phoneLen = wordLen / phones.length
        event(w, samples, i * wordLen, wordLen) +:
          phones.zipWithIndex.map { case (ph, j) => event("[" + ph + "]", samples, i * wordLen + j * phoneLen, phoneLen) }
      }
      rawfn -> Segment(name, from.toFloat / 16000, to.toFloat / 16000, evs.toList)
    }
    def means(evs: Seq[MLFEvent]) = evs.groupBy(_.word).map { case (k, v) => k -> v.map(_.score).sum / v.length }
    val all = events.flatMap(_._2.onebest.map(_.asInstanceOf[MLFEvent]))
    val (phones, words) = all.partition(_.word.startsWith("["))
    val scores = Map("words" -> means(words), "phones" -> means(phones).map { case (k, v) => k.stripPrefix("[").stripSuffix("]") -> v })
    val outputs = events.groupBy(_._1).map { case (rawfn, segs) =>
      DecoderOutput(SegmentedFile(rawfn, segs.map(_._2).map(s => s.copy(onebest = List())).toList), segs.map(_._2).toList)
    }.toSeq
    (Result(if (words.isEmpty) 0f else words.map(_.score).sum / words.length, scores), outputs)
  }

  // an event over samples [from, from + len), times in seconds from the segment's start
  def event(word: String, samples: Array[Short], from: Float, len: Float) = {
    val span = samples.slice(from.round, (from + len).round)
    val energy = if (span.isEmpty) 0.0 else span.map(s => s.toDouble * s).sum / span.length
    MLFEvent(s2sy(word), from / 16000, (from + len) / 16000, math.log(energy + 1).toFloat)
  }

  def readSamples(rawfn: String): Array[Short] = {
    val buf = ByteBuffer.wrap(Files.readAllBytes(Paths.get(rawfn))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer
    val samples = new Array[Short](buf.remaining)
    buf.get(samples)
    samples
  }
}
