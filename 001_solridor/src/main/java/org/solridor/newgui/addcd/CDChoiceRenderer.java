/*
 * Shows a CD choice in the choices combo box: its text, followed by the album author when the
 * CDDB entry names one.
 */
package org.solridor.newgui.addcd;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class CDChoiceRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		String text = String.valueOf(value);
		if(value instanceof CDChoice) {
			CDDBInfo info = ((CDChoice) value).getCDDBInfo();
			if(info != null && info.title != null && info.author != null)
				text = info.title + " - " + info.author;
		}
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
