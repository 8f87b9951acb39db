/*
 * Lays out the options dialog: a title bar, three stacked menu buttons for help, downloading
 * original music and language, and a Close button at the bottom. All four buttons share one look:
 * bold text, a toolbar button UI, a transparent background and a rounded border. Each button is
 * exposed through a getter so a controller can attach the actions. The panel handles no events
 * itself. Its width is fixed at 400 pixels once every component has been added.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.newgui.FontUtils;
import org.solridor.newgui.ui.ButtonToolBarUI;
import org.solridor.text.TextRepository;

public class OptionsPanel extends JPanel {
  
  private JButton helpButton;
  private JButton downloadOriginalMusicButton;
  private JButton languageButton;
  private JButton closeButton;

  /**
   * Preferred width of each of the three menu buttons, kept below the 400-pixel panel width set at
   * the end of construction.
   */
  private static final int BUTTON_WIDTH=350;

  public OptionsPanel() {
    initComponents();
  }

  private void initComponents() {
    setBorder(BorderFactory.createLineBorder(Color.WHITE,2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        northPanel.setBackground(new Color(0,147,208));
        
        JLabel titleLabel = new JLabel(TextRepository.getText("Options"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel, BorderLayout.NORTH);


        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);

        GridBagConstraints constraints;

        helpButton=new JButton(TextRepository.getText("Help"));
        FontUtils.changeFont(helpButton, null, Font.BOLD,Integer.MIN_VALUE);
        helpButton.setUI(new ButtonToolBarUI());
        helpButton.setOpaque(false);
        helpButton.setBorder(BorderFactory.createLineBorder(new Color(0,147,208),2, true));
        // A fixed preferred size makes all three menu buttons the same width whatever the length
        // of their translated labels.
        helpButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 32));
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        // REMAINDER ends the row after each button, so the three buttons stack vertically in the
        // order they are added.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        centerPanel.add(helpButton, constraints);

        downloadOriginalMusicButton=new JButton(TextRepository.getText("DownloadOriginalMusic"));
        FontUtils.changeFont(downloadOriginalMusicButton, null, Font.BOLD,Integer.MIN_VALUE);
        downloadOriginalMusicButton.setUI(new ButtonToolBarUI());
        downloadOriginalMusicButton.setOpaque(false);
        downloadOriginalMusicButton.setBorder(BorderFactory.createLineBorder(new Color(0,147,208),2, true));
        downloadOriginalMusicButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 32));
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        centerPanel.add(downloadOriginalMusicButton, constraints);

        languageButton=new JButton(TextRepository.getText("Language"));
        FontUtils.changeFont(languageButton, null, Font.BOLD,Integer.MIN_VALUE);
        languageButton.setUI(new ButtonToolBarUI());
        languageButton.setOpaque(false);
        languageButton.setBorder(BorderFactory.createLineBorder(new Color(0,147,208),2, true));
        languageButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 32));
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        centerPanel.add(languageButton, constraints);

        add(centerPanel,BorderLayout.CENTER);

        // A GridBagLayout holding one component with default constraints keeps Close centered at
        // its preferred size.
        JPanel southPanel = new JPanel(new GridBagLayout());
        southPanel.setOpaque(false);
        closeButton=new JButton(TextRepository.getText("Close"));
        FontUtils.changeFont(closeButton, null, Font.BOLD,Integer.MIN_VALUE);
        closeButton.setUI(new ButtonToolBarUI());
        closeButton.setOpaque(false);
        closeButton.setBorder(BorderFactory.createLineBorder(new Color(0,147,208),2, true));
        // Close is narrower than the menu buttons. The 20-pixel top inset set below separates it
        // from them.
        closeButton.setPreferredSize(new Dimension(100, 32));
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(20, 5, 5, 5);
        southPanel.add(closeButton, constraints);
        // Every component must be added before the final size call that follows, since the height
        // it keeps is read from the preferred size at that moment.
        add(southPanel,BorderLayout.SOUTH);

        //Set panel width
        setPreferredSize(new Dimension(400,getPreferredSize().height));
        

  }

  
  public JButton getCloseButton() {
    return closeButton;
  }

  public JButton getHelpButton() {
    return helpButton;
  }
  
  
  
  public JButton getLanguageButton() {
    return languageButton;
  }
  
  public JButton getDownloadMusicsButton() {
		return downloadOriginalMusicButton;
	  }
}
