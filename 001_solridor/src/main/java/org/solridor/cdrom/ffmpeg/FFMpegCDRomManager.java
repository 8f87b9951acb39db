/*
 * Reads audio CDs by running external ffmpeg tools against the path of an FFMpegCDRomDrive. Track
 * listing runs the probe executable twice: first with -show_streams to confirm there is an audio
 * stream, then with -show_chapters to turn each chapter block into a CDRomTrack. Reading requires
 * acquireHandle first, which creates a status for that drive. readAudioData then keeps one ffmpeg
 * process per drive piping raw 16-bit little-endian PCM, and restarts it whenever the track
 * changes or the requested offset does not continue from the previous read. releaseHandle drops
 * the status and destroys any running process; drive listing comes from the subclass.
 */
package org.solridor.cdrom.ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.solridor.audio.FFMpegUtils;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomManager;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.cdrom.CDRomUtils;
import org.solridor.util.StreamLogger;

public abstract class FFMpegCDRomManager
		implements CDRomManager
{
	private static final Logger log = Logger
			.getLogger(FFMpegCDRomManager.class);
	/**
	 * One status per acquired drive, found through drive equality, so two drive objects with the
	 * same path share an entry; every access locks the map itself.
	 */
	private Map<CDRomDrive, FFMpegCDStatus> statuses = new HashMap<>();
	/**
	 * Formats seconds with up to six decimals and no trailing zeros, for example 12.5 becomes
	 * 12.5; it is locked during use in readAudioData because DecimalFormat is not thread-safe.
	 */
	private DecimalFormat format;

	public FFMpegCDRomManager()
	{
		this.format = new DecimalFormat("##0.######");
	}

	public boolean alreadyIncludes150Gap()
	{
		return false;
	}

	public void acquireHandle(CDRomDrive drive)
			throws IOException
	{
		synchronized (this.statuses) {
			// A drive holds at most one handle; a second acquire before a release fails.
			if (this.statuses.containsKey(drive)) {
				throw new IOException(drive + " already acquired");
			}
			FFMpegCDStatus status = new FFMpegCDStatus();
			this.statuses.put(drive, status);
		}
	}

	public void releaseHandle(CDRomDrive drive)
	{
		synchronized (this.statuses) {
			FFMpegCDStatus status = this.statuses.remove(drive);
			// The process is still null if no audio has been read since the acquire.
			if ((status != null) && (status.process != null)) {
				status.process.destroy();
			}
		}
	}

	public CDRomTrack[] getAudioTracks(CDRomDrive drive)
			throws IOException
	{
		FFMpegCDRomDrive ffmpegDrive = (FFMpegCDRomDrive) drive;
		String path = FFMpegUtils.getFFMpegProbeExecutable();

		Process process = Runtime.getRuntime().exec(
				new String[]{path, "-f", "libcdio", "-show_streams",
						ffmpegDrive.getPath()});
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		try {
			boolean isAudioCD = false;
			String line;
			while ((line = reader.readLine()) != null) {
				log.debug(line);
				// Stops at the first audio stream line and ignores the rest of the probe output.
				if (line.contains("codec_type=audio")) {
					isAudioCD = true;
					break;
				}
			}
			reader.close();
			process.waitFor();

			// A disc without any audio stream yields null. A failure during this probe is only
			// logged, and the chapter probe still runs.
			if (!isAudioCD) {
				return null;
			}
		}
		catch (Exception exc) {
			log.error("Error: " + exc, exc);
		}

		process = Runtime.getRuntime().exec(
				new String[]{path, "-f", "libcdio", "-show_chapters",
						ffmpegDrive.getPath()});
		reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		new StreamLogger(process.getErrorStream(), process.toString());

		List<CDRomTrack> tracks = new ArrayList<>();
		try {
			CDRomTrack currentTrack = null;
			String line;
			while ((line = reader.readLine()) != null) {
				log.debug(line);

				// A [CHAPTER] line starts a new track, and the following key lines fill it in. A
				// non-numeric value makes parseInt throw, which the catch below turns into a null
				// result.
				if (line.contains("[CHAPTER]")) {
					currentTrack = new CDRomTrack();
				} else if (line.startsWith("id=")) {
					int trackIndex = Integer.parseInt(line
							.substring("id=".length()));
					// Chapter ids are zero-based, so id=0 becomes track 1.
					currentTrack.setTrackNumber(trackIndex + 1);
				} else if (line.startsWith("start=")) {
					int startFrame = Integer.parseInt(line
							.substring("start=".length()));
					currentTrack
							.setStartMSF(CDRomUtils.framesToMSF(startFrame));
				} else if (line.startsWith("end=")) {
					int endFrame = Integer.parseInt(line.substring("end="
							.length()));
					currentTrack.setEndMSF(CDRomUtils.framesToMSF(endFrame));
				} else if (line.contains("[/CHAPTER]")) {
					// A track is kept only once its closing [/CHAPTER] line is seen.
					tracks.add(currentTrack);
				}
			}
			reader.close();
			process.waitFor();
			// Returns an empty array when the probe lists no chapters.
			return tracks.toArray(new CDRomTrack[0]);
		}
		catch (Exception exc) {
			log.error("Error: " + exc, exc);
		}
		return null;
	}

	public int readAudioData(CDRomDrive drive, CDRomTrack track, int offset,
			byte[] buffer)
			throws IOException
	{
		FFMpegCDStatus status = null;
		FFMpegCDRomDrive ffmpegDrive = (FFMpegCDRomDrive) drive;
		synchronized (this.statuses) {
			status = this.statuses.get(drive);
		}
		if (status == null) {
			throw new IOException("Handle to acquired on " + drive);
		}
		// Tracks are compared by reference, so passing a different track object stops the running
		// process even if its times are the same.
		if ((status.currentTrack != track) && (status.process != null)) {
			log.debug("New Track");
			status.process.destroy();
			status.process = null;
			status.currentTrack = null;
			status.is = null;
		}
		// Same track but not continuing from the last read, for example after a seek, so the
		// stream is restarted at the new offset.
		if ((status.currentTrack == track)
				&& (status.currentTrackOffset != offset) && (status.process != null)) {
			log.debug("Offset Changed: was=" + status.currentTrackOffset
					+ " new=" + offset);
			status.process.destroy();
			status.process = null;
			status.currentTrack = null;
			status.is = null;
		}
		if (status.process == null) {
			status.currentTrack = track;
			String startTimeS = null;
			String durationS = null;
			synchronized (this.format) {
				double startTime = CDRomUtils
						.msfToSeconds(track.getStartMSF());
				// 176400 bytes make one second of 16-bit stereo audio at 44.1 kHz
				startTime += offset / 176400.0;
				startTimeS = this.format.format(startTime);

				double endTime = CDRomUtils.msfToSeconds(track.getEndMSF());
				// An offset beyond the track end returns -1 without starting a process.
				if (startTime > endTime) {
					return -1;
				}
				durationS = this.format.format(endTime - startTime);
			}
			// Seeks with -ss, limits the length with -t to the rest of the track, and writes raw
			// little-endian signed 16-bit PCM to stdout.
			status.process = Runtime.getRuntime().exec(
					new String[]{FFMpegUtils.getFFMpegExecutable(), "-ss",
							startTimeS, "-t", durationS, "-f", "libcdio", "-i",
							ffmpegDrive.getPath(), "-f", "s16le", "-acodec",
							"pcm_s16le", "pipe:1"});
			status.is = status.process.getInputStream();
			new StreamLogger(status.process.getErrorStream(), status.process.toString());
		}
		// If read returns -1, the stored offset becomes offset - 1, so a later call at the same
		// offset no longer matches and starts a fresh process.
		int nbRead = status.is.read(buffer);
		status.currentTrackOffset = (offset + nbRead);
		return nbRead;
	}

	/**
	 * Per-drive decoding state: the running ffmpeg process, its output stream, the track it
	 * decodes, and the byte offset the next sequential read must ask for.
	 */
	private class FFMpegCDStatus
	{
		private Process process;
		private InputStream is;
		private CDRomTrack currentTrack;
		private int currentTrackOffset;
	}
}
