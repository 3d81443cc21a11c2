/*
 * Renders forecast table cells as text, right-aligned for Integer values and left-aligned
 * otherwise. Selected cells use predefined colors and other cells use the list look-and-feel
 * colors. For non-null values it asks the table's model for the row's task run to set a tooltip
 * with state info and, when showExpired is on, an expired foreground color.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.Arguments;

public class ForecastTextTableCellRenderer extends DefaultTableCellRenderer
{
	private DateFormat dateFormat = null;
	private boolean showExpired;


	public ForecastTextTableCellRenderer(DateFormat dateFormat, boolean showExpired) throws IllegalArgumentException
	{
		Arguments.require.notNull(dateFormat);

		this.dateFormat = dateFormat;
		this.showExpired = showExpired;
		setOpaque(true);
		setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(value instanceof Integer ? RIGHT : LEFT);
		if (isSelected)
		{
			setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
			setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
		}
		else
		{
			setBackground(UIManager.getColor("List.background")); //$NON-NLS-1$
			setForeground(UIManager.getColor("List.foreground")); //$NON-NLS-1$
		}

		if (value != null)
		{
			// The cast requires the table's model to be a ForecastTableModel, otherwise
			// ClassCastException is thrown.
			ForecastTableModel forecastTableModel = (ForecastTableModel) table.getModel();

			ForecastTaskRun taskRun = forecastTableModel.getTaskRun(row);

			setText(String.valueOf(value));
			setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));

			// Applied after the selection colors, so the expired color also overrides the selected
			// foreground.
			if (showExpired && taskRun.hasExpired())
				setForeground(PredefinedColor.TABLE_CELL_FORECAST_EXPIRED_FOREGROUND.getColor());
		}
		else
		{
			// A null value is shown as an empty cell with no tooltip.
			setText(""); //$NON-NLS-1$
			setToolTipText(null);
		}
		return this;
	}
}
