/*
 * Converts float values through lookup tables whose choice depends on the value's time. The Castor
 * factory builds one table converter per period-dependent definition and maps it to each of its
 * valid periods, or to Period.ANY_TIME when none are given, rejecting overlapping periods. The
 * constructor keeps these in a sorted map and, when ANY_TIME is present, uses that converter for
 * every time. convert picks the converter for a time, runs it forward or in reverse, and records
 * the converter's last flag and a sticky error state that callers read back through getLastFlag
 * and hasConversionErrors.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationComplexType;
import nl.ixvodex.fews.castor.TransformationTableComplexType;
import nl.ixvodex.fews.castor.TransformationTableRecordComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedConverter;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedTableConverter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;

public class DeprecatedTransformation {

    public static final Clasz<DeprecatedTransformation> clasz = Clasz.get(DeprecatedTransformation.class);

    private final String id;
    private final String name;
    private final Map<Period, DeprecatedConverter> converterMap;
    private boolean skipTime = false;
    private DeprecatedConverter timeIndependentConverter = null;
    private boolean reverseTransformation = false;
    private boolean convertError = false;

    private int flag = -1;

    public static DeprecatedTransformation createFromCastor(
            final TransformationComplexType aTransformationDef,
            final ConfigFile transformationsFile
    ) throws Exception {
        Arguments.require.notNull(aTransformationDef);
        final String id = aTransformationDef.getId();
        final String name = aTransformationDef.getName();
        // Every valid period of one definition maps to the same converter instance, so all of
        // those periods share its extrapolation setting.
        final HashMap<Period, DeprecatedConverter> converterMap = new HashMap<>();
        final ArrayList<Period> validPeriods = new ArrayList<>();
        DeprecatedTableConverter converter;
        for (final PeriodDependantTransformationComplexType transformationComplexType : aTransformationDef.getPeriodDependantTransformation()) {
            final TransformationTableComplexType tableComplexType = transformationComplexType.getPeriodDependantTransformationComplexTypeChoice().getTable();
            // Only the table form of a transformation is supported; any other choice fails the
            // whole file.
            if (tableComplexType == null) {
                throw transformationsFile.error("Unknown Transformation type %s!", id);
            }
            converter = createFromCastor(tableComplexType);
            final ValidPeriodComplexType[] validPeriodArrayType = transformationComplexType.getValidPeriod();
            Period validPeriod;
            if (validPeriodArrayType != null && validPeriodArrayType.length > 0) {
                for (final ValidPeriodComplexType aValidPeriodArrayType : validPeriodArrayType) {
                    validPeriod = createValidPeriodFromCastor(aValidPeriodArrayType);
                    if (periodOverlap(validPeriod, validPeriods))
                        throw transformationsFile.error("Transformation %s contains overlapping periods! ", id);
                    converterMap.put(validPeriod, converter);
                    validPeriods.add(validPeriod);
                }
            } else {
                if (periodOverlap(Period.ANY_TIME, validPeriods))
                    throw transformationsFile.error("Transformation %s contains overlapping periods! ", id);
                converterMap.put(Period.ANY_TIME, converter);
                validPeriods.add(Period.ANY_TIME);
            }
        }
        return new DeprecatedTransformation(id, name, converterMap);
    }

    private static DeprecatedTableConverter createFromCastor(
            final TransformationTableComplexType aComplexType
    ) {
        Arguments.require.notNull(aComplexType);

        final TransformationTableRecordComplexType[] records = aComplexType.getTableRecord();
        // Row 0 holds the inputs and row 1 the outputs, in record order. For example, records
        // (0→1) and (10→5) give {{0, 10}, {1, 5}}.
        final float[][] conversionTable = new float[2][records.length];
        for (int i = 0; i < records.length; ++i) {
            conversionTable[0][i] = records[i].getInput();
            conversionTable[1][i] = records[i].getOutput();
        }
        return new DeprecatedTableConverter(conversionTable);
    }

    /**
     * Checks the period against all already defined periods to check for overlap.
     *
     * @return true if there is an overlap between the period and the previous periods false otherwise.
     */
    private static boolean periodOverlap(
            final Period aPeriodToCheck,
            final ArrayList<Period> aPreviousPeriods
    ) {
        // Periods that only touch are allowed. If the new period starts where an earlier one ends,
        // or ends where one starts, it is not counted as overlap. With [0,10) already present,
        // [10,20) passes, but [5,20) fails.
        for (final Period period : aPreviousPeriods)
            if (aPeriodToCheck.isAnyTimeCommon(period)) // check if the intervals do overlap
                if (aPeriodToCheck.getStartTime() != period.getEndTime() &&
                    aPeriodToCheck.getEndTime() != period.getStartTime()) return true;

        return false;
    }

    /**
     * A weaker test than periodOverlap: only identical start times count as a clash.
     */
    protected static boolean startTimesOverlap(
            final Period aPeriodToCheck,
            final ArrayList<Period> aPreviousPeriods
    ) {
        for (final Period period : aPreviousPeriods)
            if (aPeriodToCheck.getStartTime() == period.getStartTime())
                return true;

        return false;
    }

    protected DeprecatedTransformation(
            final String id,
            final String name,
            final HashMap<Period, DeprecatedConverter> converterMap
    ) {
        Arguments.require.notNull(id)
               .notNull(converterMap);

        this.id = id;
        this.name = name;
        // The copy is a TreeMap, so its keys are kept sorted and must be mutually comparable,
        // since no comparator is given. getValidPeriods therefore returns them in that order.
        this.converterMap = new TreeMap<>(converterMap);
        final DeprecatedConverter converter = converterMap.get(Period.ANY_TIME);
        // An ANY_TIME entry switches to time-independent mode, and getValidConverter then ignores
        // the time entirely.
        if (converter != null) {
            this.skipTime = true;
            this.timeIndependentConverter = converter;
        }
    }

    public boolean add(final Period period, final DeprecatedConverter c) {
        Arguments.require.notNull(c)
               .notNull(period);

        // A new period is refused only if another period already has the same start time, so
        // overlapping periods can still be added here. Adding does not change the time-independent
        // mode that the constructor set.
        if (startTimesOverlap(period, new ArrayList<>(this.converterMap.keySet())))
            return false;

        this.converterMap.put(period, c);
        return true;
    }

    public Period[] getValidPeriods() {
        return Period.clasz.newArrayFrom(this.converterMap.keySet());
    }

    public DeprecatedConverter getConverter(final Period validPeriod) {
        return this.converterMap.get(validPeriod);
    }

    protected static Period createValidPeriodFromCastor(
            final ValidPeriodComplexType aComplexType
    ) {
        Arguments.require.notNull(aComplexType);

        // A missing start or end date leaves that side open by using the extreme long values.
        long startTime = Long.MIN_VALUE;
        if (aComplexType.getStartDate() != null) startTime = aComplexType.getStartDate().getTime();

        long endTime = Long.MAX_VALUE;
        if (aComplexType.getEndDate() != null) endTime = aComplexType.getEndDate().getTime();

        return new Period(startTime, endTime);
    }

    public float convert(
            final float aValue,
            final long aTime
    ) {
        // The flag is reset first, so after an early NaN return getLastFlag reports -1 rather than
        // the previous call's flag.
        this.flag = -1;

        // A NaN input and a time with no converter both yield NaN, but neither sets convertError.
        if (Float.isNaN(aValue))
            return Float.NaN;

        float result;
        final DeprecatedConverter converter = getValidConverter(aTime);
        if (converter == null)
            return Float.NaN;// No converter available for this time

        // Reversing a converter that cannot be reversed throws instead of returning NaN.
        if (reverseTransformation && !converter.isReversible())
            throw new IllegalArgumentException(String.format("Transformation %s can not be reversed for time %tc", this.id, aTime));

        if (reverseTransformation) {
            result = (float) converter.reverseConvert(aValue);
            flag = converter.getLastFlag();
        } else {
            result = (float) converter.convert(aValue);
            flag = converter.getLastFlag();
        }
        // convertError stays set until clearConversionErrors is called, so it can collect failures
        // across many calls.
        if (Float.isNaN(result))
            this.convertError = true;
        return result;
    }

    @Nullable
    private DeprecatedConverter getValidConverter(final long aTime) {
        if (skipTime)
            return timeIndependentConverter;

        // Periods are half-open, including the start and excluding the end. When several periods
        // contain the time, the one with the latest start wins. For example, with [0,100) and
        // [50,200), time 60 selects [50,200), while time 30 selects [0,100).
        Period validPeriod = null;
        for (final Period period : this.converterMap.keySet())
            if (period.getStartTime() <= aTime && aTime < period.getEndTime()) // Period is valid for this time
                if (validPeriod == null || period.getStartTime() > validPeriod.getStartTime())
                    validPeriod = period;

        if (validPeriod == null)
            return null; // No converter available for this time

        return this.converterMap.get(validPeriod);
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Comparing hash codes first is a quick rejection. Because hashCode is the id's hash,
        // equal ids always pass this test, and equality depends on id alone, not on the name or
        // the converters.
        if (hashCode() != obj.hashCode()) {
            return false;
        }
        if (!(obj instanceof DeprecatedTransformation)) {
            return false;
        }
        return this.id.equals(((DeprecatedTransformation) obj).id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        if (this.name != null) return String.format("%s (%s)", this.id, this.name);
        return this.id;
    }

    public boolean isReverseTransformation() {
        return reverseTransformation;
    }

    protected boolean isTimeDependant() {
        return !skipTime;
    }

    public void setReverseTransformation(final boolean invert) {
        this.reverseTransformation = invert;
    }

    public void setExtrapolation(final boolean allow) {
        // Applies to every converter, including the time-independent one, because that one is also
        // stored in the map.
        for (final DeprecatedConverter converter : converterMap.values())
            converter.setExtrapolationAllowed(allow);
    }

    /**
     * Will return TRUE if this Transformation had conversion error(s).
     *
     * @return TRUE if there are conversion error(s), FALSE otherwise.
     */
    public boolean hasConversionErrors() {
        return convertError;
    }

    /**
     * Clears any conversion error(s) from the transformation. This field is not reset by
     * {@link #convert(float, long)}.
     */
    public void clearConversionErrors() {
        this.convertError = false;
    }

    public int getLastFlag() {
        return flag;
    }
}
