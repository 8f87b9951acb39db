/*
 * Immutable name and path pair for a found device; toString puts the path first, for example "E:
 * (USB)".
 */
package org.solridor;

public class DevicePath implements Comparable<DevicePath> {
		private final String deviceName;
		private final String path;

		public DevicePath(String deviceName, String path) {
			this.deviceName = deviceName;
			this.path = path;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return path + " (" + deviceName + ")";
		}

		@Override
		public int compareTo(DevicePath o) {
			// Ordering uses only the path, so two entries with equal paths compare as 0 whatever
			// their names.
			return path.compareTo(o.path);
		}
	}
