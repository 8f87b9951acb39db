/*
 * Writes a RIFF/WAVE file in one forward pass, then patches two size fields afterwards. The pass
 * writes a header with a zero size, a 16-byte PCM fmt chunk built from the stream's AudioFormat,
 * and a LIST/INFO chunk. That chunk holds the title plus, when non-null, album (IPRD), author
 * (IART) and genre (IGNR). The raw PCM from the stream is copied last. actualLength counts every
 * byte after the 8-byte RIFF tag and size, and dataLengthOffset remembers where the data size
 * sits. After closing the output, a RandomAccessFile overwrites the RIFF size at byte 4 and the
 * data size at 8 + dataLengthOffset.
 */
package org.solridor.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.solridor.IOUtil;
import org.solridor.Utils;

public class WavFileWriter {

	public static final void writeFile(AudioInputStream ais, String trackTitle, int trackNumber, String album, String author, String genre, String filePath) throws IOException {
		File file = new File(filePath);
		OutputStream os = new FileOutputStream(file);
		try {
			// Skip RIFF chunk length for now
			// It will be written once file is fully written
			os.write("RIFF".getBytes(StandardCharsets.US_ASCII));
			// Placeholder that the code counts as 4 bytes, overwritten at the end. It and the
			// "RIFF" tag are not added to actualLength.
			os.write(IOUtil.longToBytes(0l));
			long actualLength = 0l;
			
			os.write("WAVE".getBytes(StandardCharsets.US_ASCII));
			actualLength += 4l;

			os.write("fmt ".getBytes(StandardCharsets.US_ASCII));
			actualLength += 4l;
			
			// Content following this chunk will be 16 bytes long (sub chunk size)
			os.write(IOUtil.longToBytes(16l));
			actualLength += 4l;
			
			// PCM format
			os.write(IOUtil.intToBytes(1));
			actualLength += 2l;
			
			AudioFormat format = ais.getFormat();
			// # of channels
			os.write(IOUtil.intToBytes(format.getChannels()));
			actualLength += 2l;
			
			// Frame rate (or sample rate)
			os.write(IOUtil.longToBytes(Math.round(format.getFrameRate())));
			actualLength += 4l;
			
			// Bytes per second
			os.write(IOUtil.longToBytes(Math.round(format.getFrameRate())*format.getChannels()*format.getSampleSizeInBits()/8));
			actualLength += 4l;
			
			// Block align
			os.write(IOUtil.intToBytes(format.getChannels()*format.getSampleSizeInBits()/8));
			actualLength += 2l;
			
			// Sample bit size (16 => 16 bits per sample)
			os.write(IOUtil.intToBytes(format.getSampleSizeInBits()));
			actualLength += 2l;
			
			ByteArrayOutputStream infoBAOS = new ByteArrayOutputStream();
			
			infoBAOS.write("INFO".getBytes(StandardCharsets.US_ASCII));
			
			// Write the INAM by default
			// If no trackTitle is provided, use 01 - Track 01
			String title = (trackTitle != null ? trackTitle : Utils.to2Digits(trackNumber)+" - Track "+Utils.to2Digits(trackNumber));
			
			infoBAOS.write("INAM".getBytes(StandardCharsets.US_ASCII));
			// The sub-chunk size is the character count. The value is encoded as US-ASCII at one
			// byte per character, and any padding byte is excluded from the size.
			infoBAOS.write(IOUtil.longToBytes(title.length()));
			infoBAOS.write(title.getBytes(StandardCharsets.US_ASCII));
			
			// RIFF chunks start on even offsets, so an odd-length value gets one zero byte after
			// it.
			if (title.length() % 2 != 0) {
				// Padding byte
				infoBAOS.write(new byte[1]);
			}
			
			if (album != null) {
				infoBAOS.write("IPRD".getBytes(StandardCharsets.US_ASCII));
				infoBAOS.write(IOUtil.longToBytes(album.length()));
				infoBAOS.write(album.getBytes(StandardCharsets.US_ASCII));
				if (album.length() % 2 != 0) {
					// Padding byte
					infoBAOS.write(new byte[1]);
				}
			}
			
			if (author != null) {
				infoBAOS.write("IART".getBytes(StandardCharsets.US_ASCII));
				infoBAOS.write(IOUtil.longToBytes(author.length()));
				infoBAOS.write(author.getBytes(StandardCharsets.US_ASCII));
				if (author.length() % 2 != 0) {
					// Padding byte
					infoBAOS.write(new byte[1]);
				}
			}

			if (genre != null) {
				infoBAOS.write("IGNR".getBytes(StandardCharsets.US_ASCII));
				infoBAOS.write(IOUtil.longToBytes(genre.length()));
				infoBAOS.write(genre.getBytes(StandardCharsets.US_ASCII));
				if (genre.length() % 2 != 0) {
					// Padding byte
					infoBAOS.write(new byte[1]);
				}
			}
			
			// END OF INFO CHUNK
			infoBAOS.flush();
			os.write("LIST".getBytes(StandardCharsets.US_ASCII));
			actualLength += 4l;
			byte[] infoByte = infoBAOS.toByteArray();
			// The LIST size covers the buffered INFO payload, including the "INFO" tag and all
			// sub-chunk padding.
			os.write(IOUtil.longToBytes(infoByte.length));
			actualLength += 4l;
			os.write(infoByte);
			actualLength += infoByte.length;
			if (infoByte.length % 2 != 0) {
				actualLength += 1l;
				os.write(new byte[1]);
			}
			
			// Data size init
			os.write("data".getBytes(StandardCharsets.US_ASCII));
			actualLength += 4l;
			long dataLength = 0l;
			
			// Position of the data size field relative to byte 8. With only a 4-character title,
			// this is 28 (WAVE and fmt) + 24 (LIST header and 16-byte payload) + 4 ("data") = 56,
			// so the patch goes to byte 64.
			long dataLengthOffset = actualLength; // to be added to 8l when writing length
			os.write(IOUtil.longToBytes(0l));  
			actualLength += 4l;
			
			
			byte[] buffer = new byte[32768];
			int nbRead = 0;
			while ((nbRead = ais.read(buffer)) != -1) {
				os.write(buffer, 0, nbRead);
				actualLength += nbRead;
				dataLength += nbRead;
			}
			// The pad byte counts toward the RIFF size but not toward the data size.
			if ( (dataLength%2) == 1) {
				// Add padding byte if odd
				os.write(new byte[1]);
				actualLength += 1l;
			}
			
			os.flush();
			// Closed before reopening the file for patching, so all buffered bytes are on disk
			// first.
			os.close();
			
			// Rewrite the file size (4 bytes from index offset)
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(4);
			raf.write(IOUtil.longToBytes(actualLength));
			// Rewrite the datasize right pos
			raf.seek(8 + dataLengthOffset);
			raf.write(IOUtil.longToBytes(dataLength));
			raf.close();
		}
		finally {
			os.flush();
			os.close();
		}
	}
	
}
