/*
 * Adds one centred cancel button in the south area below the inherited message content, exposed
 * through getCancelButton so the caller can respond to it.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class WaitPanel extends MessagePanel {

  private JButton cancelButton;
  
  public WaitPanel(String title, String message) {
    super(title, message);
  }
  
  @Override
  protected void initComponents() {
    // The inherited content is built first, and the button row then goes into SOUTH.
    super.initComponents();
    cancelButton = new JButton(TextRepository.getText("Cancel"));
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    southPanel.setOpaque(false);
    southPanel.add(cancelButton);
    add(southPanel, BorderLayout.SOUTH);
  }
  
  public JButton getCancelButton() {
    return cancelButton;
  }
  
}
