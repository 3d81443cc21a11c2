/*
 * Builds Elasticsearch bool query fragments for the archive's metadata indices and holds the field
 * names they use. Fragments are combined in two ways: filter clauses must all match and do not
 * score, while a bool built only from should clauses matches when any one of them does. Callers
 * nest the results, for example a period filter together with an area term. The per-record filters
 * address the nested "timeSeries." fields, while the key and array variants target top-level
 * fields. Two string helpers map time series type names and qualifier arrays to stored values.
 */
package nl.ixvodex.archive.client;

import java.util.Set;

import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetKey;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;

public final class ElasticSearchUtil {
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String TIME_ZERO = "timeZero";
    public static final String EXTERNAL_FORECAST_TIME = "externalForecastTime";
    public static final String NETCDF_STORAGE_FORECAST_TIME = "forecastTime";
    public static final String ARCHIVE_TIME = "archiveTime";
    public static final String CREATION_TIME = "creationTime";
    public static final String DATASET_CREATION_TIME = "dataSetCreationTime";
    public static final int MAX_QUERY_SIZE = 10000;
    public static final String SOURCE_ID = "sourceId";
    public static final String AREA_ID = "areaId";

    private ElasticSearchUtil() {
    }

    /**
     * Joins qualifier ids with ";;;" and returns "none" for an empty array; for example {"a","b"}
     * becomes "a;;;b". A null array throws NullPointerException on the length check.
     */
    public static String createQualifiersIdentifiers(final String[] qualifierIds) {
        if (qualifierIds.length == 0)
            return "none";
        StringBuilder stringBuilder = new StringBuilder(100);
        for (int i = 0; i < qualifierIds.length; i++) {
            String qualifierId = qualifierIds[i];
            if (i > 0)
                stringBuilder.append(";;;");
            stringBuilder.append(qualifierId);
        }
        return stringBuilder.toString();
    }

    /**
     * Three type names share the value 1, so the mapping cannot be reversed. An unrecognised name
     * throws RuntimeException, with the name appended to the message.
     */
    public static int getArchiveTimeSeriesType(final String type) {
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
     * Combines the period filter with an optional areaId term as two filter clauses, so both must
     * hold. A null areaId leaves the area unrestricted.
     */
    public static BoolQueryBuilder createPeriodAndAreaFilter(Period period, String areaId) {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        BoolQueryBuilder periodFilter = createPeriodFilter(period);
        boolQueryBuilder = boolQueryBuilder.filter(periodFilter);
        if (areaId != null)
            boolQueryBuilder = boolQueryBuilder.filter(QueryBuilders.termQuery(AREA_ID, areaId));
        return boolQueryBuilder;

    }

    // Matches records whose start or end lies in the period, or that span the whole period.
    public static BoolQueryBuilder createPeriodFilter(Period period) {
        // The three should clauses sit alone in this bool, so a record matches if any one of them
        // holds. Range bounds are inclusive by default.
        final BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        final RangeQueryBuilder rangeFilter1 = QueryBuilders.rangeQuery(START_TIME).from(period.getStartTime()).to(period.getEndTime());
        final RangeQueryBuilder rangeFilter2 = QueryBuilders.rangeQuery(END_TIME).from(period.getStartTime()).to(period.getEndTime());
        final RangeQueryBuilder rangeFilter3 = QueryBuilders.rangeQuery(START_TIME).to(period.getStartTime());
        final RangeQueryBuilder rangeFilter4 = QueryBuilders.rangeQuery(END_TIME).from(period.getEndTime());
        // Example for period 10..20: a record 15..30 matches the first clause, 5..12 matches the
        // second, and 5..25 matches only this combined clause. A record 21..30 matches none.
        final BoolQueryBuilder rangeFilter5 = new BoolQueryBuilder().filter(rangeFilter3).filter(rangeFilter4);
        boolQueryBuilder.should(rangeFilter1);
        boolQueryBuilder.should(rangeFilter2);
        boolQueryBuilder.should(rangeFilter5);
        return boolQueryBuilder;
    }

    /**
     * Uses top-level field names and always adds all seven term filters. A record must equal the
     * key on every field, including the ensemble member.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(final TimeSeriesSetKey timeSeriesSetKey) {
        final BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        final TermQueryBuilder locationFilter = QueryBuilders.termQuery("locationId", timeSeriesSetKey.getLocationId());
        final TermQueryBuilder parameterFilter = QueryBuilders.termQuery("parameterId", timeSeriesSetKey.getParameterId());
        final TermQueryBuilder moduleInstanceFilter = QueryBuilders.termQuery("moduleInstanceId", timeSeriesSetKey.getModuleInstanceId());
        final TermQueryBuilder measureTimeStepFilter = QueryBuilders.termQuery("timeStepId", timeSeriesSetKey.getTimeStepId());
        final TermQueryBuilder qualifierFilter = QueryBuilders.termQuery("qualifierIds", timeSeriesSetKey.getQualifierIds());
        final TermQueryBuilder ensembleFilter = QueryBuilders.termQuery("ensembleId", timeSeriesSetKey.getEnsembleId());
        final TermQueryBuilder ensembleMemberFilter = QueryBuilders.termQuery("ensembleMemberId", timeSeriesSetKey.getEnsembleMemberId());
        return boolQueryBuilder.filter(locationFilter).filter(parameterFilter).filter(moduleInstanceFilter).filter(measureTimeStepFilter).filter(qualifierFilter).filter(ensembleFilter).filter(ensembleMemberFilter);
    }

    /**
     * Matches only on parameter, location, ensemble and ensemble member under "timeSeries."; time
     * step, qualifiers and module instance are not constrained.
     */
    public static BoolQueryBuilder createFilterForExternalCFCompliantNetCdfTimeSeries(ExternalTimeSeriesRecord externalTimeSeriesRecord) {
        final BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        final TermQueryBuilder parameterFilter = QueryBuilders.termQuery("timeSeries.parameterId", externalTimeSeriesRecord.getParameterId());
        final TermQueryBuilder locationFilter = QueryBuilders.termQuery("timeSeries.locationId", externalTimeSeriesRecord.getLocationId());
        final TermQueryBuilder ensembleFilter = QueryBuilders.termQuery("timeSeries.ensembleId", externalTimeSeriesRecord.getEnsembleId());
        final TermQueryBuilder ensembleMemberFilter = QueryBuilders.termQuery("timeSeries.ensembleMemberId", externalTimeSeriesRecord.getEnsembleMemberId());
        return boolQueryBuilder.filter(parameterFilter).filter(locationFilter).filter(ensembleFilter).filter(ensembleMemberFilter);
    }

    /**
     * Differs from createTimeSeriesFilter(TimeSeriesRecord) by having no ensemble member term, so
     * every member of a matching ensemble is returned.
     */
    public static BoolQueryBuilder createFilterForForecastTimeSeries(final TimeSeriesRecord timeSeriesRecord) {
        final BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        final TermQueryBuilder parameterFilter = QueryBuilders.termQuery("timeSeries.parameterId", timeSeriesRecord.getParameterId());
        final TermQueryBuilder locationFilter = QueryBuilders.termQuery("timeSeries.locationId", timeSeriesRecord.getLocationId());
        final TermQueryBuilder measureTimeStepFilter = QueryBuilders.termQuery("timeSeries.timeStepId", timeSeriesRecord.getTimeStepId());
        final TermQueryBuilder qualifierFilter = QueryBuilders.termQuery("timeSeries.qualifierIds", timeSeriesRecord.getQualifierIds());
        final TermQueryBuilder ensembleFilter = QueryBuilders.termQuery("timeSeries.ensembleId", timeSeriesRecord.getEnsembleId());
        BoolQueryBuilder boolQueryformodeInstance = boolQueryBuilder.filter(parameterFilter).filter(locationFilter).filter(measureTimeStepFilter).filter(qualifierFilter).filter(ensembleFilter);
        // The module instance term is added only when the record has one. A null module instance
        // therefore matches any module instance.
        if (timeSeriesRecord.getModuleInstanceId() != null)
            boolQueryformodeInstance = boolQueryformodeInstance.filter(QueryBuilders.termQuery("timeSeries.moduleInstanceId", timeSeriesRecord.getModuleInstanceId()));
        return boolQueryformodeInstance;
    }

    /**
     * Each source id becomes a should clause, so any listed source matches. A null or empty set
     * leaves the bool with no clauses, which matches every document, so no source restriction
     * applies.
     */
    public static BoolQueryBuilder createSourceIdFilter(Set<String> sources) {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        if (sources == null)
            return boolQueryBuilder;
        for (String sourceId : sources) {
            boolQueryBuilder.should(QueryBuilders.termQuery(SOURCE_ID, sourceId));
        }
        return boolQueryBuilder;
    }

    /**
     * Mutates the builder passed as boolQueryBuilderTime: the range filter, the optional areaId
     * term and the source filter are all added to that same instance, which is also what is
     * returned.
     */
    public static BoolQueryBuilder createAreaSourceIdFilter(String areaId, Set<String> sources, BoolQueryBuilder boolQueryBuilderTime, RangeQueryBuilder rangeQueryBuilder) {
        BoolQueryBuilder boolQueryBuilderArea = addTermFilterToBoolQuery(areaId, boolQueryBuilderTime.filter(rangeQueryBuilder), AREA_ID);
        boolQueryBuilderArea.filter(ElasticSearchUtil.createSourceIdFilter(sources));
        return boolQueryBuilderArea;
    }

    /**
     * Adds a term filter on keyName only when id is non-null, and returns the same builder either
     * way so calls can be chained.
     */
    public static BoolQueryBuilder addTermFilterToBoolQuery(String id, BoolQueryBuilder boolQueryBuilder, String keyName) {
        if (id != null)
            return boolQueryBuilder.filter(QueryBuilders.termQuery(keyName, id));
        else
            return boolQueryBuilder;
    }

    /**
     * The full nested-field variant: all six term filters plus the module instance term when the
     * record has one. A record must match on ensemble member too.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(final TimeSeriesRecord timeSeriesRecord) {
        final BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        final TermQueryBuilder locationFilter = QueryBuilders.termQuery("timeSeries.locationId", timeSeriesRecord.getLocationId());
        final TermQueryBuilder parameterFilter = QueryBuilders.termQuery("timeSeries.parameterId", timeSeriesRecord.getParameterId());
        final TermQueryBuilder measureTimeStepFilter = QueryBuilders.termQuery("timeSeries.timeStepId", timeSeriesRecord.getTimeStepId());
        final TermQueryBuilder qualifierFilter = QueryBuilders.termQuery("timeSeries.qualifierIds", timeSeriesRecord.getQualifierIds());
        final TermQueryBuilder ensembleFilter = QueryBuilders.termQuery("timeSeries.ensembleId", timeSeriesRecord.getEnsembleId());
        final TermQueryBuilder ensembleMemberFilter = QueryBuilders.termQuery("timeSeries.ensembleMemberId", timeSeriesRecord.getEnsembleMemberId());
        BoolQueryBuilder boolQueryForModuleInstance = boolQueryBuilder.filter(locationFilter).filter(parameterFilter).filter(measureTimeStepFilter).filter(qualifierFilter).filter(ensembleFilter).filter(ensembleMemberFilter);
        if (timeSeriesRecord.getModuleInstanceId() != null)
            boolQueryForModuleInstance = boolQueryForModuleInstance.filter(QueryBuilders.termQuery("timeSeries.moduleInstanceId", timeSeriesRecord.getModuleInstanceId()));
        return boolQueryForModuleInstance;
    }

    /**
     * Each non-empty array becomes an any-of group, and the groups are ANDed as filters. For
     * example locationIds {A,B} with parameterIds {P} matches (A or B) and P. Null or empty arrays
     * add no group, so all-null input matches everything.
     */
    public static BoolQueryBuilder createTimeSeriesFilter(String[] locationIds, String[] parameterIds, final String[] qualifierIds, String[] moduleInstanceIds) {
        BoolQueryBuilder boolQueryMultipleTimeSeriesKeys = new BoolQueryBuilder();
        BoolQueryBuilder boolQueryForlocationIds = new BoolQueryBuilder();
        if (locationIds != null && locationIds.length > 0) {
            for (String locationId : locationIds) {
                boolQueryForlocationIds.should(QueryBuilders.termQuery("locationId", locationId));
            }
            boolQueryMultipleTimeSeriesKeys.filter(boolQueryForlocationIds);
        }
        BoolQueryBuilder boolQueryformultipleParameterIds = new BoolQueryBuilder();
        if (parameterIds != null && parameterIds.length > 0) {
            for (String parameterId : parameterIds) {
                boolQueryformultipleParameterIds.should(QueryBuilders.termQuery("parameterId", parameterId));
            }
            boolQueryMultipleTimeSeriesKeys.filter(boolQueryformultipleParameterIds);
        }
        BoolQueryBuilder boolQueryformultipleQualifierIds = new BoolQueryBuilder();
        if (qualifierIds != null && qualifierIds.length > 0) {
            for (String qualifierId : qualifierIds) {
                boolQueryformultipleQualifierIds.should(QueryBuilders.termQuery("qualifierIds", qualifierId));
            }
            boolQueryMultipleTimeSeriesKeys.filter(boolQueryformultipleQualifierIds);
        }
        BoolQueryBuilder boolQueryformodeInstance = new BoolQueryBuilder();
        if (moduleInstanceIds != null && moduleInstanceIds.length > 0) {
            for (String moduleInstanceId : moduleInstanceIds) {
                boolQueryformodeInstance.should(QueryBuilders.termQuery("moduleInstanceId", moduleInstanceId));
            }
            boolQueryMultipleTimeSeriesKeys.filter(boolQueryformodeInstance);
        }
        return boolQueryMultipleTimeSeriesKeys;
    }
}
