/*
 * Panel that shows import progress as a title strip over a label and a string-painted progress
 * bar. Callers set the total with setTotalNbTracks and then report counts with
 * setNbTracksImported. Both methods may be called from any thread, because each re-posts itself to
 * the event dispatch thread before touching the bar. Calls posted from one thread run in order, so
 * the total is set before the first count.
 */
package org.solridor.newgui.addcd;

import java.awt.BorderLayout;
import java.awt.Color;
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

public class ImportProgressPanel extends JPanel {

	private JButton cancelButton;

	private JProgressBar progress;


	public ImportProgressPanel() {
		initComponents();
	}

	protected void initComponents() {
		this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		//the north panel: a title
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// Same title-strip colour as the track selection panel.
		northPanel.setBackground(new Color(0, 147, 208));
		JLabel titleLabel = new JLabel(TextRepository.getText("ImportCdTracksTitle"));
		FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
		titleLabel.setForeground(Color.WHITE);
		northPanel.add(titleLabel);

		add(northPanel, BorderLayout.NORTH);

		//the center panel: some text and a progress bar
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = new JLabel(TextRepository.getText("ImportCdTracks"));
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weightx=1.0;
		// Each component uses REMAINDER, so the label and the bar each take a full row, with wide
		// side margins.
		gbc.insets=new Insets(6, 50, 6, 50);
		centerPanel.add(label, gbc);
		progress = new JProgressBar();
		// String painting is on so the "n / total" text set below replaces the default percentage.
		progress.setStringPainted(true);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weightx=1.0;
		gbc.insets=new Insets(6, 50, 6, 50);
		centerPanel.add(progress, gbc);

		add(centerPanel, BorderLayout.CENTER);
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setNbTracksImported(final int nbTracks) {
		// Swing components must be changed on the event dispatch thread. From any other thread,
		// the call is queued there with the same argument, and this call returns.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					ImportProgressPanel.this.setNbTracksImported(nbTracks);
				}
			});
			return;
		}

		progress.setValue(nbTracks);
		// After setTotalNbTracks(12), setNbTracksImported(5) shows "5 / 12".
		progress.setString(nbTracks + " / " + progress.getMaximum());
	}

	public void setTotalNbTracks(final int nbTracks) {
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					ImportProgressPanel.this.setTotalNbTracks(nbTracks);
				}
			});
			return;
		}

		// Resets the bar to an empty range of 0..nbTracks, so the panel can be reused for a new
		// import.
		progress.setMinimum(0);
		progress.setMaximum(nbTracks);
		progress.setValue(0);
		progress.setString("0 / " + nbTracks);
	}
}
