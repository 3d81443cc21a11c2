/*
 * Translates aggregation period ids in an older, invalid encoding into the encoded form of a
 * RelativePeriod. The static block registers each known period, keyed by the id the old scheme
 * would have produced for it. fix passes valid ids through and looks the others up in that table.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class InvalidEncodedAggregationPeriodFixer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Keys come from getInvalidId and values from getEncoded of the same period; only the static
     * block writes it and only fix reads it.
     */
    private static final Map<String, String> invalidEncodedAggregationPeriodFixes = new HashMap<String, String>();

    private InvalidEncodedAggregationPeriodFixer() {
    }

    private static void register(final RelativePeriod period) {
        invalidEncodedAggregationPeriodFixes.put(getInvalidId(period), period.getEncoded());
    }

    private static String getInvalidId(final RelativePeriod period) {
        final long relativeStartTime = period.getRelativeStartTime();
        final long relativeEndTime = period.getRelativeEndTime();
        final TimeUnit largestUnit = TimeUnit.getLargestUnit(relativeStartTime, relativeEndTime, TimeUnit.MINUTE);
        // The old id is the largest unit's char id, then the start and the end each divided by
        // that unit's millis, joined by an underscore; integer division drops any remainder.
        return largestUnit.getCharId() + relativeStartTime / largestUnit.getMillis() + "_" + relativeEndTime / largestUnit.getMillis();
    }

    @Nullable
    public static String fix(@Nullable final String id) {
        if (id == null || id.isEmpty())
            return null;

        // An id that starts with a known unit char id counts as already valid and is returned
        // without a table lookup.
        if (TimeUnit.getByCharId(id.charAt(0)) != null)
            return id;

        final String fixedId = invalidEncodedAggregationPeriodFixes.get(id);
        if (fixedId != null) {
            return fixedId;
        } else {
            // An id that is neither valid nor registered is logged and gives null, so callers must
            // handle a missing period.
            log.error("DataStore.Error: Invalid aggregation period id {}", id);
            return null;
        }
    }

    static {
        register(new RelativePeriod(-3600000L, 0L));
        register(new RelativePeriod(-7200000L, 0L));
        register(new RelativePeriod(-10800000L, 0L));
        register(new RelativePeriod(-14400000L, 0L));
        register(new RelativePeriod(-14400000L, 3600000L));
        register(new RelativePeriod(-18000000L, 0L));
        register(new RelativePeriod(-21600000L, 0L));
        register(new RelativePeriod(-39600000L, 0L));
        register(new RelativePeriod(-43200000L, 0L));
        register(new RelativePeriod(-82800000L, 0L));
        register(new RelativePeriod(-86400000L, 0L));
        register(new RelativePeriod(0L, 864000000L));
    }
}
