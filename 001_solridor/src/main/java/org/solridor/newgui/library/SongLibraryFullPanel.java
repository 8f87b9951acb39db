/*
 * Stacks the toolbar above the library panel, which fills the remaining space. The getters give an
 * owner access to both so it can wire their buttons and listeners.
 */
package org.solridor.newgui.library;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SongLibraryFullPanel extends JPanel
{
	private SongLibraryToolbarPanel tb;
	private SongLibraryPanel libraryPanel;

	public SongLibraryFullPanel()
	{
		initComponents();
	}
	
	private void initComponents()
	{
		setLayout(new BorderLayout());
		
		tb = new SongLibraryToolbarPanel();
		add(tb, BorderLayout.NORTH);
		
		libraryPanel = new SongLibraryPanel();
		add(libraryPanel, BorderLayout.CENTER);
		
		setOpaque(false);
	}
	
	public SongLibraryPanel getLibraryPanel()
	{
		return libraryPanel;
	}
	
	public SongLibraryToolbarPanel getToolbarPanel()
	{
		return tb;
	}
}
