/*
 * Each test links ffmpeg and ffprobe under a fresh temporary base folder and points FileUtils at
 * it, so the program finds its decoder there. The ffmpeg on the PATH generates sine tones as test
 * files. SongFactory then reads their tags, and FFMpegAudioInputStream's byte counts are checked.
 * Together the assertions fix 44100 frames per second and two bytes per frame, that is 88200 bytes
 * per second. The last test deletes the linked ffmpeg to see the failure come out as IOException.
 */
package org.solridor.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solridor.FileUtils;
import org.solridor.RunningProgram;
import org.solridor.Song;
import org.solridor.SongFactory;

/**
 * Songs read through Debian's ffmpeg, found where the program looks for it under the base folder:
 * tags (or the file name) and duration of wav, mp3 and ogg files, and the decoded sound with a seek,
 * always at 44.1 kHz.
 */
class FFMpegAudioTest {

	@TempDir
	Path base;

	@BeforeEach
	void linkFFMpeg() throws Exception {
		RunningProgram.linkFFMpeg(base);
		FileUtils.setApplicationBaseFolder(base.toString());
	}

	@Test
	void readsTagsAndDecodesWithSeek() throws Exception {
		for (String extension : new String[] { "wav", "mp3", "ogg" }) {
			File file = base.resolve("tone." + extension).toFile();
			Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=3",
					"-metadata", "title=Tone", "-metadata", "artist=Band", file.getPath()).inheritIO().start();
			assertEquals(0, p.waitFor());
			Song song = SongFactory.createFromFileFFMpeg(file);
			// Ogg keeps its tags on the stream, not in the format section, so the file name is used.
			boolean ogg = extension.equals("ogg");
			assertEquals(ogg ? "tone" : "Tone", song.getTitle(), extension);
			assertEquals(ogg ? null : "Band", song.getAuthor(), extension);
			// Any duration from 2 to 3 passes for the 3-second tone.
			assertTrue(song.getDuration() >= 2 && song.getDuration() <= 3, extension);
		}

		try (FFMpegAudioInputStream in = new FFMpegAudioInputStream(base.resolve("tone.wav").toFile())) {
			// 3 s at 44100 Hz is 132300 frames; skipping 2 * 88200 = 176400 bytes leaves one
			// second, 88200 bytes, give or take 1000.
			assertEquals(3 * 44100, in.getFrameLength());
			assertEquals(2 * 88200, in.skip(2 * 88200));
			long rest = 0;
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) > 0;) {
				rest += read;
			}
			assertEquals(88200, rest, 1000);
		}
	}

	@Test
	void decodesAt44100HzWhateverTheSourceRate() throws Exception {
		File file = base.resolve("tone48k.wav").toFile();
		Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=2",
				file.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		try (FFMpegAudioInputStream in = new FFMpegAudioInputStream(file)) {
			long total = 0;
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) > 0;) {
				total += read;
			}
			// The source is 48 kHz, yet 2 s must come out as 176400 bytes, within 2.
			assertEquals(2 * 88200, total, 2);
		}
	}

	@Test
	void singleBytesAreUnsignedAndEndWithMinusOneAndAMissingDecoderIsAnIOException() throws Exception {
		File file = base.resolve("short.wav").toFile();
		Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=0.05",
				file.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		try (FFMpegAudioInputStream in = new FFMpegAudioInputStream(file)) {
			boolean highByte = false;
			// 0.05 s at 44100 Hz is 2205 frames, read as 4410 single bytes; each must lie in
			// 0..255, at least one above 127, and the next read gives -1.
			for (int i = 0; i < 2 * 2205; i++) {
				int b = in.read();
				assertTrue(b >= 0 && b <= 255, "byte " + i + " = " + b);
				highByte |= b > 127;
			}
			assertTrue(highByte);
			assertEquals(-1, in.read());
		}

		// Construction still succeeds without the decoder; the IOException only comes on first
		// use, from available or read.
		Files.delete(base.resolve("App/native_exec/linux/ffmpeg"));
		try (FFMpegAudioInputStream in = new FFMpegAudioInputStream(file)) {
			assertThrows(IOException.class, in::available);
		}
		try (FFMpegAudioInputStream in = new FFMpegAudioInputStream(file)) {
			assertThrows(IOException.class, () -> in.read(new byte[16]));
		}
	}
}
