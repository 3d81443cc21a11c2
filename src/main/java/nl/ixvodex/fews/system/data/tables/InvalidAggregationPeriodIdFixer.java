/*
 * Maps aggregation period ids in one known invalid form to the ids of the matching RelativePeriod
 * values, using a table built once when the class loads. The static block registers a fixed set of
 * periods, each keyed by the string getInvalidId derives from it. fix looks in that table for ids
 * it does not already accept.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

public class InvalidAggregationPeriodIdFixer {
    private static final Logger log = Logger.getLogger(InvalidAggregationPeriodIdFixer.class);
    /**
     * Declared before the static block so that it already exists when register runs during class
     * initialisation.
     */
    private static final Map<String, String> invalidAggregationPeriodIdFixes = new HashMap<String, String>();

    static {
        register(new RelativePeriod(-3600000L, 0L));
        register(new RelativePeriod(-7200000L, 0L));
        register(new RelativePeriod(-10800000L, 0L));
        register(new RelativePeriod(-14400000L, 0L));
        register(new RelativePeriod(-18000000L, 0L));
        register(new RelativePeriod(-21600000L, 0L));
        register(new RelativePeriod(-39600000L, 0L));
        register(new RelativePeriod(-43200000L, 0L));
        register(new RelativePeriod(-82800000L, 0L));
        register(new RelativePeriod(-86400000L, 0L));
        register(new RelativePeriod(0L, 864000000L));
    }

    private InvalidAggregationPeriodIdFixer() {
    }

    private static void register(RelativePeriod aggregationPeriod) {
        invalidAggregationPeriodIdFixes.put(getInvalidId(aggregationPeriod), aggregationPeriod.getId());
    }

    private static String getInvalidId(RelativePeriod aggregationPeriod) {
        final long relativeStartTime = aggregationPeriod.getRelativeStartTime();
        final long relativeEndTime = aggregationPeriod.getRelativeEndTime();
        final TimeUnit largestUnit = TimeUnit.getLargestUnit(relativeStartTime, relativeEndTime, TimeUnit.MINUTE);
        // The key is the unit's char id, then the start and the end each divided by that unit's
        // millis, joined by an underscore. The unit comes from TimeUnit.getLargestUnit, with
        // MINUTE passed as the lower bound.
        return largestUnit.getCharId() + relativeStartTime / largestUnit.getMillis() + "_" + relativeEndTime / largestUnit.getMillis();
    }

    /**
     * Returns null for null, and the id unchanged when its first character is a TimeUnit char id.
     * Otherwise it returns the registered replacement, or logs an error and returns null when
     * there is none.
     */
    public static String fix(final String id) {
        if (id == null) return null;
        final TimeUnit unit = TimeUnit.getByCharId(id.charAt(0));
        if (unit != null) return id;
        final String res = invalidAggregationPeriodIdFixes.get(id);
        if (res != null) return res;
        log.error("DataStore.Error: Invalid aggregation period id " + id);
        return null;
    }
}
