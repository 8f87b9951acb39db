/*
 * Keeps the playlist panel in step with the current playlist. It listens to ApplicationContext for
 * playlist switches and to the current PlayList for slot changes. On a switch it moves its
 * PlayList listener from the old playlist to the new one and shows the new title. On a slot change
 * it refreshes only the one SingleSongPanel at that bank and song index.
 */
package org.solridor.newgui.controller;

import javax.swing.SwingUtilities;

import org.solridor.ApplicationContext;
import org.solridor.ApplicationContextListener;
import org.solridor.PlayList;
import org.solridor.PlayListListener;
import org.solridor.newgui.playlist.BankPanel;
import org.solridor.newgui.playlist.PlayListPanel;
import org.solridor.newgui.playlist.SingleSongPanel;

public class PlayListController implements ApplicationContextListener, PlayListListener {
	private PlayListPanel playListPanel;
	private PlayList currentPlayList;
	
	public PlayListController(PlayListPanel playListPanel) {
		this.playListPanel = playListPanel;
		ApplicationContext.addListener(this);
	}

	@Override
	public void playListChanged() {
		// Re-posts the call onto the Swing event thread so currentPlayList and the panel are only
		// touched there. The return stops the off-thread call from also running the body.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					playListChanged();
				}
			}); 
			return;
		}
		// Detaching from the previous playlist first stops its later edits from reaching the panel
		// after a switch.
		if (currentPlayList != null) currentPlayList.removeListener(this);
		currentPlayList = ApplicationContext.getCurrentPlayList();
		currentPlayList.addListener(this);
		playListPanel.getCurrentPlayListPanel().setPlayListName(currentPlayList.getTitle());
	}

	@Override
	public void playListChanged(int bankIndex, int songIndex) {
		// Both indexes are used directly as array positions. bankIndex must be below the number of
		// bank panels, and songIndex below that bank's song panel count.
		BankPanel[] bankPanels = playListPanel.getBankPanels();
		SingleSongPanel[] songPanel = bankPanels[bankIndex].getSongPanels();
		songPanel[songIndex].setSong(currentPlayList.getSong(bankIndex, songIndex));
		// TODO: Update capacity KB on capacity panel
	}

}
