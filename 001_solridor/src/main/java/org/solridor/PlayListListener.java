package org.solridor;

/**
 * Receives the bank index and slot index of one changed playlist slot.
 */
public interface PlayListListener {
	public void playListChanged(int bankIndex, int songIndex);
}
