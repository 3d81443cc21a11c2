package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.Vector;

import nl.ixvodex.fews.gui.plugin.trend.TrendTableSorter;

/**
 * Sorts the rows of a PrtfTableModel by one column: it orders the model's row indexes by the raw
 * values of that column, so getValueAt returns the rows in the sorted order. Empty cells come last.
 */
public class PrtfTableSorter
{
	private final PrtfTableModel model;

	public PrtfTableSorter(PrtfTableModel model)
	{
		if (model == null)
			throw new IllegalArgumentException("Argument 'model' is null.");
		this.model = model;
	}

	public void sort(int column, boolean ascent)
	{
		TrendTableSorter.sort(model.getIndexes(), (row, col) -> model.getDataVector().get(row).get(col), column, ascent);
	}
}
