/*
 * Gives the linear gain factor to apply to a song's samples.
 */
package org.solridor.audio;

import org.solridor.Song;

public interface NormalizationFactorFinder {

	public double getNormalizationFactor(Song song) throws Exception;

}
