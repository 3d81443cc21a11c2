/*
 * Holds the settings of one synch trigger, copied from a TriggerComplexType: the activity id it
 * runs, plus two flags. The constructor validates the config, and the getters and toString only
 * read the stored values.
 */
package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.castor.TriggerComplexType;

public class SynchTrigger {
	private String activityId;
	private boolean onlyForCurrentForecasts = false;
	private boolean useLastSynchTime = true;

	public SynchTrigger(TriggerComplexType config) {
		if (config == null)
			throw new IllegalArgumentException("No configuration for trigger.");
		// A null and an empty activity id are both rejected before anything is assigned, so a
		// constructed trigger never reports a null or empty id.
		if (config.getActivityId() == null || config.getActivityId().length() == 0)
			throw new IllegalArgumentException("Invalid activity ID in modifier.");
		activityId = config.getActivityId();
		// Both flags always take the config's values, so the field initializers never show through
		// on a constructed instance.
		onlyForCurrentForecasts = config.getOnlyForCurrentForecasts();
		useLastSynchTime = config.getUseLastSynchTime();
	}

	@Override
	public String toString() {
		// Writes one "name: value" line per field after a header line, each ending in a newline.
		StringBuffer sb = new StringBuffer();
		sb.append("SynchTrigger:\n");
		sb.append("activityId: " + activityId + "\n");
		sb.append("onlyForCurrentForecasts: " + onlyForCurrentForecasts + "\n");
		sb.append("useLastSynchTime: " + useLastSynchTime + "\n");
		return sb.toString();
	}

	public String getActivityId() {
		return activityId;
	}

	public boolean isOnlyForCurrentForecasts() {
		return onlyForCurrentForecasts;
	}

	public boolean isUseLastSynchTime() {
		return useLastSynchTime;
	}

}
