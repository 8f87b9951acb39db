/*
 * Builds a served music folder holding two tone files, one file a level above it and a
 * files_list.txt naming them, starts the program, and runs the options dialog's download three
 * times against the same server. Before the third run the saved playlist is edited and saved, so
 * the expected message names "LULI (original) 1" instead of "LULI (original)". The checks after
 * the loop read the download folder under the program's home and every playlist and song in the
 * database.
 */
package org.solridor.newgui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.PlayList;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.stubs.StubServer;

/**
 * "Download the original music" from the stand-in music server: the listed files are downloaded
 * (an entry pointing outside the folder is ignored), added to the library and put in the
 * "LULI (original)" playlist; downloading again reuses that playlist, unless it was changed since.
 */
class DownloadMusicsControllerTest {

	@TempDir
	Path dir;

	@Test
	void downloadsListedFilesIntoTheOriginalPlayList() throws Exception {
		Path served = Files.createDirectories(dir.resolve("served/software/downloads/musics/LULI"));
		RunningProgram.tone(served.resolve("one.wav"), 1, "title=One");
		RunningProgram.tone(served.resolve("two.wav"), 1, "title=Two");
		// Resolves to musics/x.wav, outside the LULI folder the list is read from.
		RunningProgram.tone(served.resolve("../x.wav"), 1, "title=Outside");
		// The list holds a line that leaves the folder and an empty line; only one.wav and two.wav
		// may come of it.
		Files.writeString(served.resolve("files_list.txt"), "one.wav\n../x.wav\n\ntwo.wav\n");
		StubServer server = new StubServer(80, dir.resolve("served").toFile());
		try {
			RunningProgram program = RunningProgram.start(dir);
			// One expected playlist name per run: the second run reuses the first playlist, and
			// the third gets a new name after the edit below.
			for (String title : List.of("LULI (original)", "LULI (original)", "LULI (original) 1")) {
				if (title.endsWith("1")) {
					// A song on a slot the list leaves empty makes the saved playlist differ from the list.
					PlayList edited = DatabaseManager.getInstance().loadPlayList(DatabaseManager.getInstance().getPlayListIds().iterator().next().getId());
					edited.setSong(0, 2, edited.getSong(0, 0));
					DatabaseManager.getInstance().savePlayList(edited);
				}
				SwingUtilities.invokeAndWait(program.applicationPanel.getTitlePanel().getOptionsButton()::doClick);
				program.click("Download the original music");
				// Matches the text between > and <, as the label's text is read with those marks
				// around the message.
				program.waitFor(JLabel.class, label -> String.valueOf(label.getText()).contains(">The music was added to the playlist " + title + ".<"));
				program.click("OK");
				// Close shuts the options dialog so that the next run opens it afresh.
				program.click("Close");
			}
		} finally {
			server.stop();
		}
		Path downloaded = dir.resolve("home/Solridor/__ORIG_MUSICS__");
		// Only LULI under __ORIG_MUSICS__: the outside file was not written beside it.
		assertEquals(List.of("LULI"), List.of(downloaded.toFile().list()));
		// Both listed files, and no x.wav.
		assertEquals(new TreeSet<>(List.of("one.wav", "two.wav")), new TreeSet<>(List.of(downloaded.resolve("LULI").toFile().list())));
		List<PlayListId> playLists = List.copyOf(DatabaseManager.getInstance().getPlayListIds());
		// Two playlists, because the second run made none.
		assertEquals(2, playLists.size());
		for (PlayListId id : playLists) {
			PlayList playList = DatabaseManager.getInstance().loadPlayList(id.getId());
			// Slots (0, 0) and (0, 1) follow the list order one, two; the skipped line and the
			// empty line take no slot.
			assertEquals(List.of("One", "Two"), List.of(playList.getSong(0, 0).getTitle(), playList.getSong(0, 1).getTitle()));
			// Slot (0, 2) is filled only in the edited playlist; the new playlist matches the list
			// again.
			assertEquals(playList.getTitle().equals("LULI (original)"), playList.getSong(0, 2) != null, playList.getTitle());
		}
		assertEquals(new TreeSet<>(List.of("LULI (original)", "LULI (original) 1")), new TreeSet<>(playLists.stream().map(PlayListId::getTitle).toList()));
		for (Song song : DatabaseManager.getInstance().getSongs()) {
			assertEquals("Original music", song.getAlbum());
		}
		// Two songs: all three runs added each listed file only once, and the edit reused an
		// existing song.
		assertEquals(2, DatabaseManager.getInstance().getSongs().size());
	}
}
