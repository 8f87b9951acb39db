/*
 * Lays out the song library, the center panel and the playlist side by side in one GridBagLayout
 * row, and exposes each through a getter.
 */
package org.solridor.newgui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.solridor.OS;
import org.solridor.OSUtils;
import org.solridor.newgui.library.SongLibraryFullPanel;
import org.solridor.newgui.playlist.PlayListFullPanel;

/**
 * The main panel containing all centrals components of the LULI
 * 
 */
public class MainPanel extends JPanel {

	private SongLibraryFullPanel library;

	private CenterPanel center;

	private PlayListFullPanel playlist;

	/**
	 * Creates the panel
	 */
	public MainPanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		setOpaque(false);

		// All three columns share this preferred height.
		int height = 500;

		// On Mac OS X every column is 20 pixels taller, 520 instead of 500.
		if (OSUtils.getOS() == OS.MAC_OS_X) {
			height = 520;
		}

		library = new SongLibraryFullPanel();
		library.setPreferredSize(new Dimension(400, height));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		// A horizontal weight of 1000 on both side columns against 1 on the center means nearly
		// all extra width is split between library and playlist, while the center stays close to
		// its 300-pixel preferred width.
		constraints.weightx = 1000.0;
		constraints.weighty = 1.0;
		add(library, constraints);

		center = new CenterPanel();
		center.setPreferredSize(new Dimension(300, height));
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		add(center, constraints);

		playlist = new PlayListFullPanel();
		playlist.setPreferredSize(new Dimension(400, height));
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1000.0;
		constraints.weighty = 1.0;
		add(playlist, constraints);
	}

	public SongLibraryFullPanel getSongLibraryFullPanel() {
		return library;
	}

	public PlayListFullPanel getPlayListFullPanel() {
		return playlist;
	}

	public CenterPanel getCenterPanel() {
		return center;
	}

}
