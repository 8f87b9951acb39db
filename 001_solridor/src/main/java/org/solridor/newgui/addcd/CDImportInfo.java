/*
 * What the user chose to import from a CD: the drive, the ticked tracks with their titles and
 * authors (parallel arrays), the album, the genre and the destination folder.
 */
package org.solridor.newgui.addcd;

import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.db.Genre;

public class CDImportInfo {

	private CDRomDrive drive;
	private CDRomTrack[] tracks;
	private String[] title;
	private String[] author;
	private String album;
	private Genre genre;
	private String destFolder;

	public CDRomDrive getDrive() {
		return drive;
	}

	public void setDrive(CDRomDrive drive) {
		this.drive = drive;
	}

	public CDRomTrack[] getTracks() {
		return tracks;
	}

	public void setTracks(CDRomTrack[] tracks) {
		this.tracks = tracks;
	}

	public String[] getTitle() {
		return title;
	}

	public void setTitle(String[] title) {
		this.title = title;
	}

	public String[] getAuthor() {
		return author;
	}

	public void setAuthor(String[] author) {
		this.author = author;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public Genre getGenre() {
		return genre;
	}

	public void setGenre(Genre genre) {
		this.genre = genre;
	}

	public String getDestFolder() {
		return destFolder;
	}

	public void setDestFolder(String destFolder) {
		this.destFolder = destFolder;
	}
}
