/*
 * Converts between MSF positions and absolute frame counts at 75 frames per second and 60 seconds
 * per minute.
 */
package org.solridor.cdrom;

public class CDRomUtils {

	public static final long getDuration(CDRomTrack track) {
		// Milliseconds, rounded. For example, 750 frames give 10000.
		return Math.round((getNbFrames(track)/75.0)*1000);
	}

	public static final long getNbFrames(CDRomTrack track) {
		MSF startMSF = track.getStartMSF();
		MSF endMSF = track.getEndMSF();
		long startFrame = msfToFrames(startMSF);
		long endFrame = msfToFrames(endMSF);
		// The end frame is inclusive, so a track from 0:00:00 to 0:00:74 has 75 frames.
		return (endFrame-startFrame)+1;
	}

	public static final long msfToFrames(MSF msf) {
		long result = msf.getFrames();
		result += msf.getSeconds()*75;
		result += msf.getMinutes()*60*75;
		return result;
	}
	
	public static final MSF framesToMSF(long frame) {
		// For example, frame 4653 gives 1 minute, leaving 153 frames, which are 2 seconds and 3
		// frames.
		int minutes = (int)(frame/(60*75));
		frame = frame%(60*75);
		int seconds = (int)(frame/75);
		frame = frame%75;
		return new MSF(minutes, seconds, (int)frame);
	}
	
	public static final double msfToSeconds(MSF msf) {
		return msf.getMinutes()*60+msf.getSeconds()+(msf.getFrames()/75.0);
	}
	
}
