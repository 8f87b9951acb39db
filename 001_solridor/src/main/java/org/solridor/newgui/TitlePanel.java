/*
 * Builds the header row, with the application logo centred and an options button at the east edge.
 * The button gets its icon, toolbar look and localized tooltip here but no action, so callers
 * attach behaviour through getOptionsButton.
 */
package org.solridor.newgui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.ClassPathUtil;
import org.solridor.newgui.ui.ButtonToolBarUI;
import org.solridor.text.TextRepository;

/**
 * Component giving the top informations of the program
 * 
 * 
 */
public class TitlePanel extends JPanel {

	private JButton optionsButton;

	/**
	 * Creates the panel
	 */
	public TitlePanel() {
		initComponents();
	}

	private void initComponents() {
		// Icon loading failures are rethrown unchecked, so construction fails rather than showing
		// a partial header.
		try {
			setLayout(new BorderLayout());
			setOpaque(false);

			JPanel helpPanel = new JPanel(new GridBagLayout());
			helpPanel.setOpaque(false);

			optionsButton = new JButton(new ImageIcon(ClassPathUtil
					.loadFileFromClassPath("icons/options.png")));
			optionsButton.setUI(new ButtonToolBarUI());
			optionsButton.setToolTipText(TextRepository.getText("Options"));
			optionsButton.setOpaque(false);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(5, 5, 5, 5);
			helpPanel.add(optionsButton, constraints);

			add(helpPanel, BorderLayout.EAST);

			// The logo goes into its own transparent GridBagLayout panel in the BorderLayout
			// center, where it takes all the width left of the button.
			JPanel internalPanel = new JPanel(new GridBagLayout());
			internalPanel.setOpaque(false);
			
			JLabel titleLabel = new JLabel(new ImageIcon(ClassPathUtil
					.loadFileFromClassPath("icons/luli_64.png")));
			titleLabel.setHorizontalAlignment(JLabel.CENTER);
			
			// optionsButton must already exist at this point, because its preferred width feeds
			// the logo's left inset below.
			constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			// left inset offsets the options button so the title stays centered
			constraints.insets = new Insets(5, 5 + optionsButton
					.getPreferredSize().width, 5, 5);
			internalPanel.add(titleLabel, constraints);
			
			add(internalPanel, BorderLayout.CENTER);

		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	public JButton getOptionsButton() {
		return optionsButton;
	}

}
