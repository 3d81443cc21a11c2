/*
 * Builds the flood scenario XHTML report. Each scenario's flood-class and height series are
 * grouped by the catchment named in a location attribute and wrapped in a FloodScenario. All
 * scenarios are then serialized together and pasted into a text template. Catchment grouping and
 * catchment names are both resolved through location attributes at the run's time0, using the
 * attribute ids from FloodScenarioLocationAttributes. The template's placeholders are filled with
 * times, background map geometry and the serialized catchments, and the text is then written to
 * the output file.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ExportXmlReport;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FloodScenarioReport {

    private static final Logger log = LogManager.getLogger();

    private FloodScenarioReport() {
    }

    public static void createFloodScenarioReportXml(RegionLocations catchments,
                                                    TaskRunDescriptor taskRunDescriptor,
                                                    TimeZone displayTimeZone,
                                                    File outputFile,
                                                    List<FloodScenarioReportXmlData> scenarioTsaData,
                                                    String template,
                                                    FloodScenarioLocationAttributes floodScenarioLocationAttributes,
                                                    FloodScenarioBackgroundMap floodScenarioBackgroundMap,
                                                    CatchmentViewportLocationAttributes catchmentViewportLocationAttributes,
                                                    int warningStartIndex, int warningEndIndex,
                                                    AttributeDef catchmentLabelsAttributeDef
    ) throws Exception {
        // Checked before any work, so a missing output file fails at once with
        // IllegalArgumentException rather than after serialization.
        if (outputFile == null) {
            throw new IllegalArgumentException("outputFile == null");
        }
        // Times are written in the display time zone with no zone offset, for example
        // 2020-03-01T13:00:00.
        FastDateFormat xsdDateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", displayTimeZone, Locale.US, null);
        // The task run's time0 is the single moment at which every location attribute in this
        // class is evaluated.
        final long time0 = taskRunDescriptor.getTime0();
        List<FloodScenario> scenarioList = new ArrayList<>();

        for (FloodScenarioReportXmlData floodScenarioReportXmlData : scenarioTsaData) {

            // Names are looked up only from flood-class series, so a catchment reached only
            // through height series gets no name entry.
            Map<String, String> catchmentIdNameMap = getCatchmentIdNames(catchments, taskRunDescriptor, time0, floodScenarioReportXmlData.getFloodClassTimeSeriesArrays(), floodScenarioLocationAttributes.getCatchmentLocationAttribute(), floodScenarioLocationAttributes.getCatchmentLocationName());
            Map<Location, List<TimeSeriesArray>> floodClassCatchmentMap = aggregateTimeSeriesByCatchment(catchments, taskRunDescriptor, time0, floodScenarioReportXmlData.getFloodClassTimeSeriesArrays(), floodScenarioLocationAttributes.getCatchmentLocationAttribute());
            // Height series use the same catchment attribute, so flood-class and height series of
            // one location land under the same catchment.
            Map<Location, List<TimeSeriesArray>> heightCatchmentMap = aggregateTimeSeriesByCatchment(catchments, taskRunDescriptor, time0, floodScenarioReportXmlData.getHeightTimeSeriesArrays(), floodScenarioLocationAttributes.getCatchmentLocationAttribute());

            scenarioList.add(new FloodScenario(
                    floodScenarioReportXmlData.getScenarioId(),
                    floodClassCatchmentMap, heightCatchmentMap,
                    catchmentViewportLocationAttributes,
                    taskRunDescriptor, time0, floodScenarioReportXmlData.getHeightNumberFormat(), catchmentIdNameMap
            ));
        }
        FloodScenarios floodScenarios = new FloodScenarios(scenarioList, warningStartIndex, warningEndIndex, floodScenarioLocationAttributes, taskRunDescriptor, catchmentViewportLocationAttributes, time0, catchmentLabelsAttributeDef);
        // The serializer is given the display time zone; the returned text is the serialized XML
        // of all scenarios.
        String catchmentsXml = ExportXmlReport.export(outputFile, new FloodScenariosSerializer(displayTimeZone), floodScenarios);

        // Drops everything up to and including the first newline, so the first line of the
        // serialized text is not embedded; with no newline indexOf returns -1 and the whole text
        // is kept.
        catchmentsXml = catchmentsXml.substring(catchmentsXml.indexOf('\n') + 1);

        // String.replace swaps every occurrence of each placeholder. GENERATION_TIME is the
        // current clock time, FORECAST_START_TIME comes from the FloodScenarios object, and the
        // four map values are written as plain numbers through string concatenation. %CATCHMENTS%
        // is replaced last, so placeholder text inside the serialized XML is left as it is.
        String xhtml = template.
                replace("%GENERATION_TIME%", xsdDateTimeFormat.format(new Date().getTime())).
                replace("%FORECAST_START_TIME%", xsdDateTimeFormat.format(floodScenarios.getForecastStartTime())).
                replace("%REGION_MAP_WIDTH%", "" + floodScenarioBackgroundMap.getWidth()).
                replace("%REGION_MAP_HEIGHT%", "" + floodScenarioBackgroundMap.getHeight()).
                replace("%REGION_MAP_LEFT%", "" + floodScenarioBackgroundMap.getLeft()).
                replace("%REGION_MAP_TOP%", "" + floodScenarioBackgroundMap.getTop()).
                replace("%CATCHMENTS%", catchmentsXml);

        FileUtils.writeText(outputFile, xhtml);
    }

    /**
     * Maps catchment id to catchment name for the catchments referenced by the flood-class series,
     * in first-seen order. A null series set gives an empty map. Every series is resolved on its
     * own, so a configuration problem is logged once per series.
     */
    private static Map<String, String> getCatchmentIdNames(RegionLocations catchments, TaskRunDescriptor taskRunDescriptor,long time0, TimeSeriesArrays floodClassTimeSeriesArrays, String  catchmentsLocationAttributeDefId, String catchmentLocationNameAttributeDefId) {
        Map<String, String> catchmentIdNameMap = new LinkedHashMap<>();
        if (floodClassTimeSeriesArrays == null) {
            return catchmentIdNameMap;
        }
        for (int timeSeriesNumber = 0; timeSeriesNumber < floodClassTimeSeriesArrays.size(); timeSeriesNumber++) {
            TimeSeriesArray timeSeriesArray = floodClassTimeSeriesArrays.get(timeSeriesNumber);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            Location location = header.getLocation();
            Attributes locationAttributes = location.getAttributes(time0);
            AttributeDef locationAttributeDef = locationAttributes.getDefs().get(catchmentsLocationAttributeDefId);
            putCatchmentLocationIdInMap(catchments, location, catchmentsLocationAttributeDefId, taskRunDescriptor, time0, catchmentLocationNameAttributeDefId, catchmentIdNameMap, locationAttributes, locationAttributeDef);
        }
        return catchmentIdNameMap;
    }

    /**
     * Resolves one location's catchment id and name in steps, logging a configuration warning and
     * adding nothing when any step fails. The steps are the catchment attribute definition, the
     * name attribute id, the catchment id text, the catchment itself, the name attribute
     * definition on the catchment and the name text. For example, a location whose attribute gives
     * an id not found in catchments only logs a warning.
     */
    private static void putCatchmentLocationIdInMap(RegionLocations catchments, Location location, String catchmentsLocationAttributeDefId, TaskRunDescriptor taskRunDescriptor, long time0, String catchmentLocationNameAttributeDefId, Map<String, String> catchmentIdNameMap, Attributes locationAttributes, AttributeDef locationAttributeDef) {
        if (locationAttributeDef == null) {
            log.warn("Config.Warn: No basinLocationAttribute does not exist with id: " + catchmentsLocationAttributeDefId);
            return;
        }
        if (catchmentLocationNameAttributeDefId == null) {
            log.warn("Config.Warn: No catchmentLocationNameAttribute defined");
            return;
        }
        String catchmentLocationId = locationAttributes.getText(taskRunDescriptor, locationAttributeDef);
        if (catchmentLocationId == null) {
            log.warn("Config.Warn: No text value found for basinLocationAttributeDef " + locationAttributeDef.getId() + " for location " + location.getId());
            return;
        }

        Location catchment = catchments.get(catchmentLocationId);
        if (catchment == null) {
            log.warn("Config.Warn: catchment not found with id: " + catchmentLocationId);
            return;
        }
        Attributes catchmentAttributes = catchment.getAttributes(time0);
        AttributeDef catchmentAttributeDef = catchmentAttributes.getDefs().get(catchmentLocationNameAttributeDefId);
        if (catchmentAttributeDef == null) {
            log.warn("Config.Warn: attribute does not exist with id: " + catchmentLocationNameAttributeDefId);
            return;
        }
        if (catchmentAttributes.getText(taskRunDescriptor, catchmentAttributeDef)== null) {
            log.warn("Config.Warn: No text attribute value found for attribute " + catchmentLocationNameAttributeDefId + " for catchment " + catchmentLocationId);
            return;
        }
        // putIfAbsent keeps the first name stored for a catchment id; later series of the same
        // catchment do not change it.
        catchmentIdNameMap.putIfAbsent(catchmentLocationId, catchmentAttributes.getText(taskRunDescriptor, catchmentAttributeDef));
    }

    /**
     * Groups series by the catchment location named in their location's catchment attribute,
     * keeping series order within each catchment and catchments in first-seen order. A null series
     * set gives an empty map.
     */
    private static Map<Location, List<TimeSeriesArray>> aggregateTimeSeriesByCatchment(RegionLocations catchments,  TaskRunDescriptor taskRunDescriptor, long time0, TimeSeriesArrays locationTimeSeriesArrays, String  catchmentsLocationAttributeDefId) {
        Map<Location, List<TimeSeriesArray>> floodClassCatchmentMap = new LinkedHashMap<>();
        if (locationTimeSeriesArrays == null) {
            return floodClassCatchmentMap;
        }

        for (int timeSeriesNumber = 0; timeSeriesNumber < locationTimeSeriesArrays.size(); timeSeriesNumber++) {
            TimeSeriesArray timeSeriesArray = locationTimeSeriesArrays.get(timeSeriesNumber);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            Location location = header.getLocation();

            Attributes locationAttributes = location.getAttributes(time0);
            AttributeDef locationAttributeDef = locationAttributes.getDefs().get(catchmentsLocationAttributeDefId);
            // A location without the attribute definition or without a text value falls back to
            // the id "unknown", which is then looked up in catchments like any other id, so all
            // such series share one entry.
            String catchmentId = "unknown";
            if (locationAttributeDef != null && locationAttributes.getText(taskRunDescriptor, locationAttributeDef) != null) {
                catchmentId = locationAttributes.getText(taskRunDescriptor, locationAttributeDef);
            }
            if (catchmentId != null) {

                Location catchment = catchments.get(catchmentId);
                List<TimeSeriesArray> timeSeriesList = floodClassCatchmentMap.get(catchment);
                if (timeSeriesList == null) {
                    timeSeriesList = new ArrayList<>();
                    floodClassCatchmentMap.put(catchment, timeSeriesList);
                }
                timeSeriesList.add(timeSeriesArray);
            }
        }
        return floodClassCatchmentMap;
    }
}
