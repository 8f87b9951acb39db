/*
 * Paints the tabs of a Windows-look tabbed pane with the XP style state held off while each tab's
 * background and border are painted. The constructor resolves the private static xp field once.
 * Both paint methods then save its value into tmpXP, clear it, delegate to the superclass and put
 * the saved value back.
 */
package org.solridor.newgui.ui;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Graphics;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public class TabBackgroundWindowsUI extends WindowsTabbedPaneUI {

  private final static Logger log = Logger.getLogger(TabBackgroundWindowsUI.class);

  private Object tmpXP = null;
  private Field xpField;

  public TabBackgroundWindowsUI() {
    // Any failure to find or open the field aborts construction with a RuntimeException.
    try {
      Class clazz = Class.forName("com.sun.java.swing.plaf.windows.XPStyle");
      xpField = clazz.getDeclaredField("xp");
      xpField.setAccessible(true);
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  // The XP style is cleared while painting so the classic tab look is used, then restored.
  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
    try {
      // The field is static, so null is passed as the target object.
      tmpXP = xpField.get(null);
      xpField.set(null, null);
      super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
      xpField.set(null, tmpXP);
    }
    catch (Throwable t) {
      log.error("Error: " + t, t);
    }
  }

  /**
   * Uses the same save, clear and restore sequence as paintTabBackground, and also logs failures
   * instead of throwing them.
   */
  @Override
  protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
    try {
      tmpXP = xpField.get(null);
      xpField.set(null, null);
      super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
      xpField.set(null, tmpXP);
    }
    catch (Throwable t) {
      log.error("Error: " + t, t);
    }
  }

}
