/*
 * Shows an error message through MessagePanel's title and message layout, with its own title color
 * and a single OK button below.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class ErrorPanel extends MessagePanel {

	/**
	 * Set inside initComponents, which the superclass constructor runs before this class's field
	 * initializers, so an initializer on this field would overwrite the button.
	 */
	private JButton okButton;

	public ErrorPanel(String title, String message) {
		super(title, message);
	}

	protected Color getTitleBackgroundColor() {
		return new Color(208, 0, 0);
	}

	protected void initComponents() {
		super.initComponents();
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.setOpaque(false);
		okButton = new JButton(TextRepository.getText("Ok"));
		southPanel.add(okButton);
		add(southPanel, BorderLayout.SOUTH);
	}

	public JButton getOKButton() {
		return okButton;
	}
}
