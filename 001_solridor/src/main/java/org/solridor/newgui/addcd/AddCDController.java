/*
 * Drives the import of audio tracks from a CD into the song library through a sequence of dialog
 * screens and background threads. Pressing the toolbar CD button resets state and starts a scan
 * thread that collects audio tracks per drive. The found tracks are stored in a field, and a
 * second thread queries freedb over HTTP for disc metadata while a skippable panel is shown.
 * Whichever comes first, the skip button or the end of the lookup, claims the skipped flag and
 * opens the track selection panel on the Swing event thread; the later one is ignored. Confirming
 * the selection starts a copy thread that writes each chosen track to a WAV file, inserts it into
 * the database and adds it to the library.
 */
package org.solridor.newgui.addcd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.Song;
import org.solridor.SongFactory;
import org.solridor.SongLibrary;
import org.solridor.Utils;
import org.solridor.audio.CDAudioInputStream;
import org.solridor.audio.SolridorAudioInputStream;
import org.solridor.audio.WavFileWriter;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomManager;
import org.solridor.cdrom.CDRomManagerFactory;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.cdrom.CDRomUtils;
import org.solridor.cdrom.MSF;
import org.solridor.cdrom.windows.WindowsCDRomManager;
import org.solridor.db.DatabaseManager;
import org.solridor.db.Genre;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.library.SongLibraryToolbarPanel;
import org.solridor.text.TextRepository;

public class AddCDController {

	private static final Logger log = Logger.getLogger(AddCDController.class);
	
	private DialogPanel dialogPanel;
	private Map<CDRomDrive, CDRomTrack[]> tracksFound;
	/**
	 * Set by whichever of the skip button and the end of the freedb lookup happens first, and
	 * reset on each new scan, so only that first event opens the track list.
	 */
	private AtomicBoolean skipped = new AtomicBoolean(false);
	/**
	 * Cleared on each click; assigned the lookup's results in handleCDDBRequestFinished, or an
	 * empty map when the user skips the lookup.
	 */
	private Map<CDRomDrive, CDDBInfo[]> cddbInfos;
	private SelectTracksPanel selectTracksPanel;
	private ImportProgressPanel progressPanel;	
	
	public AddCDController(final DialogPanel dialogPanel, final SongLibraryToolbarPanel tb){
		this.dialogPanel = dialogPanel;
		tb.getCDButton().addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){
				// Clear the results of an earlier import before scanning again; otherwise a
				// skipped lookup would show the previous disc's metadata.
				cddbInfos = null;
				tracksFound = null;
				skipped.set(false);
				AddCDController.this.dialogPanel.switchToMessage(
						TextRepository.getText("scanCdTitle"), 
						TextRepository.getText("scanCdExplanation"));
				// Scanning talks to the drives, so it runs off the event thread while the message
				// is shown.
				new Thread(new ScanCDTask()).start();
			}
		});
	}
	
	private final class ScanCDTask implements Runnable {
		public void run(){
			CDRomManager manager = null;
			try {
				// Any Throwable is logged and then treated like a missing manager, which reports
				// that CD access is not supported.
				manager = CDRomManagerFactory.getCDRomManager();
			} catch (Throwable t){
				log.error("Error: " + t, t);
			}
			if (manager == null){
				dialogPanel.switchToError(TextRepository.getText("Error"),
						TextRepository.getText("CDNotSupported"), null);
				return;
			}
			try {
				CDRomDrive[] drives = manager.getCDRomDrives();
				if (drives == null || drives.length == 0){
					dialogPanel.switchToError(TextRepository.getText("Error"),
							TextRepository.getText("CDNoDrive"), null);
					return;
				}
				// This local map shadows the field; it is only published to the field in
				// handleScanAudioTracks, once at least one drive has audio tracks.
				Map<CDRomDrive, CDRomTrack[]> tracksFound = new HashMap<CDRomDrive, CDRomTrack[]>();
				for (CDRomDrive drive : drives){
					try {
						// Each drive is opened on its own. An IOException on one drive is logged
						// and the remaining drives are still scanned, and drives without audio
						// tracks are left out of the map.
						manager.acquireHandle(drive);
						CDRomTrack[] tracks = manager.getAudioTracks(drive);
						if (tracks != null && tracks.length != 0){
							tracksFound.put(drive, tracks);
						}
					} catch (IOException ioe){
						log.error("Error: " + ioe, ioe);
					} finally {
						// Released in finally, so the handle is freed even when reading the tracks
						// threw.
						manager.releaseHandle(drive);
					}
				}
				if (tracksFound.isEmpty()){
					dialogPanel.switchToError(TextRepository.getText("Error"),
							TextRepository.getText("CDNoAudioTracks"), null);
					return;
				}
				handleScanAudioTracks(tracksFound);
			} catch (IOException e){
				log.error("Error: " + e, e);
				AddCDController.this.dialogPanel.switchToError(
						TextRepository.getText("Error"),
						TextRepository.getText("CDScanError"), null);
			}
		}
	}
	
	/**
	 * Runs on the scan thread. It stores the tracks for the lookup thread and the track list,
	 * shows the skippable lookup panel, and then starts the lookup.
	 */
	private void handleScanAudioTracks(final Map<CDRomDrive, CDRomTrack[]> tracksFound){
		this.tracksFound = tracksFound;
		CDDBScanPanel scanPanel = new CDDBScanPanel();
		scanPanel.getSkipButton().addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){
				cddbRequestSkipped();
			}
		});
		this.dialogPanel.switchToDialog(scanPanel);
		new Thread(new ScanCDDB()).start();
	}
	
	private void cddbRequestSkipped(){
		// Atomically claims the flag, so a skip after the lookup has finished, or a second skip
		// click, does nothing.
		boolean previous = skipped.getAndSet(true);
		if (previous){
			return;
		}
		cddbInfos = new HashMap<CDRomDrive, CDDBInfo[]>();
		switchToTrackListPanel();
	}
	
	/**
	 * For each drive, sends a freedb query built from the disc id, the track offsets in frames and
	 * the disc length in seconds. It then sends a read command for each match to fill in per-track
	 * titles and artists. Each drive gets its own HTTP client, and any exception for one drive is
	 * logged before the loop moves on to the next drive.
	 */
	private final class ScanCDDB implements Runnable {
		public void run(){
			Map<CDRomDrive, CDDBInfo[]> tmpCddbInfos = new HashMap<CDRomDrive, CDDBInfo[]>();
			for (CDRomDrive drive : tracksFound.keySet()){
				CDRomTrack[] tracks = tracksFound.get(drive);
				CloseableHttpClient client = HttpClients.createDefault();
				try {
					int cddbId = AddCDController.calculateCDDBId(tracks);
					String cddbIdString = Integer.toHexString(cddbId);
					log.info("CDDB ID=" + cddbIdString);
					StringBuffer cddbQuery = new StringBuffer();
					cddbQuery.append("cddb+query+").append(cddbIdString);
					cddbQuery.append('+').append(tracks.length);
					for (CDRomTrack track : tracks){
						// Offsets get 150 frames (two seconds at 75 frames per second) added
						// unless the manager says they already include them; for example, a track
						// starting at MSF 00:00:00 is sent as 150.
						if (CDRomManagerFactory.getCDRomManager().alreadyIncludes150Gap()){
							cddbQuery.append('+').append(CDRomUtils.msfToFrames(track.getStartMSF()));							
						} else {
							cddbQuery.append('+').append(CDRomUtils.msfToFrames(track.getStartMSF()) + 150L);
						}
					}
					if (CDRomManagerFactory.getCDRomManager().alreadyIncludes150Gap()){
						// The last field is the end of the last track in whole seconds, truncated
						// by the cast, plus the same two seconds when the gap is not already
						// included.
						cddbQuery.append('+').append((int)CDRomUtils.msfToSeconds(tracks[tracks.length-1].getEndMSF()));
					} else {
						cddbQuery.append('+').append((int)(CDRomUtils.msfToSeconds(tracks[tracks.length-1].getEndMSF()) + 2D));
					}
					cddbQuery.append("&hello=user+host.example+Luli+1.0&proto=3");
					log.info("CDDBRequest: http://freedb.freedb.org/~cddb/cddb.cgi?cmd=" + cddbQuery.toString());
					HttpGet httpGet = new HttpGet("http://freedb.freedb.org/~cddb/cddb.cgi?cmd=" + cddbQuery.toString());
					CloseableHttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					log.info("Result: " + statusLine);
					// Only the first body line is read here. Code 200 means one exact match whose
					// line holds category, id and "artist / title", and code 211 means the
					// following lines list several matches up to a "." line. Any other code adds
					// nothing for this drive.
					if (statusLine.getStatusCode() == 200){
						if (response.getEntity() != null){
							HttpEntity entity = response.getEntity();
							BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
							String result = reader.readLine();
							int spaceIndex = result.indexOf(' ');
							log.info("Result Body: "+ result);
							int code = Integer.parseInt(result.substring(0, spaceIndex));
							result = result.substring(spaceIndex).trim();
							if (code == 200){
								CDDBInfo info = new CDDBInfo();
								info.tracksTitles = new String[tracks.length];
								info.tracksArtists = new String[tracks.length];
								spaceIndex = result.indexOf(' ');
								String category = result.substring(0, spaceIndex);
								// Category is capitalised for display, so "rock" becomes "Rock";
								// the read request lowercases it again.
								category = String.valueOf(category.charAt(0)).toUpperCase() + category.substring(1);
								info.genre = category;
								// For an exact match the locally computed id is kept, and the id
								// token in the reply is skipped by the next two steps.
								info.cddbId = cddbIdString;
								result = result.substring(spaceIndex).trim();
								spaceIndex = result.indexOf(' ');
								result = result.substring(spaceIndex).trim();
								String authorTitle = result;
								// Without " / " the whole text serves as both author and title.
								int separatorIndex = authorTitle.indexOf(" / ");
								if (separatorIndex == -1){
									info.author = authorTitle;
									info.title = authorTitle;
								} else {
									info.author = authorTitle.substring(0, separatorIndex);
									info.title = authorTitle.substring(separatorIndex + 3);
								}
								log.info("Adding " + info);
								tmpCddbInfos.put(drive, new CDDBInfo[]{info});
							} else if (code == 211){
								String line = null;
								List<CDDBInfo> matches = new ArrayList<CDDBInfo>();
								while ((line = reader.readLine()) != null){
									log.debug(line);
									if (line.trim().equals(".")){
										break;
									}
									CDDBInfo info = new CDDBInfo();
									info.tracksTitles = new String[tracks.length];
									info.tracksArtists = new String[tracks.length];
									spaceIndex = line.indexOf(' ');
									info.genre = line.substring(0, spaceIndex);
									info.genre = String.valueOf(info.genre.charAt(0)).toUpperCase() + info.genre.substring(1);
									line = line.substring(spaceIndex + 1);
									spaceIndex = line.indexOf(' ');
									// Unlike the exact match, each inexact match keeps the id from
									// its own line, and the read request later uses that id.
									info.cddbId = line.substring(0, spaceIndex);
									line = line.substring(spaceIndex + 1);
									int separatorIndex = line.indexOf(" / ");
									if (separatorIndex == -1){
										info.author = line;
										info.title = line;
									} else {
										info.author = line.substring(0, separatorIndex);
										info.title = line.substring(separatorIndex + 3);
									}
									matches.add(info);
								}
								// A 211 reply with no match lines still stores an empty array, so
								// the drive has an entry with no choices.
								tmpCddbInfos.put(drive, matches.toArray(new CDDBInfo[0]));
							}
						}
					}
					response.close();
					// Each match gets its own read request, and its TTITLEn=... lines fill slot n
					// of the match's arrays.
					if (tmpCddbInfos.containsKey(drive)){
						for (CDDBInfo info : tmpCddbInfos.get(drive)){
							cddbQuery = new StringBuffer();
							cddbQuery.append("cddb+read+").append(info.genre.toLowerCase());
							cddbQuery.append('+').append(info.cddbId);
							cddbQuery.append("&hello=user+host.example+Luli+1.0&proto=3");
							log.info("CDDB Request: http://freedb.freedb.org/~cddb/cddb.cgi?cmd=" + cddbQuery.toString());
							httpGet = new HttpGet("http://freedb.freedb.org/~cddb/cddb.cgi?cmd=" + cddbQuery.toString());
							response = client.execute(httpGet);
							statusLine = response.getStatusLine();
							log.info("Result: " + statusLine);
							if (statusLine.getStatusCode() == 200){
								if (response.getEntity() != null){
									HttpEntity entity = response.getEntity();
									// The body is decoded with the charset of the response content
									// type, as resolved by ContentType.getOrDefault, or ISO-8859-1,
									// the HTTP default, when the type names none.
									ContentType contentType = ContentType.getOrDefault(entity);
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(entity.getContent(), contentType.getCharset() != null
													? contentType.getCharset() : StandardCharsets.ISO_8859_1));
									String line = null;
									while ((line = reader.readLine()) != null){
										log.debug(line);
										if (line.startsWith("TTITLE")){
											line = line.substring("TTITLE".length());
											int equalsIndex = line.indexOf('=');
											// The index after TTITLE is zero-based and must be
											// below the track count; for example, TTITLE12 on an
											// 11-track disc is logged and skipped.
											int trackIndex = Integer.parseInt(line.substring(0, equalsIndex));
											if (trackIndex >= info.tracksTitles.length){
												log.warn("Track Index [" + trackIndex + "] >= Number "
														+ "of Tracks [" + info.tracksTitles.length + "]");
												continue;
											}
											String actualArtist = null;
											String actualTitle = line.substring(equalsIndex + 1);
											int separatorIndex = actualTitle.indexOf(" / ");
											// A title of the form "artist / title" is split so the
											// track artist is stored separately; otherwise the
											// artist is null.
											if (separatorIndex != -1){
												actualArtist = actualTitle.substring(0, separatorIndex);
												actualTitle = actualTitle.substring(separatorIndex + 3);
											}
											// One title may span several TTITLE lines with the
											// same index, so later pieces are appended to the text
											// already stored; artists are joined the same way.
											if (info.tracksTitles[trackIndex] == null){
												info.tracksTitles[trackIndex] = actualTitle;
											} else {
												StringBuilder builder = new StringBuilder();
												info.tracksTitles[trackIndex] = builder
														.append(info.tracksTitles[trackIndex])
														.append(actualTitle).toString();
											}
											if (info.tracksArtists[trackIndex] == null){
												info.tracksArtists[trackIndex] = actualArtist;
											} else if (actualArtist != null){
												StringBuilder builder = new StringBuilder();
												info.tracksArtists[trackIndex] = builder
														.append(info.tracksArtists[trackIndex])
														.append(actualArtist).toString();
											}
										}
									}
								}
							}
							response.close();
						}
						log.info("Result: " + Arrays.asList(tmpCddbInfos.get(drive)));
					}
				} catch (Exception exc){
					log.error("Error: " + exc, exc);
				} finally {
					try {
						client.close();
					} catch (IOException e){
						log.error("Error: " + e, e);
					}
				}
			}
			// Handed over even when lookups failed, so the track list still opens with whatever
			// was found.
			handleCDDBRequestFinished(tmpCddbInfos);
		}
	}
	
	// Sum of the decimal digits of the given value
	private static final long cddbSum(long time){
		long result = 0L;
		// For example, 152 seconds gives 1+5+2 = 8, while zero or a negative value gives 0.
		while (time > 0L){
			result += (time % 10L);
			time = time / 10L;
		}
		return result;
	}
	
	// Computes the freedb disc id from the track offsets and the total length
	private static final int calculateCDDBId(final CDRomTrack[] tracks){
		// n sums the digit sums of each track start in whole seconds, after the same 150-frame
		// shift as the query; for example, a start of 00:02:00 adds 2.
		long n = 0L;
		for (CDRomTrack track : tracks){
			MSF startMSF = track.getStartMSF();
			if (!CDRomManagerFactory.getCDRomManager().alreadyIncludes150Gap()){
				startMSF = CDRomUtils.framesToMSF(CDRomUtils.msfToFrames(startMSF) + 150L);
			}
			n += AddCDController.cddbSum(startMSF.getMinutes() * 60 + startMSF.getSeconds());
		}
		MSF lastTrackMSF = tracks[tracks.length - 1].getEndMSF();
		MSF firstTrackMSF = tracks[0].getStartMSF();
		long t = 0L;
		// On the Windows manager the length is counted in frames, with the end frame included, and
		// then divided by 75. For example, an end of 40:00:74 and a start of 00:02:00 give
		// (180074+1-150)/75 = 2399. Other managers subtract whole minutes and seconds and ignore
		// frames.
		if (CDRomManagerFactory.getCDRomManager() instanceof WindowsCDRomManager){
			t = (lastTrackMSF.getMinutes()*60*75 + lastTrackMSF.getSeconds()*75 + lastTrackMSF.getFrames() + 1
					- (firstTrackMSF.getMinutes()*60*75 + firstTrackMSF.getSeconds()*75 + firstTrackMSF.getFrames())) / 75;
		} else {
			t = (lastTrackMSF.getMinutes()*60 + lastTrackMSF.getSeconds()
					- (firstTrackMSF.getMinutes()*60 + firstTrackMSF.getSeconds()));
		}
		// Packs n mod 255 into the top byte, the length in seconds into the middle bits and the
		// track count into the low byte; for example, n=40, t=2399 and 11 tracks give 0x28095F0B.
		int result = (((int)(n % 255L)) << 24) | (((int)t) << 8) | (tracks.length & 0xFF);
		return result;
	}
	
	private void handleCDDBRequestFinished(final Map<CDRomDrive, CDDBInfo[]> tmpCddbInfos){
		// If the user has already skipped, the lookup result is dropped here and cddbInfos stays
		// empty.
		boolean previous = skipped.getAndSet(true);
		if (previous){
			return;
		}
		this.cddbInfos = tmpCddbInfos;
		switchToTrackListPanel();
	}
	
	private void switchToTrackListPanel(){
		// Called from the lookup thread as well as from the skip button, so off the event thread
		// the call is reposted to it.
		if (!SwingUtilities.isEventDispatchThread()){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					switchToTrackListPanel();
				}
			});
			return;
		}
		selectTracksPanel = new SelectTracksPanel(tracksFound, cddbInfos);
		selectTracksPanel.getCancelButton().addActionListener(new SelectTracksCancelled());
		selectTracksPanel.getOKButton().addActionListener(new TracksSelected());
		dialogPanel.switchToDialog(selectTracksPanel);
	}
	
	private class SelectTracksCancelled implements ActionListener {
		public void actionPerformed(final ActionEvent evt){
			dialogPanel.switchToApplication();
		}
	}
	
	private class TracksSelected implements ActionListener {
		public void actionPerformed(final ActionEvent evt){
			// A null result leaves the selection panel open, while an empty track list closes the
			// dialog without importing.
			CDImportInfo importInfo = selectTracksPanel.getCDImportInfo();
			if (importInfo == null){
				return;
			}
			if (importInfo.getTracks().length == 0){
				dialogPanel.switchToApplication();
				return;
			}
			if (importInfo.getGenre() != null){
				// Id -1 marks a genre that is not yet in the database, so it is added and replaced
				// by the returned genre before copying. If adding fails, the error is only logged
				// and the import goes on with the unsaved genre.
				if (importInfo.getGenre().getId() == -1){
					try {
						importInfo.setGenre(DatabaseManager.getInstance().addGenre(importInfo.getGenre()));
					} catch (SQLException e){
						log.error("Error: " + e, e);
					}
				}
			}
			progressPanel = new ImportProgressPanel();
			dialogPanel.switchToDialog(progressPanel);
			// Copying runs on its own thread while the progress panel is shown.
			new Thread(new CopyTrackTask(importInfo)).start();
		}
	}
	
	private class CopyTrackTask implements Runnable {
		private CDImportInfo importInfo;
		private CopyTrackTask(final CDImportInfo importInfo){
			this.importInfo = importInfo;
		}
		public void run(){
			try {
				new File(importInfo.getDestFolder()).mkdirs();
				progressPanel.setTotalNbTracks(importInfo.getTracks().length);
				for (int i=0;i<importInfo.getTracks().length;i++){
					SolridorAudioInputStream ais = null;
					try {
						CDRomTrack track = importInfo.getTracks()[i];
						String album = importInfo.getAlbum();
						String title = importInfo.getTitle()[i];
						String author = importInfo.getAuthor()[i];
						// A blank author becomes null, so no empty artist is written to the file
						// or the song.
						if (author != null && author.trim().length() == 0){
							author = null;
						}
						Genre genre = importInfo.getGenre();
						ais = new SolridorAudioInputStream(
								new CDAudioInputStream(
										importInfo.getDrive(),
										importInfo.getTracks()[i]));
						// The name is the two-digit track number, " - " and the title, with
						// forbidden characters removed from that part only.
						String fileName = importInfo.getDestFolder() + File.separator +
								FileUtils.removeForbiddenCharacters(Utils.to2Digits(track.getTrackNumber()) + " - " + title + ".wav");
						boolean fileNameCorrect = false;
						int index = 0;
						// While the name exists, _0, _1 and so on are tried in turn; for example,
						// "03 - Intro.wav" leads to "03 - Intro_0.wav" and then "03 -
						// Intro_1.wav".
						while (!fileNameCorrect){
							if (new File(fileName).exists()){
								fileName = importInfo.getDestFolder() + File.separator +
										FileUtils.removeForbiddenCharacters(Utils.to2Digits(track.getTrackNumber()) + " - " + title + "_" + (index ++) + ".wav");
							} else {
								fileNameCorrect = true;
							}
						}
						WavFileWriter.writeFile(ais, title, track.getTrackNumber(), album, author,
								genre != null ? genre.getName() : null,
								fileName);
						// Progress counts a track as soon as its WAV file is written, before the
						// song is created and stored.
						progressPanel.setNbTracksImported(i+1);
						ais.close();
						ais = null;
						Song song = SongFactory.createFromFileFFMpeg(new File(fileName));
						song.setTitle(title);
						song.setAlbum(album);
						song.setAuthor(author);
						if (genre != null){
							song.setGenre(genre.getName());
						}
						song.setDeleteFromDisk(true);
						song = DatabaseManager.getInstance().insertSong(song);
						SongLibrary.getInstance().addSong(song);
					} catch (Exception exc){
						log.error("Error: " + exc, exc);
						// The drive is released, so the next track can still be read.
						IOUtils.closeQuietly(ais);
					}
				}
				// Returns to the application once every track has been tried; an exception outside
				// the loop is only logged and leaves the progress panel shown.
				dialogPanel.switchToApplication();
			} catch (Exception exc){
				log.error("Error: " + exc, exc);
			}
		}
	}
	
}
