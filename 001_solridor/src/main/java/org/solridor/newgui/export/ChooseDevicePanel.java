/*
 * Builds a bordered dialog body where the user picks a device path from a sorted drop-down or
 * chooses to browse. A colored title bar sits on top, the choice area in the middle, and Browse,
 * OK and Cancel buttons along the bottom. The constructor runs initComponents once, so the list
 * shows what DeviceManager.findDevices returned at that moment and is never refreshed. Callers
 * wire the three buttons through their getters and read the choice with getSelectedPath.
 */
package org.solridor.newgui.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.solridor.DeviceManager;
import org.solridor.DevicePath;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class ChooseDevicePanel extends JPanel
{
    private JComboBox<DevicePath> devicesCombo;
    private JButton browseButton;
    private JButton okButton;
    private JButton cancelButton;
    
    public ChooseDevicePanel()
    {
        initComponents();
    }

    /**
     * This method is protected, so a subclass can override it and replace the whole layout.
     * Because the constructor calls it, such an override runs before the subclass's own fields are
     * initialised.
     */
    protected void initComponents()
    {        
        setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        northPanel.setBackground(new Color(0, 147, 208));
        JLabel titleLabel = new JLabel(TextRepository.getText("ChooseDeviceTitle"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel,BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);
                
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel selectDeviceLabel = new JLabel(TextRepository.getText("SelectYourDevice"));
        // The label keeps the default gridwidth of 1 with weight 1, so it shares the first row
        // with the combo box, which ends that row with REMAINDER.
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(6, 6, 0, 0);
        centerPanel.add(selectDeviceLabel, constraints);
        
        // The devices are copied into a new ArrayList, so the sort changes a list this panel owns
        // rather than the collection that was returned. Collections.sort requires DevicePath to be
        // Comparable.
        List<DevicePath> devices = new ArrayList<>(DeviceManager.findDevices());
        Collections.sort(devices);
        
        devicesCombo = new JComboBox<>(devices.toArray(new DevicePath[0]));
        // The guard matters because setSelectedIndex(0) throws IllegalArgumentException on an
        // empty combo box. With no devices, nothing is selected.
        if (!devices.isEmpty())
        {
            devicesCombo.setSelectedIndex(0);
        }
        
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 1;
        constraints.insets = new Insets(6, 0, 0, 6);
        centerPanel.add(devicesCombo, constraints);
        
        JLabel browseLabel = new JLabel(TextRepository.getText("BrowseYourDevice"));
        browseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets = new Insets(6, 6, 6, 6);
        centerPanel.add(browseLabel, constraints);
        
        add(centerPanel,BorderLayout.CENTER);
        
        okButton = new JButton(TextRepository.getText("Ok"));
        cancelButton = new JButton(TextRepository.getText("Cancel"));
        browseButton = new JButton(TextRepository.getText("Browse"));
        
        // Make buttons same size.
        int okWidth = okButton.getPreferredSize().width;
        int cancelWidth = cancelButton.getPreferredSize().width;
        int browseWidth = browseButton.getPreferredSize().width;
        int finalWidth = Math.max(Math.max(okWidth,cancelWidth),browseWidth);
        okButton.setPreferredSize(new Dimension(finalWidth,okButton.getPreferredSize().height));
        cancelButton.setPreferredSize(new Dimension(finalWidth,cancelButton.getPreferredSize().height));
        browseButton.setPreferredSize(new Dimension(finalWidth,browseButton.getPreferredSize().height));
        
        JPanel browsePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        browsePanel.setOpaque(false);
        browsePanel.add(browseButton);

        JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okCancelPanel.setOpaque(false);
        okCancelPanel.add(okButton);
        okCancelPanel.add(cancelButton);
        
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        // Browse sits at the left edge and OK and Cancel at the right, and BorderLayout leaves the
        // space between them empty.
        buttonPanel.add(browsePanel,BorderLayout.WEST);
        buttonPanel.add(okCancelPanel,BorderLayout.EAST);
        
        add(buttonPanel,BorderLayout.SOUTH);
    }

    public JButton getBrowseButton()
    {
        return browseButton;
    }
    
    public JButton getOKButton()
    {
        return okButton;
    }
    
    public JButton getCancelButton()
    {
        return cancelButton;
    }
    
    /**
     * Returns null when no device was found. The cast holds because the non-editable combo box
     * only holds DevicePath items.
     */
    public DevicePath getSelectedPath()
    {
        return (DevicePath) devicesCombo.getSelectedItem();
    }
}
