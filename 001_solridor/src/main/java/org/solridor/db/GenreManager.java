/*
 * Keeps an in-memory, two-way map between genre names and database ids, filled from
 * DatabaseManager when the singleton is first created. Lookups only read the maps.
 * addGenreIfNotExists inserts an unknown name through DatabaseManager, records the returned id in
 * both maps, then tells every registered GenreListener. Public methods synchronize on the single
 * instance, so listener callbacks run while that lock is held.
 */
package org.solridor.db;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages the genres
 * 
 */
public class GenreManager {

	private static final Logger log = Logger.getLogger(GenreManager.class);

	/**
	 * Created lazily by getInstance; if loading from the database throws, this stays null and the
	 * next call retries the load.
	 */
	private static GenreManager instance;

	/**
	 * Maps name to id and is kept in step with genreIds: every put here has a matching reverse put
	 * there.
	 */
	private Map<String, Integer> genres = new HashMap<String, Integer>();

	private Map<Integer, String> genreIds = new HashMap<Integer, String>();

	private List<GenreListener> listeners = new LinkedList<GenreListener>();

	/**
	 * Return a singleton instance
	 * 
	 * @return
	 */
	public static final synchronized GenreManager getInstance() {
		if (instance == null) {
			instance = new GenreManager();
		}
		return instance;
	}

	/**
	 * Returns a genre from his id
	 * 
	 * @param id
	 * @return
	 */
	public synchronized String getGenre(int id) {
		return genreIds.get(id);
	}

	/**
	 * Adds a listener and notifies it of every known genre
	 * 
	 * @param listener
	 */
	public synchronized void addListener(GenreListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}

		// Replays every known genre to the listener, even one that was already registered; an
		// exception thrown here reaches the caller.
		for (String name : genres.keySet()) {
			listener.genreAdded(name);
		}
	}

	/**
	 * Removes a listener
	 * 
	 * @param listener
	 */
	public synchronized void removeListener(GenreListener listener) {
		listeners.remove(listener);
	}

	private GenreManager() {
		initFromDB();
	}

	private void initFromDB() {
		try {
			Collection<Genre> genresList = DatabaseManager.getInstance()
					.getGenres();
			for (Genre genre : genresList) {
				genres.put(genre.getName(), genre.getId());
				genreIds.put(genre.getId(), genre.getName());
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Add a new Genre id necessary and return his id
	 * 
	 * @param genre
	 * @return
	 */
	public synchronized int addGenreIfNotExists(String genre) {
		// Null or blank names return -1 without touching the database. A non-blank name is stored
		// untrimmed, so "Rock " and "Rock" become different genres.
		if (genre == null || genre.trim().length() == 0)
			return -1;
		if (genres.containsKey(genre)) {
			return genres.get(genre);
		} else {
			try {
				Genre newGenre = new Genre();
				newGenre.setName(genre);
				newGenre = DatabaseManager.getInstance().addGenre(newGenre);
				genres.put(newGenre.getName(), newGenre.getId());
				genreIds.put(newGenre.getId(), newGenre.getName());
				notifyGenreAdded(newGenre.getName());
				return newGenre.getId();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A listener that throws is logged and skipped, so the remaining listeners are still notified.
	 */
	private void notifyGenreAdded(String genre) {
		for (GenreListener listener : listeners) {
			try {
				listener.genreAdded(genre);
			} catch (Throwable t) {
				log.error("Error: " + t, t);
			}
		}
	}

}
