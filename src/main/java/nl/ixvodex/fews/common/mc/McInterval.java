/*
 * Immutable span of time held as a signed number of milliseconds. It can be built from two Dates,
 * from seconds as a Double, or from milliseconds, and it shifts Dates forward or back by that
 * span. Equality, hashing and ordering all compare only the millisecond count.
 */
package nl.ixvodex.fews.common.mc;

import java.io.Serializable;
import java.util.Date;

public final class McInterval implements Comparable<McInterval>, Serializable {
	private static final long serialVersionUID = 3725877059807081621L;
	private final long myDiff;

	public McInterval(final Date start, final Date end) {
		// An end before start gives a negative interval.
		this(end.getTime() - start.getTime());
	}

	public McInterval(final Double d) {
		// Seconds are scaled to milliseconds and cut toward zero, so 1.2345 becomes 1234. A null
		// argument throws on unboxing.
		this((long) (d * 1000.0));
	}

	public McInterval(final long diff) {
		myDiff = diff;
	}

	public long getTime() {
		return myDiff;
	}

	public Double toDouble() {
		return getTime() / 1000.0;
	}

	public Date after(Date date) {
		return new Date(date.getTime() + myDiff);
	}

	public Date before(Date date) {
		return new Date(date.getTime() - myDiff);
	}
	@Override
	public int compareTo(final McInterval other) {
		if (getTime() < other.getTime()) {
			return -1;
		} else if (getTime() > other.getTime()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof McInterval)) {
			return super.equals(o);
		}

		if (getTime() != ((McInterval) o).getTime()) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int as Long.hashCode does, in line with equals comparing getTime.
		return (int) getTime() ^ (int) (getTime() >> 32);
	}

	@Override
	public String toString() {
		return Long.toString(getTime()) + "ms";
	}
}
