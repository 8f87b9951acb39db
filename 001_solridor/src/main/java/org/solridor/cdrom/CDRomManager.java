/*
 * Platform-specific drive access: listing drives and audio tracks, taking and releasing a drive
 * handle, and reading audio into a caller's buffer.
 */
package org.solridor.cdrom;

import java.io.IOException;

public interface CDRomManager {

	boolean alreadyIncludes150Gap();

	CDRomDrive[] getCDRomDrives() throws IOException;

	void acquireHandle(CDRomDrive drive) throws IOException;

	void releaseHandle(CDRomDrive drive);

	CDRomTrack[] getAudioTracks(CDRomDrive drive) throws IOException;

	int readAudioData(CDRomDrive drive, CDRomTrack track, int currentPosition, byte[] tmpBuffer) throws IOException;

}
