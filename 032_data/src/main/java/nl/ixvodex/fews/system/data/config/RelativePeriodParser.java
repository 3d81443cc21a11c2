/*
 * Builds a RelativePeriod from the attributes of the current XML element. It reads unit, start and
 * end, rejects any other attribute except the two ignored overrulable flags, looks the unit up as
 * a TimeUnit, and multiplies both bounds by that unit's length in milliseconds.
 */
package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;

public final class RelativePeriodParser {

    private RelativePeriodParser()
    {
    }

    public static RelativePeriod parse(AutoCloseableXMLStreamReader reader) throws Exception {
        String unit = null;
        // Start and end default to 1 unit when their attributes are absent.
        int start = 1;
        int end = 1;
        for (int i = 0, length = reader.getAttributeCount(); i < length; i++) {
            String name = reader.getAttributeName(i).getLocalPart();
            String value = reader.getAttributeValue(i);
            if (TextUtils.equals(name, "unit")) {
                unit = value;
            } else if (TextUtils.equals(name, "start")) {
                start = TextUtils.parseInt(value);
            } else if (TextUtils.equals(name, "end")) {
                end = TextUtils.parseInt(value);
            } else if (TextUtils.equals(name, "startOverrulable") || TextUtils.equals(name, "endOverrulable")) {
                //these attributes are accepted but ignored
            } else {
                throw reader.configError("Unknown attribute %s in %s", name, reader.getLocalName());
            }
        }

        // Checked after the loop, so the unit attribute may appear in any position among the
        // attributes.
        if (unit == null)
            throw reader.configError("Unit is a required element for %s", reader.getLocalName());
        final TimeUnit timeUnit = TimeUnit.get(unit);
        if (timeUnit == null)
            throw reader.configError("Unknown time unit %s for %s", unit, reader.getLocalName());

        final long duration = timeUnit.getMillis();
        // The int bounds are widened to long before multiplying, so the product cannot overflow as
        // int; for example, a unit of 1000 ms with start -2 and end 3 gives a period from -2000 to
        // 3000.
        return new RelativePeriod(start * duration, end * duration);
    }
}
