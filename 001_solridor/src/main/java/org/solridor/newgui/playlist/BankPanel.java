/*
 * Builds one bank's column of song slots: a panel bordered in the bank's colour that holds one
 * SingleSongPanel per device button, each showing that button's icon. A transparent filler at the
 * bottom takes almost all spare height, so the slots stay packed at the top. Callers get the slots
 * from getSongPanels and fill them with songs.
 */
package org.solridor.newgui.playlist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.solridor.newgui.DeviceStyleUtils;

public class BankPanel extends JPanel {

    private SingleSongPanel[] songPanels;
    private Color bankColor;
    
    public BankPanel(Color c) {
        super();
        bankColor = c;
        initComponents();
    }
    
    private void initComponents() {
        try {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createLineBorder(bankColor, 3));
        setOpaque(false);
        // The array length follows the device's button count, and slot i gets button icon i, so
        // slot order matches button order.
        songPanels = new SingleSongPanel[DeviceStyleUtils.getNbButtons()];
        for (int i = 0; i < songPanels.length; i++) {
            songPanels[i] = new SingleSongPanel(DeviceStyleUtils.getButtonIcon(i));
            GridBagConstraints constraints = new GridBagConstraints();
            // REMAINDER ends the row after each slot, so the slots form a single vertical column.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.insets = new Insets(5,5,5,5);
            add(songPanels[i], constraints);
        }
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        // Weight 1000 against each slot's 1 gives the filler nearly all extra height; with 4 slots
        // it gets 1000 of every 1004 spare pixels.
        constraints.weighty = 1000;
        add(filler, constraints);
        
        } catch (Exception exc) {
            // Any failure during construction is rethrown unchecked, so the constructor declares
            // no exceptions and the panel is never half built.
            throw new RuntimeException(exc);
        }        
    }

    public SingleSongPanel[] getSongPanels() {
        return songPanels;
    }
    
    
}
