/*
 * Message panel shown during the freedb lookup, with a centred skip button below the message; the
 * controller attaches the button's listener.
 */
package org.solridor.newgui.addcd;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.newgui.panels.MessagePanel;
import org.solridor.text.TextRepository;

public class CDDBScanPanel extends MessagePanel {

	private JButton skipButton;
	
	public CDDBScanPanel(){
		super(TextRepository.getText("cddbQueryTitle"), TextRepository.getText("cddbQueryExplanation"));
	}
	
	 protected void initComponents(){
		super.initComponents();
		// Transparent so the message panel's background shows behind the button.
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.setOpaque(false);
		skipButton = new JButton(TextRepository.getText("skip"));
		southPanel.add(skipButton);
		add(southPanel, BorderLayout.SOUTH);
	}
	
	public JButton getSkipButton(){
		return skipButton;
	}
	
}
