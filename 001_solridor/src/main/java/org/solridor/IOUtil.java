/*
 * Stream helpers: reading and skipping an exact number of bytes, copying a stream, and the
 * little-endian byte forms of the numbers written into WAV headers.
 */
package org.solridor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil
{
	/**
	 * Fills the whole buffer, or throws an EOFException when the stream ends first.
	 */
	public static final void readFully(InputStream is, byte[] buffer) throws IOException
	{
		int offset = 0;
		while(offset < buffer.length)
		{
			int read = is.read(buffer, offset, buffer.length - offset);
			if(read < 0)
			{
				throw new EOFException("End of stream after " + offset + " of " + buffer.length + " bytes");
			}
			offset += read;
		}
	}

	/**
	 * Skips exactly count bytes, or throws an EOFException when the stream ends first.
	 */
	public static final void skipFully(InputStream is, long count) throws IOException
	{
		while(count > 0)
		{
			long skipped = is.skip(count);
			if(skipped <= 0)
			{
				if(is.read() < 0)
				{
					throw new EOFException("End of stream with " + count + " bytes left to skip");
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	public static final void copyStream(InputStream is, OutputStream os) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while((read = is.read(buffer)) >= 0)
		{
			os.write(buffer, 0, read);
		}
	}

	/**
	 * The low 4 bytes of value, least significant first.
	 */
	public static final byte[] longToBytes(long value)
	{
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * The low 2 bytes of value, least significant first.
	 */
	public static final byte[] intToBytes(int value)
	{
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}
