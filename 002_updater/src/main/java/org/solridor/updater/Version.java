/*
 * Main compares this build number with the Updater folder names to decide whether to continue.
 */
package org.solridor.updater;

public class Version
{
  public static final int VERSION = 201703195;
}
