/*
 * One test drives the playlist toolbar of a running program and checks each step two ways: through
 * the current playlist in ApplicationContext and through the ids stored in the database. choose
 * presses a toolbar button, or with null uses a dialog that is already open, and waits until the
 * dialog panel's first component shows again. saved maps stored titles to their ids in title
 * order. Each step builds on the playlists the one before left, so the steps pass only in this
 * order.
 */
package org.solridor.newgui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.ApplicationContext;
import org.solridor.PlayList;
import org.solridor.RunningProgram;
import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.newgui.panels.ConfirmOpenPlayListPanel;
import org.solridor.newgui.panels.ErrorPanel;
import org.solridor.newgui.playlist.PlayListToolbarPanel;

/**
 * Playlists through the toolbar: open-or-create a new one, save it, save it under another name,
 * open the first again (after a change, the program asks first), delete it; a save that the
 * database refuses (a name longer than it keeps) is shown as an error, also when it comes before
 * opening another, and the edits stay.
 */
class PlayListPanelFullControllerTest {

	@TempDir
	Path dir;

	@Test
	void createsSavesUnderAnotherNameOpensAndDeletes() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path song = RunningProgram.tone(dir.resolve("song.wav"), 1, "title=Song");
		PlayListToolbarPanel toolbar = program.applicationPanel.getMainPanel().getPlayListFullPanel().getToolBarPanel();

		// Party does not exist yet, so this creates it.
		choose(program, toolbar.getLoadPlayListButton(), "Party", "Open or create");
		assertEquals("Party", ApplicationContext.getCurrentPlayList().getTitle());
		program.drop(0, 1, song);
		// Saved under the open name, then under a new one; the id check below shows the second
		// save stores a copy and makes it current.
		choose(program, toolbar.getSavePlayListButton(), "Party", "Save");
		choose(program, toolbar.getSavePlayListButton(), "Party copy", "Save");
		TreeMap<String, Long> saved = saved();
		// TreeMap keys are sorted, so the list order is fixed.
		assertEquals(List.of("Party", "Party copy"), List.copyOf(saved.keySet()));
		assertEquals(saved.get("Party copy"), ApplicationContext.getCurrentPlayList().getId());
		// Both stored playlists hold the song dropped at (0, 1).
		for (long id : saved.values()) {
			assertEquals("Song", DatabaseManager.getInstance().loadPlayList(id).getSong(0, 1).getTitle());
		}

		// An unsaved change, so the next open asks first.
		program.drop(0, 2, RunningProgram.tone(dir.resolve("other.wav"), 1, "title=Other"));
		SwingUtilities.invokeAndWait(toolbar.getLoadPlayListButton()::doClick);
		program.waitFor(ConfirmOpenPlayListPanel.class);
		// No drops the change and the open dialog follows, so choose gets null instead of a
		// button.
		program.click("No");
		choose(program, null, "Party", "Open or create");
		PlayList opened = ApplicationContext.getCurrentPlayList();
		assertEquals(saved.get("Party"), opened.getId());
		assertEquals("Song", opened.getSong(0, 1).getTitle());
		// The song dropped before the No is not in the reopened playlist.
		assertEquals(null, opened.getSong(0, 2));

		choose(program, toolbar.getDeletePlayListButton(), "Party", "Delete");
		assertEquals(List.of("Party copy"), List.copyOf(saved().keySet()));
		// The deleted playlist is no longer the current one.
		assertNotEquals(saved.get("Party"), ApplicationContext.getCurrentPlayList().getId());

		// 300 characters, longer than the database keeps for a title; opening under this name
		// works, and only saving it fails.
		String tooLong = "x".repeat(300);
		SwingUtilities.invokeAndWait(toolbar.getLoadPlayListButton()::doClick);
		program.waitFor(ConfirmOpenPlayListPanel.class);
		program.click("No");
		choose(program, null, tooLong, "Open or create");
		program.drop(0, 0, song);
		// Saved by hand under the same long name; the database refuses it and an error panel
		// shows.
		SwingUtilities.invokeAndWait(toolbar.getSavePlayListButton()::doClick);
		JComboBox<?> names = program.waitFor(JComboBox.class);
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem(tooLong));
		program.click("Save");
		program.waitFor(ErrorPanel.class);
		program.click("OK");
		SwingUtilities.invokeAndWait(toolbar.getLoadPlayListButton()::doClick);
		program.waitFor(ConfirmOpenPlayListPanel.class);
		// Yes saves before opening, which fails the same way; the failed save stops the open, so
		// the long-named playlist and its song stay current.
		program.click("Yes");
		program.waitFor(ErrorPanel.class);
		program.click("OK");
		assertEquals(tooLong, ApplicationContext.getCurrentPlayList().getTitle());
		assertEquals("Song", ApplicationContext.getCurrentPlayList().getSong(0, 0).getTitle());
		// Neither failed save left a stored playlist.
		assertEquals(List.of("Party copy"), List.copyOf(saved().keySet()));
	}

	/** Presses the toolbar button (if any), puts the name in the dialog's list and confirms. */
	private static void choose(RunningProgram program, JButton button, String name, String confirm) throws Exception {
		// null means the dialog is already open from an earlier step.
		if (button != null) {
			SwingUtilities.invokeAndWait(button::doClick);
		}
		JComboBox<?> names = program.waitFor(JComboBox.class);
		// A name not yet in the list is set the same way, which is how new titles are entered.
		SwingUtilities.invokeAndWait(() -> names.setSelectedItem(name));
		program.click(confirm);
		// Returns only once the dialog is gone and the dialog panel's first component shows again,
		// so the next step never meets the old dialog.
		RunningProgram.waitUntil(() -> program.dialogPanel.getComponent(0).isShowing(), "back to the application");
	}

	private static TreeMap<String, Long> saved() throws Exception {
		TreeMap<String, Long> ids = new TreeMap<>();
		// A duplicate title would keep only the last id read.
		for (PlayListId id : DatabaseManager.getInstance().getPlayListIds()) {
			ids.put(id.getTitle(), id.getId());
		}
		return ids;
	}
}
