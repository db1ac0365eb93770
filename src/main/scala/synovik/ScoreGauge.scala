/*
 * Square radial variant of the score display with a white two-decimal LCD readout, whose metal
 * frame replaces the parent's steel one.
 */
package synovik

import eu.hansolo.steelseries.gauges._
import eu.hansolo.steelseries.tools._

class ScoreGauge(bkg: BackgroundColor, tr: Double => Double) extends ScoreDisplay(bkg, tr) {
  override lazy val peer = new Radial with SuperMixin
  peer.setGaugeType(GaugeType.TYPE4);
  peer.setFrameType(FrameType.SQUARE);
  peer.setLcdColor(LcdColor.WHITE_LCD);
  peer.setLcdDecimals(2);
  peer.setDigitalFont(true);
  peer.setFrameDesign(FrameDesign.METAL)
}
