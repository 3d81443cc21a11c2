/*
 * Reads a relative period from the attributes of the current element of a StAX reader and turns a
 * unit with start and end counts into a RelativePeriod in milliseconds.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

public class RelativePeriodParser {
	private RelativePeriodParser() {
	}

	public static RelativePeriod parse(ConfigFile configFile, XMLStreamReader reader) throws ParseException {

		String timeUnitText = null;
		// Start and end each default to 1 when their attribute is absent, so a period with only a
		// unit spans from one unit to one unit.
		int start = 1, end = 1;
		
		int n = reader.getAttributeCount();
		for (int i = 0; i < n; i++) {

			String attributeName = reader.getAttributeName(i).getLocalPart();
			String attributeValue = reader.getAttributeValue(i);

			// Any attribute other than unit, start or end fails the parse instead of being
			// ignored.
			if (TextUtils.equals(attributeName, "unit"))
				timeUnitText = attributeValue;
			else if (TextUtils.equals(attributeName, "start"))
				start = TextUtils.parseInt(attributeValue);
			else if (TextUtils.equals(attributeName, "end"))
				end = TextUtils.parseInt(attributeValue);
			else
				throw new ParseException("Unknown attribute " + attributeName + " in period at " + reader.getLocation()
						+ '\n' + configFile, 0);
		}

		if (timeUnitText == null)
			throw new ParseException("Unit is a required element " + reader.getLocation() + '\n' + configFile, 0);

		final TimeUnit timeUnit = TimeUnit.get(timeUnitText);
		if (timeUnit == null)
			throw new ParseException("Unknown time unit" + timeUnitText + " at  " + reader.getLocation() + '\n' + configFile, 0);

		final long stepMillis = timeUnit.getMillis();
		// Each count is multiplied by the unit length; the int is widened to long first, so large
		// counts do not overflow int. With a unit of 3600000 millis, start -2 and end 0 give a
		// period from -7200000 to 0.
		return new RelativePeriod(start * stepMillis, end * stepMillis);
	}
}
