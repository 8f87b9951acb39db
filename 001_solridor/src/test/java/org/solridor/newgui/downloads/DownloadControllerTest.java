/*
 * Sets up the properties, texts and database by hand instead of starting the whole program, serves
 * a folder on port 80, and builds a frame whose application panel and dialog panel
 * DownloadController reports into. The version check is made once, and its result feeds two
 * controllers in turn: the first runs with the server stopped, the second after a new server is
 * started on the same folder. waitFor polls the application panel's direct children for a panel of
 * the wanted class.
 */
package org.solridor.newgui.downloads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.ApplicationContext;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.ApplicationPanel;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.LayeredPanel;
import org.solridor.stubs.StubServer;
import org.solridor.text.TextRepository;
import org.solridor.versionchecker.VersionChecker;

/**
 * A newer version on the stand-in update server (reached through the test hosts file) is
 * downloaded into Packages/ and ends in the restart panel; with the server stopped the download
 * ends in the failed panel.
 */
class DownloadControllerTest {

	@TempDir
	Path dir;

	@Test
	void downloadsNewVersionOrReportsFailure() throws Exception {
		// Set first, so the setup calls that follow run with the temporary home.
		System.setProperty("user.home", dir.resolve("home").toString());
		ApplicationContext.initProperties(Files.createDirectories(dir.resolve("home")).toFile());
		TextRepository.initForLocalization("en");
		DatabaseManager.getInstance().initialize();
		Path served = Files.createDirectories(dir.resolve("served/software/downloads/linux"));
		// The file whose content is checked after the download: two bytes, easy to compare.
		Files.write(served.resolve("201703197.zip"), new byte[] { 'P', 'K' });
		// Another zip on the server; getNewVersions must still return only 201703197, which is
		// passed on as the version list.
		Files.write(served.resolve("201703196.zip"), new byte[] { 1 });
		StubServer server = new StubServer(80, dir.resolve("served").toFile());

		VersionChecker checker = new VersionChecker();
		int[] versions = checker.getNewVersions();
		assertArrayEquals(new int[] { 201703197 }, versions);

		JFrame frame = new JFrame();
		ApplicationPanel applicationPanel = new ApplicationPanel();
		DialogPanel dialogPanel = new DialogPanel(applicationPanel, new LayeredPanel(), frame);
		// The frame is built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().add(dialogPanel);
			frame.pack();
			frame.setVisible(true);
		});

		// Stopped before the first controller, so that download cannot reach the server.
		server.stop();
		// The constructor alone starts the download; as the asserts below show, Packages/ is
		// written under dir.
		new DownloadController(frame, dialogPanel, applicationPanel, versions, checker, dir.toString());
		((DownloadFailedPanel) waitFor(applicationPanel, DownloadFailedPanel.class)).getOkButton().doClick();
		assertFalse(Arrays.stream(applicationPanel.getComponents()).anyMatch(c -> c instanceof DownloadFailedPanel));

		// A new server on the same folder and port for the second attempt.
		server = new StubServer(80, dir.resolve("served").toFile());
		new DownloadController(frame, dialogPanel, applicationPanel, versions, checker, dir.toString());
		waitFor(applicationPanel, RestartPanel.class);
		assertArrayEquals(new byte[] { 'P', 'K' }, Files.readAllBytes(dir.resolve("Packages/201703197.zip")));
		// No DOWNLOAD_IN_PROGRESS file may be left in Packages/ once the download has finished.
		assertFalse(Files.exists(dir.resolve("Packages/DOWNLOAD_IN_PROGRESS")));
		server.stop();
		frame.dispose();
	}

	/**
	 * Up to 300 polls 100 ms apart, about 30 seconds, looking only at direct children of the
	 * panel; throws an AssertionError naming the class if none appears.
	 */
	private static Component waitFor(ApplicationPanel panel, Class<?> type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Component c : panel.getComponents()) {
				if (type.isInstance(c)) {
					return c;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}
}
