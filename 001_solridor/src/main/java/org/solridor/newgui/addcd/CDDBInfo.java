/*
 * Holds disc metadata parsed from freedb replies as mutable public fields, with a toString for
 * logging.
 */
package org.solridor.newgui.addcd;

import java.util.Arrays;

/**
 * This class represents the informations about a CD
 * that can be obtained with the freedb.org CD registration
 * database
 */
public class CDDBInfo {

	public String genre;
	public String cddbId;
	public String author;
	public String title;
	/**
	 * Indexed by zero-based track position; an entry stays null when no TTITLE line named that
	 * track.
	 */
	public String[] tracksTitles;
	public String[] tracksArtists;
	
	public String toString(){
		return "[CDDBInfo genre=" + genre + " author=" + author +
				" title=" + title +" tracks=" + (tracksTitles != null ? Arrays.asList(tracksTitles) : "NULL") +
				" artists=" + (tracksArtists != null ? Arrays.asList(tracksArtists) : "NULL") +
				"]";
	}
	
}
