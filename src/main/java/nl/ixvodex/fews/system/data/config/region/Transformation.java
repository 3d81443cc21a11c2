/*
 * Converts float values through lookup-table converters, each valid for a time period, choosing
 * the converter by the time of each value. createFromCastor turns each configured entry into a
 * converter keyed by its valid periods, rejecting overlapping periods, and the constructor stores
 * them in a TreeMap. convert asks getValidConverter for the converter of a time, which caches the
 * last matching period and converter, then applies it forward or in reverse depending on the
 * reverseTransformation flag. The cache, the reverse flag and the conversion-error flag are
 * mutable state shared by every caller of one instance.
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
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.ValidationException;

public class Transformation {

    private final String id;
    private final String name;
    private final Map<Period, IConverter> converterMap;
    /**
     * True when the constructor found a converter under Period.ANY_TIME; getValidConverter then
     * returns lastConverter without looking at the time.
     */
    boolean skipTime;
    /**
     * Cache of the last period that contained a requested time, paired with lastConverter, so runs
     * of values in the same period skip the map scan.
     */
    private Period lastTime;
    private IConverter lastConverter;
    private boolean reverseTransformation = false;
    /**
     * Set when a converter yields NaN for a non-NaN input; it stays set until
     * clearConversionErrors.
     */
    private boolean convertError;

    /**
     * Every period-dependant entry must carry a table, otherwise loading fails with a
     * ValidationException naming the transformation id.
     */
    public static Transformation createFromCastor(TransformationComplexType castor) throws ValidationException {
        if (castor == null)
            throw new IllegalArgumentException("argument castor");

        String id = castor.getId();
        String name = castor.getName();

        HashMap<Period, IConverter> map = new HashMap<Period, IConverter>();
        ArrayList<Period> allPeriods = new ArrayList<Period>();
        for (PeriodDependantTransformationComplexType transformation : castor.getPeriodDependantTransformation()) {
            TransformationTableComplexType castorTable = transformation.getPeriodDependantTransformationComplexTypeChoice().getTable();
            if (castorTable == null) {
                throw new ValidationException("Unknown Transformation type " + id + "!");
            }
            IConverter converter = createFromCastor(castorTable);

            ValidPeriodComplexType[] validPeriodComplexTypes = transformation.getValidPeriod();
            // An entry without valid periods is keyed under Period.ANY_TIME and checked for
            // overlap like any other period.
            if (validPeriodComplexTypes != null && validPeriodComplexTypes.length > 0)
                for (ValidPeriodComplexType validPeriodComplexType : validPeriodComplexTypes) {
                    Period period = createValidPeriodFromCastor(validPeriodComplexType);
                    if (periodOverlap(period, allPeriods))
                        throw new ValidationException(String.format("Transformation %s contains overlapping periods! ", id));
                    // All valid periods of one entry map to the same converter instance.
                    map.put(period, converter);
                    allPeriods.add(period);
                }
            else {
                if (periodOverlap(Period.ANY_TIME, allPeriods))
                    throw new ValidationException(String.format("Transformation %s contains overlapping periods! ", id));
                map.put(Period.ANY_TIME, converter);
                allPeriods.add(Period.ANY_TIME);
            }
        }
        return new Transformation(id, name, map);
    }

    /**
     * Builds a two-row table where row 0 holds the inputs and row 1 the outputs, paired by record
     * index; records (0,1) and (2,5) give {{0,2},{1,5}}, and no records give two empty rows.
     */
    public static LookupTableConverter createFromCastor(TransformationTableComplexType castorTable) {
        if (castorTable == null) {
            throw new IllegalArgumentException("castorTable missing");
        }
        TransformationTableRecordComplexType[] records = castorTable.getTableRecord();
        float[][] table = new float[2][records.length];
        for (int i = 0; i < records.length; i++) {
            table[0][i] = records[i].getInput();
            table[1][i] = records[i].getOutput();
        }

        return new LookupTableConverter(table);
    }

    /**
     * Returns true at the first stored period that shares time with checkPeriod, unless their
     * boundaries meet: for [100,200] against [200,300] the end 200 equals the start 200, so no
     * overlap is reported.
     */
    protected static boolean periodOverlap(final Period checkPeriod, final ArrayList<Period> allPeriods) {
        for (Period period : allPeriods) {
            if (checkPeriod.isAnyTimeCommon(period))
                // periods that only touch at a boundary do not count as overlapping
                if (checkPeriod.getStartTime() != period.getEndTime() && checkPeriod.getEndTime() != period.getStartTime())
                    return true;
        }
        return false;
    }

    /**
     * The map is copied into a TreeMap, so periods are kept and scanned in Period's natural
     * ordering; a null id or an empty map is rejected.
     */
    protected Transformation(final String id, final String name, final HashMap<Period, IConverter> converterMap) {
        if (id == null)
            throw new IllegalArgumentException("argument id");
        if (converterMap == null || converterMap.size() == 0)
            throw new IllegalArgumentException("argument transformationsMap");

        this.id = id;
        this.name = name;
        this.converterMap = new TreeMap<Period, IConverter>(converterMap);

        // An ANY_TIME converter is preselected here, which makes the transformation time
        // independent.
        IConverter converter = converterMap.get(Period.ANY_TIME);
        if (converter != null) {
            skipTime = true;
            lastConverter = converter;
        }
    }

    /**
     * Returns false instead of throwing when the new period overlaps a stored one.
     */
    public boolean add(Period period, IConverter converter) {
        if (converter == null)
            throw new IllegalArgumentException("converter");
        if (period == null)
            throw new IllegalArgumentException("period");
        if (periodOverlap(period, new ArrayList<Period>(converterMap.keySet())))
            return false;
        converterMap.put(period, converter);
        return true;
    }

    /**
     * Periods come back in the TreeMap's order.
     */
    public Period[] getValidPeriods() {
        return converterMap.keySet().toArray(new Period[converterMap.size()]);
    }

    public IConverter getConverter(final Period validPeriod) {
        return converterMap.get(validPeriod);
    }

    /**
     * A missing start becomes Long.MIN_VALUE and a missing end Long.MAX_VALUE, so a period with
     * neither date is open on both sides.
     */
    protected static Period createValidPeriodFromCastor(ValidPeriodComplexType castor) {
        if (castor == null)
            throw new IllegalArgumentException("ValidPeriodComplexType cannot be null.");
        long aStartTime = Long.MIN_VALUE;
        long aEndTime = Long.MAX_VALUE;
        if (castor.getStartDate() != null)
            aStartTime = castor.getStartDate().getTime();
        if (castor.getEndDate() != null)
            aEndTime = castor.getEndDate().getTime();
        return new Period(aStartTime, aEndTime);
    }

    /**
     * NaN input, or a time covered by no period, returns NaN without setting convertError;
     * reversing a converter that is not reversable throws.
     */
    public float convert(float input, long time) {
        if (Float.isNaN(input))
            return Float.NaN;

        IConverter converter = getValidConverter(time);
        if (converter == null)
            return Float.NaN;

        if (isReverseTransformation()) {
            if (!converter.isReversable()) {
                throw new IllegalArgumentException(String.format("Transformation %1$s can not be reversed for time %2$s", id, new Date(time)));
            }
            float output = converter.reverseConvert(input);
            if (Float.isNaN(output))
                convertError = true;
            return output;
        }
        else {
            float output = converter.convert(input);
            if (Float.isNaN(output))
                convertError = true;
            return output;
        }
    }

    /**
     * The cached period is tried first; on a miss the cache is cleared and periods are scanned in
     * order, the first whose containsUntill accepts the time winning. With no match null is
     * returned and the cache stays empty, so the next call scans again.
     */
    private IConverter getValidConverter(long time) {
        if (skipTime)
            return lastConverter;
        if (lastTime != null && lastTime.containsUntill(time))
            return lastConverter;
        lastTime = null;
        lastConverter = null;
        for (Period key : converterMap.keySet())
            if (key.containsUntill(time)) {
                lastTime = key;
                lastConverter = converterMap.get(key);
                break;
            }
        return lastConverter;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality is by id only; the hash check is a quick reject that agrees with hashCode, which
     * also uses only the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (hashCode() != o.hashCode())
            return false;
        if (!(o instanceof Transformation))
            return false;
        final Transformation transformation = (Transformation) o;
        return id.equals(transformation.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Gives "id (name)" when a name is set.
        if (name != null)
            return id.concat(" (" + name + ")");
        else
            return id;
    }

    public boolean isReverseTransformation() {
        return reverseTransformation;
    }

    public boolean isTimeDependant() {
        return !skipTime;
    }

    public void setReverseTransformation(final boolean reverseTransformation) {
        this.reverseTransformation = reverseTransformation;
    }

    /**
     * The flag is pushed to every converter so they all share one setting.
     */
    public void setExtrapolation(boolean extrapolate) {
        for (IConverter converter : converterMap.values()) {
            converter.setExtrapolationAllowed(extrapolate);
        }

    }

    public boolean isExtrapolation() {
        // all converters share the same setting, so the first one decides
        for (IConverter converter : converterMap.values()) {
            return converter.isExtrapolationAllowed();
        }
        return false;
    }

    public boolean hasConversionErrors() {
        return convertError;
    }

    public void clearConversionErrors() {
        convertError = false;
    }
}
