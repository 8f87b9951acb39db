/*
 * Holds a device's installation id, format version and song list, where each song is keyed by its
 * bank index and song index. addLuliSong keeps that key unique by first removing matching entries,
 * so a later song with the same bank and slot replaces an earlier one. The parser fills this
 * object from luli.xml and writes it back from it.
 */
package org.solridor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object representing the SOLRIDOR Player content.
 *
 */
public class LuliDeviceContent {

	private String installationId;
	private String version;
	private List<LuliSong> songs;

	public LuliDeviceContent() {
		this.songs = new ArrayList<LuliSong>();
	}

	public String getInstallationId() {
		return installationId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Add a LuliSong, replacing any song with the same bank index and song index
	 *
	 * @param song
	 */
	public void addLuliSong(LuliSong song) {
		// Removing before adding keeps at most one song per bank and slot pair; the replacement
		// goes to the end of the list, not the old position.
		removeSong(song.getBankIndex(), song.getSongIndex());
		songs.add(song);

	}

	public List<LuliSong> getLuliSongs() {
		// Returns the live list, not a copy, so a caller that adds to it directly bypasses the
		// bank and slot uniqueness kept by addLuliSong.
		return songs;
	}

	/**
	 * Removes every song matching both indexes through the iterator, so the list is not changed
	 * behind the loop's back; no match leaves it as it was.
	 */
	public void removeSong(int bankIndex, int songIndex) {
		Iterator<LuliSong> iter = songs.iterator();
		while (iter.hasNext()) {
			LuliSong song = iter.next();
			if (song.getBankIndex() == bankIndex && song.getSongIndex() == songIndex) {
				iter.remove();
			}
		}
	}

	public String toString() {
		return "LuliDeviceContent [installationId=" + installationId + ", version=" + version + ", songs=" + songs + "]";
	}

	/**
	 * The int and long fields default to 0 until set, so a song read without a bank or slot
	 * element lands in bank 0 or slot 0.
	 */
	public static final class LuliSong {
		private int bankIndex;
		private int songIndex;
		private String title;
		private long songId;
		private String hash;
		private String installationId;
		private String genre;
		private String album;
		private String author;

		public LuliSong() {

		}

		public String getInstallationId() {
			return installationId;
		}

		public void setInstallationId(String installationId) {
			this.installationId = installationId;
		}

		public String getGenre() {
			return genre;
		}

		public void setGenre(String genre) {
			this.genre = genre;
		}

		public String getAlbum() {
			return album;
		}

		public void setAlbum(String album) {
			this.album = album;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public int getBankIndex() {
			return bankIndex;
		}

		public void setBankIndex(int bankIndex) {
			this.bankIndex = bankIndex;
		}

		public int getSongIndex() {
			return songIndex;
		}

		public void setSongIndex(int songIndex) {
			this.songIndex = songIndex;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public long getSongId() {
			return songId;
		}

		public void setSongId(long songId) {
			this.songId = songId;
		}

		public String getHash() {
			return hash;
		}

		public void setHash(String hash) {
			this.hash = hash;
			// Stored upper-cased so that, for example, "ab12" and "AB12" are held as the same
			// value; null stays null.
			if (this.hash != null) {
				this.hash = this.hash.toUpperCase();
			}
		}

		@Override
		public String toString() {
			return "LuliSong [bankIndex=" + bankIndex + ", songIndex=" + songIndex + ", title=" + title + ", songId=" + songId + ", hash="
					+ hash + "]";
		}

	}

}
