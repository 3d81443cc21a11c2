/*
 * Records one edit made to a time series: when and by whom, the period it covered, the range of
 * values changed, a display text, whether the value was entered manually, and per-value arrays of
 * flags, sources, states, comments and properties. Arrays pass through ObjectUtils.unsafe both
 * when stored and when returned. valueRange is the only mutable field, and it is replaced only by
 * unit conversion. Static helpers aggregate over arrays of actions, deriving workflow descriptors,
 * property keys, whether every edit was at a single time, whether an edit time occurs, and which
 * column storage keys carry flag sources.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringJoiner;

public final class EditAction
{
	public static final Clasz<EditAction> clasz = Clasz.get(EditAction.class);

	private final long editTime; // time at which the time series editAction was made
	@Nullable private final String workflowOrUserId; // user or workflow that made the edit
	private final Period period; // period within the time series edit action was made
	/**
	 * Not final, because applyUnitConversion replaces it with converted bounds; every other field
	 * is fixed at construction.
	 */
	private FloatRange valueRange; // minimum and maximum value changed during the time series edit action
	private final String text; // free text for display to the user in timeseries display
	private final boolean manualValue; // indicates if value was entered manually entered or calculated automatically
	private final byte[] flags;
	private final byte[] flagSources;
	private final byte[] valueSources;
	/**
	 * Indexed by column storage key; a null entry means that column has no flag sources, which
	 * getFlagSourceColumnStorageKeys relies on.
	 */
	private final byte[][] columnFlagSources;
	private final byte[] states;
	private final String[] comments;
	private final Properties[] properties;

	public EditAction(final long editTime, @Nullable final String workflowOrUserId, final Period period, final FloatRange valueRange, final String text, final boolean manualValue, final byte[] flags, final byte[] flagSources, final byte[] valueSources, final byte[][] columnFlagSources, final byte[] states, final String[] comments, final Properties[] properties)
	{
		// These two arrays are iterated without null checks in getColumnFlagSources,
		// getPropertyValues, getPropertyKeys and getFlagSourceColumnStorageKeys, so they must be
		// present; individual entries may still be null.
		Arguments.require.notNull(properties).notNull(columnFlagSources);
		this.editTime = editTime;
		this.workflowOrUserId = workflowOrUserId;
		this.period = period;
		this.valueRange = valueRange;
		this.text = text;
		this.manualValue = manualValue;
		this.flags = ObjectUtils.unsafe(flags);
		this.flagSources = ObjectUtils.unsafe(flagSources);
		this.valueSources = ObjectUtils.unsafe(valueSources);
		this.columnFlagSources = ObjectUtils.unsafe(columnFlagSources);
		this.states = ObjectUtils.unsafe(states);
		this.comments = ObjectUtils.unsafe(comments);
		this.properties = ObjectUtils.unsafe(properties);
	}

	public long getEditTime()
	{
		return editTime;
	}

	@Nullable
	public String getWorkflowOrUserId()
	{
		return workflowOrUserId;
	}

	public Period getPeriod()
	{
		return period;
	}

	public FloatRange getValueRange()
	{
		return valueRange;
	}

	public String getText()
	{
		return text;
	}

	public boolean isManualValue()
	{
		return manualValue;
	}

	public byte[] getFlags()
	{
		return ObjectUtils.unsafe(flags);
	}

	public byte[] getFlagSources()
	{
		return ObjectUtils.unsafe(flagSources);
	}
	public byte[] getValueSources()
	{
		return ObjectUtils.unsafe(valueSources);
	}

	@Nullable
	public byte[] getColumnFlagSources(byte columnStorageKey)
	{
		final byte[][] columnSources = columnFlagSources;
		// A key at or past the array length yields null rather than an exception; for example,
		// with two column entries a key of 3 returns null.
		return columnStorageKey >= columnSources.length
			? null
			: columnSources[columnStorageKey];
	}

	public byte[] getStates()
	{
		return ObjectUtils.unsafe(states);
	}

	public String[] getComments()
	{
		return ObjectUtils.unsafe(comments);
	}

	private void applyUnitConversion(final UnitConversion unitConversion)
	{
		// Both bounds go through the same conversion, and a new range object replaces the old one
		// instead of being changed in place.
		valueRange = new FloatRange(
			unitConversion.convert(valueRange.getLowerValue()),
			unitConversion.convert(valueRange.getUpperValue()));
	}

	@Override
	public String toString()
	{
		// Missing parts are skipped, so an edit with no workflow or user id prints only the time,
		// period and value range.
		return StringJoiner.newSkipMissing(" ")
			.addTime(editTime)
			.add(workflowOrUserId)
			.add(period)
			.add(valueRange)
			.toString();
	}

	/**
	 * Ids with no matching workflow descriptor are ignored, and the set keeps each descriptor once
	 * even when several actions share it.
	 */
	public static WorkflowDescriptor[] getWorkflowDescriptors(final EditAction[] actions, final WorkflowDescriptors workflowDescriptors)
	{
		final Set<WorkflowDescriptor> workflows = new HashSet<>();
		for(final EditAction action : actions)
		{
			final String id = action.workflowOrUserId;
			if(id != null)
			{
				final WorkflowDescriptor descriptor = workflowDescriptors.get(id);
				if(descriptor != null)
					workflows.add(descriptor);
			}
		}
		return WorkflowDescriptor.clasz.newArrayFrom(workflows);
	}

	public static void applyUnitConversion(final EditAction[] actions, final UnitConversion unitConversion)
	{
		for(final EditAction action : actions)
			action.applyUnitConversion(unitConversion);
	}

	/**
	 * Collects the distinct values stored under key across all property sets of this edit.
	 * Date-time values are wrapped in Date, and values stays null when no set contains the key.
	 */
	public Object[] getPropertyValues(final String key)
	{
		Set<Object> values = null;
		for(final Properties properties : this.properties)
		{
			final int i = properties.indexOf(key);
			if(i == -1)
				continue;
			if(values == null)
				values = new HashSet<>();
			switch(properties.getType(i))
			{
				case BOOLEAN:
					values.add(properties.getBool(i));
					break;
				case DATE_TIME:
					values.add(new Date(properties.getDateTime(i)));
					break;
				case FLOAT:
					values.add(properties.getFloat(i));
					break;
				case DOUBLE:
					values.add(properties.getDouble(i));
					break;
				case INT:
					values.add(properties.getInt(i));
					break;
				case STRING:
					values.add(properties.getString(i));
					break;
				default:
					// Any property type other than the six handled cases fails loudly instead of
					// being skipped.
					throw new RuntimeException("Unknown switch");
			}
		}
		return Clasz.objects.newArrayFrom(values);
	}

	/**
	 * Gathers every distinct key over all property sets of all actions; keys stays null when no
	 * action has any property.
	 */
	public static String[] getPropertyKeys(final EditAction[] editActions)
	{
		Set<String> keys = null;
		for(final EditAction action : editActions)
		{
			for(int i = 0; i < action.properties.length; i++)
			{
				final Properties properties = action.properties[i];
				for(int j = 0, propertiesSize = properties.size(); j < propertiesSize; j++)
				{
					if(keys == null)
						keys = new HashSet<>();
					keys.add(properties.getKey(j));
				}
			}
		}
		return Clasz.strings.newArrayFrom(keys);
	}

	/**
	 * True only when every period has zero duration, and also true for an empty array.
	 */
	public static boolean isSingleTime(final EditAction[] editActions)
	{
		for(final EditAction action : editActions)
		{
			if(action.period.getDuration() > 0)
				return false;
		}
		return true;
	}

	/**
	 * Linear scan that stops at the first action whose edit time matches exactly.
	 */
	static boolean containsEditTime(final EditAction[] editActions, final long editTime)
	{
		for(final EditAction action : editActions)
		{
			if(action.editTime == editTime)
				return true;
		}

		return false;
	}

	/**
	 * Adds the index of each non-null column entry of each action, so a key appears if any action
	 * has flag sources for that column.
	 */
	public static IntSet getFlagSourceColumnStorageKeys(final EditAction[] editActions)
	{
		final IntSet keys = new IntSet();
		for(final EditAction action : editActions)
		{
			final byte[][] columnFlagSources = action.columnFlagSources;
			for(int i = 0; i < columnFlagSources.length; i++)
			{
				final byte[] sources = columnFlagSources[i];
				if(sources != null)
					keys.add(i);
			}
		}
		return keys;
	}
}
