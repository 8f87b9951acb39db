/*
 * Shows the device's banks as tabs on the left edge, each tab holding a BankPanel, with the
 * current playlist name above them. The tabs carry no text; each is a narrow blank strip whose
 * background is the bank's selected colour when active and its not-selected colour otherwise. A
 * change listener recolours the tabs on every selection change.
 */
package org.solridor.newgui.playlist;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.ui.TabBackgroundWindowsUI;

public class PlayListPanel extends JPanel {

    private static final Logger log = Logger.getLogger(PlayListPanel.class);

    private BankPanel[] banks;
    private CurrentPlayListPanel currentPlayList;

    public PlayListPanel() {
        super();
        initComponents();

    }

    @SuppressWarnings({ "serial" })
    private void initComponents() {
        // Bank i is built with the selected colour of bank i, so its border matches its tab when
        // that tab is active.
        banks = new BankPanel[DeviceStyleUtils.getNbBanks()];
        for (int i = 0; i < banks.length; i++) {
            banks[i] = new BankPanel(DeviceStyleUtils.getSelectedBankColor(i));
        }
        currentPlayList = new CurrentPlayListPanel();
        setLayout(new BorderLayout(0,5));
        setOpaque(false);

        add(currentPlayList, BorderLayout.NORTH);
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);

            // Under the Windows look and feel the stock tab UI is replaced by a custom one; if
            // that fails, the error is logged and the default UI stays.
            if (tabbedPane.getUI() instanceof WindowsTabbedPaneUI) {
                try {
                    tabbedPane.setUI(new TabBackgroundWindowsUI());
                } catch (RuntimeException e) {
                    log.error("Error: " + e, e);
                }
            }
        
        for (int i = 0; i < DeviceStyleUtils.getNbBanks(); i++) {
            tabbedPane.add("", banks[i]);
            JLabel lab = new JLabel();
            // An empty 8 by 90 pixel label replaces the tab title, so each tab shows as a thin
            // coloured strip.
            lab.setPreferredSize(new Dimension(8,90));
            tabbedPane.setTabComponentAt(i, lab);
            tabbedPane.setBackgroundAt(i, DeviceStyleUtils.getNotSelectedBankColor(i));
        }
        
        add(tabbedPane,BorderLayout.CENTER);
        // The first tab added is selected without firing a change event, so its selected colour
        // must be set here by hand.
        tabbedPane.setBackgroundAt(tabbedPane.getSelectedIndex(), DeviceStyleUtils.getSelectedBankColor(tabbedPane.getSelectedIndex()));
        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Every tab is recoloured, not just the old and new selection, so no tab is left
                // in the wrong shade whatever was selected before.
                int selectedIndex = tabbedPane.getSelectedIndex();
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    if (i == selectedIndex) {
                        tabbedPane.setBackgroundAt(i, DeviceStyleUtils.getSelectedBankColor(i));
                    }
                    else {
                        tabbedPane.setBackgroundAt(i, DeviceStyleUtils.getNotSelectedBankColor(i));
                    }
                }
            }
        });

    }

    /**
     * @return the banks
     */
    public BankPanel[] getBankPanels() {
        return banks;
    }
    
    public CurrentPlayListPanel getCurrentPlayListPanel() {
        return currentPlayList;
    }
}
