/*
 * Scales the mono 16-bit little-endian samples of a SolridorAudioInputStream by a fixed linear
 * gain, clamped to the 16-bit range. The samples are served through the same 32 KiB buffered read
 * and refill scheme as the source stream. The reported length is -1.
 */
package org.solridor.audio;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;

import org.apache.log4j.Logger;

public class NormalizedSolridorAudioInputStream extends AudioInputStream {

	private static final Logger log = Logger.getLogger(NormalizedSolridorAudioInputStream.class);

	private static final int          BUFFER_SIZE = 32768;

	private AudioInputStream origStream;

	private byte[] overFlow;

	private byte[] buffer = new byte[BUFFER_SIZE];

	private int positionInBuffer = BUFFER_SIZE;

	private int  bufferLength    = BUFFER_SIZE;

	/**
	 * Linear gain applied to each sample; 1.0 leaves samples unchanged.
	 */
	private double normalizationFactor;

	public NormalizedSolridorAudioInputStream(SolridorAudioInputStream origStream,double normalizationFactor) throws Exception {
		// Takes the format of the source, so the output stays mono 16-bit at 44100 Hz.
		super(null,origStream.getFormat(),-1);
		this.origStream = origStream;
		this.normalizationFactor = normalizationFactor;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public void close() throws IOException {
		origStream.close();
		origStream = null;
		positionInBuffer = BUFFER_SIZE;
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
		if(read(b) == -1)
			return -1;
		return b[0] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(positionInBuffer >= bufferLength) {
			int result = refillBuffer();
			if(result == -1)
				return -1;
		}

		int maxReadable = Math.min(len,bufferLength - positionInBuffer);

		if(maxReadable == 0)
			return 0;

		System.arraycopy(buffer, positionInBuffer,b,off,maxReadable);

		positionInBuffer += maxReadable;

		return maxReadable;
	}

	//Apply the normalization factor to the samples, clamped to the 16-bit range
	private int refillBuffer() throws IOException {
		// Makes a single read of BUFFER_SIZE * channels bytes with no retry on 0. For the mono
		// source that is 32768 bytes, exactly one buffer.
		int     overFlowLength = overFlow != null?overFlow.length:0;
		int toReadFromOrig     = BUFFER_SIZE * origStream.getFormat().getChannels();
		byte[]   tmpBuffer     = new byte[toReadFromOrig + overFlowLength];

		if(overFlow != null) {
			System.arraycopy(overFlow,0,tmpBuffer,0,overFlowLength);
			overFlow = null;
		}

		int nbRead = origStream.read(tmpBuffer,overFlowLength,toReadFromOrig);

		if(nbRead == -1) {
			if(overFlowLength != 0)
				log.error("Inconsistent Stream "+overFlowLength+" bytes cannot be processed");
			return -1;
		}

		if(nbRead == 0 && overFlowLength != 0) {
			overFlow = new byte[overFlowLength];
			System.arraycopy(tmpBuffer,0,overFlow,0,overFlowLength);
			return 0;
		}

		// With 2-byte mono frames, an odd byte count, carried bytes included, leaves one byte in
		// overFlow for the next refill.
		nbRead += overFlowLength;
		int nbOverFlow = nbRead % (origStream.getFormat().getChannels() * 2);

		if(nbOverFlow != 0 ) {
			overFlow = new byte[nbOverFlow];
			System.arraycopy(tmpBuffer,nbRead - nbOverFlow,overFlow,0,nbOverFlow);
			nbRead -= nbOverFlow;
		} else {
			overFlow = null;
		}

		if(nbRead == 0)
			return 0;

		int nbSamples = nbRead / (origStream.getFormat().getChannels() * 2);
		for (int sampleIndex = 0; sampleIndex < nbSamples; sampleIndex++) {
			// Only the first channel of each frame is read, which for the mono source is every
			// sample.
			int firstByteIndex = sampleIndex * origStream.getFormat().getChannels() * 2;
			int secondByteIndex = sampleIndex * origStream.getFormat().getChannels() * 2 + 1;
			int value = (tmpBuffer[secondByteIndex] << 8) | (tmpBuffer[firstByteIndex] & 0xFF);
			// Example: 20000 * 2.0 = 40000 is clamped to 32767, and -301 * 0.5 = -150.5 rounds to
			// -150.
			int normalized = (int)Math.round(value * normalizationFactor);
			if(normalized > Short.MAX_VALUE) {
				normalized = Short.MAX_VALUE;
			} else  if(normalized < Short.MIN_VALUE) {
				normalized = Short.MIN_VALUE;
			}
			byte firstByteResult = (byte)(normalized & 0xFF);
			byte secondByteResult = (byte)((normalized >> 8) & 0xFF);
			buffer[sampleIndex * 2] = firstByteResult;
			buffer[sampleIndex * 2 + 1] = secondByteResult;
		}

		// Shorter than BUFFER_SIZE after a short read from the source.
		bufferLength = nbSamples * 2;
		positionInBuffer = 0;

		return 0;

	}

	@Override
	public void reset() throws IOException {
		// Also throws away whatever is still buffered.
		origStream.reset();
		positionInBuffer = BUFFER_SIZE;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] tmp = new byte[(int)n];
		return read(tmp);
	}
}
