/*
 * Release branches; MainNewUI adds the branch to the window title unless it is STABLE.
 */
package org.solridor;

public enum Branch {
	STABLE, BETA
}
