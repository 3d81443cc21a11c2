package nl.ixvodex.fews.util.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer that shows the header value on several lines: a line for each line
 * (separated by a new line) of its text.
 */
public class MultiLineTableHeaderRenderer extends JTextArea implements TableCellRenderer {

	public MultiLineTableHeaderRenderer() {
		setEditable(false);
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setText(value == null ? "" : value.toString());
		return this;
	}
}
