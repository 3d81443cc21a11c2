/*
 * Holds one configured value of a level threshold inside a threshold value set. It is built from
 * the Castor configuration either as a single value or as a table of values keyed by aggregation
 * time span; each value may be a literal number or a number function, and the label and tooltip
 * may be literal text or text functions. Instances created from the configuration are unresolved.
 * createResolvedLevelThresholdValue turns one into a resolved copy holding plain numbers and texts
 * for one location, time and parameter, after the datum, unit and rating-curve conversions.
 * getValue, getLabel, getToolTip() and containsNaN throw IllegalStateException until the object
 * has been resolved.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType;
import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice;
import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2;
import nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType;
import nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexType;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice2;
import nl.ixvodex.fews.castor.ThresholdValueSetSequenceChoice;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class LevelThresholdValue implements MemorySizeProvider
{
	/**
	 * Used to create the empty result array and to trim the result array of createFromCastor to
	 * its valid entries.
	 */
	public static final Clasz<LevelThresholdValue> clasz = Clasz.get(LevelThresholdValue[]::new);
	private static final Logger log = Logger.getLogger(LevelThresholdValue.class);

	private final String upActionId;
	private final String downActionId;
	private final String label;
	/**
	 * Literal tooltip text, or null when a tooltip function is configured.
	 */
	private final String toolTip;
	private final TextAttributeFunction labelFunction;
	private final TextAttributeFunction toolTipFunction;
	private final String description;
	/**
	 * The factories set this after construction, and only when the configuration gives
	 * visibleInEventsDisplay. It is not part of equals or hashCode.
	 */
	private boolean visible = true;
	private final ThresholdValueSet.ThresholdValueType thresholdValueType;
	private final LevelThreshold levelThreshold;
	private final String[] warningAreas;
	/**
	 * Zero means the hash has not been computed yet. hashCode never stores zero as a real hash.
	 */
	private int cachedHashCode = 0;

	/**
	 * NaN when the value comes from a function or from the aggregation table. isAvailable relies
	 * on this NaN to decide whether it must evaluate a function.
	 */
	private final float levelThresholdValue;

	/**
	 * Non-null only for an unresolved single value configured as a function. Resolved copies
	 * always carry null here.
	 */
	private final NumberAttributeFunction levelThresholdValueFunction;
	/**
	 * Ascending (the common factory rejects other orders) because getValue binary-searches it.
	 * Null for the single-value form. Index i belongs to index i of the two parallel arrays below.
	 */
	private final long[] aggregationTimeSpans;
	/**
	 * Literal per-span values. Null when the spans are configured as functions, until a resolved
	 * copy fills them in.
	 */
	private final float[] levelThresholdValuesForAggregationTimeSpans;
	/**
	 * Per-span functions. In an unresolved object at most one of this array and the values array
	 * is non-null. Resolved copies always carry null here.
	 */
	private final NumberAttributeFunction[] levelThresholdValueFunctionsForAggregationTimeSpans;
	/**
	 * Applied during resolution after the datum is added. Resolved copies get null, so the
	 * conversion is never applied a second time.
	 */
	private final UnitConversion unitConversion;

	private boolean resolved = false;

	/**
	 * Picks one configuration form for the whole set. If at least one aggregation element exists,
	 * every plain levelThresholdValue element is ignored. A null choice gives an empty array.
	 * Elements rejected by validation come back as null and are dropped while order is kept.
	 * Example: three elements with the second invalid give an array of two holding the first and
	 * third.
	 */
	public static LevelThresholdValue[] createFromCastor(
		AttributeDefs attributeDefs,
		LocationRelations locationRelations,
		ThresholdValueSetSequenceChoice thresholdValueSetSequenceChoice,
		ThresholdGroups thresholdGroups,
		String thresholdValueSetId,
		ConfigFile configFile,
		UnitConversion parameterUnitConversion,
		ThresholdValueSet.ThresholdValueType thresholdValueType) throws ValidationException
	{
		if (thresholdValueSetSequenceChoice == null)
			return clasz.emptyArray();
		if (thresholdGroups == null)
			throw new IllegalArgumentException("thresholdGroups == null");

		int aggregationsCount = thresholdValueSetSequenceChoice.getAggregationLevelThresholdValuesCount();
		int levelsCount = thresholdValueSetSequenceChoice.getLevelThresholdValueCount();
		boolean aggregations = aggregationsCount > 0;
		// Sized for the chosen form. Slots left over by dropped elements stay at the end and are
		// cut off by resizeArray.
		LevelThresholdValue[] levelThresholdValues = new LevelThresholdValue[aggregations ? aggregationsCount : levelsCount];
		int validLevelThresholdValues = 0;
		for (int i = 0; i < levelThresholdValues.length; i++)
		{
			LevelThresholdValue levelThresholdValue = null;
			if (aggregations)
			{
				levelThresholdValue = createFromCastor(attributeDefs, locationRelations, thresholdValueSetSequenceChoice.getAggregationLevelThresholdValues(i), thresholdGroups, thresholdValueSetId, configFile, parameterUnitConversion, thresholdValueType);
			}
			else
			{
				levelThresholdValue = createFromCastor(attributeDefs, locationRelations, thresholdValueSetSequenceChoice.getLevelThresholdValue(i), thresholdGroups, thresholdValueSetId, configFile, parameterUnitConversion, thresholdValueType);
			}
			// invalid configurations yield null and are skipped
			if (levelThresholdValue != null)
			{
				levelThresholdValues[validLevelThresholdValues++] = levelThresholdValue;
			}
		}
		return clasz.resizeArray(levelThresholdValues, validLevelThresholdValues);
	}

	/**
	 * Handles the single-value form. The value is either a literal or a number function, and
	 * having neither fails with ValidationException. Label and tooltip are parsed, then the common
	 * factory validates the result and builds it with null aggregation arrays.
	 */
	private static LevelThresholdValue createFromCastor(
		AttributeDefs attributeDefs,
		LocationRelations locationRelations,
		LevelThresholdValueComplexType levelThresholdValueCastor,
		ThresholdGroups thresholdGroups,
		String thresholdValueSetId,
		ConfigFile configFile,
		UnitConversion parameterUnitConversion,
		ThresholdValueSet.ThresholdValueType thresholdValueType) throws ValidationException
	{
		final LevelThresholdValueComplexTypeChoice choice1 = levelThresholdValueCastor.getLevelThresholdValueComplexTypeChoice();
		float levelThresholdValue;
		NumberAttributeFunction levelThresholdValueFunction;

		if (choice1.hasValue())
		{
			levelThresholdValue = choice1.getValue();
			levelThresholdValueFunction = null;
		}
		else if (choice1.getValueFunction() != null)
		{
			// NaN marks "value comes from the function", both here and for isAvailable.
			levelThresholdValue = Float.NaN;
			levelThresholdValueFunction = new NumberAttributeFunction(
				attributeDefs,
				locationRelations,
				TaskRunDescriptor.NONE,
				choice1.getValueFunction(),
				configFile,
				"level threshold %1$s of threshold value set %2$s",
				new Object[]{levelThresholdValueCastor.getLevelThresholdId(), thresholdValueSetId});
		}
		else
		{
			throw new ValidationException("Invalid choice configured in schema.");
		}

		final LevelThresholdValueComplexTypeChoice2 choice2 = levelThresholdValueCastor.getLevelThresholdValueComplexTypeChoice2();
		String label = null;
		TextAttributeFunction labelFunction = null;
		// The label choice is optional. When it is present without a literal label, its label
		// function is used instead.
		if (choice2 != null)
		{
			if (choice2.getLabel() != null)
			{
				label = choice2.getLabel();
				labelFunction = null;
			}
			else
			{
				label = null;
				labelFunction = new TextAttributeFunction(
					attributeDefs,
					locationRelations,
					TaskRunDescriptor.NONE,
					choice2.getLabelFunction(),
					configFile,
					"level threshold %1$s of threshold value set %2$s",
					new Object[]{levelThresholdValueCastor.getLevelThresholdId(), thresholdValueSetId});
			}
		}

		String toolTip = null;
		TextAttributeFunction toolTipFunction = null;
		if (levelThresholdValueCastor.getToolTip() != null)
		{
			// A tooltip containing '@' is parsed as a text function. A tooltip without '@' is kept
			// as literal text and never parsed.
			if (levelThresholdValueCastor.getToolTip().indexOf('@') == -1)
			{
				toolTip = levelThresholdValueCastor.getToolTip();
			}
			else
				toolTipFunction = new TextAttributeFunction(
					attributeDefs,
					locationRelations,
					TaskRunDescriptor.NONE,
					levelThresholdValueCastor.getToolTip(),
					configFile,
					"level threshold %1$s of threshold value set %2$s",
					new Object[]{levelThresholdValueCastor.getLevelThresholdId(), thresholdValueSetId});
		}

		String levelThresholdId = levelThresholdValueCastor.getLevelThresholdId();
		String description = levelThresholdValueCastor.getDescription();
		// An absent list becomes an empty array here and then null in the common factory.
		String[] warningAreas = levelThresholdValueCastor.getWarningAreaCount() == 0 ? Clasz.strings.emptyArray() : levelThresholdValueCastor.getWarningArea();

		final LevelThresholdValue result = createFromCastor(thresholdGroups, levelThresholdValueFunction, thresholdValueSetId, configFile, parameterUnitConversion,
			levelThresholdId, levelThresholdValue, null, null, null,
			levelThresholdValueCastor.getUpActionLogEventTypeId(), levelThresholdValueCastor.getDownActionLogEventTypeId(), label, labelFunction, toolTip,
			toolTipFunction, description, warningAreas, thresholdValueType);
		// result is null when the common factory rejected the element. Without an explicit setting
		// the value stays visible.
		if (result != null && levelThresholdValueCastor.hasVisibleInEventsDisplay()) result.setVisible(levelThresholdValueCastor.getVisibleInEventsDisplay());
		return result;
	}

	/**
	 * Handles the aggregation form: parallel arrays of time spans plus either literal values or
	 * number functions. The single value is always NaN and the single function always null. Label,
	 * tooltip and warning areas are parsed exactly as in the single-value overload.
	 */
	private static LevelThresholdValue createFromCastor(
		AttributeDefs attributeDefs,
		LocationRelations locationRelations,
		AggregationLevelThresholdValuesComplexType aggregationLevelThresholdValuesCastor,
		ThresholdGroups thresholdGroups,
		String thresholdValueSetId,
		ConfigFile configFile,
		UnitConversion parameterUnitConversion,
		ThresholdValueSet.ThresholdValueType thresholdValueType) throws ValidationException
	{
		final AggregationLevelThresholdValuesComplexTypeChoice choice1 = aggregationLevelThresholdValuesCastor.getAggregationLevelThresholdValuesComplexTypeChoice();
		long[] aggregationTimeSpans;
		float[] levelThresholdValues;
		NumberAttributeFunction[] levelThresholdValueFunctions;

		// The literal branch wins whenever at least one timeSpanValue exists. Functions are read
		// only when there are none.
		if (choice1.getTimeSpanValueCount() > 0) // hasValue
		{
			final AggregationTimeSpanValueComplexType[] aggregationTimeSpanValuesCastor = choice1.getTimeSpanValue();
			aggregationTimeSpans = new long[aggregationTimeSpanValuesCastor.length];
			levelThresholdValues = new float[aggregationTimeSpanValuesCastor.length];
			for (int j = 0; j < aggregationTimeSpanValuesCastor.length; j++)
			{
				// Each span is converted with the same index as its value, so the pairs stay
				// aligned for getValue.
				aggregationTimeSpans[j] = CastorUtils.createTimeSpanFromCastor(aggregationTimeSpanValuesCastor[j]);
				levelThresholdValues[j] = aggregationTimeSpanValuesCastor[j].getValue();
			}

			levelThresholdValueFunctions = null;
		}
		else if (choice1.getTimeSpanValueFunctionCount() > 0)
		{
			final AggregationTimeSpanValueFunctionComplexType[] aggregationTimeSpanValueFunctionsCastor = choice1.getTimeSpanValueFunction();
			aggregationTimeSpans = new long[aggregationTimeSpanValueFunctionsCastor.length];
			// No literal values exist yet. The resolved copy computes them from the functions.
			levelThresholdValues = null;

			levelThresholdValueFunctions = new NumberAttributeFunction[aggregationTimeSpanValueFunctionsCastor.length];
			for (int j = 0; j < aggregationTimeSpanValueFunctionsCastor.length; j++)
			{
				aggregationTimeSpans[j] = CastorUtils.createTimeSpanFromCastor(aggregationTimeSpanValueFunctionsCastor[j]);

				levelThresholdValueFunctions[j] = new NumberAttributeFunction(
					attributeDefs,
					locationRelations,
					TaskRunDescriptor.NONE,
					aggregationTimeSpanValueFunctionsCastor[j].getValue(),
					configFile,
					"level threshold %1$s of threshold value set %2$s",
					new Object[]{aggregationLevelThresholdValuesCastor.getLevelThresholdId(), thresholdValueSetId});
			}
		}
		else
		{
			throw new ValidationException("Invalid choice configured in schema.");
		}

		final AggregationLevelThresholdValuesComplexTypeChoice2 choice2 = aggregationLevelThresholdValuesCastor.getAggregationLevelThresholdValuesComplexTypeChoice2();

		String label = null;
		TextAttributeFunction labelFunction = null;
		if (choice2 != null)
		{
			if (choice2.getLabel() != null)
			{
				label = choice2.getLabel();
				labelFunction = null;
			}
			else
			{
				label = null;
				labelFunction = new TextAttributeFunction(
					attributeDefs,
					locationRelations,
					TaskRunDescriptor.NONE,
					choice2.getLabelFunction(),
					configFile,
					"level threshold %1$s of threshold value set %2$s",
					new Object[]{aggregationLevelThresholdValuesCastor.getLevelThresholdId(), thresholdValueSetId});
			}
		}

		String toolTip = null;
		TextAttributeFunction toolTipFunction = null;
		if (aggregationLevelThresholdValuesCastor.getToolTip() != null)
		{
			if (aggregationLevelThresholdValuesCastor.getToolTip().indexOf('@') == -1)
				toolTip = aggregationLevelThresholdValuesCastor.getToolTip();
			else
				toolTipFunction = new TextAttributeFunction(
					attributeDefs,
					locationRelations,
					TaskRunDescriptor.NONE,
					aggregationLevelThresholdValuesCastor.getToolTip(),
					configFile,
					"level threshold %1$s of threshold value set %2$s",
					new Object[]{aggregationLevelThresholdValuesCastor.getLevelThresholdId(), thresholdValueSetId});
		}

		String levelThresholdId = aggregationLevelThresholdValuesCastor.getLevelThresholdId();
		String description = aggregationLevelThresholdValuesCastor.getDescription();
		String[] warningAreas = aggregationLevelThresholdValuesCastor.getWarningAreaCount() == 0 ? Clasz.strings.emptyArray() : aggregationLevelThresholdValuesCastor.getWarningArea();

		// Passes NaN as the single value, since only the per-span arrays carry numbers in this
		// form.
		final LevelThresholdValue result = createFromCastor(thresholdGroups, null, thresholdValueSetId, configFile, parameterUnitConversion,
			levelThresholdId, Float.NaN, aggregationTimeSpans, levelThresholdValues, levelThresholdValueFunctions,
			aggregationLevelThresholdValuesCastor.getUpActionLogEventTypeId(), aggregationLevelThresholdValuesCastor.getDownActionLogEventTypeId(),
			label, labelFunction, toolTip, toolTipFunction, description, warningAreas, thresholdValueType);
		if (result != null && aggregationLevelThresholdValuesCastor.hasVisibleInEventsDisplay()) result.setVisible(aggregationLevelThresholdValuesCastor.getVisibleInEventsDisplay());
		return result;
	}

	/**
	 * Shared validation for both forms. Unsorted time spans and an unknown level threshold id are
	 * logged as errors and yield null. Action ids without a dot only produce a warning. Example:
	 * spans {3600, 86400} pass, while {86400, 3600} are rejected because getValue's binary search
	 * needs ascending order.
	 */
	private static LevelThresholdValue createFromCastor(ThresholdGroups thresholdGroups,
														NumberAttributeFunction levelThresholdValueFunction,
														String thresholdValueSetId,
														ConfigFile configFile,
														UnitConversion unitConversion,
														String levelThresholdId,
														float levelThresholdValue,
														long[] aggregationTimeSpans,
														float[] levelThresholdValuesForAggregationTimeSpans,
														NumberAttributeFunction[] levelThresholdValueFunctionsForAggregationTimeSpans,
														String upActionId,
														String downActionId,
														String label,
														TextAttributeFunction labelFunction,
														String toolTip,
														TextAttributeFunction toolTipFunction,
														String description,
														String[] warningAreas,
														ThresholdValueSet.ThresholdValueType thresholdValueType)
	{

		if (aggregationTimeSpans != null && !LongArrayUtils.isAscending(aggregationTimeSpans))
		{
			log.error("Config error: Aggregation timeSpans for level threshold in thresholdValueSet " + thresholdValueSetId + " not sorted ascending. Please adjust configuration."
				+ '\n' + configFile);
			return null;
		}

		// matches() must cover the whole id, with at least one character on each side of a dot.
		// "Flood.Up" passes; "FloodUp", ".Up" and "" fail and are still accepted after the
		// warning.
		if (upActionId != null && !upActionId.matches(".+\\..+"))
		{
			log.warn("The upActionLogEventTypeId '" + upActionId + "' configured in thresholdValueSet with id '" + thresholdValueSetId + "' is empty or does not contain a dot. If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'.");
		}
		if (downActionId != null && !downActionId.matches(".+\\..+"))
		{
			log.warn("The downActionLogEventTypeId '" + downActionId + "' configured in thresholdValueSet with id '" + thresholdValueSetId + "' is empty or does not contain a dot. If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. Please either remove downActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'.");
		}

		final LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(levelThresholdId);
		if (levelThreshold == null)
		{
			log.error("Invalid configuration: level threshold with id '" + levelThresholdId
				+ "' used in threshold value set '" + thresholdValueSetId
				+ "' is not defined in thresholds configuration file." + '\n' + configFile);
			return null;
		}

		// Empty is stored as null, so getWarningAreas returns null rather than an empty array, and
		// getNumberOfWarningAreas reports 0.
		if (warningAreas != null && warningAreas.length == 0) warningAreas = null;

		// Configuration objects always start unresolved.
		return new LevelThresholdValue(
			levelThreshold,
			levelThresholdValue,
			levelThresholdValueFunction,
			aggregationTimeSpans,
			levelThresholdValuesForAggregationTimeSpans,
			levelThresholdValueFunctionsForAggregationTimeSpans,
			upActionId,
			downActionId,
			label,
			labelFunction,
			toolTip,
			toolTipFunction,
			description,
			warningAreas,
			thresholdValueType,
			unitConversion,
			false);
	}

	/**
	 * When time spans are present, each non-null parallel array must have the same length as the
	 * spans. With null spans nothing is checked. The arrays are stored as given, not copied, so
	 * callers must not change them afterwards.
	 */
	private LevelThresholdValue(LevelThreshold levelThreshold,
								float levelThresholdValue,
								NumberAttributeFunction levelThresholdValueFunction,
								long[] aggregationTimeSpans,
								float[] levelThresholdValuesForAggregationTimeSpans,
								NumberAttributeFunction[] levelThresholdValueFunctionsForAggregationTimeSpans,
								String upActionId,
								String downActionId,
								String label,
								TextAttributeFunction labelFunction,
								String toolTip,
								TextAttributeFunction toolTipFunction,
								String description,
								String[] warningAreas,
								ThresholdValueSet.ThresholdValueType thresholdValueType,
								UnitConversion unitConversion,
								boolean resolved)
	{
		if (((aggregationTimeSpans != null && levelThresholdValuesForAggregationTimeSpans != null && aggregationTimeSpans.length != levelThresholdValuesForAggregationTimeSpans.length)
			|| (aggregationTimeSpans != null && levelThresholdValueFunctionsForAggregationTimeSpans != null && aggregationTimeSpans.length != levelThresholdValueFunctionsForAggregationTimeSpans.length)))
			throw new IllegalArgumentException("aggregationTimeSpans, levelThresholdValuesForAggregationTimeSpans, levelThresholdValueFunctionsForAggregationTimeSpans should all have the same length");

		this.levelThresholdValue = levelThresholdValue;
		this.levelThresholdValueFunction = levelThresholdValueFunction;
		this.aggregationTimeSpans = aggregationTimeSpans;
		this.levelThresholdValuesForAggregationTimeSpans = levelThresholdValuesForAggregationTimeSpans;
		this.levelThresholdValueFunctionsForAggregationTimeSpans = levelThresholdValueFunctionsForAggregationTimeSpans;
		this.upActionId = upActionId;
		this.downActionId = downActionId;
		this.label = label;
		this.labelFunction = labelFunction;
		this.toolTip = toolTip;
		this.toolTipFunction = toolTipFunction;
		this.description = description;
		this.levelThreshold = levelThreshold;
		this.warningAreas = warningAreas;
		this.thresholdValueType = thresholdValueType;
		this.unitConversion = unitConversion;
		this.resolved = resolved;
	}

	public String getLevelThresholdId()
	{
		return levelThreshold.getId();
	}

	public LevelThreshold getLevelThreshold()
	{
		return levelThreshold;
	}

	/**
	 * The single-value form returns the stored value whatever the argument is. The aggregation
	 * form needs an exact span match. Example: spans {3600, 86400} with values {1.2, 1.5} give 1.5
	 * for 86400 and NaN for 7200.
	 */
	public float getValue(long aggregationPeriodSeconds)
	{
		if (!resolved)
			throw new IllegalStateException("This LevelThresholdValue has not been resolved yet.");
		if (aggregationTimeSpans == null)
			return levelThresholdValue;
		final int index = LongArrayUtils.binarySearch(aggregationTimeSpans, 0, aggregationTimeSpans.length, aggregationPeriodSeconds);
		// A negative index means there is no exact match. Values are never interpolated between
		// spans.
		if (index < 0) return Float.NaN;
		return levelThresholdValuesForAggregationTimeSpans[index];
	}

	public boolean isAggregationTimeSpanAware()
	{
		return aggregationTimeSpans != null;
	}

	public String getUpActionLogEventTypeId()
	{
		return upActionId;
	}

	public String getDownActionLogEventTypeId()
	{
		return downActionId;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * A label function is only evaluated during resolution, so before that the literal label may
	 * be null even though a label is configured.
	 */
	public String getLabel()
	{
		if (!resolved)
			throw new IllegalStateException("This LevelThresholdValue has not been resolved yet.");
		return label;
	}

	public String getToolTip()
	{
		if (!resolved)
			throw new IllegalStateException("This LevelThresholdValue has not been resolved yet.");
		return toolTip;
	}

	/**
	 * Works before resolving as well. The function, when present, is evaluated on every call for
	 * the given location, parameter and time.
	 */
	public String getToolTip(Location location, Parameter parameter, long time)
	{
		// A literal tooltip takes precedence. The function is only consulted when no literal
		// exists.
		if (toolTip != null) return toolTip;
		else if (toolTipFunction != null)
		{
			return toolTipFunction.getText(parameter, location, time);
		}
		else return null;
	}

	@Override
	public String toString()
	{
		// Works in both states. The label is appended only when it is a literal or has already
		// been resolved.
		String string = levelThreshold.getId();
		if (label != null) string += ' ' + label;
		return string;
	}

	public String[] getWarningAreas()
	{
		return warningAreas;
	}

	/**
	 * Null-safe because empty lists are stored as null.
	 */
	public int getNumberOfWarningAreas()
	{
		if (warningAreas != null)
		{
			return warningAreas.length;
		}
		else return 0;
	}

	/**
	 * Returns a resolved copy. The values come from the configured values or functions; unless toLevelThresholdUnit is
	 * set the geo datum of the location is added, then the own unit conversion, the rating curve transformation and the
	 * given conversion are applied.
	 */
	LevelThresholdValue createResolvedLevelThresholdValue(DeprecatedRatingCurveTransformation ratingCurveTransformation,
														  RatingCurve ratingCurve,
														  ThresholdValueSet.ThresholdValueType thresholdValueType,
														  Location location,
														  long time,
														  UnitConversion conversion,
														  boolean toLevelThresholdUnit,
														  Parameter parameter)
	{
		// The copy drops every function and its own unit conversion and sets resolved to true. It
		// stores the requested thresholdValueType rather than this object's type, so the copy's
		// type matches the units of its resolved numbers.
		return new LevelThresholdValue(levelThreshold,
			resolveLevelThresholdValue(ratingCurveTransformation, ratingCurve, thresholdValueType, location, time, conversion, toLevelThresholdUnit, parameter),
			null,
			aggregationTimeSpans,
			resolveLevelThresholdValuesForAggregationTimeSpans(ratingCurveTransformation, ratingCurve, thresholdValueType, location, time, conversion, toLevelThresholdUnit, parameter),
			null,
			upActionId,
			downActionId,
			resolveLevelThresholdText(labelFunction, label, location, time, parameter),
			null,
			resolveLevelThresholdText(toolTipFunction, toolTip, location, time, parameter),
			null,
			description,
			warningAreas,
			thresholdValueType,
			null,
			true);
	}

	/**
	 * A function wins over a literal. With neither, the result is null.
	 */
	private static String resolveLevelThresholdText(TextAttributeFunction labelFunction, String label, Location location, long time, Parameter parameter)
	{
		return labelFunction != null
			? labelFunction.getText(parameter, location, time)
			: label;
	}

	/**
	 * Steps in a fixed order: base value, then the location's Z when toLevelThresholdUnit is
	 * false, then this object's unit conversion, then the rating-curve conversion, then the given
	 * conversion. The datum is therefore added in the configured unit. Example: literal 2.0 with Z
	 * 1.5 and no conversions gives 3.5, or 2.0 when toLevelThresholdUnit is true.
	 */
	private float resolveLevelThresholdValue(DeprecatedRatingCurveTransformation ratingCurveTransformation,
											 RatingCurve ratingCurve,
											 ThresholdValueSet.ThresholdValueType thresholdValueType,
											 Location location,
											 long time,
											 UnitConversion conversion,
											 boolean toLevelThresholdUnit,
											 Parameter parameter)
	{
		// The aggregation form keeps its numbers in the per-span array, so the single value stays
		// NaN.
		if (this.aggregationTimeSpans != null)
		{
			return Float.NaN;
		}
		float thresholdValue;
		if (levelThresholdValueFunction != null)
		{
			// Serialises evaluation of this shared function across threads resolving the same
			// value at the same time.
			synchronized (levelThresholdValueFunction)
			{
				thresholdValue = (float)levelThresholdValueFunction.getNumber(parameter, location, time);
			}
		}
		else
		{
			thresholdValue = levelThresholdValue;
		}

		if (!toLevelThresholdUnit)
			thresholdValue += location.getGeoPoint(time).getZ();

		if (this.unitConversion != null)
			thresholdValue = unitConversion.convert(thresholdValue);

		if (ratingCurveTransformation != null || ratingCurve != null)
		{
			thresholdValue = convertForRatingCurve(ratingCurveTransformation, ratingCurve, thresholdValueType, thresholdValue, time);
		}
		if (conversion != null)
			thresholdValue = conversion.convert(thresholdValue);
		return thresholdValue;
	}

	/**
	 * Applies the same per-value steps and order as resolveLevelThresholdValue to each span
	 * independently. Returns null for the single-value form, which keeps a resolved single-value
	 * copy without a table.
	 */
	private float[] resolveLevelThresholdValuesForAggregationTimeSpans(DeprecatedRatingCurveTransformation ratingCurveTransformation,
																	   RatingCurve ratingCurve,
																	   ThresholdValueSet.ThresholdValueType thresholdValueType,
																	   Location location,
																	   long time,
																	   UnitConversion conversion,
																	   boolean toLevelThresholdUnit,
																	   Parameter parameter)
	{
		if (this.aggregationTimeSpans == null)
		{
			return null;
		}
		final float[] newlevelThresholdValuesForAggregationTimeSpans = new float[aggregationTimeSpans.length];
		for (int i = 0; i < aggregationTimeSpans.length; i++)
		{
			// Functions take precedence. In an already resolved object they are null, so the
			// stored values are used as the base.
			if (levelThresholdValueFunctionsForAggregationTimeSpans != null)
			{
				final NumberAttributeFunction numberAttributeFunction = levelThresholdValueFunctionsForAggregationTimeSpans[i];
				synchronized (numberAttributeFunction)
				{
					newlevelThresholdValuesForAggregationTimeSpans[i] = (float)numberAttributeFunction.getNumber(parameter, location, time);
				}
			}
			else
			{
				newlevelThresholdValuesForAggregationTimeSpans[i] = this.levelThresholdValuesForAggregationTimeSpans[i];
			}
			if (!toLevelThresholdUnit)
				newlevelThresholdValuesForAggregationTimeSpans[i] += location.getGeoPoint(time).getZ();
			if (unitConversion != null)
				newlevelThresholdValuesForAggregationTimeSpans[i] = unitConversion.convert(newlevelThresholdValuesForAggregationTimeSpans[i]);
			if (ratingCurveTransformation != null || ratingCurve != null)
			{
				newlevelThresholdValuesForAggregationTimeSpans[i] = convertForRatingCurve(ratingCurveTransformation, ratingCurve, thresholdValueType, newlevelThresholdValuesForAggregationTimeSpans[i], time);
			}
			if (conversion != null)
				newlevelThresholdValuesForAggregationTimeSpans[i] = conversion.convert(newlevelThresholdValuesForAggregationTimeSpans[i]);
		}
		return newlevelThresholdValuesForAggregationTimeSpans;
	}

	/**
	 * Converts only between STAGE and DISCHARGE, comparing this object's configured type with the
	 * requested one. Equal types, or OTHER on either side, return the value unchanged. A given
	 * deprecated transformation is used in preference to the rating curve.
	 */
	private float convertForRatingCurve(DeprecatedRatingCurveTransformation ratingCurveTransformation,
										RatingCurve ratingCurve,
										ThresholdValueSet.ThresholdValueType thresholdValueType,
										float thresholdValue,
										long time)
	{
		if ((this.thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE && thresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE)
			|| (this.thresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE && thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE))
		{
			if (ratingCurveTransformation != null)
			{
				// correct for the direction of the transformation
				ratingCurveTransformation.setReverseTransformation(ratingCurveTransformation.getRatingCurveType().equals(RatingCurveTypeEnumStringType.LEVELTOFLOW.toString()) &&
					thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE
					|| ratingCurveTransformation.getRatingCurveType().equals(RatingCurveTypeEnumStringType.FLOWTOLEVEL.toString())
					&& thresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE);
				return ratingCurveTransformation.convert(thresholdValue, time);
			}

			// Only reached without a transformation. The target type alone picks the direction of
			// the rating curve.
			switch (thresholdValueType)
			{
				case STAGE:
					return ratingCurve.toStage(thresholdValue);
				case DISCHARGE:
					return ratingCurve.toDischarge(thresholdValue);
				case OTHER:
					return thresholdValue;
			}
		}
		return thresholdValue;
	}

	/**
	 * Differing cached hashes give a cheap early reject. The exact class check excludes
	 * subclasses.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (LevelThresholdValue.class != o.getClass()) return false;

		return equals((LevelThresholdValue)o);
	}

	/**
	 * Compares the value, threshold, warning areas, action ids, label, description, time spans and
	 * per-span values. Functions, tooltips, type, unit conversion, visible and resolved are not
	 * compared, and hashCode uses the same set of fields.
	 */
	public boolean equals(LevelThresholdValue o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (!MathUtils.equals(levelThresholdValue, o.levelThresholdValue)) return false;
		if (!levelThreshold.equals(o.levelThreshold)) return false;
		// If either array is null, the two are equal only when both are null. Otherwise the arrays
		// are compared element by element.
		if (warningAreas == null || o.warningAreas == null ? warningAreas != o.warningAreas : !ObjectArrayUtils.equals(warningAreas, 0, warningAreas.length, o.warningAreas, 0, o.warningAreas.length)) return false;

		if (!TextUtils.equals(upActionId, o.upActionId)) return false;
		if (!TextUtils.equals(downActionId, o.downActionId)) return false;
		if (!TextUtils.equals(label, o.label)) return false;
		if (!TextUtils.equals(description, o.description)) return false;

		if (aggregationTimeSpans == null || o.aggregationTimeSpans == null ? aggregationTimeSpans != o.aggregationTimeSpans : !LongArrayUtils.equals(aggregationTimeSpans, 0, aggregationTimeSpans.length, o.aggregationTimeSpans, 0, o.aggregationTimeSpans.length)) return false;
		// Same null rule as above, decided directly as the last check.
		if (levelThresholdValuesForAggregationTimeSpans == null || o.levelThresholdValuesForAggregationTimeSpans == null) return levelThresholdValuesForAggregationTimeSpans == o.levelThresholdValuesForAggregationTimeSpans;
		return FloatArrayUtils.equals(levelThresholdValuesForAggregationTimeSpans, 0, levelThresholdValuesForAggregationTimeSpans.length, o.levelThresholdValuesForAggregationTimeSpans, 0, o.levelThresholdValuesForAggregationTimeSpans.length);
	}

	@Override
	public int hashCode()
	{
		// The hash is computed once and cached. visible can change, but it is not hashed, so the
		// cached value stays valid.
		int h = cachedHashCode;
		if (h != 0) return h;
		h = 0;
		h = 31 * h + levelThreshold.hashCode();
		h = 31 * h + (upActionId != null ? upActionId.hashCode() : 0);
		h = 31 * h + (downActionId != null ? downActionId.hashCode() : 0);
		h = 31 * h + (label != null ? label.hashCode() : 0);
		h = 31 * h + (description != null ? description.hashCode() : 0);
		// Both 0.0f and -0.0f compare equal to 0.0f here, so both hash as 0. Other values,
		// including NaN, hash by their bit pattern.
		h = 31 * h + (levelThresholdValue != 0.0f ? Float.floatToIntBits(levelThresholdValue) : 0);
		h = 31 * h + (warningAreas != null ? Arrays.hashCode(warningAreas) : 0);
		h = 31 * h + (aggregationTimeSpans != null ? Arrays.hashCode(aggregationTimeSpans) : 0);
		h = 31 * h + (levelThresholdValuesForAggregationTimeSpans != null ? Arrays.hashCode(levelThresholdValuesForAggregationTimeSpans) : 0);
		// 0 marks "not cached yet"
		if (h == 0) h = 1;
		return cachedHashCode = h;
	}

	@Override
	public long getMemorySize()
	{
		// Adds the shallow size to the sizes of the strings, primitives and arrays listed. The
		// functions, the tooltip, the level threshold and the unit conversion are not counted.
		return clasz.getShallowMemorySize()
			+ MemorySizeUtils.sizeOf(upActionId)
			+ MemorySizeUtils.sizeOf(downActionId)
			+ MemorySizeUtils.sizeOf(warningAreas)
			+ MemorySizeUtils.sizeOf(label)
			+ MemorySizeUtils.sizeOf(description)
			+ MemorySizeUtils.sizeOf(cachedHashCode)
			+ MemorySizeUtils.sizeOf(levelThresholdValue)
			+ MemorySizeUtils.sizeOf(aggregationTimeSpans)
			+ MemorySizeUtils.sizeOf(levelThresholdValuesForAggregationTimeSpans);
	}

	/**
	 * In the aggregation form a single NaN span makes the result true. A resolved copy with spans
	 * always has its values array, so the loop does not meet null there.
	 */
	public boolean containsNaN()
	{
		if (!resolved)
			throw new IllegalStateException("This LevelThresholdValue has not been resolved yet.");
		if (aggregationTimeSpans == null) return Float.isNaN(levelThresholdValue);
		for (float t : levelThresholdValuesForAggregationTimeSpans)
		{
			if (Float.isNaN(t))
			{
				return true;
			}
		}
		return false;
	}

	public ThresholdValueSet.ThresholdValueType getThresholdValueType()
	{
		return thresholdValueType;
	}

	/**
	 * Works before resolution and evaluates functions on every call. A literal non-NaN single
	 * value answers at once. In the aggregation form every span must be available, and one NaN
	 * makes it false. Example: a resolved copy whose single value is NaN has no function or table
	 * left, so it returns false.
	 */
	public boolean isAvailable(Parameter parameter, Location location, long time)
	{
		if (!Float.isNaN(levelThresholdValue))
		{
			return true;
		}

		if (levelThresholdValueFunction != null)
		{
			return !Double.isNaN(levelThresholdValueFunction.getNumber(parameter, location, time));
		}
		else if (levelThresholdValuesForAggregationTimeSpans != null)
		{
			for (float t : levelThresholdValuesForAggregationTimeSpans)
			{
				if (Float.isNaN(t))
				{
					return false;
				}
			}
			return true;
		}
		else if (levelThresholdValueFunctionsForAggregationTimeSpans != null)
		{
			for (NumberAttributeFunction numberAttributeFunction : levelThresholdValueFunctionsForAggregationTimeSpans)
			{
				if (Double.isNaN(numberAttributeFunction.getNumber(parameter, location, time)))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Safe for the cached hash because visible is not hashed. Called by the factories when the
	 * element sets visibleInEventsDisplay.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

}
