/*
 * Assembles the whole playlist view: the toolbar at the top, the bank tabs in the centre taking
 * the leftover space, and the capacity bar at the bottom. It creates one of each and hands them
 * out through getters, so other code can wire the buttons and push song and memory updates.
 */
package org.solridor.newgui.playlist;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PlayListFullPanel extends JPanel {

    private PlayListToolbarPanel tb;
    private PlayListPanel playList;
    private CapacityPanel capacity;

    public PlayListFullPanel() {
        super();
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        tb = new PlayListToolbarPanel();
        playList = new PlayListPanel();
        capacity = new CapacityPanel();

        add(tb, BorderLayout.NORTH);
        add(playList, BorderLayout.CENTER);
        add(capacity, BorderLayout.SOUTH);

        setOpaque(false);
    }

	public PlayListToolbarPanel getToolBarPanel() {
		return tb;
	}

	public PlayListPanel getPlayListPanel() {
		return playList;
	}
    
    public CapacityPanel getCapacityPanel() {
    	return capacity;
    }
}
