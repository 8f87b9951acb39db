/*
 * Shows a title bar over a centered message and serves as the base for panels that add buttons to
 * the south area. Subclasses override getTitleBackgroundColor to change the title color. They
 * override initComponents to add components, calling the base version first.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.solridor.newgui.FontUtils;

public class MessagePanel extends JPanel {
	private String title;
	private String message;

	public MessagePanel(String title, String message) {
		this(title, message, true);
	}

	/**
	 * Passing false skips building the components and leaves the call to initComponents to the
	 * caller. Title and message are stored first because initComponents reads them.
	 */
	public MessagePanel(String title, String message, boolean initComponents) {
		this.title = title;
		this.message = message;
		if (initComponents) {
			initComponents();
		}
	}

	/**
	 * Called from initComponents, so an override already takes effect while the panel is being
	 * constructed.
	 */
	protected Color getTitleBackgroundColor() {
		return new Color(0, 147, 208);
	}

	protected void initComponents() {
		setBorder(BorderFactory
				.createLineBorder(
						Color.WHITE,
						2));
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		northPanel.setBackground(getTitleBackgroundColor());

		JLabel titleLabel = new JLabel(title);
		FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
		titleLabel.setForeground(Color.WHITE);
		northPanel.add(titleLabel);
		add(northPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);
		GridBagConstraints constraints;
		constraints = new GridBagConstraints();
		JLabel messageLabel = new JLabel("<html><p align=\"center\">"
				+ message + "</p></html>");
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		// The 50-pixel side insets keep the message away from the edges, while BOTH fill lets the
		// label take all the remaining space.
		constraints.insets = new Insets(6, 50, 6, 50);
		centerPanel.add(messageLabel, constraints);
		add(centerPanel, BorderLayout.CENTER);

	}

}
