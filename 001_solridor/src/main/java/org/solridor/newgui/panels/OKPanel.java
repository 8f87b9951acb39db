/*
 * Shows a title and message through MessagePanel, with a single OK button below for the caller to
 * wire.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class OKPanel extends MessagePanel {

  /**
   * Set inside initComponents, which the superclass constructor runs before this class's field
   * initializers, so this field must stay without an initializer.
   */
  private JButton okButton;

  public OKPanel(String title,String message) {
    super(title,message);
  }

  protected void initComponents() {
    super.initComponents();
    okButton=new JButton(TextRepository.getText("Ok"));
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    southPanel.setOpaque(false);
    southPanel.add(okButton);


    add(southPanel,BorderLayout.SOUTH);

  }

  public JButton getOKButton() {
    return okButton;
  }
}
