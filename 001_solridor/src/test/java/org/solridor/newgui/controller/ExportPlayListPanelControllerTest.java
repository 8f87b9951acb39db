package org.solridor.newgui.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.DevicePath;
import org.solridor.RunningProgram;
import org.solridor.newgui.export.ChooseDevicePanel;
import org.solridor.newgui.panels.OKPanel;
import org.solridor.util.LuliDeviceContent.LuliSong;
import org.solridor.util.LuliDeviceContentParser;

/**
 * Export of the current playlist to a folder picked with Browse: one mono 44.1 kHz PCM file per
 * button, numbered across banks, and luli.xml naming bank, slot and song; a second export reuses
 * the file of a song already on the device and drops what the playlist no longer holds; a song
 * that cannot be encoded is left out of luli.xml, and two songs that swap buttons both stay in it.
 */
class ExportPlayListPanelControllerTest {

	@TempDir
	Path dir;

	@Test
	void exportsToAFolderDeviceAndReusesItsFiles() throws Exception {
		RunningProgram program = RunningProgram.start(dir);
		Path device = Files.createDirectories(dir.resolve("device"));
		program.drop(0, 0, RunningProgram.tone(dir.resolve("a.wav"), 2, "title=A"));
		Path b = RunningProgram.tone(dir.resolve("b.wav"), 3, "title=B");
		program.drop(1, 1, b);

		export(program, device);
		assertEquals(List.of("00.pcm", "07.pcm", "luli.xml"), List.copyOf(new TreeSet<>(List.of(device.toFile().list()))));
		assertEquals(2 * 88200, Files.size(device.resolve("00.pcm")), 2000);
		assertEquals(3 * 88200, Files.size(device.resolve("07.pcm")), 2000);
		assertEquals(List.of("0/0 A", "1/1 B"), content(device));

		// marked, so that a moved file can be told from one encoded again
		Files.write(device.resolve("07.pcm"), new byte[] { 1, 2, 3 }, StandardOpenOption.APPEND);
		byte[] exported = Files.readAllBytes(device.resolve("07.pcm"));
		program.drop(0, 0, b);
		program.click("Yes");
		export(program, device);
		assertEquals(List.of("00.pcm", "07.pcm", "luli.xml"), List.copyOf(new TreeSet<>(List.of(device.toFile().list()))));
		assertArrayEquals(exported, Files.readAllBytes(device.resolve("00.pcm")));
		assertEquals(3 * 88200, Files.size(device.resolve("07.pcm")), 2000);
		assertEquals(List.of("0/0 B", "1/1 B"), content(device));

		program.drop(0, 0, dir.resolve("a.wav"));
		Path c = RunningProgram.tone(dir.resolve("c.wav"), 1, "title=C");
		program.drop(2, 2, c);
		Files.write(c, new byte[] { 1, 2, 3 });
		export(program, device);
		assertEquals(List.of("0/0 A", "1/1 B"), content(device));

		program.drop(0, 0, b);
		program.click("Yes");
		program.drop(1, 1, dir.resolve("a.wav"));
		export(program, device);
		assertEquals(List.of("0/0 B", "1/1 A"), content(device));
	}

	private static void export(RunningProgram program, Path device) throws Exception {
		SwingUtilities.invokeAndWait(program.applicationPanel.getMainPanel().getPlayListFullPanel().getToolBarPanel()
				.getExportPlayListButton()::doClick);
		ChooseDevicePanel choose = program.waitFor(ChooseDevicePanel.class);
		SwingUtilities.invokeLater(choose.getBrowseButton()::doClick);
		JFileChooser chooser = program.waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(device.toFile());
			chooser.approveSelection();
		});
		program.waitFor(OKPanel.class);
		program.click("OK");
	}

	private static List<String> content(Path device) {
		TreeSet<String> songs = new TreeSet<>();
		for (LuliSong song : LuliDeviceContentParser.parseContent(new DevicePath(null, device.toString())).getLuliSongs()) {
			songs.add(song.getBankIndex() + "/" + song.getSongIndex() + " " + song.getTitle());
		}
		return List.copyOf(songs);
	}
}
