/*
 * Lists CD drives on Linux by reading /proc/sys/dev/cdrom/info (or the file named by the
 * solridor.cdrom.info property) and turning each name after "drive name:" into a device path, for
 * example "drive name: sr1 sr0" gives /dev/sr1 and /dev/sr0; track listing and reading are
 * inherited from FFMpegCDRomManager.
 */
package org.solridor.cdrom.linux;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.ffmpeg.FFMpegCDRomDrive;
import org.solridor.cdrom.ffmpeg.FFMpegCDRomManager;

public class LinuxFFMpegCDRomManager extends FFMpegCDRomManager
{
	public CDRomDrive[] getCDRomDrives()
			throws IOException
	{
		List<CDRomDrive> drives = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new FileReader(
				System.getProperty("solridor.cdrom.info", "/proc/sys/dev/cdrom/info")));
		String line = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("drive name:")) {
				for (String device : line.substring("drive name:".length()).trim().split("\\s+")) {
					drives.add(new FFMpegCDRomDrive("/dev/" + device));
				}
			}
		}
		reader.close();
		return drives.toArray(new CDRomDrive[0]);
	}
}
