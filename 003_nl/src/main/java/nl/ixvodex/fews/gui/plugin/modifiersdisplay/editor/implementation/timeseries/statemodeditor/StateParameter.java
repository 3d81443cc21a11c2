/*
 * Holds one editable state value of a time series at a single edit time, shown on a graph with a
 * reference value and minimum, average and maximum climatology values read at that same time. The
 * constructor checks its inputs, applies any existing time-value modifier to a duplicate of the
 * original array, and then calls setEditTime to capture the starting value. Edits go through
 * putValue into that duplicate, while the original array stays as it was passed in. getModifier
 * compares the two arrays and wraps the changed values in a DisplayTimeSeriesModifier. The value
 * limits are kept in display units when the parameter group defines a display unit conversion.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents data of the state and reference value on the graph
 *
 */

public class StateParameter
{
    public static final Clasz<StateParameter> clasz = Clasz.get(StateParameter.class);
    private static final Logger log = LogManager.getLogger();

    public static final int GROUP_NONE = -1;
    public static final String MODEL_NONE = "none";
    /**
     * Key built from parameter id, location id and the qualifier set's string form, so two
     * parameters differing only in qualifiers get distinct ids.
     */
    private final TripleKey<String, String, String> id;
    private final String description;
    private final String additionalDescription;
    private final String toolTipText;
    private final ModifierDescriptor modDescriptor;
    private final TimeSeriesSet timeSeriesSet;
    /**
     * Kept as passed in and used by getModifier as the baseline for detecting changed values.
     */
    private final TimeSeriesArray originalTimeSeriesArray;
    /**
     * Working array that putValue writes into; it starts as a duplicate of the original with the
     * stored modifier applied.
     */
    private final TimeSeriesArray timeSeriesArray;
    private TimeSeriesArray referenceTimeSeriesArray;
    private final FewsTimeSeriesHeader fewsHeader;
    /**
     * Stored in display units whenever displayUnitConversion is non-null, both here and in the
     * setters.
     */
    private double minValue;
    private double maxValue;
    private float currentValue = Float.NaN;
    private float originalValue = Float.NaN;
    private float currentReferenceValue = Float.NaN;
    private float currentMaxClimatologyValue = Float.NaN;
    private float currentAverageClimatologyValue = Float.NaN;
    private float currentMinClimatologyValue = Float.NaN;
    private TimeSeriesArray maxClimatologyTimeSeriesArray;
    private TimeSeriesArray averageClimatologyValueTimeSeriesArray;
    private TimeSeriesArray minClimatologyValueTimeSeriesArray;
    /**
     * Long.MIN_VALUE marks an edit time that is not valid for the series' time step; putValue then
     * ignores writes.
     */
    private long editTime = Long.MIN_VALUE;
    /**
     * Becomes true only once a non-NaN value is found at the edit time; after that, currentValue
     * and originalValue are never re-read from the array.
     */
    private boolean stateParameterInitialized = false;
    private UnitConversion displayUnitConversion = null;

    public StateParameter(final long stateTime,
        final ModifierDescriptor modDescriptor, final TimeSeriesModifier modifier,
        final TimeSeriesSet timeSeriesSet, final TimeSeriesArray originalTimeSeriesArray,
        final TimeSeriesArray referenceTimeSeriesArray,
        final double minValue, final double maxValue, final boolean addLocationToDescription)
    {
        // Both extremes are rejected because Long.MIN_VALUE is used internally as the marker for
        // an invalid edit time.
        if (stateTime == Long.MIN_VALUE || stateTime == Long.MAX_VALUE)
        {
            throw new IllegalArgumentException("stateTime == Long.MIN_VALUE || stateTime == Long.MAX_VALUE");
        }
        if (modDescriptor == null)
            throw new IllegalArgumentException(" modDescriptor == null");
        if (timeSeriesSet == null)
            throw new IllegalArgumentException("timeSeriesSet == null");
        if (originalTimeSeriesArray == null)
            throw new IllegalArgumentException("originalTimeSeriesArray == null");

        this.modDescriptor = modDescriptor;
        this.timeSeriesSet = timeSeriesSet;
        TimeSeriesHeader header = originalTimeSeriesArray.getHeader();
        // The FEWS header is needed for the parameter, location, qualifier and unit details used
        // below.
        if (!(header instanceof FewsTimeSeriesHeader))
            throw new IllegalArgumentException("Cannot display 'state' modifier for " +
                ModifiersUtil.getHeaderInfo(header) + " timeseries header is not an instance of FewsTimeSeriesHeader !");
        this.fewsHeader = (FewsTimeSeriesHeader)header;
        this.originalTimeSeriesArray = originalTimeSeriesArray;
        // Must run before setEditTime, which reads the time step and the starting value from
        // timeSeriesArray.
        this.timeSeriesArray = applyModifier(modifier, this.originalTimeSeriesArray);
        this.referenceTimeSeriesArray = referenceTimeSeriesArray;
        id = new TripleKey<>(fewsHeader.getParameterId(), fewsHeader.getLocationId(), fewsHeader.getQualifierSet().toString());
        // Called last among the array assignments because it also reads referenceTimeSeriesArray
        // to set the reference value.
        setEditTime(stateTime);

        this.displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitConversion != null)
        {
            // The limits are narrowed to float before conversion, so they carry float precision
            // from here on.
            this.minValue = displayUnitConversion.convert((float) minValue);
            this.maxValue = displayUnitConversion.convert((float) maxValue);
        }
        else
        {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        String displayUnit = fewsHeader.getParameter().getGroup().getDisplayUnit();
        // For example, with parameter H, display unit m and location L1, this gives "H (m) L1", or
        // "H (m)" without the location.
        this.description = addLocationToDescription ?
            fewsHeader.getParameterId() + " (" + displayUnit + ") " + fewsHeader.getLocationId() :
            fewsHeader.getParameterId() + " (" + displayUnit + ")";
        // Starts with one space and prefixes each qualifier with another, so qualifiers q1 and q2
        // give "  q1 q2" and no qualifiers give a single space, which is why
        // hasAdditionalDescription checks the count instead.
        StringBuilder qualifierIds = new StringBuilder(10);
        qualifierIds.append(" ");
        for (int i = 0; i < fewsHeader.getQualifierCount(); i++)
            qualifierIds.append(" ").append(fewsHeader.getQualifierId(i));
        this.additionalDescription = qualifierIds.toString();
        this.toolTipText = "Parameter group " + fewsHeader.getParameter().getGroup().getName() +
            "   unit=" + fewsHeader.getParameter().getGroup().getUnit() +
            "   display unit=" + displayUnit;
    }

    public boolean isEdited()
    {
        // Needed because NaN != NaN is true in Java, so two missing values would otherwise count
        // as an edit; if only one side is NaN the parameter counts as edited.
        if (Float.isNaN(currentValue) && Float.isNaN(originalValue))
            return false;
        return currentValue != originalValue;
    }

    public void setReferenceArray(TimeSeriesArray referenceTimeSeriesArray)
    {
        this.referenceTimeSeriesArray = referenceTimeSeriesArray;
        // Looks up the value at the time closest to the edit time, not an exact match.
        currentReferenceValue = determineReferenceValue(editTime, referenceTimeSeriesArray);
    }

    public void updateClimatologyValues()
    {
        // Uses the closest-time lookup, whereas the three climatology setters below use an
        // exact-time lookup.
        currentAverageClimatologyValue = determineReferenceValue(editTime, averageClimatologyValueTimeSeriesArray);
        currentMaxClimatologyValue = determineReferenceValue(editTime, maxClimatologyTimeSeriesArray);
        currentMinClimatologyValue = determineReferenceValue(editTime, minClimatologyValueTimeSeriesArray);
    }

    public TripleKey<String, String, String> getId()
    {
        return id;
    }

    public String getParameterId()
    {
        return fewsHeader.getParameterId();
    }

    public String getDescription()
    {
        return description;
    }

    public boolean hasAdditionalDescription()
    {
        return fewsHeader.getQualifierCount() > 0;
    }

    public String getAdditionalDescription()
    {
        return additionalDescription;
    }

    public String getToolTipText()
    {
        return toolTipText;
    }

    public float getMinValue()
    {
        return (float)minValue;
    }

    public float getMaxValue()
    {
        return (float)maxValue;
    }

    public boolean isReferenceTimeSeriesArrays()
    {
        return referenceTimeSeriesArray != null;
    }

    public long getEditTime()
    {
        return editTime;
    }

    public void setEditTime(final long editTime)
    {
        // An edit time that does not fall on the series' time step is replaced by Long.MIN_VALUE,
        // after which putValue does nothing.
        if (timeSeriesArray.getHeader().getTimeStep().isValidTime(editTime))
            this.editTime = editTime;
        else
            this.editTime = Long.MIN_VALUE;
        // The reference value is refreshed on every call, even after initialization.
        currentReferenceValue = determineReferenceValue(this.editTime, referenceTimeSeriesArray);
        if (stateParameterInitialized)
            return; // values are initialized only once; later calls only update the edit time

        // Exact-time lookup, so a time with no entry in the array yields NaN.
        float determineValue = determineValue(this.editTime, timeSeriesArray);

        if (Float.isNaN(determineValue))
            return; // if there is no value for this time step, leave the parameter as it is initialized

        currentValue = determineValue;
        originalValue = determineValue;
        stateParameterInitialized = true;
    }

    public void undoChanges()
    {
        // Goes through putValue, so it also restores the array entry, and it does nothing while
        // the edit time is invalid.
        this.putValue(originalValue);
    }

    public void setMinClimatologyTimeSeries(final TimeSeriesArray minClimatologyValueTimeSeriesArray)
    {
        this.minClimatologyValueTimeSeriesArray = minClimatologyValueTimeSeriesArray;
        // Exact-time lookup at the current edit time; a null array yields NaN.
        currentMinClimatologyValue = determineValue(editTime, minClimatologyValueTimeSeriesArray);
    }

    public void setMaxClimatologyTimeSeries(final TimeSeriesArray maxClimatologyTimeSeriesArray)
    {
        this.maxClimatologyTimeSeriesArray = maxClimatologyTimeSeriesArray;
        currentMaxClimatologyValue = determineValue(editTime, maxClimatologyTimeSeriesArray);
    }

    public void setAverageClimatologyValue(final TimeSeriesArray averageClimatologyValueTimeSeriesArray)
    {
        this.averageClimatologyValueTimeSeriesArray = averageClimatologyValueTimeSeriesArray;
        currentAverageClimatologyValue = determineValue(editTime, averageClimatologyValueTimeSeriesArray);
    }

    public void setMinValue(final double minValue)
    {
        // NaN is rejected; any other value is converted the same way as in the constructor.
        if (Double.isNaN(minValue))
            throw new IllegalArgumentException("minValue == NaN");
        if (displayUnitConversion != null)
            this.minValue = displayUnitConversion.convert((float) minValue);
        else
            this.minValue = minValue;
    }

    public void setMaxValue(final double maxValue)
    {
        if (Double.isNaN(maxValue))
            throw new IllegalArgumentException("maxValue == NaN");
        if (displayUnitConversion != null)
            this.maxValue = displayUnitConversion.convert((float) maxValue);
        else
            this.maxValue = maxValue;
    }

    public float getReferenceValue()
    {
        return currentReferenceValue;
    }

    public float getCurrentMaxClimatologyValue(){return currentMaxClimatologyValue;}

    public float getCurrentAverageClimatologyValue(){return currentAverageClimatologyValue;}

    public float getCurrentMinClimatologyValue(){return currentMinClimatologyValue;}

    public float getOriginalValue()
    {
        return originalValue;
    }

    public float getValue()
    {
        return currentValue;
    }

    /**
     * Returns the value at exactly editTime, or NaN when the array is null or has no such time.
     */
    private static float determineValue(final long editTime, final TimeSeriesArray timeSeriesArray)
    {
        if (timeSeriesArray == null)
            return Float.NaN;
        int timeIndex = timeSeriesArray.indexOfTime(editTime);
        if (timeIndex != -1)
            return timeSeriesArray.getValue(timeIndex);
        else
            return Float.NaN;
    }

    /**
     * Like determineValue, but takes the entry closest to editTime, so it returns NaN only for a
     * null array or a -1 index.
     */
    private static float determineReferenceValue(final long editTime, final TimeSeriesArray timeSeriesArray)
    {
        if (timeSeriesArray == null)
            return Float.NaN;
        int timeIndex = timeSeriesArray.closestIndexOfTime(editTime);
        if (timeIndex != -1)
            return timeSeriesArray.getValue(timeIndex);
        else
            return Float.NaN;
    }

    public void putValue(final float value)
    {
        // Writes are dropped while the edit time is invalid, so currentValue and the array stay
        // unchanged.
        if (editTime == Long.MIN_VALUE) return;
        this.currentValue = value;
        // Updating the array as well as the field is what lets getModifier later detect the
        // change.
        timeSeriesArray.putValue(editTime, value);
    }

    public TimeSeriesSet getTimeSeriesSet()
    {
        return timeSeriesSet;
    }

    public DisplayTimeSeriesModifier getModifier(ModifierTypes modifierTypes)
    {
        // A series with only missing values produces the NONE modifier, not null.
        if (!timeSeriesArray.containsNonMissingValue())
            return DisplayTimeSeriesModifier.NONE;

        ModifierType modifierType = modifierTypes.getModifierType(modDescriptor.getModType());
        // A descriptor whose type is not among the configured modifier types yields null after
        // logging.
        if (modifierType == null)
        {
            log.error("Unknown modifier type " + modDescriptor.getName());
            return null;
        }
        
        // With no original values there is nothing to compare against, so only the single value at
        // the edit time is written.
        if (originalTimeSeriesArray.isEmpty())
        {
            TimeValueTimeSeriesModifier timeSeriesModifier = getTimeValueTimeSeriesModifier();
            if (timeSeriesModifier == null)
                return null;

            return new DisplayTimeSeriesModifier(modDescriptor, modifierType, timeSeriesModifier, new TimeSeriesSets(timeSeriesSet));
        }

        // only the changed period is written to the modifier
        Period changedPeriod = TimeSeriesUtils.getChangedPeriod(timeSeriesArray, originalTimeSeriesArray, true);
        // NEVER means no difference was found between the working and original arrays, so no
        // modifier is created.
        if (changedPeriod == Period.NEVER)
            return null;

        // For example, if only the value at the edit time changed, the modifier holds just that
        // one time step.
        TimeValueTimeSeriesModifier timeSeriesModifier = new TimeValueTimeSeriesModifier(timeSeriesArray.subArray(changedPeriod));

        return new DisplayTimeSeriesModifier(modDescriptor, modifierType, timeSeriesModifier, new TimeSeriesSets(timeSeriesSet));
    }

    private TimeValueTimeSeriesModifier getTimeValueTimeSeriesModifier()
    {
        // NaN means no value was ever read or entered, so there is nothing to write.
        if (Float.isNaN(currentValue))
            return null;

        // A zero-length period selects only the entry at the edit time.
        Period period = new Period(editTime, editTime);
        TimeSeriesArray subArray = timeSeriesArray.subArray(period);
        // Empty when the working array has no entry at the edit time, for instance when editTime
        // is Long.MIN_VALUE.
        if (subArray.isEmpty())
            return null;

        return new TimeValueTimeSeriesModifier(subArray);
    }

    private static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray timeSeriesArray)
    {
        // The caller's array is left untouched; modifications apply only to this duplicate.
        TimeSeriesArray fullTimeSeriesArray = timeSeriesArray.duplicate();
        if (modifier == null)
            return fullTimeSeriesArray;
        
        // Only time-value modifiers are applied; any other modifier type leaves the duplicate as
        // it is.
        if (!(modifier instanceof TimeValueTimeSeriesModifier))
            return fullTimeSeriesArray;
        
        TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier)modifier;
        // The modifier is applied over its own period, with that period's end time as the third
        // argument.
        modifier.applyTo(fullTimeSeriesArray,
                         timeValueTimeSeriesModifier.getPeriod(),
                         timeValueTimeSeriesModifier.getPeriod().getEndTime());
        
        return fullTimeSeriesArray;    
    }
}
