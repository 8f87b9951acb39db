/*
 * Swing table model that lists the tracks of one CD, one row per track, with a checkbox saying
 * whether to import the track, then its number, title, artist and duration. setCD swaps in a new
 * track array and CDDB info and ticks every row. If it is called off the event dispatch thread, it
 * re-posts itself there. Titles and artists come from the CDDB info when it has them; otherwise
 * the model shows a "Track n" label or the album author. Edits to those two columns are written
 * back into the CDDB info, and the info and its arrays are created on first use.
 */
package org.solridor.newgui.addcd;

import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.solridor.Utils;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.cdrom.CDRomUtils;
import org.solridor.text.TextRepository;

public class CDImportTableModel extends AbstractTableModel {

	public final static int TO_IMPORT=0;

	public final static int TRACK_INDEX=1;

	public final static int TITLE=2;

	public final static int AUTHOR=3;

	public final static int DURATION=4;

	/**
	 * Internal column keys, in the same order as the index constants above and COLUMNS_TYPES.
	 */
	private final static String[] COLUMNS_NAMES=new String[] { "toImport", "trackIndex",
			"title", "author", "duration" };

	private final static Class[] COLUMNS_TYPES=new Class[] { Boolean.class,
			Integer.class, String.class, String.class, String.class };

	//the tracks to be imported
	private CDRomTrack[] tracks;

	//the track infos
	private CDDBInfo cddbInfo;

	//which lines are selected
	private boolean[] toImport;

	public void setCD(CDRomTrack[] tracks, CDDBInfo cddbInfo) {
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					CDImportTableModel.this.setCD(tracks, cddbInfo);
				}
			});
			return;
		}
		this.tracks = tracks;
		this.cddbInfo = cddbInfo;
		// tracks must be non-null here, because its length sizes the selection array that backs
		// the checkbox column.
		this.toImport = new boolean[tracks.length];
		Arrays.fill(toImport, true);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int colIndex) {
		return COLUMNS_NAMES[colIndex];
	}

	@Override
	public Class getColumnClass(int colIndex) {
		return COLUMNS_TYPES[colIndex];
	}

	@Override
	public int getRowCount() {
		// Until setCD has run, the table shows zero rows.
		return tracks == null ? 0 : tracks.length;
	}

	@Override
	public int getColumnCount() {
		return COLUMNS_NAMES.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex) {
		case TO_IMPORT:
			return toImport[rowIndex];
		case TRACK_INDEX:
			return Utils.to2Digits(tracks[rowIndex].getTrackNumber());
		case TITLE:
			// With no CDDB title for a row whose track number is 5, the cell shows the localized
			// "Track" text followed by " 5".
			if(cddbInfo==null || cddbInfo.tracksTitles == null || cddbInfo.tracksTitles[rowIndex] == null)
				return TextRepository.getText("Track") + " "+tracks[rowIndex].getTrackNumber();
			return cddbInfo.tracksTitles[rowIndex];
		case AUTHOR:
			// A per-track artist wins; otherwise the album author is shown; otherwise the cell is
			// empty (null).
			if(cddbInfo==null || cddbInfo.tracksArtists == null || cddbInfo.tracksArtists[rowIndex] == null) {
				//return default artist, or none...
				if(cddbInfo==null || cddbInfo.author == null)
					return null;
				return cddbInfo.author;
			}
			return cddbInfo.tracksArtists[rowIndex];
		case DURATION:
			// The duration is divided by 1000 with integer truncation before formatting, so 215400
			// becomes 215.
			return Utils.toDurationText((int)CDRomUtils.getDuration(tracks[rowIndex]) / 1000);
		default:
			throw new ArrayIndexOutOfBoundsException(columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch(columnIndex) {
		case TO_IMPORT:
		case TITLE:
		case AUTHOR:
			return true;
		case TRACK_INDEX:
		case DURATION:
			return false;
		default:
			throw new ArrayIndexOutOfBoundsException(columnIndex);
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		switch(columnIndex) {
		case TO_IMPORT:
			// Only this column fires a row update; title and author edits update the stored info
			// silently.
			toImport[rowIndex] = (Boolean)value;
			fireTableRowsUpdated(rowIndex, rowIndex);
			break;
		case TITLE:
			// Blank titles are ignored, so the previous title or the default label stays. Authors
			// have no such check, so an empty author is stored.
			if(((String)value).trim().length() == 0)
				return;
			if(cddbInfo == null)
				cddbInfo = new CDDBInfo();
			if(cddbInfo.tracksTitles == null)
				cddbInfo.tracksTitles = new String[tracks.length];
			cddbInfo.tracksTitles[rowIndex] = (String)value;
			break;
		case AUTHOR:
			if(cddbInfo == null)
				cddbInfo = new CDDBInfo();
			if(cddbInfo.tracksArtists == null)
				cddbInfo.tracksArtists = new String[tracks.length];
			cddbInfo.tracksArtists[rowIndex] = (String)value;
			break;
		default:
			throw new ArrayIndexOutOfBoundsException(columnIndex);
		}
	}
}
