/*
 * Mutable holder for a track number and its start and end MSF positions. CDRomUtils derives frame
 * counts and durations from these, treating the end position as inclusive.
 */
package org.solridor.cdrom;

public class CDRomTrack {

	private int trackNumber;
	private MSF startMSF;
	private MSF endMSF;

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public MSF getStartMSF() {
		return startMSF;
	}

	public void setStartMSF(MSF startMSF) {
		this.startMSF = startMSF;
	}

	public MSF getEndMSF() {
		return endMSF;
	}

	public void setEndMSF(MSF endMSF) {
		this.endMSF = endMSF;
	}
	
	@Override
	public String toString() {
		return "[CDRomTrack "+trackNumber+" start="+startMSF+" end="+endMSF+"]";
	}
}
