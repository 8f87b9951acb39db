package org.solridor.newgui.audioplayer;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.RunningProgram;

/**
 * The player as the library tree drives it, while stopped: selecting one song and then another
 * loads the second, and moving the time slider to the middle shows half its length.
 */
class AudioPlayerControllerTest {

	@TempDir
	Path dir;

	@Test
	void selectingSongsWhileStoppedLoadsTheLastOne() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path music = Files.createDirectories(dir.resolve("music"));
		RunningProgram.tone(music.resolve("a.wav"), 2, "title=A");
		RunningProgram.tone(music.resolve("b.wav"), 4, "title=B");
		program.addToLibrary(music);

		JTree tree = program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel().getSongTreePanel().getTree();
		AudioPlayerPanel player = program.applicationPanel.getMainPanel().getCenterPanel().getAudioPlayerPanel();
		for (int song = 0; song < 2; song++) {
			int index = song;
			SwingUtilities.invokeAndWait(() -> {
				TreeModel model = tree.getModel();
				tree.setSelectionPath(new TreePath(new Object[] { model.getRoot(), model.getChild(model.getRoot(), index) }));
			});
			Thread.sleep(1000);
		}
		SwingUtilities.invokeAndWait(() -> player.getTimeSlider().setValue(50));
		program.waitFor(JLabel.class, label -> SwingUtilities.isDescendingFrom(label, player) && "00:02".equals(label.getText()));
	}
}
