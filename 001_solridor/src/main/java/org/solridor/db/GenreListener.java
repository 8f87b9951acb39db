/*
 * Callbacks that receive the name of a genre that was added or removed.
 */
package org.solridor.db;

public interface GenreListener
{
	public void genreAdded(String genre);
	
	public void genreRemoved(String genre);
}
