/*
 * Builds one synch activity from its Castor configuration and keeps the result as fixed settings,
 * except for the enabled flag. The constructor checks the ids and looks the channel up in the
 * supplied map. It then reads the schedule and priority, and collects incoming and outgoing
 * modifiers keyed by table id, plus any triggers. The two ...AsXmlDocuments methods turn each
 * stored modifier into a DOM document under the same table id. Collections that the configuration
 * leaves out stay null, so callers of the plain getters must allow for that.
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
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.scheduler.Priority;

import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;

/**
 * SynchActivity specifies synch activity details like id, channel id,
 * repeat period, priority and modifiers
 */
public class SynchActivity {
	private String activityId;
	private SynchChannel synchChannel;
	private String scheduleType;
	/**
	 * Time span from CastorUtils.createTimeSpanFromCastor; it stays 0 for a single schedule.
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
	 * Keyed by SynchModifier.getTableId(). It is null, not empty, when the configuration has no
	 * incoming modifiers; the outgoing map and the trigger list behave the same way.
	 */
	private Map<String,SynchModifier> incomingModifiers;
	private Map<String,SynchModifier> outgoingModifiers;
	private List<SynchTrigger> triggers;

	/**
	 * setPriority uses this both for a missing priority and for any text other than low, normal or
	 * high.
	 */
	private static final Priority DEFAULT_PRIORITY = Priority.NORMAL;
	/**
	 * These two values are the only ones the constructor stores in scheduleType.
	 */
	public static final String TYPE_SINGLE = "single";
	public static final String TYPE_CONTINUOUS = "continuous";
	public static final String ACTIVITY_IN_CONFIGURATION = "Activity.In.Configuration";
	public static final String ACTIVITY_IN_FEWSSESSIONS = "Activity.In.FewsSessions";
	public static final String ACTIVITY_IN_FORECASTDATA = "Activity.In.ForecastData";
	public static final String ACTIVITY_IN_FLOODMAPS = "Activity.In.FloodMaps";
	public static final String ACTIVITY_IN_FORECAST_TASKRUN = "Activity.in.ForecastTaskRun";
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
	public static final String ACTIVITY_OUT_MODIFIERS = "Activity.Out.Modifications";
	public static final String ACTIVITY_OUT_PICLIENTDATASETS = "Activity.Out.PiClientDataSets";
	public static final String ACTIVITY_OUT_RECORDSPENDINGUPDATEEXPIRY = "Activity.Out.RecordsPendingUpdateExpiry";
	public static final String ACTIVITY_IN_ALL = "Activity.In.All";
	public static final String ACTIVITY_OUT_ALL = "Activity.Out.All";
	public static final String ACTIVITY_OUT_LOGENTRIES = "Activity.Out.LogEntries";
	public static final String ACTIVITY_OUT_WHATIFSCENARIOS = "Activity.Out.WhatifScenarios";
	public static final String ACTIVITY_OUT_RECORDSPENDINGDELETION = "Activity.Out.RecordsPendingDeletion";


	/**
	 * Checks run in a fixed order. A null config, an empty activity id or an empty channel id
	 * throws IllegalArgumentException; a channel id missing from channels throws
	 * ValidationException. The map must hold SynchChannel values keyed by channel id, because the
	 * value is cast without a check.
	 */
	public SynchActivity(final SynchActivityComplexType config,
						 final Map channels) throws ValidationException {
		if(config == null) {
			throw new IllegalArgumentException("Invalid configuration");
		}
		if(config.getId() == null || config.getId().length() == 0) {
			throw new IllegalArgumentException("Invalid activity ID");
		}
		if(config.getChannelId() == null || config.getChannelId().length() == 0) {
			throw new IllegalArgumentException("Invalid channel ID");
		}
		if(!channels.containsKey(config.getChannelId())) {
			throw new ValidationException("No channel configuration available for " +
				config.getChannelId());
		}

		activityId = config.getId();
		synchChannel = (SynchChannel) channels.get(config.getChannelId());

		// A continuous block wins when present. Otherwise the single block is read and period is
		// left at 0.
		if(config.getSchedule().getContinuous() != null) {
			scheduleType = TYPE_CONTINUOUS;
			period = CastorUtils.createTimeSpanFromCastor(config.getSchedule().getContinuous().getPeriod());
			setPriority(config.getSchedule().getContinuous().getPriority());
		}
		else {
			scheduleType = TYPE_SINGLE;
			setPriority(config.getSchedule().getSingle().getPriority());
		}

		timeOut = config.getTimeOut();
		ignoreMaxSynchPeriod = config.getIgnoreMaxSynchPeriod();
		if (config.getOverrulingMaxSynchPeriod() != null) {
			overrulingMaxSynchPeriod = CastorUtils.createTimeSpanFromCastor(config.getOverrulingMaxSynchPeriod());
		}
		optional = config.getOptional();

		// Optional activities start disabled and all others enabled; setEnabled can change this
		// later.
		if(optional) {
			enabled = false;
		}
		else {
			enabled = true;
		}

		// Each modifier is stored under its table id, so two modifiers for the same table leave
		// only the last one enumerated. The map is created only when at least one modifier exists.
		if(config.getModifiers() != null &&
			config.getModifiers().getIncoming() != null &&
			config.getModifiers().getIncoming().getModifierCount() > 0) {
			incomingModifiers = new HashMap<String,SynchModifier>();
			Enumeration e = config.getModifiers().getIncoming().enumerateModifier();
			while (e.hasMoreElements()) {
				ModifierComplexType mct = (ModifierComplexType)e.nextElement();
				SynchModifier modifier = SynchModifier.createSynchModifier(mct);
				incomingModifiers.put(modifier.getTableId(), modifier);
			}
		}
		if(config.getModifiers() != null &&
			config.getModifiers().getOutgoing() != null &&
			config.getModifiers().getOutgoing().getModifierCount() > 0) {
			outgoingModifiers = new HashMap<String,SynchModifier>();
			Enumeration e = config.getModifiers().getOutgoing().enumerateModifier();
			while (e.hasMoreElements()) {
				ModifierComplexType mct = (ModifierComplexType)e.nextElement();
				SynchModifier modifier = SynchModifier.createSynchModifier(mct);
				outgoingModifiers.put(modifier.getTableId(), modifier);
			}
		}
		// Triggers keep their configuration order in a list.
		if(config.getTriggers() != null &&
			config.getTriggers().getTriggerCount() > 0) {
			triggers = new ArrayList<SynchTrigger>();
			Enumeration e = config.getTriggers().enumerateTrigger();
			while (e.hasMoreElements()) {
				SynchTrigger trigger = new SynchTrigger((TriggerComplexType)e.nextElement());
				triggers.add(trigger);
			}
		}
	}

	/**
	 * Always returns a new map, empty when there are no incoming modifiers. Each entry comes from
	 * SynchModifier.getAsXmlDocument, and a SynchException from any modifier ends the call.
	 */
	public Map<String, Document> getIncomingModifiersAsXmlDocuments() throws SynchException {
		if(incomingModifiers == null || incomingModifiers.size() == 0) {
			return new HashMap<String, Document>();
		}
		else {
			Map<String, Document> result = new HashMap<String, Document>();
			Iterator<SynchModifier> iter = incomingModifiers.values().iterator();
			while (iter.hasNext()) {
				SynchModifier modifier = iter.next();
				result.put(modifier.getTableId(), modifier.getAsXmlDocument());
			}
			return result;
		}
	}

	/**
	 * Unlike the incoming variant, this returns null rather than an empty map when there are no
	 * outgoing modifiers, so callers must check for null.
	 */
	public Map<String, Document> getOutgoingModifiersAsXmlDocuments() throws SynchException {
		if(outgoingModifiers == null || outgoingModifiers.size() == 0) {
			return null;
		}
		else {
			Map<String, Document> result = new HashMap<String, Document>();
			Iterator<SynchModifier> iter = outgoingModifiers.values().iterator();
			while (iter.hasNext()) {
				SynchModifier modifier = iter.next();
				result.put(modifier.getTableId(), modifier.getAsXmlDocument());
			}
			return result;
		}
	}

	/**
	 * Compares the text of the Castor value without regard to case. For example, "HIGH" and "High"
	 * both give Priority.HIGH, while null or any other text gives NORMAL.
	 */
	private void setPriority(final SynchPrioritySimpleType config) {
		if(config == null) {
			priority = DEFAULT_PRIORITY;
		}
		else if(config.toString().equalsIgnoreCase("low")) {
			priority = Priority.LOW;
		}
		else if(config.toString().equalsIgnoreCase("normal")) {
			priority = Priority.NORMAL;
		}
		else if(config.toString().equalsIgnoreCase("high")) {
			priority = Priority.HIGH;
		}
		else {
			priority = DEFAULT_PRIORITY;
		}
	}

	/**
	 * Depends on synchChannel being set, which the constructor ensures. Only scalar settings are
	 * printed; modifiers and triggers are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Synch: ");
		sb.append("id=" + activityId);
		sb.append(",channel=" + synchChannel.getChannelId());
		sb.append(",type=" + scheduleType);
		sb.append(",repeat=" + period);
		sb.append(",timeout=" + timeOut);
		sb.append(",optional=" + optional);
		sb.append(",enabled=" + enabled);
		sb.append(",ignoreMaxSynch=" + ignoreMaxSynchPeriod);
		sb.append(",overrulingMaxSynch=" + overrulingMaxSynchPeriod);

		return sb.toString();
	}

	/**
	 * @return Returns the activityId.
	 */
	public String getActivityId() {
		return activityId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isIgnoreMaxSynchPeriod() {
		return ignoreMaxSynchPeriod;
	}

	/**
	 * Returns the internal map itself, or null when no incoming modifiers were configured.
	 */
	public Map<String,SynchModifier> getIncomingModifiers() {
		return incomingModifiers;
	}




	public long getOverrulingMaxSynchPeriod() {
		return overrulingMaxSynchPeriod;
	}

	public boolean isOptional() {
		return optional;
	}


	/**
	 * Returns the internal map itself, or null when no outgoing modifiers were configured.
	 */
	public Map<String, SynchModifier> getOutgoingModifiers() {
		return outgoingModifiers;
	}

	/**
	 * @return Returns the period.
	 */
	public long getPeriod() {
		return period;
	}
	/**
	 * @return Returns the priority.
	 */
	public Priority getPriority() {
		return priority;
	}
	/**
	 * @return Returns the scheduleType.
	 */
	public String getScheduleType() {
		return scheduleType;
	}
	/**
	 * @return Returns the synchChannel.
	 */
	public SynchChannel getSynchChannel() {
		return synchChannel;
	}
	/**
	 * @return Returns the timeOut.
	 */
	public long getTimeOut() {
		return timeOut;
	}


	/**
	 * Returns the internal list itself, or null when no triggers were configured.
	 */
	public List<SynchTrigger> getTriggers() {
		return triggers;
	}

	/**
	 * This is the only setting that can change after construction; it overrides the starting value
	 * taken from optional.
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

}
