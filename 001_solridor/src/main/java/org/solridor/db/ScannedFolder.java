/*
 * A folder recorded as scanned for songs: its database id and absolute path.
 */
package org.solridor.db;

public class ScannedFolder {

	private final long id;

	private final String path;

	public ScannedFolder(long id, String path) {
		this.id = id;
		this.path = path;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
