package nl.ixvodex.lib.hymos.transferdb;

/**
 * Splits decimal degrees into whole degrees, minutes and seconds, rounded to the nearest second:
 * 52.0917 gives 52, 5 and 30; -4.1192 gives -4, 7 and 9. The degrees carry the sign, minutes and
 * seconds are never negative.
 */
public class LatLonConvert {
	private final double degree;
	private final int minute;
	private final int second;

	public LatLonConvert(double decimalDegrees) {
		long totalSeconds = Math.round(Math.abs(decimalDegrees) * 3600d);
		long wholeDegrees = totalSeconds / 3600;
		degree = decimalDegrees < 0 ? -(double) wholeDegrees : wholeDegrees;
		minute = (int) (totalSeconds % 3600 / 60);
		second = (int) (totalSeconds % 60);
	}

	public double getDegree() {
		return degree;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
}
