/*
 * A transparent panel that shows a downloading message beside a progress bar, laid out in one
 * GridBagLayout row. The bar keeps JProgressBar's default range of 0 to 100 and is not string
 * painted. getProgressBar hands it out so the caller sets its value or its indeterminate mode.
 */
package org.solridor.newgui.downloads;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.solridor.text.TextRepository;

public class DownloadingPanel extends JPanel
{
    private JProgressBar progressBar;
    
    public DownloadingPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        setOpaque(false);
        setLayout(new GridBagLayout());
        
        JLabel label = new JLabel(TextRepository.getText("Downloading"));
        progressBar = new JProgressBar();
        
        GridBagConstraints constraints;
        
        constraints = new GridBagConstraints();
        add(label, constraints);
        
        constraints = new GridBagConstraints();
        // The left inset of 5 pixels keeps the bar from touching the label.
        constraints.insets = new Insets(0,5,0,0);
        add(progressBar, constraints);
    }

    public JProgressBar getProgressBar()
    {
        return progressBar;
    }
}
