/*
 * Connects the library toolbar's load and refresh buttons to a scan that finds songs, stores them
 * in the database and the song library, and reports how many were found. The load button shows a
 * chooser panel. On approval, the selections are split into new and already known folders and
 * files, and only the new ones are scanned. The refresh button rescans every folder recorded in
 * the database. scanForSongs queues one task per root on a single-thread executor, and a separate
 * waiting thread acts after all tasks finish: unless the scan was cancelled, it records the root
 * folders, inserts the songs and shows a result message. The cancel flag and the song list are
 * shared between the event thread, the scan tasks and the waiting thread.
 */
package org.solridor.newgui.addfolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.solridor.ApplicationContext;
import org.solridor.SolridorProperties;
import org.solridor.Song;
import org.solridor.SongFactory;
import org.solridor.SongLibrary;
import org.solridor.db.DatabaseManager;
import org.solridor.db.ScannedFolder;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.library.SongLibraryToolbarPanel;
import org.solridor.text.TextRepository;

public class AddFolderController {

	private static final Logger log = Logger.getLogger(AddFolderController.class);

	private DialogPanel dialogPanel;
	private ChooseFolderPanel chooseFolderPanel;
	private ScanFolderPanel scanFolderPanel;
	private ExecutorService scanExecutor;
	/**
	 * Filled by scan tasks on the executor thread and read by the waiting thread only after the
	 * executor has terminated.
	 */
	private List<Song> foundSongs;
	/**
	 * Set by the scan panel's Cancel button and polled by scan tasks and the waiting thread;
	 * replaced at the start of each scan, whose tasks keep the one they started with.
	 */
	private AtomicBoolean scanCancelled = new AtomicBoolean(false);
	/**
	 * Root folders of the current scan, recorded as scanned once it completes; selected single
	 * files are never put here.
	 */
	private List<File> scannedFolders;

	public AddFolderController(DialogPanel dialogPanel, SongLibraryToolbarPanel tb) {
		this.dialogPanel = dialogPanel;

		tb.getLoadButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A fresh chooser panel is built per click, so the listener is attached to this
				// new chooser and the field always points at the one on screen.
				chooseFolderPanel = new ChooseFolderPanel();
				AddFolderController.this.dialogPanel.switchToDialog(chooseFolderPanel);
				chooseFolderPanel.getFileChooser().addActionListener(new FileChooserActionListener());
			}

		});

		tb.getRefreshButton().addActionListener(new RescanLibrary());
	}
	
	private class RescanLibrary implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			List<File> folders = new LinkedList<File>();
			Collection<ScannedFolder> toScan;
			try {
				toScan = DatabaseManager.getInstance().getScannedFolders();
			} catch (SQLException e) {
				log.error("Error: " + e, e);
				// On a database failure nothing is scanned and no dialog is shown; the error is
				// only logged.
				return;
			}
			for (ScannedFolder scanFolder : toScan) {
				folders.add(new File(scanFolder.getPath()));
			}
			
			// Every stored folder is passed as a root, and scan tasks skip files already in the
			// library, so only files added since the last scan are inserted.
			scanForSongs(folders, Collections.<File>emptyList());
		}
	}

	private class FileChooserActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent evt) {
			
			// JFileChooser fires these action commands for its cancel and approve buttons.
			if ("CancelSelection".equals(evt.getActionCommand())) {
				dialogPanel.switchToApplication();
			}
			else if ("ApproveSelection".equals(evt.getActionCommand())) {

				JFileChooser chooser = chooseFolderPanel.getFileChooser();
				File[] files = chooser.getSelectedFiles();
				// The parent of the first selection becomes the start directory for the next
				// chooser; for example, selecting /music/a remembers /music.
				if (files.length > 0 && files[0].getParentFile() != null) {
					ApplicationContext.setProperty(SolridorProperties.ADD_FOLDER, files[0].getParentFile().getAbsolutePath());
				}

				List<File> newFolders = new LinkedList<File>();
				List<File> newFiles = new LinkedList<File>();
				List<File> existingFolders = new LinkedList<File>();
				List<File> existingFiles = new LinkedList<File>();
				try {
					for (File f : files) {
						if (f.isDirectory()) {
							// Folders already recorded are dropped whole; files count as existing
							// when the lookup returns non-null.
							if (DatabaseManager.getInstance().checkFolderAlreadyScanned(f.getAbsolutePath())) {
								existingFolders.add(f);
							}
							else {
								newFolders.add(f);
							}
						}
						else {
							if (DatabaseManager.getInstance().checkFileAlreadyInLibrary(f.getAbsolutePath()) != null) {
								existingFiles.add(f);
							}
							else {
								newFiles.add(f);
							}
						}
					}
				}
				catch (SQLException exc) {
					dialogPanel.switchToError("Error", exc.toString(), null);
					return;
				}
				
				// Shown when every selection was already known, so no empty scan is started.
				if (newFiles.isEmpty() && newFolders.isEmpty()) {
					dialogPanel.switchToOKMessage(TextRepository.getText("NoNewFilesTitle"), TextRepository.getText("NoNewFiles"), null);
				}
				else {
					scanForSongs(newFolders, newFiles);
				}
			}
		}

	}
	
	private void scanForSongs(List<File> newFolders, List<File> newFiles) {

		// A new flag before any task is submitted, so a cancel from an earlier scan does not stop
		// this one, and a cancelled scan still running keeps its own set flag and lists.
		scanCancelled = new AtomicBoolean(false);
		scanFolderPanel = new ScanFolderPanel();
		dialogPanel.switchToDialog(scanFolderPanel);
		scanFolderPanel.getCancelButton().addActionListener(new ScanCancelled());
		// With a single thread the tasks run one after another, so foundSongs is appended from
		// only one thread at a time.
		scanExecutor = Executors.newSingleThreadExecutor();
		scannedFolders = new LinkedList<File>();
		foundSongs = new LinkedList<Song>();
		for (File baseFile : newFiles) {
			scanExecutor.submit(new FileScanTask(baseFile));
		}
		
		for (File baseFolder : newFolders) {
			scannedFolders.add(baseFolder);
			scanExecutor.submit(new FileScanTask(baseFolder));
		}
		
		// Waiting runs on its own thread so the event dispatch thread stays free to repaint and to
		// handle Cancel.
		Thread thread = new Thread(new Runnable() {
			private ExecutorService executor = scanExecutor;
			private AtomicBoolean cancelled = scanCancelled;
			private List<File> folders = scannedFolders;
			private List<Song> songs = foundSongs;
			
			@Override
			public void run() {
				// shutdown lets queued tasks finish but accepts no new ones, so awaitTermination
				// can return true; until then the loop logs every 30 seconds.
				executor.shutdown();
				try {
					while (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
						log.info("Waiting for Scan Tasks to be finished");
					}
					
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							scanFolderPanel.getCancelButton().setEnabled(false);
						}
					});
					
					// After a cancel nothing is stored, and ScanCancelled has already switched
					// back to the application.
					if (cancelled.get()) {
						return;
					}
					
					log.info("Music found " + songs);
					
					for (File folder : folders) {
						try {
							// Checked first so rescanning stored folders does not record them
							// twice.
							if (!DatabaseManager.getInstance().checkFolderAlreadyScanned(folder.getAbsolutePath())) {
								DatabaseManager.getInstance().addScannedFolder(folder.getAbsolutePath());
							}
						}
						catch (SQLException e) {
							log.error("Error: " + e, e);
						}
					}
					
					for (Song song : songs) {
						try {
							// Each song's failure is logged on its own without stopping the rest;
							// the library gets the song only after its insert succeeds.
							DatabaseManager.getInstance().insertSong(song);
							SongLibrary.getInstance().addSong(song);
						}
						catch (SQLException e) {
							log.error("Error: " + e, e);
						}
					}

					// The count picks the wording; for example, 3 songs gives "3 " followed by the
					// plural text.
					if (songs.isEmpty()) {
						dialogPanel.switchToOKMessage(TextRepository.getText("AddFilesFoldersResultTitle"), TextRepository.getText("NbMusicsAddedZero"), null);
					}
					else if (songs.size() == 1) {
						dialogPanel.switchToOKMessage(TextRepository.getText("AddFilesFoldersResultTitle"), TextRepository.getText("NbMusicsAddedSingular"), null);
					}
					else {
						dialogPanel.switchToOKMessage(TextRepository.getText("AddFilesFoldersResultTitle"), songs.size() + " " + TextRepository.getText("NbMusicsAddedPlural"), null);
					}
					
				}
				catch (InterruptedException e) {
					log.error("Error: " + e, e);
				}
			}
		});
		thread.start();
	}
	
	private class FileScanTask implements Runnable {

		/**
		 * Pending items; children are pushed to the front, so the walk is depth-first.
		 */
		private LinkedList<File> files = new LinkedList<File>();
		private AtomicBoolean cancelled = scanCancelled;
		private List<Song> songs = foundSongs;

		private FileScanTask(File file) {
			files.add(file);
		}

		@Override
		public void run() {

			try {
				while (!files.isEmpty()) {
					
					// Checked before each item, so a cancel stops the walk after at most one more
					// file.
					if (cancelled.get()) {
						return;
					}
					
					File file = files.removeFirst();
					log.info("Scanning " + file);
					if (file.isDirectory()) {
						log.info(file + " is a folder");
						File[] subFiles = file.listFiles();
						// listFiles returns null for unreadable folders
						if (subFiles == null) {
							continue;
						}
						for (File subFile : subFiles) {
							log.info("\tAdding " + subFile);
							// addFirst puts children ahead of the remaining siblings, so each
							// subfolder is finished before the next sibling starts, and the order
							// within a folder is reversed from listFiles.
							files.addFirst(subFile);
						}
					}
					else {
						try {
							if (DatabaseManager.getInstance().checkFileAlreadyInLibrary(file.getAbsolutePath()) != null) {
								continue;
							}
						}
						catch (SQLException e) {
							// A database error here is only logged, and the file is still parsed.
							log.error("Error: " + e, e);
						}
						
						try {
							Song song = SongFactory.createFromFileFFMpeg(file);
							// A null result is skipped, so the file does not count as a song.
							if (song != null) {
								songs.add(song);
								// setNbMusics moves itself onto the event thread, so calling it
								// from this worker is allowed.
								scanFolderPanel.setNbMusics(songs.size());
							}
						}
						catch (JSONException exc) {
							log.error("Error: " + exc, exc);
						}
						catch (Exception exc) {
							log.error("Error: " + exc, exc);
						}
					}
				}
			}
			catch (Throwable t) {
				// Catching Throwable ends only this task and logs the cause, instead of leaving it
				// held in the Future returned by submit.
				log.error("Error: " + t, t);
			}
		}
	}
	
	private class ScanCancelled implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Only sets the flag: running tasks stop at their next check, and the waiting thread
			// skips saving.
			scanCancelled.set(true);
			dialogPanel.switchToApplication();
		}
	}
}
