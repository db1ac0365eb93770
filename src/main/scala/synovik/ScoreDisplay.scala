/*
 * Wraps a steelseries gauge as a Swing component that shows a transformed, capped score, with a
 * red section below 40 and orange, yellow and green track colours. Subclasses replace the lazy
 * peer, and this constructor's defaults then configure whichever gauge they supply.
 */
package synovik

import eu.hansolo.steelseries.gauges._
import eu.hansolo.steelseries.tools._
import java.awt.Color
import scala.swing._
import scala.swing.Swing._

class ScoreDisplay(bkg: BackgroundColor, tr: Double => Double) extends Component {
  override lazy val peer: AbstractGauge with SuperMixin = new Radial with SuperMixin
  // the transformed score is capped at the maximum
  def score_=(sc: Double) = peer.setValue(if (tr(sc) > max) max else tr(sc))
  def score = peer.getValue
  def title = peer.getTitle()
  def title_=(t: String) = peer.setTitle(t)
  def units = peer.getUnitString()
  def units_=(t: String) = peer.setUnitString(t)
  def min = peer.getMinValue
  def min_=(t: Double) = {
    // Each change of the minimum resets the track start to 50, but the later setTrackStart(35)
    // overrides this.
    peer.setMinValue(t); peer.setTrackStart(50)
  }
  def max = peer.getMaxValue
  def max_=(t: Double) = {
    peer.setMaxValue(t); peer.setTrackStop(t)
  }

  title = "overall score"
  units = "%"
  max = 100
  min = 0
  // This comes after max so that tr(0) is capped against 100.
  score = 0

  maximumSize = (170, 170)
  preferredSize = (90, 90)
  minimumSize = (90, 90)

  peer.setLedVisible(false)
  peer.setBackgroundColor(bkg)
  peer.setFrameDesign(FrameDesign.STEEL)
  peer.setTrackStart(35)
  peer.setTrackSection(55)
  peer.setTrackVisible(true)
  peer.setSectionsVisible(true)
  peer.setTrackStartColor(Color.ORANGE)
  peer.setTrackSectionColor(Color.YELLOW)
  peer.setTrackStopColor(Color.GREEN)

  peer.addSection(new eu.hansolo.steelseries.tools.Section(0, 40, Color.RED))

}
