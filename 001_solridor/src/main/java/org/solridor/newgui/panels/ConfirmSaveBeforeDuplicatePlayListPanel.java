/*
 * Builds the dialog asking the user to save a modified play list before duplicating it, with Save
 * and Cancel buttons. It reuses the modified-play-list title and the same layout as the
 * open-confirmation panel. Only the explanation text and the set of buttons differ. Callers attach
 * the actions through the getters.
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

public class ConfirmSaveBeforeDuplicatePlayListPanel extends JPanel {
  
  private JButton saveButton;

  private JButton cancelButton;


  public ConfirmSaveBeforeDuplicatePlayListPanel() {
    initComponents();
  }

  private void initComponents() {
    setBorder(BorderFactory.createLineBorder(Color.WHITE,2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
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
        
        // The HTML paragraph lets the explanation break over several lines and centers each of
        // them.
        JLabel explanationLabel=new JLabel("<html><p align=\"center\">"+TextRepository.getText("ConfirmSaveBeforeDuplicate")+"</p></html>");
        explanationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Horizontal fill with a weight of 1 stretches the label across the panel, so the centered
        // text lands in the middle of the dialog.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets = new Insets(6, 0, 0, 0);
        centerPanel.add(explanationLabel, constraints);
        
        
        // The 6-pixel empty border keeps the text away from the panel edges.
        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(centerPanel,BorderLayout.CENTER);


        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        southPanel.setOpaque(false);
        saveButton=new JButton(TextRepository.getText("Save"));
        cancelButton=new JButton(TextRepository.getText("Cancel"));
        
        int saveWidth=saveButton.getPreferredSize().width;
        int cancelWidth=cancelButton.getPreferredSize().width;
        // Both buttons take the wider preferred width; for example Save at 58 and Cancel at 72
        // makes both 72 wide.
        int finalWidth=Math.max(saveWidth,cancelWidth);
        
        saveButton.setPreferredSize(new Dimension(finalWidth, saveButton.getPreferredSize().height));
        cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));


        southPanel.add(saveButton);
        southPanel.add(cancelButton);
        add(southPanel,BorderLayout.SOUTH);
  }

  
  public JButton getSaveButton() {
    return saveButton;
  }
  
  
  public JButton getCancelButton() {
    return cancelButton;
  }
  
  
}
