/*
 * Wires drag and drop between the song tree and the playlist's song buttons. The constructor gives
 * each button a drop target listener that knows its bank and button index, and gives the tree a
 * drag gesture recognizer. A dropped file goes through assignSongFromFile. It reuses a library
 * entry found by path, or builds a song, inserts it into the database and the library, and then
 * calls assignSong. assignSong scans the current playlist for a song with the same id. If it finds
 * one, it asks a yes/no question; otherwise it places the song at once.
 */
package org.solridor.newgui.controller;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.Song;
import org.solridor.SongFactory;
import org.solridor.SongLibrary;
import org.solridor.UnsupportedFileException;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.controller.dnd.SongDropTargetListener;
import org.solridor.newgui.controller.dnd.SongTreeDragGestureListener;
import org.solridor.newgui.library.SongTreePanel;
import org.solridor.newgui.panels.YesNoPanel;
import org.solridor.newgui.playlist.BankPanel;
import org.solridor.newgui.playlist.PlayListPanel;
import org.solridor.newgui.playlist.SingleSongPanel;
import org.solridor.text.TextRepository;

public class DNDController {

	private static final Logger log = Logger.getLogger(DNDController.class);
	 
	private SongTreePanel treePanel; 
	private PlayListPanel playListPanel;
	private DialogPanel dialogPanel;
	
	
	public DNDController(SongTreePanel treePanel, PlayListPanel playListPanel, DialogPanel dialogPanel) {
		this.treePanel = treePanel;
		this.playListPanel = playListPanel;
		this.dialogPanel = dialogPanel;
		initDND();
	}
	
	private void initDND() {
		// i is the bank index and j the button index. Both are handed to the listener so a drop
		// knows which slot it targets.
		BankPanel[] bp = playListPanel.getBankPanels();
		for (int i = 0; i < bp.length; i++) {
			SingleSongPanel[] ssp = bp[i].getSongPanels();
			for (int j = 0; j < ssp.length; j++) {
				// The listener is not kept here. It receives this controller, the button panel,
				// its indices and the dialog panel.
				new SongDropTargetListener(this, ssp[j], i, j, dialogPanel);
			}
		}
		DragSource dragSource = new DragSource();
		// Drags from the tree are allowed as either copy or move.
		dragSource.createDefaultDragGestureRecognizer(treePanel.getTree(), DnDConstants.ACTION_COPY_OR_MOVE, new SongTreeDragGestureListener());
	}
	
	/**
	 * Try to create a song from a file and assign it to a button
	 * @param bankIndex Bank index
	 * @param songIndex Song index
	 * @param file File
	 */
	public void assignSongFromFile(int bankIndex, int songIndex, File file) {
		try {
			// Looking up by absolute path means the same file dropped twice reuses its library
			// song rather than being imported again.
			Song s = DatabaseManager.getInstance().checkFileAlreadyInLibrary(file.getAbsolutePath());
			if (s != null) {
				// done!
				assignSong(bankIndex, songIndex, s);
			} else {
				try {
					// A file the factory cannot read as audio (null) skips the insert, library add
					// and assignment, and shows an error dialog instead.
					s = SongFactory.createFromFileFFMpeg(file);
					if (s == null) throw new UnsupportedFileException(file.getName());
					// get database to assign ID to song
					DatabaseManager.getInstance().insertSong(s);
					// add to music library
					SongLibrary.getInstance().addSong(s);
					// assign song to selected button
					assignSong(bankIndex, songIndex, s);
				} catch (UnsupportedFileException ufe) {
					dialogPanel.switchToError(TextRepository.getText("Error"), TextRepository.getText("UnsupportedFile"), null);
				}
			}
		} catch (Exception exc) {
			// Any other failure, database errors included, is only logged. No dialog is shown and
			// no slot changes.
			log.error("Error: " + exc, exc);
		}
	}
	
	/**
	 * Holds the drop target and the song. It serves both as the Yes button action and as the
	 * direct path when there is no duplicate.
	 */
	private final class AssignSong implements ActionListener {
        private int bankIndex;
        private int songIndex;
        private Song s;
        
        private AssignSong(int bankIndex, int songIndex, Song s) {
	        this.bankIndex = bankIndex;
	        this.songIndex = songIndex;
	        this.s = s;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
	        ApplicationContext.getCurrentPlayList().setSong(bankIndex, songIndex, s);
	        // This also closes the dialog when called directly with a null event, which the method
	        // never reads.
	        dialogPanel.switchToApplication();
        }
	}

	private final class Close implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
	        dialogPanel.switchToApplication();
        }
	}

	/**
	 * Assign a song to a button
	 * @param bankIndex Bank index
	 * @param songIndex Song index
	 * @param s Song
	 */
	public void assignSong(int bankIndex, int songIndex, Song s) {
		int newBankIndex = -1;
		int newSongIndex = -1;
		for (int i = 0; i < DeviceStyleUtils.getNbBanks(); i++) {
			for (int j = 0; j < DeviceStyleUtils.getNbButtons(); j++) {
				Song existingSong = ApplicationContext.getCurrentPlayList().getSong(i, j);
				// Duplicates are matched by song id, which is why assignSongFromFile inserts into
				// the database before assigning.
				if (existingSong != null && existingSong.getId() == s.getId()) {
					// duplicate song!
					newBankIndex = i;
					newSongIndex = j;
					// This leaves only the button loop; the bank loop keeps scanning. When the
					// song sits in several banks, the kept indices are those of the last matching
					// bank and its first matching button.
					break;
				}
			}
		}
		AssignSong asp = new AssignSong(bankIndex, songIndex, s);
		if (newBankIndex != -1) {
			// Text keys are built from the indices. For example, bank 2 and button 5 give
			// TAB_COLOR_2 and BUTTON_NAME_5, whose texts fill the TAB_COLOR and BUTTON_NAME
			// placeholders of the message.
			String color = TextRepository.getText("TAB_COLOR_" + newBankIndex);
			String button = TextRepository.getText("BUTTON_NAME_" + newSongIndex);
			YesNoPanel ynp = new YesNoPanel(TextRepository.getText("SongAlreadyInPlaylist"), TextRepository.getText("SongAlreadyInPlaylistMessage", "TAB_COLOR", color, "BUTTON_NAME", button));
			dialogPanel.switchToDialog(ynp);
			// Yes still places the song at the drop target. No only returns to the application.
			ynp.getYesButton().addActionListener(asp);
			ynp.getNoButton().addActionListener(new Close());
		} else {
			asp.actionPerformed(null);
		}
	}
	
}
