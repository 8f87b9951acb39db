/*
 * Builds a column with the star image above the audio player, nested in an inner panel that is
 * added to this transparent GridBagLayout panel. The AudioPlayerPanel created here is exposed
 * through getAudioPlayerPanel so other code can drive it.
 */
package org.solridor.newgui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.ClassPathUtil;
import org.solridor.newgui.audioplayer.AudioPlayerPanel;

/**
 * Component showing the star icon and the audio player
 * 
 *
 */
public class CenterPanel extends JPanel {
	
	private AudioPlayerPanel audioPanel;

	/**
	 * Creates the panel
	 */
	public CenterPanel() {
		initComponents();
	}
	
	public AudioPlayerPanel getAudioPlayerPanel() {
		return audioPanel;
	}

	private void initComponents() {
		// Any failure while loading the icon or building the children is rethrown unchecked, so
		// construction either completes or throws.
		try {
			setLayout(new GridBagLayout());
			setOpaque(false);
			
			JPanel subPanel = new JPanel(new GridBagLayout());
			subPanel.setOpaque(false);
			
			audioPanel = new AudioPlayerPanel();
			
			JLabel starIcon = new JLabel(new ImageIcon(ClassPathUtil
					.loadFileFromClassPath("icons/Etoile_256.png")));
			starIcon.setHorizontalAlignment(JLabel.CENTER);
			// Fixing the preferred, minimum and maximum size at 288 by 256 keeps the image cell
			// from shrinking or growing with the window.
			starIcon.setPreferredSize(new Dimension(288, 256));
			starIcon.setMinimumSize(new Dimension(288, 256));
			starIcon.setMaximumSize(new Dimension(288, 256));
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			
			subPanel.add(starIcon, constraints);
			
			constraints = new GridBagConstraints();
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			// The 50-pixel top inset separates the player from the image.
			constraints.insets = new Insets(50, 5, 0, 5);
			subPanel.add(audioPanel, constraints);
			
			
			constraints = new GridBagConstraints();
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			// Horizontal fill only, so the inner column keeps its preferred height and sits
			// centred in any extra vertical space.
			add(subPanel, constraints);
			
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

}
