/*
 * Renders date cells of the forecast archive table with the supplied format. Selected cells get
 * the predefined selection colours and other cells the list colours. A date whose time is
 * Long.MIN_VALUE is shown as an empty cell, and values that are not dates keep the text set by the
 * default renderer.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class ForecastArchiveDateTableCellRenderer extends DefaultTableCellRenderer {

	private DateFormat dateFormat = null;


	/**
	 * Rejects a null format up front so rendering never has to check it.
	 */
	public ForecastArchiveDateTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException {
		super();

		if (dateFormat == null) {
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		}
		
		this.dateFormat = dateFormat;
	}


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The default renderer first sets the text from the value's toString, which stays as is
		// for values that are not Dates.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (isSelected) {
			setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
			setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
		} else {
			setBackground(UIManager.getColor("List.background"));
			setForeground(UIManager.getColor("List.foreground"));			
		}

		// Format value.
		if (value != null && value instanceof Date) {
			Date date = (Date)value;
			// Long.MIN_VALUE is treated as "no date" and rendered blank instead of as a far-past
			// date.
			if (date.getTime() == Long.MIN_VALUE) {
				// Leave text empty.
				setText("");
				return this;
			}

			setText(dateFormat.format(value));
		}
		
		return this;
	}


}
