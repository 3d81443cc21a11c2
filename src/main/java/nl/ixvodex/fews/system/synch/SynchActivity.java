/*
 * Holds one synchronisation activity built from its Castor configuration: its channel, whether it
 * runs once or repeats with a period, priority, time-out, optional and enabled flags,
 * max-synch-period overrides, per-table incoming and outgoing modifiers, and triggers. The
 * constructor validates the configuration and resolves the channel from a map keyed by channel id.
 * It also converts the schedule, modifiers and triggers into Priority, SynchModifier and
 * SynchTrigger objects. setEnabled is the only setter, and the modifier maps can be turned into
 * per-table XML documents on demand.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ModifierComplexType;
import nl.ixvodex.fews.castor.SynchActivityComplexType;
import nl.ixvodex.fews.castor.TriggerComplexType;
import nl.ixvodex.fews.castor.types.SynchPrioritySimpleType;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.util.CastorUtils;

import org.exolab.castor.xml.ValidationException;

public class SynchActivity
{
	/**
	 * Taken from the configuration id; never null or empty after construction.
	 */
	private String activityId;
	/**
	 * Resolved from the channels map at construction, so never null.
	 */
	private SynchChannel synchChannel;
	/**
	 * Either TYPE_SINGLE or TYPE_CONTINUOUS.
	 */
	private String scheduleType;
    /**
     * Repeat interval converted by CastorUtils from the continuous schedule; stays 0 for single
     * activities.
     */
    private long period;
    private Priority priority;
	private long timeOut;
	private boolean optional;
	private boolean enabled;
	private boolean ignoreMaxSynchPeriod;
	/**
	 * Stays 0 when the configuration gives no overruling period.
	 */
	private long overrulingMaxSynchPeriod;
	/**
	 * Null, not empty, when no modifiers are configured for this direction; keyed by table id.
	 */
	private Map incomingModifiers; //<tableName,SynchModifier>
	private Map outgoingModifiers; //<tableName,SynchModifier>
	/**
	 * Null when the configuration has no triggers.
	 */
	private List triggers;

    /**
     * Used when the schedule gives no priority or one that is not recognised.
     */
    private static final Priority DEFAULT_PRIORITY = Priority.NORMAL;

    /**
     * TYPE_SINGLE and TYPE_CONTINUOUS are the values getScheduleType can return.
     */
    public static final String TYPE_SINGLE = "single";
	public static final String TYPE_CONTINUOUS = "continuous";

	// Synch activity IDs
	public static final String ACTIVITY_IN_CONFIGURATION = "Activity.In.Configuration";
	public static final String ACTIVITY_IN_FEWSSESSIONS = "Activity.In.FewsSessions";
	public static final String ACTIVITY_IN_FORECASTDATA = "Activity.In.ForecastData";
	public static final String ACTIVITY_IN_FORECAST_TASKRUN = "Activity.in.ForecastTaskRun";
	/**
	 * SimpleReconnectionStrategy runs this activity as its one-off connection probe.
	 */
	public static final String ACTIVITY_IN_LIVESYSTEMSTATUS = "Activity.In.LiveSystemStatus";
	public static final String ACTIVITY_IN_RECORDSPENDINGDELETION = "Activity.In.RecordsPendingDeletion";
    public static final String ACTIVITY_IN_MODULEDATASETS = "Activity.In.ModuleDataSets";
    public static final String ACTIVITY_IN_TASKS = "Activity.In.Tasks";
    public static final String ACTIVITY_IN_BLOBDOWNLOAD = "Activity.In.BlobDownload";

	public static final String ACTIVITY_OUT_CURRENTFORECAST = "Activity.Out.CurrentForecast";
	public static final String ACTIVITY_OUT_TASKS = "Activity.Out.Tasks";

    public static final String ACTIVITY_OUT_TIMESERIES = "Activity.Out.TimeSeries";
	public static final String ACTIVITY_OUT_CONFIGURATION = "Activity.Out.Configuration";
    public static final String ACTIVITY_OUT_MODULEDATASETS = "Activity.Out.ModuleDataSets";

    public static final String ACTIVITY_OUT_MODIFIERS = "Activity.Out.Modifiers";
	public static final String ACTIVITY_OUT_RECORDSPENDINGUPDATEEXPIRY = "Activity.Out.RecordsPendingUpdateExpiry";	

	public static final String ACTIVITY_IN_ALL = "Activity.In.All";
	public static final String ACTIVITY_OUT_ALL = "Activity.Out.All";

	public static final String ACTIVITY_OUT_LOGENTRIES = "Activity.Out.LogEntries";
	public static final String ACTIVITY_OUT_WHATIFSCENARIOS = "Activity.Out.WhatifScenarios";
	public static final String ACTIVITY_OUT_RECORDSPENDINGDELETION = "Activity.Out.RecordsPendingDeletion";

    /**
     * channels must not be null and must map channel id strings to SynchChannel objects. A null
     * config or empty id throws IllegalArgumentException, and an unknown channel id throws the
     * checked ValidationException. The schedule must exist and, without a continuous part, must
     * have a single part.
     */
    public SynchActivity(SynchActivityComplexType config, Map channels)throws ValidationException
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Invalid configuration");
		}
		// Catches the empty string as well as null.
		if ((config.getId() == null)||(config.getId().length()==0))
		{
			throw new IllegalArgumentException("Invalid activity ID");
		}
		if ((config.getChannelId() == null)||(config.getChannelId().length()==0))
		{
			throw new IllegalArgumentException("Invalid channel ID");
		}

		// The channelId for the the activityId should exist in the channels map
		if(channels.containsKey(config.getChannelId()) == false)
		{
			throw new ValidationException("No channel configuration available for " + config.getChannelId());
		}
		else
		{
			this.activityId = config.getId();
			this.synchChannel = (SynchChannel) channels.get(config.getChannelId());

			// Get the schedule information
			if(config.getSchedule().getContinuous() != null)
			{
				this.scheduleType = TYPE_CONTINUOUS;
                this.period = CastorUtils.createTimeSpanFromCastor(config.getSchedule().getContinuous().getPeriod());
                setPriority(config.getSchedule().getContinuous().getPriority());
			}
			else
			{
				this.scheduleType = TYPE_SINGLE;
                setPriority(config.getSchedule().getSingle().getPriority());
			}

			this.timeOut = config.getTimeOut();
			this.ignoreMaxSynchPeriod = config.getIgnoreMaxSynchPeriod();
            // When absent, the field keeps its default of 0.
            if (config.getOverrulingMaxSynchPeriod() != null)
                this.overrulingMaxSynchPeriod = CastorUtils.createTimeSpanFromCastor(config.getOverrulingMaxSynchPeriod());

			this.optional = config.getOptional();

            /* Optional activities start disabled; the enabled value can be changed at runtime. */
			if(optional)
				this.enabled = false;
			else
				this.enabled = true;

			// Add the incoming synch modifiers to the list
			if(config.getModifiers() != null &&
				config.getModifiers().getIncoming()!= null &&
				config.getModifiers().getIncoming().getModifierCount() > 0)
			{
				this.incomingModifiers = new HashMap();
				ModifierComplexType mct;
				SynchModifier modifier;
				Enumeration e = config.getModifiers().getIncoming().enumerateModifier();
				while(e.hasMoreElements())
				{
					mct = (ModifierComplexType) e.nextElement();

					// Create the Synch Modifier
					modifier = SynchModifier.createSynchModifier(mct);
					// Keyed by table id, so when two modifiers target one table only the last one
					// is kept.
					this.incomingModifiers.put(modifier.getTableId(),modifier);
				}
			}

			// Add the outgoing synch modifiers to the list
			if(config.getModifiers()!= null &&
				config.getModifiers().getOutgoing() != null &&
				config.getModifiers().getOutgoing().getModifierCount() > 0)
			{
				this.outgoingModifiers = new HashMap();
				ModifierComplexType mct;
				SynchModifier modifier;
				Enumeration e = config.getModifiers().getOutgoing().enumerateModifier();
				while(e.hasMoreElements())
				{
					mct = (ModifierComplexType) e.nextElement();

					// Create the Synch Modifier
					modifier = SynchModifier.createSynchModifier(mct);
					// The same last-one-wins rule applies per table for outgoing modifiers.
					this.outgoingModifiers.put(modifier.getTableId(),modifier);
				}
			}

			// Add the triggers to the list
			if(config.getTriggers() != null && config.getTriggers().getTriggerCount() > 0)
			{
				this.triggers = new ArrayList();
				SynchTrigger trigger;
				Enumeration e = config.getTriggers().enumerateTrigger();
				while(e.hasMoreElements())
				{
					// Create the Synch Triggers
					trigger = new SynchTrigger((TriggerComplexType)e.nextElement());
					this.triggers.add(trigger);
				}
			}
		}
	}

	/**
	 * Builds a new map from table id to getAsXmlDocument's result on each call, and returns an
	 * empty map, never null, when there are no incoming modifiers. A SynchException from any
	 * modifier aborts the whole conversion.
	 */
	public Map getIncomingModifiersAsXmlDocuments() throws SynchException
	{
		if(this.incomingModifiers == null || this.incomingModifiers.size() == 0)
		{
			return new HashMap();
		}
		else
		{
			Map result = new HashMap();
			Iterator iter = this.incomingModifiers.values().iterator();
			SynchModifier modifier;
			while(iter.hasNext())
			{
				modifier = (SynchModifier) iter.next();
				result.put(modifier.getTableId(),modifier.getAsXmlDocument());
			}
			return result;
		}
	}

	/**
	 * Same conversion for outgoing modifiers, but it returns null rather than an empty map when
	 * there are none, so callers must check for null.
	 */
	public Map getOutgoingModifiersAsXmlDocuments() throws SynchException
	{
		if(this.outgoingModifiers == null || this.outgoingModifiers.size() == 0)
		{
			return null;
		}
		else
		{
			Map result = new HashMap();
			Iterator iter = this.outgoingModifiers.values().iterator();
			SynchModifier modifier;
			while(iter.hasNext())
			{
				modifier = (SynchModifier) iter.next();
				result.put(modifier.getTableId(),modifier.getAsXmlDocument());
			}
			return result;
		}
	}

    /**
     * Compares config.toString() case-insensitively, so "High" or "HIGH" give Priority.HIGH. Null
     * or any other text gives NORMAL.
     */
    private void setPriority(SynchPrioritySimpleType config)
    {
        if (config == null)
        {
            this.priority = DEFAULT_PRIORITY;
        }
        else if (config.toString().equalsIgnoreCase("low"))
        {
            priority = Priority.LOW;
        }
        else if (config.toString().equalsIgnoreCase("normal"))
        {
            priority = Priority.NORMAL;
        }
        else if (config.toString().equalsIgnoreCase("high"))
        {
            priority = Priority.HIGH;
        }
        else
            this.priority = DEFAULT_PRIORITY;
    }

	/**
	 * Multi-line dump that leaves out modifiers and triggers. The period shows 0 for single
	 * activities, and the overruling period shows 0 when not configured.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SynchActivity:\n");
        sb.append("ActivityId: ").append(activityId).append("\n");
        sb.append("ChannelId: ").append(synchChannel.getChannelId()).append("\n");
        sb.append("Schedule type: ").append(scheduleType).append("\n");
        sb.append("Repeating period: ").append(period).append("\n");
        sb.append("Timeout: ").append(timeOut).append("\n");
        sb.append("Optional: ").append(optional).append("\n");
        sb.append("Enabled: ").append(enabled).append("\n");
        sb.append("IgnoreMaxSynchPeriod: ").append(ignoreMaxSynchPeriod).append("\n");
        sb.append("OverrulingMaxSynchPeriod: ").append(overrulingMaxSynchPeriod);
		return sb.toString();
	}

	public String getActivityId()
	{
		return activityId;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isIgnoreMaxSynchPeriod()
	{
		return ignoreMaxSynchPeriod;
	}

	/**
	 * Returns the internal map itself, which is null when none is configured.
	 */
	public Map getIncomingModifiers()
    {
		return this.incomingModifiers;
	}

	public long getOverrulingMaxSynchPeriod()
    {
		return overrulingMaxSynchPeriod;
	}

	public boolean isOptional()
	{
		return optional;
	}

	public Map getOutgoingModifiers()
	{
		return outgoingModifiers;
	}

	/**
	 * Meaningful only for continuous activities; 0 for single ones.
	 */
	public long getPeriod()
	{
        return period;
	}

    public Priority getPriority()
    {
        return priority;
    }

	public String getScheduleType()
	{
		return scheduleType;
	}

	public SynchChannel getSynchChannel()
	{
		return synchChannel;
	}

	public long getTimeOut()
	{
		return timeOut;
	}

	/**
	 * Null when no triggers are configured.
	 */
	public List getTriggers()
	{
		return triggers;
	}

	/**
	 * The only setter; optional activities, which start disabled, can be switched on through it.
	 */
	public void setEnabled(boolean enabled)
    {
		this.enabled = enabled;
	}

}
