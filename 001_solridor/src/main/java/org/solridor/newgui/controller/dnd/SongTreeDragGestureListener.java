/*
 * Starts a drag from the song tree when the selected node is a song. The drag carries the song's
 * file as a file list, so the drop side handles it like a file dragged in from outside.
 */
package org.solridor.newgui.controller.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.solridor.Song;

public class SongTreeDragGestureListener implements DragGestureListener {

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath path = ((JTree) dge.getComponent()).getSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof Song)) {
			return;
		}
		Song song = (Song) path.getLastPathComponent();
		dge.startDrag(DragSource.DefaultCopyDrop, new FileTransferable(new File(song.getFileName())));
	}

	private static final class FileTransferable implements Transferable {
		private final List<File> files;

		private FileTransferable(File file) {
			this.files = Collections.singletonList(file);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return files;
		}
	}
}
