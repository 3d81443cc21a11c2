/*
 * Holds one limit breach: type, optional subtype, limit, offending value, time, a label code and
 * an optional comment. It formats itself into a readable details string for validation logs. Times
 * are printed in GMT with a formatter cached per thread. A nonzero label code becomes a State or
 * OutOfDetectionRangeFlag name.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.Locale;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;

final class Violation {

	static final Clasz<Violation> clasz = Clasz.get(Violation.class);

	/**
	 * One formatter per thread, fixed to GMT and the default locale, and its size function is
	 * handed to the cache.
	 */
	private static final ThreadLocalCache<FastDateFormat> DATE_FORMAT_CACHE =
			ThreadLocalCache.withInitial(() -> FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z",
			                                                              TimeZoneUtils.GMT,
			                                                              Locale.getDefault(),
			                                                              null),//日期转换  "yyyy-MM-dd HH:mm:ss z"
			                             FastDateFormat::getMemorySize);

	private final        String type;
	@Nullable
	private final        String subType;
	private final        float  limit;
	private final        float  value;
	private final        long   time;
	private final        byte   labelType;
	@Nullable
	private final        String comment;

	Violation(final String type, @Nullable final String subType, final float limit, final float value, final long time, final byte labelType, @Nullable final String comment) {
		// type must be non-null and must not contain a space.
		Arguments.require.notNull(type).equals(-1, type.indexOf(' '));
		this.type = type;
		this.subType = subType;
		this.limit = limit;
		this.value = value;
		this.time = time;
		this.labelType = labelType;
		this.comment = comment;
	}

	public String getType() {
		return type;
	}

	String getSubType() {
		return subType != null ? subType : "";
	}

	public float getValue() {
		return value;
	}

	/**
	 * Builds, for example, "value 12.5 above limit value 10.0 at <GMT time>" for value 12.5, limit
	 * 10.0 and subtype "max". A subtype of "min" in any case gives "below", any other subtype
	 * gives "above", and no subtype gives just "limit value". The label and comment are appended
	 * only when present.
	 */
	public String getDetails() {
		StringBuilder sb = new StringBuilder("value ");
		sb.append(value);
		if (subType != null) {
			if (subType.equalsIgnoreCase("min")) {
				sb.append(" below limit value ");
			} else {
				sb.append(" above limit value ");
			}
		} else {
			sb.append(" limit value ");
		}
		sb.append(limit);
		sb.append(" at ");
		sb.append(DATE_FORMAT_CACHE.get().format(time));
		String label = getLabel(labelType);
		if (label != null) {
			sb.append(" ,");
			sb.append(label);
		}
		if (comment != null) {
			sb.append(", ");
			sb.append(comment);
		}
		return sb.toString();
	}

	@Nullable
	private static String getLabel(final byte labelType) {
		if (labelType == 0xffffff80) {
			return null;
		}
		if (labelType == 0) {
			return null;
		}
		if (labelType > 0) {
			return State.get(labelType).toString();
		}
		return OutOfDetectionRangeFlag.get((byte)-labelType).toString();
	}
}
