/*
 * Decodes an audio file into 16-bit little-endian signed mono PCM at 44100 Hz by piping it through
 * an external ffmpeg process, and exposes that output as an AudioInputStream. The frame length is
 * measured in the constructor by running the probe tool and reading its duration line. Decoding
 * starts lazily on the first available() or read() call. A skip() of more than one second restarts
 * ffmpeg at a later start time, and position keeps the byte offset that both paths share. A failed
 * process start sets errorOccurred, after which reads throw.
 */
package org.solridor.audio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.apache.log4j.Logger;
import org.solridor.Utils;
import org.solridor.util.StreamLogger;

public class FFMpegAudioInputStream extends AudioInputStream {

	private static final Logger log = Logger.getLogger(FFMpegAudioInputStream.class);

	/**
	 * One frame is one 2-byte mono sample, so one second of audio is 44100 * 2 = 88200 bytes, the
	 * figure behind the arithmetic in startProcess and skip.
	 */
	private static final AudioFormat FINAL_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED ,
			44100f,16,1,2,44100,false);

	private File file;

	private Process process = null;

	private InputStream inputStream = null;

	private boolean errorOccurred = false;

	/**
	 * Byte offset in the decoded PCM of the next byte to be read. It is set to the whole-second
	 * start offset on each process start and advanced by each successful read.
	 */
	private long position = 0;

	public FFMpegAudioInputStream(File file) {
		// The length has to be known before super runs, so it comes from a static helper; -1,
		// meaning unknown length, is passed when probing fails.
		super(null,FINAL_FORMAT,getLength(file));
		this.file = file;
	}

	/**
	 * Runs the probe tool with -show_format and scans its standard output for the first
	 * "duration=" line, turning seconds into frames: "duration=3.5" gives 3.5 * 44100 = 154350. It
	 * returns -1 if no such line appears or any exception is thrown.
	 */
	private static final long getLength(File file) {
		String filePath = file.getAbsolutePath();
		try {
			Process process = Runtime.getRuntime().exec(new String[] {FFMpegUtils.getFFMpegProbeExecutable(),
					filePath,
					"-show_format"});
			log.info("FFMpeg Process Started:"+process);
			new StreamLogger(process.getErrorStream(),process.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line =  null;
			long duration =  -1;
			while( (line = reader.readLine()) != null) {

				log.debug("Line: "+line);

				if(line.startsWith("duration=")) {
					String durationText = line.substring("duration=".length());
					double durationSeconds = Double.parseDouble(durationText);
					duration = (long)(durationSeconds * FINAL_FORMAT.getSampleRate());
					log.info("Duration found for "+filePath+": "+durationText+" => "+duration);
					break;
				}
			}
			reader.close();
			process.waitFor();
			log.info("Result: "+process.exitValue());
			return duration;
		} catch(Exception exc) {
			log.error("Error: "+exc,exc);
			return -1;
		}

	}

	private void startProcess(long toSkip) {
		// toSkip is a byte offset in 16-bit mono PCM at 44100 Hz
		int hoursToSkip    = (int)(toSkip / (3600L * 44100 * 2));
		// Each unit's remainder feeds the next smaller unit. Whatever is left below one second is
		// dropped, so ffmpeg always starts on a whole second.
		long remaining = toSkip % (3600L * 44100 * 2);
		int minutesToSkip  = (int)(remaining / (60L * 44100 * 2));
		remaining          = remaining % (60L * 44100 * 2);
		int secondsToSkip  = (int)(remaining / (44100L * 2));
		log.info("Start Process ToSkip="+toSkip+" Hours="+hoursToSkip+" Minutes="+minutesToSkip+" Seconds="+secondsToSkip);

		// Example: toSkip 400000 gives 0 hours, 0 minutes and 400000 / 88200 = 4 seconds, so
		// ffmpeg starts at 00:00:04 and position becomes 352800. The 47200 bytes still missing are
		// read off by skip().
		position = hoursToSkip * 44100 * 2 * 60 * 60 + minutesToSkip  * 44100 * 2 * 60 + secondsToSkip  * 44100 * 2;

		String filePath = file.getAbsolutePath();
		try {
			process = Runtime.getRuntime().exec(new String[] {FFMpegUtils.getFFMpegExecutable(),
					"-i",
					filePath,
					"-f",
					"s16le",
					"-acodec",
					"pcm_s16le",
					"-ac",
					"1",
					"-ar",
					"44100",
					"-ss",
					Utils.to2Digits(hoursToSkip)+":"+Utils.to2Digits(minutesToSkip)+":"+Utils.to2Digits(secondsToSkip),
					"pipe:1"});
			log.info("FFMpeg Process Started:"+process);
			// Reads of ffmpeg's standard output go through a 1 MiB buffer.
			inputStream = new BufferedInputStream(process.getInputStream(),1024 * 1024);
			new StreamLogger(process.getErrorStream(),process.toString());
		} catch(Exception exc) {
			log.error("Error: "+exc,exc);
			errorOccurred = true;
		}
	}

	@Override
	public int available() throws IOException {
		if(inputStream == null && !errorOccurred) {
			startProcess(0);
		}
		if(errorOccurred) {
			throw new IOException("Error occured while playing the file");
		}
		return inputStream.available();
	}

	@Override
	public void close() throws IOException {
		log.info("Closing FFMpeg Stream "+this+" Process:"+process);
		// Only the process is ended; skip() calls this just before startProcess replaces
		// inputStream with the new process's output.
		if(process != null) {
			process.destroy();
		}
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(int readLimit) {}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		if(read(b) == -1) {
			return -1;
		}
		return b[0] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(inputStream == null && !errorOccurred) {
			startProcess(0);
		}
		if(errorOccurred) {
			throw new IOException();
		}
		int nbRead = inputStream.read(b,off,len);
		if(nbRead == -1) {
			try {
				if(process.waitFor() != 0) {
					errorOccurred = true;
					log.error("End of Stream with error");
					throw new IOException();
				}
			} catch(InterruptedException e) {
				log.error("Error: "+e,e);
				Thread.currentThread().interrupt();
				throw new IOException(e);
			}
			log.info("End of Stream without error");
		} else {
			position += nbRead;
		}
		return nbRead;
	}

	@Override
	public void reset() throws IOException {
	}

	@Override
	public long skip(long n) throws IOException {
		long toSkip  = n;
		long skipped = 0;
		if(n > 88200) {
			log.info("Skipping "+n+" Position="+position);

			long targetPosition = position + n;

			close();
			startProcess(targetPosition);

			toSkip  = targetPosition - position;

			skipped += n - toSkip;

		}
		byte[] tmp = new byte[(int)toSkip];

		return skipped +read(tmp);
	}
}
