/*
 * Identifies a stored play list by its database id and title, as DatabaseManager.getPlayListIds
 * lists them. A new play list carries only a title, and id -1, until it is saved. Ids sort by title, ignoring
 * case, and the title is what the play list combo boxes show.
 */
package org.solridor.db;

public class PlayListId implements Comparable<PlayListId> {

	private long id = -1;

	private String title;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int compareTo(PlayListId other) {
		return String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
	}

	public String toString() {
		return title;
	}
}
