/*
 * Computes a gain factor that would bring a song's loudest sample up to full 16-bit scale. The
 * decoded stream is read in 32 KB chunks, and each byte pair is combined into a little-endian
 * signed 16-bit value. The largest absolute value seen is tracked, and the result is 32768 divided
 * by it. A byte left over at an odd chunk end is carried to the front of the next chunk.
 */
package org.solridor.audio;

import java.io.File;

import org.solridor.Song;

public class PeakNormalizationFactorFinder implements NormalizationFactorFinder {

	/**
	 * @see org.solridor.audio.NormalizationFactorFinder
	 */
	@Override
	public double getNormalizationFactor(Song song) throws Exception {
	    // Opened before the try, so this stream is closed on both the normal path and the
	    // exception path.
	    SolridorAudioInputStream ais = new SolridorAudioInputStream(AudioInputStreamFactory.getAudioInputStream(new File(song.getFileName())));
	    try {
		    int maxValue = 32768; // 2^15
		    int maxFoundInFile = 0;
		    byte[] buffer = new byte[32768];
		    byte remainingFromPreviousBuffer = 0;
		    boolean hasRemaining = false;
		    int nbRead = 0;
		    do {
		    	int offset = 0;
		    	if (hasRemaining) {
		    		// Put remaining from previous buffer as first byte
		    		buffer[0] = remainingFromPreviousBuffer;
		    		offset = 1;
		    		hasRemaining = false;
		    	}
		    	nbRead = ais.read(buffer, offset, 32768-offset);
		    	if (nbRead != -1) {
		    		if (nbRead % 2 != 0) {
			    		// Save last byte for next time
			    		hasRemaining = true;
			    		remainingFromPreviousBuffer = buffer[nbRead-1];
		    		}
		    		if (nbRead/2 != 0) {
			    		// Now we go through the buffer
			    		for (int i = 0; i < nbRead; i += 2) {
			    			// The high byte keeps its sign and the low byte is masked to unsigned.
			    			// For example, low 0x00 and high 0x80 give -32768, whose absolute
			    			// value 32768 yields a factor of 1.0.
			    			int value = (buffer[i + 1] << 8) | (buffer[i] & 0xFF);
			    			if (Math.abs(value) > maxFoundInFile) {
			    				maxFoundInFile = Math.abs(value);
			    			}
			    		}
		    		}
		    	}
		    }
		    while (nbRead != -1);
		    ais.close();
		    // Double division. A peak of 16384 gives 2.0, and an all-zero stream gives positive
		    // infinity.
		    return ((double)maxValue)/maxFoundInFile;
	    }
	    catch (Exception exc) {
	    	ais.close();
	    	throw exc;
	    }
	}

}
