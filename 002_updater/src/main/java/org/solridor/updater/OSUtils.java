/*
 * Classifies the platform by lowercase substring tests on os.name, checked in the order win,
 * linux, mac; the first match wins and no match gives UNKNOWN.
 */
package org.solridor.updater;

import org.apache.log4j.Logger;

public class OSUtils
{
  private static final Logger log = Logger.getLogger(OSUtils.class);
  
  public static final OS getOS()
  {
    String osName = System.getProperty("os.name").toLowerCase();
    if (osName.indexOf("win") >= 0)
    {
      return OS.WINDOWS;
    }
    else if (osName.indexOf("linux") >= 0)
    {
      return OS.LINUX;
    }
    else if (osName.indexOf("mac") >= 0)
    {
      return OS.MAC_OS_X;
    }
    else
    {
      return OS.UNKNOWN;
    }
  }
}
