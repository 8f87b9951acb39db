/*
 * Drops tone files onto buttons, given by bank and button index, in a running program, then reads
 * the current playlist from ApplicationContext and the songs from the database. Only first.wav is
 * in the library beforehand, so dropping second.wav must add it. Dropping first.wav again on (2,
 * 5) opens a yes/no panel and sets nothing until Yes. The capacity text is checked after each
 * accepted drop.
 */
package org.solridor.newgui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.ApplicationContext;
import org.solridor.PlayList;
import org.solridor.RunningProgram;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.panels.ErrorPanel;
import org.solridor.newgui.panels.YesNoPanel;

/**
 * Songs dropped on buttons of two banks: each lands on its button (a new file also in the library)
 * and the capacity text shows the time left; a song already in the playlist asks first; a file
 * that is no audio is refused.
 */
class DNDControllerTest {

	@TempDir
	Path dir;

	@Test
	void dropsSongsOnButtonsOfTwoBanks() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path music = Files.createDirectories(dir.resolve("music"));
		// Lengths 60 and 30; dropping the 60-long tone a second time lowers the time available by
		// exactly one minute, from 06:44:17 to 06:43:17.
		Path first = RunningProgram.tone(music.resolve("first.wav"), 60, "title=First");
		Path second = RunningProgram.tone(music.resolve("second.wav"), 30, "title=Second");
		program.addToLibrary(first);

		program.drop(0, 0, first);
		program.drop(1, 2, second);
		PlayList playList = ApplicationContext.getCurrentPlayList();
		assertEquals("First", playList.getSong(0, 0).getTitle());
		assertEquals("Second", playList.getSong(1, 2).getTitle());
		// 2, because second.wav entered the library through the drop alone.
		assertEquals(2, DatabaseManager.getInstance().getSongs().size());
		program.waitFor(JLabel.class, label -> "First".equals(label.getText()));
		program.waitFor(JProgressBar.class, bar -> "Time available: 06:44:17".equals(bar.getString()));

		program.drop(2, 5, first);
		// The slot stays empty while the question is open.
		assertTrue(program.waitFor(YesNoPanel.class).isShowing());
		assertNull(playList.getSong(2, 5));
		// The message names where the song already is: button (0, 0) is called the first button of
		// the blue bank.
		program.waitFor(JLabel.class, label -> String.valueOf(label.getText()).contains("first button of the blue bank"));
		program.click("Yes");
		assertEquals("First", playList.getSong(2, 5).getTitle());
		// The song is now on both buttons; it was copied, not moved.
		assertEquals("First", playList.getSong(0, 0).getTitle());
		program.waitFor(JProgressBar.class, bar -> "Time available: 06:43:17".equals(bar.getString()));

		// writeString returns the path, so the text file is created and dropped in one step.
		program.drop(3, 0, Files.writeString(music.resolve("notes.txt"), "not music"));
		program.waitFor(ErrorPanel.class);
		// Refused, so bank 3 button 0 stays empty.
		assertNull(playList.getSong(3, 0));
	}
}
