/*
 * Colours the cells of the run-info table. The Dispatch column shows the run's state: one colour
 * for a temporary run and another for a current run. Every other column is highlighted on the
 * selected row. The row's RunInfo is fetched from the model after converting view indexes to model
 * indexes, because the table's row sorter can reorder rows.
 */
package nl.ixvodex.fews.gui.plugin.runinfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class RunInfoCellRenderer extends DefaultTableCellRenderer
{
	private final RunInfoModel runInfoModel;
	private final Color defaultBackgroundColor;
	private final Color defaultForegroundColor;

	public RunInfoCellRenderer(RunInfoModel runInfoModel)
	{
		if(runInfoModel == null) throw new IllegalArgumentException("runInfoModel == null");
		this.runInfoModel = runInfoModel;
		// The defaults are captured before any setBackground call, because this one component is
		// reused for every cell. Without them a colour set for one cell would stay on the next
		// plain cell.
		defaultBackgroundColor = getBackground();
		defaultForegroundColor = getForeground();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		RunInfoModel.Column modelColumn = RunInfoModel.Column.ALL[table.convertColumnIndexToModel(column)];
		// The selection test compares view rows, so the whole selected row is highlighted even
		// though column selection is also enabled.
		setBackground(getBackgroundColor(modelColumn, runInfoModel.getRunInfo(table.convertRowIndexToModel(row)), row == table.getSelectedRow()));
		setForeground(getForegroundColor(row, modelColumn));
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	private Color getBackgroundColor(RunInfoModel.Column column, RunInfo info, boolean isSelected)
	{
		if(column == RunInfoModel.Column.DISPATCH)
		{
			// The temporary check comes first, so a temporary run that is also current gets the
			// uncommitted colour.
			if(info.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) return PredefinedColor.TABLE_CELL_CHANGED_AND_UNCOMMITTED.getColor();
			if(info.isCurrentRun()) return PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor();
			return defaultBackgroundColor;
		}
		else
		{
			return isSelected ? PredefinedColor.TABLE_CELL_RUN_INFO_ROW_SELECTED_BACKGROUND.getColor() : defaultBackgroundColor;
		}
	}

	private Color getForegroundColor(int row, RunInfoModel.Column column)
	{
		return defaultForegroundColor;
	}
}
