package org.solridor.cdrom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.FileUtils;
import org.solridor.RunningProgram;

/**
 * Reading the first track (5 s) of the stand-in disc through the buffer: a start past the end gives
 * the end of the stream, and a later start at 2.5 s still reads the rest of the track from there.
 */
class CDAudioBufferTest {

	@TempDir
	Path dir;

	@Test
	void startsAgainAfterTheEndAtAFractionOfASecond() throws Exception {
		RunningProgram.linkFFMpeg(dir);
		FileUtils.setApplicationBaseFolder(dir.toString());
		assertEquals(0, new ProcessBuilder("bash", "../stubs/cdrom/make-disc.sh", dir.resolve("disc").toString())
				.inheritIO().start().waitFor());
		System.setProperty("solridor.cdrom.info", dir.resolve("disc/cdrom-info").toString());
		CDRomManager manager = CDRomManagerFactory.getCDRomManager();
		CDRomDrive drive = manager.getCDRomDrives()[0];
		CDAudioBuffer buffer = new CDAudioBuffer(drive, manager.getAudioTracks(drive)[0]);
		try {
			buffer.setNewStartingPosition(10 * 176400);
			assertNull(buffer.getNextBuffer());
			buffer.setNewStartingPosition(2 * 176400 + 88200);
			long read = 0;
			for (byte[] chunk; (chunk = buffer.getNextBuffer()) != null;) {
				read += chunk.length;
			}
			assertEquals(2 * 176400 + 88200, read, 2 * 2352);
		} finally {
			buffer.dispose();
		}
	}
}
