/*
 * Fixed grid of song slots made of banks of equal size, with a change notice for each slot. The
 * sizes are set in the constructor and never change. Slot contents are guarded by the playlist's
 * own monitor, while the listener list has its own lock; listeners are called outside that lock,
 * using a copy. A new listener first gets one callback for every slot, so it can show the whole
 * grid.
 */
package org.solridor;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
	/**
	 * -1 means no id is assigned. setId accepts a value only in that state, and invalidateId puts
	 * the playlist back into it.
	 */
	private long id = -1;
	private String title;
	private SongBank[] banks;
	private List<PlayListListener> listeners = new ArrayList<PlayListListener>();

	public PlayList(String title, int nbBanks, int nbSongsPerBank) {
		this(title, nbBanks, nbSongsPerBank, -1);
	}

	public PlayList(String title, int nbBanks, int nbSongsPerBank,
			long id) {
		this.id = id;
		this.title = title;
		banks = new SongBank[nbBanks];
		for (int i = 0; i < banks.length; i++) {
			banks[i] = new SongBank(nbSongsPerBank);
		}
	}

	public synchronized long getId() {
		return id;
	}

	public synchronized void invalidateId() {
		id = -1;
	}

	public synchronized void setId(long id) {
		if (this.id != -1) {
			throw new IllegalStateException("PlayList ID was already set");
		}
		this.id = id;
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public void addListener(PlayListListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		// Runs even when the listener was already registered, so adding it again replays every
		// slot.
		fireSnapShot(listener);
	}

	/**
	 * Example: 2 banks of 3 songs give six callbacks, from (0,0) to (1,2), all made while holding
	 * this object's lock.
	 */
	private void fireSnapShot(PlayListListener listener) {
		synchronized (this) {
			for (int bankId = 0; bankId < banks.length; bankId++) {
				for (int songId = 0; songId < banks[bankId].getNbSongs(); songId++) {
					listener.playListChanged(bankId, songId);
				}
			}
		}
	}

	public void removeListener(PlayListListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public synchronized Song getSong(int bankIndex, int songIndex) {
		return banks[bankIndex].getSong(songIndex);
	}

	public void setSong(int bankIndex, int songIndex, Song song) {

		synchronized (this) {
			banks[bankIndex].setSong(songIndex, song);
		}
		// Listeners are notified only after the lock on this playlist is released.
		notifyListeners(bankIndex, songIndex);
	}

	private void notifyListeners(int bankIndex, int songIndex) {
		PlayListListener[] listenersA;
		synchronized (listeners) {
			listenersA = listeners.toArray(new PlayListListener[] {});
		}

		for (PlayListListener listener : listenersA) {
			listener.playListChanged(bankIndex, songIndex);
		}
	}
}
