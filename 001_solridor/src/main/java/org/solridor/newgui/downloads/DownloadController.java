/*
 * Downloads the new versions that the VersionChecker reported, in order, on a background thread,
 * while a DownloadingPanel shows the progress below the application. Packages/DOWNLOAD_IN_PROGRESS
 * exists for the whole run, so the updater applies nothing half downloaded. When every package is
 * in, a RestartPanel offers to restart now (the restart exit code) or later; when one fails, a
 * DownloadFailedPanel says so. Either panel replaces the progress panel and closes on its buttons.
 */
package org.solridor.newgui.downloads;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.solridor.newgui.ApplicationPanel;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.actions.RestartActionListener;
import org.solridor.versionchecker.VersionChecker;

public class DownloadController
{
    private static final Logger log = Logger.getLogger(DownloadController.class);

    private JFrame frame;
    private DialogPanel dialogPanel;
    private ApplicationPanel applicationPanel;

    public DownloadController(JFrame frame, DialogPanel dialogPanel, ApplicationPanel applicationPanel,
            final int[] newVersions, final VersionChecker checker, final String baseFolder)
    {
        this.frame = frame;
        this.dialogPanel = dialogPanel;
        this.applicationPanel = applicationPanel;

        final DownloadingPanel downloadingPanel = new DownloadingPanel();
        showSouthPanel(downloadingPanel);

        new Thread("DownloadController")
        {
            public void run()
            {
                boolean success = true;
                File marker = new File(baseFolder, "Packages" + File.separator + "DOWNLOAD_IN_PROGRESS");
                try
                {
                    marker.getParentFile().mkdirs();
                    marker.createNewFile();
                    for (int i = 0; i < newVersions.length && success; i++)
                    {
                        final int percent = i * 100 / newVersions.length;
                        SwingUtilities.invokeLater(() -> downloadingPanel.getProgressBar().setValue(percent));
                        success = checker.downloadPackage(newVersions[i], baseFolder);
                    }
                }
                catch (IOException e)
                {
                    log.error("Error: " + e, e);
                    success = false;
                }
                marker.delete();
                final boolean allDownloaded = success;
                SwingUtilities.invokeLater(() -> showResult(allDownloaded));
            }
        }.start();
    }

    private void showResult(boolean allDownloaded)
    {
        ActionListener close = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showSouthPanel(null);
            }
        };
        if (allDownloaded)
        {
            RestartPanel restartPanel = new RestartPanel();
            restartPanel.getRestartNowButton().addActionListener(new RestartActionListener());
            restartPanel.getRestartLaterButton().addActionListener(close);
            showSouthPanel(restartPanel);
        }
        else
        {
            DownloadFailedPanel failedPanel = new DownloadFailedPanel();
            failedPanel.getOkButton().addActionListener(close);
            showSouthPanel(failedPanel);
        }
    }

    /**
     * Replaces the south panel by the given one (none when null) and fits the frame to it.
     */
    private void showSouthPanel(JPanel panel)
    {
        applicationPanel.closeSouthPanel();
        if (panel != null)
        {
            applicationPanel.addSouthPanel(panel);
        }
        dialogPanel.resetSize();
        frame.pack();
    }
}
