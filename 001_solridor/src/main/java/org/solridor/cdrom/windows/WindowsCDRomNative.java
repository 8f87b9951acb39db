/*
 * Declares the JNI entry points, which are implemented in the SolridorCDRom library that
 * WindowsCDRomManager loads in its constructor. All are static, and every method except
 * getCDRomDriveLetters reports failure as a WindowsCDRomException carrying a code.
 */
package org.solridor.cdrom.windows;

import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomTrack;

public class WindowsCDRomNative 
{

	public static final native String[] getCDRomDriveLetters();
	
	public static final native void acquireHandle(WindowsCDRomDrive drive) throws WindowsCDRomException;
	
	public static final native void releaseHandle(WindowsCDRomDrive drive) throws WindowsCDRomException;
	
	public static final native CDRomTrack[] getAudioTracks(CDRomDrive drive) throws WindowsCDRomException;
	
	public static final native int readAudioData(CDRomDrive drive, CDRomTrack track, int offset, byte[] buffer) throws WindowsCDRomException;
}
