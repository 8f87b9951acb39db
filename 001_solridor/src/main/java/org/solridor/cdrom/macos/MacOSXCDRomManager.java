/*
 * Reads audio CDs on macOS through the filesystem volume mounted for them. getCDRomDrives parses
 * mount output for cddafs volumes. getAudioTracks reads the volume's .TOC.plist with a small
 * hand-written plist parser to get start blocks and the leadout, and matches each track to an
 * .aiff file on the volume. readAudioData decodes that file through FFMpegAudioInputStream and
 * writes each 16-bit sample into both stereo channels. Reading needs a handle acquired per drive,
 * and the stream is reopened whenever the track or the offset breaks the sequence.
 */
package org.solridor.cdrom.macos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.audio.FFMpegAudioInputStream;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomManager;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.cdrom.CDRomUtils;
import org.solridor.util.StreamLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacOSXCDRomManager
		implements CDRomManager
{
	private static final Logger log = Logger
			.getLogger(MacOSXCDRomManager.class);
	/**
	 * Keyed by drive identity, so acquire, read and release must all use the same drive instance.
	 */
	private Map<CDRomDrive, MacOSXCDStatus> statuses = new HashMap<>();

	public boolean alreadyIncludes150Gap()
	{
		return true;
	}

	public CDRomDrive[] getCDRomDrives()
			throws IOException
	{
		List<CDRomDrive> drives = new ArrayList<>();
		Process mountProcess = Runtime.getRuntime().exec(
				new String[]{"mount"});
		new StreamLogger(mountProcess.getErrorStream(),
				mountProcess.toString());
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mountProcess.getInputStream()));

		String line = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			log.info("MOUNT | " + line);
			// For a line such as "/dev/disk2 on /Volumes/Audio CD (cddafs, local)", the last '('
			// starts the options. The first space ends the device, and the +4 skips " on ", which
			// gives the volume "/Volumes/Audio CD" even when the name contains spaces.
			int lastBracket = line.lastIndexOf('(');
			if (lastBracket >= 0) {
				String subLine = line.substring(lastBracket);
				if (subLine.contains("cddafs,")) {
					int firstSpaceIndex = line.indexOf(' ');
					String device = line.substring(0, firstSpaceIndex);
					String volume = line.substring(firstSpaceIndex + 4,
							lastBracket).trim();
					String displayVolume = volume;
					if (displayVolume.startsWith("/Volumes/")) {
						// Nine is the length of "/Volumes/", so "/Volumes/Audio CD" is displayed
						// as "Audio CD".
						displayVolume = volume.substring(9);
					}
					drives.add(new MacOSCDRomDrive(device, volume, displayVolume));
				}
			}
		}
		reader.close();
		return drives.toArray(new CDRomDrive[0]);
	}

	public void acquireHandle(CDRomDrive drive)
			throws IOException
	{
		synchronized (this.statuses) {
			if (this.statuses.containsKey(drive)) {
				throw new IOException(drive + " already acquired");
			}
			MacOSXCDStatus status = new MacOSXCDStatus();
			this.statuses.put(drive, status);
		}
	}

	public void releaseHandle(CDRomDrive drive)
	{
		synchronized (this.statuses) {
			MacOSXCDStatus status = this.statuses.remove(drive);
			if ((status != null) && (status.is != null)) {
				try {
					status.is.close();
				}
				catch (IOException e) {
					log.error("Error closing Input Stream:" + e, e);
				}
			}
		}
	}

	public CDRomTrack[] getAudioTracks(CDRomDrive drive)
			throws IOException
	{
		MacOSCDRomDrive osXDrive = (MacOSCDRomDrive) drive;
		if (osXDrive.getVolume() == null) {
			log.error("Unsupported Drive without volume");
			return null;
		}
		File tocFile = new File(osXDrive.getVolume() + File.separator
				+ ".TOC.plist");
		if (!tocFile.exists()) {
			log.error("TOC File not found");
			return null;
		}
		log.info("TOC File is [" + tocFile.getAbsolutePath() + "] URI=["
				+ tocFile.toURI().toString() + "]");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// These settings stop the parser from loading the DOCTYPE's DTD and from resolving
			// external entities while reading the plist.
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/namespaces", false);
			factory.setFeature("http://xml.org/sax/features/validation", false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-dtd-grammar",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			Document doc = factory.newDocumentBuilder().parse(
					tocFile.toURI().toString());
			if (doc.getChildNodes().getLength() < 1) {
				log.error("Invalid XML - Cannot find any node");
				return null;
			}
			System.err.println(doc.getChildNodes().getLength());
			// The document's first child is taken to be the DOCTYPE, so the plist element is read
			// as the second child. If it is absent, the resulting exception ends in the catch and
			// the method returns null.
			Node plistNode = doc.getChildNodes().item(1);
			if (!"plist".equals(plistNode.getNodeName())) {
				log.error("Invalid XML - Root Node is not <plist>");
				return null;
			}
			log.info(plistNode.getChildNodes().getLength());
			log.info(plistNode.getAttributes());
			Node dictNode = null;
			for (int i = 0; i < plistNode.getChildNodes().getLength(); i++) {
				Node tmpNode = plistNode.getChildNodes().item(i);
				log.info(tmpNode.getNodeName() + " - " + tmpNode);
				if ("dict".equals(tmpNode.getNodeName())) {
					dictNode = tmpNode;
					break;
				}
			}
			if (dictNode == null) {
				log.error("Invalid XML - No dict node found");
				return null;
			}
			Map<String, Object> dict = parseDictNode(dictNode);
			log.info("Dict: " + dict);
			// The presence of this key is what marks the disc as a supported audio CD.
			if (!dict.containsKey("Format 0x02 TOC Data")) {
				log.info("Not a supported Audio CD " + dict);
				return null;
			}

			// Only the first session is used.
			Object[] sessions = (Object[]) dict.get("Sessions");
			Map<String, Object> sessionData = (Map) sessions[0];
			int leadout = (Integer) sessionData.get("Leadout Block");
			int firstTrack = (Integer) sessionData.get("First Track");

			Object[] tracks = (Object[]) sessionData.get("Track Array");
			File volumeFolder = new File(osXDrive.getVolume());
			MacOSXCDRomTrack[] toReturn = new MacOSXCDRomTrack[tracks.length];
			int index = 0;
			for (Object trackOb : tracks) {
				Map<String, Object> trackData = (Map) trackOb;
				int startBlock = (Integer) trackData.get("Start Block");

				toReturn[index] = new MacOSXCDRomTrack();
				// Numbers follow the disc's first track, for example First Track 1 at index 2
				// gives track 3.
				toReturn[index].setTrackNumber(firstTrack + index);
				toReturn[index].setStartMSF(CDRomUtils.framesToMSF(startBlock));

				// Each track is exposed as an AIFF file named "<n> ..." or "<n>.aiff"
				File found = null;
				// For track 3, "3 Some Title.aiff" or "3.aiff" matches, but "13 Title.aiff" does
				// not, because of the trailing space or exact name. The first match in listing
				// order wins.
				for (File file : volumeFolder.listFiles()) {
					if (!file.getName().endsWith(".aiff")) {
						continue;
					}
					if (file.getName().startsWith(firstTrack + index + " ")) {
						found = file;
						break;
					}
					if (file.getName().equals(firstTrack + index + ".aiff")) {
						found = file;
						break;
					}
				}
				if (found == null) {
					// The catch below turns this into a null result for the whole disc.
					throw new RuntimeException("No file found for track "
							+ (firstTrack + index));
				}
				toReturn[index].setFileName(found.getAbsolutePath());

				index++;
			}
			// Each track ends where the next one starts. The last track ends one frame before the
			// leadout, for example leadout 200000 gives an end at frame 199999. An empty Track
			// Array makes the index -1 throw, and the catch then returns null.
			for (int i = 0; i < toReturn.length - 1; i++) {
				toReturn[i].setEndMSF(toReturn[i + 1].getStartMSF());
			}
			toReturn[toReturn.length - 1].setEndMSF(CDRomUtils
					.framesToMSF(leadout - 1));

			return toReturn;
		}
		catch (Exception exc) {
			log.error("Error: " + exc, exc);
		}
		return null;
	}

	/**
	 * Walks the children in key/value order, converting data, integer, true/false, array and
	 * nested dict elements. Any other element is kept as trimmed text. A repeated key overwrites
	 * the earlier value.
	 */
	private Map<String, Object> parseDictNode(Node node)
	{
		Map<String, Object> result = new HashMap<>();
		NodeList childs = node.getChildNodes();
		String currentKey = null;
		for (int i = 0; i < childs.getLength(); i++) {
			Node tmpNode = childs.item(i);
			log.info(tmpNode);
			if ("key".equals(tmpNode.getNodeName())) {
				if (currentKey != null) {
					log.warn("No value for key " + currentKey);
				}
				// A key that arrives while another is still pending replaces it, and the earlier
				// key is lost after the warning.
				currentKey = tmpNode.getTextContent().trim();
			} else {
				Object value = null;
				if ("data".equals(tmpNode.getNodeName())) {
					value = tmpNode.getTextContent().trim();
				} else if ("array".equals(tmpNode.getNodeName())) {
					value = parseArrayNode(tmpNode);
				} else if ("integer".equals(tmpNode.getNodeName())) {
					value = Integer.valueOf(tmpNode.getTextContent().trim());
				} else if ("dict".equals(tmpNode.getNodeName())) {
					value = parseDictNode(tmpNode);
				} else if ("false".equals(tmpNode.getNodeName())) {
					value = Boolean.FALSE;
				} else if ("true".equals(tmpNode.getNodeName())) {
					value = Boolean.TRUE;
				} else {
					// Skips whitespace text between elements so it is not taken as a value.
					if ("#text".equals(tmpNode.getNodeName())) {
						continue;
					}
					value = tmpNode.getTextContent().trim();
				}
				// A value with no preceding key is stored under the null key, which HashMap
				// allows.
				result.put(currentKey, value);
				currentKey = null;
			}
		}
		return result;
	}

	/**
	 * Converts elements the same way as parseDictNode but keeps their order, returning Object[]
	 * because getAudioTracks casts arrays to that type.
	 */
	private Object[] parseArrayNode(Node node)
	{
		List<Object> result = new ArrayList<>();
		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node tmpNode = childs.item(i);

			if ("data".equals(tmpNode.getNodeName())) {
				result.add(tmpNode.getTextContent().trim());
			} else if ("array".equals(tmpNode.getNodeName())) {
				result.add(parseArrayNode(tmpNode));
			} else if ("integer".equals(tmpNode.getNodeName())) {
				result.add(Integer.valueOf(tmpNode.getTextContent().trim()));
			} else if ("dict".equals(tmpNode.getNodeName())) {
				result.add(parseDictNode(tmpNode));
			} else if ("false".equals(tmpNode.getNodeName())) {
				result.add(Boolean.FALSE);
			} else if ("true".equals(tmpNode.getNodeName())) {
				result.add(Boolean.TRUE);
			} else if (!"#text".equals(tmpNode.getNodeName())) {
				log.warn("Unsupported Node " + tmpNode.getNodeName());
				result.add(tmpNode.getTextContent().trim());
			}
		}
		return result.toArray();
	}

	public int readAudioData(CDRomDrive drive, CDRomTrack track, int offset,
			byte[] buffer)
			throws IOException
	{
		MacOSCDRomDrive macDrive = (MacOSCDRomDrive) drive;
		MacOSXCDStatus status = null;
		MacOSXCDRomTrack macTrack = (MacOSXCDRomTrack) track;
		synchronized (this.statuses) {
			status = this.statuses.get(macDrive);
			if (status == null) {
				throw new IOException("Handle to acquired for " + macDrive);
			}
		}
		// Reopens the decoder when nothing is open, the track object differs, or the offset does
		// not continue from the last read.
		if ((status.is == null)
				|| (status.currentTrack != track)
				|| (status.currentTrackOffset != offset)) {
			if (status.is != null) {
				status.is.close();
			}
			status.is = new FFMpegAudioInputStream(new File(
					macTrack.getFileName()));
			status.currentTrack = track;
			status.currentTrackOffset = offset;
			// Offsets count stereo output bytes and the decoded file gives half as many, so offset
			// 4000 skips 2000 source bytes.
			status.is.skip(offset / 2);
		}
		// Half-size so that the doubled output fits the caller's buffer.
		byte[] monoBuffer = new byte[buffer.length / 2];
		int nbRead = status.is.read(monoBuffer);
		if (nbRead == -1) {
			return -1;
		}
		if (nbRead == 0) {
			return 0;
		}
		int nbReadToReturn = nbRead * 2;
		// Duplicate each 16-bit mono sample into both stereo channels
		for (int i = 0; i < nbRead; i += 2) {
			// The source byte pair at i and i+1 (low byte first) is written to positions 2i and
			// 2i+1 and again to 2i+2 and 2i+3; for example, i = 2 fills buffer[4] through
			// buffer[7].
			buffer[i * 2] = monoBuffer[i];
			buffer[i * 2 + 2] = monoBuffer[i];
			buffer[i * 2 + 1] = monoBuffer[i + 1];
			buffer[i * 2 + 3] = monoBuffer[i + 1];
		}
		// Advancing by the output byte count keeps the stored offset in the same units as the
		// caller's next offset.
		status.currentTrackOffset += nbReadToReturn;
		return nbReadToReturn;
	}

	private class MacOSXCDStatus
	{
		private FFMpegAudioInputStream is;
		private CDRomTrack currentTrack;
		private int currentTrackOffset;
	}

	/**
	 * Runs getAudioTracks on a fixed local test folder and logs the tracks; the empty device
	 * string is not used by that call.
	 */
	public static final void main(String[] args)
			throws Exception
	{
		FileUtils.setApplicationBaseFolder("D:\\dev\\Workspace_Solridor\\Solridor");

		MacOSXCDRomManager mgr = new MacOSXCDRomManager();

		MacOSCDRomDrive drive = new MacOSCDRomDrive("",
				"D:\\dev\\Workspace_Solridor\\Solridor\\TestCD",
				"D:\\dev\\Workspace_Solridor\\Solridor");
		log.info(Arrays.asList(mgr.getAudioTracks(drive)));
	}
}
