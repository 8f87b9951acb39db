/*
 * A track of a disc mounted by Mac OS X, which exposes each track as an AIFF file.
 */
package org.solridor.cdrom.macos;

import org.solridor.cdrom.CDRomTrack;

public class MacOSXCDRomTrack extends CDRomTrack {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
