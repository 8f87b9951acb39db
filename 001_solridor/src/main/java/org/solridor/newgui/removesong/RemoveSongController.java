/*
 * Handles the library toolbar's trash button. Each press removes every Song selected in the
 * library tree from the database and from the in-memory library, and deletes the song's file on
 * disk when the song says to. It then drops any scanned-folder records that no longer cover a song
 * in the library. The selection is read at press time, so it alone decides what is removed. Each
 * song and each folder removal is in its own try block, so one failure is logged and the rest
 * still run.
 */
package org.solridor.newgui.removesong;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.solridor.Song;
import org.solridor.SongLibrary;
import org.solridor.db.DatabaseManager;
import org.solridor.db.ScannedFolder;
import org.solridor.newgui.library.SongLibraryToolbarPanel;
import org.solridor.newgui.library.SongTreePanel;

public class RemoveSongController {

	private static final Logger log = Logger.getLogger(RemoveSongController.class);

    private JTree libraryTree;

    /**
     * Keeps only the tree, to read its selection when the button is pressed. The toolbar is needed
     * just to attach the listener.
     */
    public RemoveSongController(SongTreePanel panel, SongLibraryToolbarPanel tb) {
        this.libraryTree = panel.getTree();
        tb.getTrashButton().addActionListener(new TrashButtonPressed());
    }

    private final class TrashButtonPressed implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            TreePath[] paths = libraryTree.getSelectionPaths();
            // getSelectionPaths gives null when nothing is selected, so both null and empty end
            // the action with no effect.
            if (paths == null || paths.length==0) {
                return;
            }
            List<Song> songsToRemove = new LinkedList<Song>();
            for (TreePath path : paths) {
                Object o = path.getLastPathComponent();
                // Only Song nodes are collected. Selected nodes of any other type are ignored, so
                // a selection with no Song removes nothing.
                if (o instanceof Song) {
                	songsToRemove.add((Song) o);
                }
            }
            Set<String> foldersToCheck = new HashSet<String>();
            for (Song song : songsToRemove) {
                try {
                	// The database removal comes first. If it throws, the library entry, the file
                	// and the folder check for that song are all skipped, and only the error is
                	// logged.
                	DatabaseManager.getInstance().removeSong(song);
                	SongLibrary.getInstance().removeSong(song);
					
					if (song.isDeleteFromDisk()) {
						File fileToDelete = new File(song.getFileName());
						boolean deleteResult = fileToDelete.delete();
						log.info("Deleting file [" + fileToDelete.getAbsolutePath() + "]: " + deleteResult);
					}
					
					// The parent folder is recorded even when the file is kept on disk. The set
					// holds each folder once, however many removed songs shared it.
					foldersToCheck.add(new File(song.getFileName()).getParent());
				}
                catch (Exception exc) {
					log.error("Error: " + exc, exc);
				}
            }
            
            // Scanned folders left without any song in the library are removed
            Set<Long> scannedFoldersToRemove = new HashSet<Long>();
            Set<Long> scannedFoldersNotToRemove = new HashSet<Long>();
            for (String folder : foldersToCheck) {
            	try {
            		// The scanned-folder list is read again from the database for each candidate
            		// folder.
            		List<ScannedFolder> scannedFolderList = DatabaseManager.getInstance().getScannedFolders();
            		for (ScannedFolder scanned : scannedFolderList) {
            			// Each scanned folder is decided once. An id already in either set is
            			// skipped for later candidate folders, so a kept folder can't be removed
            			// afterwards.
            			if (!scannedFoldersToRemove.contains(scanned.getId()) && !scannedFoldersNotToRemove.contains(scanned.getId())) {
            				// A plain string prefix test, so a candidate "/music/rock" falls under
            				// a scanned path "/music".
            				if (folder.startsWith(scanned.getPath())) {
            					// The check runs after all songs above are removed from the
            					// library, so it sees the library without them.
            					if (!SongLibrary.getInstance().hasSongFromThisFolder(scanned.getPath())) {
            						scannedFoldersToRemove.add(scanned.getId());
            					}
            					else {
            						scannedFoldersNotToRemove.add(scanned.getId());
            					}
            				}
            			}
            		}
            	}
            	catch (SQLException exc) {
            		log.error("Error: " + exc, exc);
            	}
            }
            
            // Removal waits until every candidate has been checked. A failure for one id is logged
            // and the remaining ids are still removed.
            for (Long scannedFolderToRemove : scannedFoldersToRemove) {
            	try {
            		DatabaseManager.getInstance().removeScannedFolder(scannedFolderToRemove);
            	}
            	catch (SQLException exc) {
            		log.error("Error: " + exc, exc);
            	}
            }
        }
    }

}
