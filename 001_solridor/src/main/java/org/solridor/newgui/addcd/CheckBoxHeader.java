/*
 * A check box drawn as a column header. A click on that header toggles it, and the item listener
 * given at construction hears the change. It starts ticked, as every track starts selected.
 */
package org.solridor.newgui.addcd;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

	private JTableHeader header;

	public CheckBoxHeader(ItemListener itemListener) {
		setSelected(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		addItemListener(itemListener);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if(table != null && table.getTableHeader() != header) {
			header = table.getTableHeader();
			header.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					int column = header.columnAtPoint(e.getPoint());
					if(column >= 0 && header.getColumnModel().getColumn(column).getHeaderRenderer() == CheckBoxHeader.this) {
						setSelected(!isSelected());
						header.repaint();
					}
				}
			});
		}
		return this;
	}
}
