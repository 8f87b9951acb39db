/*
 * Lays out a grouping selector and a search box on one row and exposes both so callers can attach
 * listeners. The search box takes almost all spare width. main opens the panel alone in a window,
 * in the system look and feel with French texts, for previewing.
 */
package org.solridor.newgui.library;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.solridor.text.TextRepository;

public class GroupingAndSearchPanel extends JPanel
{
	private GroupingPanel groupingPanel;
	private SearchPanel searchPanel;
	
	public GroupingAndSearchPanel()
	{
		initComponents();
	}
	
	private void initComponents()
	{
		setLayout(new GridBagLayout());

		groupingPanel = new GroupingPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		// Spare width is split by weight, so this panel gets about 1/1001 of it and keeps its
		// preferred size at the left. The search panel, with weight 1000, takes the rest.
		constraints.weightx = 1;
		constraints.insets = new Insets(5, 0,0,0);
		add(groupingPanel, constraints);
		
		searchPanel = new SearchPanel();
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1000;
		constraints.insets = new Insets(5, 5, 0, 5);
		add(searchPanel, constraints);
				
		setOpaque(false);
	}
	
	public GroupingPanel getGroupingPanel()
	{
		return groupingPanel;
	}
	
	public SearchPanel getSearchPanel()
	{
		return searchPanel;
	}
	
	public final static void main(String[] args) throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		// This must run before any panel is built. GroupingPanel's label reads TextRepository, and
		// so do the GroupingOption texts, which are resolved once when the enum is first loaded.
		TextRepository.initForLocalization("fr");
		
		JFrame frame = new JFrame();
		frame.getContentPane().setBackground(Color.WHITE);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new GroupingAndSearchPanel(), BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
