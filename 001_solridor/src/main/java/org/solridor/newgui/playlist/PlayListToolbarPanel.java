/*
 * Builds a left-aligned row of five icon buttons for loading, saving, sending to the device,
 * importing from the device and deleting playlists. Each button has an icon loaded from the class
 * path, a toolbar button UI and a localized tooltip. The panel attaches no actions itself; getters
 * expose four of the buttons so other code can add listeners. The import button is disabled and
 * kept only in a local variable, so no getter returns it.
 */
package org.solridor.newgui.playlist;

import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.solridor.ClassPathUtil;
import org.solridor.newgui.ui.ButtonToolBarUI;
import org.solridor.text.TextRepository;

public class PlayListToolbarPanel extends JPanel {

    private JButton loadPlayListButton;
    private JButton savePlayListButton;
    private JButton exportPlayListButton;
    private JButton deletePlayListButton;

    public PlayListToolbarPanel() {
        super();
        initComponents();
    }
    
    private void initComponents() {
        try {
            FlowLayout layout = new FlowLayout();
            // A vertical gap of zero keeps the row only as tall as the buttons.
            layout.setVgap(0);
            layout.setAlignment(FlowLayout.LEFT);
            setLayout(layout);
            // Icons load from the class path during construction; a missing file or read error
            // aborts the whole panel, because the catch below turns it into an unchecked
            // exception.
            loadPlayListButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Load_Musique_64.png")));
            // Each button gets its own UI instance rather than sharing one.
            loadPlayListButton.setUI(new ButtonToolBarUI());
            loadPlayListButton.setToolTipText(TextRepository.getText("OpenCollectionButton"));
            // Non-opaque buttons let the parent's background show around the icons.
            loadPlayListButton.setOpaque(false);
            add(loadPlayListButton);            
            savePlayListButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Save_Musique_64.png")));
            savePlayListButton.setUI(new ButtonToolBarUI());
            savePlayListButton.setToolTipText(TextRepository.getText("SaveCollectionButton"));
            savePlayListButton.setOpaque(false);
            add(savePlayListButton);
            exportPlayListButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Save_Device_64.png")));
            exportPlayListButton.setUI(new ButtonToolBarUI());
            exportPlayListButton.setToolTipText(TextRepository.getText("SendToDeviceButton"));
            exportPlayListButton.setOpaque(false);
            add(exportPlayListButton);            
            JButton importDeviceListButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Load_Device_64.png")));
            importDeviceListButton.setUI(new ButtonToolBarUI());
            importDeviceListButton.setToolTipText(TextRepository.getText("ImportFromDeviceButton"));
            importDeviceListButton.setOpaque(false);
            // This button starts disabled and is stored in no field, so no caller can enable it or
            // attach listeners through this class.
            importDeviceListButton.setEnabled(false);
            add(importDeviceListButton);            
            deletePlayListButton = new JButton(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/Trash_64.png")));
            deletePlayListButton.setUI(new ButtonToolBarUI());
            deletePlayListButton.setToolTipText(TextRepository.getText("DeletePlayList"));
            deletePlayListButton.setOpaque(false);
            deletePlayListButton.setEnabled(true);
            add(deletePlayListButton);            
            setOpaque(false);
        } catch (Exception exc) {
            // Any failure is wrapped in RuntimeException, so the constructor declares no
            // exceptions and construction stops.
            throw new RuntimeException(exc);
        }
    }

    /**
     * The getters return the buttons that are actually displayed, so listeners added through them
     * act on the visible toolbar.
     */
    public JButton getLoadPlayListButton() {
		return loadPlayListButton;
	}

    public JButton getSavePlayListButton() {
		return savePlayListButton;
	}

    public JButton getExportPlayListButton() {
        return exportPlayListButton;
    }
    
    public JButton getDeletePlayListButton() {
    		return deletePlayListButton;
    }
}
