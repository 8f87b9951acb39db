/*
 * Shows progress while data is prepared, in a bordered panel with a title bar, a status label, a
 * percentage progress bar and a Cancel button, all laid out once from the constructor. Worker
 * threads report through setProgress, which hands each update to the Swing event dispatch thread.
 * Callers attach their own action to the button from getCancelButton; the panel reacts to no
 * clicks and has no cancelling state of its own.
 */
package org.solridor.newgui.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class PreparingDataDevicePanel extends JPanel
{
    private JButton cancelButton;
    private JProgressBar progressBar;
    
    public PreparingDataDevicePanel()
    {
        initComponents();
    }

    protected void initComponents()
    {        
        setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        northPanel.setBackground(new Color(0, 147, 208));
        JLabel titleLabel = new JLabel(TextRepository.getText("PreparingDataTitle"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel,BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);
                
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel preparingDataLabel = new JLabel(TextRepository.getText("PreparingData"));
        constraints.weightx = 1;
        // Each center row uses REMAINDER with horizontal fill, so the label and the bar sit on
        // separate rows and stretch to the panel's width.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(6, 6, 0, 6);
        centerPanel.add(preparingDataLabel, constraints);
        
        // The range is 0 to 100 with the string painted, so setProgress(75) shows 75% in the bar.
        // The model forces out-of-range values into that range.
        progressBar = new JProgressBar(0,100);
        progressBar.setStringPainted(true);
        progressBar.setValue(0);
        constraints = new GridBagConstraints();
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(6, 6, 0, 6);
        centerPanel.add(progressBar,constraints);
        
        add(centerPanel,BorderLayout.CENTER);
        
        cancelButton = new JButton(TextRepository.getText("Cancel"));
        
        JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancelPanel.setOpaque(false);
        cancelPanel.add(cancelButton);
        
        add(cancelPanel,BorderLayout.SOUTH);
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }

    public void setProgress(final int progress)
    {
        // Off the dispatch thread, the call is queued with invokeLater and returns at once, so a
        // worker is never blocked. On the dispatch thread the value is set directly.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {    
                @Override
                public void run()
                {
                    setProgress(progress);
                }
            });
            return;
        }

        progressBar.setValue(progress);
    }
}
