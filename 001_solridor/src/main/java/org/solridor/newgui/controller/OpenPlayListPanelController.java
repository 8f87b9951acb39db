/*
 * Wires the open-playlist dialog's two buttons. Open makes the selected playlist the application's
 * current one, and Cancel just returns to the application. An id of -1 produces a fresh empty
 * PlayList sized by the DeviceStyleUtils bank and button counts. Any other id is loaded through
 * DatabaseManager. A failed load leaves the current playlist unchanged and the dialog showing.
 */
package org.solridor.newgui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.PlayList;
import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.OpenPlayListPanel;

public class OpenPlayListPanelController {
	private static final Logger log = Logger.getLogger(OpenPlayListPanelController.class);
	
	private DialogPanel dialogPanel;
	private OpenPlayListPanel panel;
	
	public OpenPlayListPanelController(DialogPanel dialogPanel, OpenPlayListPanel panel) {
		this.dialogPanel = dialogPanel;
		this.panel = panel;
		
		panel.getCancelButton().addActionListener(new CancelPressed());
		panel.getOpenButton().addActionListener(new OpenPressed());
	}
	
	private class OpenPressed implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				PlayListId playListId = panel.getSelectedPlayList();
				
				// An id of -1 means the selection has no stored playlist behind it, so only its
				// title is kept and every slot starts empty.
				if (playListId.getId() == -1)
					ApplicationContext.setCurrentPlayList(new PlayList(playListId.getTitle(), DeviceStyleUtils.getNbBanks(), DeviceStyleUtils.getNbButtons()));
				else {
					PlayList loadedPlayList = null;
					try {
						loadedPlayList = DatabaseManager.getInstance().loadPlayList(playListId.getId());
					} catch (SQLException sqlE) {
						log.error("Error: " + sqlE, sqlE);
					}
					// A null here covers both a logged SQLException and a load that found nothing.
					// Returning early skips switchToApplication, so the dialog stays open.
					if (loadedPlayList == null) {
						// TODO: Display Error Dialog
						return;
					}
					ApplicationContext.setCurrentPlayList(loadedPlayList);
				}
				
				dialogPanel.switchToApplication();
			} catch (IllegalArgumentException iae) {
				// An IllegalArgumentException from any step above is only logged, and the dialog
				// stays open.
				log.error("Error: " + iae, iae);
			}
		}
	}
	
	private class CancelPressed implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			dialogPanel.switchToApplication();	
		}
	}
}
