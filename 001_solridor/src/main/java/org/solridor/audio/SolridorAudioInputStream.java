/*
 * Wraps an AudioInputStream and delivers 16-bit little-endian signed mono PCM at 44100 Hz. If the
 * source rate differs, the source is first converted to signed PCM, resampled to 44100 Hz with
 * AudioSystem and written to a temporary WAV file, which is then reopened as the source. The
 * source is next converted to 16-bit little-endian at 44100 Hz with its channel count kept.
 * refillBuffer then averages the channels of each frame into one mono sample in a 32 KiB buffer,
 * which read() copies out from. The reported length is -1 (unknown).
 */
package org.solridor.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;
import org.solridor.Utils;
import org.solridor.util.FileDeleter;

public class SolridorAudioInputStream extends AudioInputStream {

	private static final Logger log = Logger.getLogger(SolridorAudioInputStream.class);

	private static final AudioFormat FINAL_FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED ,
			44100f,16,1,2,44100,false);

	private static final int          BUFFER_SIZE = 32768;

	/**
	 * Either the caller's stream or, after resampling, the stream reopened from tmpFile.
	 */
	private AudioInputStream origStream;

	/**
	 * Multi-channel 16-bit PCM at 44100 Hz; refillBuffer draws all of its input from this stream.
	 */
	private AudioInputStream intermediateStream;

	/**
	 * Bytes of an incomplete frame left from one refill, put at the front of the next.
	 */
	private byte[] overFlow;

	private byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Starts equal to bufferLength, so the first read triggers a refill.
	 */
	private int positionInBuffer = BUFFER_SIZE;

	private int  bufferLength    = BUFFER_SIZE;

	/**
	 * Set only when resampling took place; close() hands it to FileDeleter.
	 */
	private File tmpFile;

	public SolridorAudioInputStream(AudioInputStream origStream) throws Exception {
		super(null,FINAL_FORMAT,-1);
		if(origStream.getFormat().getSampleRate() != FINAL_FORMAT.getSampleRate()) {
			AudioFormat sourceFormat = origStream.getFormat();
			AudioFormat	intermediateForPCM = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
					sourceFormat.getSampleRate(),
					sourceFormat.getSampleSizeInBits(),
					sourceFormat.getChannels(),
					sourceFormat.getFrameSize(),
					sourceFormat.getFrameRate(),
					sourceFormat.isBigEndian());
			// The conversion happens in two steps: first the encoding changes to signed PCM at the
			// source rate, then the rate changes to 44100 Hz.
			AudioInputStream pcmInputStream = AudioSystem.getAudioInputStream(intermediateForPCM,origStream);
			AudioFormat intermediateForResample = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
					44100,
					pcmInputStream.getFormat().getSampleSizeInBits(),
					pcmInputStream.getFormat().getChannels(),
					pcmInputStream.getFormat().getFrameSize(),
					pcmInputStream.getFormat().getFrameRate(),
					pcmInputStream.getFormat().isBigEndian());
			AudioInputStream inputStream =  AudioSystem.getAudioInputStream(intermediateForResample,pcmInputStream);
			tmpFile = File.createTempFile(Utils.TMP_FILE_PREFIX, ".wav");
			// Also marked for removal when the JVM exits.
			tmpFile.deleteOnExit();
			// The whole resampled stream is written out before the constructor returns, so
			// construction lasts as long as converting the full input.
			AudioSystem.write(inputStream, AudioFileFormat.Type.WAVE, tmpFile);
			origStream.close();
			this.origStream = AudioSystem.getAudioInputStream(tmpFile);
		} else {
			this.origStream = origStream;
		}

		AudioFormat intermediateFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED ,
				FINAL_FORMAT.getSampleRate(),
				16,
				origStream.getFormat().getChannels(),
				origStream.getFormat().getChannels()*2,
				FINAL_FORMAT.getSampleRate(),
				false);

		intermediateStream = AudioSystem.getAudioInputStream(intermediateFormat,this.origStream);
	}

	@Override
	public int available() {
		// Always 0, so callers learn whether data is left only by calling read().
		return 0;
	}

	@Override
	public void close() throws IOException {
		// Closes both underlying streams and drops them, and makes the buffer count as consumed.
		intermediateStream.close();
		origStream.close();
		intermediateStream = null;
		origStream = null;
		positionInBuffer = BUFFER_SIZE;
		if(tmpFile != null)
			FileDeleter.getInstance().delete(tmpFile);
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

	//Convert input stream to mono
	private int refillBuffer() throws IOException {
		int     overFlowLength = overFlow != null?overFlow.length:0;
		int toReadFromOrig     = BUFFER_SIZE * origStream.getFormat().getChannels();
		byte[]   tmpBuffer     = new byte[toReadFromOrig + overFlowLength];

		if(overFlow != null) {
			System.arraycopy(overFlow,0,tmpBuffer,0,overFlowLength);
			overFlow = null;
		}

		int nbRead = -1;
		while( (nbRead = intermediateStream.read(tmpBuffer,overFlowLength,toReadFromOrig)) == 0);

		if(nbRead == -1) {
			if(overFlowLength != 0){
				log.error("Inconsistent Stream "+overFlowLength+" bytes cannot be processed");
			}
			return -1;
		}

		if(nbRead == 0 && overFlowLength != 0) {
			overFlow = new byte[overFlowLength];
			System.arraycopy(tmpBuffer,0,overFlow,0,overFlowLength);
			return 0;
		}

		// Bytes past the last whole frame, counting the carried ones, are kept in overFlow.
		// Example: stereo frames are 4 bytes, so 1002 bytes leave 2 over, and 1000 are processed
		// now.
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
			int total = 0;
			for(int channelIndex = 0;channelIndex < origStream.getFormat().getChannels();channelIndex++) {
				int firstByteIndex = sampleIndex * origStream.getFormat().getChannels() * 2 + channelIndex * 2;
				int secondByteIndex = sampleIndex * origStream.getFormat().getChannels() * 2 + channelIndex * 2 + 1;
				// Little-endian decode: shifting the signed high byte keeps the sign, and the low
				// byte is masked to 0..255. Bytes 0x30 then 0xFF give -208.
				int value = (tmpBuffer[secondByteIndex] << 8) | (tmpBuffer[firstByteIndex] & 0xFF);
				total += value;
			}
			// The channel average is rounded: left 1000 and right -3 give 997 / 2 = 498.5, which
			// rounds to 499.
			int average = Math.round((float)total / origStream.getFormat().getChannels());
			byte firstByteResult = (byte)(average & 0xFF);
			byte secondByteResult = (byte)((average >> 8) & 0xFF);
			buffer[sampleIndex * 2] = firstByteResult;
			buffer[sampleIndex * 2 + 1] = secondByteResult;
		}

		// Shorter than BUFFER_SIZE when the source returned less than a full read, for example
		// near the end.
		bufferLength = nbSamples * 2;
		positionInBuffer = 0;

		return 0;

	}

	@Override
	public void reset() throws IOException {
		// Also throws away whatever is still buffered.
		intermediateStream.reset();
		positionInBuffer = BUFFER_SIZE;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] tmp = new byte[(int)n];
		int skipped = read(tmp);
		return skipped == -1 ? 0 : skipped;
	}
}
