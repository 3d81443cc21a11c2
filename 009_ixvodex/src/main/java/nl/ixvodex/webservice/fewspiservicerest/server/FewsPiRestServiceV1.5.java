package nl.ixvodex.webservice.fewspiservicerest.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import nl.ixvodex.fews.castor.DefaultRequestParametersComplexType;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.util.DefaultRequestParametersUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.TimeSeriesResponseUtils;

/**
 * REST endpoints for time series queries, including grid and display-group variants,
 * which parse request parameters, build query parameters and return responses.
 */
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})

@Produces({"text/plain", MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})

@Path("/fewspiservice/v1/")
public class FewsPiRestServiceV1 {

    // JAX-RS injects the current request here, and it is used to obtain the caller's permissions.
    @Context
    private HttpServletRequest request = null;

    // This is the zone in effect until init changes it.
    private TimeZone timeZone = TimeZoneUtils.GMT;

    // The export unit conversion id is read from these properties when the request does not supply
    // one.
    private Properties properties = new Properties();

    // Passed to the default request parameters lookup. It starts as null.
    private WebServicesComplexType webServicesConfiguration = null;

    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path("timeseries/displaygroups")
    public Response getTimeSeriesByDisplayGroupsPlotId(@QueryParam("plotId") String plotId,
                                                       @QueryParam("locationIds") List<String> locations,
                                                       @QueryParam("startTime") String startTime,
                                                       @QueryParam("endTime") String endTime,
                                                       @QueryParam("convertDatum") boolean convertDatum,
                                                       @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                                       @QueryParam("showThresholds") boolean showThresholds,
                                                       @QueryParam("showProducts") boolean showProducts,
                                                       @QueryParam("showStatistics") boolean showStatistics,
                                                       @QueryParam("omitMissing") boolean omitMissing,
                                                       @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                                       @QueryParam("onlyHeaders") boolean onlyHeaders,
                                                       @QueryParam("onlyForecasts") boolean onlyForecasts,
                                                       @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                                       @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                                       @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                                       @DefaultValue("1") @QueryParam("thinning") long thinning,
                                                       @QueryParam("documentVersion") String version,
                                                       @QueryParam("documentFormat") String documentFormat)
            throws DataStoreException {
        // init runs at the start of every request, before any parameter is read.
        init();

        // The split runs before locations is handed to qp, so qp receives the list as it stands
        // after splitting.
        RequestUtils.splitRequestParametersByCommaDelimiter(locations);

        // plotId is the only required parameter of this endpoint. It is checked after init and the
        // split but before any query is built.
        if (plotId == null) {
            return Response.status(400).type(MediaType.TEXT_PLAIN).entity("plotId is required").build();
        }

        final QueryParameters qp = new QueryParameters();

        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);

        qp.setLocationIds(locations);


        // These are set to empty arrays rather than left unset. From the request, only location
        // ids reach the query here.
        qp.setParameterIds(Clasz.strings.emptyArray());
        qp.setQualifierIds(Clasz.strings.emptyArray());
        qp.setModuleInstanceIds(Clasz.strings.emptyArray());

        // thinning defaults to 1 and must be at least 1. For example, 0 or -5 gives a 400, while 1
        // and 10 are accepted.
        if (thinning < 1) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).
                             entity("Invalid value for the thinning parameter. Value should be > 0.").build();
        }

        qp.setThinning(thinning);

        // Each date is parsed separately so the 400 can name the parameter that failed. Here
        // startTime is parsed before endTime.
        try {
            qp.setStartTime(parseDate(startTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime", startTime);
        }
        try {
            qp.setEndTime(parseDate(endTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime", endTime);
        }
        qp.setShowEnsembleMemberIds(showEnsembleMemberIds);
        qp.setOnlyManualEdits(onlyManualEdits);
        qp.setConvertDatum(convertDatum);
        qp.setUseDisplayUnits(useDisplayUnits);
        qp.setShowThresholds(showThresholds);
        qp.setShowProducts(showProducts);
        qp.setShowStatistics(showStatistics);
        qp.setOmitMissing(omitMissing);
        qp.setOnlyForecasts(onlyForecasts);
        qp.setOnlyHeaders(onlyHeaders);
        qp.setVersion(version);

        // This endpoint never imports from an external data source, whatever the request sends.
        qp.setImportFromExternalDataSource(false);

        // The call is logged only after qp is fully populated.
        logCall("FewsPiServiceV1.getTimeSeriesByDisplayGroupsPlotId", qp);

        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // The false passed here marks the call as non-archive, unlike getTimeSeries, which passes
        // isArchiveWebService(). plotId is forwarded so the response is built for that plot.
        return TimeSeriesResponseUtils.getTimeSeries(qp, documentFormat, properties, dataStore, timeZone, false,
                                                     useMilliseconds, plotId, getPermissions(request), getSystemTime());
    }

    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    @GET
    @Path("timeseries")
    public Response getTimeSeries(@QueryParam("filterId") String filterId,
                                  @QueryParam("locationIds") List<String> locations,
                                  @QueryParam("parameterIds") List<String> parameters,
                                  @QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
                                  @QueryParam("qualifierIds") List<String> qualifierIds,
                                  @QueryParam("taskRunIds") List<String> taskRunIds,
                                  @DefaultValue("-1") @QueryParam("timeSeriesSetIndex") int timeSeriesSetIndex,
                                  @QueryParam("startTime") String startTime,
                                  @QueryParam("endTime") String endTime,
                                  @QueryParam("externalForecastTimes") List<String> externalForecastTimes,
                                  @QueryParam("startForecastTime") String startForecastTime,
                                  @QueryParam("endForecastTime") String endForecastTime,
                                  @QueryParam("timeStepId") String timeStepId,
                                  @QueryParam("timeStepMillis") long timeStepMillis,
                                  @QueryParam("ensembleId") String ensembleId,
                                  @QueryParam("ensembleMemberId") String ensembleMemberId,
                                  @DefaultValue("-1") @QueryParam("forecastCount") int forecastCount,
                                  @QueryParam("startCreationTime") String startCreationTime,
                                  @QueryParam("endCreationTime") String endCreationTime,
                                  @QueryParam("timeSeriesType") String timeSeriesType,
                                  @QueryParam("timeZoneName") String timeZoneName,

                                  @QueryParam("defaultRequestParametersId") String defaultRequestParametersId,
                                  @QueryParam("convertDatum") boolean convertDatum,
                                  @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                  @QueryParam("showThresholds") boolean showThresholds,
                                  @QueryParam("showProducts") boolean showProducts,
                                  @QueryParam("showStatistics") boolean showStatistics,
                                  @QueryParam("omitMissing") boolean omitMissing,
                                  @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                  @QueryParam("omitOriginalReliable") boolean omitOriginalReliable,
                                  @QueryParam("omitOriginalDoubtful") boolean omitOriginalDoubtful,
                                  @QueryParam("omitOriginalUnreliable") boolean omitOriginalUnreliable,
                                  @QueryParam("omitCompletedReliable") boolean omitCompletedReliable,
                                  @QueryParam("omitCompletedDoubtful") boolean omitCompletedDoubtful,
                                  @QueryParam("omitCompletedUnreliable") boolean omitCompletedUnreliable,
                                  @QueryParam("omitCorrectedReliable") boolean omitCorrectedReliable,
                                  @QueryParam("omitCorrectedDoubtful") boolean omitCorrectedDoubtful,
                                  @QueryParam("omitCorrectedUnreliable") boolean omitCorrectedUnreliable,
                                  @QueryParam("onlyHeaders") boolean onlyHeaders,
                                  @QueryParam("onlyForecasts") boolean onlyForecasts,
                                  @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                  @DefaultValue("false") @QueryParam("matchAsQualifierSet") boolean matchAsQualifierSet,
                                  @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                  @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                  @DefaultValue("true") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                  @DefaultValue("1") @QueryParam("thinning") long thinning,
                                  @QueryParam("exportIdMap") String exportIdMap,
                                  @QueryParam("exportUnitConversionId") String exportUnitConversionId,
                                  @QueryParam("documentVersion") String version,
                                  @QueryParam("documentFormat") String documentFormat
    ) throws DataStoreException {
        init();

        // All six list parameters are split in one call, before any of them is copied onto qp.
        RequestUtils.splitRequestParametersByCommaDelimiter(new Collection[]{
                locations,
                parameters,
                moduleInstanceIds,
                qualifierIds,
                taskRunIds,
                externalForecastTimes});

        // The lookup runs even when defaultRequestParametersId is null. The check below decides
        // whether a null result is an error.
        final DefaultRequestParametersComplexType defaultRequestParametersComplexType =
                DefaultRequestParametersUtils.getDefaultRequestParameters(webServicesConfiguration, defaultRequestParametersId);

        // A null id is allowed and simply means no defaults are applied. A non-null id that has no
        // match in the configuration is a client error and gets a 400.
        if (defaultRequestParametersId != null && defaultRequestParametersComplexType == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                    .entity("The passed defaultRequestParametersId could not be found in the configuration").build();
        }

        // An explicit timeZoneName in the request always wins. The configured default's zone is
        // used only when the request has none and the default defines one.
        String timeZoneNameString = timeZoneName;
        if (defaultRequestParametersComplexType != null
                && timeZoneName == null && defaultRequestParametersComplexType.getTimeZoneName() != null) {
            timeZoneNameString = defaultRequestParametersComplexType.getTimeZoneName();
        }

        // This is the second init call in this method, now with the resolved zone name. It runs
        // before any date below is parsed.
        init(timeZoneNameString);
        // With no environment set, a binary response is refused. The only exception is when a unit
        // test is running.
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
            if (format == DocumentFormat.BINARY && !SystemUtils.isUnitTestRunning()) {
                return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                        .entity("Binary format is only supported when running embedded in a Operator Client or in a Stand Alone")
                        .build();
            }
        }

        final QueryParameters qp = new QueryParameters();
        // The same thinning rule applies here. qp is created before the check, but on a rejected
        // request nothing has been set on it yet.
        if (thinning < 1) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).
                             entity("Invalid value for the thinning parameter. Value should be > 0.").build();
        }

        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);

        qp.setFilterId(filterId);
        qp.setTimeSeriesSetIndex(timeSeriesSetIndex);
        qp.setLocationIds(locations);
        qp.setParameterIds(parameters);
        qp.setModuleInstanceIds(moduleInstanceIds);
        qp.setQualifierIds(qualifierIds);
        qp.setTaskRunIds(taskRunIds);
        qp.setTimeStepId(timeStepId);
        // A missing timeStepMillis arrives as 0 because the parameter is a primitive long, so 0 is
        // read as "not given" and qp keeps its own time step setting. An explicit timeStepMillis=0
        // is treated the same way.
        if (timeStepMillis != 0L) {
            qp.setTimeStepMillis(timeStepMillis);
        }
        qp.setEnsembleId(ensembleId);
        qp.setEnsembleMemberId(ensembleMemberId);
        qp.setTimeSeriesType(timeSeriesType);
        qp.setMatchAsQualifierSet(matchAsQualifierSet);
        qp.setThinning(thinning);

        try {
            qp.setStartTime(parseDate(startTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime", startTime);
        }
        try {
            qp.setEndTime(parseDate(endTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime", endTime);
        }

        // Only a member id without an ensemble id is rejected. An ensembleId on its own passes
        // this check.
        if (qp.getEnsembleMemberId() != null && qp.getEnsembleId() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.").build();
        }

        qp.setShowEnsembleMemberIds(showEnsembleMemberIds);
        qp.setOnlyManualEdits(onlyManualEdits);

        // Parsed forecast times are added to the list obtained from qp. Null entries are skipped.
        // The first entry that fails to parse ends the request with a 400 naming that value.
        final List<Date> times = qp.getExternalForecastTimes();
        for (String externalForecastTime : externalForecastTimes) {
            if (externalForecastTime == null) {
                continue;
            }
            try {
                times.add(parseDate(externalForecastTime));
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("externalForecastTime", externalForecastTime);
            }
        }
        try {
            qp.setStartForecastTime(parseDate(startForecastTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startForecastTime", startForecastTime);
        }
        try {
            qp.setEndForecastTime(parseDate(endForecastTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endForecastTime", endForecastTime);
        }
        try {
            qp.setStartCreationTime(parseDate(startCreationTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startCreationTime", startCreationTime);
        }
        try {
            qp.setEndCreationTime(parseDate(endCreationTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endCreationTime", endCreationTime);
        }


        qp.setConvertDatum(convertDatum);
        qp.setUseDisplayUnits(useDisplayUnits);
        qp.setShowThresholds(showThresholds);
        qp.setShowProducts(showProducts);
        qp.setShowStatistics(showStatistics);
        qp.setOmitMissing(omitMissing);
        qp.setOmitOriginalReliable(omitOriginalReliable);
        qp.setOmitOriginalDoubtful(omitOriginalDoubtful);
        qp.setOmitOriginalUnreliable(omitOriginalUnreliable);
        qp.setOmitCompletedReliable(omitCompletedReliable);
        qp.setOmitCompletedDoubtful(omitCompletedDoubtful);
        qp.setOmitCompletedUnreliable(omitCompletedUnreliable);
        qp.setOmitCorrectedReliable(omitCorrectedReliable);
        qp.setOmitCorrectedDoubtful(omitCorrectedDoubtful);
        qp.setOmitCorrectedUnreliable(omitCorrectedUnreliable);
        qp.setOnlyForecasts(onlyForecasts);
        qp.setOnlyHeaders(onlyHeaders);
        // forecastCount defaults to -1, and -1 means "not given", so qp keeps its own forecast
        // search count. A request that sends -1 explicitly is handled exactly as one that omits
        // it.
        if (forecastCount != -1) {
            qp.setForecastSearchCount(forecastCount);
        }
        qp.setVersion(version);

        // The effective import flag combines the archive from the webservice instance with the
        // request flag. For this endpoint the request flag defaults to true.
        qp.setImportFromExternalDataSource(getImportFromExternalDataSource(WebserviceInstance.getInstance().getArchive(),
                                                                           importFromExternalDataSource));

        boolean exportIdMapOverruled = false;
        // The system time is read once here. The same timeZero is used both to unmarshal the id
        // map and for the response, so both see one instant.
        final long timeZero = getSystemTime();
        // The id map name is checked by unmarshalling it against the region config at timeZero. If
        // that yields null, the request is rejected with a 400 whose body is ".". When exportIdMap
        // is null, qp is still given null below.
        if (exportIdMap != null) {
            final Config config = WebserviceInstance.getInstance().getDataStore().getConfig();
            final IdMap result = config.unmarshalIdMap(config.unmarshalRegionConfig(), exportIdMap, timeZero);
            if (result == null ) {
                return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(".").build();
            }
            exportIdMapOverruled = true;
        }

        qp.setExportIdMap(exportIdMap);

        boolean exportUnitConversionOverruled = false;

        String exportUnitConversionIdString = null;
        // A request value takes precedence over the EXPORT_UNITCONVERSION_ID property. The
        // property may itself be absent, which leaves the id null. exportUnitConversionOverruled
        // is true only when the request supplied the id.
        if (exportUnitConversionId != null) {
            exportUnitConversionIdString = exportUnitConversionId;
            exportUnitConversionOverruled = true;
        }
        else {
            exportUnitConversionIdString = this.properties.getProperty(DacUtils.ConfigProperties.EXPORT_UNITCONVERSION_ID.toString(), null);
        }
        qp.setExportUnitConversionId(exportUnitConversionIdString);

        // Defaults are merged only after every request value is on qp. The two overruled flags
        // show which export settings came from the request itself. Validation runs after this
        // merge, so it checks the merged query.
        if (defaultRequestParametersComplexType != null) {
            DefaultRequestParametersUtils.applyDefaultRequestParameters(exportIdMapOverruled,
                                                                        exportUnitConversionOverruled,
                                                                        qp,
                                                                        defaultRequestParametersComplexType);
        }

        // Any non-null message is returned to the client as a plain-text 400.
        final String validationMessage = WebserviceTimeSeriesUtils.validateTimeSeriesQueryParameters(qp);
        if (validationMessage != null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(validationMessage).build();
        }

        // Logging happens after validation, so rejected requests are not logged here.
        logCall("FewsPiServiceV1.getTimeSeries", qp);

        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // plotId is null here, and the request's permissions are passed through with the same
        // timeZero.
        return TimeSeriesResponseUtils.getTimeSeries(qp, documentFormat, properties,
                                                     dataStore, timeZone, isArchiveWebService(),
                                                     useMilliseconds, null,
                                                     getPermissions(request), timeZero);
    }

    // This method has no @Produces of its own, so the class-level types apply, including
    // text/plain.
    @GET
    @Path("timeseries/grid/actions")
    public Response getTimeSeriesGridActions(@QueryParam("layers") List<String> layers,
                                             @QueryParam("x") Double x, @QueryParam("y") Double y,
                                             @QueryParam("elevation") Double elevation,
                                             @QueryParam("bbox") String bbox,
                                             @QueryParam("crs") String crs,
                                             @QueryParam("externalForecastTime") String externalForecastTimeString,
                                             @QueryParam("startTime") String startTime,
                                             @QueryParam("endTime") String endTime,
                                             @QueryParam("ensembleId") String ensembleId,
                                             @QueryParam("ensembleMemberId") String ensembleMemberId,
                                             @QueryParam("showVerticalProfile") boolean showVerticalProfile,
                                             @DefaultValue("false") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                             @QueryParam("documentVersion") String version,
                                             @QueryParam("documentFormat") String documentFormat) throws Exception {

        // Layers are split before being passed on to the shared grid response builder.
        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // Every display flag is false, thinning is fixed at 1, and the flag before version is
        // true. getTimeSeriesGrid passes false in that same position.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, false, false, false, false, false, false, false, false, false, false, false, showVerticalProfile, false, importFromExternalDataSource, 1L, true, version, documentFormat);
    }

    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    @Path("timeseries/grid")
    public Response getTimeSeriesGrid(@QueryParam("layers") List<String> layers,
                                      @QueryParam("x") Double x, @QueryParam("y") Double y,
                                      @QueryParam("elevation") Double elevation,
                                      @QueryParam("bbox") String bbox,
                                      @QueryParam("crs") String crs,
                                      @QueryParam("externalForecastTime") String externalForecastTimeString,
                                      @QueryParam("startTime") String startTime,
                                      @QueryParam("endTime") String endTime,
                                      @QueryParam("ensembleId") String ensembleId,
                                      @QueryParam("ensembleMemberId") String ensembleMemberId,
                                      @QueryParam("convertDatum") boolean convertDatum,
                                      @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                      @QueryParam("showThresholds") boolean showThresholds,
                                      @QueryParam("showProducts") boolean showProducts,
                                      @QueryParam("showStatistics") boolean showStatistics,
                                      @QueryParam("omitMissing") boolean omitMissing,
                                      @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                      @QueryParam("onlyHeaders") boolean onlyHeaders,
                                      @QueryParam("onlyForecasts") boolean onlyForecasts,
                                      @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                      @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                      @QueryParam("showVerticalProfile") boolean showVerticalProfile,
                                      @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                      @DefaultValue("false") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                      @DefaultValue("1") @QueryParam("thinning") long thinning,
                                      @QueryParam("documentVersion") String version,
                                      @QueryParam("documentFormat") String documentFormat) throws Exception {

        // Layers are split before being passed on to the shared grid response builder.
        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // The flag before version is passed as false here, whereas getTimeSeriesGridActions passes
        // true.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, convertDatum, useDisplayUnits, showThresholds, showProducts, showStatistics, omitMissing, omitEmptyTimeSeries, onlyHeaders, onlyForecasts, onlyManualEdits, showEnsembleMemberIds, showVerticalProfile, useMilliseconds, importFromExternalDataSource, thinning, false, version, documentFormat);
    }
}
