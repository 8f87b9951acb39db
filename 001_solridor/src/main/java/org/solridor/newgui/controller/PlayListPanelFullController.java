/*
 * Builds the playlist toolbar's controllers and tracks whether the current playlist has unsaved
 * changes, so Load can ask before replacing it. Two listeners share the currentPlaylistModified
 * flag. PlayListChanged resets it on each context switch: true for a new playlist with id -1,
 * false for a loaded one or none. PlayListContentChanged sets it on any slot change. Load opens
 * the OpenPlayListPanel directly, or shows ConfirmOpenPlayListPanel first when the flag is set.
 */
package org.solridor.newgui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.ApplicationContextListener;
import org.solridor.PlayList;
import org.solridor.PlayListListener;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.ConfirmOpenPlayListPanel;
import org.solridor.newgui.panels.OpenPlayListPanel;
import org.solridor.newgui.playlist.PlayListFullPanel;
import org.solridor.text.TextRepository;

public class PlayListPanelFullController {
    private static final Logger log = Logger.getLogger(PlayListPanelFullController.class);
    
    private DialogPanel dialogPanel;
    /**
     * While true, slot-change notifications are ignored, so attaching the content listener to a
     * freshly loaded playlist cannot mark it modified.
     */
    private boolean pause = false;
    /**
     * Example: playlist 5 is loaded, so the flag is false. A song set in bank 0, slot 2 makes it
     * true, and the next Load shows the confirm dialog.
     */
    private boolean currentPlaylistModified = false;
    
    public PlayListPanelFullController(DialogPanel dialogPanel, PlayListFullPanel panel) {
        this.dialogPanel = dialogPanel;
        panel.getToolBarPanel().getLoadPlayListButton().addActionListener(new LoadPlayListListener());
        // Each controller built here is discarded after construction. It must hook itself onto the
        // toolbar or context to have any effect.
        new SaveButtonEnableController(panel.getToolBarPanel());
        new SavePlayListController(panel.getToolBarPanel(), dialogPanel);
        new DeletePlayListController(panel.getToolBarPanel(), dialogPanel);
        new CapacityController(panel.getCapacityPanel());
        new ExportPlayListController(panel.getToolBarPanel(), this.dialogPanel);
        ApplicationContext.addListener(new PlayListChanged());
    }

    private class LoadPlayListListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only a modified playlist needs the confirm step. Otherwise the open dialog is shown
            // at once.
            if (currentPlaylistModified) {
                ConfirmOpenPlayListPanel confirmPanel = new ConfirmOpenPlayListPanel();
                new ConfirmPlayListHandler(confirmPanel);
                dialogPanel.switchToDialog(confirmPanel);
                
            } else {
                showOpenPlayListPanel();
            }
        }
    }    

    private class ConfirmPlayListHandler {
        
        private ConfirmPlayListHandler(ConfirmOpenPlayListPanel panel) {
            panel.getCancelButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialogPanel.switchToApplication();
                }
            });

            panel.getNoButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The confirm dialog is closed before the open dialog is shown, so the two are
                    // switched in sequence.
                    dialogPanel.switchToApplication();
                    showOpenPlayListPanel();
                }
            });

            panel.getYesButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The playlist returned by savePlayList replaces the current one. That
                        // makes the context switch to the stored copy rather than the edited
                        // object.
                        PlayList resultList = DatabaseManager.getInstance().savePlayList(ApplicationContext.getCurrentPlayList());
                        ApplicationContext.setCurrentPlayList(resultList);
                    } catch (SQLException e1) {
                        // A failed save is logged and shown instead of the open dialog, so the
                        // edits are kept.
                        log.error("Error: " + e1, e1);
                        dialogPanel.switchToError(TextRepository.getText("Error"), e1.getMessage(), null);
                        return;
                    }
                    dialogPanel.switchToApplication();
                    showOpenPlayListPanel();
                }
            });
        }
    }

    private void showOpenPlayListPanel() {
        OpenPlayListPanel openPlayListPanel = new OpenPlayListPanel();
        new OpenPlayListPanelController(dialogPanel, openPlayListPanel);
        dialogPanel.switchToDialog(openPlayListPanel);
    }


    private class PlayListChanged implements ApplicationContextListener {
        @Override
        public void playListChanged() {
            if (ApplicationContext.getCurrentPlayList() != null &&
                    ApplicationContext.getCurrentPlayList().getId() != ApplicationContext.NO_PLAYLIST) { // Playlist loaded or newly created
                // Checked only after the NO_PLAYLIST case is excluded. Of the remaining ids, -1
                // alone counts as modified from the start.
                if (ApplicationContext.getCurrentPlayList().getId() == -1) { // Newly created playlist
                    currentPlaylistModified = true;
                } else { // Loaded from database                    
                    // The playlist was just loaded from the database
                    pause = true; // Pause the control flow so that the playlist is not considred modified 
                    currentPlaylistModified = false;
                    // Each playlist loaded from the database gets its own content listener here. A
                    // new playlist with id -1 does not get one.
                    ApplicationContext.getCurrentPlayList().addListener(new PlayListContentChanged());
                    pause = false;
                }
            } else { // Playlist unloaded or just started
                currentPlaylistModified = false;
            }
        }    
    }
    
    private class PlayListContentChanged implements PlayListListener {
        @Override
        public void playListChanged(int bankIndex, int songIndex) {
            // Ignores notifications only while pause is set during listener attachment. Any other
            // slot change counts as an edit.
            if (pause) return;
            currentPlaylistModified = true;
        }
    }    

}
