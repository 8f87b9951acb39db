/*
 * A transparent panel that asks whether to restart after a download, with restart-now and
 * restart-later buttons in one centered row. Both buttons are exposed through getters so the
 * caller wires their actions; the panel handles no clicks itself.
 */
package org.solridor.newgui.downloads;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class RestartPanel extends JPanel
{    
    private JButton restartNowButton;
    private JButton restartLaterButton;

    public RestartPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.CENTER));
        
        JLabel label = new JLabel(TextRepository.getText("RestartAfterDownload"));
        restartNowButton = new JButton(TextRepository.getText("RestartNow"));
        restartLaterButton = new JButton(TextRepository.getText("RestartLater"));
        
        add(label);
        add(restartNowButton);
        add(restartLaterButton);
        
        // Make buttons same size.
        int yesWidth = restartNowButton.getPreferredSize().width;
        int noWidth = restartLaterButton.getPreferredSize().width;
        int finalWidth = Math.max(yesWidth, noWidth);
        restartNowButton.setPreferredSize(new Dimension(finalWidth, restartNowButton.getPreferredSize().height));
        restartLaterButton.setPreferredSize(new Dimension(finalWidth, restartLaterButton.getPreferredSize().height));
    }

    public JButton getRestartNowButton()
    {
        return restartNowButton;
    }

    public JButton getRestartLaterButton()
    {
        return restartLaterButton;
    }
}
