/*
 * Enables the toolbar trash button only while the library tree's selection holds at least one Song
 * node, and disables it otherwise. The check runs again on every selection change. The constructor
 * does not set the button's state, so it keeps its current state until the first change.
 */
package org.solridor.newgui.removesong;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.solridor.Song;
import org.solridor.newgui.library.SongLibraryToolbarPanel;
import org.solridor.newgui.library.SongTreePanel;

public class RemoveSongEnableController {

    private JButton trashButton;
    private JTree tree;

    public RemoveSongEnableController(SongTreePanel panel, SongLibraryToolbarPanel tb) {
        this.tree = panel.getTree();
        // The listener reads the tree's whole current selection rather than the event's added or
        // removed paths.
        this.tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionChanged());
        this.trashButton = tb.getTrashButton();
    }

    private final class TreeSelectionChanged implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null) {
                trashButton.setEnabled(false);
                return;
            }
            if (paths.length==0) {
                trashButton.setEnabled(false);
                return;
            }
            // Stops at the first Song found. A mixed selection with at least one Song enables the
            // button, which matches the trash action, since it skips the non-Song nodes.
            for (TreePath path : paths) {
                Object o = path.getLastPathComponent();
                if (o instanceof Song) {
                    trashButton.setEnabled(true);
                    return;
                }
            }
            trashButton.setEnabled(false);
        }

    }

}
