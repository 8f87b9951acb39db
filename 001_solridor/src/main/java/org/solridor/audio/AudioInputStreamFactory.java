/*
 * Chooses how a file is decoded: an FFMpegAudioInputStream when the FFmpeg executable exists,
 * otherwise Java Sound. For an .mp3 path that starts with an ID3v2 tag, it skips the tag, scans
 * for the first MPEG frame sync and gives Java Sound a stream that starts there.
 */
package org.solridor.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.solridor.Constants;
import org.solridor.IOUtil;

public class AudioInputStreamFactory
{
	public static final AudioInputStream getAudioInputStream(File file) throws IOException, UnsupportedAudioFileException
	{
		String ffmpegExec = FFMpegUtils.getFFMpegExecutable();
		if(ffmpegExec != null && new File(ffmpegExec).exists())
		{
			return (new FFMpegAudioInputStream(file));
		}

		String absolutePath = file.getAbsolutePath();
		// The test has no dot, so any path ending in mp3, in any case, takes the ID3 path.
		if(absolutePath.toLowerCase().endsWith(Constants.MP3) == false)
		{
			return (AudioSystem.getAudioInputStream(file));
		}
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		byte[] header = new byte[5];
		IOUtil.readFully(bis, header);
		if(new String(header, 0, 3, StandardCharsets.US_ASCII).equals("ID3") == false)
		{
			bis.close();
			return (AudioSystem.getAudioInputStream(file));
		}
		// Byte 3 is the major version, so versions above 3, such as 4, are refused.
		if(header[3] > 3)
		{
			bis.close();
			throw new UnsupportedAudioFileException("Unsupported ID3v2 version");
		}
		bis.read(); // flags byte (ignore)
		byte[] sizeBytes = new byte[4];
		IOUtil.readFully(bis, sizeBytes);
		// The size is syncsafe, with 7 bits per byte: the bytes 00 00 02 01 give 2 × 128 + 1 =
		// 257.
		long id3Size = ((sizeBytes[0] & 0xFF) * 128 * 128 * 128) + ((sizeBytes[1] & 0xFF) * 128 * 128) + ((sizeBytes[2] & 0xFF) * 128) + (sizeBytes[3] & 0xFF);
		IOUtil.skipFully(bis, id3Size);
		// This is the 10-byte header (3 + 2 + 1 + 4) plus the tag body.
		long position = (3 + 2 + 1 + 4 + id3Size);
		byte[] frameHeader = new byte[2];
		try
		{
			while(true)
			{
				bis.mark(2);
				IOUtil.readFully(bis, frameHeader);
				position += 2;
				// A sync needs 0xFF followed by a byte whose top three bits are set. Without one,
				// the search moves on by one byte, so a sync at an odd offset is found too.
				if((frameHeader[0] & 0xFF) == 0xFF == false || (frameHeader[1] & 0xE0) == 0xE0 == false)
				{
					bis.reset();
					IOUtil.skipFully(bis, 1);
					position -= 1;
					continue;
				}
				break;
			}
			// Moving back 2 makes the new stream start at the sync bytes themselves.
			position -= 2;
			bis.close();
			return (AudioSystem.getAudioInputStream(new SkipInputStream(new FileInputStream(file), position)));
		}
		catch(IOException ioe)
		{
			bis.close();
			throw (ioe);
		}
	}
}
