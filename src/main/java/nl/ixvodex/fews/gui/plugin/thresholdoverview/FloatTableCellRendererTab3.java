/*
 * Renders the float, date and other columns of the third threshold overview table. It casts the
 * table's model to TableModelTab3 and takes the background color, an optional linear
 * transformation and the display precision from the TableRowTab3 for the rendered row. Floats are
 * transformed and then formatted with the supplied NumberFormat, and dates are formatted with the
 * supplied SimpleDateFormat. A single label is reused for every cell.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * In the thresholds overview the table cell renderer for the float and date columns of table 3
 */
public class FloatTableCellRendererTab3 implements TableCellRenderer {

	private JLabel label = new JLabel();
	private SimpleDateFormat dateFormat;
	private NumberFormat numberFormat;

	private Border selectionBorder;

	public FloatTableCellRendererTab3(SimpleDateFormat dateFormat, NumberFormat numberFormat) {
		selectionBorder = new LineBorder(Color.blue, 1);
		label.setOpaque(true);
		label.setHorizontalAlignment(JLabel.CENTER);
		this.dateFormat = dateFormat;
		this.numberFormat = numberFormat;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		if (isSelected) {
			label.setBorder(selectionBorder);
		} else {
			label.setBorder(null);
		}

		// The row index comes straight from the table's renderer call, and the model is expected
		// to be a TableModelTab3, otherwise the cast fails.
		TableModelTab3 tabModel = (TableModelTab3) table.getModel();
		TableRowTab3 tableRowData = tabModel.getTableRowData(row);

		Color color = tableRowData.getColor();
		label.setBackground(color);

		if (value != null) {
			if (value instanceof Float) {
				float fltValue = (Float) value;
				// NaN is shown as an empty cell, and the transformation and formatting are
				// skipped.
				if (Float.isNaN(fltValue)) {
					label.setText("");
				} else {

					// transform the value
					if (tableRowData.isTransformationDefined()) {
						// perform actual value: y = (x / d) * m + i
						fltValue /= tableRowData.getDivider();
						// For example, with x = 10, divider 2, multiplier 3 and incrementer 1, the
						// result is (10 / 2) * 3 + 1 = 16.
						fltValue *= tableRowData.getMultiplier();
						fltValue += tableRowData.getIncrementer();
					}

					int precision = tableRowData.getPrecision();
					// Minimum and maximum fraction digits are both set to the row's precision, so
					// a precision of 2 renders 16 as "16.00". This changes the shared NumberFormat
					// object passed to the constructor.
					numberFormat.setMinimumFractionDigits(precision);
					numberFormat.setMaximumFractionDigits(precision);

					label.setText(numberFormat.format(fltValue));
				}
			} else if (value instanceof Date) {
				label.setText(dateFormat.format(value));
			} else {
				// Values that are neither Float nor Date are shown with their string form.
				label.setText(String.valueOf(value));
			}
		} else {
			label.setText("");
		}

		return label;
	}

}
