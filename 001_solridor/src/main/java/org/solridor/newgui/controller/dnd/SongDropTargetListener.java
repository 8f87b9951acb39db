/*
 * Makes one song button a drop target. A dropped file list assigns its first file to the button's
 * bank and index through the DNDController; a drop without files shows the unsupported-file
 * error.
 */
package org.solridor.newgui.controller.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.controller.DNDController;
import org.solridor.text.TextRepository;

public class SongDropTargetListener extends DropTargetAdapter {

	private static final Logger log = Logger.getLogger(SongDropTargetListener.class);

	private DNDController controller;
	private int bankIndex;
	private int songIndex;
	private DialogPanel dialogPanel;

	public SongDropTargetListener(DNDController controller, JComponent component, int bankIndex, int songIndex, DialogPanel dialogPanel) {
		this.controller = controller;
		this.bankIndex = bankIndex;
		this.songIndex = songIndex;
		this.dialogPanel = dialogPanel;
		// The DropTarget registers itself on the component with this listener, active from the
		// start; no reference is kept here.
		new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// Only file lists are taken; anything else is refused before acceptDrop, and the error
		// goes to the dialog panel.
		if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.rejectDrop();
			dialogPanel.switchToError(TextRepository.getText("Error"), TextRepository.getText("UnsupportedFile"), null);
			return;
		}
		// Accepted as a copy even when the source offered a move.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// Only the first file counts; an empty list still completes the drop as a success,
			// with nothing assigned.
			if (!files.isEmpty()) {
				controller.assignSongFromFile(bankIndex, songIndex, (File) files.get(0));
			}
			dtde.dropComplete(true);
		} catch (Exception exc) {
			log.error("Error: " + exc, exc);
			dtde.dropComplete(false);
		}
	}
}
