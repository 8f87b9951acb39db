/*
 * Builds a dialog panel for choosing the interface language: a title bar, a label with a combo box
 * of locales, and OK and Cancel buttons that callers fetch through getters to attach their own
 * actions. The locale list comes from TextRepository and is sorted before display. If loading
 * fails, the list falls back to a single entry for the current localization. getSelectedLocale
 * reads the combo box choice back when the caller acts on OK.
 */
package org.solridor.newgui.options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.solridor.newgui.FontUtils;
import org.solridor.text.Locale;
import org.solridor.text.TextRepository;

public class LanguagePanel extends JPanel {
  
  private static final Logger log = Logger.getLogger(LanguagePanel.class);

  private JButton okButton;
  private JButton cancelButton;


  /**
   * Holds the sorted locales and is read back by getSelectedLocale.
   */
  private JComboBox<Locale> localeCB;

  private static final int BUTTON_WIDTH=350;

  public LanguagePanel() {
    initComponents();
  }

  private void initComponents() {
    setBorder(BorderFactory.createLineBorder(Color.WHITE,2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        northPanel.setBackground(new Color(0,147,208));
        
        JLabel titleLabel = new JLabel(TextRepository.getText("Language"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel, BorderLayout.NORTH);


        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);
        JLabel languageLabel = new JLabel(TextRepository.getText("Language")+": ");
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 10, 10, 5);
    // RELATIVE makes the label next-to-last on its row, and the combo box added below with
    // REMAINDER closes the same row.
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.weightx = 1;//Less important
    centerPanel.add(languageLabel, constraints);
    

    List<Locale> localesList=null;
    try {
      localesList=TextRepository.getAvailableLocales();      
    } catch (Exception e) {
      log.error("Error loading Locales: "+e,e);
      // On any failure the list still gets one entry built from the current localization, so the
      // combo box is not left empty on this path.
      localesList=new ArrayList<Locale>();
      //At least add current one
      localesList.add(new Locale(TextRepository.getCurrentLocalization(),TextRepository.getCurrentLocalization()));
    }
    // Sorting relies on Locale's natural ordering.
    Collections.sort(localesList);
    localeCB=new JComboBox<Locale>(localesList.toArray(new Locale[0]));
    // A non-editable combo box selects only an item that equals the given one; if none matches,
    // the first item, selected when the box was filled, stays selected.
    localeCB.setSelectedItem(new Locale(TextRepository.getCurrentLocalization(),null));
    
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(10, 5, 10, 10);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Weights of 1 against 1000 give nearly all spare width to the combo box, so the label stays
    // near its natural size.
    constraints.weightx = 1000;//More important
    centerPanel.add(localeCB, constraints);
    add(centerPanel,BorderLayout.CENTER);


    
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5,5));
    southPanel.setOpaque(false);
    okButton=new JButton(TextRepository.getText("Ok"));
    cancelButton=new JButton(TextRepository.getText("Cancel"));
    // Only Cancel is made bold here, which can widen its preferred size.
    FontUtils.changeFont(cancelButton, null, Font.BOLD,Integer.MIN_VALUE);
    int okWidth=okButton.getPreferredSize().width;
    int cancelWidth=cancelButton.getPreferredSize().width;
    // Both buttons get the wider preferred width so they match; for example OK at 60 and Cancel at
    // 82 pixels makes both 82, each keeping its own height.
    int finalWidth=Math.max(okWidth,cancelWidth);
    okButton.setPreferredSize(new Dimension(finalWidth, okButton.getPreferredSize().height));
    cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));
    

    southPanel.add(okButton);
    southPanel.add(cancelButton);
    add(southPanel,BorderLayout.SOUTH);
  }

  
  public JButton getCancelButton() {
    return cancelButton;
  }

  
  public JButton getOKButton() {
    return okButton;
  }

  public Locale getSelectedLocale() {
    // An index of -1 means nothing is selected, which happens when the locale list came back
    // empty.
    if (localeCB.getSelectedIndex()==-1) {
      return null;
    }
    return localeCB.getItemAt(localeCB.getSelectedIndex());
  }


}
