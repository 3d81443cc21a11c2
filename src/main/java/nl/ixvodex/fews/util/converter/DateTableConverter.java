/*
 * Looks up a value for a moment in time from a table of date rows paired with values,
 * interpolating between the two rows around that moment. The constructor checks that the arrays
 * match in size, that each row has six fields and that the dates ascend. convert seeds one shared
 * calendar with the search time and then applies each row to it in turn. A -1 field therefore
 * keeps whatever an earlier row, or the search time, left in it. Moments before the first date or
 * after the last give the edge value only when extrapolation is on; otherwise they give NaN.
 */
package nl.ixvodex.fews.util.converter;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayUtils;

public class DateTableConverter
{

    //fields
    private final Calendar calendar;               //the calendar
    /**
     * The month value goes straight into Calendar.MONTH, which counts from 0, so 5 means June.
     */
    private final int[][] dateFields;              //the date fields( rows containing 6 fields: year,month,day,hour,min,sec). Should contain atleast 1 entry
    private final float[] valueFields;             //values of the Date fields. Should contain atleast 1 entry
    private boolean extrapolation = false;         //follow extrapolation rules

    //set the timezone of this DateTableConverter
    public void setTimeZone(TimeZone timeZone)
    {
        // A null zone is ignored, so the calendar keeps its current zone, which starts as GMT.
        if (timeZone == null)
            return;
        calendar.setTimeZone(timeZone);
    }


    //constructor
    public DateTableConverter(int[][] dateValues,float[] values)
    {
        if( dateValues == null )
            throw new IllegalArgumentException( "dateValues missing" );
        if( values == null )
            throw new IllegalArgumentException( "values missing" );

        // Each date row needs exactly one value at the same index.
        if (dateValues.length != values.length)
            throw new IllegalArgumentException("Date lookup table has invalid size! Expected 'dateValues' to have the same size as 'values'. Found int["+dateValues.length+"] and float[" + values.length+" ]");

        for (int i = 0; i < dateValues.length; i++)
        {
            final int[] dateValue = dateValues[i];
            if( dateValue.length != 6 )
                throw new IllegalArgumentException("Invalid record at row " + i + " of date table ! " +
                                                   "Found " + dateValue.length + " field items, expected 6 " +
                                                   "[year, month, day, hour, minute, second]" );
        }
        // The calendar must exist before isAscending runs, because that check resolves each row
        // through it.
        calendar = new FastGregorianCalendar(DateUtils.GMT, Locale.US);
        // A table with one value skips the order check, and convert returns that value for every
        // date.
        if (values.length > 1)
            if( !isAscending(dateValues) )
                throw new IllegalArgumentException("Date values are not configured in ascending order !");
        this.dateFields = dateValues;
        this.valueFields = values;
    }



    //checks if the dateTable is ascending
    private boolean isAscending(int[][] dateValues)
    {
        // A time of 0 marks that no row has been resolved yet. The calendar is seeded with the
        // current time, so -1 fields take their values from now.
        long time = 0;
        calendar.setTimeInMillis(System.currentTimeMillis());
        for (int[] dateValue : dateValues)
        {
            // Rows for which IntArrayUtils.max returns -1 are skipped and do not count in the
            // ordering.
            if (IntArrayUtils.max(dateValue) != -1)
            {
                setDateFields(dateValue);
                if (time == 0)
                    time = calendar.getTimeInMillis();
                else
                {
                    final long calendarTime = calendar.getTimeInMillis();
                    // Equal times fail as well, so the dates must strictly increase.
                    if (time >= calendarTime)
                        return false;
                    time = calendarTime;
                }
            }
        }
        return true;
    }

    //sets the datefunctions of this converter
    private void setDateFields(int[] dateValue )
    {
        // Each field index maps to one calendar field. Indexes holding -1 are left untouched, so
        // values carry over from the previous call.
        for( int i = 0; i < dateValue.length; i++ )
            if( dateValue[i] != -1 ) //only set fields if they are filled in
                switch (i) 
                {
                    case 0: calendar.set( Calendar.YEAR,   dateValue[i] );   break;
                    case 1: calendar.set( Calendar.MONTH, dateValue[i]  ); break;
                    case 2: calendar.set( Calendar.DATE,   dateValue[i] );   break;
                    case 3: calendar.set( Calendar.HOUR_OF_DAY, dateValue[i] );        break;
                    case 4: calendar.set( Calendar.MINUTE, dateValue[i] );   break;
                    case 5: calendar.set( Calendar.SECOND, dateValue[i] );   break;
                }
    }

    //Calculates the y-value coresponding to the date x-value in the calendar
    @SuppressWarnings("SuspiciousNameCombination")
    public double convert(long searchTime)
    {
        if( valueFields.length == 1 )
            return valueFields[0];

        // Seeding with the search time makes -1 fields in the first row resolve relative to the
        // moment being looked up.
        calendar.setTimeInMillis( searchTime );
        // Zero here means that no bracketing row has been found on that side yet.
        long startTime = 0,endTime = 0;
        double startValue = Double.NaN, endValue = Double.NaN;

        int i = 0;
        for (int[] dateField : dateFields)
        {
            setDateFields(dateField);
            final long calendarTime = calendar.getTimeInMillis();

            // The first row later than the search time closes the bracket and stops the walk. If
            // it is row 0, i stays 0, which marks the search time as below the table.
            if (searchTime < calendarTime)
            {
                endTime = calendarTime;
                endValue = valueFields[i];
                break;
            }
            if (searchTime > calendarTime)
            {
                startTime = calendarTime;
                startValue = valueFields[i];
            } else
                return valueFields[i];

            i++;
        }


        // The walk ended without finding a later row, so the search time lies past the last date.
        // For example, with rows at 1:00 and 2:00, a search at 3:00 returns the last value or NaN.
        if( startTime > 0 && endTime == 0 )     //bigger then highest date in table
            return isExtrapolationAllowed() ? valueFields[ valueFields.length - 1 ] : Double.NaN;
        else if( ( startTime == 0 && endTime == 0 ) || i == 0 ) //lower then lowest date in table
            return isExtrapolationAllowed() ? valueFields[ 0 ] : Double.NaN;
        else
        {
            //value is between 2 date's in the table, so interpolate
            final double[] xValues = new double[] { startTime,endTime };
            // The two bracketing points are the last row at or before the search time and the
            // first row after it. The interpolation between them is delegated to DoubleArrayUtils.
            final double[] yValues = new double[] { startValue,endValue };
            return DoubleArrayUtils.getInterpolatedValueY( xValues, yValues,searchTime );
        }
    }

    public void setExtrapolationAllowed(boolean extrapolate)
    {
        extrapolation = extrapolate;
    }

    public boolean isExtrapolationAllowed()
    {
        return extrapolation;

    }
}
