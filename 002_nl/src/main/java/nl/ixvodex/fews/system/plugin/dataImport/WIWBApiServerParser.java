/*
 * Imports point time series as CSV and grids as NetCDF from the WIWB web API into a
 * TimeSeriesContentHandler, driven by configured headers, a period and properties. parse first
 * posts the data source code to two metadata endpoints, keeping the source description in
 * modelData and a code-to-variable map in parameterMappings, then picks one download path from the
 * source's primary structure type. Each path turns the headers into unique location, parameter and
 * time step settings, fills a JSON request template per setting and posts it through
 * openHttpOutputStream. CSV rows are fed to the handler field by field, while NetCDF replies are
 * saved to a temp file and handed to a NetCDF grid parser. setProperties and setTimeSeriesHeaders
 * must run before parse, because dataSource and headers are used without null checks.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesParser;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TrimPeriodToLastImportedTimeStepConsumer;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Data import protocol plug-in to import data from WIWB API.
 * Time series are downloaded in csv format, grids are downloaded in netcdf format.
 * The time series sets that should be downloaded are defined by the normal headers of the time series sets.
 *
 * The parser will determine if the requested data must be downloaded as grid data or point data automatically.
 *
 */
public class WIWBApiServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer,
		PropertiesConsumer, BackupServerUrlConsumer,TrimPeriodToLastImportedTimeStepConsumer{
	private static final Logger log = Logger.getLogger(WIWBApiServerParser.class);
	private static final char columnSeparatorChar = ',';
	private static final String datePattern = "yyyyMMddHHmmss";
	/**
	 * Formats and parses the GMT yyyyMMddHHmmss dates used in every request body and in the
	 * metadata StartDate and EndDate; headers in other time zones get their own instance in
	 * getWiwbSettings.
	 */
	public static final FastDateFormat fastDateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.getDefault(), null);
	private static final String datePatternCsv = "yyyy-MM-dd HH:mm:ss";
	private static final FastDateFormat fastDateFormatCsv =  FastDateFormat.getInstance(WIWBApiServerParser.datePatternCsv,
			TimeZoneUtils.GMT, Locale.getDefault(), null);
	/**
	 * Passed to handler.setValue so CSV values are read with a dot as decimal mark.
	 */
	private static final char decimalSeparator = '.';
	/**
	 * Data source code from properties; substituted into every request body and used as the key
	 * into the metadata DataSources object.
	 */
	private String dataSource = null;
	private Period period = null;
	private TimeSeriesHeader[] headers = null;
	/**
	 * Maps each variable Code from the metadata reply to its VariableCode and missing-value
	 * settings; CSV rows whose parameter column has no entry here are skipped.
	 */
	private Map<String, DataSourceVariable> parameterMappings = new HashMap<>();
	/**
	 * Milliseconds, used for both connect and read timeouts; setConnectionTimeout never lets it
	 * drop below this default.
	 */
	private int connectionTimeOut = 60000;
	/**
	 * Metadata for dataSource, set at the start of parse and read later by the interval check and
	 * by period trimming.
	 */
	private DataSourceData modelData = null;
	private JsonFactory jsonFactory = new JsonFactory();
	/**
	 * Temp NetCDF files are kept only when this holds exactly the text true.
	 */
	private String keepDownloadDataInTempFolder;
	/**
	 * Ensemble id put on headers for CSV rows that carry a seventh, member column; defaults to
	 * EPS.
	 */
	private String ensembleId;
	/**
	 * NaN leaves MinimumAggregationAvailability out of the interval block.
	 */
	private double minimumAggregationAvailability = Double.NaN;
	/**
	 * The extent is sent only when all four corners are numbers and the EPSG code differs from
	 * Integer.MIN_VALUE.
	 */
	private double gridExtentXll = Double.NaN;
	private double gridExtentYll = Double.NaN;
	private double gridExtentXur = Double.NaN;
	private double gridExtentYur = Double.NaN;
	private int gridExtentEpsgCode = Integer.MIN_VALUE;

	/**
	 * Metadata is fetched first because every branch relies on modelData, and the parameter map
	 * must be filled before CSV rows can be matched. The latest model time is the source EndDate;
	 * the model paths send it as ModelDate. modelType holds one string, so at most one branch
	 * below runs; model and ensemble grids share the model grid path.
	 */
	@Override
	public void parse(URL url, String userName, String password, TimeSeriesContentHandler handler) throws Exception {
		modelData = getDataSourceFromMetaData(url, userName, password);
		if (modelData == null) {
			log.warn("Could not import data for dataSource " + dataSource + " since this dataSource is not known to the WIWB-API");
			return;
		}

		getParameterMappingsFromMetaData(url, userName, password);
		Date latestModelTime = null;
		if (modelData.endDate != null) {
			latestModelTime = fastDateFormat.parse(modelData.endDate);
		}
		if(modelData.isTimeSeries()){
			parseGetTimeSeries(url, userName, password, handler);
		} if(modelData.isModelTimeSeries()){
			parseGetModelTimeSeries(url, userName, password, handler, latestModelTime, false, modelData.gridDefinitionId);
		} if(modelData.isEnsembleTimeSeries()){
			parseGetModelTimeSeries(url, userName, password, handler, latestModelTime, true, modelData.gridDefinitionId);
		} if(modelData.isGrids()){
			parseGetGrid(url, userName, password, handler, modelData.gridDefinitionId);
		} if(modelData.isModelGrids() || modelData.isEnsembleModelGrids()){
				parseGetModelGrid(url, userName, password, handler, latestModelTime, modelData.gridDefinitionId);
		}
	}

	/**
	 * Posts one request per unique location and parameter to the model or ensemble series endpoint
	 * for the given model date, which must be non-null. getWiwbSettings(null) leaves start and end
	 * dates unset, since the request names a ModelDate instead of a period. The model date is also
	 * passed on so every imported series gets it as forecast time.
	 */
	private void parseGetModelTimeSeries(URL url, String userName, String password, TimeSeriesContentHandler handler, Date mostRecentModelTime, boolean ensemble, String gridDefinitionId) throws Exception {
		logGridDefinition(url, userName, password, gridDefinitionId);
		String uri = url + "/modeltimeseries/get";
		if (ensemble) {
			uri = url + "/ensembletimeseries/get";
		}
		String requestBodyTemplate = REQUEST_BODY_TEMPLATE_MODEL_SERIES;
		for (WiwbSettings wiwbSetting : getWiwbSettings(null)) {
			// The series templates hold [[VARIABLE_CODE]], so the code is quoted here to form a
			// JSON string array, e.g. P becomes ["P"].
			String parameterid = "\"" + wiwbSetting.parameterid + "\"";

			String requestBody = requestBodyTemplate.
					replace("[DATA_SOURCE]", dataSource).
					replace("[MODEL_DATE]", fastDateFormat.format(mostRecentModelTime.getTime())).
					replace("[VARIABLE_CODE]", parameterid).
					replace("[LOCATION_CODE]", "\"" + wiwbSetting.locationId + "\"");
			requestBody = configureInterval(requestBody, wiwbSetting);
			if (log.isDebugEnabled()) {
				log.debug("wiwb request:\n" + requestBody);
			}
			parseTimeSeriesCsv(uri, handler, userName, password, requestBody, mostRecentModelTime);
		}
	}

	/**
	 * Builds one request setting per distinct location, parameter and time step among the headers.
	 * For regular steps it sets the interval in seconds and, when a period is given, snaps both
	 * period ends back onto the step grid and formats them in the step's time zone; irregular
	 * steps get no interval and no dates, so callers fall back to the raw period. With no headers
	 * the result is empty and no request is sent.
	 */
	private List<WiwbSettings> getWiwbSettings(Period period) {
		List<WiwbSettings> result = new ArrayList<>();
		Set<TripleBox> uniqueLocationParameters = new HashSet<>();
		if(log.isDebugEnabled() && headers.length == 0) {
			log.debug("No wanted headers found, please check whether there are time series sets configured and if id mapping is correct.");
		}
		for(TimeSeriesHeader header: headers) {
			header.getTimeStep().getType();
			String locationId = header.getLocationId();
			String parameterId = header.getParameterId();
			String intervalType = null;
			String intervalValue = null;
			TimeStep timeStep = header.getTimeStep();
			TripleBox key = new TripleBox(locationId, parameterId, timeStep);
			// The key is recorded before the zero-length check, so a duplicate header is not
			// retried after its first copy was skipped.
			if(!uniqueLocationParameters.contains(key)) {
				uniqueLocationParameters.add(key);
				WiwbSettings wiwbSettings = new WiwbSettings();
				if(timeStep.isRegular()) {
					long step = timeStep.getStepMillis();
					// Only warns; the requested interval is still the header step.
					checkWIWBInterval(header, step);
					intervalType = "Seconds";
					// Example: a one-hour step of 3600000 ms gives Interval Type Seconds with
					// Value 3600.
					intervalValue = String.valueOf(step/1000l);
					if(period != null){
						long periodStart = period.getStartTime();
						// Example: with an hourly step a start of 10:20 becomes 10:00; a start
						// already on the hour is kept.
						if(!timeStep.isValidTime(periodStart)){
							periodStart = timeStep.previousTime(periodStart);
						}
						TimeZone timeZone = timeStep.getTimeZone();
						FastDateFormat format = fastDateFormat;
						// Reference comparison: only the shared GMT instance reuses the static
						// format; any other zone builds a format so dates are written in the
						// header's own time zone.
						if(timeZone != TimeZoneUtils.GMT){
							format = FastDateFormat.getInstance(WIWBApiServerParser.datePattern,timeZone,Locale.getDefault(),null);
						}
						wiwbSettings.startDate = format.format(periodStart);
						long periodEnd = period.getEndTime();
						if(!timeStep.isValidTime(periodEnd)){
							periodEnd = timeStep.previousTime(periodEnd);
						}
						wiwbSettings.endDate = format.format(periodEnd);
						// After snapping both ends may fall on the same step, e.g. 10:20 to 10:50
						// with an hourly step both become 10:00, and that setting is dropped.
						if(periodEnd <= periodStart){
							log.debug("Requested period duration is 0 skip wiwb request");
							continue;
						}
					}
				}
				wiwbSettings.locationId = locationId;
				wiwbSettings.parameterid = parameterId;
				wiwbSettings.intervalType = intervalType;
				wiwbSettings.intervalValue = intervalValue;
				result.add(wiwbSettings);
			}
		}
		return result;
	}

	/**
	 * Compares the header step with the smallest interval the data source offers and only logs;
	 * nothing is changed. Example: a source with Interval Hours and Value 1 offers 3600000 ms, so
	 * a 15-minute header step of 900000 ms triggers the warning.
	 */
	private void checkWIWBInterval(TimeSeriesHeader header, long step) {
		WIWBInterval wiwbAvailableInterval = null;
		try{
			// valueOf needs an exact, case-sensitive match with a constant name, otherwise the
			// interval is reported as unknown.
			wiwbAvailableInterval = WIWBInterval.valueOf(modelData.intervalType);
		}catch (IllegalArgumentException e){
			log.warn("WIWB interval " + modelData.intervalType + " unknown, this might cause undesired missing values");
			return;
		}
		TimeUnit timeUnit = wiwbAvailableInterval.getTimeUnit();
		if(timeUnit == null){
			log.warn("WIWB interval " + modelData.intervalType+ " not compatible with FEWS regular time stepthis might cause undesired missing values");
			return;
		}
		if(step < timeUnit.getMillis()*(long)modelData.intervalValue){
			log.warn("Desired time step for " + header + " smaller than the smallest available time step from WIWB api: " + modelData.intervalValue + " * " + wiwbAvailableInterval +  ", this might cause undesired missing values ");
		}
	}

	/**
	 * Fills the [INTERVAL] slot of a request body: removed entirely when the setting has no
	 * interval type, otherwise replaced by the interval block. Example: type Seconds, value 3600
	 * and availability 0.8 yield an Interval object with Type Seconds, Value 3600 and
	 * MinimumAggregationAvailability 0.8, followed by a comma so the next Settings field still
	 * parses.
	 */
	private String configureInterval(String requestBody, WiwbSettings wiwbSetting) {
		String newRequestBody = null;
		if(wiwbSetting.intervalType == null) {
			newRequestBody = requestBody.replace("[INTERVAL]", "");
		}else{
			String minimumAggregationAvailabilityText = "";
			if(!Double.isNaN(minimumAggregationAvailability)){
				minimumAggregationAvailabilityText= minimumAggregationAvailabilityTemplate.
						replace("[MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]",String.valueOf(minimumAggregationAvailability));
			}
			newRequestBody = requestBody.replace("[INTERVAL]", this.intervalTemplate.replace("[INTERVAL_TYPE]",
					wiwbSetting.intervalType).replace("[INTERVAL_VALUE]", wiwbSetting.intervalValue).
					replace("[MINIMUM_AGGREGATION_AVAILABILITY]", minimumAggregationAvailabilityText));
		}
		return newRequestBody;
	}

	/**
	 * Trimming runs before validation because it leaves a null period untouched, letting the
	 * validation report it. A period trimmed to NEVER or to zero length ends the call without a
	 * request. Each setting then gets its own request to the time series endpoint, with no
	 * forecast time.
	 */
	private void parseGetTimeSeries(URL url, String userName, String password, TimeSeriesContentHandler handler) throws Exception {
		trimPeriodToAvailableData();
		validatePeriodConfigured();
		if(period == Period.NEVER || period.getDuration()==0){
			log.debug("Requested period duration is 0 skip wiwb request");
			return;
		}
		// Fallback dates in GMT, used for settings without snapped dates, i.e. those from
		// irregular time steps.
		String startDate = fastDateFormat.format(period.getStartTime());
		String endDate = fastDateFormat.format(period.getEndTime());
		String uri = url + "/timeseries/get";
		String requestBodyTemplate = REQUEST_BODY_TEMPLATE_TIME_SERIES;
		for (WiwbSettings settings: getWiwbSettings(period)) {
			String parameterid = "\"" + settings.parameterid + "\"";
			String requestBody = requestBodyTemplate.
					replace("[DATA_SOURCE]", dataSource).
					replace("[START_DATE]", settings.startDate != null ? settings.startDate : startDate).
					replace("[END_DATE]", settings.endDate != null ? settings.endDate : endDate).
					replace("[VARIABLE_CODE]", parameterid).
					replace("[LOCATION_CODE]", "\"" + settings.locationId + "\"");
			requestBody = configureInterval(requestBody, settings);
			if (log.isDebugEnabled()) {
				log.debug("wiwb request:\n" + requestBody);
			}
			parseTimeSeriesCsv(uri, handler, userName, password, requestBody, null);
		}
	}

	/**
	 * Rejects a missing period and a period longer than the gap between the DateUtils.getTime
	 * results for 2001, 1, 1 and 2000, 1, 1.
	 */
	private void validatePeriodConfigured() throws Exception {
		if(period == null){
			long now = System.currentTimeMillis();
			period = new Period(now - 1000 * 60 * 60, now);
			throw new Exception("No time period defined. Configure this in your import.");
		}
		long nearlyOneYear = DateUtils.getTime(2001, 1, 1) - DateUtils.getTime(2000, 1, 1);
		if(period.getDuration() > nearlyOneYear){
			throw new Exception("Desired period is larger than one year. Please configure a (smaller) relative period in the general section of this import.");
		}
	}

	/**
	 * Data source codes containing Knmi.Radar are read with the dataset-based NetCDF parser, all
	 * others with the plain grid parser.
	 */
	boolean isRadarDataSource(String dataSource){
		return dataSource.contains("Knmi.Radar");
	}

	/**
	 * Same period handling as parseGetTimeSeries, but requests NetCDF grids per setting. The grid
	 * definition lookup costs an extra request, so here it only runs when debug logging is on.
	 */
	private void parseGetGrid(URL url, String userName, String password, TimeSeriesContentHandler handler, String gridDefinitionId) throws Exception {
		if(log.isDebugEnabled()) {
			logGridDefinition(url, userName, password, gridDefinitionId);
		}
		trimPeriodToAvailableData();
		validatePeriodConfigured();
		if(period == Period.NEVER || period.getDuration()==0){
			log.debug("Requested period duration is 0 skip wiwb request");
			return;
		}
		String startDate = fastDateFormat.format(period.getStartTime());
		String endDate = fastDateFormat.format(period.getEndTime());
		String uri = url + "/grids/get";
		for (WiwbSettings wiwbSetting: getWiwbSettings(period)) {
			// The extent template is chosen only when all four corner coordinates are numbers and
			// an EPSG code was configured; otherwise the request has no Extent.
			boolean extentConfigured = !DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll, gridExtentYur}) &&
					gridExtentEpsgCode != Integer.MIN_VALUE;
			String requestBody = extentConfigured ? REQUEST_BODY_TEMPLATE_GRID_EXTENT: REQUEST_BODY_TEMPLATE_GRID;
			// Grid templates already quote [VARIABLE_CODE], so the raw code is inserted here,
			// unlike in the series paths.
			requestBody = requestBody.replace("[DATA_SOURCE]", dataSource).
					replace("[START_DATE]",wiwbSetting.startDate != null ? wiwbSetting.startDate: startDate).
					replace("[END_DATE]", wiwbSetting.endDate != null ? wiwbSetting.endDate : endDate).
					replace("[VARIABLE_CODE]", wiwbSetting.parameterid);
			if(extentConfigured){
				requestBody = replaceGridExtent(requestBody);
			}
			requestBody = configureInterval(requestBody, wiwbSetting);
			if (log.isDebugEnabled()) {
				log.debug("wiwb request:\n" + requestBody);
			}
			parseGridsNetcdf(uri, handler, userName, password, requestBody, null, isRadarDataSource(dataSource));
		}
	}

	/**
	 * Narrows the period to the source's StartDate to EndDate window, both parsed as GMT
	 * yyyyMMddHHmmss. Example: period 00:00 to 12:00 with EndDate 06:00 becomes 00:00 to 06:00; an
	 * EndDate before 00:00 turns the period into Period.NEVER, which callers treat as nothing to
	 * fetch. A null period is left for validatePeriodConfigured to reject.
	 */
	private void trimPeriodToAvailableData() throws ParseException {
		if(period == null) return;
		if(modelData.endDate != null) {
			long availableEnd = fastDateFormat.parseToMillis(modelData.endDate);
			if (availableEnd < period.getStartTime()) {
				log.debug("No data available for requested period " +period);
				period = Period.NEVER;
				return;
			}
			if (availableEnd < period.getEndTime()) {
				period = new Period(period.getStartTime(),availableEnd);
			}
		}
		if(modelData.startDate != null) {
			long availableStart = fastDateFormat.parseToMillis(modelData.startDate);
			if (availableStart > period.getEndTime()) {
				log.debug("No data available for requested period " +period);
				period = Period.NEVER;
				return;
			}
			if (availableStart > period.getStartTime()) {
				period = new Period(availableStart,period.getEndTime());
			}
		}
	}

	/**
	 * Writes the corners and EPSG code with String.valueOf, so a coordinate of 155000 appears as
	 * 155000.0 in the JSON.
	 */
	private String replaceGridExtent(String requestBody) {
		return requestBody.replace("[XLL]",String.valueOf(gridExtentXll)).
				replace("[YLL]",String.valueOf(gridExtentYll)).
				replace("[XUR]",String.valueOf(gridExtentXur)).
				replace("[YUR]",String.valueOf(gridExtentYur)).
				replace("[EPSG]",String.valueOf(gridExtentEpsgCode));
	}

	/**
	 * Requests NetCDF grids for one model run identified by modelDate; both modelDate and the
	 * period must be non-null. When the period starts at or after the model date no request is
	 * made. Settings come from getWiwbSettings(null), so no start or end dates are sent.
	 */
	private void parseGetModelGrid(URL url, String userName, String password, TimeSeriesContentHandler handler,
		Date modelDate, String gridDefinitionId) throws Exception {
		if(log.isDebugEnabled()) {
			logGridDefinition(url, userName, password, gridDefinitionId);
		}
		if(period.getStartTime() >= modelDate.getTime()) {
			log.debug("Model date not newer than maximum of already imported model date");
			return;
		}
		String uri = url + "/modelgrids/get";
		for (WiwbSettings wiwbSetting: getWiwbSettings(null)) {
			boolean extentConfigured = !DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll, gridExtentYur}) &&
					gridExtentEpsgCode != Integer.MIN_VALUE;
			String requestBody = extentConfigured ? REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT: REQUEST_BODY_TEMPLATE_MODEL_GRID;
			requestBody = requestBody.replace("[DATA_SOURCE]", dataSource).
					replace("[MODEL_DATE]",fastDateFormat.format(modelDate.getTime())).
					replace("[VARIABLE_CODE]", wiwbSetting.parameterid);
			if(extentConfigured){
				requestBody = replaceGridExtent(requestBody);
			}
			requestBody = configureInterval(requestBody, wiwbSetting);
			if (log.isDebugEnabled()) {
				log.debug("wiwb request:\n" + requestBody);
			}
			parseGridsNetcdf(uri, handler, userName, password, requestBody, modelDate, isRadarDataSource(dataSource));
		}
	}

	/**
	 * Posts the grid definition id to the entity endpoint and writes the raw reply to the debug
	 * log; a null id, as for data sources without a Grid setting in their metadata, skips the
	 * call.
	 */
	private void logGridDefinition(URL url, String userName, String password, String gridDefinitionId) throws Exception {
		if(gridDefinitionId == null){
			if(log.isDebugEnabled()) {
				log.debug("Can't determine grid definition if id is not specified");
			}
			return;
		}
		String requestBody = ("{\n" +
				"\"GridDefinitionIds\": [[GRID_DEFINITION_ID]],\n" +
				"}").replace("[GRID_DEFINITION_ID]", gridDefinitionId);
		String uri = url + "/entity/griddefinitions/get";
		InputStream inputStream = null;
		try {
			inputStream = openHttpOutputStream(uri, userName, password, requestBody);
			log.debug("Grid definition is:");
			log.debug(IOUtils.readText(inputStream, "error", StandardCharsets.UTF_8));
		}finally{
			if(inputStream != null){
				inputStream.close();
			}
		}
	}

	/**
	 * Downloads one NetCDF reply into a temp file and parses it from disk, since the grid parsers
	 * take a File. An unknown host is rethrown as an IOException naming the URL, which ends the
	 * import; any other IOException is logged and swallowed, so the caller's loop moves on to the
	 * next setting.
	 */
	private void parseGridsNetcdf(String uri, TimeSeriesContentHandler handler, String userName, String password,
								  String requestBody, Date modelDate, boolean useServiceCalendar) throws Exception {
		InputStream inputStream = null;
		// The file is created before the request, so the finally block also removes it when no
		// stream came back.
		File precipNcFile = File.createTempFile("wiwb", ".nc");
		try {
			inputStream = openHttpOutputStream(uri, userName, password, requestBody);
			if (inputStream == null) {
				return;
			}
			try (OutputStream o = FileUtils.newOutputStream(precipNcFile)) {
				IOUtils.copy(inputStream, o, new byte[1024]);
			}
			if(useServiceCalendar) {
				new NetcdfGridDatasetTimeSeriesParser().parse(precipNcFile, handler);
			}else {
				new NetcdfGridTimeSeriesParser().parse(precipNcFile, handler);
			}
		} catch (UnknownHostException e) {
			String message = String.format("Unable to connect to host at URL %s: %s", uri, e.getMessage());
			throw new IOException(message);
		} catch (IOException e) {
			log.warn("Error", e);
			return;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			// Kept files stay in the system temp folder with a wiwb prefix and .nc suffix.
			if (!isKeepDownloadDataInTempFolder()) {
				if(precipNcFile.exists()) {
					precipNcFile.delete();
				}
			}
		}
	}

	/**
	 * Reads a CSV reply row by row into the handler. The header line fixes the column count, and
	 * columns are read by position: 0 time in GMT yyyy-MM-dd HH:mm:ss, 1 location, 2 parameter
	 * code, 3 value, 5 a flag where 0 marks a missing value, and 6 the ensemble member when there
	 * are exactly seven columns. A non-null ensembleForecastTime becomes the forecast time of
	 * every header. Errors are handled as in parseGridsNetcdf.
	 */
	private void parseTimeSeriesCsv(String uri, TimeSeriesContentHandler handler, String userName, String password, String requestBody, Date ensembleForecastTime) throws Exception {
		InputStream inputStream = null;
		try {
			inputStream = openHttpOutputStream(uri, userName, password, requestBody);
			if (inputStream == null) {
				return;
			}

			try (LineReader in = new LineReader(inputStream, StandardCharsets.UTF_8, "timeseries")) {
				in.setSkipEmptyLines(true);
				String line = in.readLine();
				// values is reused for every row; LineReader fills it in place using comma
				// separators and double-quote quoting.
				final String[] values = new String[line.split(",").length];
				String lineStartCharacter = "\uFEFF";
				while (in.readLine(',', '\"', values) != -1) {
					DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
					if(ensembleForecastTime != null){
						header.setForecastTime(ensembleForecastTime.getTime());
					}
					// A row whose first field is only a UTF-8 byte order mark is skipped.
					if (lineStartCharacter.equals(values[0])) continue;
					String locationId = values[1];
					String parameterId = values[2];
					// Rows are matched on the metadata Code, but the header gets the VariableCode
					// held in the mapping.
					DataSourceVariable dataSourceVariable = parameterMappings.get(parameterId);
					if (dataSourceVariable == null) {
						log.warn("Skipping unknown parameter '" + parameterId + "' retrieved from response.");
						continue;
					}
					boolean ignoreMissing = false;
					if("0".equals(values[5])) {
						// value is stored as missing
						ignoreMissing = true;
					}
					// values.length comes from the header line, so this holds for all rows or for
					// none.
					if(values.length == 7){
						header.setEnsembleId(ensembleId);
						header.setEnsembleMemberId(values[6]);
					}

					// parse and add date field
					handler.setTime(TimeZoneUtils.GMT, datePatternCsv, values[0]);
					// Registers the source's NoDataValue as a missing value in its text form and,
					// when it parsed, its float form.
					if(dataSourceVariable.missingValue != null){
						handler.addMissingValue(dataSourceVariable.missingValue);
					}
					if(dataSourceVariable.missingValueFloat != null) {
						handler.addMissingValue(dataSourceVariable.missingValueFloat);
					}
					header.setParameterId(dataSourceVariable.code);
					header.setLocationId(locationId);
					handler.setTimeSeriesHeader(header);
					// Rejected header and time combinations are skipped without setting a value.
					if (!handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
						String value = values[3];
						// A zero flag stores NaN whatever column 3 holds.
						if(ignoreMissing) {
							handler.setValue(Float.NaN);
						}else{
							handler.setValue(decimalSeparator, value);
						}
						handler.applyCurrentFields();
					}
				}
			}
		} catch (UnknownHostException e) {
			String message = String.format("Unable to connect to host at URL %s: %s", uri, e.getMessage());
			throw new IOException(message);
		} catch (IOException e) {
			log.warn("Error", e);
			return;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * One entry of the variable metadata: code is the VariableCode, missingValue the raw
	 * NoDataValue text, and missingValueFloat its float, left null when absent or unparseable.
	 */
	private class DataSourceVariable {
		private String code;
		private String missingValue;
		public Float missingValueFloat;
	}

	/**
	 * Data source metadata filled by parseModelData; modelType holds PrimaryStructureType and is
	 * compared with the six type constants by the is methods, which parse uses to pick a download
	 * path. startDate and endDate hold the raw yyyyMMddHHmmss texts or null.
	 */
	private class DataSourceData {
		public static final String DATA_SOURCE_TYPE_TIME_SERIES = "TimeSeries";
		public static final String DATA_SOURCE_TYPE_MODEL_TIME_SERIES = "ModelTimeSeries";
		public static final String DATA_SOURCE_TYPE_ENSEMBLE_TIME_SERIES = "EnsembleTimeSeries";
		public static final String DATA_SOURCE_TYPE_GRID = "Grid";
		public static final String DATA_SOURCE_TYPE_MODEL_GRID = "ModelGrid";
		public static final String DATA_SOURCE_TYPE_ENSEMBLE_GRID = "EnsembleGrid";
		public String modelCode;
		public String modelType;
		public String startDate;
		public String endDate;
		public List<String> modelDates;
		public String intervalType;
		public int intervalValue;
		public String gridDefinitionId;
		public boolean isTimeSeries(){
			return DATA_SOURCE_TYPE_TIME_SERIES.equals(this.modelType);
		}
		public boolean isModelTimeSeries(){
			return DATA_SOURCE_TYPE_MODEL_TIME_SERIES.equals(this.modelType);
		}
		public boolean isEnsembleTimeSeries(){
			return DATA_SOURCE_TYPE_ENSEMBLE_TIME_SERIES.equals(this.modelType);
		}
		public boolean isGrids(){
			return DATA_SOURCE_TYPE_GRID.equals(this.modelType);
		}
		public boolean isModelGrids(){
			return DATA_SOURCE_TYPE_MODEL_GRID.equals(this.modelType);
		}
		public boolean isEnsembleModelGrids(){
			return DATA_SOURCE_TYPE_ENSEMBLE_GRID.equals(this.modelType);
		}
	}



	/**
	 * Posts the data source code to the datasources entity endpoint and parses the reply. Returns
	 * null when the request fails or the code is absent from the reply, which makes parse stop
	 * with a warning.
	 */
	private DataSourceData getDataSourceFromMetaData(URL baseurl, String userName, String password) throws Exception {

		parameterMappings.clear();
		InputStream inputStream = null;
		try {
			String dataSourceServiceUrl = baseurl + "/entity/datasources/get";
			String requestBodyTemplate = "{\n" +
					"    \"DataSourceCodes\": [\"[DATA_SOURCE]\"]\n" +
					"}";
			String requestBody = requestBodyTemplate.
					replace("[DATA_SOURCE]", dataSource);
			inputStream = openHttpOutputStream(dataSourceServiceUrl, userName, password, requestBody);
			if (inputStream == null) {
				log.warn("Couldn't get meta data for datasource '" + dataSource + "'");
				return null;
			}
			return parseModelData(inputStream);
		} finally{
			if(inputStream!= null){
				inputStream.close();
			}
		}
	}

	/**
	 * Reads the reply as a tree and looks up DataSources by the configured code. The entry is
	 * expected to carry Code, Settings.Time.Interval with Type and Value, and
	 * PrimaryStructureType; Settings.Grid, StartDate and EndDate are optional. GridDefinitionId is
	 * read as an integer and kept as text, e.g. 12 becomes the text 12 for the grid definition
	 * request.
	 */
	private DataSourceData parseModelData(InputStream inputStream) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = objectMapper.readTree(inputStream);
		JsonNode dataSourcesNode = rootNode.get("DataSources");
		JsonNode dataSourceNode = dataSourcesNode.get(dataSource);
		if(dataSourceNode == null) {
			return null;
		}else{
			DataSourceData result = new DataSourceData();
			result.modelCode = dataSourceNode.get("Code").textValue();
			JsonNode settingsNode = dataSourceNode.get("Settings");
			JsonNode timeNode = settingsNode.get("Time");
			JsonNode intervalNode = timeNode.get("Interval");
			JsonNode gridNode = settingsNode.get("Grid");
			if(gridNode != null) {
				result.gridDefinitionId = String.valueOf(gridNode.get("GridDefinitionId").intValue());
			}
			result.intervalType = intervalNode.get("Type").textValue();
			result.intervalValue = intervalNode.get("Value").intValue();
			{
				JsonNode startDateNode = dataSourceNode.get("StartDate");
				if( startDateNode != null){
					result.startDate = startDateNode.textValue();
				}
			}
			{
				JsonNode endDateNode = dataSourceNode.get("EndDate");
				if( endDateNode != null){
					result.endDate = endDateNode.textValue();
				}
			}
			if(log.isDebugEnabled()) {
				log.debug("Data available between " + result.startDate + " and " + result.endDate);
			}
			JsonNode modelTypeNode = dataSourceNode.get("PrimaryStructureType");
			result.modelType = modelTypeNode.textValue();
			return result;
		}
	}

	/**
	 * Streams the variables reply with a JsonParser and fills parameterMappings. level counts open
	 * objects, starting at one before the root object is seen. Once the DataSourceVariables field
	 * appears, each VariableCode string starts a new mapping, each later Code string is registered
	 * as key for the most recent mapping, and a NoDataValue adds missing-value data, so
	 * VariableCode must come before Code and NoDataValue in each entry. A failed request leaves
	 * the map empty, so every CSV row is then skipped.
	 */
	private void getParameterMappingsFromMetaData(URL baseurl,
																							 String userName,
																							 String password) throws Exception {

		parameterMappings.clear();
		InputStream inputStream = null;
		try {
			String dataSourceVariablesUrl = baseurl + "/entity/datasourcevariables/get";
			String requestBodyTemplate = "{\n" +
					"    \"DataSourceCodes\": [\"[DATA_SOURCE]\"]\n" +
					"}";
			String requestBody = requestBodyTemplate.
					replace("[DATA_SOURCE]", dataSource);
			inputStream = openHttpOutputStream(dataSourceVariablesUrl, userName, password, requestBody);
			if (inputStream == null) {
				return;
			}
			try (JsonParser parser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
				JsonToken t = parser.nextToken();
				boolean inVariablesArray = false;
				int variablesArrayLevel = -1;
				int level = 1;
				DataSourceVariable currentVariableMapping = null;
				while (level != 0 && t != null) {
					if (t == JsonToken.START_OBJECT) {
						level++;
					} else if (t == JsonToken.END_OBJECT) {
						// The flag drops once an object closes one level below the level at which
						// DataSourceVariables was found.
						if (inVariablesArray && level == variablesArrayLevel + 1) {
							inVariablesArray = false;
						}
						level--;
					}
					if (t == JsonToken.FIELD_NAME && TextUtils.equals("DataSourceVariables", parser.getCurrentName())) {
						inVariablesArray = true;
						variablesArrayLevel = level;
					}
					if (inVariablesArray) {
						if (TextUtils.equals("VariableCode", parser.getCurrentName()) && t == JsonToken.VALUE_STRING) {
							currentVariableMapping = new DataSourceVariable();
							currentVariableMapping.code = parser.getValueAsString();
							currentVariableMapping.missingValue = null;

						}
						if (TextUtils.equals("Code", parser.getCurrentName()) && t == JsonToken.VALUE_STRING) {
							String code = parser.getValueAsString();
							parameterMappings.put(code, currentVariableMapping);
						}
						// Only floating-point tokens count; an integer NoDataValue such as -999 is
						// ignored.
						if(TextUtils.equals("NoDataValue", parser.getCurrentName()) && t == JsonToken.VALUE_NUMBER_FLOAT){
							currentVariableMapping.missingValue = parser.getValueAsString();
							currentVariableMapping.missingValueFloat = TextUtils.tryParseFloat(
									parser.getValueAsString(), Float.NaN);
							// tryParseFloat yields NaN on failure, which is turned into null so no
							// float missing value is registered.
							if(Float.isNaN(currentVariableMapping.missingValueFloat)){
								currentVariableMapping.missingValueFloat = null;
							}
						}
					}
					t = parser.nextToken();
				}
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Sends requestBody as a UTF-8 JSON POST with Basic authentication and returns the response
	 * stream, which the caller must close. Any exception, including the IOException getInputStream
	 * raises for an HTTP error status, is logged with the server's error text when there is one,
	 * and null is returned; the import methods treat null as no data.
	 */
	private InputStream openHttpOutputStream(String uri, String userName, String password, String requestBody) throws Exception {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			if(log.isDebugEnabled()) {
				log.debug("getting url: " + uri);
			}
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("charset", "utf-8");
			// Content-Length counts UTF-8 bytes, not characters, so non-ASCII codes still give a
			// correct length.
			conn.setRequestProperty("Content-Length", Integer.toString(requestBody.getBytes(StandardCharsets.UTF_8).length));
			conn.setDoOutput(true);
			// The same value bounds connecting and each read; see setConnectionTimeout.
			conn.setReadTimeout(connectionTimeOut);
			conn.setConnectTimeout(connectionTimeOut);
			// handle username and password
			conn.setRequestProperty("Authorization", WIWBApiServerParser.getAuthorizationRequestProperty(userName,
					password));
			conn.setRequestProperty("Content-Type", "application/json");
			try(DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
				wr.write(requestBody.getBytes(StandardCharsets.UTF_8));
			}
			conn.connect();
			inputStream = conn.getInputStream();
			return inputStream;
		} catch (Exception e){
			if(conn != null){
				InputStream errorStream = conn.getErrorStream();
				String errorText = null;
				if(errorStream != null){
					errorText = IOUtils.readText(errorStream, "error",StandardCharsets.UTF_8);
				}else{
					errorText = "An error occured accessing url: " + uri;
				}
				log.warn(errorText, e);
			}
			return null;
		}
	}

	/**
	 * Builds a Basic header from user:password encoded with the platform default charset. Example:
	 * user u with password p gives Basic dTpw.
	 */
	private static String getAuthorizationRequestProperty(String user, String password) {
		byte[] bytes = (user + ':' + password).getBytes();
		StringBuilder sb = new StringBuilder(Base64.getEncoder().encodeToString(bytes).replace("\r\n", ""));
		sb.insert(0, "Basic ");
		return sb.toString();
	}

	/**
	 * parseGetTimeSeries and parseGetGrid may narrow or replace this field, so the value seen
	 * afterwards can differ from the one set here.
	 */
	@Override
	public void setPeriod(Period period) {
		this.period = period;
	}

	/**
	 * Stored as given; getWiwbSettings reads its length without a null check.
	 */
	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
		this.headers = headers;
	}

	/**
	 * Reads all plug-in settings; missing numeric keys fall back to NaN or Integer.MIN_VALUE,
	 * which later code reads as not configured.
	 */
	@Override
	public void setProperties(Properties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("properties == null");
		}
		dataSource = properties.getString("dataSource", null);
		ensembleId = properties.getString("ensembleId", "EPS");
		keepDownloadDataInTempFolder = properties.getString("keepDownloadDataInTempFolder", null);
		minimumAggregationAvailability = properties.getDouble("minimumAggregationAvailability", Double.NaN);
		gridExtentXll = properties.getDouble("gridExtentXll", Double.NaN);
		gridExtentYll = properties.getDouble("gridExtentYll", Double.NaN);
		gridExtentXur = properties.getDouble("gridExtentXur", Double.NaN);
		gridExtentYur = properties.getDouble("gridExtentYur", Double.NaN);
		gridExtentEpsgCode = properties.getInt("gridExtentEpsgCode", Integer.MIN_VALUE);
	}

	/**
	 * Case-sensitive: only the exact text true keeps files; True or yes still delete them.
	 */
	private boolean isKeepDownloadDataInTempFolder() {
		return keepDownloadDataInTempFolder != null && keepDownloadDataInTempFolder.contentEquals("true");
	}

	@Override
	public void setBackupServerUrls(URL[] urls) {
	}

	/**
	 * Example: 30000 becomes 60000, while 90000 is kept.
	 */
	@Override
	public void setConnectionTimeout(int timeout) {
		// enforce a minimum of one minute
		connectionTimeOut = timeout < 60000 ? 60000 : timeout;
	}

	/**
	 * Interval block inserted by configureInterval; its trailing comma separates it from the next
	 * Settings field, and the availability text is appended right after Value.
	 */
	String intervalTemplate = "      \"Interval\": {\n        \"Type\": \"[INTERVAL_TYPE]\",\n         \"Value\": [INTERVAL_VALUE][MINIMUM_AGGREGATION_AVAILABILITY]\n      },\n";
	/**
	 * Starts with a comma so it continues the Interval object after Value.
	 */
	String minimumAggregationAvailabilityTemplate = ",\n        \"MinimumAggregationAvailability\": [MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]\n";
	/**
	 * Model series request: ModelDate takes the place of StartDate and EndDate, and [INTERVAL]
	 * sits before it so configureInterval can fill or empty that slot.
	 */
	private static final String REQUEST_BODY_TEMPLATE_MODEL_SERIES = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n\t\t\t\"VariableCodes\": [[VARIABLE_CODE]],\n\t\t\t\"LocationCodes\": [[LOCATION_CODE]]\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"hydronet.csv.simple\",\n\t\t\"Settings\": {\n\t\t\t\"DigitsToRound\": 3\n\t\t}\n\t}\n}\n";
	private static final String REQUEST_BODY_TEMPLATE_TIME_SERIES = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"StartDate\": \"[START_DATE]\",\n\t\t\t\"EndDate\": \"[END_DATE]\",\n\t\t\t\"VariableCodes\": [[VARIABLE_CODE]],\n\t\t\t\"LocationCodes\": [[LOCATION_CODE]]\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"hydronet.csv.simple\",\n\t\t\"Settings\": {\n\t\t\t\"DigitsToRound\": 3\n\t\t}\n\t}\n}\n";
	/**
	 * Grid templates ask for a NetCDF exporter format and name no locations.
	 */
	private static final String REQUEST_BODY_TEMPLATE_GRID = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"StartDate\": \"[START_DATE]\",\n\t\t\t\"EndDate\": \"[END_DATE]\",\n\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"netcdf4.cf1p6\",\n\t}\n}\n";
	/**
	 * Same as the grid template plus an Extent object whose corners and EPSG code come from
	 * replaceGridExtent.
	 */
	private static final String REQUEST_BODY_TEMPLATE_GRID_EXTENT = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"StartDate\": \"[START_DATE]\",\n\t\t\t\"EndDate\": \"[END_DATE]\",\n\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n\t\t\t\"Extent\": {\n\t\t\t\t\"Xll\": [XLL],\n\t\t\t\t\"Yll\": [YLL],\n\t\t\t\t\"Xur\": [XUR],\n\t\t\t\t\"Yur\": [YUR],\n\t\t\t\t\"SpatialReference\": {\n\t\t\t\t\t\"Epsg\": [EPSG]\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"netcdf4.cf1p6\",\n\t}\n}\n";
	private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"netcdf4.cf1p6\",\n\t}\n}\n";
	private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT = "{\n\t\"Readers\": [\n\t{\n\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n\t\t\"Settings\": {\n\t\t\t[INTERVAL]\n\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n\t\t\t\"Extent\": {\n\t\t\t\t\"Xll\": [XLL],\n\t\t\t\t\"Yll\": [YLL],\n\t\t\t\t\"Xur\": [XUR],\n\t\t\t\t\"Yur\": [YUR],\n\t\t\t\t\"SpatialReference\": {\n\t\t\t\t\t\"Epsg\": [EPSG]\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t}],\n\t\"Exporter\": {\n\t\t\"DataFormatCode\": \"netcdf4.cf1p6\",\n\t}\n}\n";

	/**
	 * Constant names are matched against the metadata Interval Type text; constants with a null
	 * time unit have no fixed length, and checkWIWBInterval only warns for them.
	 */
	private enum WIWBInterval {
		Seconds(TimeUnit.SECOND), Minutes(TimeUnit.MINUTE), Hours(TimeUnit.HOUR), Days(TimeUnit.DAY),
		Months(TimeUnit.MONTH), Years(TimeUnit.YEAR), Decades(null), Centuries(null),
		Total(null), None(null);

		private TimeUnit timeUnit;

		WIWBInterval(TimeUnit timeUnit) {
			this.timeUnit = timeUnit;
		}

		public TimeUnit getTimeUnit() {
			return timeUnit;
		}
	}

	/**
	 * One request per instance; startDate and endDate stay null unless getWiwbSettings snapped
	 * them to a regular step within a period, and intervalType is null for irregular steps.
	 */
	private class WiwbSettings{
		private String parameterid;
		private String locationId;
		private String intervalType;
		private String intervalValue;
		public String startDate;
		public String endDate;
	}
}
