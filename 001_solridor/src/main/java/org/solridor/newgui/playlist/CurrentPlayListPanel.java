/*
 * Shows a bold playlist header followed by the name of the current playlist; setPlayListName
 * replaces the name text.
 */
package org.solridor.newgui.playlist;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class CurrentPlayListPanel extends JPanel {
    
    private JLabel currentPlayListLabel;
    
    public CurrentPlayListPanel() {
        super();
        initComponents();
    }
    
    private void initComponents() {
        setLayout(new GridBagLayout());
        setOpaque(false);

        JLabel header = new JLabel(TextRepository.getText("PlayList") + ":");
        FontUtils.changeFont(header, null, Font.BOLD, Integer.MIN_VALUE);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        add(header, constraints);        
        
        currentPlayListLabel = new JLabel();
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        // The name gets weight 1000 against the header's 1, so spare width goes to the name's
        // cell, and the WEST anchor keeps both labels left-aligned and side by side.
        constraints.weightx = 1000;
        constraints.insets = new Insets(0,5,0,0);
        add(currentPlayListLabel, constraints);
    }

    /**
     * Only sets the label text and does not switch threads, so callers off the event dispatch
     * thread must post the call there themselves.
     */
    public void setPlayListName(String name) {
        currentPlayListLabel.setText(name);
    }

}
