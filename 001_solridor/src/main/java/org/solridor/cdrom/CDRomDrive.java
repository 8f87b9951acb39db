/*
 * Minimal drive handle exposing only text for display.
 */
package org.solridor.cdrom;

public interface CDRomDrive {

	String getDisplayString();
	
}
