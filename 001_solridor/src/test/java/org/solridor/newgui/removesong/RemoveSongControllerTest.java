/*
 * Runs the whole program on a temporary folder: it writes three one-second tones into two folders,
 * adds both folders to the library and selects the two songs not titled "Stays" in the Swing tree
 * on the event thread. It then clicks the trash button and checks the database, the library, the
 * files on disk, the stored scanned folders and, last, the tree.
 */
package org.solridor.newgui.removesong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.SongLibrary;
import org.solridor.db.DatabaseManager;
import org.solridor.db.ScannedFolder;

/**
 * The trash button on the songs selected in the library tree: they leave the library and the
 * database; only a song marked to be deleted from disk (as CD and downloaded songs are) loses its
 * file; a scanned folder is dropped once none of its songs is left.
 */
class RemoveSongControllerTest {

	@TempDir
	Path dir;

	@Test
	void removesSelectedSongsAndEmptiedFolders() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path kept = Files.createDirectories(dir.resolve("kept"));
		Path emptied = Files.createDirectories(dir.resolve("emptied"));
		Path scanned = RunningProgram.tone(kept.resolve("a.wav"), 1, "title=Scanned");
		RunningProgram.tone(kept.resolve("b.wav"), 1, "title=Stays");
		Path imported = RunningProgram.tone(emptied.resolve("c.wav"), 1, "title=Imported");
		program.addToLibrary(kept, emptied);

		JTree tree = program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel().getSongTreePanel().getTree();
		// The tree can still be empty when addToLibrary returns, so the test polls until the root
		// holds all three songs before it reads them.
		RunningProgram.waitUntil(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == 3, "three songs in the tree");
		SwingUtilities.invokeAndWait(() -> {
			Object root = tree.getModel().getRoot();
			TreePath[] selection = new TreePath[2];
			// i walks the three root children and n counts the selected ones; only two titles
			// differ from "Stays", so exactly the two slots fill, for example Scanned at 0 and
			// Imported at 1.
			for (int i = 0, n = 0; i < 3; i++) {
				Song song = (Song) tree.getModel().getChild(root, i);
				if (!song.getTitle().equals("Stays")) {
					// Scanned is set to false on purpose, so its file must survive even though the
					// song leaves the library.
					song.setDeleteFromDisk(song.getTitle().equals("Imported"));
					selection[n++] = new TreePath(new Object[] { root, song });
				}
			}
			tree.setSelectionPaths(selection);
		});
		// The click runs to completion on the event thread, so the asserts below read the database
		// after the trash action has returned.
		SwingUtilities.invokeAndWait(program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel()
				.getTrashButton()::doClick);

		assertEquals(Set.of("Stays"), DatabaseManager.getInstance().getSongs().stream().map(Song::getTitle).collect(Collectors.toSet()));
		assertFalse(SongLibrary.getInstance().hasSongFromThisFolder(emptied.toString()));
		assertTrue(Files.exists(scanned));
		assertFalse(Files.exists(imported));
		// Only c.wav lived in the "emptied" folder, so removing it leaves "kept" as the single
		// scanned folder.
		assertEquals(List.of(kept.toString()),
				DatabaseManager.getInstance().getScannedFolders().stream().map(ScannedFolder::getPath).toList());
		// The tree's model updates later than the database, so it is polled rather than asserted
		// at once.
		RunningProgram.waitUntil(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == 1, "one song in the tree");
	}
}
