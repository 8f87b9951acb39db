/*
 * Hooks the toolbar's export button. Each press builds a new device-choice panel and hands it,
 * together with the dialog panel, to a new ExportPlayListPanelController.
 */
package org.solridor.newgui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.export.ChooseDevicePanel;
import org.solridor.newgui.playlist.PlayListToolbarPanel;

public class ExportPlayListController {

	/**
	 * Dialog panel
	 */
	private DialogPanel dialogPanel;
	
	public ExportPlayListController(PlayListToolbarPanel tb, DialogPanel dialogPanel) {
		this.dialogPanel = dialogPanel;
		tb.getExportPlayListButton().addActionListener(new ExportPlayListButtonListener());
	}
	
	private final class ExportPlayListButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
	        // The panel is not shown here. Only the new controller receives it, along with the
	        // dialog panel.
	        ChooseDevicePanel panel = new ChooseDevicePanel();
	        new ExportPlayListPanelController(panel, dialogPanel);
        }
	}
}
