/*
 * Builds a dialog body for picking an existing play list or naming a new one. It has a coloured
 * title bar, an editable auto-completing combo box filled with the sorted play list ids read from
 * the database, a centred explanation, and open and cancel buttons. The panel attaches no actions
 * itself. Callers get the buttons through the getters, add their listeners, and then call
 * getSelectedPlayList to turn the combo's content into a PlayListId. That id is either an existing
 * one, chosen directly or matched by title, or a new object carrying the typed title.
 */
package org.solridor.newgui.panels;

import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class OpenPlayListPanel extends JPanel {

  /**
   * Its items are PlayListId objects, but because the box is not strict its selected item can also
   * be a String the user typed.
   */
  private AutoCompletionComboBox playListCombo;
  private JButton openButton;
  private JButton cancelButton;
  
  public OpenPlayListPanel() {
    super();
    initComponents();
  }
  
  private void initComponents() {
    
    setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
    
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);
    
    JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    northPanel.setBackground(new Color(0, 147, 208));
    JLabel titleLabel = new JLabel(TextRepository.getText("OpenPlayListTitle"));
    FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
    titleLabel.setForeground(Color.WHITE);
    northPanel.add(titleLabel);
    add(northPanel, BorderLayout.NORTH);
    
    JPanel centerPanel = new JPanel(new GridBagLayout());
    centerPanel.setOpaque(false);
    GridBagConstraints constraints = new GridBagConstraints();
    JLabel playListNameLabel = new JLabel(TextRepository.getText("PlayListName"));
    FontUtils.changeFont(playListNameLabel, null, Font.BOLD, Integer.MIN_VALUE);
    constraints.weightx = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    centerPanel.add(playListNameLabel, constraints);
    
    List<PlayListId> playListIds;
    // A database failure is rethrown unchecked, so building the panel fails instead of showing an
    // empty list.
    try {
      // The ids are copied into a new list so that the sort below works on this copy.
      playListIds = new LinkedList<PlayListId>(DatabaseManager.getInstance().getPlayListIds());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    // Sorting uses PlayListId's natural ordering, which decides the order of the entries in the
    // drop-down.
    Collections.sort(playListIds);
    playListCombo = new AutoCompletionComboBox(playListIds.toArray());
    // Non-strict mode lets the user type a name that matches no entry; getSelectedPlayList treats
    // such text as a new play list.
    playListCombo.setStrict(false);
    playListCombo.setStrictCompletion(false);
    constraints = new GridBagConstraints();
    // REMAINDER ends the row, so the combo sits to the right of the label and the explanation
    // starts a new row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.weightx = 1;
    centerPanel.add(playListCombo, constraints);
    
    // The HTML wrapper renders the text as a centred paragraph, and the text is inserted without
    // escaping.
    JLabel explanationLabel = new JLabel("<html><p align=\"center\">" +
        TextRepository.getText("OpenPlayListExplanation") + "</p></html>");
    explanationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    constraints.insets = new Insets(6, 0, 0, 0);
    centerPanel.add(explanationLabel, constraints);
    
    centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    add(centerPanel, BorderLayout.CENTER);
    
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    southPanel.setOpaque(false);
    openButton = new JButton(TextRepository.getText("OpenCreate"));
    cancelButton = new JButton(TextRepository.getText("Cancel"));
    
    // unify button width
    int openWidth = openButton.getPreferredSize().width;
    int cancelWidth = cancelButton.getPreferredSize().width;
    // Both buttons take the wider preferred width, e.g. 80 and 65 pixels give 80 for each.
    int finalWidth = Math.max(openWidth, cancelWidth);
    openButton.setPreferredSize(new Dimension(finalWidth, openButton.getPreferredSize().height));
    cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));
    
    southPanel.add(openButton);
    southPanel.add(cancelButton);
    add(southPanel, BorderLayout.SOUTH);
  }

  public JButton getOpenButton() {
    return openButton;
  }
  
  public JButton getCancelButton() {
    return cancelButton;
  }
  
  /**
   * Resolves the combo's content to a PlayListId and throws IllegalArgumentException when it is
   * empty or blank.
   */
  public PlayListId getSelectedPlayList() throws IllegalArgumentException {
    PlayListId selectedPlayList = null;
    Object o = playListCombo.getSelectedItem();
    if (o instanceof PlayListId) {
      selectedPlayList = (PlayListId)o;
    } else {
      // Any selection that is not a PlayListId is taken to be typed text.
      String name = (String)o;
      // Null, empty or whitespace-only text such as "   " is rejected; other text is trimmed.
      if (name == null || name.trim().length() == 0) {
        throw new IllegalArgumentException();
      }
      name = name.trim();
      // Matches typed text against item titles ignoring case, so "rock" returns the existing id
      // titled "Rock"; the first match wins.
      for (int i = 0; i < playListCombo.getItemCount(); i++) {
        Object item = playListCombo.getItemAt(i);
        if (item instanceof PlayListId) {
          if (name.equalsIgnoreCase(((PlayListId)item).getTitle())) {
            selectedPlayList = (PlayListId)item;
            break;
          }
        }
      }
      if (selectedPlayList == null) {
        // With no match, a new id is returned carrying the trimmed title, e.g. " Jazz " becomes
        // "Jazz"; it is not stored here.
        selectedPlayList = new PlayListId();
        selectedPlayList.setTitle(name.trim());
      }
    }
    return selectedPlayList;
  }
  
}
