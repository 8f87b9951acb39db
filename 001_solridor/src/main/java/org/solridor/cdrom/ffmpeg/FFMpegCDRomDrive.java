/*
 * Identifies a CD drive by its device path alone: equality and the hash code both come from that
 * path, so two instances with the same path act as the same map key, and the path also serves as
 * the display string.
 */
package org.solridor.cdrom.ffmpeg;

import org.solridor.cdrom.CDRomDrive;

public class FFMpegCDRomDrive implements CDRomDrive
{
	public String path;

	public FFMpegCDRomDrive(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public String getDisplayString()
	{
		return path;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FFMpegCDRomDrive)) {
			return false;
		}
		return path.equals(((FFMpegCDRomDrive) o).getPath());
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}

	public String toString()
	{
		return "[FFMpegCDRomDrive " + getPath() + "]";
	}
}
