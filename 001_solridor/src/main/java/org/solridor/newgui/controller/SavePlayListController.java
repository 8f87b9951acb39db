/*
 * Opens the save dialog when the toolbar's Save button is pressed. Each press builds a fresh
 * SelectPlayListPanel with localized title, explanation and button texts. It then attaches a new
 * SavePlayListPanelController to that panel and shows it through the DialogPanel.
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

public class SavePlayListController {
	private static final Logger log = Logger.getLogger(SavePlayListController.class);
	
	private JButton saveButton;
	private DialogPanel dialogPanel;
	
	public SavePlayListController(PlayListToolbarPanel tb, final DialogPanel dialogPanel) {
		this.dialogPanel = dialogPanel;
		saveButton = tb.getSavePlayListButton();
		saveButton.addActionListener(new SavePlayListListener());
	}
	
	private class SavePlayListListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			SelectPlayListPanel savePlayListPanel = new SelectPlayListPanel(false,
					TextRepository.getText("SavePlayListTitle"),
					TextRepository.getText("SavePlayListExplanation"),
					TextRepository.getText("Save"),
					TextRepository.getText("Cancel"));
			// A new controller per press binds its listeners to this panel instance only. Earlier
			// dialogs' handlers never act on it.
			new SavePlayListPanelController(dialogPanel, savePlayListPanel);
			dialogPanel.switchToDialog(savePlayListPanel);
		}
	}

}
