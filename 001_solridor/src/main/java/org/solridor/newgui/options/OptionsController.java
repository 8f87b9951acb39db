/*
 * Connects an options button to the options dialog and its sub-dialogs, switching what the shared
 * DialogPanel shows. Each click builds a new OptionsPanel, stores it in currentOptionsPanel and
 * wires its four buttons. The language and music-download handlers pass that stored panel on to
 * their own controllers. Close returns the DialogPanel to the application view, and Help opens a
 * web page in the system browser.
 */
package org.solridor.newgui.options;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JButton;

import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.DialogPanel;

public class OptionsController {

  private static final Logger log = Logger.getLogger(OptionsController.class);

  private DialogPanel dialogPanel;
  /**
   * Replaced on every opening of the options dialog; the language and download handlers use
   * whichever panel was built last.
   */
  private OptionsPanel currentOptionsPanel;

  public OptionsController(DialogPanel dialogPanel,JButton optionsButton) {
    this.dialogPanel = dialogPanel;
    optionsButton.addActionListener(new Option());
  }


  private final class Option implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // A new panel on each click means listeners are never added twice to the same buttons.
            currentOptionsPanel=new OptionsPanel();
            currentOptionsPanel.getCloseButton().addActionListener(new Close());
            currentOptionsPanel.getHelpButton().addActionListener(new Help());
            currentOptionsPanel.getLanguageButton().addActionListener(new ChangeLanguage());
            currentOptionsPanel.getDownloadMusicsButton().addActionListener(new DownloadMusics());
            dialogPanel.switchToDialog(currentOptionsPanel);
        }
    }



private final class Close implements ActionListener {

    public void actionPerformed(ActionEvent evt) {
        dialogPanel.switchToApplication();        
    }
}
    
private final class Help implements ActionListener {

    public void actionPerformed(ActionEvent evt) {
    	try {
			// A failure here, such as no desktop browse support, is only logged and the dialog
			// stays as it is.
			Desktop.getDesktop().browse(new URI("http://www.product-site.example/faq"));
		} catch (Exception exc) {
			log.error("Error opening browser: "+exc,exc);
		} 
    }
}

private final class ChangeLanguage implements ActionListener {

	public void actionPerformed(ActionEvent evt) {
		LanguagePanel panel=new LanguagePanel();
		// The controller object is not kept here; the new LanguagePanel is shown right after it is
		// built.
		new ChangeLanguageController(
				dialogPanel,
				panel,
				currentOptionsPanel
				);
		dialogPanel.switchToDialog(panel);
	}
}

private final class DownloadMusics implements ActionListener {

	public void actionPerformed(ActionEvent evt) {
		//Create folder every time it is asked for
		File destinationFolder=new File(FileUtils.getSolridorFolderName()+File.separator+"__ORIG_MUSICS__"+File.separator+DeviceStyleUtils.getDeviceName());
		// mkdirs returns false when the folder already exists, so success is judged by exists and
		// isDirectory instead.
		destinationFolder.mkdirs();
		if (destinationFolder.exists() && destinationFolder.isDirectory()) {
			new DownloadMusicsController(
				dialogPanel,
				currentOptionsPanel,
				destinationFolder
			);
		} else {
			// No download controller is created in this case, and the options dialog stays on
			// screen.
			log.error("Could not create folder for Original Luli musics - Aborting");
		}
	}
}


}
