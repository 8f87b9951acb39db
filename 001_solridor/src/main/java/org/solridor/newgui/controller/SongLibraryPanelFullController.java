/*
 * Wires the library toolbar's controllers for adding a CD, adding a folder and removing songs. The
 * two removal controllers both work against the library panel's song tree panel. No references to
 * any of them are kept here.
 */
package org.solridor.newgui.controller;

import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.addcd.AddCDController;
import org.solridor.newgui.addfolder.AddFolderController;
import org.solridor.newgui.library.SongLibraryFullPanel;
import org.solridor.newgui.removesong.RemoveSongController;
import org.solridor.newgui.removesong.RemoveSongEnableController;

public class SongLibraryPanelFullController {
	
	public SongLibraryPanelFullController(DialogPanel dialogPanel, SongLibraryFullPanel panel) {
		new AddCDController(dialogPanel, panel.getToolbarPanel());
		new AddFolderController(dialogPanel, panel.getToolbarPanel());
		new RemoveSongController(panel.getLibraryPanel().getSongTreePanel(), panel.getToolbarPanel());
		new RemoveSongEnableController(panel.getLibraryPanel().getSongTreePanel(), panel.getToolbarPanel());
	}

}
