/*
 * Builds the confirmation dialog for a modified play list, offering Yes, No and Cancel answers.
 * The panel only lays out a title bar, a centered explanation and three buttons of equal width.
 * Callers fetch the buttons through the getters and decide what each answer does.
 */
package org.solridor.newgui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class ConfirmOpenPlayListPanel extends JPanel {
  
  private JButton yesButton;
  private JButton noButton;

  private JButton cancelButton;


  public ConfirmOpenPlayListPanel() {
    initComponents();
  }

  private void initComponents() {
    setBorder(BorderFactory.createLineBorder(Color.WHITE,2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // The title bar uses a different background color from the options and message panels.
        northPanel.setBackground(new Color(208,147,0));
        
        JLabel titleLabel = new JLabel(TextRepository.getText("PlayListModifiedTitle"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel, BorderLayout.NORTH);


        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);
        
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        
        // Wrapping the text in an HTML paragraph lets the label break long text over several lines
        // and center each line.
        JLabel explanationLabel=new JLabel("<html><p align=\"center\">"+TextRepository.getText("PlayListModified")+"</p></html>");
        explanationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        constraints = new GridBagConstraints();
        // REMAINDER with horizontal fill and a weight of 1 stretches the label across the whole
        // center area, so the centered text sits in the middle of the dialog.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets = new Insets(6, 0, 0, 0);
        centerPanel.add(explanationLabel, constraints);
        
        
        // The empty border keeps the text 6 pixels away from the panel edges on every side.
        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(centerPanel,BorderLayout.CENTER);


        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        southPanel.setOpaque(false);
        yesButton=new JButton(TextRepository.getText("Yes"));
        noButton=new JButton(TextRepository.getText("No"));
        cancelButton=new JButton(TextRepository.getText("Cancel"));
        int yesWidth=yesButton.getPreferredSize().width;
        int noWidth=noButton.getPreferredSize().width;
        int cancelWidth=cancelButton.getPreferredSize().width;
        // The nested max picks the widest of the three; for example widths of 50, 48 and 75 make
        // all three buttons 75 wide, each keeping its own height.
        int finalWidth=Math.max(Math.max(yesWidth,noWidth),cancelWidth);
        yesButton.setPreferredSize(new Dimension(finalWidth, yesButton.getPreferredSize().height));
        noButton.setPreferredSize(new Dimension(finalWidth, noButton.getPreferredSize().height));
        cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));


        // FlowLayout keeps the order in which buttons are added, so they read Yes, No, Cancel from
        // left to right.
        southPanel.add(yesButton);
        southPanel.add(noButton);
        southPanel.add(cancelButton);
        add(southPanel,BorderLayout.SOUTH);
  }

  
  public JButton getYesButton() {
    return yesButton;
  }
  
  public JButton getNoButton() {
    return noButton;
  }
  
  public JButton getCancelButton() {
    return cancelButton;
  }
            
}
