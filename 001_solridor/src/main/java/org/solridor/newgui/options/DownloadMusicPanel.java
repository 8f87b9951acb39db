/*
 * Shows progress for a multi-file download as two bars: one counting files against a total fixed
 * at construction, one showing the percentage of the current file. setCurrentFile advances the
 * file bar and resets the percentage bar, and setProgress updates the percentage. Both can be
 * called from any thread, because they re-post themselves onto the Swing event thread. The abort
 * button has no behaviour of its own; the owner attaches a listener through getCancelButton.
 */
package org.solridor.newgui.options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

/**
 * This dialog displays the progress of the download of the musics for the controlboard.
 */
@SuppressWarnings("serial")
public class DownloadMusicPanel extends JPanel {

  private JButton cancelButton;

  /**
   * Range is 0 to nbFiles, so its value is a 1-based count of the file in progress.
   */
  private JProgressBar fileProgress;

  /**
   * Range is fixed at 0 to 100, so callers pass a percentage rather than a byte count.
   */
  private JProgressBar downloadProgress;

  /**
   * Constructor.
   * @param nbFiles
   *          the total number of files
   */
  public DownloadMusicPanel(int nbFiles) {
    initComponents(nbFiles);
  }

  private void initComponents(int nbFiles) {

    setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);

    JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

    northPanel.setBackground(new Color(0, 147, 208));

    JLabel titleLabel = new JLabel(TextRepository.getText("DownloadOriginalMusicTitle"));

    FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
    titleLabel.setForeground(Color.WHITE);

    northPanel.add(titleLabel);

    add(northPanel, BorderLayout.NORTH);

    JPanel centerPanel = new JPanel(new GridBagLayout());
    centerPanel.setOpaque(false);

    fileProgress = new JProgressBar(0, nbFiles);
    fileProgress.setStringPainted(true);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(10, 10, 10, 10);
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    centerPanel.add(fileProgress, constraints);

    downloadProgress = new JProgressBar(0, 100);
    downloadProgress.setStringPainted(true);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(0, 10, 10, 10);
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    centerPanel.add(downloadProgress, constraints);

    add(centerPanel, BorderLayout.CENTER);

    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    southPanel.setOpaque(false);

    cancelButton = new JButton(TextRepository.getText("Abort"));

    FontUtils.changeFont(cancelButton, null, Font.BOLD, Integer.MIN_VALUE);

    southPanel.add(cancelButton);
    add(southPanel, BorderLayout.SOUTH);

    // Widens the panel to at least 300 pixels while keeping the computed height, so a short title
    // and a single button don't produce a narrow dialog.
    Dimension current = getPreferredSize();
    if (current.width < 300) {
      setPreferredSize(new Dimension(300, current.height));
    }
  }

  /**
   * @return the cancel JButton.
   */
  public JButton getCancelButton() {
    return cancelButton;
  }

  /**
   * Switches to another download of a new file.
   * 
   * @param fileIndex the new index of the file
   */
  public void setCurrentFile(final int fileIndex) {
    // Off the event thread the same call is queued with invokeLater and this invocation returns at
    // once; calls made in sequence from a worker thread are therefore applied in that order.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setCurrentFile(fileIndex);
        }
      });
      return;
    }
    // The index is 0-based while the bar shows 1-based counts: with 5 files, fileIndex 0 sets
    // value 1 and the text reads the localized word for File followed by "1 / 5".
    fileProgress.setValue(fileIndex + 1);
    fileProgress.setString(TextRepository.getText("File") + " " + (fileIndex + 1) + " / "
        + fileProgress.getMaximum());
    // Each new file starts its percentage bar at zero.
    downloadProgress.setValue(0);
  }

  /**
   * Sets the download progress in percentage for the current file.
   * @param percentage
   */
  public void setProgress(final int percentage) {
    // Same hand-off as setCurrentFile; since both queue with invokeLater, a progress update sent
    // after setCurrentFile lands after that reset.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setProgress(percentage);
        }
      });
      return;
    }
    // Values outside 0 to 100 are clamped by the bar's model.
    downloadProgress.setValue(percentage);
  }

}
