/*
 * Shows scan progress: a title bar, a message, an indeterminate progress bar whose text gives the
 * number of songs found, and a Cancel button. The controller attaches the cancel listener and
 * later disables the button. Scan tasks call setNbMusics from a background thread.
 */
package org.solridor.newgui.addfolder;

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

public class ScanFolderPanel extends JPanel {
	
	private JButton cancelButton;
	private JProgressBar progress;
	
	public ScanFolderPanel() {
		initComponents();
	}

	protected void initComponents() {

		setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		northPanel.setBackground(new Color(0, 147, 208));
		JLabel titleLabel = new JLabel(TextRepository.getText("ScanningFilesTitle"));
		FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
		titleLabel.setForeground(Color.WHITE);
		northPanel.add(titleLabel);
		add(northPanel, BorderLayout.NORTH);

		// GridBag with REMAINDER widths puts the label and the bar on separate rows, each
		// stretched across with 50-pixel side margins.
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);
		GridBagConstraints constraints = new GridBagConstraints();

		JLabel label = new JLabel(TextRepository.getText("ScanningFiles"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.insets = new Insets(6, 50, 6, 50);
		centerPanel.add(label, constraints);
		
		progress = new JProgressBar();
		// Indeterminate because the total number of files is never known; the painted string
		// carries the running count instead.
		progress.setIndeterminate(true);
		progress.setStringPainted(true);
		progress.setString("0 " + TextRepository.getText("NbMusicsFound"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.insets = new Insets(6, 50, 6, 50);
		centerPanel.add(progress, constraints);

		add(centerPanel, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		cancelButton = new JButton(TextRepository.getText("Cancel"));
		southPanel.add(cancelButton);
		add(southPanel, BorderLayout.SOUTH);
	}
	
	public JButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * May be called from any thread: off the event dispatch thread it re-posts itself with
	 * invokeLater, so the bar's text only changes on the event thread; a count of 5 shows "5 "
	 * followed by the found text.
	 */
	public void setNbMusics(final int nbMusics) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setNbMusics(nbMusics);
				}
			});
			// Returning here keeps the background thread from touching the component itself.
			return;
		}
		
		progress.setString(nbMusics + " " + TextRepository.getText("NbMusicsFound"));
	}
}
