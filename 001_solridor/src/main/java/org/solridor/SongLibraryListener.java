/*
 * Callbacks that SongLibrary makes after its lock is released as songs are added, updated or
 * removed.
 */
package org.solridor;

public interface SongLibraryListener
{
	public void songAdded(Song song);
	public void songUpdated(Song song);
	public void songRemoved(Song song);
}
