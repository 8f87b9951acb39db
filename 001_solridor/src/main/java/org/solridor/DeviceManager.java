/*
 * Finds mounted devices whose name or path contains the device name from DeviceStyleUtils, by
 * parsing the toString() text of each file store on the default file system. Each entry is split
 * at the first parenthesis into the text before it and the text inside it. Which part is the name
 * and which is the path depends on the OS reported by OSUtils. Mac OS X uses the Linux parser.
 */
package org.solridor;

import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.solridor.newgui.DeviceStyleUtils;

/**
 * Finds devices, supported OSes :
 * <ul>
 * <li>Windows
 * <li>Linux
 * <li>Mac OS X
 * </ul>
 */
public class DeviceManager
{
	/**
	 * Returns a list of all devices' path.
	 * 
	 * @return the devices found on the default file system
	 */
	public final static Collection<DevicePath> findDevices() {
		List<DevicePath> paths = new LinkedList<DevicePath>();
		java.nio.file.FileSystem fs = FileSystems.getDefault();

		// Device name and path are parsed from the file stores' toString().
		for (FileStore store : fs.getFileStores()) {
			String entryString = store.toString();
			// Entries with no parenthesis cannot be split and are skipped.
			if (entryString.indexOf('(') == -1) {
				continue;
			}
			DevicePath path = parseDevicePath(entryString);
			if (path != null) {
				paths.add(path);
			}
		}
		return paths;
	}

	private final static DevicePath parseDevicePath(String entryString) {
		OS os = OSUtils.getOS();
		switch (os) {
		case WINDOWS:
			return parseDevicePathWindows(entryString);
		case LINUX:
			return parseDevicePathLinux(entryString);
		case MAC_OS_X:
			return parseDevicePathMacOsX(entryString);
		default:
			return null;
		}
	}

	private final static DevicePath parseDevicePathWindows(String entryString) {
		// Index 0 is rejected too, because the part before the parenthesis would be empty.
		if (entryString.indexOf('(') <= 0) {
			return null;
		}
		// Example: "USB (E:)" gives name "USB" and path "E:", and the filter is applied to the
		// name.
		String deviceName = entryString.substring(0, entryString.indexOf('('))
				.trim();
		if (!deviceName.contains(DeviceStyleUtils.getDeviceName())) {
			return null;
		}
		// Every parenthesis is removed, not just the outer pair.
		String devicePath = entryString.substring(entryString.indexOf('('))
				.replaceAll("\\(", "").replaceAll("\\)", "").trim();

		return new DevicePath(deviceName, devicePath);
	}

	private final static DevicePath parseDevicePathMacOsX(String entryString) {
		return parseDevicePathLinux(entryString);
	}

	private final static DevicePath parseDevicePathLinux(String entryString) {
		if (entryString.indexOf('(') <= 0) {
			return null;
		}
		// The order is reversed here: "/media/x (/dev/sdb1)" gives path "/media/x" and name
		// "/dev/sdb1", and the filter is applied to the path.
		String devicePath = entryString.substring(0, entryString.indexOf('('))
				.trim();
		if (!devicePath.contains(DeviceStyleUtils.getDeviceName())) {
			return null;
		}

		String deviceName = entryString.substring(entryString.indexOf('('))
				.replaceAll("\\(", "").replaceAll("\\)", "").trim();

		return new DevicePath(deviceName, devicePath);
	}
}
