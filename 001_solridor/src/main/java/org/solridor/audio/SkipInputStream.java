/*
 * After the constructor's skip, every read, mark and skip goes straight to the wrapped stream.
 * Only reset repeats the offset skip. The skipped field is never read here.
 */
package org.solridor.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.solridor.IOUtil;

/**
 * Input stream that skips the given offset of the original stream when created
 * and again after each reset. All other operations are delegated to the
 * original stream.
 */
public class SkipInputStream extends InputStream {

	private static final Logger log = Logger.getLogger(SkipInputStream.class);

	private InputStream origStream;
	
	private long offset;
	private boolean skipped = false;
	
	public SkipInputStream(InputStream origStream, long offset) throws IOException {
		// Always use a mark-supported inputstream within this class
		this.origStream = (origStream.markSupported() ? origStream : new BufferedInputStream(origStream));
		this.offset = offset;
		applyOffset();
	}
	
	/**
	 * Ensures that skip has been applied to stream
	 */
	private void applyOffset() throws IOException {
		// Used by the constructor and again by reset, each time with the same stored offset.
		IOUtil.skipFully(origStream, offset);
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public void reset() throws IOException {
		log.debug(origStream.getClass());
		// The underlying reset runs first, and then the offset is skipped from the marked spot.
		// With offset 44 and a mark placed right after construction at position 44, reset ends at
		// position 88.
		origStream.reset();
		applyOffset();
	}

	/**
	 * @see java.io.InputStream
	 */
	@Override
	public long skip(long toSkip) throws IOException {
		// Passed through unchanged, with no adjustment for the offset.
		return origStream.skip(toSkip);
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public int read() throws IOException {
		return origStream.read();
	}

	/**
	 * @see java.io.InputStream
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return origStream.read(buffer);
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public int read(byte[] buffer, int offset, int len)
			throws IOException {
		return origStream.read(buffer, offset, len);
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public void close() throws IOException {
		origStream.close();
	}

	/**
	 * @see java.io.InputStream
	 */
	@Override
	public void mark(int markLimit) {
		// Marks the underlying stream's current position, which already includes the initial
		// offset.
		origStream.mark(markLimit);
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public boolean markSupported() {
		return origStream.markSupported();
	}
	
	/**
	 * @see java.io.InputStream
	 */
	@Override
	public int available() throws IOException {
		return origStream.available();
	}
	
}
