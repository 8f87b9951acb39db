/*
 * Draws a horizontal JSlider as a volume ramp with no thumb: a gray right triangle rising to the
 * right, with a blue triangle on top whose width and height grow with the value. Clicks inside the
 * band set the value and dragging does nothing, as in the progress-bar UI. The preferred
 * horizontal size is 64 by 16.
 */
package org.solridor.newgui.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

public class VolumeSliderUI extends BasicSliderUI {

  private final static Color BLUE = new Color(0, 147, 208);
  private final static Color GRAY = new Color(128, 128, 128);

  /**
   * This is the height of both the ramp and the clickable band; the literal 16s in the polygon
   * coordinates equal it and must change with it.
   */
  private static final int TRACK_HEIGHT = 16;

  public VolumeSliderUI(JSlider b) {
    super(b);
  }

  /**
   * Replaces the inherited track listener, so the slider reacts only to clicks.
   */
  protected BasicSliderUI.TrackListener createTrackListener(JSlider slider) {
    return new PlayerTrackListener();
  }

  @Override
  public void paintThumb(Graphics g) {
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
      int endBlue = (int) (actualWidth * ((value - min) / (double) (max - min)));

      g.translate(trackBounds.x, trackBounds.y + (trackRect.height - TRACK_HEIGHT) / 2);
      g.setColor(GRAY);
      // The gray ramp has its corners at bottom-left, bottom-right and top-right in band
      // coordinates.
      g.fillPolygon(new int[] { 0, actualWidth, actualWidth }, new int[] { 16, 16, 0 }, 3);
      g.setColor(BLUE);
      // The blue height scales with endBlue so its tip lies on the gray slope: width 64 at half
      // volume gives endBlue 32 and topEndBlue 8, a tip at (32, 8).
      int topEndBlue = (int) (TRACK_HEIGHT * endBlue / (double) actualWidth);
      g.fillPolygon(new int[] { 0, endBlue, endBlue }, new int[] { 16, 16, 16 - topEndBlue }, 3);
      // Restores the origin that was shifted before painting.
      g.translate(-trackBounds.x, -(trackBounds.y + (trackRect.height - TRACK_HEIGHT) / 2));
    }
    else {
      super.paintTrack(g);
    }
  }

  @Override
  public Dimension getPreferredHorizontalSize() {
    // The fixed 64-pixel width pairs with a height equal to the ramp band.
    return new Dimension(64, TRACK_HEIGHT);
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

      calculateGeometry();

      int currentMouseX = evt.getX();
      int currentMouseY = evt.getY();
      // Accepts the whole 16-pixel band, including the empty area above the slope.
      if (currentMouseY < trackRect.y + (trackRect.height - TRACK_HEIGHT) / 2 || currentMouseY > trackRect.y + (trackRect.height + TRACK_HEIGHT) / 2)
        return;
      if (currentMouseX < trackRect.x || currentMouseX > trackRect.x + trackRect.width)
        return;

      // A click three quarters along a 64-pixel track (offset 48) gives ratio 0.75, which is value
      // 75 on a 0 to 100 slider.
      double ratio = (currentMouseX - trackRect.x) / (double) (trackRect.width);
      int newValue = (int) (slider.getMinimum() + (slider.getMaximum() - slider.getMinimum()) * ratio);
      slider.setValue(newValue);
    }

  }
}
