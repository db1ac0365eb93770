/*
 * Checks that the score widgets show a score through their transform and cap it at their maximum,
 * and that TimeLine stores transformed points and can be cleared.
 */
package synovik

import eu.hansolo.steelseries.tools.BackgroundColor

import org.junit.Assert._
import org.junit.Test

// SteelSeries needs a display: run under xvfb-run
class ScoreDisplayTest {
  @Test def showsTransformedScoreCappedAtMax(): Unit = {
    for (display <- List(new ScoreGauge(BackgroundColor.WHITE, _ * 100), new ScoreBar(BackgroundColor.WHITE, _ * 100))) {
      display.score = 0.42
      assertEquals(42, display.score, 1e-9)
      display.score = 3
      // A score of 3 maps to 300 but reads back as 100, the widgets' maximum.
      assertEquals(100, display.score, 1e-9)
    }
  }

  @Test def plotsTimeLine(): Unit = {
    val line = new TimeLine(_ * 10)
    line += 0.5
    line += 0.25
    assertEquals(List(5.0, 2.5), line.peer.getDataList.toArray.toList.map(_.asInstanceOf[eu.hansolo.steelseries.tools.DataPoint].getValue))
    line.clear
    assertTrue(line.peer.getDataList.isEmpty)
  }
}
