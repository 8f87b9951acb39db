/*
 * Describes a mounted macOS audio CD by its device node and mount point. The display string
 * prefers the short volume name and falls back to the device. It does not override equals or
 * hashCode, so as a map key it matches only the same instance.
 */
package org.solridor.cdrom.macos;

import org.solridor.cdrom.CDRomDrive;

public class MacOSCDRomDrive
		implements CDRomDrive
{
	private String device;
	private String volume;
	private String displayVolume;

	public MacOSCDRomDrive(String device, String volume,
			String displayVolume)
	{
		this.device = device;
		this.volume = volume;
		this.displayVolume = displayVolume;
	}

	public String getDevice()
	{
		return this.device;
	}

	public String getVolume()
	{
		return this.volume;
	}

	public String getDisplayString()
	{
		return this.displayVolume != null ? this.displayVolume : this.device;
	}
}
