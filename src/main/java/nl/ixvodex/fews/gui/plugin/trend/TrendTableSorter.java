package nl.ixvodex.fews.gui.plugin.trend;

/**
 * Sorts the rows of a TrendTableModel by one column: it orders the model's row indexes by the raw
 * values of that column, so getValueAt returns the rows in the sorted order. Empty cells come last.
 */
public class TrendTableSorter
{
	private final TrendTableModel model;

	public TrendTableSorter(TrendTableModel model)
	{
		if (model == null)
			throw new IllegalArgumentException("Argument 'model' is null.");
		this.model = model;
	}

	public void sort(int column, boolean ascent)
	{
		sort(model.getIndexes(), model::getValueAtIndex, column, ascent);
	}

	/**
	 * Orders the row indexes by the values of one column (valueAt gives a row's value in a column);
	 * also used by the PRTF table's sorter.
	 */
	public static void sort(int[] indexes, java.util.function.BiFunction<Integer, Integer, Object> valueAt, int column, boolean ascent)
	{
		// insertion sort keeps rows with equal values in their order
		for (int i = 1; i < indexes.length; i++)
		{
			int index = indexes[i];
			int j = i - 1;
			while (j >= 0 && compare(valueAt.apply(indexes[j], column), valueAt.apply(index, column), ascent) > 0)
			{
				indexes[j + 1] = indexes[j];
				j--;
			}
			indexes[j + 1] = index;
		}
	}

	private static int compare(Object o1, Object o2, boolean ascent)
	{
		if (o1 == null && o2 == null) return 0;
		if (o1 == null) return 1;
		if (o2 == null) return -1;
		int res = (o1 instanceof Comparable && o1.getClass() == o2.getClass())
				? ((Comparable) o1).compareTo(o2)
				: o1.toString().compareTo(o2.toString());
		return ascent ? res : -res;
	}
}
