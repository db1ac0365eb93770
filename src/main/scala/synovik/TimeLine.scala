/*
 * Wraps a steelseries SparkLine as a scala.swing Component: construction styles the widget as a
 * filled, cubic-spline-smoothed blue line with a yellow average, then feeds each non-null initial
 * pair through the timed overload of += before setting the time frame.
 */
package synovik

import eu.hansolo.steelseries.gauges.SparkLine
import eu.hansolo.steelseries.tools.ColorDef
import eu.hansolo.steelseries.tools.DataPoint
import eu.hansolo.steelseries.tools.LcdColor
import eu.hansolo.steelseries.tools.SmoothingFunction
import java.awt.Color
import scala.swing._

/**
 * Scores pass through tr before being plotted.
 */
class TimeLine(tr: Double => Double, data: (Long, Double)*) extends Component {
  override lazy val peer = new SparkLine with SuperMixin
  def +=(time: Long, score: Double) = {
    assert(false, "Don't call this yet, not implemented in underlying widget")
    peer.getDataList.add(new DataPoint(time, tr(score)))
  }
  /**
   * The plotted value is tr(score), not the raw score.
   */
  def +=(score: Double) = { peer.addDataPoint(tr(score)) }
  /**
   * Empties the plot by swapping in a new, empty LinkedList rather than removing points one by
   * one.
   */
  def clear = peer.setDataList(new java.util.LinkedList())
  peer.setFilled(true)
  peer.setAreaFill(ColorDef.BLUE)
  peer.setAverageVisible(true)
  peer.setAverageColor(Color.YELLOW)
  peer.setSparkLineColor(LcdColor.BLUE2_LCD)
  peer.setLineShadow(true)
  peer.setInfoLabelsVisible(true)
  peer.setSmoothing(true)
  peer.setSmoothFunction(SmoothingFunction.CUBIC_SPLINE)
  // Null entries in data are skipped.
  data.filter(_ != null).foreach(p => this += (p._1, p._2))
  // Runs after the initial data has been added.
  peer.setTimeFrame(30000)
}
