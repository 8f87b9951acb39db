/*
 * Places the grouping-and-search row above the song tree, which fills the rest. The whole is
 * framed by a 3-pixel rounded blue border, and both children are exposed for wiring.
 */
package org.solridor.newgui.library;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SongLibraryPanel extends JPanel
{
	private GroupingAndSearchPanel groupingSearchPanel;
	private SongTreePanel treePanel;
	
	public SongLibraryPanel()
	{
		initComponents();
	}
	
	public GroupingAndSearchPanel getGroupingAndSearchPanel()
	{
		return groupingSearchPanel;
	}
	
	public SongTreePanel getSongTreePanel()
	{
		return treePanel;
	}
	
	private void initComponents()
	{
		setLayout(new BorderLayout());
		groupingSearchPanel = new GroupingAndSearchPanel();
		treePanel = new SongTreePanel();
		add(groupingSearchPanel, BorderLayout.NORTH);
		add(treePanel, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createLineBorder(new Color(0,147,208), 3, true));
		setOpaque(false);
	}
}
