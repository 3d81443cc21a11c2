/*
 * Orders the rows of a forecasts table model by one column, using the model's getRowCount,
 * getIndexes, getValueAt and getColumnClass. sort runs a selection sort that swaps entries of the
 * array returned by getIndexes in place and returns nothing. The resulting order is therefore held
 * in that array. The three-argument compare reads two cells and picks a comparison by the column's
 * declared class, and the typed overloads return -1, 0 or 1.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import java.sql.Timestamp;
import java.util.Date;

public class FloodLocationForecastsTableSorter
{
    FloodLocationForecastsTableModel model;

    public FloodLocationForecastsTableSorter(FloodLocationForecastsTableModel model)
    {
        this.model = model;
    }

    /**
     * For each position i the inner loop finds the row that should come next, and the swap moves
     * its index there; for descending, min holds the largest row found. Example: values 3, 1, 2 in
     * rows 0 to 2, ascending: pass 0 settles min = 1 and swaps indexes[0] with indexes[1]. Fewer
     * than two rows skip the loop.
     */
    public void sort(int column, boolean ascending)
    { //selection sort
        int rowCount = model.getRowCount();
        int[] indexes = model.getIndexes();
        for(int i = 0; i < rowCount - 1; i++)
        {
            int min = i;
            for (int j=i+1; j<rowCount; j++)
            {
                if (ascending)
                {
                    if(compare(column, j, min) < 0)
                    {
                        min = j;
                    }
                }
                else
                {
                    if(compare(column, j, min) > 0)
                    {
                        min = j;
                    }
                }
            }

            int t = indexes[i];
            indexes[i] = indexes[min];
            indexes[min] = t;
        }
    }

    public int compare(int column, int row1, int row2)
    {
        Object o1 = model.getValueAt(row1, column);
        Object o2 = model.getValueAt(row2, column);

        // Nulls order first: two nulls tie, and a null on either side is the smaller.
        if(o1 == null && o2 == null)
        {
            return 0;
        }
        else if(o1 == null)
        {
            return -1;
        }
        else if(o2 == null)
        {
            return 1;
        }

        Class clazz = model.getColumnClass(column);

        // Long, Integer, Double and other direct subclasses of Number match here and are compared
        // as doubles.
        if(clazz.getSuperclass() == Number.class)
        {
            return compare((Number)o1, (Number)o2);
        }
        else if(clazz == String.class)
        {
            return ((String)o1).compareTo((String)o2);
        }
        else if (clazz == Date.class)
        {
            return compare((Date)o1, (Date)o2);
        }
        else if (clazz == Timestamp.class)
        {
            // Timestamp extends Date, so this call resolves to the Date overload, comparing
            // millisecond times.
            return compare((Timestamp)o1, (Timestamp)o2);
        }
        else if (clazz == Boolean.class)
        {
            return compare((Boolean)o1, (Boolean)o2);
        }
        else
        {
            return o1.toString().compareTo(o2.toString());
        }
    }

    /**
     * A NaN on either side makes both tests false, so it ties with any value.
     */
    public int compare(Number number1, Number number2)
    {
        double d1 = number1.doubleValue();
        double d2 = number2.doubleValue();

        if(d1 < d2)
        {
            return -1;
        }
        else if(d1 > d2)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public int compare(Date date1, Date date2)
    {
        final long t1 = date1.getTime();
        final long t2 = date2.getTime();

        if(t1 < t2)
        {
            return -1;
        }
        else if(t1 > t2)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * false orders before true; arguments must be non-null, since unboxing null throws
     * NullPointerException.
     */
    public int compare(Boolean b1, Boolean b2)
    {
        boolean b1_ = (boolean) b1;
        boolean b2_ = (boolean) b2;

        if(b1_==b2_)
        {
            return 0;
        }
        else
        {
            if(b1_)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
