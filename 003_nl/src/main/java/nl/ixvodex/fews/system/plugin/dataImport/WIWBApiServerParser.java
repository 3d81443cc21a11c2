/*
 * Imports time series and grids from a remote web API into a time series content handler. parse
 * fetches the data source's metadata, then takes at most one route by its structure type: CSV
 * series over a period, CSV model or ensemble series for one model date, NetCDF grids over a
 * period, or NetCDF model grids. Each route turns the configured headers into request settings,
 * loads the variable mappings, fills a JSON template and POSTs it. The consumer setters must run
 * before parse, because the routes read the period, headers and properties those setters store.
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesParser;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExternalForecastTimeConsumer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TrimPeriodToLastImportedTimeStepConsumer;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds state between the host's setter calls and parse. modelData and parameterMappings are
 * overwritten during each parse. downloadStatus and dataPreparationProgress are shared with the
 * polling thread while an asynchronous grid download is being prepared.
 */
public class WIWBApiServerParser
implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, PropertiesConsumer,
BackupServerUrlConsumer, TrimPeriodToLastImportedTimeStepConsumer, ExternalForecastTimeConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Separator handed to LineReader when splitting CSV data rows; the header row is split on a
     * literal comma separately.
     */
    private static final char columnSeparatorChar = ',';
    /**
     * Used both to parse StartDate and EndDate from the metadata and to write every date into
     * request bodies.
     */
    private static final String datePattern = "yyyyMMddHHmmss";
    /**
     * Shared formatter for datePattern in GMT, used for request dates, metadata dates and log
     * output.
     */
    private final FastDateFormat fastDateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.getDefault(), null);
    /**
     * Pattern for the timestamp in column 0 of each CSV row, passed to handler.setTime together
     * with GMT.
     */
    private static final String datePatternCsv = "yyyy-MM-dd HH:mm:ss";
    /**
     * Decimal point expected in CSV value strings, passed to handler.setValue.
     */
    private static final char decimalSeparator = '.';
    /**
     * Data source code from the properties; it is embedded in every request body and used as the
     * key of the metadata entry.
     */
    private String dataSource = null;
    /**
     * Import period from setPeriod; the time series and grid routes may replace it with a trimmed
     * copy or Period.NEVER, and the model routes compare its start time with the model date.
     */
    private Period period = null;
    /**
     * Wanted headers from setTimeSeriesHeaders; getWiwbSettings reads them, so they must be set
     * before parse.
     */
    private TimeSeriesHeader[] headers = null;
    /**
     * Filled by getParameterMappingsFromMetaData: the key is a variable's Code value, the value
     * holds its VariableCode, unit and no-data value; parseTimeSeriesCsv looks up column 2 of each
     * row here.
     */
    private final Map<String, DataSourceVariable> parameterMappings = new HashMap<>();
    /**
     * Read timeout in milliseconds, never below 60000 once setConnectionTimeout has run; the
     * connect timeout stays fixed at 10000.
     */
    private int connectionTimeOutRead = 60000;
    private final int connectionTimeOutConnect = 10000;
    /**
     * Metadata for dataSource, replaced at the start of each parse; null means the request failed
     * or the API did not list the code.
     */
    private DataSourceData modelData = null;
    private final JsonFactory jsonFactory = new JsonFactory();
    /**
     * When true, downloaded NetCDF and zip files are left in their temporary locations instead of
     * being deleted after parsing.
     */
    private boolean keepDownloadDataInTempFolder = false;
    /**
     * Ensemble id put on the headers of CSV rows when the response has seven columns.
     */
    private String ensembleId = null;
    /**
     * NaN means the MinimumAggregationAvailability field is left out of the Interval block.
     */
    private double minimumAggregationAvailability = Double.NaN;
    /**
     * The four extent corners and the EPSG code are sent only when none of the corners is NaN and
     * the code is not Integer.MIN_VALUE.
     */
    private double gridExtentXll = Double.NaN;
    private double gridExtentYll = Double.NaN;
    private double gridExtentXur = Double.NaN;
    private double gridExtentYur = Double.NaN;
    private int gridExtentEpsgCode = Integer.MIN_VALUE;
    /**
     * BearerToken, in any letter case, sends the password as a bearer token; any other value sends
     * Basic credentials.
     */
    private String authentication = "Basic";
    /**
     * A client id or client secret header is sent only when both its value and its header name are
     * configured.
     */
    private String clientId = null;
    private String clientIdHeader = null;
    private String clientSecret = null;
    private String clientSecretHeader = null;
    private boolean logClientIdHeader = false;
    /**
     * Selects the create-download, poll and fetch-zip flow for the grid routes instead of one
     * synchronous POST per request.
     */
    private boolean downloadAsync = false;
    /**
     * Long.MIN_VALUE means no external forecast time; otherwise it replaces the model date for
     * model and ensemble routes and disables their newness check.
     */
    private long externalForecastTime = Long.MIN_VALUE;
    private boolean extendedDebugging = false;
    /**
     * The data feed id and the last import time below appear only in log messages.
     */
    private String dataFeedId = null;
    private long lastImportTime = Long.MIN_VALUE;

    /**
     * Only setter for the asynchronous flag; setProperties does not read it.
     */
    public void setDownloadAsync(boolean downloadAsync) {
        this.downloadAsync = downloadAsync;
    }

    @Override
    public void parse(URL url, String username, String password, TimeSeriesContentHandler handler) throws Exception {
        // The authentication type is read once here and passed, with the credentials, down every
        // request path.
        String authenticationType = authentication;
        // Also clears parameterMappings; each route reloads the mappings before it parses any
        // response.
        modelData = getDataSourceFromMetaData(url, authenticationType, username, password);

        // Covers both a failed metadata request and a reply without an entry for dataSource.
        if (modelData == null) {
            log.warn("Could not import data for dataSource " + dataSource + " since this dataSource is not known to the WIWB-API");
            return;
        }

        // Computed for every route, but only the model and ensemble routes use it.
        final Date modelDate = getModelDate();

        // modelType can equal at most one of the type constants, so at most one branch below runs;
        // an unknown type imports nothing.
        if (modelData.isTimeSeries()) parseGetTimeSeries(url, authenticationType, username, password, handler);
        if (modelData.isModelTimeSeries())
            parseGetModelTimeSeries(url, authenticationType, username, password, handler, modelDate, false, modelData.gridDefinitionId);
        if (modelData.isEnsembleTimeSeries())
            parseGetModelTimeSeries(url, authenticationType, username, password, handler, modelDate, true, modelData.gridDefinitionId);
        if (modelData.isGrids()) parseGetGrid(url, authenticationType, username, password, handler, modelData.gridDefinitionId);
        // Model grids and ensemble grids share one route and the same templates.
        if (modelData.isModelGrids() || modelData.isEnsembleModelGrids())
            parseGetModelGrid(url, authenticationType, username, password, handler, modelDate, modelData.gridDefinitionId);
    }

    /**
     * Parses EndDate from the metadata as the latest model date. An external forecast time
     * replaces it, except for plain time series and grid sources, which keep EndDate and log a
     * warning. Returns null when EndDate is absent and no external time applies, which makes the
     * model routes skip.
     */
    private Date getModelDate() throws ParseException {
        Date modelDate = null;
        if (modelData.endDate != null) modelDate = fastDateFormat.parse(modelData.endDate);
        if (externalForecastTime == Long.MIN_VALUE) {
            return modelDate;
        }
        if (modelData.isTimeSeries() || modelData.isGrids()) {
            log.warn("Current data source " + dataSource + " does not support external forecast times.");
            return modelDate;
        }
        modelDate = new Date(externalForecastTime);
        if (extendedDebugging) log.info("Model date: " + modelDate + " for data source " + dataSource + " and data feed id " + dataFeedId);
        return modelDate;
    }

    /**
     * Requests CSV series for one model run of each distinct location, parameter and time step,
     * from the model or the ensemble endpoint. Needs period to be set unless an external forecast
     * time is given, since its start time is compared with the model date.
     */
    private void parseGetModelTimeSeries(URL url, String authenticationType, String username, String password, TimeSeriesContentHandler handler, Date modelDate, boolean isEnsemble, String gridDefinitionId) throws Exception {
        if (modelDate == null) {
            log.warn("No model date available for data source " + dataSource + " this will be skipped");
            return;
        }
        // Sends a grid definition request whenever an id exists, even though the reply is only
        // written at debug level.
        logGridDefinition(url, authenticationType, username, password, gridDefinitionId);
        // Without an external forecast time, a model date at or before the period start counts as
        // already imported: a period start of 12:00 and a model date of 12:00 skip the request.
        if (externalForecastTime == Long.MIN_VALUE && period.getStartTime() >= modelDate.getTime()) {
            log.debug("Model date not newer than maximum of already imported model date");
            return;
        }
        final String modelDataUrl;
        if (isEnsemble) {
            modelDataUrl = url + "/ensembletimeseries/get";
        } else {
            modelDataUrl = url + "/modeltimeseries/get";
        }

        // No period is passed, so the settings carry no start or end date; the model date alone
        // selects the data.
        final List<WiwbSettings> wiwbSettingsList = getWiwbSettings(null);
        if (wiwbSettingsList.isEmpty()) {
            return;
        }

        // The mappings are needed to translate the variable codes in the CSV rows back into
        // parameter ids.
        boolean success = getParameterMappingsFromMetaData(url, authenticationType, username, password);
        if (!success) {
            return;
        }

        for (WiwbSettings wiwbSettings : wiwbSettingsList) {
            // The time series templates have no quotes around the placeholder, so the quotes are
            // added here; the grid templates quote it themselves.
            final String parameterIdForRequest = "\"" + wiwbSettings.parameterId + "\"";
            String jsonRequest = REQUEST_BODY_TEMPLATE_MODEL_SERIES.replace("[DATA_SOURCE]", dataSource);
            jsonRequest = jsonRequest.replace("[MODEL_DATE]", fastDateFormat.format(modelDate.getTime()));
            jsonRequest = jsonRequest.replace("[VARIABLE_CODE]", parameterIdForRequest);
            jsonRequest = jsonRequest.replace("[LOCATION_CODE]", "\"" + wiwbSettings.locationId + "\"");
            // Runs after the other replacements and fills or removes the [INTERVAL] placeholder.
            jsonRequest = configureInterval(jsonRequest, wiwbSettings);
            if (log.isDebugEnabled()) log.debug("wiwb request:\n" + jsonRequest);

            // Passing the model date makes every row's header carry it as forecast time.
            parseTimeSeriesCsv(modelDataUrl, handler, authenticationType, username, password, jsonRequest, modelDate, dataSource);
        }
    }

    /**
     * Builds one request setting per distinct location, parameter and time step among the headers.
     * A regular step becomes an interval in seconds; when a period is given, its ends are aligned
     * to the step and the header is dropped if the aligned span is empty. Irregular steps get no
     * interval and no dates, so the caller's defaults apply.
     */
    private List<WiwbSettings> getWiwbSettings(Period period) {
        if (log.isDebugEnabled() && headers.length == 0) {
            log.debug("No wanted headers found, please check whether there are time series sets configured and if id " +
            "mapping is correct.");
        }
        // A triple is recorded before the period check, so a duplicate of a dropped header is
        // dropped as well.
        final Set<TripleBox<String, String, TimeStep>> locationParameterTimeStepCheckDuplicates =
        new HashSet<TripleBox<String, String, TimeStep>>();
        final List<WiwbSettings> wiwbSettingsList = new ArrayList<WiwbSettings>();
        for (TimeSeriesHeader header : headers) {
            final WiwbSettings wiwbSettings = new WiwbSettings();
            final TimeStep timeStep = header.getTimeStep();
            timeStep.getType();
            String locationId = header.getLocationId();
            final String currentParameterId = header.getParameterId();
            final TimeStep currentTimeStep = header.getTimeStep();
            final TripleBox<String, String, TimeStep> locationParameterTimeStepTriple =
            new TripleBox<String, String, TimeStep>(locationId, currentParameterId, currentTimeStep);
            if (!locationParameterTimeStepCheckDuplicates.contains(locationParameterTimeStepTriple)) {
                locationParameterTimeStepCheckDuplicates.add(locationParameterTimeStepTriple);
                String wiwbIntervalType = null;
                String wiwbIntervalValue = null;
                if (currentTimeStep.isRegular()) {
                    long millis = currentTimeStep.getStepMillis();
                    // Only warns; the request still uses the header's own step.
                    checkWIWBInterval(header, millis);
                    wiwbIntervalType = "Seconds";
                    // A one hour step of 3600000 ms gives the interval value 3600 with type
                    // Seconds.
                    long seconds = millis / 1000;
                    wiwbIntervalValue = String.valueOf(seconds);
                    if (period != null) {
                        long start = period.getStartTime();
                        // A start that is not a valid step time is replaced by
                        // timeStep.previousTime, so the request begins on a step boundary.
                        boolean startTimeIsValid = timeStep.isValidTime(start);
                        if (!startTimeIsValid) {
                            start = timeStep.previousTime(start);
                            if (extendedDebugging)
                                log.info("Start time not valid according to time step " + currentTimeStep + " " +
                                "extending to previous time " + fastDateFormat.format(start));
                        }
                        wiwbSettings.startDate = fastDateFormat.format(start);
                        long end = period.getEndTime();
                        boolean endTimeIsValid = timeStep.isValidTime(end);
                        // The end is also replaced by the previous step time, so the request stops
                        // on a step boundary inside the period.
                        if (!endTimeIsValid) {
                            end = timeStep.previousTime(end);
                            if (extendedDebugging)
                                log.info("End time not valid according to time step " + currentTimeStep +
                                " trimming to previous time " + fastDateFormat.format(end));
                        }
                        wiwbSettings.endDate = fastDateFormat.format(end);
                        if (extendedDebugging)
                            logStartEndDateFromWiwbSettings(wiwbSettings);
                        // An equal or reversed span after alignment skips this header; with an
                        // hourly step a 10:10 to 10:50 period becomes 10:00 to 10:00 and is
                        // skipped.
                        if (end <= start) {
                            log.debug("Requested period duration is 0 skip wiwb request");
                            continue;
                        }
                    }
                }
                // Irregular steps reach here with null interval fields, which later removes the
                // Interval block from the request.
                wiwbSettings.locationId = locationId;
                wiwbSettings.parameterId = currentParameterId;
                wiwbSettings.intervalType = wiwbIntervalType;
                wiwbSettings.intervalValue = wiwbIntervalValue;
                wiwbSettingsList.add(wiwbSettings);
            }
        }
        return wiwbSettingsList;
    }

    /**
     * Extended debugging output only; it changes no state.
     */
    private void logStartEndDateFromWiwbSettings(WiwbSettings wiwbSettings) {
        log.info("Start date from wiwb settings: " + wiwbSettings.startDate + " for data source " + dataSource + " " +
        "and data feed id " + dataFeedId);
        if (lastImportTime == Long.MIN_VALUE) {
            log.info("No last import time available  for data source " + dataSource + " and data feed id " + dataFeedId);
        } else {
            log.info("Last import time " + fastDateFormat.format(lastImportTime) + " for data source " + dataSource + " " +
            "and data feed id " + dataFeedId);
        }
        log.info("End date from wiwb settings: " + wiwbSettings.endDate + " for data source " + dataSource + " and " +
        "data " +
        "feed id " + dataFeedId);
    }

    /**
     * Compares a header's step with the source's native interval from the metadata and warns when
     * the header step is finer. An interval type that is no constant name, or one without a time
     * unit, only logs a warning and ends the check.
     */
    private void checkWIWBInterval(TimeSeriesHeader header, long millis) {
        WIWBInterval wiwbInterval;
        try {
            // valueOf is case sensitive, so the metadata text must match a constant name exactly.
            wiwbInterval = WIWBInterval.valueOf(modelData.intervalType);
        } catch (IllegalArgumentException e) {
            log.warn("WIWB interval " + modelData.intervalType + " unknown, this might cause undesired missing " +
            "values");
            return;
        }
        TimeUnit timeUnit = wiwbInterval.getTimeUnit();
        if (timeUnit == null) {
            log.warn("WIWB interval " + modelData.intervalType + " not compatible with FEWS regular time step this " +
            "might cause undesired missing values");
            return;
        }
        // For Type Hours and Value 2 this is two hour-unit lengths; a one hour header step is then
        // smaller and causes the warning.
        long wiwbMillis = timeUnit.getMillis() * modelData.intervalValue;
        if (millis < wiwbMillis) {
            log.warn("Desired time step for " + header + " smaller than the smallest available time step from WIWB " +
            "api: " + modelData.intervalValue + " * " + wiwbInterval + ", this might cause undesired missing values ");
        }
    }

    /**
     * Fills or removes [INTERVAL]. For type Seconds, value 3600 and an availability of 0.8, the
     * block holds Type Seconds, Value 3600 and MinimumAggregationAvailability 0.8; a NaN
     * availability leaves that field out, and a null type removes the whole block so the request
     * has no Interval object.
     */
    private String configureInterval(String jsonRequest, WiwbSettings wiwbSettings) {
        if (wiwbSettings.intervalType == null) {
            jsonRequest = jsonRequest.replace("[INTERVAL]", "");
        } else {
            final String intervalTemplateAdapted =
            intervalTemplate.replace("[INTERVAL_TYPE]", wiwbSettings.intervalType).replace(
            "[INTERVAL_VALUE]",
            wiwbSettings.intervalValue).replace(
            "[MINIMUM_AGGREGATION_AVAILABILITY]", Double.isNaN(minimumAggregationAvailability) ?
            "" : minimumAggregationAvailabilityTemplate.replace(
            "[MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]", String.valueOf(minimumAggregationAvailability)));
            jsonRequest = jsonRequest.replace(
            "[INTERVAL]", intervalTemplateAdapted);
        }
        return jsonRequest;
    }

    /**
     * Imports plain time series as CSV for the configured period, one POST per request setting.
     */
    private void parseGetTimeSeries(URL url, String authenticationType, String username, String password, TimeSeriesContentHandler
    handler) throws Exception {
        // Trimming runs first and leaves a null period untouched, so the null check in
        // validatePeriodConfigured still fires.
        trimPeriodToAvailableData();
        validatePeriodConfigured();

        // Period.NEVER comes from trimming when the available data lies wholly outside the period.
        if (period == Period.NEVER || period.getDuration() == 0) {
            logSkippingImportDueToEmptyPeriod();
            return;
        }
        // Defaults for settings without their own dates, such as those from irregular steps.
        final String startDate = fastDateFormat.format(period.getStartTime());
        final String endDate = fastDateFormat.format(period.getEndTime());

        final List<WiwbSettings> wiwbSettingsList = getWiwbSettings(period);
        if (wiwbSettingsList.isEmpty()) {
            return;
        }
        boolean success = getParameterMappingsFromMetaData(url, authenticationType, username, password);
        if (!success) {
            return;
        }

        final String postUrl = url + "/timeseries/get";

        for (WiwbSettings wiwbSettings : wiwbSettingsList) {
            final String parameterIdForRequest = "\"" + wiwbSettings.parameterId + "\"";

            String jsonRequest = REQUEST_BODY_TEMPLATE_TIME_SERIES.replace("[DATA_SOURCE]", dataSource);
            String startDateForRequest = wiwbSettings.startDate;
            if (startDateForRequest == null) startDateForRequest = startDate;
            jsonRequest = jsonRequest.replace("[START_DATE]", startDateForRequest);
            String endDateForRequest = wiwbSettings.endDate;
            if (endDateForRequest == null) endDateForRequest = endDate;
            jsonRequest = jsonRequest.replace("[END_DATE]", endDateForRequest);
            jsonRequest = jsonRequest.replace("[VARIABLE_CODE]", parameterIdForRequest);
            jsonRequest = jsonRequest.replace("[LOCATION_CODE]", "\"" + wiwbSettings.locationId + "\"");
            jsonRequest = configureInterval(jsonRequest, wiwbSettings);

            if (log.isDebugEnabled()) log.debug("wiwb request:\n" + jsonRequest);
            // Passing null as model date leaves the forecast time unset on the resulting headers.
            parseTimeSeriesCsv(postUrl, handler, authenticationType, username, password, jsonRequest, null, dataSource);
        }
    }

    /**
     * With extended debugging the skip is logged at info level with the feed id and last import
     * time; otherwise as one debug line.
     */
    private void logSkippingImportDueToEmptyPeriod() {
        if (!extendedDebugging) {
            log.debug("Requested period duration is 0 skip wiwb request");
            return;
        }
        log.info("Requested period duration is 0 skip wiwb request for data source " + dataSource + " and data feed" +
        " id " + dataFeedId);
        if (lastImportTime == Long.MIN_VALUE) {
            log.info("No last import time available for data source " + dataSource + " and data feed id " + dataFeedId);
        } else {
            log.info("Last import time " + fastDateFormat.format(lastImportTime) + " for data source " + dataSource + " " +
            "and data feed id " + dataFeedId);
        }
    }

    /**
     * Fails the import when no period was set or the period is longer than the limit. In the null
     * case a one hour period ending now is assigned before the exception is thrown.
     */
    private void validatePeriodConfigured() throws Exception {
        if (period == null) {
            final long timeNowMillis = System.currentTimeMillis();
            period = new Period(timeNowMillis - 3600000, timeNowMillis);
            throw new Exception("No time period defined. Configure this in your import.");
        }
        // The difference between two consecutive year starts given here spans a leap year, 366
        // days, so periods of up to 366 days pass.
        final long yearMillis = DateUtils.getTime(2001, 1, 1) - DateUtils.getTime(2000, 1, 1);
        if (period.getDuration() > yearMillis) {
            throw new Exception("Desired period is larger than one year. Please configure a (smaller) relative " +
            "period in the general section of this import.");
        }
    }

    /**
     * True when the code contains the given marker text; such sources are read by the dataset
     * based NetCDF parser instead of the grid parser.
     */
    static boolean isRadarDataSource(String dataSource) {
        return dataSource.contains("Knmi.Radar");
    }

    /**
     * Fills a grid template: start and end dates for period requests, falling back to the
     * defaults, or the model date for model requests. Both date strings of a period request are
     * logged at info level every time.
     */
    private String getRequestBody(String requestBodyTemplate, WiwbSettings wiwbSettings, String defaultStartDate, String defaultEndDate,
                                  boolean isModelRequest, Date modelDate) {
        String jsonRequest;
        // replace substitutes every occurrence, which matters for the asynchronous templates that
        // contain [DATA_SOURCE] twice.
        jsonRequest = requestBodyTemplate.replace("[DATA_SOURCE]", dataSource);
        if (!isModelRequest) {
            String startDateForRequest = wiwbSettings.startDate != null ? wiwbSettings.startDate : defaultStartDate;
            jsonRequest = jsonRequest.replace("[START_DATE]", startDateForRequest);
            String endDateForRequest = wiwbSettings.endDate != null ? wiwbSettings.endDate : defaultEndDate;
            jsonRequest = jsonRequest.replace("[END_DATE]", endDateForRequest);
            log.info("Start date for request: " + startDateForRequest + " for data source " + dataSource + " and data feed id " + dataFeedId);
            log.info("End date for request: " + endDateForRequest + " for data source " + dataSource + " and data feed id " + dataFeedId);
        } else {
            jsonRequest = jsonRequest.replace("[MODEL_DATE]", fastDateFormat.format(modelDate.getTime()));
        }
        // The code goes in unquoted, because every grid template wraps this placeholder in quotes.
        jsonRequest = jsonRequest.replace("[VARIABLE_CODE]", wiwbSettings.parameterId);
        return jsonRequest;
    }

    /**
     * Runs the asynchronous flow: create a download and get its data flow id, poll until an end
     * state, then fetch the zip only when the state is Finished.
     */
    private void downloadAsynchronously(URL url, String jsonRequest, TimeSeriesContentHandler handler, String authenticationType,
                                        String username, String password) throws Exception {
        final String dataFlowId = getDownloadRequestId(jsonRequest, url, authenticationType, username, password);
        if (dataFlowId == null) {
            log.error("No data flow id was retrieved from the returned response.");
            return;
        }
        pollDownloadStatus(dataFlowId, url, authenticationType, username, password);
        // An Error state ends here without a download; the reason was logged during polling.
        if ("Finished".equals(downloadStatus)) {
            parseGridsNetcdfHTTPGet(url + "/grids/downloadfile?dataflowid=" + dataFlowId, handler, authenticationType, username, password, isRadarDataSource(dataSource));
        }
    }

    /**
     * Imports grids for the configured period as NetCDF, through the synchronous endpoint or the
     * asynchronous flow.
     */
    private void parseGetGrid(URL url, String authenticationType, String username, String password, TimeSeriesContentHandler
    handler, String gridDefinitionId) throws Exception {
        // Here the grid definition request is only made when debug logging is on.
        if (log.isDebugEnabled()) {
            logGridDefinition(url, authenticationType, username, password, gridDefinitionId);
        }
        trimPeriodToAvailableData();
        validatePeriodConfigured();

        // Same skip as the time series route; with extended debugging the period is logged too.
        if (period == Period.NEVER || period.getDuration() == 0) {
            if (!extendedDebugging) {
                log.debug("Requested period duration is 0 skip wiwb request");
                return;
            }
            log.info("Requested period " + period + " duration is 0 skip wiwb request for data source " + dataSource +
            " and data feed id " + dataFeedId);
            return;
        }

        final String startDate = fastDateFormat.format(period.getStartTime());
        final String endDate = fastDateFormat.format(period.getEndTime());

        final List<WiwbSettings> wiwbSettingsList = getWiwbSettings(period);
        if (wiwbSettingsList.isEmpty()) {
            return;
        }

        boolean success = getParameterMappingsFromMetaData(url, authenticationType, username, password);
        if (!success) {
            return;
        }

        String gridUrl = url + "/grids/get";

        for (WiwbSettings wiwbSettings : wiwbSettingsList) {
            // Evaluated per setting, though it depends only on fields set by setProperties.
            final boolean isExtentAvailable = !DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll, gridExtentYur}) && gridExtentEpsgCode != Integer.MIN_VALUE;

            String jsonRequestTemplate = getGridRequestTemplate(isExtentAvailable);

            // Period defaults are passed so settings without their own dates still get a range.
            String jsonRequest = getRequestBody(jsonRequestTemplate, wiwbSettings, startDate, endDate, false, null);
            if (isExtentAvailable) {
                jsonRequest = replaceGridExtent(jsonRequest);
            }
            jsonRequest = configureInterval(jsonRequest, wiwbSettings);
            if (log.isDebugEnabled()) log.debug("wiwb request:\n" + jsonRequest);

            if (downloadAsync) {
                // the asynchronous download only handles the first request
                downloadAsynchronously(url, jsonRequest, handler, authenticationType, username, password);
                return;
            }

            // Each synchronous response is written to its own temporary file and parsed before the
            // next request is sent.
            parseGridsNetcdf(gridUrl, handler, authenticationType, username, password, jsonRequest, isRadarDataSource(dataSource));
        }
    }

    /**
     * Chooses among four templates by the async flag and the presence of an extent; the async
     * templates ask for a zipped NetCDF export through a download data flow instead of a direct
     * NetCDF reply.
     */
    private String getGridRequestTemplate(boolean isExtentAvailable) {
        String jsonRequestTemplate;
        if (!downloadAsync) {
            jsonRequestTemplate = isExtentAvailable ? REQUEST_BODY_TEMPLATE_GRID_EXTENT : REQUEST_BODY_TEMPLATE_GRID;
        } else {
            jsonRequestTemplate =
            isExtentAvailable ? REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_ID_GRID_EXTENT :
            REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_ID;
        }
        return jsonRequestTemplate;
    }

    /**
     * Fetches a finished asynchronous download by GET, stores it as a zip in a new temporary
     * directory, unzips it there and parses each file as NetCDF. The files and the directory are
     * deleted afterwards unless keepDownloadDataInTempFolder is set.
     */
    private void parseGridsNetcdfHTTPGet(String url, TimeSeriesContentHandler handler, String authenticationType, String username, String password, boolean isRadar) throws Exception {
        final File tempDirectory = FileUtils.createTempDirectory("wiwb");
        final File zipFile = new File(tempDirectory, "WIWB_asyncDownload.zip");
        log.info("Downloading zip file: " + zipFile);

        // A null stream means the GET failed, and the failure has already been logged.
        try(InputStream inputStream = openHttpGetOutputStream(url, authenticationType, username, password, dataSource)) {
            if (inputStream == null) {
                log.error("No data was downloaded.");
                return;
            }

            try (OutputStream outputStream = FileUtils.newBufferedOutputStream(zipFile)) {
                IOUtils.copy(inputStream, outputStream, new byte[4096]);
            }
        } catch (UnknownHostException e) {
            // An unknown host is rethrown as IOException naming the URL, which ends the import;
            // other exceptions pass through unchanged.
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        }
        log.info("Zip file successfully downloaded, unzipping files");
        final File[] files = ZipUtils.unzipFiles(zipFile, tempDirectory);
        // An empty unzip result ends the import without parsing anything.
        if (files.length == 0) {
            log.error("Empty or invalid zip file.");
            return;
        }
        log.info("Files unzipped: " + files.length);
        for (File file : files) {
            // Each file goes through the same parser choice as the synchronous path.
            parseWithNetcdfGridParser(handler, isRadar, file);
            if (!isKeepDownloadDataInTempFolder()) {
                FileUtils.deleteIfExists(file);
            }
        }
        if (!isKeepDownloadDataInTempFolder()) {
            FileUtils.deleteIfExists(tempDirectory);
        }
    }

    /**
     * Opens a GET with the same authorization and client headers as the POST helper and returns
     * the response stream. Any failure returns null; if a connection existed, the server's error
     * text is logged, at debug level for the zero interval message and as a warning otherwise.
     */
    private InputStream openHttpGetOutputStream(String url, String authenticationType, String username, String password, String dataSourceCode) throws Exception {
        HttpURLConnection httpUrlConnection = null;
        try {
            if (log.isDebugEnabled()) log.debug("getting url: " + url);
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setRequestProperty("charset", "utf-8");
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setReadTimeout(connectionTimeOutRead);
            httpUrlConnection.setConnectTimeout(connectionTimeOutConnect);
            httpUrlConnection.setRequestProperty("Authorization", getAuthorizationRequestProperty(authenticationType, username, password));
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            // Both the value and the header name must be configured, otherwise no header is sent.
            if (clientId != null) {
                if (clientIdHeader != null) {
                    httpUrlConnection.setRequestProperty(clientIdHeader, clientId);
                    if (logClientIdHeader)
                        log.debug("Client id header %s : %s", clientIdHeader, clientId);
                }
            }
            if (clientSecret != null) {
                if (clientSecretHeader != null) {
                    httpUrlConnection.setRequestProperty(clientSecretHeader, clientSecret);
                }
            }
            httpUrlConnection.connect();
            // getInputStream throws on an HTTP error status, which lands in the catch below, where
            // the error stream is read.
            return httpUrlConnection.getInputStream();
        } catch (Exception e) {
            if (httpUrlConnection != null) {
                final InputStream error = httpUrlConnection.getErrorStream();
                String errorString = "An error occurred accessing url: " + url;
                if (error != null) {
                    errorString = IOUtils.readText(error, "error", StandardCharsets.UTF_8);
                }
                // This server message means the period is shorter than one step of the source, so
                // it is logged as no data rather than as an error.
                if (errorString.contains("Cannot create interval enumeration for an interval of 0")) {
                    log.debug("Data source " + dataSourceCode + "\nNo data returned because requested period does not enclose at least a whole time step of WIWB data.");
                } else {
                    log.warn("Data source %s\n%s\n%s", dataSourceCode, errorString, e);
                }
            }
            // no data could be downloaded, continue with the next data source
            return null;
        }
    }

    /**
     * Narrows period to the range the metadata reports as available, or sets Period.NEVER when
     * they do not overlap. A period 00:00 to 12:00 with data ending 06:00 becomes 00:00 to 06:00;
     * data starting 03:00 then moves it to 03:00 to 06:00; data ending before 00:00 gives
     * Period.NEVER. A null period or a missing date leaves that part unchanged.
     */
    private void trimPeriodToAvailableData() throws ParseException {
        if (period == null) return;
        if (modelData.endDate != null) {
            long endTime = fastDateFormat.parseToMillis(modelData.endDate);
            if (endTime < period.getStartTime()) {
                log.debug("No data available for requested period " + period);
                if ((modelData != null) && (modelData.endDate != null)) {
                    log.debug("Last date of available data: %s", modelData.endDate);
                }
                period = Period.NEVER;
                return;
            } else if (endTime < period.getEndTime()) {
                period = new Period(period.getStartTime(), endTime);
            }
        }
        if (modelData.startDate != null) {
            long startTime = fastDateFormat.parseToMillis(modelData.startDate);
            if (startTime > period.getEndTime()) {
                log.debug("No data available for requested period " + period);
                period = Period.NEVER;
                return;
            } else if (startTime > period.getStartTime()) {
                period = new Period(startTime, period.getEndTime());
            }
        }
    }

    /**
     * Values are written with String.valueOf, so a corner of 100000 appears as 100000.0, values of
     * ten million or more appear in exponent form such as 1.0E7, which JSON accepts, and the EPSG
     * code appears as an integer.
     */
    private String replaceGridExtent(String jsonRequest) {
        return jsonRequest.replace("[XLL]", String.valueOf(gridExtentXll))
        .replace("[YLL]", String.valueOf(gridExtentYll))
        .replace("[XUR]", String.valueOf(gridExtentXur))
        .replace("[YUR]", String.valueOf(gridExtentYur))
        .replace("[EPSG]", String.valueOf(gridExtentEpsgCode));
    }

    /**
     * Imports grids of one model run, identified by the model date, through the model grid
     * endpoint or the asynchronous flow. Like the model series route it needs period set unless an
     * external forecast time is given.
     */
    private void parseGetModelGrid(URL url, String authenticationType, String username, String password, TimeSeriesContentHandler
    handler, Date modelDate, String gridDefinitionId) throws Exception {
        if (modelDate == null) {
            log.warn("No model date available for data source " + dataSource + " this will be skipped");
            return;
        }
        if (log.isDebugEnabled()) {
            logGridDefinition(url, authenticationType, username, password, gridDefinitionId);
        }
        if (externalForecastTime == Long.MIN_VALUE && period.getStartTime() >= modelDate.getTime()) {
            log.debug("Model date not newer than maximum of already imported model date");
            return;
        }
        // Without a period the settings hold no dates; getRequestBody then only fills the model
        // date, so the null defaults passed to it are never used.
        final List<WiwbSettings> wiwbSettingsList = getWiwbSettings(null);
        if (wiwbSettingsList.isEmpty()) {
            return;
        }

        boolean success = getParameterMappingsFromMetaData(url, authenticationType, username, password);
        if (!success) {
            return;
        }

        String gridUrl = url + "/modelgrids/get";

        for (WiwbSettings wiwbSettings : wiwbSettingsList) {
            final boolean isExtentAvailable = !DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll, gridExtentYur}) && gridExtentEpsgCode != Integer.MIN_VALUE;

            String jsonRequestTemplate = getModelGridRequestTemplate(isExtentAvailable);

            String jsonRequest = getRequestBody(jsonRequestTemplate, wiwbSettings, null, null, true, modelDate);
            if (isExtentAvailable) {
                jsonRequest = replaceGridExtent(jsonRequest);
            }
            jsonRequest = configureInterval(jsonRequest, wiwbSettings);
            if (log.isDebugEnabled()) log.debug("wiwb request:\n" + jsonRequest);

            if (downloadAsync) {
                // the asynchronous download only handles the first request
                downloadAsynchronously(url, jsonRequest, handler, authenticationType, username, password);
                return;
            }

            parseGridsNetcdf(gridUrl, handler, authenticationType, username, password, jsonRequest, isRadarDataSource(dataSource));
        }
    }

    /**
     * Same four-way choice as getGridRequestTemplate, using the model date templates.
     */
    private String getModelGridRequestTemplate(boolean isExtentAvailable) {
        String jsonRequestTemplate;
        if (!downloadAsync) {
            jsonRequestTemplate = isExtentAvailable ? REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT : REQUEST_BODY_TEMPLATE_MODEL_GRID;
        } else {
            jsonRequestTemplate =
            isExtentAvailable ? REQUEST_BODY_TEMPLATE_ASYNC_MODEL_DOWNLOAD_ID_GRID_EXTENT :
            REQUEST_BODY_TEMPLATE_ASYNC_MODEL_DOWNLOAD_ID;
        }
        return jsonRequestTemplate;
    }

    /**
     * Written by the polling thread in setDownloadStatusDetails and read by pollDownloadStatus on
     * the calling thread; volatile makes each new value visible to the reader.
     */
    volatile String downloadStatus = null;
    volatile String dataPreparationProgress = null;

    /**
     * Starts a one-thread scheduler that requests the status at once and then 10 seconds after
     * each request ends, while the calling thread checks the shared status every 5 seconds. The
     * loop ends only on Finished or Error, cancelling the task and stopping the scheduler; Idle,
     * Executing and any other state keep it waiting.
     */
    private void pollDownloadStatus(String dataFlowId, URL url, String authenticationType, String username,
                                    String password) {
        final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> downloadStatusCycle = executor.scheduleWithFixedDelay(() -> {
            try {
                requestDownloadStatus(dataFlowId, url, authenticationType, username, password);
            } catch (Exception e) {
                // Failures are logged and the schedule continues, since an exception escaping the
                // task would suppress all later runs.
                log.error("Requesting the asynchronous download status failed. " + e.getMessage());
            }
        }, 0L, 10L, java.util.concurrent.TimeUnit.SECONDS);

        boolean active = true;
        while (active) {
            // check download every 5s
            ThreadUtils.sleep(5000);
            if ("Finished".equals(downloadStatus)) {
                log.info("The download preparation is finished for data flow id: " + dataFlowId);
                downloadStatusCycle.cancel(true);
                executor.shutdownNow();
                active = false;
                continue;
            }
            if ("Error".equals(downloadStatus)) {
                log.error("Something went wrong on the server side. The import failed for data flow id: " + dataFlowId);
                downloadStatusCycle.cancel(true);
                executor.shutdownNow();
                active = false;
                continue;
            }
            if ("Idle".equals(downloadStatus)) {
               log.info("The download for data flow id: " + dataFlowId + " is in the waiting line on the server side.");
                continue;
            }
            // Progress is only set by a status reply saying Executing, so it stays null until the
            // first such reply.
            if (dataPreparationProgress != null) {
                if ("Executing".equals(downloadStatus)) {
                    log.info("The download is being prepared for data flow id: " + dataFlowId + " " +
                    "The progress is: " + dataPreparationProgress +
                    "%");
                    continue;
                }
            }
        }
    }

    /**
     * Posts the data flow id to the data flows endpoint and stores the reported state. Also
     * empties parameterMappings, which the grid paths leading here do not read afterwards.
     */
    private void requestDownloadStatus(String dataFlowId, URL url, String authenticationType, String username,
                                       String password) throws Exception {
        parameterMappings.clear();
        InputStream wiwbApiJsonMessageInputStream = null;
        try {
            // The id is inserted without quotes, as a bare array element.
            String jsonRequest = REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_STATUS.replace("[DATA_FLOW_ID]", dataFlowId);
            log.debug("Polling the download status with the following request body: " + jsonRequest);
            String postUrl = url + "/entity/dataflows/get";
            wiwbApiJsonMessageInputStream = openHttpOutputStream(postUrl, authenticationType, username, password, jsonRequest, dataSource);
            if (wiwbApiJsonMessageInputStream == null) {
                log.error("Could not generate request for retrieving the status of the asynchronous WIWB import.");
                return;
            }
            setDownloadStatusDetails(wiwbApiJsonMessageInputStream, dataFlowId);
        } finally {
            if (wiwbApiJsonMessageInputStream != null) {
                wiwbApiJsonMessageInputStream.close();
            }
        }
    }

    /**
     * Reads the status reply into a tree; the first State value found anywhere under DataFlows
     * becomes downloadStatus, and for Executing the first Progress value becomes
     * dataPreparationProgress. Read errors are logged and leave both fields unchanged.
     */
    private void setDownloadStatusDetails(InputStream wiwbApiJsonMessageInputStream, String dataFlowId) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JsonNode responseBody = objectMapper.readTree(wiwbApiJsonMessageInputStream);
            if (responseBody == null) {
                log.warn("The received response for the download status is null.");
                return;
            }
            if (log.isDebugEnabled()) {
                String responseBodyAsString = responseBody.toString();
                log.debug("The received response for the download status is: " + responseBodyAsString);
            }
            JsonNode dataFlowNode = responseBody.get("DataFlows");
            // A reply without DataFlows or State throws a NullPointerException, which reaches the
            // scheduled task's catch and is logged there.
            downloadStatus = dataFlowNode.findValue("State").asText();
            if (downloadStatus.equals("Executing")) {
                dataPreparationProgress = responseBody.get("DataFlows").findValue("Progress").asText();
            }
        } catch (IOException e) {
            log.error("Could not read the input stream to get the download status and or download progress for data" +
            " flow " +
            "id: " + dataFlowId + " due to " + e.getMessage(), e);
        }
    }

    /**
     * Posts the asynchronous request body to the create-download endpoint and returns the
     * DataFlowId from the reply, or null. The period is trimmed again first, so a period emptied
     * by the available range gives null and no download.
     */
    private String getDownloadRequestId(String jsonRequest, URL url, String authenticationType, String username, String password) throws Exception {
        parameterMappings.clear();
        InputStream wiwbApiJsonMessageInputStream = null;

        try {
            trimPeriodToAvailableData();
            if (period == Period.NEVER || period.getDuration() == 0) {
                log.debug("Requested period duration is 0 skip wiwb request");
                return null;
            }
            String postUrl = url + "/grids/createdownload";
            wiwbApiJsonMessageInputStream = openHttpOutputStream(postUrl, authenticationType, username, password, jsonRequest, dataSource);
            if (wiwbApiJsonMessageInputStream == null) {
                log.error("Could not generate request for the asynchronous WIWB download Id!");
                return null;
            }
            return getDataFlowId(wiwbApiJsonMessageInputStream);
        } finally {
            if (wiwbApiJsonMessageInputStream != null) {
                wiwbApiJsonMessageInputStream.close();
            }
        }
    }

    /**
     * Returns null when the body cannot be read or has no DataFlowId field; asText returns a
     * numeric id as its text.
     */
    private static String getDataFlowId(InputStream wiwbApiJsonMessageInputStream) {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode responseBody = null;
        try {
            responseBody = objectMapper.readTree(wiwbApiJsonMessageInputStream);
        } catch (IOException e) {
            log.error("Could not read the input stream to get the data flow Id. " + e.getMessage());
        }
        JsonNode dataFlowIdElement = responseBody == null ? null : responseBody.get("DataFlowId");
        return dataFlowIdElement == null ? null : dataFlowIdElement.asText();
    }

    /**
     * Posts the grid definition id and writes the reply to the debug log; a missing id or a failed
     * request ends quietly, and nothing from the reply is stored.
     */
    private void logGridDefinition(URL url, String authenticationType, String username, String password, String gridDefinitionId) throws Exception {
        // not necessary, but useful for setting up import
        if (gridDefinitionId == null) {
            if (log.isDebugEnabled()) log.debug("Can't determine grid definition if id is not specified");
            return;
        }
        // The id is inserted bare into the array, so it must be a numeric string, as
        // parseModelData produces from an int.
        String gridDefinitionRequest = "{\n\"GridDefinitionIds\": [[GRID_DEFINITION_ID]]\n}";
        gridDefinitionRequest = gridDefinitionRequest.replace("[GRID_DEFINITION_ID]", gridDefinitionId);
        InputStream inputStream = null;
        try {
            String gridDefinitionUrl = url + "/entity/griddefinitions/get";
            log.debug(String.format("Sending request to: %s", gridDefinitionUrl));
            log.debug(String.format("Body of the request is: \n %s", gridDefinitionRequest));
            inputStream = openHttpOutputStream(gridDefinitionUrl, authenticationType, username, password, gridDefinitionRequest, dataSource);
            if (inputStream == null) return;
            log.debug("Grid definition is:");
            log.debug( IOUtils.readText(inputStream, "error", StandardCharsets.UTF_8));
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Posts a synchronous grid request, streams the NetCDF reply to a temporary file and parses
     * it. IOExceptions from reading or parsing are logged and swallowed so the import goes on; an
     * unknown host is rethrown naming the URL.
     */
    private void parseGridsNetcdf(String url, TimeSeriesContentHandler handler, String authenticationType, String username, String password, String jsonRequest, boolean isRadar) throws Exception {
        // The file is created before the request, so the finally block deletes it even when the
        // request fails, unless keepDownloadDataInTempFolder is set.
        final File temp = File.createTempFile("wiwb", ".nc");

        try {
            try (InputStream wiwbApiJsonMessageInputStream = openHttpOutputStream(url, authenticationType, username, password, jsonRequest, dataSource)) {
                if (wiwbApiJsonMessageInputStream == null) return;

                try (OutputStream fileOutputStream = FileUtils.newOutputStream(temp)) {
                    IOUtils.copyInterruptible(wiwbApiJsonMessageInputStream, fileOutputStream, new byte[1024]);
                }

                parseWithNetcdfGridParser(handler, isRadar, temp);
            }
        } catch (UnknownHostException e) {
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        } catch (IOException e) {
            // not parsing this import since no grid values are available, continue with the next data source
            log.warn(e);
        } finally {
            if (!isKeepDownloadDataInTempFolder() && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Radar sources go to the dataset based parser, all others to the grid parser with variable
     * identification method 3; both get extended debugging when it is enabled.
     */
    private void parseWithNetcdfGridParser(TimeSeriesContentHandler handler, boolean isRadar, File temp) throws Exception {
        if (isRadar) {
            final NetcdfGridDatasetTimeSeriesParser timeSeriesParser = new NetcdfGridDatasetTimeSeriesParser();
            if (extendedDebugging) timeSeriesParser.setExtendedDebugging(true);
            timeSeriesParser.parse(temp, handler);
            return;
        }
        final NetcdfGridTimeSeriesParser timeSeriesParser = new NetcdfGridTimeSeriesParser();
        timeSeriesParser.setVariableIdentificationMethod(3);
        if (extendedDebugging) timeSeriesParser.setExtendedDebugging(true);
        timeSeriesParser.parse(temp, handler);
    }

    /**
     * Posts a request and reads the CSV reply row by row into the handler. The first line is the
     * header and only fixes the column count; each data row gives the time in column 0, location
     * in 1, variable code in 2, value in 3, a flag in 5 where 0 marks a missing value, and an
     * ensemble member in 6. IOExceptions are logged and swallowed.
     */
    private void parseTimeSeriesCsv(String url, TimeSeriesContentHandler handler, String authenticationType, String
    username, String password, String jsonRequest, Date modelDate, String dataSourceCode) throws Exception {
        try(InputStream wiwbApiCsvInputStream = openHttpOutputStream(url, authenticationType, username, password,
        jsonRequest, dataSourceCode)) {
            if (wiwbApiCsvInputStream == null) return;
            try(LineReader reader = new LineReader(wiwbApiCsvInputStream, StandardCharsets.UTF_8, "timeseries");) {
                reader.setSkipEmptyLines(true);
                final String firstLine = reader.readLine();
                // The header is split on a plain comma without quote handling, and its field count
                // sizes the row buffer.
                final String[] csvHeaders = firstLine.split(",");

                final String[] line = new String[csvHeaders.length];
                // Returns -1 at end of input; fields are separated by commas and may be enclosed
                // in double quotes.
                while (reader.readLine(columnSeparatorChar, '"', line) != -1) {
                    // A fresh header per row, so each row sets its own parameter, unit, location
                    // and ensemble fields.
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                    if (modelDate != null) timeSeriesHeader.setForecastTime(modelDate.getTime());
                    final String headerFirstField = line[0];
                    // A row whose first field is only a byte order mark character is skipped.
                    if ("\uFEFF".equals(headerFirstField)) {
                        continue;
                    }
                    final String locationCode = line[1];
                    final String variableCode = line[2];
                    // Rows with a code absent from parameterMappings are skipped with a warning,
                    // so the mappings must be loaded before this call.
                    final DataSourceVariable dataSourceVariable = parameterMappings.get(variableCode);
                    if (dataSourceVariable == null) {
                        log.warn("Skipping unknown parameter '" + variableCode + "' retrieved from response.");
                        continue;
                    }

                    boolean isMissing = false;
                    if ("0".equals(line[5])) {
                        isMissing = true;
                    }

                    // The row buffer has the header's length, so ensemble fields are set only when
                    // the header row has exactly seven columns.
                    if (line.length == 7) {
                        // is ensemble
                        timeSeriesHeader.setEnsembleId(ensembleId);
                        timeSeriesHeader.setEnsembleMemberId(line[6]);
                    }

                    handler.setTime(TimeZoneUtils.GMT, datePatternCsv, line[0]);
                    // Both the text form and the float form of the no-data value are registered
                    // with the handler as missing values.
                    if (dataSourceVariable.missingValue != null)
                        handler.addMissingValue(dataSourceVariable.missingValue);
                    if (dataSourceVariable.missingValueFloat != null)
                        handler.addMissingValue(dataSourceVariable.missingValueFloat.floatValue());
                    timeSeriesHeader.setParameterId(dataSourceVariable.code);
                    timeSeriesHeader.setUnit(dataSourceVariable.unitCode);
                    timeSeriesHeader.setLocationId(locationCode);
                    handler.setTimeSeriesHeader(timeSeriesHeader);

                    // A header the handler rejects for this time skips the row without setting a
                    // value.
                    if (handler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
                        continue;
                    }
                    String columnValue = line[3];
                    if (isMissing) {
                        handler.setValue(Float.NaN);
                    } else {
                        handler.setValue(decimalSeparator, columnValue);
                    }
                    // Commits the time, header and value collected for this row.
                    handler.applyCurrentFields();

                }
            }
        } catch (UnknownHostException e) {
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        } catch (IOException e) {
            log.warn(e);
        }
    }

    /**
     * Posts the data source code to the data sources endpoint and parses the reply into a
     * DataSourceData. Returns null when the request fails or the code is absent from the reply;
     * parameterMappings is cleared first.
     */
    private DataSourceData getDataSourceFromMetaData(URL url, String authenticationType, String username, String password) throws Exception {
        parameterMappings.clear();
        InputStream wiwbApiJsonMessageInputStream = null;
        try {
            String postUrl = url + "/entity/datasources/get";
            final String jsonRequest = "{\n" + "    \"DataSourceCodes\": [\"" + "[DATA_SOURCE]" + "\"]\n" + "}";
            wiwbApiJsonMessageInputStream = openHttpOutputStream(postUrl, authenticationType, username, password, jsonRequest.replace("[DATA_SOURCE]", dataSource), dataSource);
            if (wiwbApiJsonMessageInputStream == null) {
                log.warn("Couldn't get meta data for datasource '" + dataSource + "'");
                return null;
            }
            return parseModelData(wiwbApiJsonMessageInputStream);
        } finally {
            if (wiwbApiJsonMessageInputStream != null) {
                wiwbApiJsonMessageInputStream.close();
            }
        }
    }

    /**
     * Picks the entry keyed by dataSource under DataSources. Code, Settings.Time.Interval,
     * StartDate, EndDate and PrimaryStructureType are read without checks, so a reply lacking one
     * of them fails with a NullPointerException; a JSON null date yields a null string, which
     * getModelDate and trimPeriodToAvailableData treat as absent.
     */
    private DataSourceData parseModelData(InputStream wiwbApiJsonMessageInputStream) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        final JsonNode dataSourceElements = objectMapper.readTree(wiwbApiJsonMessageInputStream).get("DataSources");
        final JsonNode dataSourceElement = dataSourceElements.get(dataSource);
        if (dataSourceElement == null) return null;

        DataSourceData data = new DataSourceData();
        data.modelCode = dataSourceElement.get("Code").textValue();
        final JsonNode settings = dataSourceElement.get("Settings");
        final JsonNode interval = settings.get("Time").get("Interval");
        final JsonNode grid = settings.get("Grid");
        // A grid definition id exists only for sources with a Grid settings block; intValue turns
        // a non-numeric value into 0.
        if (grid != null) data.gridDefinitionId = String.valueOf(grid.get("GridDefinitionId").intValue());
        data.intervalType = interval.get("Type").textValue();
        data.intervalValue = interval.get("Value").intValue();
        data.startDate = dataSourceElement.get("StartDate").textValue();
        data.endDate = dataSourceElement.get("EndDate").textValue();
        if (log.isDebugEnabled()) {
            log.debug("Data available between " + data.startDate + " and " + data.endDate + " for data source " + dataSource + " and data feed id " + dataFeedId);
        } else if (extendedDebugging) {
            log.info("Data available between " + data.startDate + " and " + data.endDate + " for data source " + dataSource + " and data feed id " + dataFeedId);
        }
        // This structure type decides the import route in parse.
        data.modelType = dataSourceElement.get("PrimaryStructureType").textValue();
        return data;
    }

    /**
     * Loads parameterMappings from the data source variables endpoint with a streaming parser.
     * Returns false only when the request fails; otherwise true, even when no variables were
     * found.
     */
    private boolean getParameterMappingsFromMetaData(URL url, String authenticationType, String username, String password) throws Exception {
        parameterMappings.clear();
        InputStream wiwbApiJsonMessageInputStream = null;
        try {
            String postUrl = url + "/entity/datasourcevariables/get";
            final String jsonRequest = "{\n" + "    \"DataSourceCodes\": [\"" + "[DATA_SOURCE]" + "\"]\n" + "}";
            String request = jsonRequest.replace("[DATA_SOURCE]", dataSource);
            log.debug(String.format("Sending request to: %s", postUrl));
            log.debug(String.format("Request body is: \n %s", request));
            wiwbApiJsonMessageInputStream = openHttpOutputStream(postUrl, authenticationType, username, password, request, dataSource);
            if (wiwbApiJsonMessageInputStream == null) return false;
            try (JsonParser jsonParser = jsonFactory.createParser(new InputStreamReader(wiwbApiJsonMessageInputStream, StandardCharsets.UTF_8))) {
                // streaming parse: only fields inside the "DataSourceVariables" object are read
                boolean withinVariables = false;
                int objectLvl;
                DataSourceVariable currentVariable = null;
                JsonToken currentEvent = jsonParser.nextToken();
                objectLvl = 1;
                // Level recorded when the DataSourceVariables field name is seen; the object
                // holding its value closes one level deeper.
                int objectLevelWithinDataSourceVariables = -1;
                // The loop stops when nextToken returns null at end of input or when the level
                // count reaches zero.
                while (objectLvl != 0 && currentEvent != null) {
                    if (currentEvent == JsonToken.START_OBJECT) {
                        objectLvl++;
                    } else if (currentEvent == JsonToken.END_OBJECT) {
                        // This END_OBJECT closes the DataSourceVariables object itself, so later
                        // fields are ignored; with the field seen at level 2, its object sits at 3
                        // and nested variable objects at 4.
                        if (withinVariables && objectLvl == objectLevelWithinDataSourceVariables + 1) {
                            withinVariables = false;
                        }
                        objectLvl--;
                    }
                    if (currentEvent == JsonToken.FIELD_NAME) {
                        if (TextUtils.equals("DataSourceVariables", jsonParser.getCurrentName())) {
                            withinVariables = true;
                            objectLevelWithinDataSourceVariables = objectLvl;
                        }
                    }
                    // For value tokens getCurrentName returns the field the value belongs to,
                    // which is how each value is matched to its field name below.
                    if (withinVariables) {
                        // Each VariableCode string starts a new variable, and the Code, UnitCode
                        // and NoDataValue that follow are attributed to it, so within each
                        // variable VariableCode must come first.
                        if (TextUtils.equals("VariableCode", jsonParser.getCurrentName())) {
                            if (currentEvent == JsonToken.VALUE_STRING) {
                                currentVariable = new DataSourceVariable();
                                currentVariable.code = jsonParser.getValueAsString();
                                currentVariable.missingValue = null;
                            }
                        }
                        if (TextUtils.equals("Code", jsonParser.getCurrentName())) {
                            if (currentEvent == JsonToken.VALUE_STRING) {
                                String currentParameterId = jsonParser.getValueAsString();
                                // The Code string becomes the map key; a repeated Code replaces
                                // the earlier entry.
                                parameterMappings.put(currentParameterId, currentVariable);
                            }
                        }
                        if (TextUtils.equals("UnitCode", jsonParser.getCurrentName())) {
                            if (currentVariable != null) {
                                if (currentEvent == JsonToken.VALUE_STRING) {
                                    currentVariable.unitCode = jsonParser.getValueAsString();
                                }
                            }
                        }
                        if (TextUtils.equals("NoDataValue", jsonParser.getCurrentName())) {
                            // Only a floating point token is taken, so an integer NoDataValue
                            // leaves the variable without missing values; text that does not parse
                            // keeps the string but no float.
                            if (currentEvent == JsonToken.VALUE_NUMBER_FLOAT) {
                                currentVariable.missingValue = jsonParser.getValueAsString();
                                currentVariable.missingValueFloat = TextUtils.tryParseFloat(jsonParser.getValueAsString(), Float.NaN);
                                if (Float.isNaN(currentVariable.missingValueFloat)) currentVariable.missingValueFloat = null;
                            }
                        }
                    }
                    currentEvent = jsonParser.nextToken();
                }
                return true;
            }
        } finally {
            if (wiwbApiJsonMessageInputStream != null) {
                wiwbApiJsonMessageInputStream.close();
            }
        }
    }

    /**
     * Posts the JSON body with authorization and optional client headers and returns the response
     * stream, or null on any failure after logging the server's error text. Callers treat null as
     * no data and move on.
     */
    private InputStream openHttpOutputStream(String url, String authenticationType, String username, String password, String jsonRequest,
    String dataSourceCode) throws Exception {
        HttpURLConnection httpUrlConnection = null;
        try {
            if (log.isDebugEnabled()) log.debug("getting url: " + url);
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("charset", "utf-8");
            httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(jsonRequest.length() ));
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setReadTimeout(connectionTimeOutRead);
            httpUrlConnection.setConnectTimeout(connectionTimeOutConnect);
            httpUrlConnection.setRequestProperty("Authorization", getAuthorizationRequestProperty(authenticationType, username, password));
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            if (clientId != null) {
                if (clientIdHeader != null) {
                    httpUrlConnection.setRequestProperty(clientIdHeader, clientId);
                    if (logClientIdHeader)
                        log.debug("Client id header %s : %s", clientIdHeader, clientId);
                }
            }
            if (clientSecret != null) {
                if (clientSecretHeader != null) {
                    httpUrlConnection.setRequestProperty(clientSecretHeader, clientSecret);
                }
            }
            // Closing this stream completes the body before the response is read.
            try (DataOutputStream output = new DataOutputStream(httpUrlConnection.getOutputStream())) {
                output.write(jsonRequest.getBytes());
            }
            httpUrlConnection.connect();
            return httpUrlConnection.getInputStream();
        } catch (Exception e) {
            if (httpUrlConnection != null) {
                final InputStream error = httpUrlConnection.getErrorStream();
                String errorString = "An error occurred accessing url: " + url;
                if (error != null) {
                    errorString = IOUtils.readText(error, "error", StandardCharsets.UTF_8);
                }
                if (errorString.contains("Cannot create interval enumeration for an interval of 0")) {
                    log.debug("Data source " + dataSourceCode + "\nNo data returned because requested period does not enclose at least a whole time step of WIWB data.");
                } else {
                    log.warn("Data source %s\n%s\n%s", dataSourceCode, errorString, e);
                }
            } else {
                // Without a connection, for example when the URL cannot be built, only the
                // exception is logged.
                log.warn(e.getMessage(), e);
            }
            // not parsing this import since no data is available, continue with the next data source
            return null;
        }
    }

    /**
     * Builds the Authorization value. BearerToken in any letter case gives Bearer followed by the
     * password, ignoring the username; anything else gives Basic with the Base64 of
     * username:password, so u and p become Basic dTpw.
     */
    private static String getAuthorizationRequestProperty(String authenticationType, String username, String password) {
        if (authenticationType.equalsIgnoreCase("BearerToken")) {
            return "Bearer " + password;
        } else {
            final byte[] userNamePasswordPair = (username + ":" + password).getBytes();
            return "Basic " + Base64.getEncoder().encodeToString(userNamePasswordPair).replace("\r\n", "");
        }
    }

    @Override
    public void setPeriod(Period p) {
        period = p;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        headers = (TimeSeriesHeader[]) ObjectUtils.unsafe(timeSeriesHeaders);
    }

    /**
     * Reads every string, number and flag setting; missing keys fall back to the defaults given,
     * and null properties throw IllegalArgumentException.
     */
    @Override
    public void setProperties(Properties properties) {
        if (properties == null) {
            throw new IllegalArgumentException("properties == null");
        }
        // No default: a missing dataSource stays null, while every request body is built from it.
        dataSource = properties.getString("dataSource", null);
        // Defaults to EPS when not configured.
        ensembleId = properties.getString("ensembleId", "EPS");
        String keepDownloadDataInTempFolder = properties.getString("keepDownloadDataInTempFolder", null);
        // Only the exact lower case text true enables keeping files; TRUE or yes do not.
        this.keepDownloadDataInTempFolder = keepDownloadDataInTempFolder != null && keepDownloadDataInTempFolder.contentEquals("true");
        minimumAggregationAvailability = properties.getDouble("minimumAggregationAvailability", Double.NaN);
        gridExtentXll = properties.getDouble("gridExtentXll", Double.NaN);
        gridExtentYll = properties.getDouble("gridExtentYll", Double.NaN);
        gridExtentXur = properties.getDouble("gridExtentXur", Double.NaN);
        gridExtentYur = properties.getDouble("gridExtentYur", Double.NaN);
        gridExtentEpsgCode = properties.getInt("gridExtentEpsgCode", Integer.MIN_VALUE);
        authentication = properties.getString("authentication", "Basic");
        clientId = properties.getString("clientId", null);
        clientIdHeader = properties.getString("clientIdHeader", null);
        clientSecret = properties.getString("clientSecret", null);
        clientSecretHeader = properties.getString("clientSecretHeader", null);
        logClientIdHeader = properties.getBool("logClientIdHeader", false);
        extendedDebugging = properties.getBool("extendedDebugging", false);
    }

    private boolean isKeepDownloadDataInTempFolder() {
        return keepDownloadDataInTempFolder;
    }

    /**
     * Backup URLs are ignored; only the URL given to parse is contacted.
     */
    @Override
    public void setBackupServerUrls(URL[] backupServerUrls) {
        /*no-op*/
    }

    @Override
    public void setConnectionTimeout(int connectionTimeout) {
        // Applies to the read timeout only and never lowers it below 60000: 30000 gives 60000,
        // 120000 stays 120000.
        connectionTimeOutRead = Math.max(connectionTimeout, 60000);
    }

    @Override
    public void setExternalForecastTime(long externalForecastTime) {
        // Long.MIN_VALUE keeps the metadata EndDate as the model date.
        this.externalForecastTime = externalForecastTime;
    }

    @Override
    public void setDataFeedId(String dataFeedId) {
        this.dataFeedId = dataFeedId;
    }

    @Override
    public void setLastImportTime(long lastImportTime) {
        this.lastImportTime = lastImportTime;
    }

    /**
     * Variable metadata from getParameterMappingsFromMetaData: code becomes the parameter id of
     * imported rows, unitCode their unit, and the no-data values are registered as missing values;
     * missingValueFloat is null when the text does not parse.
     */
    private static class DataSourceVariable {
        private String code = null;
        private String missingValue = null;
        public Float missingValueFloat = null;
        public String unitCode = null;
    }

    /**
     * Spliced in for [INTERVAL] by configureInterval; it ends with a comma because the templates
     * place [INTERVAL] before further Settings fields.
     */
    String intervalTemplate = "" +
    "      \"Interval\": {\n" +
    "        \"Type\": \"[INTERVAL_TYPE]\",\n" +
    "         \"Value\": [INTERVAL_VALUE][MINIMUM_AGGREGATION_AVAILABILITY]\n" +
    "      },\n";
    /**
     * Inserted after the Value number when minimumAggregationAvailability is set; it starts with
     * the comma that separates it from Value.
     */
    String minimumAggregationAvailabilityTemplate = ",\n" +
    "        \"MinimumAggregationAvailability\": [MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]\n";

    /**
     * Asynchronous grid request for a period, asking for a zipped NetCDF export through a Download
     * data flow; it is posted to the create-download endpoint.
     */
    private static final String REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_ID =
    "{\n" +
    "\t\"Readers\": [{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StartDate\": \"[START_DATE]\",\n" +
    "\t\t\t\"EndDate\": \"[END_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6.zip\"\n" +
    "\t},\n" +
    "\t\"DataFlowTypeCode\": \"Download\",\n" +
    "\t\"DataSourceCode\": \"[DATA_SOURCE]\"\n" +
    "}\n";

    /**
     * Model run variant of the asynchronous body, selected by ModelDate with the ModelGrid
     * structure type.
     */
    private static final String REQUEST_BODY_TEMPLATE_ASYNC_MODEL_DOWNLOAD_ID = "{\n" +
    "\t\"Readers\": [{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n" +
    "\t\t\t\"StructureType\": \"ModelGrid\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6.zip\"\n" +
    "\t},\n" +
    "\t\"DataFlowTypeCode\": \"Download\",\n" +
    "\t\"DataSourceCode\": \"[DATA_SOURCE]\"\n" +
    "}\n";

    /**
     * Asynchronous period variant with an Extent block filled by replaceGridExtent.
     */
    private static final String REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_ID_GRID_EXTENT =
    "{\n" +
    "\t\"Readers\": [{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StartDate\": \"[START_DATE]\",\n" +
    "\t\t\t\"EndDate\": \"[END_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t\t\"Extent\": {\n" +
    "\t\t\t\t\"Xll\": [XLL],\n" +
    "\t\t\t\t\"Yll\": [YLL],\n" +
    "\t\t\t\t\"Xur\": [XUR],\n" +
    "\t\t\t\t\"Yur\": [YUR],\n" +
    "\t\t\t\t\"SpatialReference\": {\n" +
    "\t\t\t\t\t\"Epsg\": [EPSG]\n" +
    "\t\t\t\t}\n" +
    "\t\t\t}\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6.zip\"\n" +
    "\t},\n" +
    "\t\"DataFlowTypeCode\": \"Download\",\n" +
    "\t\"DataSourceCode\": \"[DATA_SOURCE]\"\n" +
    "}\n";

    /**
     * Asynchronous model run variant with an Extent block filled by replaceGridExtent.
     */
    private static final String REQUEST_BODY_TEMPLATE_ASYNC_MODEL_DOWNLOAD_ID_GRID_EXTENT =
    "{\n" +
    "\t\"Readers\": [{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StructureType\": \"ModelGrid\",\n" +
    "\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t\t\"Extent\": {\n" +
    "\t\t\t\t\"Xll\": [XLL],\n" +
    "\t\t\t\t\"Yll\": [YLL],\n" +
    "\t\t\t\t\"Xur\": [XUR],\n" +
    "\t\t\t\t\"Yur\": [YUR],\n" +
    "\t\t\t\t\"SpatialReference\": {\n" +
    "\t\t\t\t\t\"Epsg\": [EPSG]\n" +
    "\t\t\t\t}\n" +
    "\t\t\t}\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6.zip\"\n" +
    "\t},\n" +
    "\t\"DataFlowTypeCode\": \"Download\",\n" +
    "\t\"DataSourceCode\": \"[DATA_SOURCE]\"\n" +
    "}\n";

    /**
     * Status poll body; the data flow id goes into the array without quotes.
     */
    private static final String REQUEST_BODY_TEMPLATE_ASYNC_DOWNLOAD_STATUS =
    "{\n" +
    "\t\"DataFlowIds\": [[DATA_FLOW_ID]]\n" +
    "}\n";

    /**
     * One request per distinct location, parameter and time step; null dates fall back to the
     * period defaults, and a null interval type removes the Interval block.
     */
    private static class WiwbSettings {
        private String parameterId = null;
        private String locationId = null;
        private String intervalType = null;
        private String intervalValue = null;
        public String startDate = null;
        public String endDate = null;
    }

    /**
     * Parsed data source metadata; modelType holds PrimaryStructureType and is compared against
     * the six type constants to choose the route.
     */
    private static class DataSourceData {
        public static final String DATA_SOURCE_TYPE_TIME_SERIES = "TimeSeries";
        public static final String DATA_SOURCE_TYPE_MODEL_TIME_SERIES = "ModelTimeSeries";
        public static final String DATA_SOURCE_TYPE_ENSEMBLE_TIME_SERIES = "EnsembleTimeSeries";
        public static final String DATA_SOURCE_TYPE_GRID = "Grid";
        public static final String DATA_SOURCE_TYPE_MODEL_GRID = "ModelGrid";
        public static final String DATA_SOURCE_TYPE_ENSEMBLE_GRID = "EnsembleGrid";
        public String modelCode = null;
        public String modelType = null;
        public String startDate = null;
        public String endDate = null;
        public String intervalType = null;
        /**
         * Native interval count paired with intervalType, multiplied by the unit length in
         * checkWIWBInterval.
         */
        public int intervalValue = 0;
        public String gridDefinitionId = null;

        public boolean isTimeSeries() {
            return DATA_SOURCE_TYPE_TIME_SERIES.equals(modelType);
        }

        public boolean isModelTimeSeries() {
            return DATA_SOURCE_TYPE_MODEL_TIME_SERIES.equals(modelType);
        }

        public boolean isEnsembleTimeSeries() {
            return DATA_SOURCE_TYPE_ENSEMBLE_TIME_SERIES.equals(modelType);
        }

        public boolean isGrids() {
            return DATA_SOURCE_TYPE_GRID.equals(modelType);
        }

        public boolean isModelGrids() {
            return DATA_SOURCE_TYPE_MODEL_GRID.equals(modelType);
        }

        public boolean isEnsembleModelGrids() {
            return DATA_SOURCE_TYPE_ENSEMBLE_GRID.equals(modelType);
        }
    }

    /**
     * CSV request for one model run; the caller inserts variable and location codes with their
     * quotes.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_SERIES =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [[VARIABLE_CODE]],\n" +
    "\t\t\t\"LocationCodes\": [[LOCATION_CODE]]\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"hydronet.csv.simple\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t\"DigitsToRound\": 3\n" +
    "\t\t}\n" +
    "\t}\n" +
    "}\n";

    /**
     * CSV request for a period, with the same quoting rule for variable and location codes.
     */
    private static final String REQUEST_BODY_TEMPLATE_TIME_SERIES =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StartDate\": \"[START_DATE]\",\n" +
    "\t\t\t\"EndDate\": \"[END_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [[VARIABLE_CODE]],\n" +
    "\t\t\t\"LocationCodes\": [[LOCATION_CODE]]\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"hydronet.csv.simple\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t\"DigitsToRound\": 3\n" +
    "\t\t}\n" +
    "\t}\n" +
    "}\n";

    /**
     * Synchronous NetCDF grid request for a period; the template quotes the variable code itself.
     */
    private static final String REQUEST_BODY_TEMPLATE_GRID =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StartDate\": \"[START_DATE]\",\n" +
    "\t\t\t\"EndDate\": \"[END_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6\"\n" +
    "\t}\n" +
    "}\n";

    /**
     * Synchronous period grid request restricted to the configured extent.
     */
    private static final String REQUEST_BODY_TEMPLATE_GRID_EXTENT =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"StartDate\": \"[START_DATE]\",\n" +
    "\t\t\t\"EndDate\": \"[END_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t\t\"Extent\": {\n" +
    "\t\t\t\t\"Xll\": [XLL],\n" +
    "\t\t\t\t\"Yll\": [YLL],\n" +
    "\t\t\t\t\"Xur\": [XUR],\n" +
    "\t\t\t\t\"Yur\": [YUR],\n" +
    "\t\t\t\t\"SpatialReference\": {\n" +
    "\t\t\t\t\t\"Epsg\": [EPSG]\n" +
    "\t\t\t\t}\n" +
    "\t\t\t}\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6\"\n" +
    "\t}\n" +
    "}\n";

    /**
     * Synchronous NetCDF grid request for one model run.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6\"\n" +
    "\t}\n" +
    "}\n";

    /**
     * Synchronous model run grid request restricted to the configured extent.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT =
    "{\n" +
    "\t\"Readers\": [\n" +
    "\t{\n" +
    "\t\t\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
    "\t\t\"Settings\": {\n" +
    "\t\t\t[INTERVAL]\n" +
    "\t\t\t\"ModelDate\": \"[MODEL_DATE]\",\n" +
    "\t\t\t\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
    "\t\t\t\"Extent\": {\n" +
    "\t\t\t\t\"Xll\": [XLL],\n" +
    "\t\t\t\t\"Yll\": [YLL],\n" +
    "\t\t\t\t\"Xur\": [XUR],\n" +
    "\t\t\t\t\"Yur\": [YUR],\n" +
    "\t\t\t\t\"SpatialReference\": {\n" +
    "\t\t\t\t\t\"Epsg\": [EPSG]\n" +
    "\t\t\t\t}\n" +
    "\t\t\t}\n" +
    "\t\t}\n" +
    "\t}],\n" +
    "\t\"Exporter\": {\n" +
    "\t\t\"DataFormatCode\": \"netcdf4.cf1p6\"\n" +
    "\t}\n" +
    "}\n";


    // from the api:
    // Weergave van de interval eenheid waarop de tijdreeks opgebouwd is.
    // Dit veld is enkel van belang voor opgeslagen tijdreeksen en is altijd Total voor netwerkdata.
    //1	Seconds	Seconden.
    //2	Minutes	Minuten.
    //3	Hours	Uren.
    //4	Days	Dagen (1 dag komt overeen met alle rasters die gepubliceerd zijn gedurende de 24 uur van die dag)
    //5	Months	Maanden (1 maand komt overeen met alle rasters die gepubliceerd zijn gedurende de hele maand)
    //6	Years	Jaren.
    //7	Decades	Decades.
    //8	Centuries	Eeuwen.
    //9	Total	Totaal.
    //10	None	Geen interval.
    private enum WIWBInterval {
        /**
         * Constant names must equal the interval type text in the metadata, since
         * checkWIWBInterval looks them up with valueOf.
         */
        Seconds(TimeUnit.SECOND),
        Minutes(TimeUnit.MINUTE),
        Hours(TimeUnit.HOUR),
        Days(TimeUnit.DAY),
        Months(TimeUnit.MONTH),
        Years(TimeUnit.YEAR),
        /**
         * These have no regular time unit, so checkWIWBInterval warns and skips the step
         * comparison.
         */
        Decades(null),
        Centuries(null),
        Total(null),
        None(null);

        WIWBInterval(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
        }

        private final TimeUnit timeUnit;

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }
    }
}
