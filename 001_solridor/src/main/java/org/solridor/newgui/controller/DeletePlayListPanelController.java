/*
 * Handles the two buttons of a playlist selection panel. Cancel returns to the application. Delete
 * removes the selected playlist from the database. If that playlist is the current one, it
 * invalidates the current playlist's id and sets the playlist again as current, then returns to
 * the application.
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
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.SelectPlayListPanel;
import org.solridor.text.TextRepository;

public class DeletePlayListPanelController {

	private static final Logger log = Logger.getLogger(DeletePlayListPanelController.class);

	/**
	 * Dialog panel
	 */
	private DialogPanel dialogPanel;

	/**
	 * Panel
	 */
	private SelectPlayListPanel panel;

	public DeletePlayListPanelController(DialogPanel dialogPanel, SelectPlayListPanel panel) {
		this.dialogPanel = dialogPanel;
		this.panel = panel;
		panel.getCancelButton().addActionListener(new CancelPressed());
		panel.getOKButton().addActionListener(new DeletePressed());
	}

	private class DeletePressed implements ActionListener {

		@Override
        public void actionPerformed(ActionEvent e) {
			// delete the selected playlist and close
			try {
	            PlayListId plId = panel.getSelectedPlayList();
	            PlayList current = ApplicationContext.getCurrentPlayList();
	            // An id of -1 is treated as no selection. Nothing is deleted and the dialog
	            // closes.
	            if (plId.getId() == -1L) {
	            	// should not happen
	            	log.error("No Play List ID - Nothing will be done");
	    			dialogPanel.switchToApplication();
	    			return;
	            }
	            // A failed database delete is logged and shown, and the current playlist is kept.
	            try {
		            DatabaseManager.getInstance().deletePlayList(plId.getId());
	            } catch (SQLException sqlE) {
	            	log.error("Error: " + sqlE, sqlE);
	            	dialogPanel.switchToError(TextRepository.getText("Error"), sqlE.getMessage(), null);
	            	return;
	            }
	            // The current playlist may be null. It is matched to the deleted one by id alone.
	            if (current != null && current.getId() == plId.getId()) {
	            	// invalidate the current playlist
	            	current.invalidateId();
	            	// The same object is passed back to the application context after its id is
	            	// invalidated, so it remains the current playlist.
	            	ApplicationContext.setCurrentPlayList(current);
	            }
	            dialogPanel.switchToApplication();
            } catch (IllegalArgumentException iae) {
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
