/*
 * Holds one failed limit check on a time series value: a required type, an optional subtype, the
 * limit, the value found and the time in milliseconds. getDetails turns these into one readable
 * sentence. A subtype of "min" reads as "below" the limit, any other subtype as "above", and no
 * subtype as neither.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class Violation {
	/**
	 * Shared zero-length array for callers that find no violations.
	 */
	static final Violation[] EMPTY_ARRAY = new Violation[0];

	/**
	 * Formats with the JVM's default time zone, since none is set.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String type;
	private String subType;
	private float limit;
	private float value;
	private long time;

	public Violation(final String type, final float limit, final float value, final long time) {
		// No subtype, so getDetails writes neither "below" nor "above".
		this(type, null, limit, value, time);
	}

	public Violation(final String type, final String subType, final float limit, final float value, final long time) {
		// Only the type is checked for null; a null subtype is allowed and read as absent.
		if (type == null) throw new IllegalArgumentException("type == null");
		this.type = type;
		this.subType = subType;
		this.limit = limit;
		this.value = value;
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		// A missing subtype comes back as an empty string, never null.
		if (subType != null) {
			return subType;
		}
		else {
			return "";
		}
	}

	public float getValue() {
		return value;
	}

	public String getDetails() {
		final StringBuffer buffer = new StringBuffer("value ");
		buffer.append(value);
		if (subType != null) {
			// The match ignores case, so "MIN" and "Min" also read as below; every other non-null
			// subtype reads as above.
			if (subType.equalsIgnoreCase("min")) {
				buffer.append(" below limit value ");
			}
			else {
				buffer.append(" above limit value ");
			}
		}
		else {
			buffer.append(" limit value ");
		}
		// For example, value 5.0, subtype "max" and limit 3.0 give "value 5.0 above limit value
		// 3.0 at " followed by the formatted time.
		buffer.append(limit);
		buffer.append(" at ");
		buffer.append(dateFormat.format(new Date(time)));
		return buffer.toString();
	}

}
