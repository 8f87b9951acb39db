/*
 * Builds a configurable dialog body for choosing a play list, with the title, description, button
 * texts and combo strictness supplied by the caller. The combo is filled with the sorted play list
 * ids from the database and starts on the application's current play list. When that play list is
 * found among the ids, its id object is selected; otherwise its title is placed as text. Callers
 * attach listeners to the buttons from the getters and read the choice with getSelectedPlayList.
 * That method resolves text to an existing id by title, or to a new id carrying the title.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.solridor.ApplicationContext;
import org.solridor.PlayList;
import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class SelectPlayListPanel extends JPanel {

  private JButton okButton;
  private JButton cancelButton;
  private AutoCompletionComboBox playListCombo;

  /**
   * Passed to the combo's setStrict, so it controls whether the user may enter names outside the
   * list.
   */
  private boolean strict;
  private String title;
  private String description;
  private String okButtonText;
  private String cancelButtonText;
  
  /**
   * The fields are assigned before initComponents runs because that method reads every one of
   * them.
   */
  public SelectPlayListPanel(boolean strict, String title, String description, String okButtonText, String cancelButtonText) {
    super();
    this.strict = strict;
    this.title = title;
    this.description = description;
    this.okButtonText = okButtonText;
    this.cancelButtonText = cancelButtonText;
    initComponents();
  }
  
  private void initComponents() {
    
    setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
    
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);
    
    JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    northPanel.setBackground(new Color(0, 147, 208));
    JLabel titleLabel = new JLabel(title);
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
    PlayListId currentId = null;
    try {
      playListIds = new LinkedList<PlayListId>(DatabaseManager.getInstance().getPlayListIds());
      Iterator<PlayListId> iter = playListIds.iterator();
      // The current play list may be null, in which case no entry is preselected by id.
      PlayList current = ApplicationContext.getCurrentPlayList();
      if (current != null) {
        // The loop compares ids and has no break, so if several entries match, the last one
        // becomes currentId.
        while (iter.hasNext()) {
          PlayListId id = iter.next();
          if (id.getId() == current.getId()) {
            currentId = id;
          }
        }
      }
    } catch (SQLException e) {
      // A database failure is rethrown unchecked, so construction fails instead of showing an
      // empty list.
      throw new RuntimeException(e);
    }
    Collections.sort(playListIds);
    playListCombo = new AutoCompletionComboBox(playListIds.toArray());
    playListCombo.setStrict(strict);
    playListCombo.setStrictCompletion(false);
    if (currentId != null) {
      // currentId is one of the objects handed to the combo, so selecting it highlights that list
      // entry.
      playListCombo.setSelectedItem(currentId);
    } else {
      // Clears any selection first, so with no current play list the box starts empty instead of
      // on the first sorted entry.
      playListCombo.setSelectedIndex(-1);
      PlayList current = ApplicationContext.getCurrentPlayList();
      if (current != null) {
        // Places the title as plain text; getSelectedPlayList later resolves it by title or turns
        // it into a new id.
        playListCombo.setSelectedItem(current.getTitle());
      }
    }
    constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.weightx = 1;
    centerPanel.add(playListCombo, constraints);
    
    JLabel explanationLabel = new JLabel("<html><p align=\"center\">" +
        description + "</p></html>");
    explanationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // The explanation is at least 300 pixels wide: a preferred width of 220 becomes 300, while 340
    // stays 340.
    Dimension size = explanationLabel.getPreferredSize();
    if (size.width < 300) {
      size.width = 300;
    }
    explanationLabel.setPreferredSize(size);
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
    okButton = new JButton(okButtonText);
    cancelButton = new JButton(cancelButtonText);
    
    // unify button width
    int okWidth = okButton.getPreferredSize().width;
    int cancelWidth = cancelButton.getPreferredSize().width;
    // Both buttons take the wider preferred width, e.g. 90 and 70 pixels give 90 for each.
    int finalWidth = Math.max(okWidth, cancelWidth);
    okButton.setPreferredSize(new Dimension(finalWidth, okButton.getPreferredSize().height));
    cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));
    
    southPanel.add(okButton);
    southPanel.add(cancelButton);
    add(southPanel, BorderLayout.SOUTH);
  }

  public JButton getOKButton() {
    return okButton;
  }
  
  public JButton getCancelButton() {
    return cancelButton;
  }
  
  /**
   * Returns the chosen id, an existing id whose title matches the typed text ignoring case, or a
   * new id with the trimmed text as title.
   */
  public PlayListId getSelectedPlayList() throws IllegalArgumentException {
    PlayListId selectedPlayList = null;
    Object o = playListCombo.getSelectedItem();
    if (o instanceof PlayListId) {
      selectedPlayList = (PlayListId)o;
    } else {
      String name = (String)o;
      // Null, empty or whitespace-only text is rejected with IllegalArgumentException; other
      // text is trimmed.
      if (name == null || name.trim().length() == 0) {
        throw new IllegalArgumentException();
      }
      name = name.trim();
      // The first entry whose title equals the text, ignoring case, is returned, e.g. "chill"
      // finds "Chill".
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
        selectedPlayList = new PlayListId();
        selectedPlayList.setTitle(name.trim());
      }
    }
    return selectedPlayList;
  }
  
}
