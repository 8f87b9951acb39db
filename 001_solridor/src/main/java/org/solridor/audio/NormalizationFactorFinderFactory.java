/*
 * Returns one shared NormalizationFactorFinder, chosen on the first call. If ffmpeg is found and
 * its -filters listing mentions both volumedetect and EBU R128, the ffmpeg-based finder is used.
 * Otherwise, including when any exception occurs, PeakNormalizationFactorFinder is used. The
 * method is synchronized, so concurrent first calls make only one choice.
 */
package org.solridor.audio;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class NormalizationFactorFinderFactory {

	private static final Logger log = Logger.getLogger(NormalizationFactorFinderFactory.class);

	/**
	 * Set on the first call and kept for the rest of the run.
	 */
	private static NormalizationFactorFinder instance;

	public static final synchronized NormalizationFactorFinder getNormalizationFactorFinder()  {

		if(instance != null)
			return instance;

		try {
			if(FFMpegUtils.getFFMpegExecutable() != null) {
				Process process = Runtime.getRuntime().exec(new String[] {FFMpegUtils.getFFMpegExecutable(),
						"-filters"});
				boolean volumeDetect = false;
				boolean ebuR128      = false;
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String        line =  null;
				while( (line = reader.readLine()) != null) {
					log.debug(line);
					// Because of else-if, a line that mentions both filters sets only
					// volumeDetect.
					if(line.contains("volumedetect")) {
						volumeDetect = true;
					} else if(line.contains("EBU R128")) {
						ebuR128 = true;
					}
				}

				process.waitFor();

				if(ebuR128 && volumeDetect) {

					log.info("EBU R 128 Compliant Normalization will be used");
					instance = new FFMpegNormalizationFactorFinder();
				}
			}
		} catch(Exception exc) {
			log.error("Error: "+exc,exc);
		}

		if(instance == null) {
			instance = new PeakNormalizationFactorFinder();
		}
		return instance;
	}

}
