/*
 * Shared constants: the audio file extensions the application knows, grouped by format family,
 * plus an exit code and a base URL.
 */
package org.solridor;

public class Constants {
	/* All known audio extensions by the application. */
	public static final String WAV = "wav";
	public static final String MP3 = "mp3";
	public static final String OGG = "ogg";
	public static final String OGA = "oga";

	public static final String AAC = "aac";
	public static final String WMA = "wma";

	public static final String MP4 = "mp4";
	public static final String _3GP = "3gp";
	public static final String M4A = "m4a";

	/**
	 * Lower-case extensions without a leading dot, in the same order as the constants above.
	 */
	public static final String[] AUDIO_EXTENSIONS = { WAV, MP3, OGG, OGA, AAC,
			WMA, MP4, _3GP, M4A };
	public static final int RESTART_EXIT_CODE = 123;
	public static final String BASE_URL = "http://www.songmanager.example";
}
