/*
 * Orders a config table by one column by reordering the array of row indexes from the model, using
 * selection sort over the model's rows. The sort method runs the loops and leaves each pairwise
 * decision to compare. compare reads the two cell values from the model and picks a typed
 * comparison from the column's declared class: numbers, strings, dates or booleans. Nulls rank
 * below every value.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.Date;

public class ConfigTableSorter {

    private final ConfigTableModel mModel;

    public ConfigTableSorter(final ConfigTableModel model) {
        mModel = model;
    }

    /**
     * For each position i, the inner loop finds the row that sorts first among positions i onward
     * (smallest ascending, largest descending) and swaps its entry in the index array to i. With
     * column values 3, 1, 2 ascending, the first pass picks the row holding 1. Fewer than two rows
     * leaves the array untouched.
     */
    public void sort(int columnIndex, boolean ascending) {
        int upperLimit = mModel.getRowCount();
        int[] indexes = mModel.getIndexes();

        // sort with selection sort
        for(int i = 0; i < upperLimit - 1; i++) {
            int currentMin = i;

            for(int j = i + 1; j < upperLimit; j++) {
                if(ascending) {
                    if(compare(columnIndex, j, currentMin) < 0) {
                        currentMin = j;
                    }
                }
                else {
                    if(compare(columnIndex, j, currentMin) > 0) {
                        currentMin = j;
                    }
                }
            }

            int temp = indexes[i];
            // sort indexes, not names
            indexes[i] = indexes[currentMin];
            indexes[currentMin] = temp;
        }
    }


    /**
     * Returns negative, zero or positive for row1 against row2 in column col. Two nulls are equal,
     * and a lone null sorts first.
     */
    private int compare(int col, int row1, int row2) {
        Object element1 = mModel.getValueAt(row1, col);
        Object element2 = mModel.getValueAt(row2, col);

        if(element1 == null && element2 == null) {
            return 0;
        }

        if(element1 == null) {
            return -1;
        }

        if(element2 == null) {
            return 1;
        }

        Class type = mModel.getColumnClass(col);

        // Matches classes whose direct superclass is Number, such as Integer or Double.
        if(type.getSuperclass() == Number.class) {
            return compare((Number) element1, (Number) element2);
        }
        else if(type == String.class) {
            return ((String) element1).compareTo((String) element2);
        }
        else if(type == Date.class) {
            return compare((Date) element1, (Date) element2);
        }
        else if(type == Boolean.class) {
            return compare((Boolean) element1, (Boolean) element2);
        }
        else {
            return ((String) element1).compareTo((String) element2);
        }

    }

    /**
     * Compares through doubleValue, so Integer 2 and Double 2.0 compare equal.
     */
    private static int compare(Number n1, Number n2) {
        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();
        if(d1 < d2) {
            return -1;
        }
        else if(d1 > d2) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Orders dates by their millisecond time value.
     */
    private static int compare(Date dt1, Date dt2) {
        long ms1 = dt1.getTime();
        long ms2 = dt2.getTime();
        if(ms1 < ms2) {
            return -1;
        }
        else if(ms1 > ms2) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * false sorts before true, and equal values give 0.
     */
    private static int compare(Boolean b1, Boolean b2) {
        if(b1 == b2.booleanValue()) {
            return 0;
        }
        else if(b1) {
            return 1;
        }
        else {
            return -1;
        }
    }
}
