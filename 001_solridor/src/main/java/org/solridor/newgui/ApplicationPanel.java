/*
 * Stacks the title bar, the main panel and an optional south panel vertically in a GridBagLayout,
 * one per row, inside a 5-pixel empty border. Callers reach the title and main panels through the
 * getters and may add at most one south panel at a time.
 */
package org.solridor.newgui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The application panel, representing all the components of the gui, excheptin
 * the dialogs
 * 
 * 
 */
public class ApplicationPanel extends JPanel {

	private TitlePanel title;

	private MainPanel main;

	private JPanel southPanel;

	/**
	 * Creates the panel
	 */
	public ApplicationPanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		setOpaque(false);

		title = new TitlePanel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(5, 5, 0, 5);
		add(title, constraints);

		main = new MainPanel();
		constraints = new GridBagConstraints();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		// A weight of 1000 against the title's 1 hands almost all extra height to this row. Once a
		// south panel (also 1000) is added, the two rows share it about equally and the title gets
		// roughly 1/2001.
		constraints.weighty = 1000.0;
		constraints.insets = new Insets(0, 5, 5, 5);
		add(main, constraints);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * @return the title
	 */
	public TitlePanel getTitlePanel() {
		return title;
	}

	/**
	 * @return the main
	 */
	public MainPanel getMainPanel() {
		return main;
	}

	/**
	 * Sets the south panel
	 * 
	 * @param panel
	 */
	public void addSouthPanel(JPanel panel) {
		// Only one south panel is allowed; closeSouthPanel must clear it before another can be
		// added.
		if (southPanel != null) {
			throw new IllegalStateException("South Panel already set");
		}
		southPanel = panel;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1000.0;
		// The south panel has no bottom inset, unlike the main panel, and carries a 3-pixel
		// rounded blue line border.
		constraints.insets = new Insets(0, 5, 0, 5);
		southPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 147,
				208), 3, true));
		add(southPanel, constraints);
	}

	/**
	 * Closes the south panel
	 * 
	 */
	public void closeSouthPanel() {
		if (southPanel != null) {
			remove(southPanel);
			southPanel = null;
		}
	}

}
