package nl.ixvodex.fews.system.data;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Supplies the current time, which is the water coach time when that has been set.
 */
public final class VirtualTime {
	/**
	 * Long.MIN_VALUE marks "not set", so setting that value clears the water coach time.
	 */
	private static final AtomicLong waterCoachTimeMillis = new AtomicLong(Long.MIN_VALUE);

	private VirtualTime(){}

	/**
	 * @return water coach time if set or otherwise the system time as defined by java.lang.System.currentTimeMillis().
	 */
	public static long currentTimeMillis() {
		// Read once, so the check and the return use the same value if another thread sets it
		// meanwhile.
		long time = waterCoachTimeMillis.get();
		if (time != Long.MIN_VALUE)
			return time;
		else
			return System.currentTimeMillis();
	}

	public static void setWaterCoachTime(long time) {
		waterCoachTimeMillis.set(time);
	}

	public static boolean isWaterCoachTimeSet() {
		return waterCoachTimeMillis.get() != Long.MIN_VALUE;
	}

	public static void clearWaterCoachTime() {
		setWaterCoachTime(Long.MIN_VALUE);
	}
}
