/*
 * Renders list entries holding times in milliseconds as formatted date text, reusing one opaque
 * label whose colours follow the list's selection state.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Paints the time label.
 */
public class TimeListCellRenderer extends JLabel implements ListCellRenderer {

	private DateFormat dateFormat;
	private JLabel label;

	public TimeListCellRenderer(DateFormat dateFormat) {
		this.label = new JLabel();
		// A null format is rejected up front, so rendering never needs to check it.
		if (dateFormat == null)	{
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		}
		this.dateFormat = dateFormat;
		// Opaque so the background set for each cell is actually painted.
		label.setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// set the correct value for the label
		if (value instanceof Long) {
			// Only Long values are formatted; null or any other type shows an empty cell, which
			// also clears text left on the reused label.
			Long time = (Long)value;
			label.setText(dateFormat.format(new Date(time.longValue())));
		} else {
			label.setText("");
		}

		// apply selected/deselected colors
		if (isSelected) {
			label.setBackground(list.getSelectionBackground());
			label.setForeground(list.getSelectionForeground());
		} else {
			label.setBackground(list.getBackground());
			label.setForeground(list.getForeground());
		}

		return label;
	}
}
