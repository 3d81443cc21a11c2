/*
 * Sorts the rows of a flood period table model by one column and compares two cells of that column
 * according to the column's class. sort is a selection sort that reads cell values through compare
 * and swaps entries in the index array obtained from the model, while the typed compare overloads
 * turn numbers, dates and booleans into a simple -1, 0 or 1 result.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import java.sql.Timestamp;
import java.util.Date;

class FloodPeriodTableSorter {
    private final FloodPeriodTableModel model;

    FloodPeriodTableSorter(final FloodPeriodTableModel model) {
        this.model = model;
    }

    /**
     * For each position i the inner loop finds the row k that compares lowest (or highest when
     * descending) among rows i to the end, then swaps index entries i and k. This takes about n
     * squared over two comparisons, and rows that compare equal may change their relative order.
     */
    public void sort(final int column, final boolean descending) {
        int rowCount = model.getRowCount();
        int[] indexes = model.getIndexes();
        int i;
        int j;
        int k;
        for (i = 0; i < rowCount - 1; i++) {
            k = i;
            for (j = i + 1; j < rowCount; j++) {
                if (!descending) {
                    if (compare(column, j, k) < 0) {
                        k = j;
                    }
                } else {
                    if (compare(column, j, k) > 0) {
                        k = j;
                    }
                }
            }
            int tmp = indexes[i];
            indexes[i] = indexes[k];
            indexes[k] = tmp;
        }
    }

    /**
     * A null cell counts as smaller than any value, so nulls come first in ascending order and
     * last in descending order.
     */
    public int compare(final int column, final int row1, final int row2) {
        Object o1 = model.getValueAt(row1, column);
        Object o2 = model.getValueAt(row2, column);

        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        final Class type = model.getColumnClass(column);
        // Only column classes whose direct superclass is Number match here, such as Integer or
        // Double. Other classes fall through to the later branches or to the toString comparison.
        if (type.getSuperclass() == Number.class) {
            return compare((Number) o1, (Number) o2);
        } else if (type == String.class) {
            return ((String) o1).compareTo(((String) o2));
        } else if (type == Date.class) {
            return compare((Date) o1, (Date) o2);
        } else if (type == Timestamp.class) {
            // There is no Timestamp overload, so this call resolves to the Date overload, which
            // compares getTime milliseconds.
            return compare((Timestamp) o1, (Timestamp) o2);
        } else if (type == Boolean.class) {
            return compare((Boolean) o1, (Boolean) o2);
        } else {
            String s1 = o1.toString();
            String s2 = o2.toString();
            return s1.compareTo(s2);
        }
    }

    /**
     * Both values are widened to double. A NaN is neither smaller nor larger than anything, so it
     * compares as 0 with every value.
     */
    public int compare(final Number o1, final Number o2) {
        double n1 = o1.doubleValue();
        double n2 = o2.doubleValue();
        if (n1 < n2) {
            return -1;
        } else if (n1 > n2) {
            return 1;
        } else {
            return 0;
        }
    }

    public int compare(final Date d1, final Date d2) {
        long n1 = d1.getTime();
        long n2 = d2.getTime();
        if (n1 < n2) {
            return -1;
        } else if (n1 > n2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * false sorts before true.
     */
    public int compare(final Boolean b1, final Boolean b2) {
        Boolean firstBoolean = b1;
        boolean n1 = firstBoolean.booleanValue();
        Boolean secondBoolean = b2;
        boolean n2 = secondBoolean.booleanValue();
        if (n1 == n2) {
            return 0;
        } else if (n1) {
            return 1;
        } else {
            return -1;
        }
    }

}
