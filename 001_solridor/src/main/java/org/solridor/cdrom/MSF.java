/*
 * A position on an audio CD as minutes, seconds and frames (75 frames per second).
 */
package org.solridor.cdrom;

public class MSF {

	private int minutes;
	private int seconds;
	private int frames;

	public MSF(int minutes, int seconds, int frames) {
		this.minutes = minutes;
		this.seconds = seconds;
		this.frames = frames;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getFrames() {
		return frames;
	}

	public String toString() {
		return minutes + ":" + seconds + ":" + frames;
	}
}
