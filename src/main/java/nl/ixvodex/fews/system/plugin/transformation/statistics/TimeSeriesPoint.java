package nl.ixvodex.fews.system.plugin.transformation.statistics;

/**
 * One value of a statistics result at its time, as Statistics.populateDataInTimeSeriesArrays
 * puts it into the output arrays.
 */
public class TimeSeriesPoint {
	private final long time;
	private final float value;

	public TimeSeriesPoint(long time, float value) {
		this.time = time;
		this.value = value;
	}

	public long getTime() {
		return time;
	}

	public float getValue() {
		return value;
	}
}
