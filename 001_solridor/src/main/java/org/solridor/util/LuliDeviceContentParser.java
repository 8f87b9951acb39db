/*
 * Reads and writes the luli.xml file in a device folder. writeContent emits the document line by
 * line: a root element with installationId and version entries, then one song element per song.
 * parseContent reads it back with a DOM parser in two passes, header first and songs second. A
 * missing file, wrong root, foreign installation id, unsupported version or any exception gives
 * the dummy content, a blank song per bank and button, instead of an error.
 */
package org.solridor.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.solridor.DevicePath;
import org.solridor.db.DatabaseManager;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.util.LuliDeviceContent.LuliSong;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class responsible of parsing and generating luli.xml files
 *
 */
public class LuliDeviceContentParser {

	private static final Logger log = Logger.getLogger(LuliDeviceContentParser.class);

	/**
	 * Returns the latest version for the luli.xml file
	 */
	public static final String getLatestVersion() {
		return "1";
	}

	/**
	 * Returns a dummy content with an empty song for every bank and button
	 */
	public static final LuliDeviceContent getDummyContent() {
		// One placeholder per slot; for example 2 banks of 3 buttons give 6 songs, each with
		// songId -1 and empty text fields.
		LuliDeviceContent content = new LuliDeviceContent();
		content.setInstallationId("");
		content.setVersion(getLatestVersion());
		for (int bank = 0; bank < DeviceStyleUtils.getNbBanks(); bank++) {
			for (int button = 0; button < DeviceStyleUtils.getNbButtons(); button++) {
				LuliSong song = new LuliSong();
				song.setBankIndex(bank);
				song.setSongId(-1);
				song.setHash("");
				song.setTitle("");
				song.setSongIndex(button);
				// A null song installation id makes writeContent leave that element out for the
				// song.
				song.setInstallationId(null);
				song.setAlbum("");
				song.setGenre("");
				song.setAuthor("");
				content.addLuliSong(song);
			}
		}
		return content;
	}

	public static final void writeContent(DevicePath path, LuliDeviceContent content) throws IOException {
		File file = new File(path.getPath(), "luli.xml");
		// FileWriter replaces any existing luli.xml and encodes in UTF-8, the charset the parser
		// assumes for a file with no encoding declaration.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8));
		writer.write("<" + XMLTags.LULI + ">");
		writer.newLine();
		// Title, album, author and genre go through escapeXml11; the other values are written
		// exactly as held.
		writer.write("\t<" + XMLTags.INSTALLATION_ID + " value=\"" + content.getInstallationId() + "\" />");
		writer.newLine();
		writer.write("\t<" + XMLTags.VERSION + " value=\"" + content.getVersion() + "\" />");
		writer.newLine();
		for (LuliSong song : content.getLuliSongs()) {
			writer.write("\t<" + XMLTags.SONG + ">");
			writer.newLine();
			writer.write("\t\t<" + XMLTags.BANK + " index=\"" + song.getBankIndex() + "\" />");
			writer.newLine();
			writer.write("\t\t<" + XMLTags.SLOT + " index=\"" + song.getSongIndex() + "\" />");
			writer.newLine();
			writer.write("\t\t<" + XMLTags.TITLE + " value=\"" + StringEscapeUtils.escapeXml11(song.getTitle()) + "\" />");
			writer.newLine();
			writer.write("\t\t<" + XMLTags.SONG_ID + " value=\"" + song.getSongId() + "\" />");
			writer.newLine();
			writer.write("\t\t<" + XMLTags.SONG_HASH + " value=\"" + song.getHash() + "\" />");
			writer.newLine();
			// Optional elements are written only when non-null; on read, an absent element leaves
			// the field null.
			if (song.getInstallationId() != null) {
				writer.write("\t\t<" + XMLTags.INSTALLATION_ID + " value=\"" + song.getInstallationId() + "\" />");
				writer.newLine();
			}
			if (song.getAlbum() != null) {
				writer.write("\t\t<" + XMLTags.ALBUM + " value=\"" + StringEscapeUtils.escapeXml11(song.getAlbum()) + "\" />");
				writer.newLine();
			}
			if (song.getAuthor() != null) {
				writer.write("\t\t<" + XMLTags.AUTHOR + " value=\"" + StringEscapeUtils.escapeXml11(song.getAuthor()) + "\" />");
				writer.newLine();
			}
			if (song.getGenre() != null) {
				writer.write("\t\t<" + XMLTags.GENRE + " value=\"" + StringEscapeUtils.escapeXml11(song.getGenre()) + "\" />");
				writer.newLine();
			}
			writer.write("\t</" + XMLTags.SONG + ">");
			writer.newLine();
		}
		writer.write("</" + XMLTags.LULI + ">");
		writer.newLine();
		writer.flush();
		// close also flushes, so the explicit flush above adds no extra guarantee on its own.
		writer.close();
	}

	public static final LuliDeviceContent parseContent(DevicePath path) {
		if (!new File(path.getPath(), "luli.xml").exists()) {
			return getDummyContent();
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// luli.xml never carries a DTD, so reject any to avoid external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder()
					.parse(new File(path.getPath(), "luli.xml").toURI().toString());
			// The document's first child must be the luli root element; anything else falls back
			// to dummy content.
			if (doc.getChildNodes().getLength() < 1) {
				log.error("Invalid XML - Cannot find any node");
				return getDummyContent();
			}
			Node luliNode = doc.getChildNodes().item(0);
			if (!XMLTags.LULI.equals(luliNode.getNodeName())) {
				log.error("Invalid XML - Root Node is not <" + XMLTags.LULI + ">");
				return getDummyContent();
			}
			NodeList baseNodes = luliNode.getChildNodes();
			int length = baseNodes.getLength();
			String version = null;
			String installationId = null;
			// Header pass: if an entry repeats, the later value overwrites the earlier one.
			for (int i = 0; i < length; i++) {
				Node node = baseNodes.item(i);
				if (XMLTags.INSTALLATION_ID.equals(node.getNodeName())) {
					installationId = safeGetAttribute(node, "value");
				} else if (XMLTags.VERSION.equals(node.getNodeName())) {
					version = safeGetAttribute(node, "value");
				}
			}
			// A missing installationId element leaves null, which String.equals never matches, so
			// such a device's content is ignored.
			if (!DatabaseManager.getInstance().getInstallationId().equals(installationId)) {
				log.info("Selected Device is from another installation - Ignoring its content");
				return getDummyContent();
			}
			LuliDeviceContent content = new LuliDeviceContent();
			content.setInstallationId(installationId);
			content.setVersion(version);
			// The content object is built before this check, but on a mismatch it is dropped and
			// the dummy returned.
			if (!getLatestVersion().equals(version)) {
				log.error("Unsupported Version - Ignoring its content");
				return getDummyContent();
			}
			// Song pass. Child nodes whose names match no known tag, such as whitespace text nodes
			// named "#text", are skipped.
			for (int i = 0; i < length; i++) {
				Node node = baseNodes.item(i);
				if (XMLTags.SONG.equals(node.getNodeName())) {
					LuliSong song = new LuliSong();
					NodeList songAttr = node.getChildNodes();
					int nbAttr = songAttr.getLength();
					for (int attrIndex = 0; attrIndex < nbAttr; attrIndex++) {
						Node attrNode = songAttr.item(attrIndex);
						if (XMLTags.BANK.equals(attrNode.getNodeName())) {
							// A missing index attribute passes null to parseInt, which throws
							// NumberFormatException. The catch below then turns the whole file
							// into dummy content.
							song.setBankIndex(Integer.parseInt(safeGetAttribute(attrNode, "index")));
						} else if (XMLTags.SLOT.equals(attrNode.getNodeName())) {
							song.setSongIndex(Integer.parseInt(safeGetAttribute(attrNode, "index")));
						} else if (XMLTags.TITLE.equals(attrNode.getNodeName())) {
							// The parser has already unescaped the four fields that writeContent
							// escapes.
							song.setTitle(safeGetAttribute(attrNode, "value"));
						} else if (XMLTags.SONG_HASH.equals(attrNode.getNodeName())) {
							song.setHash(safeGetAttribute(attrNode, "value"));
						} else if (XMLTags.SONG_ID.equals(attrNode.getNodeName())) {
							song.setSongId(Long.parseLong(safeGetAttribute(attrNode, "value")));
						} else if (XMLTags.INSTALLATION_ID.equals(attrNode.getNodeName())) {
							song.setInstallationId(safeGetAttribute(attrNode, "value"));
						} else if (XMLTags.ALBUM.equals(attrNode.getNodeName())) {
							song.setAlbum(safeGetAttribute(attrNode, "value"));
						} else if (XMLTags.GENRE.equals(attrNode.getNodeName())) {
							song.setGenre(safeGetAttribute(attrNode, "value"));
						} else if (XMLTags.AUTHOR.equals(attrNode.getNodeName())) {
							song.setAuthor(safeGetAttribute(attrNode, "value"));
						}
					}
					// addLuliSong replaces any earlier song with the same bank and slot, so the
					// last one in the file wins.
					content.addLuliSong(song);
				}
			}
			return content;
		} catch (Exception e) {
			// Any failure here, including parser errors and number parsing, is logged and yields
			// dummy content, so callers never see an exception.
			log.error("Error: " + e, e);
			return getDummyContent();
		}
	}

	private static final String safeGetAttribute(Node node, String attribute) {
		// Returns the attribute value, or null when the attribute is absent; the lookup is
		// repeated rather than cached.
		if (node.getAttributes().getNamedItem(attribute) != null) {
			return node.getAttributes().getNamedItem(attribute).getNodeValue();
		}
		return null;
	}
}
