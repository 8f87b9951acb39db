/*
 * Builds a disc image once with a bash script, edits its drive-info file so that it lists two
 * drives, and starts the program against it. Both ordered tests share that running program and its
 * database. The first serves CDDB answers on port 80 from the script's folder, unchecks the third
 * track and confirms. The second holds a socket open on port 80 that never replies and presses
 * Skip. openTrackList presses the CD button and waits for the three-row track table, which both
 * tests read through titles.
 */
package org.solridor.newgui.addcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.db.DatabaseManager;
import org.solridor.stubs.StubServer;

/**
 * The CD button on the stand-in disc (stubs/cdrom/make-disc.sh, listed through the
 * solridor.cdrom.info setting, beside a drive with no disc) with the CDDB answers of the stand-in
 * server: the two music tracks are imported under their CDDB titles; Skip during the look-up still
 * opens the track list.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AddCDControllerTest {

	@TempDir
	static Path dir;

	static RunningProgram program;

	@BeforeAll
	static void start() throws Exception {
		// The script must exit with 0; the relative path resolves against the working directory,
		// one level below the stubs folder.
		assertEquals(0, new ProcessBuilder("bash", "../stubs/cdrom/make-disc.sh", dir.resolve("disc").toString())
				.inheritIO().start().waitFor());
		// two drives on one line, as the system lists them; only the second holds a disc
		Path info = dir.resolve("disc/cdrom-info");
		// Turns "drive name: X" into "drive name:\t../nodisc\tX"; a file without that label would
		// be left as it was and list a single drive.
		Files.writeString(info, Files.readString(info).replace("drive name: ", "drive name:\t../nodisc\t"));
		// Set before start, so the program started next reads the edited file.
		System.setProperty("solridor.cdrom.info", info.toString());
		program = RunningProgram.start(dir);
	}

	/**
	 * Both tests bind port 80, so the finally below must stop this server before the second test
	 * opens its socket.
	 */
	@Test
	@Order(1)
	void importsCheckedTracksWithTheirCDDBTitles() throws Exception {
		StubServer server = new StubServer(80, new File("../stubs/cdrom"));
		try {
			JTable table = openTrackList(false);
			// Titles come from the CDDB reply; the third row, Silence, is unchecked next so that
			// only two tracks are imported.
			assertEquals(List.of("First Tone", "Second Tone", "Silence"), titles(table));
			// Column 0 holds the import check box; the edit runs on the event thread like the
			// other Swing calls.
			SwingUtilities.invokeAndWait(() -> table.setValueAt(false, 2, 0));
			program.click("OK");
			// The import runs in the background, so the song count is polled until both rows are
			// stored.
			RunningProgram.waitUntil(() -> DatabaseManager.getInstance().getSongs().size() == 2, "two songs");
		} finally {
			server.stop();
		}
		// Keyed by title so that each song can be looked up below whatever order getSongs returns.
		Map<String, Song> songs = new TreeMap<>();
		for (Song song : DatabaseManager.getInstance().getSongs()) {
			songs.put(song.getTitle(), song);
			assertEquals("Rock", song.getGenre());
			assertEquals("Stand-in Album", song.getAlbum());
		}
		// Files are written under the program's home, in a folder named after the album, as "NN -
		// Title.wav" with a two-digit track number.
		Path album = program.home.resolve("Solridor/Stand-in Album");
		assertEquals(album.resolve("01 - First Tone.wav").toString(), songs.get("First Tone").getFileName());
		// The two tracks have different lengths, so a mix-up between them would show here.
		assertEquals(5, songs.get("First Tone").getDuration());
		assertEquals(4, songs.get("Second Tone").getDuration());
		assertEquals(album.resolve("02 - Second Tone.wav").toString(), songs.get("Second Tone").getFileName());
		// Sorted because File.list gives no fixed order; the unchecked track must leave no file
		// behind.
		assertEquals(List.of("01 - First Tone.wav", "02 - Second Tone.wav"), List.of(album.toFile().list()).stream().sorted().toList());
	}

	@Test
	@Order(2)
	void skipDuringTheLookupOpensTheTrackListWithoutCDDBTitles() throws Exception {
		// a CDDB server that takes the request and never answers, until Skip
		try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
			// With skip set, the CDDB scan panel is awaited and Skip is pressed before the track
			// list shows.
			JTable table = openTrackList(true);
			// Without CDDB data each row gets the generic "Track N" name.
			assertEquals(List.of("Track 1", "Track 2", "Track 3"), titles(table));
			// Cancel closes the list without importing; try-with-resources then closes the silent
			// socket.
			program.click("Cancel");
		}
	}

	/**
	 * Returns the track table only once it has all 3 rows, since rows may be filled after the
	 * panel shows.
	 */
	private static JTable openTrackList(boolean skip) throws Exception {
		SwingUtilities.invokeAndWait(program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel()
				.getCDButton()::doClick);
		if (skip) {
			program.waitFor(CDDBScanPanel.class);
			program.click("Skip");
		}
		program.waitFor(SelectTracksPanel.class);
		// 3 matches the disc built in start; a disc with another track count would never satisfy
		// this wait.
		return program.waitFor(JTable.class, t -> t.getRowCount() == 3);
	}

	private static List<Object> titles(JTable table) {
		List<Object> titles = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// Reads the TITLE column of each row, in table order.
			titles.add(table.getValueAt(row, CDImportTableModel.TITLE));
		}
		return titles;
	}
}
