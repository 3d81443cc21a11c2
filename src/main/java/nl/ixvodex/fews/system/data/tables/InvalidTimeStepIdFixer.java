/*
 * Rebuilds time step ids that start with "CTS_" through SimpleEquidistantTimeStep, so units of
 * fixed length yield that class's id with the time zone's raw offset. Any other id, a bare "CTS_",
 * a variable-length unit or a parse failure returns the input unchanged.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.TimeZone;

import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class InvalidTimeStepIdFixer {

    private InvalidTimeStepIdFixer() {

    }

    public static String fix(final String id) {
        if(id == null) return null;
        if(!id.startsWith("CTS_")) return id;
        if(id.length() == "CTS_".length()) return id;
        try {
            // make sure id is canonical time step id (or timezone aware one)
            final int tzPos = id.indexOf('_', "CTS_".length());
            // The text between "CTS_" and the next underscore is the length part, and whatever
            // follows that underscore is the time zone id.
            final String lengthId = tzPos == -1 ? id.substring("CTS_".length()) : id.substring("CTS_".length(), tzPos);
            final TimeUnit unit = TimeUnit.getByCharId(lengthId.charAt(0));
            final TimeSpan timeSpan = TimeSpan.getInstance(unit);
            // Units whose span varies have no single millisecond length, so their ids are kept as
            // given.
            if(timeSpan.getMinimumMillis() != timeSpan.getMaximumMillis()) return id;
            final String timeZoneId = tzPos == -1 ? null : id.substring(tzPos + "_".length());
            final TimeZone timeZone = timeZoneId == null ? TimeZoneUtils.GMT : TimeZoneUtils.parseTimeZone(timeZoneId);
            // Without a zone part GMT is used, and only the raw offset reaches the new id.
            return SimpleEquidistantTimeStep.getInstance(timeSpan.getMillis(), timeZone.getRawOffset()).getId();
        } catch (Exception e) {
            // Any exception, including a malformed length part, falls back to the original id
            // rather than failing.
            return id;
        }
    }
}
