/*
 * Presents one CD track as a 44100 Hz, 16-bit, stereo, little-endian signed PCM AudioInputStream
 * by pulling byte chunks from a CDAudioBuffer. The frame length comes from the track's sector
 * count, so players can compute duration and fractional offsets. A skip before the first read
 * moves the buffer's starting position; later skips read and discard bytes.
 */
package org.solridor.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.apache.log4j.Logger;
import org.solridor.cdrom.CDAudioBuffer;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.cdrom.CDRomUtils;

public class CDAudioInputStream extends AudioInputStream
{
	private static final Logger log = Logger.getLogger(CDAudioInputStream.class);
	
	private static final AudioFormat FINAL_FORMAT = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED,
			44100.0f,
			16,
			2,
			4,
			44100.0f,
			false
	);
	
	private CDAudioBuffer buffer; 
	/**
	 * The chunk being drained; it is null until the first read.
	 */
	private byte[] currentBuffer = null;
	private int currentPosition = 0;
	
	/**
	 * Stays true until the first read or skip; only then can skip reposition the buffer.
	 */
	private boolean notReadYet = true;
	
	public CDAudioInputStream(CDRomDrive drive, CDRomTrack track) throws Exception
	{
		/* 588 audio frames per CD sector */
		super(null, FINAL_FORMAT, CDRomUtils.getNbFrames(track) * 588L);
		this.buffer = new CDAudioBuffer(drive, track);
	}
	
	@Override
	public int available()
	{
		// Counts only what is left of the current chunk, not the rest of the track.
		return (this.currentBuffer.length - this.currentPosition);
	}

	@Override
	public void close() throws IOException
	{
		this.buffer.dispose();
	}

	@Override
	public boolean markSupported()
	{
		return (false);
	}

	@Override
	public void mark(int readLimit)
	{
		/* Nothing */
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		if(read(b) == -1)
		{
			return (-1);
		}
		return (b[0] & 0xFF);
	}
	
	@Override
	public int read(byte[] b) throws IOException
	{
		return (read(b, 0, b.length));
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		this.notReadYet = false;
		// A new chunk is fetched only when the current one is used up, so one call never spans two
		// chunks and may return fewer bytes than len.
		if(this.currentBuffer == null || this.currentPosition == this.currentBuffer.length)
		{
			this.currentBuffer = this.buffer.getNextBuffer();
			if(this.currentBuffer == null)
			{
				log.info("End Of Stream reached in CDAudioInputStream");
				return (-1);
			}
			this.currentPosition = 0;
		}
		int byteAvailableInBuffer = this.currentBuffer.length - this.currentPosition;
		int nbToRead = Math.min(byteAvailableInBuffer, len);
		System.arraycopy(this.currentBuffer, this.currentPosition, b, off, nbToRead);
		this.currentPosition += nbToRead;
		return (nbToRead);
	}

	@Override
	public void reset() throws IOException
	{
		/* Don't care */
	}

	@Override
	public long skip(long n) throws IOException
	{
		if(notReadYet)
		{
			/* Round down to a whole 2352-byte CD sector */
			this.buffer.setNewStartingPosition((int) (n / 2352L * 2352L));
			notReadYet = false;
			// Example: n = 5000 rounds down to 2352, which is returned, so AudioPlayer's skip loop
			// asks for the remaining 2648 and that call reads; n = 1000 returns 0, which ends that
			// loop.
			return ((int) (n / 2352L * 2352L));
		}
		// At most the rest of one chunk is consumed per call, because read stops at the chunk's
		// end.
		byte[] tmp = new byte[(int) n];
		return (read(tmp));
	}
}
