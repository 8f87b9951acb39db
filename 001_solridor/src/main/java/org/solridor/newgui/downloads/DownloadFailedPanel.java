/*
 * A transparent panel that tells the user a download failed and shows one OK button, centered in a
 * single row. Callers get the button through getOkButton and attach their own action, because the
 * panel reacts to no clicks itself.
 */
package org.solridor.newgui.downloads;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class DownloadFailedPanel extends JPanel
{
    private JButton okButton;
    
    public DownloadFailedPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.CENTER));
        
        JLabel label = new JLabel(TextRepository.getText("DownloadFailed"));
        okButton = new JButton(TextRepository.getText("Ok"));
        
        add(label);
        add(okButton);
    }

    public JButton getOkButton()
    {
        return okButton;
    }
}
