/*
 * Adapts the native CD drive calls to the platform-neutral CDRomManager interface. It casts each
 * CDRomDrive to WindowsCDRomDrive, uses that drive's handle flag to enforce order, and turns
 * WindowsCDRomException into IOException or a logged error. The required call order is
 * acquireHandle, then getAudioTracks or readAudioData, then releaseHandle.
 */
package org.solridor.cdrom.windows;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomManager;
import org.solridor.cdrom.CDRomTrack;

public class WindowsCDRomManager implements CDRomManager
{
	private static final Logger log = Logger.getLogger(WindowsCDRomManager.class);
	
	public WindowsCDRomManager()
	{
		// The native methods of WindowsCDRomNative resolve only after this library is loaded, so a
		// manager must be constructed before any of them is called.
		System.loadLibrary("SolridorCDRom");
	}
	
	public boolean alreadyIncludes150Gap()
	{
		return true;
	}

	/**
	 * Get the System's CD-Rom drives
	 */
	public CDRomDrive[] getCDRomDrives() throws IOException 
	{
		String[] driveLetters = WindowsCDRomNative.getCDRomDriveLetters();
		// A null from the native side is passed on unchanged rather than turned into an empty
		// array.
		if(driveLetters == null)
		{
			return null;
		}
		
		CDRomDrive[] toReturn = new CDRomDrive[driveLetters.length];
		for(int i=0 ; i < toReturn.length ; i++)
		{
			toReturn[i] = new WindowsCDRomDrive(driveLetters[i]);
		}
		return toReturn;
	}
	
	public void acquireHandle(CDRomDrive drive) throws IOException
	{
		// Drives from any other CDRomManager fail here with ClassCastException.
		WindowsCDRomDrive windowsDrive = (WindowsCDRomDrive) drive;
		
		// A second acquire on the same drive is refused, so a drive holds at most one handle at a
		// time.
		if(windowsDrive.isHandleSet())
		{
			throw new IOException("Handle already set");
		}
		
		try 
		{
			WindowsCDRomNative.acquireHandle(windowsDrive);			
		} 
		catch (WindowsCDRomException e) 
		{
			// Only CANNOT_ACQUIRE_HANDLE gets a specific message; every other code falls to the
			// generic one.
			switch(e.getErrorCode())
			{
				case WindowsCDRomException.CANNOT_ACQUIRE_HANDLE:
					throw new IOException("Cannot access the CD Drive");
				default:
					throw new IOException("Unexpected Error occured");
			}
		}
	}
	
	public void releaseHandle(CDRomDrive drive)
	{
		WindowsCDRomDrive windowsDrive = (WindowsCDRomDrive) drive;
		
		// Releasing a drive that has no handle does nothing, so repeated releases are harmless;
		// native failures are logged, not thrown.
		if(!windowsDrive.isHandleSet())
		{
			return;
		}
		
		try 
		{
			WindowsCDRomNative.releaseHandle(windowsDrive);			
		} 
		catch (WindowsCDRomException e) 
		{
			log.error("Error: " + e, e);
		}
		
	}
	
	public CDRomTrack[] getAudioTracks(CDRomDrive drive) throws IOException
	{
		WindowsCDRomDrive windowsDrive = (WindowsCDRomDrive) drive;
		
		if(!windowsDrive.isHandleSet())
		{
			throw new IOException("Handle must be set");
		}
		
		try 
		{
			return WindowsCDRomNative.getAudioTracks(windowsDrive);			
		} 
		catch (WindowsCDRomException e) 
		{
			log.error("Error: " + e, e);
			// Callers must treat null as a failed read of the track list.
			return null;
		}
	}

	@Override
	public int readAudioData(CDRomDrive drive, CDRomTrack track, int offset, byte[] buffer) throws IOException 
	{
		WindowsCDRomDrive windowsDrive = (WindowsCDRomDrive) drive;
		
		if(!windowsDrive.isHandleSet())
		{
			throw new IOException("Handle must be set");
		}
		
		// 2352 bytes is one raw CD audio sector, so reads start on sector boundaries: offset 4704
		// passes, 4705 is rejected.
		if(offset % 2352 != 0)
		{
			throw new IOException("Offset must be a multiple of 2352");
		}
		
		// A 23520-byte buffer holds exactly ten sectors; 23521 is rejected before the native call.
		if(buffer.length %2352 != 0)
		{
			throw new IOException("Buffer length must be a multiple of 2352");
		}
		
		try 
		{
			return WindowsCDRomNative.readAudioData(drive, track, offset, buffer);			
		} 
		catch (WindowsCDRomException e) 
		{
			log.error("Error: " + e, e);
			// The native error is kept as the cause of the IOException.
			throw new IOException(e);
		}
	}
}
