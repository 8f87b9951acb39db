/*
 * Wires the library tree and the player panel's controls to one AudioPlayer, and pushes the
 * player's events back into the panel. Selecting a song node records it as lastSong, resets
 * lastOffset and queues loading on a single background thread. The play, seek, mute and volume
 * handlers read lastSong and lastOffset, and the offsetUpdated callback keeps lastOffset current.
 * Seek positions and offsets are fractions of the song from 0 to 1.
 */
package org.solridor.newgui.audioplayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.solridor.Song;
import org.solridor.audio.AudioPlayer;
import org.solridor.audio.AudioPlayerListener;
import org.solridor.audio.FFMpegAudioInputStream;
import org.solridor.newgui.library.SongTreePanel;

public class AudioPlayerController {
  private static final Logger log = Logger.getLogger(AudioPlayerController.class);
  private AudioPlayer player;
  private JTree libraryTree;
  private AudioPlayerPanel audioPanel;
  private Song lastSong;
  /**
   * Fraction of the current song already played. It is reset to 0 on a new selection, and play
   * resumes from it.
   */
  private double lastOffset;
  /**
   * A single worker runs loads one at a time in submission order, so a later selection's load
   * never runs before an earlier one.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Load task for the latest selection, kept so that a newer selection can cancel it before it
   * starts.
   */
  private Future lastFuture;
  
  public AudioPlayerController(SongTreePanel panel, AudioPlayerPanel audioPanel) {
    player = new AudioPlayer();
    player.addListener(new LocalAudioPlayerListener());
    this.audioPanel = audioPanel;
    libraryTree = panel.getTree();
    libraryTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionChanged());
    this.audioPanel.getPlayButton().addActionListener(new PlayButtonActionListener());
    this.audioPanel.getMuteButton().addActionListener(new MuteActionListener());
    this.audioPanel.getVolumeSlider().addChangeListener(new VolumeChangeListener());
    this.audioPanel.getTimeSlider().addChangeListener(new TimeChangeListener());
  }
  
  private final class TimeChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      // setOffset raises this flag while it moves the slider, so player progress updates are not
      // treated as a user seek that would reload the stream.
      if(audioPanel.isTimeSliderAdjusting()) { //if receiving from audpanel.update, don't process
        return;
      }
      if(lastSong == null) {
        return;
      }
      JSlider timeSlider = (JSlider)e.getSource();
      int value = timeSlider.getValue();
      // The slider uses the default 0..100 range, so a value of 40 seeks to 0.40 of the song. Each
      // seek opens a fresh stream of the file.
      player.setNextToPlay(new FFMpegAudioInputStream(new File(lastSong.getFileName())), (double)value/100);
    }
  }
  private final class MuteActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      player.setMuted(!player.isMuted());
      audioPanel.markAsMuted(player.isMuted());
    }
  }
  private final class VolumeChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      JSlider volumeSlider = (JSlider)e.getSource();
      int value = volumeSlider.getValue();
      // Gain is linear on each side of slider value 75. At 100 it gives +6, at 75 it gives 0, and
      // at 0 it gives (0-75)/75*20 = -20.
      final float MAX_GAIN = 6;
      final float MIN_GAIN = 20;
      
      float gain = 0;
      if(value > 75) {
        gain = (float)((value-75)/25.0 * MAX_GAIN);
      } else {
        gain = (float)((value-75)/75.0 * MIN_GAIN);
      }
      player.setGain(gain);
    }
  }
  private final class LocalAudioPlayerListener implements AudioPlayerListener {
    public void newStreamLoaded(long duration) {
      log.info("New Stream Loaded: " + duration);
      audioPanel.setDuration(duration);
    }
    public void playStarted() {
      audioPanel.setPlayButtonMode(true);
    }
    public void playStopped() {
      audioPanel.setPlayButtonMode(false);
    }
    public void offsetUpdated(double offset) {
      if(log.isDebugEnabled()) {
        log.info("Offset " + offset);
      }
      // Stored so that pressing play after a stop resumes from this point instead of the start.
      AudioPlayerController.this.lastOffset = offset;
      audioPanel.setOffset(offset);
    }
  }
  private final class PlayButtonActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if(player.isPlaying()) {
        player.stopPlay();
      } else {
        if(lastSong == null) {
          return;
        }
        // Play always reopens the file and starts from the last reported offset. Nothing happens
        // until a song has been selected.
        player.setNextToPlay(new FFMpegAudioInputStream(new File(lastSong.getFileName())), lastOffset);
        player.startPlay();
      }
    }
  }
  private final class TreeSelectionChanged implements TreeSelectionListener {
    @Override
    public void valueChanged(TreeSelectionEvent e) {
      TreePath[] paths = libraryTree.getSelectionPaths();
      // Only the first selected path is used. Selecting a node that is not a Song leaves the
      // previous lastSong and offset unchanged.
      if(paths == null || paths.length == 0) {
        return;
      }
      Object o = paths[0].getLastPathComponent();
      if(!(o instanceof Song)) {
        return;
      }
      lastSong = (Song)o;
      log.info("Playing new Song [" + lastSong.getFileName() + "]");
      lastOffset = 0;
      
      audioPanel.setTitle(lastSong.getTitle());
      
      // The song is captured in a final local so the background task loads this selection even if
      // lastSong changes before it runs.
      final Song songToPlay = lastSong;
      if(lastFuture != null && !lastFuture.isDone()) {
        // cancel(false) only stops a load that has not started yet. A load already running
        // finishes, and then the newer one queued after it runs.
        lastFuture.cancel(false);
      }
      lastFuture = executor.submit(new Runnable() {
        public void run() {
          player.setNextToPlay(new FFMpegAudioInputStream(new File(songToPlay.getFileName())), 0);          
        } 
      });

    }
  }
}
