/*
 * Holds one synchronisation profile built from its Castor XML type: its ID, description,
 * autoconnect and customizable flags, a maximum synch period, and its activities keyed by ID in
 * configuration order. An activity that fails validation is logged and left out instead of failing
 * the whole profile. For customizable profiles the constructor centres a start and end window on
 * the current time. Only those profiles allow the maximum period to change or optional activities
 * to be enabled.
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
import nl.ixvodex.fews.system.data.config.CastorUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class SynchProfile {

    private static final Logger log = Logger.getLogger(SynchProfile.class);
    private String profileId;
    private String description;
    private boolean autoconnect;
    private boolean customizable;
    /**
     * Stays 0 when the configuration gives no period. It is halved and added to or subtracted from
     * millisecond timestamps for the default window.
     */
    private long maxSynchPeriod;
    private long endDateSyncPeriod;
    private long startDateSynchPeriod;
    /**
     * Stays null when the configuration has no activities, and getSynchActivities then returns
     * null. getOptionalActivities and enableOptionalActivities check for that case.
     */
    private Map<String, SynchActivity> synchActivities;

    public static final String PROFILE_FS = "FS";
    public static final String PROFILE_FULL = "Full";
    public static final String PROFILE_MINIMAL = "Minimal";
    public static final String PROFILE_CUSTOM = "Custom";
    public static final String PROFILE_SERVICE = "Service";
    public static final String PROFILE_LOCAL = "Local";
    public static final String PROFILE_CONFIGMANAGER = "ConfigManager";

    /**
     * The same channels map is passed to every SynchActivity built from this profile.
     */
    public SynchProfile(SynchProfileComplexType castor, Map channels) throws ValidationException {

        if (castor == null) {throw new IllegalArgumentException("Invalid configuration");}
        if (castor.getId() == null || castor.getId().length() == 0) {
            throw new IllegalArgumentException("Invalid profile ID");
        }

        this.profileId = castor.getId();
        this.description = castor.getDescription();
        this.autoconnect = castor.getAutoconnect();
        this.customizable = castor.getCustomizable();

        if (castor.getMaxSynchPeriod() != null) {
            this.maxSynchPeriod = CastorUtils.createTimeSpanFromCastor(castor.getMaxSynchPeriod());
        }

        if (castor.getActivities() != null && castor.getActivities().getActivityCount() > 0) {
            Enumeration e = castor.getActivities().enumerateActivity();
            // LinkedHashMap keeps the configuration order of activities. If an activity ID is
            // repeated, the later entry replaces the earlier one.
            this.synchActivities = new LinkedHashMap<String, SynchActivity>(castor.getActivities().getActivityCount());
            while (e.hasMoreElements()) {
                SynchActivityComplexType synchActivityComplexType = (SynchActivityComplexType) e.nextElement();
                SynchActivity synchActivity = null;
                try {
                    synchActivity = new SynchActivity(synchActivityComplexType, channels);
                } catch (ValidationException validationException) {
                    log.error("Error loading synchronisation profile " + profileId + ": " + validationException.getMessage(),
                            validationException);
                    // An invalid activity is skipped, so the profile can end up with fewer
                    // activities than configured.
                    continue;
                }
                synchActivities.put(synchActivity.getActivityId(), synchActivity);
            }
        }

        // default start and end date for customizable profiles
        if (isCustomizable()) {
            // the default period is 1/2 max synchronisation before now, and 1/2 max synchronisation after now
            setStartDateSynchPeriod(System.currentTimeMillis() - (getMaxSynchPeriod() / 2));
            // Each end of the window reads the clock separately, so they can differ slightly from
            // an exact split. For example, a 10-day maximum puts the start about 5 days before now
            // and the end about 5 days after; a missing maximum puts both at roughly now.
            setEndDateSyncPeriod(System.currentTimeMillis() + (getMaxSynchPeriod() / 2));
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SynchProfile: ");
        sb.append(" id=" + this.profileId);
        sb.append(", description=" + this.description);
        sb.append(", autoconnect=" + this.autoconnect);
        sb.append(", customizable=" + this.customizable);
        sb.append(", maxSynchPeriod=" + this.maxSynchPeriod);
        return sb.toString();
    }

    public void setMaxSynchPeriod(long maxSynchPeriod) {
        // The constructor writes the field directly, so this check only limits later changes.
        if (!this.customizable) {
            throw new IllegalStateException("MaxSynchPeriod can only be modified for customizable profiles.");
        }
        this.maxSynchPeriod = maxSynchPeriod;
    }
    /** Returns list of optional synchronisation activities. */
    public List<SynchActivity> getOptionalActivities() {
        List<SynchActivity> optionalActivities = new ArrayList<SynchActivity>();
        // A new list is built on each call, and it is empty when there are no activities.
        if (synchActivities == null) { return optionalActivities; }
        Iterator<SynchActivity> iter = synchActivities.values().iterator();
        while (iter.hasNext()) {
            SynchActivity activity = (SynchActivity) iter.next();
            if (activity.isOptional()) {
                optionalActivities.add(activity);
            }
        }
        return optionalActivities;
    }

    /** Enables the optional activities with the given IDs. */
    public void enableOptionalActivities(List activityIds) {
        // A null list does nothing. The first unknown or non-optional ID throws, and activities
        // enabled before it in the list stay enabled.
        if (!this.customizable) {
            throw new IllegalStateException("MaxSynchPeriod can only be modified for customizable profiles.");
        }
        if (activityIds == null) { return; }
        Iterator iter = activityIds.iterator();
        while (iter.hasNext()) {
            String activityId = (String) iter.next();
            if (synchActivities == null || !synchActivities.containsKey(activityId)) {
                throw new IllegalStateException("Activity with ID " + activityId + "cannot be enabled as it is not contained in profile "
									  + profileId);
            }
            SynchActivity activity = synchActivities.get(activityId);
            if (!activity.isOptional()) {
                throw new IllegalStateException(
                        "Cannot enable activity with ID " + activityId + " as it is not an optional activity.");
            }
            activity.setEnabled(true);
        }
    }

    public long getMaxSynchPeriod() {
        return maxSynchPeriod;
    }

    public boolean isAutoconnect() {
        return autoconnect;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    /**
     * User friendly description.
     */
    public String getDescription() {
        return description;
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * Gets the synchronisation activities indexed by activity ID.
     */
    public Map<String, SynchActivity> getSynchActivities() {
        return synchActivities;
    }

    /**
     * End of the synchronisation period in millis.
     */
    public long getEndDateSyncPeriod() {
        return endDateSyncPeriod;
    }

    /**
     * Start of the synchronisation period in millis.
     */
    public long getStartDateSynchPeriod() {
        return startDateSynchPeriod;
    }

    public void setEndDateSyncPeriod(long endDateSyncPeriod) {
        this.endDateSyncPeriod = endDateSyncPeriod;
    }

    /**
     * No customizable check applies here; the constructor uses both setters for its default
     * window.
     */
    public void setStartDateSynchPeriod(long startDateSynchPeriod) {
        this.startDateSynchPeriod = startDateSynchPeriod;
    }
}
