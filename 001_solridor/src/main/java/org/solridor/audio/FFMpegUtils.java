/*
 * Builds the absolute paths of the bundled ffmpeg and ffprobe executables for the current
 * operating system, under native_exec and a per-platform folder in the application base folder.
 * Outside test mode an extra App folder sits between the base folder and native_exec. Test mode is
 * read once from the SolridorTestMode system property when the class loads. For an operating
 * system other than Linux, Windows or Mac OS X both methods return null.
 */
package org.solridor.audio;

import java.io.File;

import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.OS;
import org.solridor.OSUtils;

public class FFMpegUtils {

	private static final Logger log = Logger.getLogger(FFMpegUtils.class);

	/**
	 * Boolean.parseBoolean gives true only for "true", in any letter case; a missing or different
	 * value means false.
	 */
	private static final boolean TEST_MODE = Boolean.parseBoolean(System.getProperty("SolridorTestMode","false"));

	static {
		log.info("Test Mode is "+TEST_MODE+" - Property was ["+System.getProperty("SolridorTestMode")+"]");
	}

	/**
	 * Example on Linux outside test mode: <base>/App/native_exec/linux/ffmpeg. The factory checks
	 * this for null before it runs anything.
	 */
	public static final String getFFMpegExecutable() {
		if(OSUtils.getOS() == OS.LINUX) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"linux"+File.separator+"ffmpeg";
		}
		else if(OSUtils.getOS() == OS.WINDOWS) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"win32"+File.separator+"ffmpeg.exe";
		}
		else if(OSUtils.getOS() == OS.MAC_OS_X) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"macosx"+File.separator+"ffmpeg";
		}
		return null;
	}

	/**
	 * Same layout as getFFMpegExecutable, pointing at ffprobe instead.
	 */
	public static final String getFFMpegProbeExecutable() {
		if(OSUtils.getOS() == OS.LINUX) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"linux"+File.separator+"ffprobe";
		}
		else if(OSUtils.getOS() == OS.WINDOWS) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"win32"+File.separator+"ffprobe.exe";
		}
		else if(OSUtils.getOS() == OS.MAC_OS_X) {
			return FileUtils.getApplicationBaseFolder()+(!TEST_MODE?File.separator+"App":"")+File.separator+"native_exec"+File.separator+"macosx"+File.separator+"ffprobe";
		}
		return null;
	}
}
