package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * A {@link  StateParameter} which should be presented in the state modifier editor.
 * StateParameter must represent a single Parameter  threated as a 'state' parameter,
 * usually shown in the GUI by a slider.
 */
public class StateParameter
{
	private static final Logger log = Logger.getLogger(StateParameter.class.getName());
	/** Int value indicating that there is no 'secondary/superior' group */
	public static final int GROUP_NONE = -1;
	/** String value indicating that there is no 'model' */
	public static final String MODEL_NONE = "none";
	private final CompoundKey<String, String> id;
	private final String description;
	private final String parameterId;
	private final String toolTipText;
	private final ModifierDescriptor modDescriptor;
	/** Reference to its  'parent' time series set */
	private final TimeSeriesSet timeSeriesSet;
	/** Original time series array (full) of it. */
	private final TimeSeriesArray originalTimeSeriesArray;
	/**
	 * Time series array with the modifications made using this editor so far.
	 */
	private final TimeSeriesArray timeSeriesArray;
	/** Reference array  for it, can for example represent an observed or similar realized
	 * 'leading'  timeseries, against which the modified timeseries must be compared. There
	 * must be just one such array for each StateParam, or null, if no such reference array is provided. */
	private TimeSeriesArray referenceTimeSeriesArray;
	/** Min value (if any) */
	private double minValue;
	/** The value currently in the GUI */
	private float currentValue = Float.NaN;
	/** Max value (if any) */
	private double maxValue;
	/** The (closest) reference value */
	private float currentReferenceValue = Float.NaN;
	/**  Current timestamp:  time to get/set the 'current' values */
	private long editTime = Long.MIN_VALUE;
	private boolean stateParameterInitialized = false;
	/** Convertor from 'parameter group' unit to gui-display unit. Null if there is none. */
	UnitConversion displayUnitConversion = null;
	private float valueResolution = 0.005f;


	/**
	 * StateParameter constructor.
	 *
	 * @param defaultEditTime the initial  'current' timestamp: the default time to get/set values;
	 * may be overriden subsequently, not required to be one of timeSeriesTimes of this time series array
	 * @param modDescriptor  ModifierDescriptor, represents the corresponding modifier, null not allowed
	 * @param modifier the (existing) modifier which may (still) be applied to this StateParameter's timeSeriesArray.
	 * @param timeSeriesSet non-null timeSeriesSet
	 * @param originalTimeSeriesArray non-null timeSeries array to be modified with this editor. The timeSeriesArray
	 *  must have fews header.
	 * @param referenceTimeSeriesArray A reference array to calculate deviation, null allowed means a deviation
	 * will not be calculated.
	 * @param minimumValue minimum value for slider view
	 * @param maximumValue maximum value for slider view
	 * @param displayLocation whether the location id is added to the description
	 */
	public StateParameter(long defaultEditTime, ModifierDescriptor modDescriptor,
			TimeSeriesModifier modifier,  TimeSeriesSet timeSeriesSet,
			TimeSeriesArray originalTimeSeriesArray, TimeSeriesArray referenceTimeSeriesArray,
			double minimumValue, double maximumValue, boolean displayLocation)
	{
		// Long.MIN_VALUE is the 'no edit time' marker, so both extremes are rejected here. A time
		// that merely misses a time step is accepted and turned into the marker in setEditTime.
		if( defaultEditTime ==  Long.MIN_VALUE ||  defaultEditTime ==  Long.MAX_VALUE)
			throw new IllegalArgumentException("stateTime == Long.MIN_VALUE || stateTime == Long.MAX_VALUE");
		if(modDescriptor == null)
			throw new IllegalArgumentException(" modDescriptor == null");
		if(timeSeriesSet == null)
			throw new IllegalArgumentException("timeSeriesSet == null");
		if( originalTimeSeriesArray == null)
			throw new IllegalArgumentException("originalTimeSeriesArray == null");
		this.modDescriptor = modDescriptor;
		this.timeSeriesSet = timeSeriesSet;
		TimeSeriesHeader header = originalTimeSeriesArray.getHeader();
		// Id, description, tooltip and unit conversion all read parameter, location and group from
		// the FEWS header, so other header types are rejected first.
		if(!(header instanceof FewsTimeSeriesHeader))
			throw new IllegalArgumentException("Cannot display 'state' modifier for " + ModifiersDisplayUtil.getHeaderInfo(header) + " timeseries header is not an instance of FewsTimeSeriesHeader !");
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
		this.originalTimeSeriesArray = originalTimeSeriesArray;
		// must run the modifier (if any) to get the 'current' timeSeriesArray
		this.timeSeriesArray = applyModifier(modifier, this.originalTimeSeriesArray);
		this.referenceTimeSeriesArray = referenceTimeSeriesArray;
		id = new CompoundKey<String, String>(fewsHeader.getParameterId(), fewsHeader.getLocationId());
		parameterId =  fewsHeader.getParameterId();
		// Must follow the assignments of timeSeriesArray and referenceTimeSeriesArray, because
		// setEditTime reads the time step and values of the modified array and the closest
		// reference value.
		setEditTime(defaultEditTime);
		displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
		//convert min-max to group display unit
		if (displayUnitConversion != null)
		{
			// The bounds are narrowed to float before conversion and kept in the display unit, the
			// unit that getMinValue and getMaxValue report.
			minValue = displayUnitConversion.convert((float) minimumValue);
			maxValue = displayUnitConversion.convert((float)maximumValue);
		}
		else
		{
			minValue = minimumValue;
			maxValue = maximumValue;
		}
		String displayUnit = fewsHeader.getParameter().getGroup().getDisplayUnit();
		if(displayLocation)
			description = fewsHeader.getParameterId() + " (" + displayUnit + ") " + fewsHeader.getLocationId();
		else
			description = fewsHeader.getParameterId() + " (" + displayUnit + ")";
		toolTipText = "Parameter group " + fewsHeader.getParameter().getGroup().getName() + "   unit=" + fewsHeader.getParameter().getGroup().getUnit() + "   display unit=" + displayUnit;
	}

	/**
	 * Sets the  {@link #referenceTimeSeriesArray} and refreshes the current reference value.
	 *
	 * @param referenceArray referenceTimeSeriesArray to set.
	 *
	 */
	public void setReferenceArray(TimeSeriesArray referenceArray)
	{
		referenceTimeSeriesArray = referenceArray;
		// Recomputed for the current edit time. A null array gives NaN.
		currentReferenceValue = determineReferenceValue(editTime, referenceArray);
	}

	public CompoundKey<String, String> getId()
	{
		return id;
	}

	public String getParameterId()
	{
		return parameterId;
	}

	public String getDescription()
	{
		return description;
	}

	public String getToolTipText()
	{
		return toolTipText;
	}

	public float getMinValue()
	{
		return (float) minValue;
	}
	public float getMaxValue()
	{
		return (float) maxValue;
	}

	public boolean isReferenceTimeSeriesArrays()
	{
		return referenceTimeSeriesArray != null;
	}

	public long getEditTime()
	{
		return editTime;
	}

	/**
	 * Attempts to set edit time on given time. If not matching a timestep, 'edit time' not set (a.k.a. set to 'Long.MIN_VALUE')
	 * Also  'current' values refreshed (calls {@link #determineValue(long,TimeSeriesArray)}).
	 * 
	 * @param time
	 */
	public void setEditTime(long time)
	{
		// determine editTime, check whether valid timestamp.
		TimeStep timeStep = timeSeriesArray.getHeader().getTimeStep();
		// If the time is not on the array's time step, the marker value makes putValue a no-op
		// until a valid time is set.
		if (timeStep.isValidTime(time))
		{
			editTime = time;
		}
		else
		{
			editTime = Long.MIN_VALUE;
		}

		// refresh ref. value
		currentReferenceValue = determineReferenceValue(editTime, referenceTimeSeriesArray);
		// currentValue is read from the array only once, at the first edit time that gives a
		// non-NaN value. Later calls keep the slider's value and refresh only the reference value,
		// so moving the edit time does not reload the value at the new step.
		if(stateParameterInitialized)
		{
			return;
		}
		// This relies on currentReferenceValue being refreshed just above: when the edit time has
		// no exact sample, the reference value becomes the initial value.
		float value = determineValue(editTime, timeSeriesArray);
		if (!Float.isNaN(value))
		{
			currentValue = value;
			stateParameterInitialized = true;
		}
	}

	/**
	 * Set the value to reference value for this StateParameter
	 */
	public void undoChanges()
	{
		// Without a reference array, the reference value is NaN and NaN is put. With no valid edit
		// time, nothing changes.
		putValue(currentReferenceValue);
	}

	public void setMaxValue(double maxValue)
	{
		// The bound must be a positive number in the caller's unit. It is checked before any
		// conversion to the display unit.
		if (Double.isNaN(maxValue))
		{
			throw new IllegalArgumentException("maxValue == NaN");
		}
		else if (maxValue <= 0.0)
		{
			throw new IllegalArgumentException("maxValue <= 0.0");
		}
		else
		{
			if (displayUnitConversion != null)
			{
				//convert max to group display unit
				this.maxValue = displayUnitConversion.convert((float)maxValue);
			}
			else
			{
				this.maxValue = maxValue;
			}
		}
	}

	public float getReferenceValue()
	{
		return currentReferenceValue;
	}

	public float getValue()
	{
		return currentValue;
	}

	/**
	 * Determines value pointed by given edit time from given array.
	 *
	 * @param editTime given timestamp
	 * @return  extracted value or the current reference value if not found
	 */
	private float determineValue(long editTime, TimeSeriesArray array)
	{
		// -1 means no sample at exactly this time; the reference value is then returned instead.
		int indexOfTime = array.indexOfTime(editTime);
		if(indexOfTime != -1)
		{
			return array.getValue(indexOfTime);
		}
		return currentReferenceValue;
	}

	/**
	 * Determines reference value closest to given edit time from given reference array.
	 *
	 * @param editTime given timestamp
	 * @return extracted value or {@link Float#NaN} if not found
	 */
	private float determineReferenceValue(long editTime, TimeSeriesArray referenceArray)
	{
		if(referenceArray == null)
		{
			return Float.NaN;
		}
		// The closest index is used rather than an exact match, so the reference may come from a
		// neighbouring time. The value is rounded to multiples of valueResolution (0.005), e.g.
		// 1.2372 becomes 1.235.
		final int indexOfTime = referenceArray.closestIndexOfTime(editTime);
		if(indexOfTime != -1)
		{
			return MathUtils.roundToResolution(referenceArray.getValue(indexOfTime), valueResolution);
		}
		return Float.NaN;
	}

	/**
	 * Puts given value into timeSeriesArray. If edit time is 'missing' (set to
	 * Long.MIN_VALUE), nothing happens.
	 * Also updates the 'current' value.
	 * 
	 * @param value
	 *            value to put
	 */
	public void putValue(float value)
	{
		// Long.MIN_VALUE marks an edit time that did not match a time step.
		if (editTime == Long.MIN_VALUE)
		{
			return;
		}
		currentValue = value;
		// Only the working array is written. originalTimeSeriesArray stays the baseline that
		// getModifier compares against.
		timeSeriesArray.putValue(editTime, value);
	}
	public TimeSeriesSet getTimeSeriesSet()
	{
		return timeSeriesSet;
	}

	/**
	 * Returns a DisplayTimeSeriesModifier. Or null if no differences are
	 * found.
	 * 
	 * @return a DisplayTimeSeriesModifier.
	 * @see TimeSeriesUtils#getChangedPeriod(TimeSeriesArray,TimeSeriesArray)
	 */
	public DisplayTimeSeriesModifier getModifier()
	{
		// nothing modified
		if(!timeSeriesArray.containsNonMissingValue())
		{
			return null;
		}
		TimeSeriesHeader header = timeSeriesArray.getHeader();
		// With an empty original there is nothing to compare against, so the modifier is built
		// from the value at the edit time only.
		if(originalTimeSeriesArray.isEmpty())
		{
			TimeValueTimeSeriesModifier modifier = getTimeValueTimeSeriesModifier();
			if(modifier == null)
			{
				return null;
			}
			DisplayTimeSeriesModifier res =  new DisplayTimeSeriesModifier(modDescriptor, modifier, new  TimeSeriesSets(timeSeriesSet ));
			return res;
		}
		else
		{
			// The changed period is the span where the edited array differs from the original;
			// NEVER means no difference, so no modifier is produced.
			Period changedPeriod = TimeSeriesUtils.getChangedPeriod(timeSeriesArray, originalTimeSeriesArray);
			if(changedPeriod == Period.NEVER)
			{
				return null;
			}
			// The modifier covers the whole changed span, including any unchanged steps between
			// the first and last edit.
			TimeValueTimeSeriesModifier modifier = new TimeValueTimeSeriesModifier(timeSeriesArray.subArray(changedPeriod));
			DisplayTimeSeriesModifier res =  new DisplayTimeSeriesModifier(modDescriptor, modifier, new  TimeSeriesSets (timeSeriesSet));
			res.setName(header.getParameterId() + "_" + header.getLocationId());
			return res;
		}
	}

	private TimeValueTimeSeriesModifier getTimeValueTimeSeriesModifier()
	{
		if(Float.isNaN(currentValue))
		{
			// nothing available to create a modifier
			return null;
		}
		// Start and end are both editTime, so the sub-array holds at most the single step at
		// editTime. It is empty when editTime is Long.MIN_VALUE or not in the array.
		final Period oneDayPeriod = new Period(editTime, editTime);
		// get only the value at the edit time
		final TimeSeriesArray subArray = timeSeriesArray.subArray(oneDayPeriod);
		if(subArray.isEmpty())
		{
			return null;
		}
		return  new TimeValueTimeSeriesModifier(subArray);
	}

	/**
	 * @param modifier
	 *            TimeSeriesModifier
	 * @param timeSeriesArray
	 *            the array to apply the modifier on
	 * @return just a copy of timeSeriesArray parameter if modifier == null or
	 *         if modifier type is not
	 *         TimeValueTimeSeriesModifier
	 */
	private static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray timeSeriesArray)
	{
		// The modifier is applied to the clone returned here, not to the passed array.
		final TimeSeriesArray array = timeSeriesArray.clone();
		if (modifier == null)
		{
			return  array;
		}
		if (!(modifier instanceof TimeValueTimeSeriesModifier))
		{
			// only time value modifiers are handled
			return  array;
		}
		TimeValueTimeSeriesModifier tmsMod = (TimeValueTimeSeriesModifier) modifier;
		// The modifier is applied over its own period, up to that period's end time. Any other
		// modifier type leaves the array as it was, so its edits do not show in the editor.
		modifier.applyTo(array, tmsMod.getPeriod(), tmsMod.getPeriod().getEndTime());
		return  array;
	}

}
