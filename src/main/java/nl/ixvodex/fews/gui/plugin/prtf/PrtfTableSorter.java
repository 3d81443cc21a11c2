package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.Vector;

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
		int[] indexes = model.getIndexes();
		// insertion sort keeps rows with equal values in their order
		for (int i = 1; i < indexes.length; i++)
		{
			int index = indexes[i];
			int j = i - 1;
			while (j >= 0 && compare(indexes[j], index, column, ascent) > 0)
			{
				indexes[j + 1] = indexes[j];
				j--;
			}
			indexes[j + 1] = index;
		}
	}

	private int compare(int row1, int row2, int column, boolean ascent)
	{
		Object o1 = ((Vector) model.getDataVector().get(row1)).get(column);
		Object o2 = ((Vector) model.getDataVector().get(row2)).get(column);
		if (o1 == null && o2 == null) return 0;
		if (o1 == null) return 1;
		if (o2 == null) return -1;
		int res = (o1 instanceof Comparable && o1.getClass() == o2.getClass())
				? ((Comparable) o1).compareTo(o2)
				: o1.toString().compareTo(o2.toString());
		return ascent ? res : -res;
	}
}
