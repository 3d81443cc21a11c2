/*
 * Holds the settings of one synchronization trigger, read once from a TriggerComplexType: the
 * activity to run, whether it applies only to current forecasts, and whether it uses the last
 * stored synch time. The values are fixed after construction.
 */
package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.castor.TriggerComplexType;

/**
 * Configuration for starting a synchronization activity.
 */
public final class SynchTrigger
{
	private final String activityId;
	private final boolean onlyForCurrentForecasts;
	private final boolean useLastSynchTime;

	/**
	 * Rejects a null config and a null or empty activity id; the two flags are copied as the
	 * config gives them.
	 */
	public SynchTrigger(final TriggerComplexType config)
	{
		if (config == null)
			throw new IllegalArgumentException("No configuration for trigger.");

		final String activityId = config.getActivityId();
		if (activityId == null || activityId.isEmpty())
			throw new IllegalArgumentException("Invalid activity ID in modifier.");

		this.activityId = activityId;
		this.onlyForCurrentForecasts = config.getOnlyForCurrentForecasts();
		this.useLastSynchTime = config.getUseLastSynchTime();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SynchTrigger:");
		sb.append("activityId=").append(activityId);
		sb.append(",onlyForCurrentForecasts=").append(onlyForCurrentForecasts);
		sb.append(",useLastSynchTime=" + useLastSynchTime);

		return sb.toString();
	}

	public String getActivityId()
	{
		return activityId;
	}

	public boolean isOnlyForCurrentForecasts()
	{
		return onlyForCurrentForecasts;
	}
	
	public boolean isUseLastSynchTime()
	{
		return useLastSynchTime;
	}
}
