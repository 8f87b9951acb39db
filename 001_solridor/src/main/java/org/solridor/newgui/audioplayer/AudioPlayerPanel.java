/*
 * Builds the compact player bar: a title label, a play/pause button, a fixed-size progress slider
 * with an elapsed-time label, a mute button and a volume slider. The panel itself only displays
 * state. A controller obtains the buttons and sliders through the getters and attaches the
 * handlers. The controller calls setDuration, setOffset, setTitle, setPlayButtonMode and
 * markAsMuted to reflect what the player reports. The isTimeSliderAdjusting flag marks slider
 * moves that come from the player rather than from the user.
 */
package org.solridor.newgui.audioplayer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.apache.log4j.Logger;
import org.solridor.ClassPathUtil;
import org.solridor.Utils;
import org.solridor.newgui.ui.ButtonToolBarUI;
import org.solridor.newgui.ui.PlayerProgressSliderUI;
import org.solridor.newgui.ui.VolumeSliderUI;

public class AudioPlayerPanel extends JPanel {
  private static final Logger log = Logger.getLogger(AudioPlayerPanel.class);
  private JLabel titleLabel;
  private JButton playButton;
  private JButton muteButton;
  private JSlider timeSlider;
  private JLabel timeLabel;
  private JSlider volumeSlider;
  private ImageIcon playIcon;
  private ImageIcon pauseIcon;
  /**
   * Song length divided by 1000 at storage time, so setDuration(185000) stores 185.
   */
  private int duration;
  private ImageIcon notMutedIcon;
  private ImageIcon mutedIcon;
  /**
   * Is true only while setOffset moves the time slider, so change listeners can tell programmatic
   * moves from user drags.
   */
  private boolean isTimeSliderAdjusting = false;

  public AudioPlayerPanel() {
    initComponents();
  }

  /**
   * Components are added in display order with GridBagLayout. Any failure, such as an icon that
   * cannot be loaded, is rethrown unchecked so that construction fails.
   */
  private void initComponents() {
    try {
      GridBagLayout layout = new GridBagLayout();
      setLayout(layout);
      setOpaque(false);

      JLabel filler = new JLabel();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      add(filler, constraints);

      JPanel titlePanel = new JPanel(new GridBagLayout());
      titlePanel.setOpaque(false);
      titleLabel = new JLabel(" ");
      constraints = new GridBagConstraints();
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.BOTH;
      // A weight of 1000 against 1 for the other components gives the title nearly all spare
      // horizontal space, while the buttons and sliders stay near their natural size.
      constraints.weightx = 1000.0d;
      constraints.weighty = 1.0d;
      constraints.insets = new Insets(0, 5, 0, 0);
      titlePanel.add(titleLabel, constraints);
      constraints = new GridBagConstraints();
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.weightx = 1000.0d;
      constraints.weighty = 1.0d;
      add(titlePanel, constraints);

      playIcon = new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/play_bleu.png"));
      pauseIcon = new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/pause_bleu.png"));
      playButton = new JButton(playIcon);
      playButton.setUI(new ButtonToolBarUI());
      playButton.setOpaque(false);
      constraints = new GridBagConstraints();
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.insets = new Insets(0, 0, 0, 0);
      add(playButton, constraints);

      timeSlider = new JSlider();
      timeSlider.setValue(0);
      timeSlider.setUI(new PlayerProgressSliderUI(timeSlider));
      // Preferred, minimum and maximum sizes are all set, and fill is NONE, so the progress bar
      // stays 150x16 when the window is resized.
      Dimension size = new Dimension(150, 16);
      timeSlider.setPreferredSize(size);
      timeSlider.setMinimumSize(size);
      timeSlider.setMaximumSize(size);
      timeSlider.setOpaque(false);
      constraints = new GridBagConstraints();
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      add(timeSlider, constraints);

      timeLabel = new JLabel("00:00");
      constraints = new GridBagConstraints();
      constraints.gridheight = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.insets = new Insets(0, 5, 0, 0);
      add(timeLabel, constraints);

      notMutedIcon = new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/audio_high_16_bleu.png"));
      mutedIcon = new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/audio_mute_bleu.png"));
      muteButton = new JButton(notMutedIcon);
      muteButton.setUI(new ButtonToolBarUI());
      muteButton.setOpaque(false);
      constraints = new GridBagConstraints();
      constraints.gridwidth = GridBagConstraints.RELATIVE;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.insets = new Insets(0, 5, 0, 0);
      add(muteButton, constraints);

      volumeSlider = new JSlider();
      volumeSlider.addMouseWheelListener(new MouseWheelListener() {

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
          int value = volumeSlider.getValue();
          // Each wheel notch moves the volume by 2, and scrolling up (negative rotation) raises
          // it. With a value of 75 and a rotation of -1 the result is 77. With a value of 1 and a
          // rotation of 3 the result is -5, which is clamped to 0.
          value -= e.getWheelRotation() * 2;
          
          volumeSlider.setValue(Math.max(0, Math.min(value, 100)));
        }
      });
      // The slider starts at 75, the point where the controller's volume mapping gives zero gain.
      volumeSlider.setValue(75);
      volumeSlider.setUI(new VolumeSliderUI(volumeSlider));
      volumeSlider.setOpaque(false);
      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.insets = new Insets(0, 5, 0, 0);
      add(volumeSlider, constraints);
    } catch (Exception exc) {
      throw new RuntimeException(exc);
    }
  }

  public void setDuration(long duration) {
    // Integer division drops the remainder, so 185999 also becomes 185.
    this.duration = (int)(duration / 1000L);
  }

  public void setOffset(double offset) {
    // setValue notifies change listeners synchronously, so raising the flag around it lets the
    // time listener skip this update. The flag is cleared again right afterwards.
    isTimeSliderAdjusting = true;
    timeSlider.setValue((int)(offset * 100.0));
    // The elapsed time shown is the stored duration times the offset, truncated. For example, 185
    // * 0.5 gives 92 for the label.
    timeLabel.setText(Utils.toDurationText((int)(duration * offset)));
    isTimeSliderAdjusting = false;
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  /**
   * The button shows the pause icon while playing and the play icon otherwise, so the icon names
   * the action a click will take.
   */
  public void setPlayButtonMode(boolean playing) {
    if(playing) {
      playButton.setIcon(pauseIcon);
    } else {
      playButton.setIcon(playIcon);
    }
  }

  public JButton getPlayButton() {
    return playButton;
  }

  public JSlider getVolumeSlider() {
    return volumeSlider;
  }

  public JButton getMuteButton() {
    return muteButton;
  }

  public void markAsMuted(boolean isMuted) {
    if(isMuted) {
      muteButton.setIcon(mutedIcon);
    } else {
      muteButton.setIcon(notMutedIcon);
    }
  }

  public JSlider getTimeSlider() {
    return timeSlider;
  }

  public boolean isTimeSliderAdjusting() {
    return isTimeSliderAdjusting;
  }

}
