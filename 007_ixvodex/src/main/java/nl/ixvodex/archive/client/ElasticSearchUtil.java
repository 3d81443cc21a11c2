/*
 * Builds Elasticsearch bool queries that select archive records by time overlap, area, source and
 * time series identity. It also has two small helpers: one joins qualifier ids into a single
 * string and one maps a time series type name to an integer code. Exact-match conditions go into
 * filter clauses, which restrict hits without affecting scores. Alternatives are should clauses
 * inside a nested bool query. createPeriodAndAreaFilter builds on createPeriodFilter, and
 * createAreaSourceIdFilter adds clauses through addTermFilterToBoolQuery to a query the caller
 * passes in.
 */
package nl.ixvodex.archive.client;

import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetKey;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;

/**
 * Static methods for filter and query creation.
 */
public final class ElasticSearchUtil
{
    /**
     * Index field names compared by the range queries; START_TIME and END_TIME bound each stored
     * record in createPeriodFilter.
     */
    public final static String START_TIME = "startTime";
    public final static String END_TIME = "endTime";
    public final static String TIME_ZERO = "timeZero";
    public final static String EXTERNAL_FORECAST_TIME = "externalForecastTime";
    public final static String ARCHIVE_TIME = "archiveTime";
    public final static String CREATION_TIME = "creationTime";
    public final static String DATASET_CREATION_TIME = "dataSetCreationTime";

    public final static int MAX_QUERY_SIZE = 10000;
    /**
     * Term fields for the optional source and area restrictions in createAreaSourceIdFilter;
     * AREA_ID is also used by createPeriodAndAreaFilter.
     */
    public final static String SOURCE_ID = "sourceId";
    public final static String AREA_ID = "areaId";

    private ElasticSearchUtil()
    {

    }

    /**
     * Joins the ids in array order with ";;;", so {"a","b","c"} gives "a;;;b;;;c" and a single id
     * comes back unchanged. An empty array gives "none", and a null array throws
     * NullPointerException at the length check.
     */
    public static String createQualifiersIdentifiers(String[] qualifiers)
    {
        if (qualifiers.length == 0)
            return "none";
        StringBuilder stringBuilder = new StringBuilder(100);
        for (int i = 0; i < qualifiers.length; i++)
        {
            String qualifier = qualifiers[i];
            if (i > 0)
                stringBuilder.append(";;;");
            stringBuilder.append(qualifier);
        }
        return stringBuilder.toString();
    }

    /**
     * Maps a type name to a code: "simulated forecasting", "simulated historical" and "temporary"
     * give 1, "external historical" gives 0 and "external forecasting" gives 2. Any other name
     * ends in the RuntimeException, whose message carries the rejected value.
     */
    public static int getArchiveTimeSeriesType(final String type)
    {
        if (TextUtils.equals("simulated forecasting", type))
            return 1;
        if (TextUtils.equals("simulated historical", type))
            return 1;
        if (TextUtils.equals("external historical", type))
            return 0;
        if (TextUtils.equals("external forecasting", type))
            return 2;
        if (TextUtils.equals("temporary", type))
            return 1;
        throw new RuntimeException("Unknown time series type found!" + type);
    }

    /**
     * Both parts are filter clauses, so a record must overlap the period and, when areaId is
     * non-null, carry exactly that areaId; a null areaId leaves the area unconstrained.
     */
    public static BoolQueryBuilder createPeriodAndAreaFilter(Period period, String areaId)
    {

        final BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(periodFilter);
        if (areaId != null)
            boolQueryBuilder = boolQueryBuilder.filter(QueryBuilders.termQuery(AREA_ID, areaId));
        return boolQueryBuilder;
    }

    /**
     * Overlap is expressed as three should clauses. Because periodFilter has no must or filter
     * clause, Elasticsearch requires at least one of them to match, and range bounds are
     * inclusive. Example with period 10 to 20: record 5 to 15 matches on endTime, 12 to 25 on
     * startTime, 5 to 25 only through the third clause, one ending exactly at 10 still matches,
     * and 1 to 5 matches none.
     */
    public static BoolQueryBuilder createPeriodFilter(Period period)
    {
        BoolQueryBuilder periodFilter = new BoolQueryBuilder();

        // start or end date lies inside the period
        final RangeQueryBuilder startTimeMatches = QueryBuilders.rangeQuery(START_TIME).from(period.getStartTime()).to(period.getEndTime());
        final RangeQueryBuilder endTimeMatches = QueryBuilders.rangeQuery(END_TIME).from(period.getStartTime()).to(period.getEndTime());

        // This is for the case of an object that starts BEFORE the period AND ends AFTER the period
        final RangeQueryBuilder startBeforePeriod = QueryBuilders.rangeQuery(START_TIME).to(period.getStartTime());
        final RangeQueryBuilder endAfterPeriod = QueryBuilders.rangeQuery(END_TIME).from(period.getEndTime());
        // Both bounds sit in filter clauses so a record must meet them together; as separate
        // should clauses either one alone would match.
        final BoolQueryBuilder timeBangInPeriod = new BoolQueryBuilder().filter(startBeforePeriod).filter(endAfterPeriod);

        // this is a combination of all filter options, matching every object that overlaps the period.
        periodFilter.should(startTimeMatches);
        periodFilter.should(endTimeMatches);
        periodFilter.should(timeBangInPeriod);

        return periodFilter;
    }

    /**
     * All seven unprefixed fields must equal the key's values. Unlike the TimeSeriesRecord
     * overloads, moduleInstanceId is always required here.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(TimeSeriesSetKey seriesSetKey)
    {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // check equality
        final TermQueryBuilder locationId = QueryBuilders.termQuery("locationId", seriesSetKey.getLocationId());
        final TermQueryBuilder parameterId = QueryBuilders.termQuery("parameterId", seriesSetKey.getParameterId());
        final TermQueryBuilder moduleInstanceId = QueryBuilders.termQuery("moduleInstanceId", seriesSetKey.getModuleInstanceId());
        final TermQueryBuilder timeStepId = QueryBuilders.termQuery("timeStepId", seriesSetKey.getTimeStepId());
        final TermQueryBuilder qualifierIds = QueryBuilders.termQuery("qualifierIds", seriesSetKey.getQualifierIds());
        final TermQueryBuilder ensembleId = QueryBuilders.termQuery("ensembleId", seriesSetKey.getEnsembleId());
        final TermQueryBuilder ensembleMemberId = QueryBuilders.termQuery("ensembleMemberId", seriesSetKey.getEnsembleMemberId());

        return boolQueryBuilder.filter(locationId).filter(parameterId).filter(moduleInstanceId).filter(timeStepId).filter(qualifierIds).filter(ensembleId).filter(ensembleMemberId);
    }

    /**
     * Leaves out locationId and ensembleMemberId, so every location and ensemble member of the
     * same forecast series matches. moduleInstanceId is only added when non-null; otherwise any
     * module instance matches.
     */
    public static BoolQueryBuilder createFilterForForecastTimeSeries(TimeSeriesRecord timeSeries)
    {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // check equality.
        final TermQueryBuilder parameterId = QueryBuilders.termQuery("timeSeries.parameterId", timeSeries.getParameterId());
        final TermQueryBuilder timeStepId = QueryBuilders.termQuery("timeSeries.timeStepId", timeSeries.getTimeStepId());
        final TermQueryBuilder qualifierIds = QueryBuilders.termQuery("timeSeries.qualifierIds", timeSeries.getQualifierIds());
        final TermQueryBuilder ensembleId = QueryBuilders.termQuery("timeSeries.ensembleId", timeSeries.getEnsembleId());

        BoolQueryBuilder filter = boolQueryBuilder.filter(parameterId).filter(timeStepId).filter(qualifierIds).filter(ensembleId);
        if (timeSeries.getModuleInstanceId() != null)
        {
            final TermQueryBuilder moduleInstanceId = QueryBuilders.termQuery("timeSeries.moduleInstanceId", timeSeries.getModuleInstanceId());
            filter = filter.filter(moduleInstanceId);
        }
        return filter;
    }

    /**
     * BoolQueryBuilder.filter appends to the same builder and returns it, so the caller's
     * mainQuery itself gains the range and term clauses and is what comes back. A null areaId or
     * sourceId adds nothing for that field.
     */
    public static BoolQueryBuilder createAreaSourceIdFilter(final String areaId, final String sourceId, final BoolQueryBuilder mainQuery, RangeQueryBuilder timeRangeFilter)
    {
        BoolQueryBuilder mainQueryBuilder = mainQuery.filter(timeRangeFilter);
        mainQueryBuilder = addTermFilterToBoolQuery(areaId, mainQueryBuilder, AREA_ID);
        return addTermFilterToBoolQuery(sourceId, mainQueryBuilder, SOURCE_ID);
    }

    /**
     * With a null term, mainQuery is returned untouched; either way the result is the instance
     * passed in.
     */
    public static BoolQueryBuilder addTermFilterToBoolQuery(final String term, final BoolQueryBuilder mainQuery, String key)
    {
        if (term != null)
            return mainQuery.filter(QueryBuilders.termQuery(key, term));
        return mainQuery;
    }

    /**
     * Same as createFilterForForecastTimeSeries but also fixes locationId and ensembleMemberId,
     * giving a match on a single series.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(final TimeSeriesRecord timeSeries)
    {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // check equality.
        final TermQueryBuilder locationId = QueryBuilders.termQuery("timeSeries.locationId", timeSeries.getLocationId());
        final TermQueryBuilder parameterId = QueryBuilders.termQuery("timeSeries.parameterId", timeSeries.getParameterId());
        final TermQueryBuilder timeStepId = QueryBuilders.termQuery("timeSeries.timeStepId", timeSeries.getTimeStepId());
        final TermQueryBuilder qualifierIds = QueryBuilders.termQuery("timeSeries.qualifierIds", timeSeries.getQualifierIds());
        final TermQueryBuilder ensembleId = QueryBuilders.termQuery("timeSeries.ensembleId", timeSeries.getEnsembleId());
        final TermQueryBuilder ensembleMemberId = QueryBuilders.termQuery("timeSeries.ensembleMemberId", timeSeries.getEnsembleMemberId());
        BoolQueryBuilder filter = boolQueryBuilder.filter(locationId).filter(parameterId).filter(timeStepId).filter(qualifierIds).filter(ensembleId).filter(ensembleMemberId);
        if (timeSeries.getModuleInstanceId() != null)
        {
            final TermQueryBuilder moduleInstanceId = QueryBuilders.termQuery("timeSeries.moduleInstanceId", timeSeries.getModuleInstanceId());
            filter = filter.filter(moduleInstanceId);
        }
        return filter;
    }

    /**
     * Locations are OR-ed: any listed location matches. Parameters, qualifiers and module instances
     * are OR-ed the same way within each list. Null or empty arrays add no constraint,
     * and if all are empty the query matches everything.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(String[] locations, String[] parameters, String[] qualifiers, String[] moduleInstances)
    {
        // Each non-empty list becomes its own nested bool query added to mainFilter as a filter
        // clause, so lists are AND-ed with each other. For example, locations {A,B} with
        // parameters {Q} selects (locationId A or B) and parameterId Q.
        BoolQueryBuilder mainFilter = new BoolQueryBuilder();
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();

        // The nested query is only added when the list is non-empty, because an empty bool query
        // would match every document.
        if (locations != null && locations.length > 0)
        {
            for (String location : locations)
            {
                boolQueryBuilder.should(QueryBuilders.termQuery("locationId", location));
            }
            mainFilter.filter(boolQueryBuilder);
        }
        BoolQueryBuilder parameterBoolQuery = new BoolQueryBuilder();
        if (parameters != null && parameters.length > 0)
        {
            for (final String parameterId : parameters)
            {
                parameterBoolQuery.should(QueryBuilders.termQuery("parameterId", parameterId));
            }
            mainFilter.filter(parameterBoolQuery);
        }
        BoolQueryBuilder qualifierBoolQuery = new BoolQueryBuilder();
        if (qualifiers != null && qualifiers.length > 0)
        {
            for (final String qualifierId : qualifiers)
            {
                qualifierBoolQuery.should(QueryBuilders.termQuery("qualifierIds", qualifierId));
            }
            mainFilter.filter(qualifierBoolQuery);
        }
        BoolQueryBuilder moduleInstanceBoolQuery = new BoolQueryBuilder();
        if (moduleInstances != null && moduleInstances.length > 0)
        {
            for (final String moduleInstance : moduleInstances)
            {
                moduleInstanceBoolQuery.should(QueryBuilders.termQuery("moduleInstanceId", moduleInstance));
            }
            mainFilter.filter(moduleInstanceBoolQuery);
        }
        return mainFilter;
    }
}
