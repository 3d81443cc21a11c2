/*
 * Orders an event table by one column by reordering the model's array of row indexes with
 * selection sort, in the same way as the configuration table sorter. Cell values and the column
 * class come from the model's raw accessors. compare picks a typed comparison from that class:
 * String, Float, Long, or arrays ranked by their first element. Nulls rank below every value.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

public class EventTableSorter {

    private EventTableModel model;

    public EventTableSorter(EventTableModel model) {
        this.model = model;
    }

    /**
     * For each position i, the inner loop finds the row that sorts first among positions i onward
     * (smallest ascending, largest descending) and swaps its entry in the index array to i. Fewer
     * than two rows leaves the array untouched.
     */
    public void sort(int columnIndex, boolean ascending) {
        int upperLimit = model.getRowCount();
        int[] indexes = model.getIndexes();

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
     * Returns negative, zero or positive for row1 against row2. Two nulls are equal, and a lone
     * null sorts first.
     */
    public int compare(int columnIndex, int row1, int row2) {
        Object firstValue = model.getRawValueAt(row1, columnIndex);
        Object secondValue = model.getRawValueAt(row2, columnIndex);
        if( firstValue==null && secondValue==null ) {
            return 0;
        }

        if( firstValue == null ) {
            return -1;
        }

        if( secondValue == null ) {
            return 1;
        }

        Class type = model.getRawColumnClass(columnIndex);
        if( type == String.class ) {
            return ((String) firstValue).compareTo((String) secondValue);
        }
        else if( type == Float.class ) {
            return ((Float) firstValue).compareTo((Float) secondValue);
        }
        else if( type == Long.class ) {
            return ((Long) firstValue).compareTo((Long) secondValue);
        }
        else if( type.isArray() ) {
            Object[] floatArr1 = (Object[]) firstValue;
            Object[] floatArr2 = (Object[]) secondValue;
            if( floatArr1.length ==0 && floatArr2.length == 0 ) {
                return 0;
            }
            else if( floatArr1.length == 0 ) {
                return -1;
            }
            else if( floatArr2.length == 0 ) {
                return 1;
            }
            else {
                if( floatArr1[0] instanceof Float) {
                    return ((Float) floatArr1[0]).compareTo((Float) floatArr2[0]);
                }
                else if( floatArr1[0] instanceof String ) {
                    return ((String) floatArr1[0]).compareTo((String) floatArr2[0]);
                }
                else {
                    return -1;
                }
            }
        }
        else {
            return -1;
        }
    }

}
