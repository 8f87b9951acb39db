/*
 * Adds two equally wide answer buttons in the south area below the inherited message content,
 * labelled from the text repository or by the caller. Callers attach listeners to the buttons
 * through getYesButton and getNoButton.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class YesNoPanel extends MessagePanel {

  private JButton yesButton;
  private JButton noButton;
  
  private String yesText;
  private String noText;
  
  public YesNoPanel(String title, String message) {
    this(title, message, TextRepository.getText("Yes"), TextRepository.getText("No"));
  }
  
  /**
   * yesText and noText are stored before this constructor calls initComponents, because the
   * override reads them when it creates the buttons.
   */
  public YesNoPanel(String title, String message, String yesText, String noText) {
    super(title, message, false);
    this.yesText = yesText;
    this.noText = noText;
    initComponents();
  }

  @Override
  protected void initComponents() {
    super.initComponents();
    
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    southPanel.setOpaque(false);
    yesButton = new JButton(yesText);
    noButton = new JButton(noText);
    
    // unify button width
    int yesWidth = yesButton.getPreferredSize().width;
    int noWidth = noButton.getPreferredSize().width;
    // Both buttons take the wider preferred width, e.g. 60 and 45 pixels give 60 for each.
    int finalWidth = Math.max(yesWidth, noWidth);
    yesButton.setPreferredSize(new Dimension(finalWidth, yesButton.getPreferredSize().height));
    noButton.setPreferredSize(new Dimension(finalWidth, noButton.getPreferredSize().height));
    
    southPanel.add(yesButton);
    southPanel.add(noButton);
    
    add(southPanel, BorderLayout.SOUTH);
  }
  
  public JButton getYesButton() {
    return yesButton;
  }
  
  public JButton getNoButton() {
    return noButton;
  }
}
