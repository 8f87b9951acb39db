/*
 * Entry point of the application. It takes the base folder as its first argument, prepares the
 * per-user folder and its properties, loads the localized texts, builds the Swing frame, opens the
 * database, then wires the controllers to the panels and checks for new versions. The order
 * matters: properties must be loaded before the language is read, and texts must be loaded before
 * any getText call builds the title. Any Throwable during startup is logged and shown in an error
 * dialog. restartApplication starts a separate JVM running Relauncher with the base folder and
 * then exits this one.
 */
package org.solridor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.solridor.db.DatabaseManager;
import org.solridor.db.DatabaseNotAvailableException;
import org.solridor.newgui.AWTLagDetector;
import org.solridor.newgui.ApplicationPanel;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.LayeredPanel;
import org.solridor.newgui.audioplayer.AudioPlayerController;
import org.solridor.newgui.controller.DNDController;
import org.solridor.newgui.controller.PlayListController;
import org.solridor.newgui.controller.PlayListPanelFullController;
import org.solridor.newgui.controller.SongLibraryPanelController;
import org.solridor.newgui.controller.SongLibraryPanelFullController;
import org.solridor.newgui.downloads.DownloadController;
import org.solridor.newgui.options.OptionsController;
import org.solridor.text.TextRepository;
import org.solridor.versionchecker.VersionChecker;

public class MainNewUI
{
    private static final Logger log = Logger.getLogger(MainNewUI.class);

    private final static void restartApplication(final String basePath)
    {
	// Builds the path to javaw.exe inside the folder named by sun.boot.library.path.
	final String javaPath = System.getProperty("sun.boot.library.path") + File.separator + "javaw.exe";
	log.info("Restarting the whole application Java is [" + javaPath + "]");
	try
	{
	    // The child JVM runs Relauncher with basePath as its single argument. This process exits
	    // right after the launch; if exec fails, it only logs the error and keeps running.
	    Runtime.getRuntime().exec(
		    new String[] { javaPath, "-classpath", "\"" + System.getProperty("java.class.path") + "\"",
			    "org.solridor.Relauncher", basePath });
	    System.exit(0);
	}
	catch (IOException e)
	{
	    log.error("Error restarting the application " + e, e);
	}
    }

    public static void main(String[] args)
    {
	try
	{
	    if (args.length < 1)
	    {
		log.fatal("Base Folder must be provided");
		// Exits before args[0] is read, so the missing argument never causes an index error.
		System.exit(1);
	    }

	    final String baseFolder = args[0];
	    FileUtils.setApplicationBaseFolder(baseFolder);

	    log.info("Starting Solridor Music Manager");

	    String userHome = FileUtils.getSolridorFolderName();
	    File userHomeDir = new File(userHome);

	    // A missing folder is created. A plain file at that path aborts startup through the outer
	    // catch, which shows the error dialog.
	    if (!userHomeDir.exists())
	    {
		userHomeDir.mkdirs();
	    }
	    else if (!userHomeDir.isDirectory())
	    {
		throw new RuntimeException("A file exists at Solridor Folder's place - Aborting");
	    }

	    ApplicationContext.initProperties(userHomeDir);
	    // The language falls back to "fr" when the properties do not set it.
	    String locale = ApplicationContext.getProperty(SolridorProperties.LANG, "fr");

	    TextRepository.initForLocalization(locale);

	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    // Removes the padding around the tab strip for tabbed panes created after this call.
	    UIManager.put("TabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));

	    final ApplicationPanel applicationPanel = new ApplicationPanel();
	    LayeredPanel layeredPanel = new LayeredPanel();

	    final JFrame frame = new JFrame();
	    // The title is the localized name, the version, and the branch when it is not STABLE;
	    // with BETA it ends in " - BETA".
	    frame.setTitle(TextRepository.getText("MainFrameTitle") + " v" + Version.VERSION
		    + (Version.BRANCH != Branch.STABLE ? (" - " + Version.BRANCH) : ""));

	    DialogPanel dialogPanel = new DialogPanel(applicationPanel, layeredPanel, frame);

	    frame.getContentPane().setBackground(Color.WHITE);
	    frame.getContentPane().setLayout(new BorderLayout());
	    frame.getContentPane().add(dialogPanel, BorderLayout.CENTER);

	    try
	    {
		// The database is opened before the frame is shown. A DatabaseNotAvailableException is
		// reported as another running instance and ends the process with code 1.
		DatabaseManager.getInstance().initialize();
	    }
	    catch (DatabaseNotAvailableException dnae)
	    {
		JOptionPane.showMessageDialog(frame, TextRepository.getText("AnotherInstanceRunning"),
			TextRepository.getText("Error"), JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	    }

	    frame.pack();
	    frame.setIconImage(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/frame_icon.png")).getImage());
	    frame.setResizable(false);
	    frame.setLocationRelativeTo(null);
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	    // Showing the frame is queued on the event dispatch thread, so the controllers below may
	    // be created before or after it becomes visible.
	    SwingUtilities.invokeLater(new Runnable()
	    {
		@Override
		public void run()
		{
		    frame.setVisible(true);
		    frame.toFront();
		}
	    });

	    // Each controller is created for its effect on the panels passed in; no reference to it is
	    // kept here.
	    new SongLibraryPanelController(applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel());

	    new DNDController(applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel()
		    .getSongTreePanel(), applicationPanel.getMainPanel().getPlayListFullPanel().getPlayListPanel(),
		    dialogPanel);

	    new PlayListController(applicationPanel.getMainPanel().getPlayListFullPanel().getPlayListPanel());

	    new PlayListPanelFullController(dialogPanel, applicationPanel.getMainPanel().getPlayListFullPanel());

	    new SongLibraryPanelFullController(dialogPanel, applicationPanel.getMainPanel().getSongLibraryFullPanel());

	    new AudioPlayerController(applicationPanel.getMainPanel().getSongLibraryFullPanel().getLibraryPanel()
		    .getSongTreePanel(), applicationPanel.getMainPanel().getCenterPanel().getAudioPlayerPanel());

	    new OptionsController(dialogPanel, applicationPanel.getTitlePanel().getOptionsButton());

	    new AWTLagDetector().start();

	    // A failed version check is only logged, so it never reaches the outer catch and its error
	    // dialog.
	    try
	    {
		checkNewVersions(frame, dialogPanel, applicationPanel, baseFolder);
	    }
	    catch (Exception exc)
	    {
		log.error("Error checking for new versions: " + exc, exc);
	    }
	}
	catch (Throwable t)
	{
	    log.fatal("Error: " + t, t);
	    JOptionPane.showMessageDialog(null, "Unexpected error occurred:" + t, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    private static final void checkNewVersions(JFrame frame, DialogPanel dialogPanel,
	    ApplicationPanel applicationPanel, String baseFolder)
    {
	VersionChecker checker = new VersionChecker();
	int[] newVersions = checker.getNewVersions();

	// When there are no newer versions nothing else happens; otherwise DownloadController receives
	// the versions together with the checker and the base folder.
	if (newVersions.length == 0)
	{
	    return;
	}
	new DownloadController(frame, dialogPanel, applicationPanel, newVersions, checker, baseFolder);
    }
}
