package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.gui.plugin.grid.SeamlessIntegrationParameters;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialogPostProcessingUtil;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticPeriod;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedInterval;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedIntervalStatistic;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.FilterUtils;
import nl.ixvodex.webservice.common.PiActionRequests;
import nl.ixvodex.webservice.common.TimeSeriesDialogUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.WebservicePropertyKeys;
import nl.ixvodex.webservice.common.contentsupplier.PiServiceTimeSeriesContentSupplierForFilters;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceSearchPeriodUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesGridUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonIntervalStatisticsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.TimeSeriesResponseUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;
import nl.ixvodex.webservice.ssd.serializers.ActionContent;
import nl.ixvodex.webservice.ssd.serializers.ActionResult;
import nl.ixvodex.webservice.ssd.serializers.ActionsJsonSerializer;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;
import nl.ixvodex.webservice.wms.server.common.WmsRequestUtils;
import nl.ixvodex.webservice.wms.server.map.WmsBadRequestException;
import nl.ixvodex.webservice.wms.server.map.WmsMap;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

@Path("/fewspiservice/v1/")
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class FewsPiRestServiceV1 {

	@Context
	private HttpServletRequest request = null;
	private TimeZone timeZone = TimeZoneUtils.GMT;
	// Dates are formatted and parsed in GMT with a literal 'Z' suffix, matching the timeZone
	// field.
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
	private Properties properties = new Properties();

	// Validates a grid time series request for a single layer at point (x, y) and answers either
	// with the time series or, when actions is set, with an actions JSON. All validation failures
	// return 400 with a plain text message.
	private Response getGridTimeSeriesResponse(List<String> layers, Double x, Double y, Double elevation, String bbox, String crs, String externalForecastTimeString,
	                                           String startTime, String endTime, String ensembleId, String ensembleMemberId, boolean convertDatum, boolean useDisplayUnits,
	                                           boolean showThresholds, boolean showProducts, boolean showStatistics, boolean omitMissing, boolean omitEmptyTimeSeries,
	                                           boolean onlyHeaders, boolean onlyForecasts, boolean onlyManualEdits, boolean showEnsembleMemberIds, boolean showVerticalProfile,
	                                           boolean useMilliseconds, boolean importFromExternalDataSource, long thinning, boolean actions, String version, String documentFormat) throws Exception {
		this.init();

		// Splitting comes before the size checks, so a comma-separated layers value counts as
		// several layers and is rejected as more than one.
		RequestUtils.splitRequestParametersByCommaDelimiter(layers);

		QueryParameters qp = new QueryParameters();

		if(layers == null || layers.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("layers is a required parameter.")
				.build();
		}

		if (layers.size() > 1) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Only one layer is supported.")
					.build();
		}

		// Thinning must be at least 1; zero and negative values are rejected.
		if (thinning < 1) {
		    return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Invalid value for the thinning parameter. Value should be > 0.")
				.build();
        }
        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);
		qp.setThinning(thinning);

		try {
			qp.setStartTime(parseDate(startTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		try {
			qp.setEndTime(parseDate(endTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		// Both ends are required for grid requests; a time that parsed to null is rejected here.
		if (qp.getStartTime() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("startTime is a required parameter.")
			.build();
		}
		if (qp.getEndTime() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("endTime is a required parameter.")
			.build();
		}

		// Ensemble id and member id must be given together or not at all.
		if (ensembleMemberId != null && ensembleId == null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}
		if (ensembleMemberId == null && ensembleId != null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}

		if(x == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("x is a required parameter.")
			.build();
		}
		if(y == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("y is a required parameter.")
			.build();
		}

		if(bbox == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("bbox is a required parameter.")
			.build();
		}

		// A fixed elevation and a vertical profile are mutually exclusive.
		if(elevation != null && showVerticalProfile) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("It is not allowed to specify an elevation and showVerticalProfile at the same time.")
			.build();
		}

		WmsMapSettings wmsMapSettings = new WmsMapSettings();
		// EPSG:3857 (Web Mercator) is assumed when no CRS is given; the bbox is interpreted in
		// this CRS.
		if (crs == null) {
            crs = "EPSG:3857";
        }
		wmsMapSettings.setCrs(crs);
		if (!WmsRequestUtils.determineBoundingBox(bbox, wmsMapSettings)) {
		    return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("No valid bounding box was set: '" + bbox + "'")
					.build();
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
		qp.setImportFromExternalDataSource(getImportFromExternalDataSource(WebserviceInstance.getInstance().getArchive(), importFromExternalDataSource));
		qp.setEnsembleId(ensembleId);
		qp.setEnsembleMemberId(ensembleMemberId);
		qp.setShowVerticalProfile(showVerticalProfile);

		// Verification of the external forecast time
		if (externalForecastTimeString != null && !externalForecastTimeString.isEmpty()) {
			try {
				parseDate(externalForecastTimeString);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("externalForecastTime", externalForecastTimeString);
			}
		}

		// The logged name tells action requests apart from data requests.
		logCall(actions ? "FewsPiServiceV1.getTimeSeriesGridActions" : "FewsPiServiceV1.getTimeSeriesGrid", qp);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		WmsMap wmsMap = null;
		try {
			SeamlessIntegrationParameters seamlessIntegrationParameters = createSeamlessIntegrationParameters(qp);
			String layer = layers.get(0);
			wmsMap = WebserviceTimeSeriesGridUtils.getGridByLayer(getPermissions(request), layer, externalForecastTimeString, seamlessIntegrationParameters, elevation == null ? null : elevation.floatValue(), timeZone, dateFormat);
			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			if (actions) {
				// For actions the headers are built for the requested end time and the map's
				// external forecast time.
				FewsTimeSeriesHeaders headers = WebserviceTimeSeriesGridUtils.getTimeSeriesHeadersForGrid(showVerticalProfile, ensembleId, ensembleMemberId, wmsMap.getExternalForecastTime(), x, y, elevation, qp.getEndTime().getTime(), wmsMapSettings, wmsMap, dataStore);
				// U/V pairs are turned into amplitude/direction before the action config is
				// derived from the time series sets.
				headers = TimeSeriesDialogPostProcessingUtil.convertUVToAmplitudeDirection(headers);
				Parameter zParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(wmsMap.getCoverageLayerTimeSeries());
				List<TimeSeriesSet> timeSeriesList = headers.getTimeSeriesSets().stream().toList();

				Map<String, PiActionRequests> requests = new LinkedHashMap<>();
				// The map is new, so this always inserts. It echoes the original grid query string
				// so the returned action points back to this same request.
				requests.putIfAbsent("", new PiActionRequests("rest/fewspiservice/v1/timeseries/grid?" + request.getQueryString()));
				// NaN stands for "no elevation" here, where the grid call above uses null instead.
				ActionConfig actionConfig = TimeSeriesDialogUtils.getActionConfig(timeSeriesList, null, dataStore, dataStore.getConfig().unmarshalRegionConfig(), zParameter, showVerticalProfile, elevation != null ? elevation.floatValue() : Float.NaN);
				ActionResult actionResult = new ActionResult("PI", null, requests, actionConfig);
				ActionContent actionContent = new ActionContent(List.of(actionResult));
				ActionsJsonSerializer actionsJsonSerializer = new ActionsJsonSerializer();
				// The serialized actions carry no time series keys.
				actionsJsonSerializer.setWriteTimeSeriesKeys(false);
				return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(actionContent, actionsJsonSerializer), DocumentFormat.PI_JSON);
			} else {
				return TimeSeriesResponseUtils.getTimeSeriesForGrid(qp, wmsMap.getExternalForecastTime(), x, y, elevation, wmsMapSettings, wmsMap, format, properties, dataStore, timeZone, useMilliseconds);
			}
		} catch (WmsBadRequestException wmsBadRequestException) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(wmsBadRequestException.getMessage())
				.build();
		} finally {
			// Disposed on every exit path, including bad requests and exceptions, once
			// getGridByLayer has returned a map.
			if (wmsMap != null) {
				wmsMap.dispose();
			}
		}
	}

	// Computes the requested statistics per interval for every header matching the filter and
	// streams them as JSON. The interval period is split into consecutive non-overlapping
	// sub-periods clipped to startTime and endTime.
	@GET
	@Path("timeseries/intervalstatistics")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIntervalStatistics(@QueryParam("interval") String interval, @QueryParam("statistics") List<String> statistics, @QueryParam("filterId") String filterId, @QueryParam("locationIds") List<String> locations, @QueryParam("parameterIds") List<String> parameters, @QueryParam("moduleInstanceIds") List<String> moduleInstanceIds, @QueryParam("qualifierIds") List<String> qualifierIds, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("timeStepId") String timeStepId, @QueryParam("ensembleId") String ensembleId, @QueryParam("ensembleMemberId") String ensembleMemberId, @QueryParam("exportIdMap") String exportIdMap, @QueryParam("timeSeriesType") String timeSeriesType, @QueryParam("documentVersion") String version, @QueryParam("documentFormat") String documentFormat)
		throws DataStoreException
	{
		this.init();

		RequestUtils.splitRequestParametersByCommaDelimiter(statistics, locations, parameters, moduleInstanceIds, qualifierIds);

		// Without an environment, binary output is refused, except while unit tests run.
		if(WebserviceInstance.getInstance().getEnvironment() == null) {
			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			if(format == DocumentFormat.BINARY && !SystemUtils.isUnitTestRunning()) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("Binary format is only supported when running embedded in a Operator Client or in a Stand Alone")
						.build();
			}
		}

		QueryParameters qp = new QueryParameters();
		qp.setFilterId(filterId);
		qp.setLocationIds(locations);
		qp.setParameterIds(parameters);
		qp.setModuleInstanceIds(moduleInstanceIds);
		qp.setQualifierIds(qualifierIds);
		qp.setTimeStepId(timeStepId);
		qp.setEnsembleId(ensembleId);
		qp.setEnsembleMemberId(ensembleMemberId);
		qp.setTimeSeriesType(timeSeriesType);

		try {
			qp.setStartTime(parseDate(startTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		try {
			qp.setEndTime(parseDate(endTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		// Unlike the grid request, an ensembleId without a member id is accepted here; only a
		// member without an ensemble is rejected.
		if (qp.getEnsembleMemberId() != null && qp.getEnsembleId() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}

		// Every statistic name is validated before anything is queried, so the streaming code
		// never meets an unknown name. The error lists the valid local names, comma-separated and
		// quoted.
		final int numStatistics = statistics.size();
		for (int i = 0; i < numStatistics; i++) {
			String statisticInput = statistics.get(i);
			PredefinedIntervalStatistic intervalStatistic = PredefinedIntervalStatistic.getByName(statisticInput);
			if (intervalStatistic == null) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity(String.format("Invalid statistic %s, please only choose from %s", statisticInput,
								TextUtils.join(PredefinedIntervalStatistic.values(), statisticValue -> statisticValue.getLocalName(), ',', '\"'))).build();
			}
		}

		qp.setVersion(version);
		// The id map is resolved as configured at this system time, and an unknown name is a
		// client error.
		long timeZero = getSystemTime();
		if(exportIdMap != null) {
			Config config = WebserviceInstance.getInstance().getDataStore().getConfig();
			IdMap result = config.unmarshalIdMap(config.unmarshalRegionConfig(), exportIdMap, timeZero);
			if(result == null) {
				return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Specified exportIdMap does not exist.")
				.build();
			}
		}

		qp.setExportIdMap(exportIdMap);
		String validationMessage = WebserviceTimeSeriesUtils.validateTimeSeriesQueryParameters(qp);
		if (validationMessage != null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity(validationMessage)
			.build();
		}

		logCall("FewsPiServiceV1.getIntervalStatistics", qp);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, getSystemTime());
		final Permissions permissions = getPermissions(request);
		// An explicit exportIdMap parameter takes precedence over the configured default id map.
		IdMap idMap = DacUtils.getIdMap(dataStore, qp.getExportIdMap() != null ? qp.getExportIdMap() : this.properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));

		Filters filters = null;
		try {
			// Failure to load filters is reported as a server error, not a client error.
			filters = FilterUtils.getFilters(qp.getFilterId(), dataStore, properties, permissions, false);
		} catch (IOException e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
			.type(MediaType.TEXT_PLAIN)
			.entity(e.getMessage())
			.build();
		}
		EnumSet<TimeSeriesValueType> valueTypes = EnumSet.noneOf(TimeSeriesValueType.class);
		valueTypes.addAll(Arrays.asList(DacUtils.getTimeSeriesValueTypes(properties)));

		Period creationPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartCreationTime(), qp.getEndCreationTime());
		Period forecastSearchPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartForecastTime(), qp.getEndForecastTime());
		Period requestPeriod = DacUtils.getRequestPeriod(qp, forecastSearchPeriod, creationPeriod);
		timeSeriesView.setHeaderFactoryFilter(PiServiceTimeSeriesContentSupplierForFilters.createHeaderFactoryFilter(qp, dataStore, idMap, valueTypes, creationPeriod, timeSeriesView));
		// The request period overrules each header's own view period for every header, not only
		// when a header lacks one.
		timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(requestPeriod);
		timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);


		// Equal start and end times are accepted; only a start after the end is rejected.
		if (qp.getStartTime().getTime() > qp.getEndTime().getTime()) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Please make sure start time is before end time.")
				.build();
		}
		PredefinedInterval predefinedInterval = PredefinedInterval.byKey(interval);
		TimeStep intervalTimeStep = predefinedInterval.getTimeStep();
		Period periodForTimeStep = IntervalStatisticsUtils.getPeriodForTimeStep(qp.getStartTime().getTime(), qp.getEndTime().getTime(), intervalTimeStep);
		long[] timesArray = intervalTimeStep.createTimesArray(periodForTimeStep);
		// The 500-column limit is enforced only for calendar intervals; a non-calendar interval
		// passes no matter how many times it produces.
		if (timesArray.length > 500) {
			if (predefinedInterval.isCalendarUnit()) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("Too many columns to show: >500. Please select smaller time window, a larger interval or a non calendar interval.")
						.build();
			}
		}
		// One period per gap between consecutive times, so an array of n times yields n - 1
		// periods. For example, times t0..t3 give [startTime, c(t1) - 1], [c(t1), c(t2) - 1] and
		// [c(t2), endTime], where c is getCorrectedTime. The first and last periods are clipped to
		// the requested start and end, and the -1 keeps neighbouring periods from overlapping.
		Period[] periods = new Period[timesArray.length - 1];

		for (int i = 0; i < timesArray.length - 1; i++) {
			// The first period starts at the requested start rather than at the first step time,
			// so data before the first step boundary is kept.
			final long allowedPerioStart = i == 0 ? qp.getStartTime().getTime() : IntervalStatisticsUtils.getCorrectedTime(timesArray[i]);
			final long allowedPeriodEnd;
			if (i + 1 == timesArray.length - 1) {
				allowedPeriodEnd = qp.getEndTime().getTime();
			} else {
				allowedPeriodEnd = IntervalStatisticsUtils.getCorrectedTime(timesArray[i + 1]) - 1;
			}
			// Periods that would end before they start are left out
			if (allowedPerioStart <= allowedPeriodEnd) {
				periods[i] = new Period(allowedPerioStart, allowedPeriodEnd);
			}
		}
		// Drops the slots left null by the start-after-end check, so later code only sees real
		// periods and the result can be shorter than timesArray.length - 1.
		periods = Period.clasz.removeNull(periods);
		final IntervalStatisticPeriod[] intervalStatisticPeriods = getIntervalStatisticPeriods(predefinedInterval, periods);
		final Filters finalFilters = filters;
		try {
			// Final copies are needed because periods and filters are reassigned above, and the
			// anonymous StreamingOutput and lambda can capture only effectively final locals.
			final Period[] finalPeriods = periods;
			// The body is written only after this method has returned, so exceptions thrown inside
			// write() are not caught by the catch below. That catch only covers building the
			// response; a failure while streaming surfaces as a RuntimeException to the container.
			return Response.ok().entity(new StreamingOutput() {

				@Override
				public void write(OutputStream output) {
					// Output is encoded in the platform default charset.
					LineWriter writer = new LineWriter(FastBufferedOutputStream.create(output, "os"), Charset.defaultCharset());

					try {
						// Timestamps in this response are always written without milliseconds.
						boolean useMilliseconds = false;
						PiJsonIntervalStatisticsSerializer serializer = new PiJsonIntervalStatisticsSerializer(0, PiVersion.get(version), useMilliseconds);
						serializer.setInterval(predefinedInterval);
						serializer.initTimeZone(timeZone);
						serializer.setIntervalStatisticsPeriods(intervalStatisticPeriods);
						serializer.setTimeStepPeriod(periodForTimeStep);
						serializer.serializeStartDocument(writer, "");
						timeSeriesView.forEachSingleHeader(finalFilters, headerObject -> writeHeaderIntervalStatistics(serializer, numStatistics, statistics, timeSeriesView, finalPeriods, predefinedInterval, headerObject), () -> false);
						serializer.serializeEndDocument();
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
					finally {
						writer.flush();
						writer.close();
					}
				}

			}).type(MediaType.APPLICATION_JSON)
			.cacheControl(WebserviceResponseUtils.getNoCache())
			.build();
		}
		catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
			.type(MediaType.TEXT_PLAIN)
			.entity(e.getMessage())
			.build();
		}
	}

}
