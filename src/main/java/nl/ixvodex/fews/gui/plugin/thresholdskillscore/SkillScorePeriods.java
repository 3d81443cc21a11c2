package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

/**
 * Instances of this class represent skill score periods as time differences.
 */

public class SkillScorePeriods
{
	/**
	 * Shared all-zero instance. Its setters change it for every user, so call createCopy before
	 * changing values.
	 */
	public static final SkillScorePeriods NONE;
	static
	{
		NONE = new SkillScorePeriods();
	}

	/**
	 * MatchingThresholds checks these bounds inclusively against |event time - T0|.
	 */
	private long minTimeZeroDifference;//java long time different in milliseconds
	private long maxTimeZeroDifference;//java long time different in milliseconds
	private long dispatchTimeDifference;//java long time different in milliseconds
	/**
	 * Early and late widen the accepted window before and after the observed event time.
	 */
	private long earlyDifference;//java long time different in milliseconds
	private long lateDifference;//java long time different in milliseconds

	private SkillScorePeriods()
	{
		this(0,0,0,0,0);
	}

	/**
	 *
	 * @param defaultMinTimeZeroDifference java long time different in milliseconds
	 * @param defaultMaxTimeZeroDifference java long time different in milliseconds
	 * @param defaultDispatchTimeDifference java long time different in milliseconds
	 * @param defaultEarlyDifference java long time different in milliseconds
	 * @param defaultLateDifference java long time different in milliseconds
	 */
	public SkillScorePeriods
			(
				long defaultMinTimeZeroDifference
				,long defaultMaxTimeZeroDifference
				,long defaultDispatchTimeDifference
				,long defaultEarlyDifference
				,long defaultLateDifference
			)
	{
		minTimeZeroDifference = defaultMinTimeZeroDifference;
		maxTimeZeroDifference = defaultMaxTimeZeroDifference;
		dispatchTimeDifference = defaultDispatchTimeDifference;
		earlyDifference = defaultEarlyDifference;
		lateDifference = defaultLateDifference;
	}

	public long getMinTimeZeroDifference()
	{
		return minTimeZeroDifference;
	}

	public long getMaxTimeZeroDifference()
	{
		return maxTimeZeroDifference;
	}
	public long getDispatchTimeDifference()
	{
		return dispatchTimeDifference;
	}
	public void setMinTimeZeroDifference(long minTimeZeroDifference)
	{
		this.minTimeZeroDifference = minTimeZeroDifference;
	}
	public void setMaxTimeZeroDifference(long maxTimeZeroDifference)
	{
		this.maxTimeZeroDifference = maxTimeZeroDifference;
	}
	public void setDispatchTimeDifference(long dispatchTimeDifference)
	{
		this.dispatchTimeDifference = dispatchTimeDifference;
	}
	public long getEarlyDifference()
	{
		return earlyDifference;
	}
	public void setEarlyDifference(long earlyDifference)
	{
		this.earlyDifference = earlyDifference;
	}

	public long getLateDifference()
	{
		return lateDifference;
	}

	public void setLateDifference(long lateDifference)
	{
		this.lateDifference = lateDifference;
	}

	/**
	 * Returns an independent instance whose setters do not affect this one. Subclasses cannot
	 * override it because it is final.
	 */
	public final SkillScorePeriods createCopy()
	{
		return
			new SkillScorePeriods
				(minTimeZeroDifference
					,maxTimeZeroDifference
					,dispatchTimeDifference
					,earlyDifference
					,lateDifference);
	}

	/**
	 * Checks for the equality of two <code>SkillScorePeriods</code> object.
	 *
	 * @param o Object that is checked for equality with this object.
	 * @return <code>true</code> if <code>o</code> is equal to this object, <code>false</code> else.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// instanceof rather than getClass, so subclass instances with the same values compare
		// equal.
		if (!(o instanceof SkillScorePeriods)) return false;

		final SkillScorePeriods periods = (SkillScorePeriods)o;

		if (minTimeZeroDifference != periods.minTimeZeroDifference) return false;
		if (maxTimeZeroDifference != periods.maxTimeZeroDifference) return false;
		if (dispatchTimeDifference != periods.dispatchTimeDifference) return false;
		if (earlyDifference != periods.earlyDifference) return false;
		if (lateDifference != periods.lateDifference) return false;

		return true;
	}

	public int hashCode()
	{
		int result = (int)(minTimeZeroDifference ^ (minTimeZeroDifference >>> 32));
		result = 31 * result + (int)(maxTimeZeroDifference ^ (maxTimeZeroDifference >>> 32));
		result = 31 * result + (int)(dispatchTimeDifference ^ (dispatchTimeDifference >>> 32));
		result = 31 * result + (int)(earlyDifference ^ (earlyDifference >>> 32));
		result = 31 * result + (int)(lateDifference ^ (lateDifference >>> 32));
		return result;
	}
}
