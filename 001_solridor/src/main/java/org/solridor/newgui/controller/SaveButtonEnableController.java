/*
 * Keeps the toolbar's Save button enabled only while a current playlist exists whose id is not
 * ApplicationContext.NO_PLAYLIST. The state is re-evaluated on every ApplicationContext playlist switch.
 */
package org.solridor.newgui.controller;

import javax.swing.JButton;

import org.solridor.ApplicationContext;
import org.solridor.ApplicationContextListener;
import org.solridor.newgui.playlist.PlayListToolbarPanel;

public class SaveButtonEnableController {
	private JButton saveButton;
	
	public SaveButtonEnableController(PlayListToolbarPanel tb) {
		saveButton = tb.getSavePlayListButton();
		// Starts disabled because nothing updates it until the first switch notification arrives.
		saveButton.setEnabled(false);
		ApplicationContext.addListener(new PlayListChanged());
	}
	
	private class PlayListChanged implements ApplicationContextListener {

		@Override
		public void playListChanged() {
			if ((ApplicationContext.getCurrentPlayList() != null) && (ApplicationContext.getCurrentPlayList().getId() != ApplicationContext.NO_PLAYLIST))
				saveButton.setEnabled(true);
			else
				saveButton.setEnabled(false);
		}
		
	}

}
