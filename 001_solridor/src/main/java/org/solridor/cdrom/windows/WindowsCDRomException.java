/*
 * Carries an int code from the native CD drive calls; WindowsCDRomManager switches on it to choose
 * the IOException message it throws.
 */
package org.solridor.cdrom.windows;

public class WindowsCDRomException extends Exception
{

	// Cannot acquire a handle (cannot access CD Drive)
	public static final int CANNOT_ACQUIRE_HANDLE = 1;
	
	// Drive Letter missing
	public static final int EMPTY_DRIVE_LETTER = 2;
	
	// Read error
	public static final int READ_ERROR = 2;

	private int errorCode;
	
	public WindowsCDRomException(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return this.errorCode;
	}
}
