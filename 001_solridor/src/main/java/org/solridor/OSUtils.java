/*
 * Detects the OS from the os.name system property and unmounts a device by running an external
 * program. The result is true only when that program exits with code 0. Windows runs an executable
 * shipped under the application base folder's App/native_exec/win32 directory; Linux and Mac OS X
 * run umount on the device path.
 */
package org.solridor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class OSUtils
{
	private static final Logger log = Logger.getLogger(OSUtils.class);

	public final static OS getOS() {
		String os = System.getProperty("os.name").toLowerCase();
		// Checked in this order after lower-casing, so any name containing "win" counts as Windows
		// whatever its case.
		if (os.indexOf("win") >= 0) {
			return OS.WINDOWS;
		} else if (os.indexOf("linux") >= 0) {
			return OS.LINUX;
		} else if (os.indexOf("mac") >= 0) {
			return OS.MAC_OS_X;
		}
		return OS.UNKNOWN;
	}

	public final static boolean unmount(DevicePath path) {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0) {
			return umountWindows(path);
		} else if (os.indexOf("linux") >= 0) {
			return umountUnix(path);
		} else if (os.indexOf("mac") >= 0) {
			return umountUnix(path);
		}
		// Unknown systems report failure without trying anything.
		return false;
	}

	private final static boolean umountWindows(DevicePath path)
	{
	  try {
	    Process process = Runtime.getRuntime().exec(new String[] { FileUtils.getApplicationBaseFolder() + File.separator + "App" + File.separator + "native_exec" + File.separator + "win32" + File.separator + "RemoveDrive.exe", path.getPath() });

	    BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

	    // Standard output is read to its end before standard error; both are only logged at debug
	    // level.
	    String line = null;

	    while ((line = stdout.readLine()) != null) {
	      log.debug("STDOUT: " + line);
	    }

	    while ((line = stderr.readLine()) != null) {
	      log.debug("STDERR: " + line);
	    }

	    int exitCode = process.waitFor();
	    log.info(exitCode);
	    return exitCode == 0;
	  }
	  catch (Exception exc) {
	    log.error("Error: " + exc, exc); }
	  return false;
	}

	private final static boolean umountUnix(DevicePath path) {
		try {

			Process process = Runtime.getRuntime().exec(
					new String[] { "umount", path.getPath() }
					);
			int exitCode = process.waitFor();
	               return (exitCode == 0);
		} catch (Exception exc) {
			log.error("Error: " + exc, exc);
			return false;
		}
	}
}
