/*
 * Turns a profile configuration object into a profile with its ID, flags, maximum synchronisation
 * period and activities, each activity built against the shared channel map. Activities are kept
 * by activity ID in configuration order. For customizable profiles the constructor also centres a
 * start/end window on the current time. Optional activities can be listed at any time, but may be
 * enabled, and the maximum period changed, only when the profile is customizable.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.SynchActivityComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.util.CastorUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class SynchProfile {
	private static final Logger log = Logger.getLogger(SynchProfile.class);
	private String profileId;
	private String description;
	private boolean autoconnect;
	private boolean customizable;

	/**
	 * Stays 0 when the configuration gives no period, and then the constructor's window for a
	 * customizable profile has start and end at about the current time.
	 */
	private long maxSynchPeriod; // in millis
	private long endDateSyncPeriod; // in millis
	private long startDateSynchPeriod;
	/**
	 * Null when the configuration has no activities, so callers of the getter must check for null.
	 * If two activities share an ID, the later one replaces the earlier value but keeps the first
	 * one's position.
	 */
	private Map synchActivities;

	public static final String PROFILE_FS = "FS";
	public static final String PROFILE_FULL = "Full";
	public static final String PROFILE_MINIMAL = "Minimal";
	public static final String PROFILE_CUSTOM = "Custom";
	public static final String PROFILE_LOCAL = "Local";
	public static final String PROFILE_CONFIGMANAGER = "ConfigManager";

	/**
	 * Constructor
	 *
	 * @param profile
	 *            profile configuration
	 * @param channels
	 *            the synchronisation channels, passed on to the activities
	 * @throws ValidationException
	 */

	public SynchProfile(SynchProfileComplexType profile, Map channels) throws ValidationException {
		// A missing or empty profile ID fails here, before any activity is built.
		if (profile == null) {
			throw new IllegalArgumentException("Invalid configuration");
		}
		if ((profile.getId() == null) || (profile.getId().length() == 0)) {
			throw new IllegalArgumentException("Invalid profile ID");
		}

		profileId = profile.getId();
		description = profile.getDescription();
		autoconnect = profile.getAutoconnect();
		customizable = profile.getCustomizable();

		if (profile.getMaxSynchPeriod() != null) {
			maxSynchPeriod = CastorUtils.createTimeSpanFromCastor(profile.getMaxSynchPeriod());
		}

		if ((profile.getActivities() != null) && (profile.getActivities().getActivityCount() > 0)) {
			Enumeration e = profile.getActivities().enumerateActivity();
			synchActivities = new LinkedHashMap(profile.getActivities().getActivityCount());
			while (e.hasMoreElements()) {
				SynchActivityComplexType sact = (SynchActivityComplexType) e.nextElement();
				SynchActivity synchActivity = null;
				try {
					synchActivity = new SynchActivity(sact, channels);
				} catch (ValidationException e1) {
					// A failing activity is logged and skipped, so the profile still loads with
					// the activities that did validate.
					log.error("Error loading synchronisation profile " + this.profileId + ": " + e1.getMessage(), e1);
					continue;
				}
				synchActivities.put(synchActivity.getActivityId(), synchActivity);
			}
		}

		if (isCustomizable()) {
			// For a period of 86,400,000 ms (one day), start is now minus 12 hours and end is now
			// plus 12 hours. Long division drops 1 ms from each half of an odd period.
			setStartDateSynchPeriod(System.currentTimeMillis() - getMaxSynchPeriod() / 2);
			setEndDateSyncPeriod(System.currentTimeMillis() + getMaxSynchPeriod() / 2);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SynchProfile:\n");
		sb.append("ProfileId: " + profileId + "\n");
		sb.append("Description: " + description + "\n");
		sb.append("Autoconnect: " + autoconnect + "\n");
		sb.append("Customizable: " + customizable + "\n");
		sb.append("maxSynchPeriod: " + maxSynchPeriod + "\n");

		return sb.toString();
	}

	/**
	 * Changing the period here does not move the start and end dates set in the constructor.
	 */
	public void setMaxSynchPeriod(long maxSynchPeriod) {
		if (!customizable) {
			throw new IllegalStateException("MaxSynchPeriod can only be modified for customizable profiles.");
		}

		this.maxSynchPeriod = maxSynchPeriod;
	}

	/**
	 * Builds a new list on each call, in configuration order, and returns it empty when there are
	 * no activities.
	 */
	public List getOptionalActivities() {
		List optionalActivities = new ArrayList();
		if (synchActivities == null) {
			return optionalActivities;
		}
		Iterator iter = synchActivities.values().iterator();
		while (iter.hasNext()) {
			SynchActivity activity = (SynchActivity) iter.next();
			if (activity.isOptional()) {
				optionalActivities.add(activity);
			}
		}

		return optionalActivities;
	}

	public void enableOptionalActivities(List activityIds) {
		if (!customizable) {
			throw new IllegalStateException("MaxSynchPeriod can only be modified for customizable profiles.");
		}

		// A null list returns with no change, but only after the customizable check has passed.
		if (activityIds == null) {
			return;
		}

		// The IDs are handled in list order, and the first unknown or non-optional ID throws.
		// Activities enabled before that point stay enabled.
		Iterator iter = activityIds.iterator();
		while (iter.hasNext()) {
			String activityId = (String) iter.next();
			if ((synchActivities == null) || !synchActivities.containsKey(activityId)) {
				throw new IllegalStateException("Activity with ID " + activityId
						+ "cannot be enabled as it is not contained in profile " + profileId);
			}
			SynchActivity activity = (SynchActivity) synchActivities.get(activityId);
			if (!activity.isOptional()) {
				throw new IllegalStateException("Cannot enable activity with ID " + activityId
						+ " as it is not an optional activity.");
			}

			activity.setEnabled(true);
		}
	}

	public long getMaxSynchPeriod() {
		return this.maxSynchPeriod;
	}

	public boolean isAutoconnect() {
		return autoconnect;
	}

	public boolean isCustomizable() {
		return customizable;
	}

	public String getDescription() {
		return description;
	}

	public String getProfileId() {
		return profileId;
	}

	/**
	 * Returns the profile's own map, not a copy, so changes made through it affect this profile.
	 */
	public Map getSynchActivities() {
		return synchActivities;
	}

	public long getEndDateSyncPeriod() {
		return endDateSyncPeriod;
	}

	public long getStartDateSynchPeriod() {
		return startDateSynchPeriod;
	}

	public void setEndDateSyncPeriod(long endDateSyncPeriod) {
		this.endDateSyncPeriod = endDateSyncPeriod;
	}

	public void setStartDateSynchPeriod(long startDateSynchPeriod) {
		this.startDateSynchPeriod = startDateSynchPeriod;
	}
}
