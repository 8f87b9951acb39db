/*
 * Fixed-size array of song slots; empty slots hold null, and an index out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package org.solridor;

public class SongBank {
	private Song[] songs;

	public SongBank(int nbSongs) {
		songs = new Song[nbSongs];
	}

	public int getNbSongs() {
		return songs.length;
	}

	synchronized Song getSong(int index) {
		return songs[index];
	}

	synchronized void setSong(int index, Song song) {
		songs[index] = song;
	}
}
