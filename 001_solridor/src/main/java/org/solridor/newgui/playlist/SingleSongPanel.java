/*
 * Displays one song slot: the slot's button icon at the left and, beside it, a card area showing
 * either a prompt to drag a song in or labelled title and duration. The visible card is the slot's
 * only state. It starts on the prompt; setSong fills the labels and switches to the details card,
 * or clears them and switches back when given null. The layout is built once in the constructor,
 * and later calls only change label text and the visible card.
 */
package org.solridor.newgui.playlist;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.Song;
import org.solridor.Utils;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class SingleSongPanel extends JPanel {

    /**
     * Card names; each must match the name used both when adding a card and when showing it, since
     * CardLayout.show does nothing for an unknown name.
     */
    private final static String NO_SONG = "NO_SONG";
    private final static String SONG_SET = "SONG_SET";
    
    private ImageIcon icon;

    private JLabel titleLabel;
    private JLabel durationLabel;
    private JPanel multiPanel;
    
    public SingleSongPanel(ImageIcon icon) {
        super();
        this.icon = icon;
        initComponents();
    }
    
    private void initComponents() {
        setLayout(new GridBagLayout());
        setOpaque(false);
        // The one-pixel border uses a fixed colour, independent of the bank colour that BankPanel
        // uses for its own border.
        setBorder(BorderFactory.createLineBorder(new Color(0, 147, 208), 1));
        
        JLabel iconLabel = new JLabel(icon);
        GridBagConstraints constraints = new GridBagConstraints();
        // The icon cell is anchored top-left with weight 1, while the card area's weight of 1000
        // later takes nearly all the extra width.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(2,2,2,2);
        add(iconLabel, constraints);
       
        multiPanel = new JPanel();
        multiPanel.setOpaque(false);
        // CardLayout stacks both cards and shows one at a time, sizing the area to the larger card
        // so switching never changes the slot's size.
        multiPanel.setLayout(new CardLayout());

        JPanel subPanel = new JPanel(new GridBagLayout());
        subPanel.setOpaque(false);
        
        JPanel headersPanel = new JPanel(new GridBagLayout());
        headersPanel.setOpaque(false);
        JLabel titleHeaderLabel = new JLabel(TextRepository.getText("Title"));
        FontUtils.changeFont(titleHeaderLabel, null, Font.BOLD, Integer.MIN_VALUE);
        constraints = new GridBagConstraints();
        // Each header ends its row, so Title sits above Duration in one column that lines up with
        // the value labels beside it.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 3, 0);
        headersPanel.add(titleHeaderLabel, constraints);
        JLabel durationHeaderLabel = new JLabel(TextRepository.getText("Duration"));
        FontUtils.changeFont(durationHeaderLabel, null, Font.BOLD, Integer.MIN_VALUE);
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3,0,0,0);
        headersPanel.add(durationHeaderLabel, constraints);
        constraints = new GridBagConstraints();
        // RELATIVE makes the header column the next-to-last cell, leaving the values column last
        // in the row.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(0,0,0,5);
        subPanel.add(headersPanel, constraints);
       
        JPanel valuesPanel = new JPanel(new GridBagLayout());
        valuesPanel.setOpaque(false);
        titleLabel = new JLabel();
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(0,0,3,0);
        valuesPanel.add(titleLabel, constraints);
        durationLabel = new JLabel();
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(3,0,0,0);
        valuesPanel.add(durationLabel, constraints);
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        // The values column gets weight 1000 against the headers' 1, so long titles get the spare
        // width.
        constraints.weightx = 1000;
        constraints.weighty = 1;
        subPanel.add(valuesPanel, constraints);
       
        
        // These constraints are not used for the subPanel card; they serve the final add of the
        // card area into this panel below.
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1000;
        constraints.weighty = 1;
        constraints.insets = new Insets(5,5,5,5);
        multiPanel.add(subPanel, SONG_SET);
        
        JPanel noSongPanel = new JPanel(new BorderLayout());
            noSongPanel.setOpaque(false);
        // Wrapping the text in HTML lets the prompt break across lines inside the narrow slot
        // instead of being clipped.
        JLabel drag = new JLabel("<html><p>" + TextRepository.getText("DragSong") + "</p></html>");
            drag.setHorizontalAlignment(JLabel.CENTER);
            FontUtils.changeFont(drag, null, Font.ITALIC, Integer.MIN_VALUE);
        noSongPanel.add(drag, BorderLayout.CENTER);
        // The prompt card is shown first, so a new slot displays as empty until setSong is called.
        multiPanel.add(noSongPanel, NO_SONG);

        ((CardLayout) multiPanel.getLayout()).show(multiPanel, NO_SONG);
       
        // The card area ends the row after the icon and, with weight 1000, takes almost all spare
        // width and height.
        add(multiPanel, constraints);
    }
    
    public void setSong(Song song) {
        // Null means an empty slot; the labels are cleared as well, so no old text appears if the
        // details card is shown again. Like the other label updates here, this does not switch to
        // the event dispatch thread.
        if (song == null) {
            durationLabel.setText("");
            titleLabel.setText("");        
            ((CardLayout) multiPanel.getLayout()).show(multiPanel, NO_SONG);
        }
        else {
            titleLabel.setText(song.getTitle());
            // The duration is formatted by the same helper that formats the capacity caption, so
            // song lengths and the remaining time read in the same form.
            durationLabel.setText(Utils.toDurationText(song.getDuration()));
            ((CardLayout) multiPanel.getLayout()).show(multiPanel, SONG_SET);
        }
    }
}
