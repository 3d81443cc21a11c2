/*
 * Table model that shows an array of RunInfo as nine text columns. The declaration order of Column
 * is the column order, and a column index is an index into Column.ALL. Every access asserts that
 * it runs on the event dispatch thread. setRunInfos swaps in the whole array and fires a data
 * change so the table redraws. getValue extracts a raw value per column and format turns it into
 * the displayed string.
 */
package nl.ixvodex.fews.gui.plugin.runinfo;

import java.awt.EventQueue;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public class RunInfoModel extends AbstractTableModel
{
	public enum Column
	{
		T0(150, "T0"),
		DISPATCH(150, "Dispatch"),
		WORKFLOW(250, "Workflow"),
		LOCATION(150, "Location"),
		MODIFIER_TYPE(100, "Modifier Type"),
		SUMMARY(400, "Summary"),
		FDO(100, "FDO"),
		MODIFIED_BY(100, "Modified By"),
		DESCRIPTION(150, "Description");

		/**
		 * Cached once because values() returns a new array on each call, and the lookups here
		 * happen for every cell. width is the preferred pixel width the panel applies to each
		 * column.
		 */
		static final Column[] ALL = values();
		int width;
		String name;

		Column(int width, String name)
		{
			this.width = width;
			this.name = name;
		}

		public String getName() { return name; }

		public int getWidth() { return width; }
	}

	private final DateFormat dateFormat;
	private RunInfo[] runInfos = RunInfo.clasz.emptyArray();

	public RunInfoModel(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public int getRowCount()
	{
		assert EventQueue.isDispatchThread();
		return runInfos.length;
	}

	public int getColumnCount()
	{
		assert EventQueue.isDispatchThread();
		return Column.ALL.length;
	}

	public String getColumnName(int column)
	{
		assert EventQueue.isDispatchThread();
		return Column.ALL[column].getName();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		assert EventQueue.isDispatchThread();
		// For the T0 column, the run's time0 in milliseconds becomes a Date, which format renders
		// with the supplied DateFormat.
		return format(getValue(runInfos[rowIndex], Column.ALL[columnIndex]));
	}

	public RunInfo getRunInfo(int index)
	{
		assert EventQueue.isDispatchThread();
		return runInfos[index];
	}

	public void setRunInfos(RunInfo[] runInfos)
	{
		assert EventQueue.isDispatchThread();
		// The array is kept by reference, so the caller must not change it afterwards.
		this.runInfos = runInfos;
		fireTableDataChanged();
	}

	private static Object getValue(RunInfo info, Column column)
	{
		assert EventQueue.isDispatchThread();
		ModifierDescriptor modifierDescriptor = info.getModifierDescriptor();
		switch(column)
		{
			case T0: return new Date(info.getTaskRunDescriptor().getTime0());
			case DISPATCH: return new Date(info.getTaskRunDescriptor().getScheduledDispatchTime());
			case WORKFLOW: return info.getWorkflowDescriptor().getName();
			// The NONE placeholders map to null, or to "" for DESCRIPTION, and both show as an
			// empty cell.
			case LOCATION: return info.getLocation() == Location.NONE ? null : info.getLocation().getName();
			case MODIFIER_TYPE: return modifierDescriptor == ModifierDescriptor.NONE ? null : modifierDescriptor.getModType();
			case SUMMARY: return info.getModifierSummary();
			case FDO: return info.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getUserId();
			case MODIFIED_BY: return modifierDescriptor == ModifierDescriptor.NONE ? null : modifierDescriptor.getUserId();
			case DESCRIPTION: return modifierDescriptor == ModifierDescriptor.NONE ? "" : modifierDescriptor.getName();
			default: throw new RuntimeException("Unknown switch");
		}
	}

	private String format(final Object value)
	{
		if(value == null) return null;
		// An exact class test, so only a plain Date is run through the DateFormat and anything
		// else uses toString.
		if(value.getClass() == Date.class) return dateFormat.format(value);
		return value.toString();
	}
}
