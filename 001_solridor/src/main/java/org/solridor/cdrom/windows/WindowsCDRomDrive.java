/*
 * Describes one Windows CD drive by its letter, plus an int handle and a flag saying whether that
 * handle counts as set; WindowsCDRomManager checks the flag before each native call that needs it.
 */
package org.solridor.cdrom.windows;

import org.solridor.cdrom.CDRomDrive;

public class WindowsCDRomDrive implements CDRomDrive
{
	private final String driveLetter;
	
	private int handle;
	
	private boolean handleSet = false;
	
	public WindowsCDRomDrive(String driveLetter) 
	{
		this.driveLetter = driveLetter;
	}
	
	public void setHandle(int handle)
	{
		this.handle = handle;
		
		this.handleSet = true;
	}
	
	public void unsetHandle()
	{
		// Only the flag is cleared, so getHandle keeps returning the old value afterwards.
		this.handleSet = false;
	}
	
	public boolean isHandleSet() {
		return this.handleSet;
	}

	public int getHandle() {
		return this.handle;
	}

	public String getDriveLetter() {
		return this.driveLetter;
	}
	
	@Override
	public String getDisplayString() {
		return this.driveLetter;
	}
}
