/*
 * Opens the delete-playlist dialog when the toolbar's delete button is pressed. Each press builds
 * a new selection panel labelled for deleting, attaches a DeletePlayListPanelController to its
 * buttons, and shows the panel in the dialog panel.
 */
package org.solridor.newgui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.apache.log4j.Logger;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.SelectPlayListPanel;
import org.solridor.newgui.playlist.PlayListToolbarPanel;
import org.solridor.text.TextRepository;

public class DeletePlayListController {

	private static final Logger log = Logger.getLogger(DeletePlayListController.class);
	
	/**
	 * Delete play list button
	 */
	private JButton deleteButton;
	
	/**
	 * Dialog panel
	 */
	private DialogPanel dialogPanel;
	
	public DeletePlayListController(PlayListToolbarPanel tb, DialogPanel dialogPanel) {
		this.dialogPanel = dialogPanel;
		deleteButton = tb.getDeletePlayListButton();
		deleteButton.addActionListener(new DeletePlayListListener());
		
	}
	
	private class DeletePlayListListener implements ActionListener {
		
		@Override
        public void actionPerformed(ActionEvent e) {
			// A new panel is built on every press, so the list it offers is made at press time.
			SelectPlayListPanel deletePlayListPanel = new SelectPlayListPanel(
					false,
					TextRepository.getText("DeletePlayListTitle"),
					TextRepository.getText("DeletePlayListExplanation"),
					TextRepository.getText("Delete"),
					TextRepository.getText("Cancel"));
			// The controller is not stored. It stays reachable through the listeners it adds to
			// the panel's buttons, and those are in place before the panel is shown.
			new DeletePlayListPanelController(dialogPanel, deletePlayListPanel);
			dialogPanel.switchToDialog(deletePlayListPanel);
        }
	}
	
}
