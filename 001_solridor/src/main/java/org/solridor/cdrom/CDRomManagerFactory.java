/*
 * Lazily builds one shared CDRomManager, chosen by operating system and cached under the class
 * lock. Mac OS X always gets MacOSXCDRomManager. Elsewhere, ffmpeg is run with no arguments, and a
 * "configuration:" line containing --enable-libcdio selects the ffmpeg-based manager on Linux;
 * otherwise Windows falls back to WindowsCDRomManager. Other systems, or Linux without such an
 * ffmpeg, get null, and because instance stays null the probe runs again on the next call.
 */
package org.solridor.cdrom;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.solridor.OS;
import org.solridor.OSUtils;
import org.solridor.audio.FFMpegUtils;
import org.solridor.cdrom.linux.LinuxFFMpegCDRomManager;
import org.solridor.cdrom.macos.MacOSXCDRomManager;
import org.solridor.cdrom.windows.WindowsCDRomManager;

public class CDRomManagerFactory {
	
	private static final Logger log = Logger.getLogger(CDRomManagerFactory.class);
	
	private static CDRomManager instance;
	
	public static final synchronized CDRomManager getCDRomManager() {
		if (instance != null) {
			return instance;
		}
		OS os = OSUtils.getOS();
		if (os == OS.MAC_OS_X) {
			instance = new MacOSXCDRomManager();
			return instance;
		} else {
			// If ffmpeg is present and compiled with the libcdio option, use ffmpeg
			try {
				String ffmpegExecutable = FFMpegUtils.getFFMpegExecutable();
				boolean validFFMpegFound = false;
				if (ffmpegExecutable != null) {
					Process process = Runtime.getRuntime().exec(ffmpegExecutable);
					// Only the error stream is read for the build configuration, and the loop runs
					// until ffmpeg closes it.
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
					String line = null;
					while ( (line = reader.readLine()) != null) {
						log.debug(line);
						if (line.trim().startsWith("configuration:")) {
							if (line.contains("--enable-libcdio")) {
								validFFMpegFound = true;
							}
						}
					}
					process.waitFor();
					
					if (validFFMpegFound) {
						if (os == OS.LINUX) {
							instance = new LinuxFFMpegCDRomManager();
						}
					}
				}
			}
			catch (Exception exc) {
				// Probe failures are only logged, so Windows still reaches its fallback.
				log.error("Error: "+exc, exc);
			}
			if (instance == null) {
				if (os == OS.WINDOWS) {
					instance = new WindowsCDRomManager();
				}
			}
		}
		return instance;
	}
	
}
