/*
 * Rebuilds a component's font, replacing only the name, style or size the caller supplies and
 * copying the rest from the current font.
 */
package org.solridor.newgui;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Utility class for changing fonts
 * 
 * 
 */
public class FontUtils {

	/**
	 * Changes the font of a components by setting the name, style or size
	 * optionally. Use null for keeping the old name. Use
	 * Integer.MIN_VALUE for keeping the old value
	 * 
	 * @param comp
	 *            the component
	 * @param name
	 * @param style
	 * @param size
	 */
	public static final void changeFont(JComponent comp, String name,
			int style, int size) {
		Font orig = comp.getFont();
		String newName = (name != null) ? name : orig.getName();
		// Integer.MIN_VALUE means keep the old value: changeFont(c, null, Font.BOLD,
		// Integer.MIN_VALUE) keeps the name and size and only sets bold.
		int newStyle = (style != Integer.MIN_VALUE) ? style : orig.getStyle();
		int newSize = (size != Integer.MIN_VALUE) ? size : orig.getSize();
		comp.setFont(new Font(newName, newStyle, newSize));
	}

}
