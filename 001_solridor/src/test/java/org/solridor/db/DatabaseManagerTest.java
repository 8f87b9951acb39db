/*
 * Points user.home at a fresh temporary folder, initializes the database singleton and writes a
 * song, its genre and a scanned folder, then calls initialize a second time on the same instance
 * and reads them all back. A playlist with one filled slot is then saved, listed, loaded and
 * deleted.
 */
package org.solridor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.PlayList;
import org.solridor.Song;
import org.solridor.SongLibrary;
import org.solridor.newgui.DeviceStyleUtils;

/**
 * The library on a new database: songs and their genres stay after the database is opened again,
 * and a playlist is saved, opened with the same buttons and deleted.
 */
class DatabaseManagerTest {

	@TempDir
	Path home;

	@Test
	void songsGenresAndPlayListsAreKept() throws Exception {
		// Set first, so the initialize calls that follow run with the temporary home.
		System.setProperty("user.home", home.toString());
		DatabaseManager db = DatabaseManager.getInstance();
		db.initialize();
		Song song = new Song();
		song.setTitle("Intro");
		song.setGenre("Rock");
		song.setFileName(home.resolve("intro.wav").toString());
		db.insertSong(song);
		db.addScannedFolder(home.toString());

		// A second initialize on the same singleton; the asserts below expect it to keep the rows
		// written above rather than clear them.
		db.initialize();
		assertTrue(db.getSongs().contains(song));
		// Only one genre was ever stored, so the first one iterated must be Rock.
		assertEquals("Rock", db.getGenres().iterator().next().getName());
		assertEquals(home.toString(), db.getScannedFolders().get(0).getPath());

		// The song also goes into the SongLibrary singleton before the playlist steps; the load
		// below must return a song equal to it.
		SongLibrary.getInstance().addSong(song);
		// Sized from the device's bank and button counts, which must be large enough to hold slot
		// (2, 5).
		PlayList playList = new PlayList("Party", DeviceStyleUtils.getNbBanks(), DeviceStyleUtils.getNbButtons());
		playList.setSong(2, 5, song);
		db.savePlayList(playList);
		Collection<PlayListId> ids = db.getPlayListIds();
		assertEquals("Party", ids.iterator().next().getTitle());
		PlayList opened = db.loadPlayList(playList.getId());
		assertEquals(song, opened.getSong(2, 5));
		// A slot that was never set comes back null after loading.
		assertNull(opened.getSong(0, 0));

		db.deletePlayList(playList.getId());
		// Only one playlist was saved, so the id list is empty once it is deleted.
		assertTrue(db.getPlayListIds().isEmpty());
	}
}
