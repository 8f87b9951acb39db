/*
 * Shows copy progress in a bordered panel: a title bar, a status label above a percentage bar, and
 * a Stop button. Worker threads may call setProgress and cancelling directly, because both move
 * their work onto the Swing event dispatch thread before touching any component. The caller
 * listens on the button from getCancelButton and then calls cancelling to switch the panel into
 * its stopping state.
 */
package org.solridor.newgui.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.solridor.newgui.FontUtils;
import org.solridor.text.TextRepository;

public class CopyingDataDevicePanel extends JPanel
{
    private static final Logger log = Logger.getLogger(CopyingDataDevicePanel.class);
    
    private JButton cancelButton;
    private JProgressBar progressBar;
    private JLabel copyDataLabel;
    
    public CopyingDataDevicePanel()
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
        JLabel titleLabel = new JLabel(TextRepository.getText("CopyDataTitle"));
        FontUtils.changeFont(titleLabel, null, Font.BOLD, Integer.MIN_VALUE);
        titleLabel.setForeground(Color.WHITE);
        northPanel.add(titleLabel);
        add(northPanel,BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);
                
        GridBagConstraints constraints = new GridBagConstraints();
        copyDataLabel = new JLabel(TextRepository.getText("CopyData"));
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(6, 6, 0, 6);
        centerPanel.add(copyDataLabel, constraints);
        
        // The range is 0 to 100 with the string painted, so setProgress(42) shows 42% in the bar.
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
        
        cancelButton = new JButton(TextRepository.getText("Stop"));
        
        JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancelPanel.setOpaque(false);
        cancelPanel.add(cancelButton);
        
        add(cancelPanel,BorderLayout.SOUTH);
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }

    /**
     * Off the dispatch thread, this method re-enters itself through invokeAndWait, so the caller
     * blocks until the label, bar and button have changed. On the dispatch thread the check fails
     * and the updates run directly. The check must come first because invokeAndWait cannot be
     * called from the dispatch thread itself.
     */
    public void cancelling()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {    
                    @Override
                    public void run()
                    {
                        cancelling();
                    }
                });
            }
            catch (InvocationTargetException e)
            {
                // A failure inside the runnable or an interruption is only logged, and the method
                // still returns normally. After an interruption, the updates may not have run yet.
                log.error("Error: "+e, e);
            }
            catch (InterruptedException e)
            {
                log.error("Error: "+e, e);
            }
            
            // This return stops the updates below from running on the calling thread.
            return;
        }
        
        copyDataLabel.setText(TextRepository.getText("CopyDataCancel"));

        // Indeterminate mode replaces the percentage while the copy stops, and disabling the
        // button blocks a second click.
        progressBar.setIndeterminate(true);
        cancelButton.setEnabled(false);
    }

    public void setProgress(final int progress)
    {
        // Unlike cancelling, this queues the update with invokeLater and returns at once, so
        // frequent calls never block the worker. Queued updates apply in the order of the calls.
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

        // The bar's model forces values outside 0 to 100 into that range.
        progressBar.setValue(progress);
    }
}
