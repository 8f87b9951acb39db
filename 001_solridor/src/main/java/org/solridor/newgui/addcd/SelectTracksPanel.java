/*
 * Builds the dialog panel where the user picks which CD reading to import and edits the album
 * title, the genre and each track's title and artist. The user also ticks the tracks to import and
 * chooses a destination folder. The constructor takes per-drive track arrays and per-drive CDDB
 * candidates; initComponents builds the widgets and the list of choices, then initStartValues
 * loads the first choice and only then attaches listeners. Picking a choice pushes its tracks and
 * info into CDImportTableModel and fills the album and genre fields. Album edits keep deriving the
 * destination folder until the user browses for one. getCDImportInfo packs the final selection for
 * whoever handles the exposed OK and Cancel buttons.
 */
package org.solridor.newgui.addcd;

import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.Utils;
import org.solridor.cdrom.CDRomDrive;
import org.solridor.cdrom.CDRomTrack;
import org.solridor.db.DatabaseManager;
import org.solridor.db.Genre;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class SelectTracksPanel extends JPanel {

	private static final Logger log = Logger.getLogger(SelectTracksPanel.class);

	//all the tracks informations read from the drives
	private Map<CDRomDrive, CDRomTrack[]> tracks;

	//all the CDDBInfo read from the drives
	private Map<CDRomDrive, CDDBInfo[]> cddbInfos;

	/**
	 * One entry for each CDDB match that has a title, plus one entry with no info for each drive,
	 * sorted by CDChoice's own ordering.
	 */
	private JComboBox<CDChoice> choicesCombo;

	//the album title field
	private JTextField albumField;

	//the album's genre field
	private AutoCompletionComboBox genreCombo;

	//the table model containing the tracks informations
	private CDImportTableModel tableModel;

	//the tracklist
	private JTable table;

	//the import destination folder
	private JTextField folderField;

	//true if user has explicitely set the destination folder
	private boolean userSetFolder = false;

	//the OK button (import)
	private JButton okButton;

	//the cancel button
	private JButton cancelButton;


	/**
	 * The order matters: initComponents creates the combo, the fields and the table model that
	 * initStartValues fills.
	 */
	public SelectTracksPanel(Map<CDRomDrive, CDRomTrack[]> tracks, Map<CDRomDrive, CDDBInfo[]> cddbInfos) {
		this.tracks = tracks;
		this.cddbInfos = cddbInfos;
		initComponents();
		initStartValues();
	}

	private void initStartValues() {
		// Needs at least one entry in the combo, which exists whenever the tracks map has a drive.
		choicesCombo.setSelectedIndex(0);
		CDChoice choice = choicesCombo.getItemAt(0);
		// Called directly because the item listener is attached only afterwards, so this first
		// selection is loaded exactly once.
		cdChosen(choice);

		choicesCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one. Handling only SELECTED runs cdChosen once per change.
				if(e.getStateChange() != ItemEvent.SELECTED)
					return;
				CDChoice choice = (CDChoice) choicesCombo.getSelectedItem();
				if(choice == null)
					return;
				cdChosen(choice);
			}
		});

		// Any edit to the album title, typed or set by code, recomputes the default destination
		// folder.
		albumField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateFolder();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateFolder();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateFolder();
			}
		});
	}

	private void cdChosen(CDChoice choice) {
		CDRomDrive drive = choice.getCDRomDrive();
		CDDBInfo info = choice.getCDDBInfo();
		// Tracks are looked up by drive, so every choice for the same drive shares one track array
		// and only the info differs.
		CDRomTrack[] tracks = this.tracks.get(drive);
		tableModel.setCD(tracks, info);
		//update the album title
		if(info == null || info.title == null)
			albumField.setText(Utils.generateAlbumNameFromTime());
		else
			albumField.setText(info.title);
		//reset or select a proper genre
		if(info == null || info.genre == null)
			genreCombo.setSelectedIndex(-1);
		else {
			//is there any genre matching what has been extracted
			//from the CD info?
			boolean found = false;
			// Matches case-insensitively against the stored genres, so a CDDB genre of "rock"
			// selects a stored "Rock".
			for(int index = 0; index < genreCombo.getModel().getSize(); index++) {
				Genre genre = (Genre) genreCombo.getItemAt(index);
				if(info.genre.equalsIgnoreCase(genre.getName())) {
					genreCombo.setSelectedIndex(index);
					found = true;
					break;
				}
			}
			// An unknown genre is shown as a new Genre with id -1 carrying the CDDB name.
			if(!found)
				genreCombo.setSelectedItem(new Genre(-1, info.genre));
		}

		// An explicit call is needed because, during initStartValues, the album document listener
		// is not attached yet when the text is set.
		updateFolder();
	}

	/**
	 * Once the user has browsed for a folder, the field is never overwritten. If removing
	 * forbidden characters leaves a blank name, the field is left unchanged. Otherwise the name is
	 * appended directly to the Solridor folder name, with no separator added here.
	 */
	public void updateFolder() {
		if(userSetFolder)
			return;
		String albumName = albumField.getText();
		String folderName = FileUtils.removeForbiddenCharacters(albumName);
		if(folderName == null || folderName.trim().length() <= 0)
			return;
		folderField.setText(FileUtils.getSolridorFolderName() + folderName);
	}

	protected void initComponents() {
		this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		//the north panel: a title
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		northPanel.setBackground(new Color(0, 147, 208));
		JLabel titleLabel = new JLabel(TextRepository.getText("SelectTracksToImport"));
		FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
		titleLabel.setForeground(Color.WHITE);
		northPanel.add(titleLabel);

		add(northPanel, BorderLayout.NORTH);

		//the center panel: the info associated with the chosen tracks
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);

		//the possible choices
		List<CDChoice> choices = new ArrayList<CDChoice>();
		// CDDB entries without a title are dropped. Every drive in the tracks map still gets an
		// entry with null info, so a disc without matches stays selectable.
		for(CDRomDrive drive: cddbInfos.keySet())
			for(CDDBInfo info: cddbInfos.get(drive))
				if(info.title != null)
					choices.add(new CDChoice(info, drive));
		for(CDRomDrive drive: tracks.keySet())
			choices.add(new CDChoice(null, drive));
		Collections.sort(choices);
		choicesCombo = new JComboBox<>(choices.toArray(new CDChoice[0]));
		choicesCombo.setRenderer(new CDChoiceRenderer());
		albumField = new JTextField();
		Collection<Genre> genresCollection = null;
		// A database failure is only logged; the genre list falls back to empty and the panel is
		// still built.
		try {
			genresCollection = DatabaseManager.getInstance().getGenres();
		} catch(SQLException e) {
			log.error("Error: " + e, e);
		}
		if(genresCollection == null)
			genresCollection = new ArrayList<Genre>();
		List<Genre> sortedGenres = new ArrayList<Genre>(genresCollection);
		Collections.sort(sortedGenres);
		genreCombo = new AutoCompletionComboBox(sortedGenres.toArray(new Genre[0]));
		// Non-strict, so a genre typed outside the list can stay selected; getCDImportInfo turns
		// such text into a new Genre.
		genreCombo.setStrict(false);
		genreCombo.setStrictCompletion(true);
		tableModel = new CDImportTableModel();
		table = new JTable(tableModel);
		// Needs the table to exist, because it configures that table's column model and header.
		decorateTable();

		JLabel albumLabel = new JLabel(TextRepository.getText("Album"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(albumLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		// A weight of 100 against the label's 1 gives almost all extra width to the combo.
		gbc.weightx=100;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(choicesCombo, gbc);

		JLabel albumTitleLabel = new JLabel(TextRepository.getText("Title"));
		gbc = new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 0);
		centerPanel.add(albumTitleLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=100;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(albumField, gbc);

		add(centerPanel, BorderLayout.CENTER);

		JLabel genreLabel = new JLabel(TextRepository.getText("Genre"));
		gbc = new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 0);
		centerPanel.add(genreLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=100;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(genreCombo, gbc);
		JScrollPane scroll = new JScrollPane(table);
		gbc=new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.weightx=1.0;
		// A weight of 1000 gives the table nearly all extra vertical space.
		gbc.weighty=1000.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(scroll, gbc);

		JLabel folderLabel = new JLabel(TextRepository.getText("DestinationFolder"));
		gbc = new GridBagConstraints();
		gbc.anchor=GridBagConstraints.WEST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 0);
		centerPanel.add(folderLabel, gbc);
		// gbc is reused from the label without REMAINDER, so the field and the browse button share
		// the label's row.
		folderField = new JTextField();
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.weightx=100;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 0);
		centerPanel.add(folderField, gbc);
		JButton browseButton=new JButton(TextRepository.getText("Browse"));

		gbc=new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets=new Insets(6, 6, 0, 6);
		centerPanel.add(browseButton, gbc);
		browseButton.addActionListener(new BrowseFolder());

		add(centerPanel, BorderLayout.CENTER);

		//the button panel at the south panel
		okButton = new JButton(TextRepository.getText("Ok"));
		cancelButton = new JButton(TextRepository.getText("Cancel"));
		// Both buttons get the wider of the two preferred widths, so they look the same size.
		int okWidth = okButton.getPreferredSize().width;
		int cancelWidth = cancelButton.getPreferredSize().width;
		int finalWidth = Math.max(okWidth, cancelWidth);
		okButton.setPreferredSize(new Dimension(finalWidth, okButton.getPreferredSize().height));
		cancelButton.setPreferredSize(new Dimension(finalWidth, cancelButton.getPreferredSize().height));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setOpaque(false);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);

		//update the preferred size of the dialog by doing some adjustment
		//to the preferred size of the panel: basically, the height of the
		//table is fixed, so the panel should not change when fewer CDS are
		//loaded, otherwise, the table will vary
		int height = 0;
		// Loads each drive's tracks with no info and keeps the tallest resulting panel height, so
		// the dialog size does not depend on which disc is selected. The model's content left here
		// is replaced afterwards by initStartValues.
		for(CDRomTrack[] tracks: this.tracks.values()) {
			tableModel.setCD(tracks, null);
			table.setPreferredScrollableViewportSize(table.getPreferredSize());
			height = Math.max(height, this.getPreferredSize().height + table.getTableHeader().getPreferredSize().height + 1);
		}
		// The width is fixed at 640; only the height is derived.
		setPreferredSize(new Dimension(640, height));
	}

	/**
	 * Opens a directory chooser, starting from the nearest existing ancestor of the typed path.
	 * For example, if the last two folders of the path do not exist yet, the chooser starts in the
	 * one above them. If no ancestor exists, it starts at a "NewFolder" entry under the Solridor
	 * folder.
	 */
	private class BrowseFolder implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			JFileChooser chooser = new JFileChooser();
			String folder = folderField.getText();
			File closestFolder = new File(folder);
			while(closestFolder != null)
				if(!closestFolder.exists())
					closestFolder = closestFolder.getParentFile();
				else
					break;
			if(closestFolder == null)
				closestFolder = new File(FileUtils.getSolridorFolderName(), TextRepository.getText("NewFolder"));
			chooser.setCurrentDirectory(closestFolder);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			int result = chooser.showSaveDialog(SelectTracksPanel.this);
			if(result != JFileChooser.APPROVE_OPTION)
				return;
			File selectedFile = chooser.getSelectedFile();
			folderField.setText(selectedFile.getAbsolutePath());
			// From now on, album edits no longer rewrite the destination folder.
			userSetFolder = true;
		}
	}

	public JButton getOKButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	private void decorateTable() {
		//renderers aligning cells to the right or to the center
		DefaultTableCellRenderer rightAlignRenderer = new DefaultTableCellRenderer();
		rightAlignRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		DefaultTableCellRenderer centerAlignRenderer = new DefaultTableCellRenderer();
		centerAlignRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		//center the cells of the track id column and the duration column
		table.getColumnModel().getColumn(CDImportTableModel.TRACK_INDEX).setCellRenderer(centerAlignRenderer);
		table.getColumnModel().getColumn(CDImportTableModel.DURATION).setCellRenderer(centerAlignRenderer);

		//now center the column headers
		DefaultTableCellRenderer headerRenderer = ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer());
		headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getTableHeader().setDefaultRenderer(headerRenderer);

		//set the column headers
		table.getColumnModel().getColumn(CDImportTableModel.TRACK_INDEX).setHeaderValue(TextRepository.getText("Track_Header"));
		table.getColumnModel().getColumn(CDImportTableModel.TITLE).setHeaderValue(TextRepository.getText("Title_Header"));
		table.getColumnModel().getColumn(CDImportTableModel.AUTHOR).setHeaderValue(TextRepository.getText("Author_Header"));
		table.getColumnModel().getColumn(CDImportTableModel.DURATION).setHeaderValue(TextRepository.getText("Duration_Header"));

		//set the header for the "to import" column to a custom checkbox to allow to check/uncheck all at once
		TableColumn importCol = table.getColumnModel().getColumn(CDImportTableModel.TO_IMPORT);
		// The header checkbox's listener writes its state into the import column of every row,
		// wherever it was dragged, through the table, which goes to the model and fires a row
		// update for each row.
		importCol.setHeaderRenderer(new CheckBoxHeader(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				Object source = e.getSource();
				if (!(source instanceof AbstractButton))
					return;
				boolean checked = e.getStateChange()==ItemEvent.SELECTED;
				for(int x=0, y=table.getRowCount(); x<y; x++)
					table.setValueAt(new Boolean(checked), x, table.convertColumnIndexToView(CDImportTableModel.TO_IMPORT));
			}
		}));

		//disable auto resize
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		//overwrite column preferred size
		table.getColumnModel().getColumn(CDImportTableModel.TO_IMPORT).setPreferredWidth(28);
		table.getColumnModel().getColumn(CDImportTableModel.TRACK_INDEX).setPreferredWidth(20);
		table.getColumnModel().getColumn(CDImportTableModel.TITLE).setPreferredWidth(330);
		table.getColumnModel().getColumn(CDImportTableModel.AUTHOR).setPreferredWidth(179);
		table.getColumnModel().getColumn(CDImportTableModel.DURATION).setPreferredWidth(58);

		//enable it again, resizing all the columns when resizing the table
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	/**
	 * Returns null when no choice is selected. Otherwise the authors, titles and tracks arrays are
	 * parallel: entry i of each describes the same ticked track.
	 */
	public CDImportInfo getCDImportInfo() {
		CDImportInfo info = new CDImportInfo();

		if(choicesCombo.getSelectedItem() == null)
			return null;
		CDChoice choice = (CDChoice) choicesCombo.getSelectedItem();
		info.setDrive(choice.getCDRomDrive());

		//obtain the genre selected
		Object genreO = genreCombo.getSelectedItem();
		Genre genre = null;
		if(genreO != null) {
			//there are two possibilities: either
			//a genre has been selected
			//or a genre has been typed (then first upper case it)
			if(genreO instanceof Genre)
				genre = (Genre)genreO;
			else
				genre = new Genre(-1, Utils.upperCaseFirstLetter(genreO.toString()));
		}
		info.setGenre(genre);

		//obtain the tracklist selected (check the ones which are selected) (along with the other params)
		List<CDRomTrack> selectedTracks = new ArrayList<CDRomTrack>();
		List<String> selectedAuthors = new ArrayList<String>();
		List<String> selectedTitles = new ArrayList<String>();
		for(int i=0; i<tableModel.getRowCount(); i++) {
			boolean isSelected = ((Boolean)tableModel.getValueAt(i, CDImportTableModel.TO_IMPORT)).booleanValue();
			if(isSelected) {
				// Row i maps to index i of the drive's array, because setCD received that same
				// array. Titles and authors are the displayed values, including the "Track n"
				// label and album-author defaults.
				selectedTracks.add(tracks.get(info.getDrive())[i]);
				selectedAuthors.add((String)tableModel.getValueAt(i, CDImportTableModel.AUTHOR));
				selectedTitles.add((String)tableModel.getValueAt(i, CDImportTableModel.TITLE));
			}
		}
		info.setAuthor(selectedAuthors.toArray(new String[0]));
		info.setTitle(selectedTitles.toArray(new String[0]));
		// The album is set only when the trimmed title is non-blank; otherwise it is left as
		// CDImportInfo's default.
		if(albumField.getText().trim().length() > 0)
			info.setAlbum(albumField.getText().trim());
		info.setTracks(selectedTracks.toArray(new CDRomTrack[0]));

		//obtain the destination folder
		info.setDestFolder(folderField.getText());

		return info;
	}
}
