/*
 * Builds a panel with a coloured title bar above an embedded JFileChooser that lets several files
 * and folders be picked at once, filtered by default to audio extensions. The chooser opens in the
 * folder remembered under the ADD_FOLDER property when that folder still exists. The controller
 * gets the chooser through the getter and listens for its approve and cancel actions.
 */
package org.solridor.newgui.addfolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.solridor.ApplicationContext;
import org.solridor.Constants;
import org.solridor.SolridorProperties;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class ChooseFolderPanel extends JPanel {

	/**
	 * Shared by all instances and built once when the class loads, so its label is read from
	 * TextRepository at that time.
	 */
	private static final FileFilter AUDIO_FILTER = new FileNameExtensionFilter(TextRepository.getText("AudioFiles"), Constants.AUDIO_EXTENSIONS);
	private JFileChooser fileChooser;

	public ChooseFolderPanel() {
		initComponents();
	}

	protected void initComponents() {

		setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		northPanel.setBackground(new Color(0, 147, 208));
		JLabel titleLabel = new JLabel(TextRepository.getText("LibraryAddFileTitleChooseFile"));
		FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
		titleLabel.setForeground(Color.WHITE);
		northPanel.add(titleLabel);
		add(northPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new BorderLayout());
		fileChooser = new JFileChooser();
		// With no stored property, or a path that no longer exists, the chooser keeps its default
		// directory.
		String previousFolder = ApplicationContext.getProperty(SolridorProperties.ADD_FOLDER, null);
		if (previousFolder != null) {
			File previousFolderFile = new File(previousFolder);
			if (previousFolderFile.exists()) {
				fileChooser.setCurrentDirectory(previousFolderFile);
			}
		}
		
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setApproveButtonText(TextRepository.getText("Ok"));
		fileChooser.addChoosableFileFilter(AUDIO_FILTER);
		// Added as a choosable filter and also selected, so it starts active while the user can
		// still switch to another filter.
		fileChooser.setFileFilter(AUDIO_FILTER);
		// The chooser is embedded as a component rather than shown with showOpenDialog, so
		// selections arrive only as action events.
		centerPanel.add(fileChooser, BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);

	}

	public JFileChooser getFileChooser() {
		return fileChooser;
	}
}
