/*
 * Builds Elasticsearch filters that select records by time period and, optionally, by area.
 * createPeriodFilter ORs three range conditions on startTime and endTime, and
 * createPeriodAndAreaFilter ANDs that result with a term filter on areaId when one is given.
 */
package nl.ixvodex.archive.client;

import nl.ixvodex.util.Period;

import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.TermFilterBuilder;

public class ElasticSearchFilterUtil {
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";

    /**
     * With a null areaId the result is an AND holding only the period filter; with areaId "A" a
     * record must also have areaId exactly "A".
     */
    public static AndFilterBuilder createPeriodAndAreaFilter(Period period, String areaId) {

        OrFilterBuilder periodFilter = createPeriodFilter(period);
        AndFilterBuilder filter = FilterBuilders.andFilter(periodFilter);

        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }

        return filter;
    }

    /**
     * Matches records that start within the period, end within the period, or span the whole period.
     */
    public static OrFilterBuilder createPeriodFilter(Period period) {
        // First case: startTime lies within the period, so a record 12..30 matches for period
        // 10..20; a nested AND with one child acts as that range alone.
        AndFilterBuilder postFilter1 = FilterBuilders.andFilter(
                FilterBuilders.rangeFilter(START_TIME).from(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(START_TIME).to(period.getEndTime())));

        // Second case: endTime lies within the period, e.g. a record 5..15 for period 10..20.
        AndFilterBuilder postFilter2 = FilterBuilders.andFilter(
                FilterBuilders.rangeFilter(END_TIME).from(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(END_TIME).to(period.getEndTime())));

        // Third case catches records that start before and end after the period, e.g. 5..25 for
        // period 10..20, which neither of the first two cases matches.
        AndFilterBuilder postFilter3 = FilterBuilders.andFilter(
                FilterBuilders.rangeFilter(START_TIME).to(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(END_TIME).from(period.getEndTime())));

        return FilterBuilders.orFilter(postFilter1, postFilter2, postFilter3);
    }
}
