/*
 * Adds four tone files with title and artist tags to a running program, then drives the library
 * panel's search field and grouping combo box and reads what the library tree model shows. shown
 * sets the search text on the event thread and returns the titles directly under the root.
 * children reads the titles under any node, casting each child to Song. A fifth song, whose author
 * differs from Abba only in case, is added after grouping is switched to author.
 */
package org.solridor.newgui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.newgui.library.GroupingPanel.GroupingOption;
import org.solridor.newgui.library.SongLibraryPanel;

/**
 * The library panel as the program wires it: the search field filters by title, ignoring case and
 * accents, whether the filter narrows or widens; grouping by author puts songs under their
 * author, those without one first, and an author that differs only in case gets its own group.
 */
class SongLibraryPanelControllerTest {

	@TempDir
	Path dir;

	@Test
	void searchesByTitleAndGroupsByAuthor() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path music = Files.createDirectories(dir.resolve("music"));
		// Accented É: it must match the unaccented search " ete ".
		RunningProgram.tone(music.resolve("1.wav"), 1, "title=Été", "artist=Zed");
		RunningProgram.tone(music.resolve("2.wav"), 1, "title=Beat It", "artist=Abba");
		RunningProgram.tone(music.resolve("3.wav"), 1, "title=Bedtime", "artist=Abba");
		// No artist tag, so it must land under Not specified.
		RunningProgram.tone(music.resolve("4.wav"), 1, "title=Calm");
		program.addToLibrary(music);

		SongLibraryPanel panel = program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel();
		TreeModel tree = panel.getSongTreePanel().getTree().getModel();
		JTextField search = program.waitFor(JTextField.class,
				field -> SwingUtilities.isDescendingFrom(field, panel.getGroupingAndSearchPanel().getSearchPanel()));
		// Upper-case BE matches Beat It and Bedtime, so case is ignored.
		assertEquals(List.of("Beat It", "Bedtime"), shown(tree, search, "BE"));
		// Narrowing from BE to bea leaves one title.
		assertEquals(List.of("Beat It"), shown(tree, search, "bea"));
		// Spaces around the text are ignored, and e matches É.
		assertEquals(List.of("Été"), shown(tree, search, " ete "));
		// Empty text widens the filter to every song again, with Été sorted after Calm.
		assertEquals(List.of("Beat It", "Bedtime", "Calm", "Été"), shown(tree, search, ""));

		JComboBox<?> grouping = program.waitFor(JComboBox.class,
				combo -> SwingUtilities.isDescendingFrom(combo, panel.getGroupingAndSearchPanel().getGroupingPanel()));
		// Set on the event thread; the combo box holds GroupingOption values.
		SwingUtilities.invokeAndWait(() -> grouping.setSelectedItem(GroupingOption.AUTHOR));
		// Added after grouping is chosen, so the grouped view must take in a new song as well.
		program.addToLibrary(RunningProgram.tone(dir.resolve("5.wav"), 1, "title=Dance", "artist=ABBA"));
		List<String> groups = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < tree.getChildCount(tree.getRoot()); i++) {
				Object group = tree.getChild(tree.getRoot(), i);
				groups.add(group + "=" + children(tree, group));
			}
		});
		// Not specified comes first, and ABBA and Abba are separate groups with the upper-case one
		// first; each group's string form is its author name.
		assertEquals(List.of("Not specified=[Calm]", "ABBA=[Dance]", "Abba=[Beat It, Bedtime]", "Zed=[Été]"), groups);
	}

	private static List<String> shown(TreeModel tree, JTextField search, String text) throws Exception {
		List<String> titles = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> search.setText(text));
		// Read in a second event-thread task, after the one that set the text has run.
		SwingUtilities.invokeAndWait(() -> titles.addAll(children(tree, tree.getRoot())));
		return titles;
	}

	private static List<String> children(TreeModel tree, Object parent) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tree.getChildCount(parent); i++) {
			// Each child is cast to Song, so the node passed in must hold songs: the root while
			// ungrouped, or an author group.
			titles.add(((Song) tree.getChild(parent, i)).getTitle());
		}
		return titles;
	}
}
