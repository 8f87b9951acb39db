/*
 * Exports the current playlist to a chosen folder or device, reusing audio files already there and
 * re-encoding the rest. Once a path is picked, the work leaves the Swing event thread. It hashes
 * each playlist file to build the wanted device content, compares that with the content parsed
 * from the device, and queues ordered tasks on a single-thread main executor. Those tasks rename
 * every device file to .tmp, move matching files into their new cells and delete leftovers. They
 * also find a normalization factor per remaining song and hand each encoding job to a second
 * single-thread executor, so analysis and encoding overlap. Both executors share the cancel flag
 * and the device content, which is written back and the device unmounted once both drain.
 */
package org.solridor.newgui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.DevicePath;
import org.solridor.OSUtils;
import org.solridor.PlayList;
import org.solridor.Song;
import org.solridor.audio.FFMpegUtils;
import org.solridor.audio.NormalizationFactorFinder;
import org.solridor.audio.NormalizationFactorFinderFactory;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.export.ChooseDevicePanel;
import org.solridor.newgui.export.CopyingDataDevicePanel;
import org.solridor.newgui.export.PreparingDataDevicePanel;
import org.solridor.text.TextRepository;
import org.solridor.util.LuliDeviceContent;
import org.solridor.util.LuliDeviceContent.LuliSong;
import org.solridor.util.LuliDeviceContentParser;

/**
 * Each instance drives one export from device choice to unmount; its panels and executors are
 * created as the export goes on.
 */
public class ExportPlayListPanelController {
	private static final Logger log = Logger.getLogger( ExportPlayListPanelController.class );

	private ChooseDevicePanel chooseDevicePanel;
	private DialogPanel dialogPanel;
	private DevicePath selectedPath;
	/**
	 * Set by both cancel buttons and read by the preparation loops and at the start of every
	 * queued task; nothing in this class clears it, so after a cancel each later task of this
	 * instance returns at once.
	 */
	private AtomicBoolean cancelPressed = new AtomicBoolean( false );
	private PreparingDataDevicePanel preparingDataPanel;
	/**
	 * Device content as it will be written back; it is assigned from the parsed content after
	 * preparation and then changed by tasks on both executors, so every change and the final write
	 * hold its lock.
	 */
	private LuliDeviceContent currentContent = null;
	/**
	 * Runs the ordered task list one at a time; its normalization tasks feed encoding jobs to
	 * secondExecutor.
	 */
	private ExecutorService mainExecutor;
	/**
	 * Runs encoding jobs in submission order, so the CopyFinished task submitted last runs after
	 * every copy.
	 */
	private ExecutorService secondExecutor;
	/**
	 * Created on the event thread by SwitchToCopyPanel; later tasks read it, which relies on that
	 * task finishing first on the main executor.
	 */
	private CopyingDataDevicePanel copyPanel;

	/**
	 * Listeners are installed before the choose panel is shown, so its buttons respond as soon as
	 * it appears.
	 */
	public ExportPlayListPanelController( ChooseDevicePanel chooseDevicePanel, DialogPanel dialogPanel ) {
		this.chooseDevicePanel = chooseDevicePanel;
		this.dialogPanel = dialogPanel;
		installChooseDevicePanelListeners();

		// Finally
		this.dialogPanel.switchToDialog( chooseDevicePanel );
	}

	private void installChooseDevicePanelListeners() {
		chooseDevicePanel.getCancelButton().addActionListener( new ChooseDeviceCancelListener() );
		chooseDevicePanel.getOKButton().addActionListener( new ChooseDeviceOKListener() );

		// Browse
		chooseDevicePanel.getBrowseButton().addActionListener( new ChooseDeviceBrowseListener() );
	}

	/**
	 * Each call builds a fresh preparing panel, whose cancel button sets the shared flag and
	 * returns to the application view.
	 */
	private void showPreparingDataPanel() {
		// Create the new panel
		preparingDataPanel = new PreparingDataDevicePanel();
		preparingDataPanel.getCancelButton().addActionListener( new PreparingCancelListener() );

		// Switch screens
		dialogPanel.switchToDialog( preparingDataPanel );
	}

	/**
	 * Called on the event thread by the OK and Browse listeners: it shows the preparing panel
	 * there, then re-enters itself on a new thread where isEventDispatchThread is false, so
	 * hashing, renaming and encoding never block the UI.
	 */
	private void devicePathSelected() {
		if (SwingUtilities.isEventDispatchThread()) {
			showPreparingDataPanel();
			new Thread( new Runnable() {
				@Override
				public void run() {
					devicePathSelected();
				}
			} ).start();
		} else {
			log.info( "Selected: " + selectedPath );

			// The parsed device content becomes the base of currentContent later, while
			// targetContent describes what the playlist wants on the device.
			LuliDeviceContent existingContent = LuliDeviceContentParser.parseContent( selectedPath );

			LuliDeviceContent targetContent = new LuliDeviceContent();

			targetContent.setInstallationId( DatabaseManager.getInstance().getInstallationId() );
			targetContent.setVersion( LuliDeviceContentParser.getLatestVersion() );

			PlayList playlist = ApplicationContext.getCurrentPlayList();
			
			// STEP 1: Populate Target Content
			
			// First Calculate Total Size for Percentages
			long totalSize = 0;
			// Sizes are summed first so hashing progress can be shown as a share of all bytes.
			for (int bank = 0; bank < DeviceStyleUtils.getNbBanks(); bank++) {
				for (int button = 0; button < DeviceStyleUtils.getNbButtons(); button++) {
					if (playlist.getSong( bank, button ) != null) {
						totalSize += new File( playlist.getSong( bank, button ).getFileName() ).length();
					}
				}
			}
			
			// Then populate target content
			long handledSize = 0;
			// The cancel check in both loop conditions stops preparation between songs.
			for (int bank = 0; bank < DeviceStyleUtils.getNbBanks() && !cancelPressed.get(); bank++) {
				for (int button = 0; button < DeviceStyleUtils.getNbButtons() && !cancelPressed.get(); button++) {
					Song song = playlist.getSong( bank, button );

					if (song != null) {
						LuliSong deviceSong = new LuliSong();
						deviceSong.setBankIndex( bank );
						deviceSong.setSongIndex( button );
						deviceSong.setSongId( song.getId() );
						deviceSong.setTitle( song.getTitle() );
						deviceSong.setInstallationId( DatabaseManager.getInstance().getInstallationId() );
						deviceSong.setAlbum( song.getAlbum() );
						deviceSong.setAuthor( song.getAuthor() );
						deviceSong.setGenre( song.getGenre() );

						try {
							// The MD5 of the file bytes identifies unchanged audio already on the
							// device; a file that cannot be read or hashed is logged and gets no
							// entry in targetContent.
							InputStream is = new FileInputStream( song.getFileName() );
							try {
								deviceSong.setHash( DigestUtils.md5Hex( is ) );
							} finally {
								is.close();
							}
							targetContent.addLuliSong( deviceSong );
							
							// Update amount read
							handledSize += new File( song.getFileName() ).length();
							// Hashing fills 0 to 95 by bytes: 50 MB handled of 200 MB gives 0.25 *
							// 95 = 23.75, cast to 23. If every file is empty, 0/0 is NaN and the
							// cast gives 0.
							int progress = (int)((double)handledSize / totalSize * 95);
							log.info( "Progress: " + progress);
							preparingDataPanel.setProgress( progress );
						} catch (Exception e) {
							log.error( "Error: " + e, e );
						}
					}

				}
			}
			
			// A cancel during preparation ends here, before any file on the device is touched.
			if (cancelPressed.get())
				return;
			
			// currentContent starts as the old device content stamped with this installation and
			// the latest version; the tasks then edit it to match what ends up on disk.
			this.currentContent = existingContent;
			this.currentContent.setInstallationId( DatabaseManager.getInstance().getInstallationId() );
			this.currentContent.setVersion( LuliDeviceContentParser.getLatestVersion() );

			// STEP 2: With current and Target content, determine difference
			List<Runnable> tasks = new ArrayList<Runnable>();

			// Task order matters: the copy panel must exist before CopyStarting and the copies use
			// it, and every file must be renamed to .tmp before any move. Without that step,
			// swapping the songs of two cells would overwrite the second file before it had moved
			// out.
			tasks.add( new SwitchToCopyPanel() );

			// MOVE all existing content temporarily
			tasks.add( new MoveAllTask() );

			// Find any cells that need to be moved to final resting place
			List<LuliSong> currentCopy = new ArrayList<LuliSong>( currentContent.getLuliSongs() );
			// Targets placed by a move; both copy loops skip their cells.
			List<LuliSong> handledTargets = new ArrayList<LuliSong>();
			for (LuliSong targetSong : targetContent.getLuliSongs()) {
				log.info( "Target: " + targetSong );
				// Look for song in current whose hash and id match target
				Iterator<LuliSong> currentIter = currentCopy.iterator();
				while( currentIter.hasNext() ) {
					LuliSong currentSong = currentIter.next();

					log.info( "\tCurrent: " + currentSong );
					// A device song is reused only if both its song id and the hash of its file
					// match, so a cell whose audio file changed is encoded again rather than
					// moved.
					if (currentSong.getSongId()==targetSong.getSongId() && currentSong.getHash().equals( targetSong.getHash())) {
						log.info( "Adding MOVE FromBank=" + currentSong.getBankIndex() + " FromSong=" + currentSong.getSongIndex() + " ToBank=" + targetSong.getBankIndex() + " ToSong=" + targetSong.getSongIndex() );

						// Schedule a task to move
						tasks.add( new MoveTask( currentSong.getBankIndex(), currentSong.getSongIndex(), targetSong
								.getBankIndex(), targetSong.getSongIndex(), targetSong ) );

						// Remove so it will not get copied over again
						currentIter.remove();
						// Mark Target Handled
						handledTargets.add( targetSong );
						// The break and the removal above let one device file fill at most one
						// target: a song placed in two cells is moved into one of them and copied
						// into the other.
						break;
					}
				}
			}

			// For Songs NOT Moved, Remove all temporary files (Fire and forget!)
			tasks.add( new CleanUpTask() );

			// CleanUpTask is queued after every MoveTask, so any .tmp file still present is one no
			// target reused.
			tasks.add( new CopyStarting() );
			
			// First calculate total duration of the copies for percentages
			long totalDuration=0;
			// Durations are summed with the same skip rule as the loop below, so the last copy's
			// progress reaches exactly 95.
			for (int bankIndex = 0; bankIndex < DeviceStyleUtils.getNbBanks(); bankIndex++) {
				for (int buttonIndex = 0; buttonIndex < DeviceStyleUtils.getNbButtons(); buttonIndex++) {
					Song song = playlist.getSong( bankIndex, buttonIndex );

					if (song != null) {
						// Check if it was moved
						boolean alreadyHandled = false;
						for (LuliSong handledSong : handledTargets) {
							if (handledSong.getBankIndex() == bankIndex && handledSong.getSongIndex() == buttonIndex)
								alreadyHandled = true;
						}

						if (!alreadyHandled) {
							totalDuration+=song.getDuration();
						}
					}
				}
			}

			// Now find all copies that need to happen
			long handledDuration=0;
			for (int bankIndex = 0; bankIndex < DeviceStyleUtils.getNbBanks(); bankIndex++) {
				for (int buttonIndex = 0; buttonIndex < DeviceStyleUtils.getNbButtons(); buttonIndex++) {
					Song song = playlist.getSong( bankIndex, buttonIndex );

					if (song != null) {
						// Check if it was moved
						boolean alreadyHandled = false;
						for (LuliSong handledSong : handledTargets) {
							if (handledSong.getBankIndex() == bankIndex && handledSong.getSongIndex() == buttonIndex)
								alreadyHandled = true;
						}

						// Any playlist cell not filled by a move is re-encoded from its source
						// file, whether its file was absent from the device or had changed.
						if (!alreadyHandled) {
							// The file is assumed to have been moved or totally deleted. Need to copy it here
							LuliSong luliSong = null;
							for (LuliSong contentSong : targetContent.getLuliSongs()) {
								if (contentSong.getBankIndex() == bankIndex && contentSong.getSongIndex() == buttonIndex) {
									luliSong = contentSong;
									break;
								}
							}

							if (luliSong == null)
								log.info( "Could not find target song for " + bankIndex + " " + buttonIndex );
							
							// Need to find normalization factor, then schedule job to copy that over
							handledDuration+=song.getDuration();
							// Each copy carries the mark reached once it finishes, on a 5 to 95
							// scale by duration: a song ending at 150 of a total 600 gives 0.25 *
							// 90 + 5 = 27.5, cast to 27, and the last copy gives 95.
							int progress = (int)((double)handledDuration / totalDuration * 90 + 5);
							tasks.add( new FindNormalizationAndScheduleCopyTask( bankIndex, buttonIndex, luliSong, song, progress ) );
						}
					}
				}
			}

			// Fresh executors for each export; both are single-threaded, so tasks on each run
			// strictly in order while the two run alongside each other.
			mainExecutor = Executors.newSingleThreadExecutor();
			secondExecutor = Executors.newSingleThreadExecutor();

			for (Runnable task : tasks) {
				mainExecutor.submit( task );
			}

			try {
				// The main executor must drain before CopyFinished is queued, because its
				// normalization tasks are what submit the copies; queuing it earlier could put it
				// ahead of later copies.
				mainExecutor.shutdown();
				while( !mainExecutor.awaitTermination( 30, TimeUnit.SECONDS ) ) {
					log.info( "Still Waiting First Executor..." );
				}
				secondExecutor.submit( new CopyFinished() );
				secondExecutor.shutdown();
				while( !secondExecutor.awaitTermination( 30, TimeUnit.SECONDS ) ) {
					log.info( "Still Waiting Second Executor..." );
				}
			} catch (InterruptedException e) {
				log.error( "Error: " + e, e );
			}

			// WRITE NEW LOCAL DATA
			synchronized (currentContent) {
				try {
					LuliDeviceContentParser.writeContent( selectedPath, currentContent );
				} catch (Exception e) {
					log.error( "Error: " + e, e );
				}
			}

			// Do Unmount
			log.info( "***" + selectedPath.getDeviceName() );
			// With no device name, no unmount is tried and the dialog shows the
			// NoDeviceSelectedToUnplug text instead.
			if (selectedPath.getDeviceName() != null) {
				boolean success = OSUtils.unmount( selectedPath );
				if (success) {
					dialogPanel.switchToOKMessage( TextRepository.getText( "SafeToUnplugTitle" ),
							TextRepository.getText( "SafeToUnplug" ), null );
				} else {
					dialogPanel.switchToError( TextRepository.getText( "NotSafeToUnplugTitle" ),
							TextRepository.getText( "NotSafeToUnplug" ), null );
				}
			} else {
				dialogPanel.switchToOKMessage( TextRepository.getText( "NotSafeToUnplugTitle" ),
						TextRepository.getText( "NoDeviceSelectedToUnplug" ), null );
			}
		}
		
	}
	
	/**
	 * Queued last on the second executor, so it runs after every copy; invokeAndWait applies the
	 * change on the event thread and blocks this worker until it is done.
	 */
	private class CopyFinished implements Runnable {
		@Override
		public void run() {
			// Disable Cancel Button
			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						copyPanel.getCancelButton().setEnabled( false );
						copyPanel.setProgress( 95 );
					}
				} );
			} catch (InvocationTargetException | InterruptedException e) {
				log.error( "Error: " + e, e );
			}
		}
	}
	
	/**
	 * Runs on the main executor after clean-up and before the normalization tasks, so cancel is
	 * enabled only once renames and moves are over, and sets progress to 5, the base of the copy
	 * scale.
	 */
	private class CopyStarting implements Runnable {
		@Override
		public void run() {
			// Enable Cancel Button
			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						copyPanel.getCancelButton().setEnabled( true );
						copyPanel.setProgress( 5 );
					}
				} );
			} catch (InvocationTargetException | InterruptedException e) {
				log.error( "Error: " + e, e );
			}
		}
	}
	
	/**
	 * invokeAndWait holds the main executor until copyPanel is assigned, so it is non-null for
	 * every later task; the cancel button starts disabled so the rename and move phase runs
	 * through.
	 */
	private class SwitchToCopyPanel implements Runnable {
		@Override
		public void run() {
			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						copyPanel = new CopyingDataDevicePanel();
						copyPanel.getCancelButton().setEnabled( false );
						copyPanel.getCancelButton().addActionListener( new CopyDataCancelled() );
						dialogPanel.switchToDialog( copyPanel );
					}
				} );
			} catch (InvocationTargetException | InterruptedException e) {
				log.error( "Error: " + e, e );
			}
		}
	}

	/**
	 * Pending tasks return at once when they start, while a task already running finishes; the
	 * content is still written afterwards.
	 */
	private class CopyDataCancelled implements ActionListener {
		@Override
		public void actionPerformed( ActionEvent evt ) {
			cancelPressed.set( true );
			copyPanel.cancelling();
		}
	}

	/**
	 * The flag also makes the background preparation loop stop and return before any task is
	 * queued.
	 */
	private class PreparingCancelListener implements ActionListener {
		@Override
		public void actionPerformed( ActionEvent evt ) {
			cancelPressed.set( true );
			dialogPanel.switchToApplication();
		}
	}

	/**
	 * Open JFileChooser and allow user to browse File System
	 */
	private class ChooseDeviceBrowseListener implements ActionListener {
		/**
		 * A chosen directory becomes a DevicePath with a null first argument; with no selection
		 * the action ends and the choose panel stays shown.
		 */
		@Override
		public void actionPerformed( ActionEvent evt ) {
			// Show JFileChooser
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			chooser.setMultiSelectionEnabled( false );

			chooser.setApproveButtonText( TextRepository.getText( "Ok" ) );

			// Show Chooser
			chooser.showOpenDialog( chooseDevicePanel );
			File file = chooser.getSelectedFile();

			// End if no selection
			if (file == null) {
				return;
			}

			selectedPath = new DevicePath( null, file.getAbsolutePath() );
			devicePathSelected();
		}
	}

	/**
	 * Export to Selected Path
	 */
	private class ChooseDeviceOKListener implements ActionListener {
		/**
		 * Nothing happens until the panel reports a path.
		 */
		@Override
		public void actionPerformed( ActionEvent evt ) {
			selectedPath = chooseDevicePanel.getSelectedPath();
			if (selectedPath != null) {
				devicePathSelected();
			}
		}
	}

	/**
	 * Cancelling here happens before any work starts, so only the view changes.
	 */
	private class ChooseDeviceCancelListener implements ActionListener {
		@Override
		public void actionPerformed( ActionEvent evt ) {
			dialogPanel.switchToApplication();
		}
	}
	
	/**
	 * Remove any unneeded .tmp files and update LuliContent
	 */
	private class CleanUpTask implements Runnable {
		/**
		 * Runs after all moves: it deletes every leftover .tmp file and drops the entry of any
		 * cell with no final file. Cells still waiting for a copy are dropped too; their copy
		 * tasks add the entry back after encoding.
		 */
		@Override
		public void run() {
			// Get out in case of cancel
			if (cancelPressed.get())
				return;
			for (int bankIndex = 0; bankIndex < DeviceStyleUtils.getNbBanks(); bankIndex++) {
				for (int buttonIndex = 0; buttonIndex < DeviceStyleUtils.getNbButtons(); buttonIndex++) {
					String fileName = DeviceStyleUtils.getFileName( bankIndex, buttonIndex );
					File file = new File( selectedPath.getPath(), fileName + ".tmp" );
					File nonTmpFile = new File( selectedPath.getPath(), fileName );

					if (file.exists()) {
						log.info( "Deleting " + file.getName() );
						file.delete();
					}
					if (!nonTmpFile.exists()) {
						synchronized (currentContent) {
							currentContent.removeSong( bankIndex, buttonIndex );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rename all songs to add a .tmp extension
	 */
	private class MoveAllTask implements Runnable {
		/**
		 * Frees every cell name at once, so later moves and copies can write final names without
		 * overwriting a file that is still needed.
		 */
		@Override
		public void run() {
			// Get out in case of cancel
			if (cancelPressed.get())
				return;
			
			for (int bankIndex = 0; bankIndex < DeviceStyleUtils.getNbBanks(); bankIndex++) {
				for (int buttonIndex = 0; buttonIndex < DeviceStyleUtils.getNbButtons(); buttonIndex++) {
					String fileName = DeviceStyleUtils.getFileName( bankIndex, buttonIndex );
					File file = new File( selectedPath.getPath(), fileName );
					File destFile = new File( selectedPath.getPath(), fileName + ".tmp" );

					if (file.exists()) {
						log.info( "Moving " + file.getName() + " to " + destFile.getName() );
						file.renameTo( destFile );
					}
				}
			}
		}
	}

	/**
	 * Rename a single File to Destination. Also Update LuliContent
	 */
	private class MoveTask implements Runnable {
		/**
		 * Source cell, whose file carries the .tmp suffix by now, and target cell.
		 */
		private int bankIndex, buttonIndex, targetBankIndex, targetButtonIndex;
		private LuliSong song;

		private MoveTask( int bankIndex, int buttonIndex, int targetBankIndex, int targetButtonIndex, LuliSong song ) {
			this.bankIndex = bankIndex;
			this.buttonIndex = buttonIndex;
			this.targetBankIndex = targetBankIndex;
			this.targetButtonIndex = targetButtonIndex;
			this.song = song;
		}

		@Override
		public void run() {
			// Get out in case of cancel
			if (cancelPressed.get())
				return;
			
			// The source is the .tmp name given by MoveAllTask, so this task must run after it.
			String origFileName = DeviceStyleUtils.getFileName( bankIndex, buttonIndex ) + ".tmp";
			String newFileName = DeviceStyleUtils.getFileName( targetBankIndex, targetButtonIndex );

			log.info( "Moving " + new File( selectedPath.getPath(), origFileName ).getName() + " to "
					+ new File( selectedPath.getPath(), newFileName ).getName() );

			new File( selectedPath.getPath(), origFileName ).renameTo( new File( selectedPath.getPath(), newFileName ) );

			// The entry leaves the old cell, unless an earlier move has already filled it, and the
			// target's entry is added, keeping the content in step with the renamed file.
			synchronized (currentContent) {
				// Update current content
				if (!new File( selectedPath.getPath(), DeviceStyleUtils.getFileName( bankIndex, buttonIndex ) ).exists())
					currentContent.removeSong( bankIndex, buttonIndex );
				currentContent.addLuliSong( song );
			}
		}
	}
	
	/**
	 * Find Normalization factor and Schedule NormalizeAndCopy Task
	 */
	private class FindNormalizationAndScheduleCopyTask implements Runnable {
		private int bankIndex;
		private int songIndex;
		private LuliSong luliSong;
		private Song song;
		private int progress;

		private FindNormalizationAndScheduleCopyTask( int bankIndex, int songIndex, LuliSong luliSong, Song song, int progress ) {
			this.bankIndex = bankIndex;
			this.songIndex = songIndex;
			this.luliSong = luliSong;
			this.song = song;
			this.progress = progress;
		}

		/**
		 * Runs on the main executor, so the factor for the next song can be computed while the
		 * second executor encodes the previous one.
		 */
		@Override
		public void run() {
			// Get out in case of cancel
			if (cancelPressed.get())
				return;
			
			// find normalization factor
			NormalizationFactorFinder finder = NormalizationFactorFinderFactory.getNormalizationFactorFinder();
			try {
				// If finding the factor throws, the error is logged and no copy is queued for that
				// cell.
				double factor = finder.getNormalizationFactor( song );

				// Schedule the copy of the song
				secondExecutor.submit( new NormalizeAndCopyTask( bankIndex, songIndex, luliSong, song, factor, progress ) );
			} catch (Exception e) {
				log.error( "Error: " + e, e );
			}
		}
	}
	
	/**
	 * Normalize and Copy Single Task
	 */
	private class NormalizeAndCopyTask implements Runnable {
		private int bankIndex;
		private int songIndex;
		private LuliSong luliSong;
		private Song song;
		private double factor;
		private int progress;

		private NormalizeAndCopyTask( int bankIndex, int songIndex, LuliSong luliSong, Song song, double factor, int progress ) {
			this.bankIndex = bankIndex;
			this.songIndex = songIndex;
			this.luliSong = luliSong;
			this.song = song;
			this.factor = factor;
			this.progress = progress;
		}

		@Override
		public void run() {
			// Get out in case of cancel
			if (cancelPressed.get())
				return;
			
			log.info( "Should Normalize and copy " + song + " with factor " + factor + " to " + DeviceStyleUtils.getFileName( bankIndex, songIndex ) );

			try {
				// ffmpeg decodes the source and writes raw signed 16-bit little-endian PCM, mono,
				// at 44100 Hz, scaled by the volume filter with the factor, straight to the cell's
				// final file name; -y replaces any file already there.
				Process process = Runtime.getRuntime().exec(
						new String[] { FFMpegUtils.getFFMpegExecutable(), "-i", song.getFileName(), "-f", "s16le", "-acodec", "pcm_s16le", "-ar", "44100",
								"-ac", "1", "-y", "-af", "volume=" + factor,
								new File( selectedPath.getPath(), DeviceStyleUtils.getFileName( bankIndex, songIndex ) ).getAbsolutePath() } );

				BufferedReader inputReader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
				BufferedReader errorReader = new BufferedReader( new InputStreamReader( process.getErrorStream() ) );

				String line = null;
				// stderr is read to its end before waiting, since ffmpeg logs there and a full
				// pipe could stall the process; stdout is read afterwards, as the audio itself
				// goes to the file.
				while( (line = errorReader.readLine()) != null ) {
					log.debug( line );
				}

				while( (line = inputReader.readLine()) != null ) {
					log.debug( line );
				}

				int result = -1;
				try {
					// Progress is set once ffmpeg exits, whatever its exit code.
					result = process.waitFor();
					log.info( "FFMpeg Result: " + result );
					copyPanel.setProgress( progress );
				} catch (InterruptedException e) {
					log.error( "Error: " + e, e );
				}

				// The entry is added only when ffmpeg succeeded, so a song that could not be
				// encoded is encoded again by the next export instead of being reused.
				if (result == 0) {
					synchronized (currentContent) {
						// Update current content
						currentContent.addLuliSong( luliSong );
					}
				}

			} catch (IOException e) {
				log.error( "Error: " + e, e );
			}
		}
	}
}
