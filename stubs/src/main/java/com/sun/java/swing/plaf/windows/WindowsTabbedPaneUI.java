/*
 * Stand-in for the JDK's Windows look-and-feel tab UI, which only Windows builds of the JDK hold.
 * It lets the music manager compile and run elsewhere; as no look and feel installs it here, the
 * code that checks for it keeps the default tab UI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {
}
