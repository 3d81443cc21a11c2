/*
 * Imports time series and grids from a remote JSON-over-HTTP API into a TimeSeriesContentHandler.
 * parse first posts a metadata request for the configured data source and then runs one fetch path
 * chosen by its structure type: plain time series, model or ensemble time series, grids, or model
 * grids. Each path turns the wanted headers into one request per distinct location, parameter and
 * time step by filling placeholders in JSON templates, loads the variable code mappings, then
 * posts each request and feeds either CSV rows or a downloaded NetCDF file into the handler.
 * dataSource, headers and period are read inside parse, so setProperties, setTimeSeriesHeaders and
 * setPeriod have to be called first; modelData and parameterMappings are rebuilt on every parse.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The consumer interfaces let the host inject period, wanted headers, properties and timeout
 * before parse runs; backup server URLs are accepted through the interface but have no effect
 * here.
 */
public class WIWBApiServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, PropertiesConsumer, BackupServerUrlConsumer, TrimPeriodToLastImportedTimeStepConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Splits response CSV rows, together with '"' as the quote character passed to the line
     * reader.
     */
    private static final char columnSeparatorChar = ',';
    /**
     * Format of StartDate, EndDate and ModelDate in requests and of the StartDate and EndDate
     * strings in the metadata response, always in GMT.
     */
    private static final String datePattern = "yyyyMMddHHmmss";
    /**
     * Shared by the request builders, parse and trimPeriodToAvailableData, so requests and parsed
     * metadata dates use the same pattern and zone.
     */
    public static final FastDateFormat fastDateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.getDefault(), null);

    /**
     * Pattern of the timestamp in column 0 of the CSV response, handed to the content handler
     * together with the raw field.
     */
    private static final String datePatternCsv = "yyyy-MM-dd HH:mm:ss";
    private static final FastDateFormat fastDateFormatCsv = FastDateFormat.getInstance(datePatternCsv, TimeZoneUtils.GMT, Locale.getDefault(), null);

    /**
     * CSV values are parsed with '.' as the decimal separator whatever the default locale is.
     */
    private static final char decimalSeparator = '.';

    /**
     * Data source code from the properties; it is placed into every request body and is also the
     * key looked up under DataSources in the metadata response.
     */
    private String dataSource = null;

    /**
     * Requested period. parseGetTimeSeries and parseGetGrid can replace it with a narrowed period
     * or Period.NEVER, so the field no longer holds the injected value after those paths run.
     */
    private Period period = null;
    /**
     * Wanted headers; getWiwbSettings builds requests only for these, and reads them without a
     * null check.
     */
    private TimeSeriesHeader[] headers = null;
    /**
     * Maps the parameter code found in CSV column 2 to its variable; cleared and refilled before
     * every batch of requests, and empty if the variables request fails.
     */
    private Map<String, DataSourceVariable> parameterMappings = new HashMap<String, DataSourceVariable>();
    /**
     * Used as both connect and read timeout for every POST.
     */
    private int connectionTimeOut = 60000;
    /**
     * Metadata of dataSource from the latest parse, read later by checkWIWBInterval and
     * trimPeriodToAvailableData.
     */
    private DataSourceData modelData = null;
    private JsonFactory jsonFactory = new JsonFactory();
    /**
     * Kept as text; only the exact value "true" keeps downloaded NetCDF files.
     */
    private String keepDownloadDataInTempFolder;
    /**
     * Ensemble id given to every CSV row when the response header has seven columns.
     */
    private String ensembleId;
    /**
     * NaN means the MinimumAggregationAvailability field is left out of the interval block.
     */
    private double minimumAggregationAvailability = Double.NaN;

    /**
     * The four corners and gridExtentEpsgCode act as a set: the extent templates are used only
     * when none of the corners is NaN and the EPSG code is not Integer.MIN_VALUE.
     */
    private double gridExtentXll = Double.NaN;
    private double gridExtentYll = Double.NaN;
    private double gridExtentXur = Double.NaN;
    private double gridExtentYur = Double.NaN;
    private int gridExtentEpsgCode = Integer.MIN_VALUE;

    /**
     * Because modelType is one string compared with six different constants, at most one of the
     * branches below runs per call; ModelGrid and EnsembleGrid share one branch.
     */
    public void parse(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler)
            throws Exception {
        // Null both when the request fails and when the response has no entry for dataSource.
        modelData = getDataSourceFromMetaData(url, username, password);
        if (modelData == null) {
            log.warn("Could not import data for dataSource " + dataSource + " since this dataSource is not known to the WIWB-API");
            return;
        }
        // EndDate of the metadata is taken as the newest model run: model paths request that run
        // and stamp its time as forecast time on imported values.
        Date maximumPersistedModelDate = null;
        if (modelData.endDate != null) {
            String endDateString = modelData.endDate;
            maximumPersistedModelDate = fastDateFormat.parse(endDateString);
        }
        if (modelData.isTimeSeries()) {
            parseGetTimeSeries(url, username, password, timeSeriesContentHandler);
        }
        if (modelData.isModelTimeSeries()) {
            parseGetModelTimeSeries(url, username, password, timeSeriesContentHandler, maximumPersistedModelDate, false, modelData.gridDefinitionId);
        }
        if (modelData.isEnsembleTimeSeries()) {
            parseGetModelTimeSeries(url, username, password, timeSeriesContentHandler, maximumPersistedModelDate, true, modelData.gridDefinitionId);
        }
        if (modelData.isGrids()) {
            parseGetGrid(url, username, password, timeSeriesContentHandler, modelData.gridDefinitionId);
        }
        // Model grids and ensemble grids both go to the /modelgrids/get endpoint.
        if (modelData.isModelGrids() || modelData.isEnsembleModelGrids()) {
            parseGetModelGrid(url, username, password, timeSeriesContentHandler,
                    maximumPersistedModelDate, modelData.gridDefinitionId);
        }
    }

    /**
     * Fragment that replaces [INTERVAL] in a template; its trailing comma separates it from the
     * next field in Settings, and its own placeholder takes either the availability fragment below
     * or nothing.
     */
    String intervalTemplate = "      \"Interval\": {\n" +
            "        \"Type\": \"[INTERVAL_TYPE]\",\n" +
            "         \"Value\": [INTERVAL_VALUE][MINIMUM_AGGREGATION_AVAILABILITY]\n" +
            "      },\n";
    /**
     * Starts with a comma so it can follow the Value field directly; e.g. 0.8 gives a second
     * Interval field MinimumAggregationAvailability: 0.8.
     */
    String minimumAggregationAvailabilityTemplate = ",\n" +
            "        \"MinimumAggregationAvailability\": [MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]\n";

    /**
     * Requests the single model run dated maximumPersistedModelDate, one request per distinct
     * header combination, without start and end dates, and passes the model date on so each CSV
     * row gets it as forecast time; isEnsempleRun only switches the endpoint.
     */
    private void parseGetModelTimeSeries(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler, Date maximumPersistedModelDate, boolean isEnsempleRun, String gridDefinitionId) throws Exception {
        // Unlike the grid paths this call is not wrapped in a debug check, so the grid definition
        // request is posted here even when debug logging is off; its result is only logged at
        // debug level.
        logGridDefinition(url, username, password, gridDefinitionId);

        // Only fetches when the requested start lies before the newest model run; otherwise the
        // run is taken as already imported.
        if (period.getStartTime() < maximumPersistedModelDate.getTime()) {
            String urlModelSeries = url + "/modeltimeseries/get";
            if (isEnsempleRun) {
                urlModelSeries = url + "/ensembletimeseries/get";
            }
            String requestBody = REQUEST_BODY_TEMPLATE_MODEL_SERIES;
            // Null period: start and end dates are never set, the model date alone selects the
            // data.
            List<WiwbSettings> wiwbSettings = getWiwbSettings(null);
            if (wiwbSettings.isEmpty()) {
                return; //nothing wanted,  stop the method
            }
            // Done after the empty check so no variables request is sent when nothing is wanted.
            getParameterMappingsFromMetaData(url, username, password);
            for (WiwbSettings settings : wiwbSettings) {
                // The time-series templates wrap the placeholder only in brackets, so the quotes
                // are added here; the grid templates quote it themselves.
                String parameterid = "\"" + settings.parameterid + "\"";
                String locationId = "\"" + settings.locationId + "\"";
                String settingsRequestBody = requestBody
                        .replace("[DATA_SOURCE]", dataSource)
                        .replace("[MODEL_DATE]", fastDateFormat.format(maximumPersistedModelDate.getTime()))
                        .replace("[VARIABLE_CODE]", parameterid)
                        .replace("[LOCATION_CODE]", locationId);
                settingsRequestBody = configureInterval(settingsRequestBody, settings);
                if (log.isDebugEnabled()) {
                    log.debug("wiwb request:\n" + settingsRequestBody);
                }
                parseTimeSeriesCsv(urlModelSeries, timeSeriesContentHandler, username, password, settingsRequestBody, maximumPersistedModelDate);
            }
        } else {
            log.debug("Model date not newer than maximum of already imported model date");
        }
    }

    /**
     * Turns the wanted headers into request settings, one per distinct location, parameter and
     * time step. Regular steps get an interval in whole seconds, e.g. a 3600000 ms step gives type
     * Seconds and value 3600. When a period is given, its ends are moved back onto the time step
     * and a combination whose snapped span is empty is dropped. Irregular steps get no interval
     * and no dates, so callers fall back to their own start and end strings and the template
     * interval is left out.
     */
    private List<WiwbSettings> getWiwbSettings(Period period) {
        List<WiwbSettings> requestBodies = new ArrayList<>();
        Set<TripleBox<String, String, TimeStep>> exclusionSet = new HashSet<>();
        if (log.isDebugEnabled() && headers.length == 0) {
            log.debug("No wanted headers found, please check whether there are time series sets configured and if id mapping is correct.");
        }
        for (TimeSeriesHeader timeSeriesHeader : headers) {
            timeSeriesHeader.getTimeStep().getType();

            String locationId = timeSeriesHeader.getLocationId();
            String parameterid = timeSeriesHeader.getParameterId();
            String intervalType = null;
            String intervalValue = null;
            TimeStep timeStep = timeSeriesHeader.getTimeStep();
            // Key of the combination; a key already in the set is skipped, so duplicate headers
            // cause only one request.
            TripleBox<String, String, TimeStep> key = new TripleBox<>(locationId, parameterid, timeStep);


            if (!exclusionSet.contains(key)) {
                exclusionSet.add(key);
                WiwbSettings wiwbSettings = new WiwbSettings();

                if (timeStep.isRegular()) {
                    long stepMillis = timeStep.getStepMillis();
                    // Only logs a warning; the request is still built with the requested step.
                    checkWIWBInterval(timeSeriesHeader, stepMillis);
                    intervalType = "Seconds";
                    // Integer division, so any part of a step below one second is dropped.
                    intervalValue = String.valueOf(stepMillis / 1000);

                    if (period != null) {
                        long startTime = period.getStartTime();
                        // Start is moved back to the previous valid step time, e.g. hourly step
                        // and start at 10:20 gives 10:00, so the first step is included.
                        if (!timeStep.isValidTime(startTime)) {
                            startTime = timeStep.previousTime(startTime);
                        }
                        wiwbSettings.startDate = fastDateFormat.format(startTime);
                        long endTime = period.getEndTime();
                        // End is moved back the same way, so a partial last step is not requested.
                        if(!timeStep.isValidTime(endTime)){
                            endTime = timeStep.previousTime(endTime);
                        }
                        wiwbSettings.endDate = fastDateFormat.format(endTime);
                        // E.g. period 10:10 to 10:50 with an hourly step snaps both ends to 10:00
                        // and the combination is skipped; the key stays in the set, which only
                        // matters for an identical duplicate.
                        if (endTime <= startTime){
                            log.debug("Requested period duration is 0 skip wiwb request");
                            continue;
                        }
                    }
                }

                wiwbSettings.locationId = locationId;
                wiwbSettings.parameterid = parameterid;
                wiwbSettings.intervalType = intervalType;
                wiwbSettings.intervalValue = intervalValue;
                requestBodies.add(wiwbSettings);
            }
        }
        return requestBodies;
    }

    /**
     * Warns when the requested step is shorter than the smallest step the source offers, which is
     * the metadata interval unit times the metadata interval value; for instance a source at 5
     * minutes and a requested 1-minute step logs the warning. Never throws and never changes the
     * request.
     */
    private void checkWIWBInterval(TimeSeriesHeader timeSeriesHeader, long stepMillis) {
        WIWBInterval wiwbInterval;
        try {
            // valueOf needs the metadata Type to match an enum constant name exactly, including
            // case.
            wiwbInterval = WIWBInterval.valueOf(modelData.intervalType);
        } catch (IllegalArgumentException e) {
            log.warn("WIWB interval " + modelData.intervalType + " unknown, this might cause undesired missing values");
            return;
        }

        TimeUnit timeUnit = wiwbInterval.getTimeUnit();
        // Decades, Centuries, Total and None carry no unit and cannot be compared with a regular
        // step.
        if (timeUnit == null) {
            log.warn("WIWB interval " + modelData.intervalType + " not compatible with FEWS regular time stepthis might cause undesired missing values");
            return;
        }
        if (stepMillis < (timeUnit.getMillis() * modelData.intervalValue)) {
            log.warn("Desired time step for " + timeSeriesHeader + " smaller than the smallest available time step from WIWB api: " +
                    modelData.intervalValue + " * " + wiwbInterval + ", this might cause undesired missing values ");
        }
    }

    /**
     * Fills the [INTERVAL] placeholder: empty for settings without an interval, otherwise the
     * interval fragment with type, value and, when configured, the availability fragment.
     */
    private String configureInterval(String requestBody, WiwbSettings wiwbSettings) {
        if (wiwbSettings.intervalType == null) {
            // The template puts [INTERVAL] on its own line before the next field, so an empty
            // replacement still leaves the fields in order.
            return requestBody.replace("[INTERVAL]", "");
        } else {

            return requestBody.replace("[INTERVAL]", intervalTemplate
                    .replace("[INTERVAL_TYPE]", wiwbSettings.intervalType)
                    .replace("[INTERVAL_VALUE]", wiwbSettings.intervalValue)
                    .replace("[MINIMUM_AGGREGATION_AVAILABILITY]", Double.isNaN(minimumAggregationAvailability) ? "" :
                            minimumAggregationAvailabilityTemplate.replace("[MINIMUM_AGGREGATION_AVAILABILITY_FLOAT]",
                                    String.valueOf(minimumAggregationAvailability))
                    ));

        }
    }

    /**
     * Fetches observed series over the requested period: the period is first cut to the range the
     * source holds, then one CSV request per setting is posted to /timeseries/get without a
     * forecast time.
     */
    private void parseGetTimeSeries(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        // Trimming comes first because it leaves a null period alone; the validation right after
        // then rejects the null period with an exception.
        trimPeriodToAvailableData();
        validatePeriodConfigured();
        // NEVER is what the trimming sets when the period lies wholly outside the available data.
        if(period == Period.NEVER || period.getDuration() == 0) {
            log.debug("Requested period duration is 0 skip wiwb request");
            return;
        }

        // Defaults for settings that carry no own dates, which happens for irregular time steps.
        String startDate = fastDateFormat.format(period.getStartTime());
        String endDate = fastDateFormat.format(period.getEndTime());
        String requestBody = REQUEST_BODY_TEMPLATE_TIME_SERIES;

        List<WiwbSettings> wiwbSettings = getWiwbSettings(period);
        if (wiwbSettings.isEmpty()) {
            return; //nothing wanted,  stop the method
        }


        getParameterMappingsFromMetaData(url, username, password);
        String urlTimeSeries = url + "/timeseries/get";
        for (WiwbSettings settings : wiwbSettings) {
            String parameterid = "\"" + settings.parameterid + "\"";
            String locationId = "\"" + settings.locationId + "\"";
            String settingsRequestBody = requestBody
                    .replace("[DATA_SOURCE]", dataSource)
                    .replace("[START_DATE]", settings.startDate != null ? settings.startDate : startDate)
                    .replace("[END_DATE]", settings.endDate != null ? settings.endDate : endDate)
                    .replace("[VARIABLE_CODE]", parameterid)
                    .replace("[LOCATION_CODE]", locationId);
            settingsRequestBody = configureInterval(settingsRequestBody, settings);
            if (log.isDebugEnabled()) {
                log.debug("wiwb request:\n" + settingsRequestBody);
            }
            // Null model date means rows get no forecast time.
            parseTimeSeriesCsv(urlTimeSeries, timeSeriesContentHandler, username, password, settingsRequestBody, null);
        }
    }

    /**
     * Throws when no period is set or when the period is longer than the reference one-year span
     * computed below; the import stops in both cases.
     */
    private void validatePeriodConfigured() throws Exception {

        if(period == null) {
            long endTime = System.currentTimeMillis();
            long startTime = endTime - 3600000L; // one hour
            period = new Period(startTime, endTime);
            throw new Exception("No time period defined. Configure this in your import.");
        }

        long maxDuration = DateUtils.getTime(2001, 1, 1) - DateUtils.getTime(2000, 1, 1);
        if(period.getDuration() > maxDuration)
            throw new Exception("Desired period is larger than one year. Please configure a (smaller) relative period in the general section of this import.");
    }

    /**
     * Case-sensitive substring test; true selects the dataset-based NetCDF parser in
     * parseGridsNetcdf.
     */
    boolean isRadarDataSource(String dataSource) {
        return (dataSource.contains("Knmi.Radar")) ? true : false;
    }

    /**
     * Fetches grids over the requested period, trimmed and validated as in parseGetTimeSeries, one
     * NetCDF request per setting; the grid definition is only looked up when debug logging is on,
     * as that lookup only produces log output.
     */
    private void parseGetGrid(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler, String gridDefinitionId) throws Exception {
        if (log.isDebugEnabled()) {
            logGridDefinition(url, username, password, gridDefinitionId);
        }
        trimPeriodToAvailableData();
        validatePeriodConfigured();
        if(period == Period.NEVER || period.getDuration() == 0){
            log.debug("Requested period duration is 0 skip wiwb request");
            return;
        }

        String startDate = fastDateFormat.format(period.getStartTime());
        String endDate = fastDateFormat.format(period.getEndTime());

        List<WiwbSettings> wiwbSettings = getWiwbSettings(period);
        if (wiwbSettings.isEmpty()) {
            return; //nothing wanted,  stop the method
        }
        getParameterMappingsFromMetaData(url, username, password);
        String urlGrids = url + "/grids/get";
        for (WiwbSettings settings : wiwbSettings) {
            // True only when every extent property was configured; then the template with an
            // Extent block is used.
            boolean gridExtent = !(DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll,
                    gridExtentYur}) || gridExtentEpsgCode == Integer.MIN_VALUE);

            String requestBody = gridExtent ? REQUEST_BODY_TEMPLATE_GRID_EXTENT : REQUEST_BODY_TEMPLATE_GRID;

            // Grid templates have no location codes, so settings that differ only in location lead
            // to the same request body.
            requestBody = requestBody
                    .replace("[DATA_SOURCE]", dataSource)
                    .replace("[START_DATE]", settings.startDate != null ? settings.startDate : startDate)
                    .replace("[END_DATE]", settings.endDate != null ? settings.endDate : endDate)
                    .replace("[VARIABLE_CODE]", settings.parameterid);
            // Extent placeholders are distinct from the others, so the order of this step and
            // configureInterval does not matter.
            if (gridExtent) requestBody = replaceGridExtent(requestBody);

            requestBody = configureInterval(requestBody, settings);
            if (log.isDebugEnabled()) {
                log.debug("wiwb request:\n" + requestBody);
            }
            // No model date, so imported grids get no forecast time.
            parseGridsNetcdf(urlGrids, timeSeriesContentHandler, username, password, requestBody, null, isRadarDataSource(dataSource));
        }
    }

    /**
     * Cuts the period to the metadata StartDate to EndDate range. A period ending before StartDate
     * or starting after EndDate becomes Period.NEVER; otherwise only the end beyond EndDate and
     * the start before StartDate are moved in. A null period and missing metadata dates leave the
     * period as it is.
     */
    private void trimPeriodToAvailableData() throws ParseException {
        if (period == null) return;
        if(modelData.endDate != null) {
            long maximumPersistedModelDate = fastDateFormat.parseToMillis(modelData.endDate);
            if(maximumPersistedModelDate < period.getStartTime()) {
                log.debug("No data available for requested period " + period);
                period = Period.NEVER;
                return;
            }
            // E.g. data up to 12:00 and a period up to 14:00 gives a period ending at 12:00.
            if(maximumPersistedModelDate < period.getEndTime())
                period = new Period(period.getStartTime(), maximumPersistedModelDate);
        }
        if(modelData.startDate != null) {
            long minimumPersistedModelDate = fastDateFormat.parseToMillis(modelData.startDate);
            if(minimumPersistedModelDate > period.getEndTime()) {
                log.debug("No data available for requested period " + period);
                period = Period.NEVER;
                return;
            }
            if(minimumPersistedModelDate > period.getStartTime())
                period = new Period(minimumPersistedModelDate, period.getEndTime());
        }
    }

    /**
     * String.valueOf writes doubles in Java notation, e.g. 155000 becomes 155000.0; NaN never
     * reaches here because the callers only call this when all values are set.
     */
    private String replaceGridExtent(String requestBody) {
        return requestBody
                .replace("[XLL]", String.valueOf(gridExtentXll))
                .replace("[YLL]", String.valueOf(gridExtentYll))
                .replace("[XUR]", String.valueOf(gridExtentXur))
                .replace("[YUR]", String.valueOf(gridExtentYur))
                .replace("[EPSG]", String.valueOf(gridExtentEpsgCode));
    }

    /**
     * Same model-run rule as parseGetModelTimeSeries, but each setting becomes a NetCDF request to
     * /modelgrids/get stamped with the model date; the period is neither trimmed nor validated
     * here, only its start is compared.
     */
    private void parseGetModelGrid(URL url, String username, String password, TimeSeriesContentHandler
            timeSeriesContentHandler, Date maximumPersistedModelDate, String gridDefinitionId) throws Exception {
        if (log.isDebugEnabled()) {
            logGridDefinition(url, username, password, gridDefinitionId);
        }
        // Reads period without a null check, so a period has to be set before this path.
        if (period.getStartTime() < maximumPersistedModelDate.getTime()) {
            List<WiwbSettings> wiwbSettings = getWiwbSettings(null);
            if (wiwbSettings.isEmpty()) {
                return; //nothing wanted,  stop the method
            }
            getParameterMappingsFromMetaData(url, username, password);
            String urlGrids = url + "/modelgrids/get";
            for (WiwbSettings settings : wiwbSettings) {
                boolean gridExtent = !(DoubleArrayUtils.containsNaN(new double[]{gridExtentXll, gridExtentXur, gridExtentYll,
                        gridExtentYur}) || gridExtentEpsgCode == Integer.MIN_VALUE);

                String requestBody = gridExtent ? REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT : REQUEST_BODY_TEMPLATE_MODEL_GRID;

                requestBody = requestBody
                        .replace("[DATA_SOURCE]", dataSource)
                        .replace("[MODEL_DATE]", fastDateFormat.format(maximumPersistedModelDate.getTime()))
                        .replace("[VARIABLE_CODE]", settings.parameterid);
                if (gridExtent) requestBody = replaceGridExtent(requestBody);

                requestBody = configureInterval(requestBody, settings);
                if (log.isDebugEnabled()) {
                    log.debug("wiwb request:\n" + requestBody);
                }
                parseGridsNetcdf(urlGrids, timeSeriesContentHandler, username, password, requestBody, maximumPersistedModelDate, isRadarDataSource(dataSource));
            }

        } else {
            log.debug("Model date not newer than maximum of already imported model date");
        }
    }

    /**
     * Posts the grid definition id and writes the raw response text to the debug log; it returns
     * without a request when the metadata had no Grid node.
     */
    private void logGridDefinition(URL url, String username, String password, String gridDefinitionId) throws Exception {
        if (gridDefinitionId == null) {
            if (log.isDebugEnabled()) {
                log.debug("Can't determine grid definition if id is not specified");
            }
            return;
        }
        String requestBodyJson = "{\n" +
                "\"GridDefinitionIds\": [[GRID_DEFINITION_ID]],\n" +
                "}";

        // The id replaces the inner placeholder, leaving it inside the array brackets of
        // GridDefinitionIds.
        requestBodyJson = requestBodyJson.replace("[GRID_DEFINITION_ID]", gridDefinitionId);
        String gridDefinitionUrl = url + "/entity/griddefinitions/get";
        InputStream requestInputStream = null;

        try {
            requestInputStream = openHttpOutputStream(gridDefinitionUrl, username, password, requestBodyJson);
            // Null means the request failed and the cause was already logged.
            if (requestInputStream == null) return;
            log.debug("Grid definition is:");
            log.debug(IOUtils.readText(requestInputStream, "error", StandardCharsets.UTF_8));
        } finally {
            if (requestInputStream != null)
                requestInputStream.close();
        }
    }

    /**
     * Downloads one NetCDF response to a temporary file and parses it into the handler. A failed
     * request returns quietly; an IOException while reading is logged and swallowed so the next
     * setting is still tried, while UnknownHostException becomes an IOException that stops the
     * import.
     */
    private void parseGridsNetcdf(String url, TimeSeriesContentHandler timeSeriesContentHandler,
                                  String username, String password, String requestBody,
                                  Date maximumPersistedModelDate, boolean radarDataSource) throws Exception {
        String requestUrl = url;
        InputStream requestInputStream = null;
        // Created before the try so the finally block can remove it on every exit path, including
        // early return.
        File tempFile = File.createTempFile("wiwb", ".nc");

        try {
            requestInputStream = openHttpOutputStream(requestUrl, username, password, requestBody);
            if (requestInputStream == null) return;
            try (OutputStream resultOutputStream = FileUtils.newOutputStream(tempFile)) {
                IOUtils.copy(requestInputStream, resultOutputStream, new byte[1024]);
            }

            // radar data sources are read as grid datasets
            if (radarDataSource) {
                NetcdfGridDatasetTimeSeriesParser netcdfGridDatasetTimeSeriesParser = new NetcdfGridDatasetTimeSeriesParser();
                netcdfGridDatasetTimeSeriesParser.parse(tempFile, timeSeriesContentHandler);
            } else {
                NetcdfGridTimeSeriesParser netcdfGridTimeSeriesParser = new NetcdfGridTimeSeriesParser();
                netcdfGridTimeSeriesParser.parse(tempFile, timeSeriesContentHandler);
            }

        } catch (UnknownHostException e) {
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        } catch (IOException e) {
            log.warn("Error", e);
        } finally {
            if (requestInputStream != null)
                requestInputStream.close();
            // Files are left in the temp folder only when the property is exactly "true", for
            // inspection.
            if (!isKeepDownloadDataInTempFolder() && tempFile.exists())
                tempFile.delete();
        }
    }

    /**
     * Reads the CSV answer row by row: column 0 time, 1 location, 2 parameter code, 3 value, 5 a
     * flag where "0" means no value, and in seven-column answers column 6 the ensemble member.
     * Each accepted row sets header, time and value on the handler and commits it with
     * applyCurrentFields. Rows with an unknown parameter code are skipped with a warning.
     */
    private void parseTimeSeriesCsv(String url, TimeSeriesContentHandler timeSeriesContentHandler,
                                    String username, String password, String requestBody,
                                    Date maximumPersistedModelDate) throws Exception {
        String requestUrl = url;
        InputStream requestInputStream = null;

        try {
            requestInputStream = openHttpOutputStream(requestUrl, username, password, requestBody);
            if (requestInputStream == null) return;
            try (
                    LineReader lineReader = new LineReader(requestInputStream, StandardCharsets.UTF_8, "timeseries");
            ) {
                lineReader.setSkipEmptyLines(true);
                // Consumes the header line; its column count fixes the size of fields for every
                // row, so the seven-column check below depends on the header, not on the row.
                int numColumns = lineReader.readLine().split(",").length;
                String[] fields = new String[numColumns];
                while (lineReader.readLine(columnSeparatorChar, '"', fields) != -1) {
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();

                    if (maximumPersistedModelDate != null) {
                        timeSeriesHeader.setForecastTime(maximumPersistedModelDate.getTime());
                    }

                    String timeMillisString = fields[0];
                    // A field holding only a byte order mark is skipped as a row.
                    if ("\uFEFF".equals(timeMillisString)) {
                        continue;
                    }
                    String locationId = fields[1];
                    String parameter = fields[2];
                    // Uses the code returned by the server, which the variables metadata maps back
                    // to the variable code written into the header.
                    DataSourceVariable dataSourceVariable = parameterMappings.get(parameter);
                    if (dataSourceVariable == null) {
                        log.warn("Skipping unknown parameter '" + parameter + "' retrieved from response.");
                        continue;
                    }
                    boolean missingValueFlag = false;
                    if ("0".equals(fields[5])) {
                        missingValueFlag = true;
                    }
                    // Seven columns mark an ensemble answer; all members share ensembleId and
                    // differ by the member id in column 6.
                    if (fields.length == 7) {
                        timeSeriesHeader.setEnsembleId(ensembleId);
                        timeSeriesHeader.setEnsembleMemberId(fields[6]);
                    }
                    // The raw text of column 0 is handed over with its pattern and zone; the
                    // handler parses it.
                    timeSeriesContentHandler.setTime(TimeZoneUtils.GMT, datePatternCsv, fields[0]);

                    // Adds the missing values configured for the variable on every row, both as
                    // text and as float when parsable.
                    if (dataSourceVariable.missingValue != null)
                        timeSeriesContentHandler.addMissingValue(dataSourceVariable.missingValue);
                    if (dataSourceVariable.missingValueFloat != null)
                        timeSeriesContentHandler.addMissingValue(dataSourceVariable.missingValueFloat);

                    timeSeriesHeader.setParameterId(dataSourceVariable.code);
                    timeSeriesHeader.setUnit(dataSourceVariable.unitCode);
                    timeSeriesHeader.setLocationId(locationId);
                    timeSeriesContentHandler.setTimeSeriesHeader(timeSeriesHeader);
                    // A rejected header skips the value, so nothing is committed for this row.
                    if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
                        continue;

                    String stringValue = fields[3];
                    if (missingValueFlag)
                        timeSeriesContentHandler.setValue(Float.NaN); //flagged values are set to NaN instead of the configured missing value
                    else
                        timeSeriesContentHandler.setValue(decimalSeparator, stringValue);
                    // Commits the header, time and value set above as one entry.
                    timeSeriesContentHandler.applyCurrentFields();
                }
            }
        } catch (UnknownHostException e) {
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        } catch (IOException e) {
            log.warn("Error", e);
        } finally {
            if (requestInputStream != null)
                requestInputStream.close();
        }
    }

    /**
     * Clears the old mappings, posts the data source code to /entity/datasources/get and returns
     * the parsed metadata, or null when the request fails or the source is not in the answer.
     */
    private DataSourceData getDataSourceFromMetaData(URL url, String username, String password) throws Exception {
        parameterMappings.clear();

        InputStream requestInputStream = null;
        try {
            String dataSourceEntityRequest = "{\n" +
                    "    \"DataSourceCodes\": [\"[DATA_SOURCE]\"]\n" +
                    "}";
            dataSourceEntityRequest = dataSourceEntityRequest.replace("[DATA_SOURCE]", dataSource);
            String urlDataSources = url + "/entity/datasources/get";
            requestInputStream = openHttpOutputStream(urlDataSources, username, password, dataSourceEntityRequest);
            if (requestInputStream == null) {
                log.warn("Couldn't get meta data for datasource '" + dataSource + "'");
                return null;
            }

            return parseModelData(requestInputStream);
        } finally {
            if (requestInputStream != null)
                requestInputStream.close();
        }
    }

    /**
     * Metadata of one data source; modelType decides which fetch path parse runs, the dates bound
     * periods and model runs, and the interval feeds the step check.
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
     * Reads the response as a tree and takes the node DataSources then dataSource. From it come
     * Code, Settings.Time.Interval Type and Value, the optional Settings.Grid.GridDefinitionId,
     * StartDate, EndDate and PrimaryStructureType. textValue gives null for a JSON null, so a null
     * EndDate leaves endDate null and parse then skips the date parsing.
     */
    private DataSourceData parseModelData(InputStream requestInputStream) throws IOException {
        JsonNode modelData = null;
        //read stream via mapper
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode parent = objectMapper.readTree(requestInputStream);
        //take correct dataSource
        modelData = parent.get("DataSources").get(dataSource);
        // Null when the answer has no entry under the requested code.
        if (modelData == null) return null;
        //store base info
        DataSourceData innerModelData = new DataSourceData();
        innerModelData.modelCode = modelData.get("Code").textValue();

        JsonNode settings = modelData.get("Settings");

        JsonNode timeNode = settings.get("Time");
        JsonNode interval = timeNode.get("Interval");
        JsonNode gridNode = settings.get("Grid");
        if (gridNode != null) {
            JsonNode gridDefinitionId = gridNode.get("GridDefinitionId");
            // The numeric id is kept as text so it can be placed directly into the
            // GridDefinitionIds array of the definition request.
            innerModelData.gridDefinitionId = String.valueOf(gridDefinitionId.intValue());
        }
        innerModelData.intervalType = interval.get("Type").textValue();
        innerModelData.intervalValue = interval.get("Value").intValue();
        innerModelData.startDate = modelData.get("StartDate").textValue();
        innerModelData.endDate = modelData.get("EndDate").textValue();

        if (log.isDebugEnabled()) log.debug("Data available between " + innerModelData.startDate + " and " + innerModelData.endDate);
        innerModelData.modelType = modelData.get("PrimaryStructureType").textValue();
        return innerModelData;

    }

    /**
     * Parameters of one request. The interval fields stay null for irregular steps, and startDate
     * and endDate are set only when a period was passed and the step is regular.
     */
    private class WiwbSettings {
        private String parameterid;
        private String locationId;
        private String intervalType;
        private String intervalValue;

        public String startDate;
        public String endDate;
    }

    /**
     * Variable taken from the variables metadata: code goes into the header as parameter id,
     * missingValue and missingValueFloat are given to the handler as missing values, unitCode
     * becomes the header unit.
     */
    private class DataSourceVariable {
        private String code;
        private String missingValue;
        public Float missingValueFloat;
        public String unitCode = null;
    }

    /**
     * Rebuilds parameterMappings from /entity/datasourcevariables/get with a streaming parser.
     * Inside the DataSourceVariables value, each VariableCode string starts a new variable, and
     * the Code, UnitCode and NoDataValue fields that follow are attached to it, so the server is
     * expected to send VariableCode before the other fields of the same variable. A failed request
     * leaves the mappings empty, and then every CSV row is skipped as unknown.
     */
    private void getParameterMappingsFromMetaData(URL url, String username, String password) throws Exception {
        parameterMappings.clear();

        InputStream inputStream = null;
        try {
            String dataSourceVariableRequest =
                    "{\n" +
                            "    \"DataSourceCodes\": [\"[DATA_SOURCE]\"]\n" +
                            "}";
            dataSourceVariableRequest = dataSourceVariableRequest.replace("[DATA_SOURCE]", dataSource);
            String urlVariables = url + "/entity/datasourcevariables/get";
            inputStream = openHttpOutputStream(urlVariables, username, password, dataSourceVariableRequest);
            if (inputStream == null) return;

            try (
                    JsonParser jsonParser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            ) {
                // Depth counts open objects starting from 1, so the root object brings it to 2.
                int depth = 1;
                JsonToken jsonToken = jsonParser.nextToken();
                boolean collectVariables = false;
                int unitDepth = -1; //-1 until the DataSourceVariables field is found
                DataSourceVariable currentDataSourceVariable = null;
                // The loop also ends when the parser runs out of tokens.
                while (depth != 0 && jsonToken != null) {

                    if (jsonToken == JsonToken.START_OBJECT) {
                        depth++;
                    } else if (jsonToken == JsonToken.END_OBJECT) {
                        // Collection stops when the object one level below the DataSourceVariables
                        // field closes, which is the value of that field.
                        if (collectVariables && depth == unitDepth + 1) {
                            collectVariables = false;
                        }
                        depth--;
                    }

                    if (jsonToken == JsonToken.FIELD_NAME && TextUtils.equals("DataSourceVariables", jsonParser.getCurrentName())) {
                        collectVariables = true;
                        unitDepth = depth;
                    }
                    if (collectVariables) {
                        // For a value token getCurrentName returns its field name, so these checks
                        // match the values of the named fields.
                        if (TextUtils.equals("VariableCode", jsonParser.getCurrentName())) {
                            if (jsonToken == JsonToken.VALUE_STRING) {
                                currentDataSourceVariable = new DataSourceVariable();
                                currentDataSourceVariable.code = jsonParser.getValueAsString();
                                currentDataSourceVariable.missingValue = null;
                            }
                        }
                        if (TextUtils.equals("Code", jsonParser.getCurrentName())) {
                            if (jsonToken == JsonToken.VALUE_STRING) {
                                String code = jsonParser.getValueAsString();
                                // Keyed by the code the server uses in CSV answers; a Code met
                                // before any VariableCode maps to null, which makes such rows be
                                // skipped as unknown.
                                parameterMappings.put(code, currentDataSourceVariable);
                            }
                        }
                        if (TextUtils.equals("UnitCode", jsonParser.getCurrentName())){
                            if (currentDataSourceVariable != null && jsonToken == JsonToken.VALUE_STRING){
                                currentDataSourceVariable.unitCode = jsonParser.getValueAsString();
                            }
                        }
                        // Only decimal number tokens count; an integer such as -999 arrives as
                        // VALUE_NUMBER_INT and is not taken as missing value.
                        if (TextUtils.equals("NoDataValue", jsonParser.getCurrentName())
                                && jsonToken == JsonToken.VALUE_NUMBER_FLOAT) {
                            currentDataSourceVariable.missingValue = jsonParser.getValueAsString();
                            currentDataSourceVariable.missingValueFloat = TextUtils.tryParseFloat(jsonParser.getValueAsString(), Float.NaN);
                            // An unparsable value leaves missingValueFloat null, so only the text
                            // form is registered as missing value.
                            if (Float.isNaN(currentDataSourceVariable.missingValueFloat)) currentDataSourceVariable.missingValueFloat = null;
                        }
                    }
                    jsonToken = jsonParser.nextToken();
                }
            }
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Posts dataString as JSON with basic authentication and returns the response stream, which
     * the caller must close. Any exception, including an error status raised by getInputStream, is
     * logged with the server's error body when one exists, and null is returned; every caller
     * treats null as nothing to import.
     */
    private InputStream openHttpOutputStream(String urlString, String username, String password, String dataString) throws Exception {
        HttpURLConnection connection = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("getting url: " + urlString);
            }
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("charset", "utf-8");
            // Byte length of the UTF-8 body, not the character count, so multi-byte characters are
            // counted correctly.
            connection.setRequestProperty("Content-Length", Integer.toString(dataString.getBytes(StandardCharsets.UTF_8).length));

            connection.setDoOutput(true);
            connection.setReadTimeout(connectionTimeOut);
            connection.setConnectTimeout(connectionTimeOut);
            connection.setRequestProperty("Authorization", getAuthorizationRequestProperty(username, password));
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before connect and getInputStream, which
            // then send the request and wait for the answer.
            try (DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream())) {
                dataOutputStream.write(dataString.getBytes(StandardCharsets.UTF_8));
            }
            connection.connect();
            return connection.getInputStream();
        } catch (Exception e) {
            if (connection != null) {
                InputStream errorStream = connection.getErrorStream();
                String msg = errorStream != null ? IOUtils.readText(errorStream, "error", StandardCharsets.UTF_8) :
                        "An error occured accessing url: " + urlString;
                log.warn(msg, e);
            }
            return null;
        }
    }

    /**
     * Builds the Basic authorization value from the base64 text of username, a colon, and
     * password.
     */
    private static String getAuthorizationRequestProperty(String username, String password) {
        String encoded = username + ":" + password;
        byte[] encodedBytes = encoded.getBytes();
        return "Basic " + Base64.getEncoder().encodeToString(encodedBytes).replace("\r\n", "");
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        this.headers = timeSeriesHeaders;
    }

    @Override
    public void setProperties(Properties properties) {
        // Null properties is rejected at once instead of failing later.
        if (properties == null) throw new IllegalArgumentException("properties == null");
        // No default; without this property the request builders have no data source to insert.
        this.dataSource = properties.getString("dataSource", null);
        this.ensembleId = properties.getString("ensembleId", "EPS");
        this.keepDownloadDataInTempFolder = properties.getString("keepDownloadDataInTempFolder", null);

        // Missing numeric properties fall back to NaN or Integer.MIN_VALUE, the markers the
        // request builders treat as not configured.
        this.minimumAggregationAvailability = properties.getDouble("minimumAggregationAvailability", Double.NaN);
        this.gridExtentXll = properties.getDouble("gridExtentXll", Double.NaN);
        this.gridExtentYll = properties.getDouble("gridExtentYll", Double.NaN);
        this.gridExtentXur = properties.getDouble("gridExtentXur", Double.NaN);
        this.gridExtentYur = properties.getDouble("gridExtentYur", Double.NaN);
        this.gridExtentEpsgCode = properties.getInt("gridExtentEpsgCode", Integer.MIN_VALUE);
    }

    private boolean isKeepDownloadDataInTempFolder() {
        // contentEquals is case-sensitive, so "True" does not keep files.
        return keepDownloadDataInTempFolder != null && keepDownloadDataInTempFolder.contentEquals("true");
    }

    @Override
    public void setBackupServerUrls(URL[] urls) { // backup servers are not supported
    }

    @Override
    public void setConnectionTimeout(int timeoutMillis) {
        // E.g. 30000 becomes 60000 while 120000 is kept.
        this.connectionTimeOut = Math.max(timeoutMillis, 60000); //never lower than 60 seconds
    }

    /**
     * Request for one model run as CSV rounded to three digits; [INTERVAL] is replaced first by
     * configureInterval output, and [VARIABLE_CODE] and [LOCATION_CODE] expect already quoted
     * values.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_SERIES =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"ModelDate\": \"[MODEL_DATE]\",\n" +
                    "			\"VariableCodes\": [[VARIABLE_CODE]],\n" +
                    "			\"LocationCodes\": [[LOCATION_CODE]]\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"hydronet.csv.simple\",\n" +
                    "		\"Settings\": {\n" +
                    "			\"DigitsToRound\": 3\n" +
                    "		}\n" +
                    "	}\n" +
                    "}\n";

    /**
     * Same CSV request as above but selecting data by StartDate and EndDate instead of a model
     * date.
     */
    private static final String REQUEST_BODY_TEMPLATE_TIME_SERIES =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"StartDate\": \"[START_DATE]\",\n" +
                    "			\"EndDate\": \"[END_DATE]\",\n" +
                    "			\"VariableCodes\": [[VARIABLE_CODE]],\n" +
                    "			\"LocationCodes\": [[LOCATION_CODE]]\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"hydronet.csv.simple\",\n" +
                    "		\"Settings\": {\n" +
                    "			\"DigitsToRound\": 3\n" +
                    "		}\n" +
                    "	}\n" +
                    "}\n";

    /**
     * NetCDF grid request over a date range; the template quotes [VARIABLE_CODE] itself and has no
     * location codes.
     */
    private static final String REQUEST_BODY_TEMPLATE_GRID =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"StartDate\": \"[START_DATE]\",\n" +
                    "			\"EndDate\": \"[END_DATE]\",\n" +
                    "			\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"netcdf4.cf1p6\",\n" +
                    "	}\n" +
                    "}\n";

    /**
     * Grid request with an Extent block; the corner placeholders and EPSG code are filled by
     * replaceGridExtent.
     */
    private static final String REQUEST_BODY_TEMPLATE_GRID_EXTENT =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"StartDate\": \"[START_DATE]\",\n" +
                    "			\"EndDate\": \"[END_DATE]\",\n" +
                    "			\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
                    "			\"Extent\": {\n" +
                    "				\"Xll\": [XLL],\n" +
                    "				\"Yll\": [YLL],\n" +
                    "				\"Xur\": [XUR],\n" +
                    "				\"Yur\": [YUR],\n" +
                    "				\"SpatialReference\": {\n" +
                    "					\"Epsg\": [EPSG]\n" +
                    "				}\n" +
                    "			}\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"netcdf4.cf1p6\",\n" +
                    "	}\n" +
                    "}\n";

    /**
     * NetCDF request for one model run of a grid source, without spatial limits.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"ModelDate\": \"[MODEL_DATE]\",\n" +
                    "			\"VariableCodes\": [\"[VARIABLE_CODE]\"]\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"netcdf4.cf1p6\",\n" +
                    "	}\n" +
                    "}\n";

    /**
     * Model-run grid request limited to the configured extent, filled the same way as the
     * date-range extent template.
     */
    private static final String REQUEST_BODY_TEMPLATE_MODEL_GRID_EXTENT =
            "{\n" +
                    "	\"Readers\": [\n" +
                    "	{\n" +
                    "		\"DataSourceCode\": \"[DATA_SOURCE]\",\n" +
                    "		\"Settings\": {\n" +
                    "			[INTERVAL]\n" +
                    "			\"ModelDate\": \"[MODEL_DATE]\",\n" +
                    "			\"VariableCodes\": [\"[VARIABLE_CODE]\"],\n" +
                    "			\"Extent\": {\n" +
                    "				\"Xll\": [XLL],\n" +
                    "				\"Yll\": [YLL],\n" +
                    "				\"Xur\": [XUR],\n" +
                    "				\"Yur\": [YUR],\n" +
                    "				\"SpatialReference\": {\n" +
                    "					\"Epsg\": [EPSG]\n" +
                    "				}\n" +
                    "			}\n" +
                    "		}\n" +
                    "	}],\n" +
                    "	\"Exporter\": {\n" +
                    "		\"DataFormatCode\": \"netcdf4.cf1p6\",\n" +
                    "	}\n" +
                    "}\n";

    /**
     * Constant names match the interval Type values of the metadata, since checkWIWBInterval looks
     * them up with valueOf; each maps to the unit of one regular step, and null marks types with
     * no regular step.
     */
    private enum WIWBInterval {
        Seconds(TimeUnit.SECOND),
        Minutes(TimeUnit.MINUTE),
        Hours(TimeUnit.HOUR),
        Days(TimeUnit.DAY),
        Months(TimeUnit.MONTH),
        Years(TimeUnit.YEAR),
        Decades(null),
        Centuries(null),
        Total(null),
        None(null);

        private TimeUnit timeUnit;

        WIWBInterval(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
        }

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }
    }

}
