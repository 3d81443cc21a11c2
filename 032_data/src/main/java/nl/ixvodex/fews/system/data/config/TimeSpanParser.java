/*
 * Turns the attributes of a time span element in an XML configuration stream into a TimeSpan. It
 * reads unit, multiplier and divider, defaulting both numbers to 1. It rejects unknown attributes,
 * a missing unit and a unit name that TimeUnit does not know. Units without a fixed length in
 * millis are kept as is, and fixed-length spans are converted to millis and re-expressed in a unit
 * chosen by TimeUnit.
 */
package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;

final class TimeSpanParser {
	private TimeSpanParser() {
	}

	static TimeSpan parse(final AutoCloseableXMLStreamReader reader) throws Exception {

		String unitName = null;
		int multiplier = 1;
		int divider = 1;

		for (int attr = 0, attributeCount = reader.getAttributeCount(); attr < attributeCount; attr++) {
			String name = reader.getAttributeName(attr).getLocalPart();
			String value = reader.getAttributeValue(attr);

			if (TextUtils.equals(name, "unit")) unitName = value;
			else if (TextUtils.equals(name, "multiplier")) multiplier = TextUtils.parseInt(value);
			else if (TextUtils.equals(name, "divider")) divider = TextUtils.parseInt(value);
			else throw reader.configError("Unknown attribute %s in time span at %s", name, reader);
		}

		if (unitName == null)
		   throw reader.configError("Unit is a required element for %s", reader.getLocalName());

		TimeUnit unit = TimeUnit.get(unitName);
		if(unit == null)
			throw reader.configError("Unknown time unit %s for %s", unitName, reader.getLocalName());

		// Long.MIN_VALUE marks a unit with no fixed length in millis; such a span cannot be
		// divided, so only the multiplier is applied.
		if (unit.getMillis() == Long.MIN_VALUE) {
			if (divider != 1) throw reader.configError("Time step divider not supported for %s for %s", unitName, reader.getLocalName());
			return TimeSpan.getInstance(unit, multiplier);
		}

		// The long millis value keeps the product in long arithmetic, and the division truncates:
		// if the unit's millis is 60000, multiplier 90 and divider 2 give 2,700,000 ms.
		long millis = multiplier * unit.getMillis() / divider;
		TimeUnit largestUnit = TimeUnit.getLargestUnit(millis, TimeUnit.SECOND);
		// The count is the millis divided by the chosen unit's millis, truncated and cast to int.
		return TimeSpan.getInstance(largestUnit, (int)(millis / largestUnit.getMillis()));
	}
}
