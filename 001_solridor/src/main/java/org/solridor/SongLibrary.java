/*
 * Keeps an in-memory map of songs keyed by id, loaded from DatabaseManager when the singleton is
 * created, and tells listeners about each add, update and removal. Add, update, remove and lookup
 * lock the instance, while listener callbacks run after the lock is released. In the notify
 * methods each listener failure is logged without stopping the other listeners. A listener
 * registered later gets every current song replayed through songAdded, so it starts with the full
 * set.
 */
package org.solridor;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.solridor.db.DatabaseManager;

public class SongLibrary
{
	private static final Logger log = Logger.getLogger(SongLibrary.class);
	private HashMap<Long, Song> library = new HashMap<Long, Song>();
	private CopyOnWriteArrayList<SongLibraryListener> listeners = new CopyOnWriteArrayList<SongLibraryListener>();
	
	private static final SongLibrary instance = new SongLibrary();
	
	public static final SongLibrary getInstance()
	{
		return (instance);
	}
	
	/**
	 * The instance is built in the static initialiser, so a database failure rethrown here as a
	 * RuntimeException makes class initialisation fail.
	 */
	private SongLibrary()
	{
		try
		{
			Collection<Song> songs = DatabaseManager.getInstance().getSongs();
			for(Song song : songs)
			{
				this.library.put(song.getId(), song);
			}
			for(Song song : this.library.values())
			{
				notifySongAdded(song);
			}
		}
		catch(SQLException exc)
		{
			throw (new RuntimeException(exc));
		}
	}
	
	public synchronized boolean isEmpty()
	{
		return (this.library.isEmpty());
	}
	
	/**
	 * Registering twice adds no duplicate, but the current songs are replayed to the listener on
	 * every call.
	 */
	public void addListener(SongLibraryListener listener)
	{
		if(this.listeners.contains(listener) == false)
		{
			this.listeners.add(listener);
		}
		Collection<Song> songs;
		synchronized(this)
		{
			songs = new LinkedList<Song>(this.library.values());
		}
		for(Song song : songs)
		{
			listener.songAdded(song);
		}
	}
	
	public void removeListener(SongLibraryListener listener)
	{
		this.listeners.remove(listener);
	}
	
	public void addSong(Song song)
	{
		synchronized(this)
		{
			internalAddOrUpdate(song);
		}
		notifySongAdded(song);
	}
	
	public void updateSong(Song song)
	{
		synchronized(this)
		{
			internalAddOrUpdate(song);
		}
		notifySongUpdated(song);
	}
	
	/**
	 * An id of -1 is treated as unset and rejected; an update for an id not yet present simply
	 * inserts it.
	 */
	private void internalAddOrUpdate(Song song)
	{
		if(song.getId() == -1)
		{
			throw (new IllegalArgumentException("Song ID must be set"));
		}
		this.library.remove(song.getId());
		this.library.put(song.getId(), song);
	}
	
	/**
	 * songRemoved fires only if the id was present, so removing the same song twice notifies once.
	 */
	public void removeSong(Song song)
	{
		boolean removed = false;
		synchronized(this)
		{
			if(song.getId() == -1)
			{
				throw (new IllegalArgumentException("Song ID must be set"));
			}
			removed = this.library.remove(song.getId()) != null;
		}
		if(removed)
		{
			notifySongRemoved(song);
		}
	}
	
	/**
	 * A plain string prefix match, so /music/a also matches files under /music/ab.
	 */
	public boolean hasSongFromThisFolder(String path)
	{
		synchronized(this)
		{
			for(Song song : this.library.values())
			{
				if(song.getFileName().startsWith(path))
				{
					return (true);
				}
			}
		}
		return (false);
	}
	
	/**
	 * Matches are collected under the lock and then removed one by one through removeSong, so each
	 * gets its own songRemoved event; the returned collection holds every match, including songs
	 * removed by another thread in between.
	 */
	public Collection<Song> removeSongsFromFolder(String path)
	{
		Collection<Song> toRemove = new LinkedList<Song>();
		synchronized(this)
		{
			for(Song song : this.library.values())
			{
				if(song.getFileName().startsWith(path))
				{
					toRemove.add(song);
				}
			}
		}
		for(Song song : toRemove)
		{
			removeSong(song);
		}
		return (toRemove);
	}
	
	private void notifySongAdded(Song song)
	{
		for(SongLibraryListener listener : this.listeners)
		{
			try
			{
				listener.songAdded(song);
			}
			catch(Exception exc)
			{
				log.error("Error: " + exc, exc);
			}
		}
	}
	
	private void notifySongUpdated(Song song)
	{
		for(SongLibraryListener listener : this.listeners)
		{
			try
			{
				listener.songUpdated(song);
			}
			catch(Exception exc)
			{
				log.error("Error: " + exc, exc);
			}
		}
	}
	
	private void notifySongRemoved(Song song)
	{
		for(SongLibraryListener listener : this.listeners)
		{
			try
			{
				listener.songRemoved(song);
			}
			catch(Exception exc)
			{
				log.error("Error: " + exc, exc);
			}
		}
	}

	public synchronized Song getSong(long songId)
	{
		return (this.library.get(songId));
	}
}
