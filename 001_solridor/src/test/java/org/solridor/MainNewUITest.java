/*
 * Two end-to-end checks of start-up state. The first launches MainNewUI as a separate JVM with a
 * fresh home and the temporary folder as base, waits for its log to show the installation ID, then
 * points this JVM at the same home and expects the database to refuse a second user. The second
 * checks that French and English offer the same text keys and that a language written to the
 * properties survives reloading them.
 */
package org.solridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.db.DatabaseManager;
import org.solridor.db.DatabaseNotAvailableException;
import org.solridor.text.Locale;
import org.solridor.text.TextRepository;

/**
 * Starts the program as README says and checks that a second instance finds the database taken,
 * then checks the language setting that the options panel writes.
 */
class MainNewUITest {

	@TempDir
	Path dir;

	@Test
	void startsAndRefusesASecondInstance() throws Exception {
		Path home = Files.createDirectories(dir.resolve("home"));
		Path log = dir.resolve("out.log");
		// Output and errors share one file, which serves both as the readiness signal and as the
		// failure message.
		Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), "org.solridor.MainNewUI", dir.toString())
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try {
			// Waits at most a minute; if the line never appears, the loop just ends and the
			// isAlive check below decides.
			long end = System.currentTimeMillis() + 60000;
			while (!Files.readString(log).contains("Installation ID") && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			Thread.sleep(2000);
			assertTrue(first.isAlive(), Files.readString(log));

			System.setProperty("user.home", home.toString());
			// This JVM now reads the same per-user folder as the child process.
			assertThrows(DatabaseNotAvailableException.class, () -> DatabaseManager.getInstance().initialize());
		} finally {
			// The child is killed even when an assertion fails, and waited for so it has exited
			// before the temporary folder is cleaned up.
			first.destroy();
			first.waitFor();
		}
	}

	@Test
	void languageChoiceIsListedAndKeptForTheNextStart() throws Exception {
		List<Locale> locales = TextRepository.getAvailableLocales();
		// Locales are equal by code alone, so an empty name is enough to look one up.
		assertTrue(locales.contains(new Locale("fr", "")) && locales.contains(new Locale("en", "")), locales.toString());
		assertEquals(TextRepository.getLocalizedStrings("fr").keySet(), TextRepository.getLocalizedStrings("en").keySet());

		ApplicationContext.initProperties(dir.toFile());
		ApplicationContext.setProperty("lang", "en");
		// Loading the properties again from the same folder stands for the next start, so the
		// value must come back from the file.
		ApplicationContext.initProperties(dir.toFile());
		String lang = ApplicationContext.getProperty(SolridorProperties.LANG, "fr");
		TextRepository.initForLocalization(lang);
		assertEquals("Music Manager", TextRepository.getText("MainFrameTitle"));
	}
}
