/*
 * Platforms told apart by OSUtils.getOS, with UNKNOWN when os.name matches none of them.
 */
package org.solridor;

public enum OS {
	WINDOWS, LINUX, MAC_OS_X, UNKNOWN
}
