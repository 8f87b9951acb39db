/*
 * Shows how much of the device's memory the playlist fills. A progress bar runs from zero to the
 * device capacity in kilobytes, and its caption gives the playing time still free. A bold header
 * sits to its left. setMemoryUsedInKBytes updates the bar and caption and may be called from any
 * thread, because off the event dispatch thread it reposts itself there.
 */
package org.solridor.newgui.playlist;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.solridor.Utils;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class CapacityPanel extends JPanel {

    private JProgressBar capacityBar;
    
    public CapacityPanel() {
        super();
        initComponents();
    }

    private void initComponents() {
        // create panel layout
        setLayout(new GridBagLayout());
        setOpaque(false);

        JLabel header = new JLabel(TextRepository.getText("Capacity") + ":");
        FontUtils.changeFont(header, null, Font.BOLD, Integer.MIN_VALUE);
        GridBagConstraints constraints = new GridBagConstraints();
        // RELATIVE makes the header the next-to-last cell in its row, which leaves the bar as the
        // last cell.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(5,20,0,0);
        add(header, constraints);

        // The bar maximum is the device capacity in kilobytes; setMemoryUsedInKBytes reads it back
        // to work out free space.
        capacityBar = new JProgressBar(0, DeviceStyleUtils.getDeviceMemoryInKBytes());
        capacityBar.setOpaque(false);
        capacityBar.setStringPainted(true);
        // Nothing is used at start, so the caption converts the full capacity into seconds of
        // playing time.
        capacityBar.setString(TextRepository.getText("TimeAvailable") + ": " + Utils.toDurationText(Utils.kBytesToSeconds(DeviceStyleUtils.getDeviceMemoryInKBytes())));
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        // Weight 1000 against the header's 1 gives the bar almost all extra width.
        constraints.weightx = 1000;
        constraints.weighty = 1;
        constraints.insets = new Insets(5,5,0,0);
        add(capacityBar, constraints);
    }

    public void setMemoryUsedInKBytes(final int used) {
        // Swing components may only be changed on the event dispatch thread, so other threads
        // queue this same call there and return at once, and the update happens later.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setMemoryUsedInKBytes(used);
                }
            });
        }
        else {
            capacityBar.setValue(used);
            // Free memory is the maximum minus the used amount; for example, a maximum of 1000 and
            // 400 used leave 600 kB, which is converted to a duration for the caption.
            int freeMem = capacityBar.getMaximum() - used;
            capacityBar.setString(TextRepository.getText("TimeAvailable") + ": " + Utils.toDurationText(Utils.kBytesToSeconds(freeMem)));            
        }
    }
}
