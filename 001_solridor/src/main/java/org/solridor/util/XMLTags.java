/*
 * Element names shared by writeContent and parseContent; renaming one changes what is written and
 * what is recognised on read, so existing luli.xml files would stop matching.
 */
package org.solridor.util;

public interface XMLTags {
	public static final String LULI = "luli";
	public static final String INSTALLATION_ID = "installationId";
	public static final String VERSION = "version";
	public static final String SONG = "song";
	public static final String BANK = "bank";
	public static final String SLOT = "slot";
	public static final String TITLE = "title";
	public static final String SONG_ID = "songId";
	public static final String SONG_HASH = "songHash";
	public static final String GENRE = "genre";
	public static final String AUTHOR = "author";
	public static final String ALBUM = "album";
}
