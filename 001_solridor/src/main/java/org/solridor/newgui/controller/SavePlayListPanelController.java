/*
 * Handles the save dialog. Save copies every song slot of the current playlist into the chosen
 * destination and stores it; Cancel just returns. The destination is a new empty PlayList when the
 * selected id is -1, otherwise the stored playlist loaded through DatabaseManager. After the slots
 * are overwritten and saved, the saved result becomes the current playlist.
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
import org.solridor.newgui.panels.SelectPlayListPanel;
import org.solridor.text.TextRepository;

public class SavePlayListPanelController {
	private static final Logger log = Logger.getLogger(SavePlayListPanelController.class);
	
	private DialogPanel dialogPanel;
	private SelectPlayListPanel panel;
	
	public SavePlayListPanelController(DialogPanel dialogPanel, SelectPlayListPanel panel) {
		this.dialogPanel = dialogPanel;
		this.panel = panel;
		
		panel.getCancelButton().addActionListener(new CancelPressed());
		panel.getOKButton().addActionListener(new SavePressed());
	}
	
	private class SavePressed implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				PlayListId playListId = panel.getSelectedPlayList();
				
				PlayList currentPlayList = ApplicationContext.getCurrentPlayList();
				PlayList destPlayList = null;
				if (playListId.getId() == -1)
					destPlayList = new PlayList(playListId.getTitle(), DeviceStyleUtils.getNbBanks(), DeviceStyleUtils.getNbButtons());
				else {
					try {
						destPlayList = DatabaseManager.getInstance().loadPlayList(playListId.getId());
					} catch (SQLException sqlE) {
						log.error("Error: " + sqlE, sqlE);
					}
					// A null here covers both a logged SQLException and a load that found nothing.
					// Returning keeps the dialog open and leaves everything unchanged.
					if (destPlayList == null) {
						// TODO: Display Error Dialog
						return;
					}
				}

				// Copies the full grid sized by DeviceStyleUtils, for example 4 banks by 6 buttons
				// giving 24 setSong calls. The destination keeps its own title and id but ends up
				// with the current playlist's songs.
				for (int bank = 0; bank < DeviceStyleUtils.getNbBanks(); bank++)
		        	for (int song = 0; song < DeviceStyleUtils.getNbButtons(); song++)
		        		destPlayList.setSong(bank, song, currentPlayList.getSong(bank, song));
				
		        try {
		            // The stored result, not destPlayList, becomes current, so later edits apply
		            // to the playlist the database returned.
		            PlayList resultList = DatabaseManager.getInstance().savePlayList(destPlayList);
		            ApplicationContext.setCurrentPlayList(resultList);
		        } catch (SQLException e1) {
		            // A failed save is logged and shown; the current playlist stays as it was.
		            log.error("Error: " + e1, e1);
		            dialogPanel.switchToError(TextRepository.getText("Error"), e1.getMessage(), null);
		            return;
		        }
				
				dialogPanel.switchToApplication();
			} catch (IllegalArgumentException iae) {
				// An IllegalArgumentException from any step is only logged, and the dialog stays
				// open.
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
