/*
 * Shows the score as a horizontal linear bar without a frame, an LCD readout or a title.
 */
package synovik

import eu.hansolo.steelseries.gauges._
import eu.hansolo.steelseries.tools._

class ScoreBar(bkg: BackgroundColor, tr: Double => Double) extends ScoreDisplay(bkg, tr) {
  /**
   * This is lazy so the parent constructor's setup lands on this bar.
   */
  override lazy val peer = new Linear with SuperMixin
  peer.setFrameVisible(false);
  peer.setLcdVisible(false)
  peer.setTitleVisible(false)
  peer.setOrientation(Orientation.HORIZONTAL)
}
