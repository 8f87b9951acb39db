/*
 * Builds a left-aligned row of four icon-only toolbar buttons: add CD, add file, scan folder and
 * remove file. Each has a localised tooltip and a transparent toolbar look. No actions are
 * attached here. An owner reaches the buttons through the getters and wires them itself.
 */
package org.solridor.newgui.library;

import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.ClassPathUtil;
import org.solridor.newgui.ui.ButtonToolBarUI;
import org.solridor.text.TextRepository;

public class SongLibraryToolbarPanel extends JPanel
{
	private JButton cdButton;
	private JButton loadButton;
	private JButton trashButton;
	private JButton refreshButton;
	
	public SongLibraryToolbarPanel()
	{
		initComponents();
	}

	private void initComponents()
	{
		try
		{
			FlowLayout layout = new FlowLayout();
			// A vertical gap of 0 keeps the row as tall as the 64-pixel icons, with no padding
			// above or below.
			layout.setVgap(0);
			layout.setAlignment(FlowLayout.LEFT);
			setLayout(layout);
			
			cdButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/cd_64.png")));
			// Each button gets its own ButtonToolBarUI instance, installed before the other
			// properties are set.
			cdButton.setUI(new ButtonToolBarUI());
			cdButton.setToolTipText(TextRepository.getText("AddCDButton"));
			cdButton.setOpaque(false);
			add(cdButton);

			loadButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Load_64.png")));
			loadButton.setUI(new ButtonToolBarUI());
			loadButton.setToolTipText(TextRepository.getText("AddFileButton"));
			loadButton.setOpaque(false);
			add(loadButton);

			refreshButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Refresh_64.png")));
			refreshButton.setUI(new ButtonToolBarUI());
			refreshButton.setToolTipText(TextRepository.getText("ScanFolderButton"));
			refreshButton.setOpaque(false);
			// Buttons appear left to right in the order they are added: CD, load, refresh, trash.
			// This differs from the order the fields are declared.
			add(refreshButton);

			trashButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Trash_64.png")));
			trashButton.setUI(new ButtonToolBarUI());
			trashButton.setToolTipText(TextRepository.getText("RemoveFileButton"));
			trashButton.setOpaque(false);
			add(trashButton);
			
			setOpaque(false);
		}
		catch(Exception exc)
		{
			// A missing icon or any other failure during construction is turned into an unchecked
			// exception, so creating the toolbar fails outright.
			throw new RuntimeException(exc);
		}
	}
	
	public JButton getCDButton()
	{
		return cdButton;
	}
	
	public JButton getLoadButton()
	{
		return loadButton;
	}
	
	public JButton getTrashButton()
	{
		return trashButton;
	}
	
	public JButton getRefreshButton()
	{
		return refreshButton;
	}
}
