/*
 * Holds a lookup-table conversion that can differ per validity period, and applies it to single
 * float values at a given time. createFromCastor reads each period-dependant table into a
 * TableConverter and registers it under each valid period, or under Period.ANY_TIME when none is
 * given, rejecting overlapping periods. The constructor copies that map into a TreeMap and, when
 * an ANY_TIME entry exists, marks the whole transformation time independent. convert picks a
 * converter for the time through getValidConverter and runs it forward or in reverse according to
 * the reverse flag. A NaN result sets a sticky error flag that callers read with
 * hasConversionErrors and reset with clearConversionErrors.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationComplexType;
import nl.ixvodex.fews.castor.TransformationTableComplexType;
import nl.ixvodex.fews.castor.TransformationTableRecordComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.util.converter.Converter;
import nl.ixvodex.fews.util.converter.TableConverter;
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.ValidationException;

public class DeprecatedTransformation
{
    private final String id;
    private final String name;
    /**
     * Kept in Period's natural ordering once the constructor copies it into a TreeMap;
     * createFromCastor may map several periods to the same converter instance.
     */
    private final Map<Period,Converter> converterMap;
    /**
     * Set only in the constructor, together with skipTime, when the source map has an ANY_TIME
     * entry; convert then ignores the time argument entirely.
     */
    private Converter timeIndependentConverter;
    boolean skipTime;
    private boolean reverseTransformation = false;
    /**
     * Sticky: convert sets it whenever a converter yields NaN, and only clearConversionErrors
     * resets it.
     */
    private boolean convertError;

    /**
     * Throws ValidationException when an entry has no table or a period overlaps an earlier one. A
     * castor with no period-dependant entries gives an empty map, which the constructor rejects
     * with IllegalArgumentException instead.
     */
    public static DeprecatedTransformation createFromCastor(final TransformationComplexType castor) throws ValidationException
    {
        if(castor == null)
            throw new IllegalArgumentException("argument castor");
        final String id = castor.getId();
        final String name = castor.getName();

        final HashMap<Period,Converter> map = new HashMap<>();
        final ArrayList<Period> allPeriods = new ArrayList<>();

        for(final PeriodDependantTransformationComplexType transformation : castor.getPeriodDependantTransformation())
        {
            final TransformationTableComplexType castorTable = transformation.getPeriodDependantTransformationComplexTypeChoice().getTable();
            if(castorTable == null)
                throw new ValidationException("Unknown Transformation type "+id+"!");
            // One converter is built per entry and shared by all of that entry's valid periods.
            final Converter converter = createFromCastor(castorTable);

            final ValidPeriodComplexType[] validPeriodComplexTypes = transformation.getValidPeriod();
            if(validPeriodComplexTypes != null && validPeriodComplexTypes.length > 0) 
            {
                for(final ValidPeriodComplexType validPeriodComplexType : validPeriodComplexTypes)
                {
                    // Each period is checked against every period gathered so far across all
                    // entries, not only those within this entry.
                    final Period period = createValidPeriodFromCastor(validPeriodComplexType);
                    if(periodOverlap(period,allPeriods))
                        throw new ValidationException(String.format("Transformation %s contains overlapping periods! ", id));

                    map.put(period,converter);
                    allPeriods.add(period);
                }
            }
            else // not valid-period tag, this means transformation is time independent!
            {
                // An entry without valid periods applies at all times, but it still must not
                // overlap any earlier period.
                if(periodOverlap(Period.ANY_TIME,allPeriods) )
                    throw new ValidationException(String.format("Transformation %s contains overlapping periods! ", id));

                map.put(Period.ANY_TIME,converter);
                allPeriods.add(Period.ANY_TIME);
            }
        }

        return new DeprecatedTransformation(id,name,map);
    }

    /**
     * Builds a two-row table in record order, with inputs in row 0 and the matching outputs in row
     * 1; records (1,10) and (2,20) give {{1,2},{10,20}}. Zero records give two empty rows.
     */
    public static TableConverter createFromCastor(final TransformationTableComplexType castorTable)
    {
        if(castorTable==null)
            throw new IllegalArgumentException("castorTable missing");
            
        final TransformationTableRecordComplexType[] records = castorTable.getTableRecord();
        final float[][] table = new float[2][records.length];
        for(int i=0; i<records.length; i++)
        {
            table[0][i] = records[i].getInput();
            table[1][i] = records[i].getOutput();
        }
        return new TableConverter(table);
    }

    /**
     * Reports overlap when the period shares time with an existing one, unless one ends exactly
     * where the other starts. For example, a check period [10,20] against an existing [0,10] has
     * its start equal to the other's end, so it is allowed. An empty list gives false.
     */
    protected static boolean periodOverlap(final Period checkPeriod, final ArrayList<Period> allPeriods)
    {
        for(final Period period : allPeriods)
            if(checkPeriod.isAnyTimeCommon(period))
                if(!(checkPeriod.getStartTime() == period.getEndTime() || checkPeriod.getEndTime() == period.getStartTime()))
                         return true; // allow common start/end
        return false;
    }

    /**
     * Compares start times only, so [0,100] and [50,150] pass while [0,10] and [0,20] do not; add
     * uses this instead of the full overlap test.
     */
    protected static boolean startTimesOverlap(final Period checkPeriod, final ArrayList<Period> allPeriods)
    {
        for(final Period period : allPeriods)
            if(checkPeriod.getStartTime() == period.getStartTime())
                return true;
        return false;
    }

    /**
     * Requires a non-null id and a non-empty map, while name may be null. Copying into a TreeMap
     * means later add calls leave the caller's map untouched.
     */
    protected DeprecatedTransformation(final String id, final String name, final HashMap<Period,Converter> converterMap)
    {
        if(id == null)
            throw new IllegalArgumentException("argument id");
        if(converterMap == null || converterMap.size()==0)
            throw new IllegalArgumentException("argument transformationsMap");

        this.id = id;
        this.name = name;
        this.converterMap = new TreeMap<>(converterMap);
        // set the time independent ratingcurve?
        final Converter converter = converterMap.get(Period.ANY_TIME);
        if(converter != null)
        {
            skipTime = true;
            timeIndependentConverter = converter;
        }
    }

    /**
     * Returns false without changes when an existing period has the same start time; any other
     * overlap is accepted. skipTime and timeIndependentConverter are not updated here, so a
     * transformation built with an ANY_TIME entry keeps converting with that entry.
     */
    public boolean add(final Period period, final Converter converter)
    {
        if(converter == null)
            throw new IllegalArgumentException("converter");
        if(period == null)
            throw new IllegalArgumentException("period");

            //does not add period because of overlapping starting periods
        if(startTimesOverlap(period,new ArrayList<Period>(converterMap.keySet())))
            return false;
        converterMap.put(period,converter);
        return true;
    }

    /**
     * Periods come back in TreeMap key order.
     */
    public Period[] getValidPeriods()
    {
        return converterMap.keySet().toArray(new Period[converterMap.size()]);
    }

    public Converter getConverter(final Period validPeriod)
    {
        return converterMap.get(validPeriod);
    }

    /**
     * A missing start date leaves Long.MIN_VALUE and a missing end date leaves Long.MAX_VALUE, so
     * that side is unbounded.
     */
    protected static Period createValidPeriodFromCastor(final ValidPeriodComplexType castor)
    {
        if(castor == null)
            throw new IllegalArgumentException("ValidPeriodComplexType cannot be null.");

        long aStartTime = Long.MIN_VALUE;
        long aEndTime = Long.MAX_VALUE;

        if(castor.getStartDate() != null)
            aStartTime = castor.getStartDate().getTime();

        if(castor.getEndDate() != null)
            aEndTime = castor.getEndDate().getTime();

        return  new Period(aStartTime,aEndTime);
    }

    /**
     * NaN input and a time with no valid converter both return NaN without setting the error flag;
     * only a NaN produced by the converter itself sets it.
     */
    public float convert(final float input, final long time)
    {
        // if the input is bad return Float.NaN
        if(Float.isNaN(input))
            return Float.NaN;

        final Converter converter = getValidConverter(time);
        if (converter == null)
            return Float.NaN; // no valid converter, so return bad input value
        
        if(isReverseTransformation())
        {
            // In reverse mode, a table that can't be reversed is an error rather than a NaN
            // result; the message carries the id and the time as a Date.
            if(!converter.isReversable())
			{
				      throw new IllegalArgumentException(String.format("Transformation %1$s can not be reversed for time %2$s", id, new Date(time)));
			}

            final float output = (float)converter.reverseConvert(input);
            if(Float.isNaN(output))
                convertError = true;
            return output;
        }
        else
        {
            final float output = (float)converter.convert(input);
            if(Float.isNaN(output))
                convertError = true;
            return output;
        }
    }

    /**
     * With skipTime the time is ignored. Otherwise every period containing the time (start
     * inclusive, end exclusive) is a candidate, and the one starting latest wins. With periods
     * [0,100) and [50,200), time 75 matches both and the one starting at 50 is used; time 200
     * matches neither and gives null.
     */
    private Converter getValidConverter(long time)
    {
        if(skipTime)
            return timeIndependentConverter;

        Period validPeriodWithMostRecentStartTime = null;

            // now determine which period has to be used, get the period with the most
            // recent startTime
        for(final Period period : converterMap.keySet())
            if(period.getStartTime() <= time && time < period.getEndTime())
            {
                if(validPeriodWithMostRecentStartTime == null || period.getStartTime() > validPeriodWithMostRecentStartTime.getStartTime())
                     validPeriodWithMostRecentStartTime = period;
            }

        if(validPeriodWithMostRecentStartTime == null)
            return null;

        final Converter converter = converterMap.get(validPeriodWithMostRecentStartTime);

        return converter;
    }


    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Equality uses the id alone, so two transformations with the same id but different tables are
     * equal; the hash comparison runs before the type check.
     */
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(hashCode() != o.hashCode())
            return false;
        if(!(o instanceof DeprecatedTransformation))
            return false;

        final DeprecatedTransformation transformation = (DeprecatedTransformation)o;
        return id.equals(transformation.id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    /** @return id and name. */
    public String toString()
    {
        // Gives "id (name)" when a name is set, otherwise the id alone.
        if(name != null)
            return id.concat(" (" + name + ")");
        return id;
    }

    public boolean isReverseTransformation()
    {
        return reverseTransformation;
    }

    public boolean isTimeDependant()
    {
        return !skipTime;
    }

    public void setReverseTransformation(final boolean reverseTransformation)
    {
        this.reverseTransformation = reverseTransformation;
    }

    /**
     * Applies the setting to every converter in the map.
     */
    public void setExtrapolation(final boolean extrapolate)
    {
        for(final Converter converter : converterMap.values())
            converter.setExtrapolationAllowed(extrapolate);
    }

    /**
     * Reads only the first converter in key order; the false branch needs an empty map, which the
     * constructor prevents.
     */
    public boolean isExtrapolation()
    {
        for(final Converter converter : converterMap.values())
            return converter.isExtrapolationAllowed();
        return false;
    }

    public boolean hasConversionErrors()
    {
        return convertError;
    }

    public void clearConversionErrors()
    {
        convertError = false;
    }
}
