/*
 * Drives the language-selection dialog: the constructor wires the cancel and OK buttons of a
 * LanguagePanel, and every outcome switches the shared DialogPanel either back to the OptionsPanel
 * or to a restart prompt. Choosing a locale different from the current one loads that locale's
 * strings, stores its code as the LANG property and asks whether to restart now. The prompt is
 * written in the newly chosen language, not the current one.
 */
package org.solridor.newgui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.SolridorProperties;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.actions.RestartActionListener;
import org.solridor.newgui.panels.YesNoPanel;
import org.solridor.text.Locale;
import org.solridor.text.TextRepository;

public class ChangeLanguageController {

  private static final Logger log = Logger.getLogger(ChangeLanguageController.class);

  private DialogPanel dialogPanel;

  private LanguagePanel languagePanel;

  private OptionsPanel optionsPanel;

  /**
   * Constructor.
   */
  public ChangeLanguageController(DialogPanel dialogPanel, LanguagePanel languagePanel,
      OptionsPanel optionsPanel) {
    this.dialogPanel = dialogPanel;
    this.languagePanel = languagePanel;
    this.optionsPanel = optionsPanel;

    // The listeners are attached here, so building the controller is what activates the panel's
    // buttons; a second controller on the same panel would add a second set.
    this.languagePanel.getCancelButton().addActionListener(new Close());
    this.languagePanel.getOKButton().addActionListener(new ChangeLocale());
  }

  private final class Close implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      dialogPanel.switchToDialog(optionsPanel);
    }
  }

  private final class ChangeLocale implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      Locale selectedLocale = languagePanel.getSelectedLocale();
      // No selection, or the locale already in use, goes straight back to options without touching
      // the stored property.
      if ((selectedLocale != null)
          && !selectedLocale.getLocaleCode().equals(TextRepository.getCurrentLocalization())) {
        /* Changing language. */

        Map<String, String> stringsInNewLocale = null;
        try {
          // The strings are loaded before the property is set, so a failed load returns to options
          // with the stored language unchanged.
          stringsInNewLocale = TextRepository.getLocalizedStrings(selectedLocale.getLocaleCode());
        }
        catch (IOException e) {
          log.error("Error occured loading the localized Strings: " + e, e);
          dialogPanel.switchToDialog(optionsPanel);
          return;
        }

        // Only the stored property changes here; text already on screen keeps the current
        // localization.
        ApplicationContext.setProperty(SolridorProperties.LANG, selectedLocale.getLocaleCode());

        // Labels come from the new locale's map, so the user reads the question in the language
        // just chosen; a key absent from that map gives a null label.
        YesNoPanel restartNowPanel = new YesNoPanel(stringsInNewLocale.get("Language"),
            stringsInNewLocale.get("LanguageRestart"), stringsInNewLocale.get("RestartNow"),
            stringsInNewLocale.get("RestartLater"));

        restartNowPanel.getYesButton().addActionListener(new RestartActionListener());
        // Declining the restart keeps the saved setting and returns to options.
        restartNowPanel.getNoButton().addActionListener(new RestartLater());

        dialogPanel.switchToDialog(restartNowPanel);
      }
      else {
        dialogPanel.switchToDialog(optionsPanel);
      }
    }
  }

  private final class RestartLater implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      dialogPanel.switchToDialog(optionsPanel);
    }
  }
}
