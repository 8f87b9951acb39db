/*
 * Keeps the capacity panel's used-memory figure in step with the current playlist. The constructor
 * subscribes to playlist switches in the application context. On each switch, a content listener
 * is attached to the new current playlist. Every content change then sums the durations of all
 * songs and passes the total, converted to kilobytes, to the panel.
 */
package org.solridor.newgui.controller;

import org.solridor.ApplicationContext;
import org.solridor.ApplicationContextListener;
import org.solridor.PlayList;
import org.solridor.PlayListListener;
import org.solridor.Song;
import org.solridor.Utils;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.playlist.CapacityPanel;

public class CapacityController {

	/**
	 * Capacity panel
	 */
	private CapacityPanel capacityPanel;

	/**
	 * One content listener, so a playlist set as current again does not get a second one
	 */
	private PlayListContentChanged contentListener = new PlayListContentChanged();
	
	/**
	 * Constructor
	 * @param capacityPanel Capacity panel
	 */
	public CapacityController(CapacityPanel capacityPanel) {
		this.capacityPanel = capacityPanel;
		// Only the switch listener is registered here. Nothing is computed when the controller is
		// built, so the panel is first updated by a content change.
		ApplicationContext.addListener(new PlayListChanged());
	}
	
	/**
	 * Registers a content listener on the current playlist so the capacity bar
	 * follows its changes.
	 */
	private class PlayListChanged implements ApplicationContextListener {
		
		/**
		 * @see org.solridor.ApplicationContextListener#playListChanged()
		 */
		@Override
		public void playListChanged() {
			// The playlist is read from the context when the switch event arrives, and the content
			// listener is added to it; adding replays every slot, so the total is recomputed.
			ApplicationContext.getCurrentPlayList().addListener(contentListener);
		}
		
	}
	
	/**
	 * Calculates the used disk space
	 */
	private class PlayListContentChanged implements PlayListListener {
		
		/**
		 * @see org.solridor.PlayListListener#playListChanged(int, int)
		 */
		@Override
		public void playListChanged(int bankIndexIgnored, int songIndexIgnored) {
			// calculate
			int seconds = 0;
			// The bank and button indices of the event are ignored. The total is rebuilt from zero
			// over the whole current playlist on every change.
			PlayList list = ApplicationContext.getCurrentPlayList();
			// Slot counts come from the device style, not from the playlist. Empty slots return
			// null and are skipped. For example, songs of 180 and 240 seconds give 420 seconds
			// before conversion.
			for (int i = 0; i < DeviceStyleUtils.getNbBanks(); i++) {
				for (int j = 0; j < DeviceStyleUtils.getNbButtons(); j++) {
					Song s = list.getSong(i, j);
					if (s != null) {
						seconds += s.getDuration();
					}
				}
			}
			
			// repaint
			capacityPanel.setMemoryUsedInKBytes(Utils.secondsToKBytes(seconds));
		}
		
	}
	
}
