/*
 * Ends the whole JVM with exit status 123 whenever the bound action fires.
 */
package org.solridor.newgui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.solridor.Constants;

public class RestartActionListener implements ActionListener {

	public void actionPerformed(final ActionEvent e){
		System.exit(Constants.RESTART_EXIT_CODE);
	}
	
}
