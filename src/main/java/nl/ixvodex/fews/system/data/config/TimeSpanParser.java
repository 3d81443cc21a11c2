/*
 * Reads a time span from a unit attribute and optional multiplier and divider attributes of the
 * current StAX element. Fixed-length units are converted to millis and expressed in the largest
 * unit that fits, down to seconds; units without a fixed length keep their unit and the
 * multiplier.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;

public class TimeSpanParser {

    private TimeSpanParser() {
    }

    public static TimeSpan parse(ConfigFile configFile, XMLStreamReader reader) throws ParseException {

        String timeUnitText = null;
        // Both default to 1, so a span with only a unit is one of that unit.
        int multiplier = 1, divider = 1;

        int n = reader.getAttributeCount();
        for (int i = 0; i < n; i++) {

            String attributeName = reader.getAttributeName(i).getLocalPart();
            String attributeValue = reader.getAttributeValue(i);

            if (TextUtils.equals(attributeName, "unit"))
                timeUnitText = attributeValue;
            else if (TextUtils.equals(attributeName, "multiplier"))
                multiplier = TextUtils.parseInt(attributeValue);
            else if (TextUtils.equals(attributeName, "divider"))
                divider = TextUtils.parseInt(attributeValue);
            else
                throw new ParseException("Unknown attribute " + attributeName + " in time span at " + reader.getLocation() + '\n' + configFile, 0);
        }

        if (timeUnitText == null)
            throw new ParseException("Unit is a required element " + reader.getLocation() + '\n' + configFile, 0);

        final TimeUnit timeUnit = TimeUnit.get(timeUnitText);
        if (timeUnit == null)
            throw new ParseException("Unknown time unit" + timeUnitText + " at  " + reader.getLocation() + '\n' + configFile, 0);

        // units without a constant length report Long.MIN_VALUE millis
        if (timeUnit.getMillis() == Long.MIN_VALUE) {
            // A divider cannot be applied to a unit of varying length, so any value other than 1
            // fails.
            if (divider != 1)
                throw new ParseException("Time step divider not supported for " + timeUnitText, 0);
            return TimeSpan.getInstance(timeUnit, multiplier);
        } else {
            // Integer division drops any remainder; a 3600000-millis unit with multiplier 3 and
            // divider 2 gives 5400000 millis, which is not a whole number of hours, so a smaller
            // unit is looked for.
            long millis = timeUnit.getMillis() * multiplier;
            millis /= divider;
            // try to find a whole number in a larger unit (e.g. 3600000 millis --> 1 hour)
            TimeUnit unit = TimeUnit.getLargestUnit(millis, TimeUnit.SECOND);
            // The count is cast to int, so the span is the chosen unit times this truncated count.
            return TimeSpan.getInstance(unit, (int)(millis / unit.getMillis()));
        }
    }
}
