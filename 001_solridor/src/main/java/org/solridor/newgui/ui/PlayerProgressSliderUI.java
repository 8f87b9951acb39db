/*
 * Draws a horizontal JSlider as a flat progress bar with no thumb, and lets the value change only
 * when the user clicks on the bar. paintTrack and the click handler use the same geometry: a
 * TRACK_HEIGHT band centred vertically in trackRect and filled in proportion to (value - min) /
 * (max - min). Vertical sliders keep the inherited painting.
 */
package org.solridor.newgui.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

public class PlayerProgressSliderUI extends BasicSliderUI {

  private final static Color BLUE = new Color(0, 147, 208);
  private final static Color GRAY = new Color(128, 128, 128);

  private static final int TRACK_HEIGHT = 6;

  public PlayerProgressSliderUI(JSlider b) {
    super(b);
  }

  /**
   * BasicSliderUI installs the listener returned here, so PlayerTrackListener replaces the
   * inherited drag and page-scroll handling.
   */
  protected BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
    return new PlayerTrackListener();
  }

  @Override
  public void paintThumb(Graphics g) {
    // Horizontally, no thumb is drawn; the blue fill alone shows the position.
    if (slider.getOrientation() == SwingConstants.HORIZONTAL)
      return;
    else
      super.paintThumb(g);
  }

  @Override
  public void paintTrack(Graphics g) {
    Rectangle trackBounds = trackRect;

    if (slider.getOrientation() == SwingConstants.HORIZONTAL) {
      int max = slider.getMaximum();
      int min = slider.getMinimum();
      int value = slider.getValue();
      int actualWidth = trackRect.width;
      // This is the pixel where the blue ends: min 0, max 100, value 25 and width 200 give 50. If
      // min equals max, the ratio is NaN and the cast yields 0.
      int endBlue = (int) (actualWidth * ((value - min) / (double) (max - min)));

      // Shifts the origin to the band's top-left so the fills use band-relative coordinates; the
      // matching translate below undoes it so later painting is not offset.
      g.translate(trackBounds.x, trackBounds.y + (trackRect.height - TRACK_HEIGHT) / 2);
      g.setColor(BLUE);
      g.fillRect(0, 0, endBlue, TRACK_HEIGHT);
      g.setColor(GRAY);
      g.fillRect(endBlue, 0, trackRect.width - endBlue, TRACK_HEIGHT);
      g.translate(-trackBounds.x, -(trackBounds.y + (trackRect.height - TRACK_HEIGHT) / 2));
    }
    else {
      super.paintTrack(g);
    }
  }

  // Ignores dragging; only a click on the track sets the value.
  private final class PlayerTrackListener extends BasicSliderUI.TrackListener {

    private PlayerTrackListener() {
      super();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent evt) {
      if (!slider.isEnabled())
        return;

      // Refreshes trackRect before hit-testing so the bounds match the slider's current size.
      calculateGeometry();

      int currentMouseX = evt.getX();
      int currentMouseY = evt.getY();
      // Ignores clicks outside the painted band; trackRect.y 5 and height 20 accept y from 12 to
      // 18.
      if (currentMouseY < trackRect.y + (trackRect.height - TRACK_HEIGHT) / 2 || currentMouseY > trackRect.y + (trackRect.height + TRACK_HEIGHT) / 2)
        return;
      if (currentMouseX < trackRect.x || currentMouseX > trackRect.x + trackRect.width)
        return;

      // With trackRect.x 10 and width 200, a click at x 110 gives ratio 0.5, which is value 50 on
      // a 0 to 100 slider; the int cast truncates.
      double ratio = (currentMouseX - trackRect.x) / (double) (trackRect.width);
      int newValue = (int) (slider.getMinimum() + (slider.getMaximum() - slider.getMinimum()) * ratio);
      slider.setValue(newValue);
    }

  }
}
