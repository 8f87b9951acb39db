/*
 * Works out a linear gain factor for a song with two ffmpeg passes over its file. The volumedetect
 * pass gives the peak level in dB, and the ebur128 pass gives the integrated loudness in LUFS. The
 * gain brings the loudness to -23 LUFS, but it is lowered so that the gained peak stays at or
 * below 0 dB.
 */
package org.solridor.audio;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.solridor.Song;

public class FFMpegNormalizationFactorFinder implements NormalizationFactorFinder {

	private static final Logger log = Logger.getLogger(FFMpegNormalizationFactorFinder.class);

	private static final double TARGET_LEVEL = -23;

	@Override
	public double getNormalizationFactor(Song song) throws Exception {

		String 	 fileName   = song.getFileName();

		log.info("Getting Normalization Factor for "+fileName);

		// Both values stay 0 if ffmpeg prints no matching line.
		double peakDB = 0;
		double ebuR128Peak = 0;

		Process process = Runtime.getRuntime().exec(new String[] {FFMpegUtils.getFFMpegExecutable(),
				"-i",
				fileName,
				"-vn",
				"-af",
				"volumedetect",
				"-f",
				"null",
				"-"});

		int        maxVolumeIndex = -1;
		int              dbIndex  = -1;

		// ffmpeg writes the filter reports to standard error, so that is the stream parsed here.
		BufferedReader  reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		String        line =  null;
		while( (line = reader.readLine()) != null) {
			log.debug(line);
			// A line such as "max_volume: -1.5 dB" yields -1.5; if several lines match, the last
			// one wins.
			maxVolumeIndex = line.indexOf("max_volume:");
			if(maxVolumeIndex != -1) {
				line = line.substring(maxVolumeIndex + "max_volume:".length()).trim();
				dbIndex = line.indexOf(" dB");
				line = line.substring(0,dbIndex);
				peakDB = Double.parseDouble(line);
			}
		}

		if(process.waitFor() != 0) {
			throw new Exception("ffmpeg could not read "+fileName);
		}
		log.info("Peak is "+peakDB);

		process = Runtime.getRuntime().exec(new String[] {FFMpegUtils.getFFMpegExecutable(),
				"-nostats",
				"-i",
				fileName,
				"-vn",
				"-filter_complex",
				"ebur128",
				"-f",
				"null",
				"-"});

		reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		line =  null;
		while( (line = reader.readLine()) != null) {
			line = line.trim();
			log.debug(line);
			// The loudness summary line, e.g. "I: -18.0 LUFS", is stripped of "I:" and of the
			// trailing "LUFS", which leaves -18.0; the last matching line wins.
			if(line.startsWith("I:") && line.endsWith("LUFS")) {
				line = line.substring(2).trim();
				line = line.substring(0,line.length() - 4).trim();
				ebuR128Peak = Double.parseDouble(line);
			}
		}

		if(process.waitFor() != 0) {
			throw new Exception("ffmpeg could not read "+fileName);
		}

		log.info("EBU R 128 Peak is "+ebuR128Peak);

		double targetDBGain = TARGET_LEVEL - ebuR128Peak;

		log.info("Target DB Gain is "+targetDBGain);

		// Example: loudness -30 and peak -3 give a 7 dB gain, which would put the peak at +4, so
		// the gain is capped at 3 dB. With loudness -18 and peak -1.5, the -5 dB gain is kept.
		if(peakDB + targetDBGain > 0) {
			log.info("Target DB Gain is too high "+(peakDB + targetDBGain));
			targetDBGain = -peakDB;
		}

		// Turns dB into an amplitude ratio: 6 dB gives about 1.995, and 0 dB gives 1.
		return Math.pow(10,targetDBGain/20);
	}

}
