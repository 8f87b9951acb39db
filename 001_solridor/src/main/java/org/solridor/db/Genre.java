/*
 * A genre row: its database id (-1 until stored) and name, as read by DatabaseManager and kept by
 * GenreManager.
 */
package org.solridor.db;

public class Genre implements Comparable<Genre> {

	private int id = -1;

	private String name;

	public Genre() {
	}

	public Genre(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int compareTo(Genre o) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
	}

	public String toString() {
		return name;
	}
}
