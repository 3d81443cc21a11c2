package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Arrays;

import javax.swing.table.TableModel;

/**
 * Sorts a forecast table by reordering its row index array, not the rows: the model reads view row
 * r from item indexes[r], so the values compared are always those at the current order.
 */
public class ForecastTableSorter
{
    /**
     * Selection sort on the given column. Null cells order before any value; values of one
     * Comparable class compare naturally, others by their text.
     */
    public void sort(int column, boolean ascending, TableModel model, int[] indexes)
    {
        int n = Math.min(model.getRowCount(), indexes.length);
        for (int i = 0; i < n - 1; i++)
        {
            int selected = i;
            for (int j = i + 1; j < n; j++)
            {
                int c = compare(model.getValueAt(j, column), model.getValueAt(selected, column));
                if (ascending ? c < 0 : c > 0)
                    selected = j;
            }
            int temp = indexes[i];
            indexes[i] = indexes[selected];
            indexes[selected] = temp;
        }
    }

    /**
     * The row order of the model sorted on the given column, as an index array (view row r shows
     * model row indexes[r]); the model is read in its unsorted order. Equal values keep their order.
     */
    public static int[] sort(int column, boolean ascending, TableModel model)
    {
        Integer[] order = new Integer[model.getRowCount()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> {
            int c = compare(model.getValueAt(a, column), model.getValueAt(b, column));
            return ascending ? c : -c;
        });
        int[] res = new int[order.length];
        for (int i = 0; i < res.length; i++) res[i] = order[i];
        return res;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object o1, Object o2)
    {
        if (o1 == null) return o2 == null ? 0 : -1;
        if (o2 == null) return 1;
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
            return ((Comparable<Object>) o1).compareTo(o2);
        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        return o1.toString().compareTo(o2.toString());
    }
}
