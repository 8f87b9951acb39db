/*
 * One test walks a single running program through four library updates, checking each against the
 * database singleton and the library tree model. Tone files in a nested folder beside a text file
 * are added; a file created later is found by Refresh; the same folder is added again; then a
 * 60-file folder is picked in the file chooser, its scan cancelled and Refresh pressed in one
 * event-thread task. The counts carried from step to step (2, 3, 3, 3) depend on this order.
 */
package org.solridor.newgui.addfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.db.DatabaseManager;
import org.solridor.db.ScannedFolder;
import org.solridor.newgui.panels.OKPanel;

/**
 * A folder added through the load button: its songs (in sub-folders too, other files left out) go
 * to the database and the library tree and the folder is kept; refresh finds a file added later,
 * and adding the same folder again finds nothing new; a scan cancelled just before a refresh adds
 * nothing.
 */
class AddFolderControllerTest {

	@TempDir
	Path dir;

	@Test
	void addsAFolderAndRefreshFindsFilesAddedLater() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		// createDirectories returns music/rock, so a.wav sits one level below the folder that is
		// added and b.mp3 sits directly in it.
		Path music = Files.createDirectories(dir.resolve("music/rock"));
		RunningProgram.tone(music.resolve("a.wav"), 2, "title=Alpha");
		RunningProgram.tone(music.getParent().resolve("b.mp3"), 2, "title=Beta");
		// Not audio, so it must not show up among the titles.
		Files.writeString(music.resolve("notes.txt"), "not music");

		program.addToLibrary(dir.resolve("music"));
		// Compared as a set, because scan order is not fixed.
		assertEquals(Set.of("Alpha", "Beta"), titles());
		// The folder is kept once, as the exact path given to addToLibrary.
		assertEquals(List.of(dir.resolve("music").toString()),
				DatabaseManager.getInstance().getScannedFolders().stream().map(ScannedFolder::getPath).toList());
		TreeModel tree = program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel().getSongTreePanel()
				.getTree().getModel();
		// The tree fills after the database, so its root is polled until it has two children.
		RunningProgram.waitUntil(() -> tree.getChildCount(tree.getRoot()) == 2, "two songs in the tree");

		// Created after the first scan, so only the refresh can find it.
		RunningProgram.tone(music.resolve("c.ogg"), 2, "title=Gamma");
		SwingUtilities.invokeAndWait(program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel()
				.getRefreshButton()::doClick);
		// Refresh ends in an OK panel that must be dismissed before the next step.
		program.waitFor(OKPanel.class);
		program.click("OK");
		assertEquals(3, titles().size());
		RunningProgram.waitUntil(() -> tree.getChildCount(tree.getRoot()) == 3, "three songs in the tree");

		// Adding the kept folder again must neither duplicate songs nor store a second folder row.
		program.addToLibrary(dir.resolve("music"));
		assertEquals(3, DatabaseManager.getInstance().getSongs().size());
		assertEquals(1, DatabaseManager.getInstance().getScannedFolders().size());

		Path many = Files.createDirectories(dir.resolve("many"));
		// 60 copies of a.wav, so that the cancel below can land while the scan is still busy.
		for (int i = 0; i < 60; i++) {
			Files.copy(music.resolve("a.wav"), many.resolve(i + ".wav"));
		}
		SwingUtilities.invokeAndWait(program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel()
				.getLoadButton()::doClick);
		JFileChooser chooser = program.waitFor(JFileChooser.class);
		// Selecting and approving in one event-thread task closes the chooser with the new folder
		// as its only choice.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { many.toFile() });
			chooser.approveSelection();
		});
		ScanFolderPanel scan = program.waitFor(ScanFolderPanel.class);
		// Cancel and Refresh run in the same event-thread task, so the refresh starts right after
		// the cancel with no other event in between.
		SwingUtilities.invokeAndWait(() -> {
			scan.getCancelButton().doClick();
			program.applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel().getRefreshButton().doClick();
		});
		program.waitFor(OKPanel.class);
		program.click("OK");
		// Gives a scan that did not stop on cancel time to write songs before the count is
		// checked.
		Thread.sleep(3000);
		// Still 3: none of the 60 copies reached the database.
		assertEquals(3, DatabaseManager.getInstance().getSongs().size());
	}

	private static Set<String> titles() throws Exception {
		// Titles are collected into a set, so duplicate titles collapse and a size taken from it
		// counts distinct titles.
		return DatabaseManager.getInstance().getSongs().stream().map(Song::getTitle).collect(Collectors.toSet());
	}
}
