/*
 * Mutable song metadata. Text getters return trimmed values, and blank or null values come back as
 * null. The id is -1 until setId, which accepts one assignment; equality and the hash code use
 * only the id.
 */
package org.solridor;

public class Song {

	private long id = -1;
	private String title;
	private String author;
	private String album;
	private int duration;
	private String fileName;
	private String genre;
	private boolean deleteFromDisk;

	/**
	 * Example: "  Intro " becomes "Intro", and "   " becomes null.
	 */
	private static final String trim(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		return s.trim();
	}

	public String getGenre() {
		return trim(genre);
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public synchronized String getFileName() {
		return trim(fileName);
	}

	public synchronized void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public synchronized long getId() {
		return id;
	}

	public synchronized void setId(long id) {
		if (this.id != -1) {
			throw new IllegalStateException("Song ID was already set: " + this.id);
		}
		this.id = id;
	}

	public synchronized String getTitle() {
		return trim(title);
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public synchronized String getAuthor() {
		return trim(author);
	}

	public synchronized void setAuthor(String author) {
		this.author = author;
	}

	public synchronized String getAlbum() {
		return trim(album);
	}

	public synchronized void setAlbum(String album) {
		this.album = album;
	}

	public synchronized int getDuration() {
		return duration;
	}

	public synchronized void setDuration(int duration) {
		this.duration = duration;
	}

	public synchronized void setDeleteFromDisk(boolean deleteFromDisk) {
		this.deleteFromDisk = deleteFromDisk;
	}

	public synchronized boolean isDeleteFromDisk() {
		return deleteFromDisk;
	}

	@Override
	public int hashCode() {
		// Narrows the long id to int; equal ids always give equal hashes.
		return (int) id;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Only the id is compared, so two songs that both still have id -1 count as equal.
		return ((Song) o).id == this.id;
	}

	@Override
	public String toString() {
		// Returns null when the title is null or blank.
		return getTitle();
	}
}
