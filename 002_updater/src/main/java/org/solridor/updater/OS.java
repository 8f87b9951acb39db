/*
 * Platforms getOS can report; UNKNOWN covers every unmatched name.
 */
package org.solridor.updater;

public enum OS
{
  WINDOWS,
  LINUX,
  MAC_OS_X,
  UNKNOWN;
}
