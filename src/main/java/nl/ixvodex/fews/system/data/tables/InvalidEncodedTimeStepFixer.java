/*
 * Rewrites "CTS_" time step ids into the encoding of a SimpleEquidistantTimeStep when the unit has
 * a fixed length and the zone has no daylight saving time. The new step is built from the span's
 * millis and the zone's raw offset; any other id is returned unchanged.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class InvalidEncodedTimeStepFixer {
    private InvalidEncodedTimeStepFixer() {
    }

    @Nullable
    public static String fix(@Nullable final String id) {
        if (id == null)
            return null;
        if (!id.startsWith("CTS_"))
            return id;
        // A bare prefix has no unit char, so it is kept rather than reaching charAt on an empty
        // string.
        if (id.length() == "CTS_".length())
            return id;
        try {
            final int indexOf = id.indexOf('_', "CTS_".length());
            final String unitEncoded = indexOf == -1 ? id.substring("CTS_".length()) : id.substring("CTS_".length(), indexOf);
            final TimeSpan timeSpan = TimeSpan.getInstance(TimeUnit.getByCharId(unitEncoded.charAt(0)));

            // A span whose minimum and maximum millis differ has no single length, so it can't
            // become a fixed step.
            if (timeSpan.getMinimumMillis() != timeSpan.getMaximumMillis())
                return id;

            final String zoneId = indexOf == -1 ? null : id.substring(indexOf + "_".length());
            // Without a zone suffix, GMT is used.
            final TimeZone zone = zoneId == null ? TimeZoneUtils.GMT : TimeZoneUtils.parseTimeZone(zoneId);
            if (zone.useDaylightTime())
                return id;

            return SimpleEquidistantTimeStep.getInstance(timeSpan.getMillis(), zone.getRawOffset()).getEncoded();
        } catch (final Exception ignored) {
            return id;
        }
    }
}
