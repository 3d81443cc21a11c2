package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.castor.PiRestServiceComplexType;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientComplexType;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.castor.WebServicesGeneralComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedInterval;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedIntervalStatistic;
import nl.ixvodex.fews.pi.PiSamplesSerializer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.states.WebServicesWarmStatesUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonFlagSourcesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonFlagsJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonIntervalStatisticsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWarmStateTimesData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWarmStateTimesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWebOcConfigurationJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.SampleQueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.weboc.WebOperatorClientConfigurationUtils;
import nl.ixvodex.webservice.fewspiservicerest.weboc.WebOperatorClientResourcesUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * REST service (version 1) of the FEWS PI service API.
 */
@Consumes({"application/xml", "application/json"})
@Produces({"text/plain", "application/xml", "application/json"})
@Path("/fewspiservice/v1/")
@SuppressWarnings("WeakerAccess")
public class FewsPiRestServiceV1 {
	private static final Logger log = LogManager.getLogger();

	// Injected per request. Read it only inside request handling.
	@Context private HttpServletRequest request = null;	// Injected by JAX-RS using Context annotation
	private TimeZone timeZone = TimeZoneUtils.GMT;
	private TimeStep timeStep = SimpleEquidistantTimeStep.decode("SETS60TZ1");
	// This pattern matches the default DATE_FORMAT in readProperties. The field stays GMT-based
	// until the properties or the configuration replace it.
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
	private FastDateFormat dateFormatWithMillis = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timeZone, Locale.US, null);
	private Properties properties = new Properties();
	private boolean enablePermissions = false;
	private String defaultUser = null;
	private boolean readonlyMode = true;
	private String webOperatorClient = null;

	@SuppressWarnings({"SpellCheckingInspection", "DefaultAnnotationParam"})
	@GET @Path("warmstates/times")
	public Response getWarmStateTimes(@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
		@QueryParam("documentFormat") String documentFormat, @QueryParam("documentVersion") String version) {
		init();
		// Comma-separated values are split before the emptiness check, so a single comma-delimited
		// parameter counts as several module instances.
		RequestUtils.splitRequestParametersByCommaDelimiter(moduleInstanceIds);

		//Parameter validation
		if (moduleInstanceIds == null || moduleInstanceIds.isEmpty()) {
			// Req warm states must be for at least one module instance
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("moduleInstanceIds is a required parameter").build();
		}

		// The thread registration is closed by try-with-resources on every return path and every
		// exception.
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiWarmStateTimesData piWarmStateTimesData = new PiWarmStateTimesData(
				WebServicesWarmStatesUtils.getWarmStatesTimeForModuleInstanceIds(WebserviceInstance.getInstance().getDataStore(),
					moduleInstanceIds));

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(piWarmStateTimesData, (TextSerializer) new PiWarmStateTimesJsonSerializer(), "output.json"))
				.build();
		}
		catch (Exception e) {
			// The exception message is logged and also returned to the client in the response
			// body.
			String message = String.format("FewsPiService.Error: Error thrown while getting warm state times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	@GET @Path("warmstates")
	public Response getWarmStateFile(@QueryParam("moduleInstanceId") String moduleInstanceId,
		@QueryParam("stateTime") String stateTime, @QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		//Parameter validation
		Date stateTimeDate = null;
		// A null stateTime parses to null without throwing and is rejected below as missing. A
		// non-null value that cannot be parsed gets the invalid-date response instead.
		try {
			stateTimeDate = parseDate(stateTime);
		}
		catch (ParseException parseException) {
			return handleInvalidDateResponse("stateTime", stateTime);
		}

		if (stateTime == null || stateTimeDate == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("stateTime is a required parameter").build();
		}
		if (moduleInstanceId == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("moduleInstanceId is a required parameter").build();
		}

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			// Get the warm state
			State warmState = WebServicesWarmStatesUtils.getWarmStates(WebserviceInstance.getInstance().getDataStore(),
				moduleInstanceId, stateTimeDate.getTime());

			// A missing state is reported as 404, separately from lookup failures, which become
			// 500.
			if (warmState == null) {
				return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No warm state found").build();
			}
			else {
				// The file name embeds the stateTime text exactly as the client sent it, not a
				// reformatted date.
				String fileName = String.format("%s-%s.zip", moduleInstanceId, stateTime);
				return WebServicesWarmStatesUtils.writeStateToBinaryOutputStream(fileName, "application/zip", warmState);
			}
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting warm state times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	@GET @Path("weboc/config")
	public Response getWebOcConfiguration(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			WebOperatorClientComplexType webOperatorClientComplexType =
				WebOperatorClientConfigurationUtils.getWebOperatorClientConfiguration(webOperatorClient,
					WebserviceInstance.getInstance().getDataStore());
			PiWebOcConfigurationJsonSerializer piWebOcConfigurationJsonSerializer =
				new PiWebOcConfigurationJsonSerializer(getPermissions(request), enablePermissions, readonlyMode, false);

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(webOperatorClientComplexType, piWebOcConfigurationJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the web oc configuration: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	@GET @Path("weboc/config/public")
	public Response getWebOcPublicConfiguration(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			WebOperatorClientComplexType webOperatorClientComplexType =
				WebOperatorClientConfigurationUtils.getWebOperatorClientConfiguration(webOperatorClient,
					WebserviceInstance.getInstance().getDataStore());

			// The public endpoint never consults the request, so it always serializes with no
			// permissions and with permissions disabled.
			Permissions permissions = null;
			PiWebOcConfigurationJsonSerializer piWebOcConfigurationJsonSerializer =
				new PiWebOcConfigurationJsonSerializer(permissions, false, readonlyMode, true);

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(webOperatorClientComplexType, piWebOcConfigurationJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the web oc configuration: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	@GET @Path("flags")
	public Response getFlags(@QueryParam("documentFormat") String documentFormat, @QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiJsonFlagsJsonSerializer flagsJsonSerializer = new PiJsonFlagsJsonSerializer();

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString("", (TextSerializer) flagsJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the flags: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	@GET @Path("flagsources")
	public Response getFlagSources(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiJsonFlagSourcesJsonSerializer flagSourcesJsonSerializer = new PiJsonFlagSourcesJsonSerializer();

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString("", (TextSerializer) flagSourcesJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the flag sources: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// The .+ pattern lets the path span several segments, including slashes, and never be empty.
	@GET @Path("resources/static/{path:.+}")
	public Response getStaticResources(@PathParam("path") String path) {
		init();

		//Parameter validation
		if (path == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("resourceId is a required path parameter").build();
		}

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			return WebOperatorClientResourcesUtils.getStaticFile(path, WebserviceInstance.getInstance().getDataStore());
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the resource: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	/**
	 * Parse time argument, and return result. If time argument is null, return specified default value
	 *
	 * @param timeString   to be parsed
	 * @param defaultValue returned for null time string
	 * @return time argument, or specified default value
	 * @throws ParseException if time could not be parsed
	 */
	private long getTime(final String timeString, long defaultValue) throws ParseException {
		long time = defaultValue;
		// A null string, or one that parses to null, leaves the supplied default in place.
		if (timeString != null) {
			Date date = parseDate(timeString);
			if (date != null) {
				time = date.getTime();
			}
		}
		return time;
	}

	private static boolean isArchiveWebService() {
		// This flag decides whether time series content is read in archive mode.
		return WebserviceInstance.getInstance().getDataStore().getConfig().getSystemConfig().getArchives().getArchive().isCreateFewsConfigFromArchive();
	}

	private Date parseDate(String dateString) throws ParseException {
		try {
			// A null string gives a null date instead of an exception. Callers decide whether a
			// missing value is an error or falls back to a default.
			return dateString == null ? null : dateFormat.parse(dateString);
		}
		catch (ParseException e) {
			// The millisecond pattern is tried only when the configured pattern fails and the text
			// contains a dot. Any other parse failure is rethrown unchanged.
			if (dateString.contains("."))
				return dateFormatWithMillis.parse(dateString);
			throw e;
		}
	}

	private void readProperties(Properties properties) {
		String timeZoneString = properties.getProperty(DacUtils.ConfigProperties.TIME_ZONE.toString());
		// TIME_ZONE takes precedence over TIME_ZONE_ID. TimeZone.getTimeZone yields GMT for an id
		// it does not recognise.
		if (timeZoneString != null)
			timeZone = TimeZone.getTimeZone(timeZoneString.trim());
		else {
			String timeZoneId = properties.getProperty(DacUtils.ConfigProperties.TIME_ZONE_ID.toString());
			if (timeZoneId != null)
				timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneId);
		}
		// tryParseTimeZone may leave the zone null, so GMT is forced to keep the date formats
		// below valid.
		if (timeZone == null)
			timeZone = TimeZoneUtils.GMT;

		String pattern = properties.getProperty(DacUtils.ConfigProperties.DATE_FORMAT.toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Both formats are rebuilt after the time zone is resolved so that parsing and printing
		// use that zone.
		dateFormat = FastDateFormat.getInstance(pattern, timeZone, Locale.US, dateFormat);
		dateFormatWithMillis = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timeZone, Locale.US, dateFormatWithMillis);

		// The default time step name is the same one used by the field initialiser.
		String timeStepName = properties.getProperty(DacUtils.ConfigProperties.TIME_STEP.toString(), "SETS60TZ1");
		timeStep = SimpleEquidistantTimeStep.decode(timeStepName);

		enablePermissions = Boolean.parseBoolean(properties.getProperty(DacUtils.ConfigProperties.ENABLE_PERMISSIONS.toString(), "false"));
		defaultUser = properties.getProperty(DacUtils.ConfigProperties.PERMISSIONS_DEFAULT_USER.name(), null);
		readonlyMode = Boolean.parseBoolean(properties.getProperty(DacUtils.ConfigProperties.READONLY_MODE.toString(), "true"));
		webOperatorClient = properties.getProperty(DacUtils.ConfigProperties.WEB_OPERATOR_CLIENT_CONFIGURATION.name(), null);
	}

	private TimeStep parseTimeStep(TimeStepComplexType castorTimeStep, RegionConfig regionConfig, ConfigFile configFile,
		TimeZone timeZone) throws Exception {
		// a cardinal timestep configured by id should be present in TimeSteps.xml
		String id = castorTimeStep.getId();
		if (id == null) {
			return CastorUtils.createTimeStepFromCastorIgnoreId(castorTimeStep, timeZone, configFile);
		}
		// The lookup by id uses the JVM default time zone. The timeZone argument applies only to
		// steps built without an id.
		TimeStep timeStep = regionConfig.getTimeSteps().get(id, TimeZone.getDefault());
		if (timeStep != null) {
			return timeStep;
		}
		log.error(
			"Config.Error: Time step with id '{}' not found in TimeSteps.xml. When a cardinal timestep id is configured, they should be present in TimeSteps.xml",
			id);
		return null;
	}

	private void readConfiguration(WebServicesComplexType webServicesConfiguration, RegionConfig regionConfig,
		ConfigFile configFile, String timeZoneName) throws Exception {

		// default time zone
		if (timeZoneName != null) {
			// The PI REST service section below can still override this zone. The cardinal time
			// step is parsed only after both have been applied, so it uses the final zone.
			this.timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneName);
		}
		if (timeZone == null) {
			timeZone = TimeZoneUtils.GMT;
		}

		if (webServicesConfiguration.getPiRestService() != null) {
			PiRestServiceComplexType piConfig = webServicesConfiguration.getPiRestService();

			// time zone
			if (piConfig.getTimeZone() != null) {
				timeZone = CastorUtils.createTimeZoneFromCastor(piConfig.getTimeZone(), configFile);
			}
		}

		if (webServicesConfiguration.getGeneral() != null) {
			WebServicesGeneralComplexType generalSection = webServicesConfiguration.getGeneral();

			readonlyMode = generalSection.getReadonlyMode();
			// cardinal timestep
			if (generalSection.getCardinalTimeStep() != null) {
				// parseTimeStep returns null when a configured id is not found, and that null is
				// stored as the time step.
				timeStep = parseTimeStep(generalSection.getCardinalTimeStep(), regionConfig, configFile, timeZone);
			}
			if (generalSection.getPermissions() != null) {
				enablePermissions = generalSection.getPermissions().getEnablePermissions();
			}
			// Only an explicitly present readonlyMode element is applied here.
			if (generalSection.hasReadonlyMode()) {
				readonlyMode = generalSection.getReadonlyMode();
			}
			// defaultUser keeps its earlier value unless the permissions section names one.
			if (generalSection.getPermissions() != null && generalSection.getPermissions().getDefaultUser() != null) {
				defaultUser = generalSection.getPermissions().getDefaultUser();
			}
		}
	}

	// Permissions are resolved per request, using defaultUser as the fallback user. When
	// permissions are disabled this returns null, and serializers receive no permissions object.
	private Permissions getPermissions(HttpServletRequest request) {
		if (enablePermissions) {
			return WebserviceInstance.getInstance().getPermissions(request, defaultUser);
		}
		return null;
	}

	private TimeSeriesContent getTimeSeriesContent(Properties properties, QueryParameters qp, Permissions permissions, long timeZero) {
		return getTimeSeriesContent(properties, qp, permissions, null, timeZero);
	}

	private TimeSeriesContent getTimeSeriesContent(Properties properties, QueryParameters qp, Permissions permissions,
		PlotComplexType plotComplexType, long timeZero) {
		return DacUtils.getTimeSeriesContent(qp, WebserviceInstance.getInstance().getDataStore(), permissions, properties,
			timeZone, isArchiveWebService(), plotComplexType, true, timeZero);
	}

	private void logCall(String method, QueryParameters queryParameters) {
		log.info(method + ":" + queryParameters.toString(dateFormat));
	}

	private void lambdaStreamSampleOutput(DataStore dataStore, TimeSeriesView timeSeriesView,
										  PiSamplesSerializer streamingSamplesSerializer,
										  Set foundSamples, SampleQueryParameters sqp, FewsTimeSeriesHeaders headers) throws Exception {

		serializeSamplesForHeaders(dataStore, properties, timeSeriesView, streamingSamplesSerializer, foundSamples, headers, sqp);
	}

	private static void lambdaGetIntervalStatistics(PiJsonIntervalStatisticsSerializer serializer,
													int numStatistics,
													List statistics, TimeSeriesView timeSeriesView,
													Period[] finalPeriods,
													PredefinedInterval predefinedInterval,
													FewsTimeSeriesHeader header) throws Exception {

		serializer.setHeader(header);

		TimeSeriesInfos[] totalTimeSeriesInfos = new TimeSeriesInfos[numStatistics];
		List<PredefinedIntervalStatistic> usedStatistics = new ArrayList<>();

		for (int i = 0; i < numStatistics; i++) {
			// The statistics list is untyped and every entry is cast to String. numStatistics must
			// not exceed statistics.size().
			String name = (String) statistics.get(i);
			PredefinedIntervalStatistic intervalStatistic = PredefinedIntervalStatistic.getByName(name);
			// getByName returns null for an unknown name. Callers must validate the names
			// beforehand, so reaching this branch is treated as an internal error rather than a
			// bad request.
			if (intervalStatistic == null)
				throw new IllegalStateException(
					"Programming error validity of interval statistic should already have been checked");

			usedStatistics.add(intervalStatistic);

			int intervalStatisticFlag = intervalStatistic.getIntervalStatisticFlag();
			// Interval statistic flags can arrive as negative byte values, so they are shifted
			// into the 0 to 255 range before being used as a bit index; for example, -1 becomes
			// 255 and -128 becomes 128.
			int index = intervalStatisticFlag < 0 ? intervalStatisticFlag + 256 : intervalStatisticFlag;

			// A fresh bit set is built for every statistic so that exactly one statistic bit is
			// set on the view when its infos are read.
			long[] intervalStatisticBitSet = BinaryUtils.createBitSet(0xFF, null);
			BinaryUtils.setBit(intervalStatisticBitSet, index);

			float thresholdValue = Float.NaN;

			timeSeriesView.setIntervalStatistics(intervalStatisticBitSet, finalPeriods, predefinedInterval.getTimeStep(),
				thresholdValue, predefinedInterval.isCalendarUnit());

			// The infos must be read right after setIntervalStatistics, because the view holds
			// only the last statistic set. Entry i therefore pairs with usedStatistics entry i.
			totalTimeSeriesInfos[i] = timeSeriesView.readInfos(new FewsTimeSeriesHeaders(header));
		}

		TimeSeriesInfos timeSeriesInfosForHeader = new TimeSeriesInfos(totalTimeSeriesInfos);

		// The statistic names are handed over before serializing, so the serializer receives them
		// in the same order as the combined infos.
		serializer.setStatistics(usedStatistics);
		serializer.serializeContent(timeSeriesInfosForHeader);
	}
}
