/*
 * Defines three fixed forecast priority levels, each with a name and an int value. A priority is
 * looked up from its name case-insensitively. The value written to the database is the int value
 * minus one.
 */
package nl.ixvodex.fews.system.data.runs;

public class ForecastPriority {
	private String name;
	private int value;

	/*
	The numeric value as stored in the database is the value used in this class minus one.
	*/

	public static final int LOW_INT = 0;
	public static final String LOW_NAME = "Low";
	public final static int NORMAL_INT = 1;
	public final static String NORMAL_NAME = "Normal";
	public final static int HIGH_INT = 2;
	public final static String HIGH_NAME = "High";

	public final static ForecastPriority LOW = new ForecastPriority(LOW_NAME, LOW_INT);
	public final static ForecastPriority NORMAL = new ForecastPriority(NORMAL_NAME, NORMAL_INT);
	public final static ForecastPriority HIGH = new ForecastPriority(HIGH_NAME, HIGH_INT);

	/**
	 * Protected, so new instances come only from this class, a subclass or the package, rather
	 * than through getForecastPriority.
	 */
	protected ForecastPriority(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public static ForecastPriority getForecastPriority(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null.");
		}

		// Matching ignores case, so "high" and "HIGH" both give HIGH.
		if (name.equalsIgnoreCase(LOW_NAME)) {
			return LOW;
		} else if (name.equalsIgnoreCase(NORMAL_NAME)) {
			return NORMAL;
		} else if (name.equalsIgnoreCase(HIGH_NAME)) {
			return HIGH;
		}

		// Any other name throws instead of returning null.
		throw new IllegalArgumentException("Not a valid name for a forecast priority.");
	}

	@Override
	public String toString() {
		return name + ':' + value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int getValueForDb() {
		// For example, LOW (0) is stored as -1, NORMAL (1) as 0 and HIGH (2) as 1.
		return value - 1;
	}

}
