/*
 * Factory interface that builds API objects: id collections, one-to-one id maps, typed collections
 * from arrays, task properties, single tasks and state selections. It turns a time series view and
 * its headers into export content, and it derives PI location XML, location ids and parameter ids
 * from time series sets through an id map and a module instance id. It also reads parameter and
 * location attributes, and the header, back from content or headers.
 */
package nl.ixvodex.fews.openapi;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public interface DataStoreObjectFactory {

    InternalIds createInternalIds();

    ExternalIds createExternalIds();

    IdMap createOneToOneIdMap(final Locations locations, final Parameters parameters, final Qualifiers qualifiers);

    /**
     * Export content is built from a view's headers with time zone, flag and unit conversions, id
     * mapping, a missing value and two formatting flags; both overloads can throw
     * DataStoreException and InterruptedException.
     */
    TimeSeriesContent createTimeSeriesExportContent(final TimeSeriesView view, final FewsTimeSeriesHeaders headers,
            final TimeZone timeZone, final FlagConversions flagConversions, final UnitConversions unitConversions,
            final IdMap idMap, final float missingValue, final boolean exportNaAsBlank, final boolean alternativeDoubleFormat, final TimeSeriesInfos infos) throws DataStoreException, InterruptedException;

    /**
     * This overload takes a transposed flag where the first one takes unit conversions; every
     * other argument matches.
     */
    TimeSeriesContent createTimeSeriesExportContent(final TimeSeriesView view, final FewsTimeSeriesHeaders headers,
            final TimeZone timeZone, final FlagConversions flagConversions, boolean transposed, final IdMap idMap,
            final float missingValue, final boolean exportNaAsBlank, final boolean alternativeDoubleFormat, final TimeSeriesInfos infos) throws DataStoreException, InterruptedException;

    TimeSeriesSets createTimeSeriesSets(TimeSeriesSet[] sets);

    Parameters createParameters(Parameter[] parameterArray);

    Locations createLocations(Location[] locationArray);

    FewsTimeSeriesHeaders createFewsTimeSeriesHeaders(FewsTimeSeriesHeader[] headerArray);

    String getPiLocationsXml(final TimeSeriesSets sets, IdMap idMap, final String moduleInstanceId) throws IOException;

    TaskProperties createTaskProperties(final WorkflowDescriptor workflowDescriptor);

    /**
     * A single task is built from a java.util.Date, while both state selections take times as long
     * values.
     */
    TaskType createSingleTask(Date time0);

    /**
     * A cold state selection takes a state id and one time; the warm one on the next line takes
     * two times and no id.
     */
    StateSelection createColdStateSelection(String coldStateId, long time0);

    StateSelection createWarmStateSelection(long time0, long time1);

    String[] getPiTimeSeriesParameterIds(final TimeSeriesSets sets, IdMap idMap, final String moduleInstanceId);

    String[] getPiLocationIds(final TimeSeriesSets sets, IdMap idMap, final String moduleInstanceId);

    FewsTimeSeriesHeader getFewsTimeSeriesHeader(final TimeSeriesContent content);

    Map<String, String> getParameterAttributes(final FewsTimeSeriesHeader header);

    Map<String, String> getLocationAttributes(final FewsTimeSeriesHeader header);

    /**
     * Takes an existing header and a Period and returns a header for that view period.
     */
    FewsTimeSeriesHeader createCopyNewViewPeriod(final FewsTimeSeriesHeader header, final Period viewPeriod);
}
