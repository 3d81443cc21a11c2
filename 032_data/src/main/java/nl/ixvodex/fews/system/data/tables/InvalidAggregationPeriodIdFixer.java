/*
 * Maps aggregation period ids written in an invalid form to the ids that RelativePeriod produces
 * itself. The static block registers a fixed set of periods. For each one, it keys the invalid id
 * built by getInvalidId to the period's own getId(). fix() then leaves ids that start with a known
 * TimeUnit char id unchanged and translates registered invalid ids through the map. Anything else
 * is logged as an error and mapped to null.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

public final class InvalidAggregationPeriodIdFixer {
    private static final Logger log = Logger.getLogger(InvalidAggregationPeriodIdFixer.class);
    /**
     * Written only during class initialization and afterwards only read by fix; if two periods
     * produced the same invalid id, the later registration would replace the earlier one.
     */
    private static final Map<String, String> invalidAggregationPeriodIdFixes = new HashMap<String, String>();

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

    private InvalidAggregationPeriodIdFixer() {

    }

    private static void register(RelativePeriod aggregationPeriod) {
        invalidAggregationPeriodIdFixes.put(getInvalidId(aggregationPeriod), aggregationPeriod.getId());
    }

    private static String getInvalidId(RelativePeriod aggregationPeriod) {
        long relativeStartTime = aggregationPeriod.getRelativeStartTime();
        long relativeEndTime = aggregationPeriod.getRelativeEndTime();

        // Get the largest unit small enough to represent the interval
        final TimeUnit largestUnit = TimeUnit.getLargestUnit(relativeStartTime, relativeEndTime, TimeUnit.MINUTE);

        // And construct the invalid id of the relative period
        return largestUnit.getCharId() + (relativeStartTime / largestUnit.getMillis()) +
               "_" + (relativeEndTime / largestUnit.getMillis());
    }

    public static String fix(final String id) {
        if(id == null || id.isEmpty()) {
            return null;
        }
        // A first char that is a valid unit char id marks the id as already valid, so it is
        // returned without a map lookup.
        final TimeUnit unit = TimeUnit.getByCharId(id.charAt(0));
        if (unit != null) {
            return id;
        }
        String res = invalidAggregationPeriodIdFixes.get(id);
        if(res != null) {
            return res;
        }
        // Unrecognised ids give null, just like null or empty input, so callers must handle a null
        // result.
        log.error("DataStore.Error: Invalid aggregation period id " + id);
        return null;
    }
}
