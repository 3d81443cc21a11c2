/*
 * Holds the flood scenarios for one report together with the settings the serializer reads while
 * writing XML: aggregation, number of forecast time steps, attribute names, the task run and
 * time0. Catchment lists, catchment names and the forecast start time all come from the first
 * scenario in the list. Only getCatchments handles an empty list; the methods that call get(0)
 * throw on one. Viewports are found in the task run's region config and resolved through the
 * shared viewport attributes at time0.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodScenarios {

    private final List<FloodScenario> floodScenarioList;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * When this is AttributeDef.NONE, getCatchments keeps the first scenario's own catchment
     * order.
     */
    private AttributeDef catchmentSortingAttributeDef;

    /**
     * Returns the first scenario's catchments, sorted in place by a text key when a sorting
     * attribute is set. An empty scenario list yields a new empty list.
     */
    public List<Location> getCatchments() {
        if (floodScenarioList.isEmpty()) {
            return new ArrayList<>();
        }
        FloodScenario firstScenario = floodScenarioList.get(0);
        List<Location> catchments = firstScenario.getCatchments();
        if (catchmentSortingAttributeDef != AttributeDef.NONE) {
            // sort on the sorting attribute, falling back to the location name when it is not set
            catchments.sort(Comparator.comparing(loc1 -> {
                // Keys compare as plain Strings, so "10" sorts before "9". A catchment with
                // attribute "A" and one without it but named "B" compare as "A" against "B".
                String attr1 = loc1.getAttributes(time0).getText(TaskRunDescriptor.NONE, catchmentSortingAttributeDef);
                if (attr1 != null) {
                    return attr1;
                } else {
                    return loc1.getName();
                }
            }));
        }
        return catchments;
    }

    private static final Logger log = LogManager.getLogger();
    private int aggregation;
    private long time0;
    private int timeStepsInForecast;
    private final FloodScenarioLocationAttributes floodScenarioLocationAttributes;
    private final CatchmentViewportLocationAttributes catchmentViewportLocationAttributes;

    public FloodScenarios(List<FloodScenario> floodScenarioList,
                          int aggregation,
                          int timeStepsInForecast,
                          FloodScenarioLocationAttributes floodScenarioLocationAttributes,
                          TaskRunDescriptor taskRunDescriptor,
                          CatchmentViewportLocationAttributes catchmentViewportLocationAttributes,
                          long time0,
                          AttributeDef catchmentSortingAttributeDef) {

        this.floodScenarioList = floodScenarioList;
        this.floodScenarioLocationAttributes = floodScenarioLocationAttributes;
        this.catchmentViewportLocationAttributes = catchmentViewportLocationAttributes;

        this.time0 = time0;
        this.aggregation = aggregation;
        this.timeStepsInForecast = timeStepsInForecast;

        this.taskRunDescriptor = taskRunDescriptor;
        this.catchmentSortingAttributeDef = catchmentSortingAttributeDef;
    }

    public List<FloodScenario> getFloodScenarioList() {
        return floodScenarioList;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * Never returns null: an id missing from the first scenario's id-to-name map is logged and
     * returned as its own name.
     */
    public String getCatchmentName(String catchmentId) {
        FloodScenario floodScenario = floodScenarioList.get(0);
        Map<String, String> catchmentIdNameMap = floodScenario.getCatchmentIdNameMap();
        String catchmentName = catchmentIdNameMap.get(catchmentId);
        if (catchmentName == null) {
            log.warn("No catchment name found for catchment id '" + catchmentId + "'. Using catchment id as catchment name");
            catchmentName = catchmentId;
        }
        return catchmentName;
    }

    /**
     * The catchment id is the key for the region config lookup, and floodScenariosContext is
     * passed on unchanged to the viewport resolution.
     */
    public FloodScenarioViewPort getFloodScenarioViewPort(String catchmentId, boolean floodScenariosContext) {
        Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(catchmentId);
        return catchmentViewportLocationAttributes.getViewPortFromLocation(location, taskRunDescriptor, time0, floodScenariosContext);
    }

    /**
     * Builds the forecast-period series for the first catchment of the first scenario only and
     * returns its summary start. No other scenario or catchment is consulted.
     */
    public long getForecastStartTime() {
        FloodScenario floodScenario = floodScenarioList.get(0);
        Location catchment = (Location) floodScenario.getCatchments().get(0);
        FloodScenarioLocationSeries floodScenarioLocationSeries = floodScenario.getForecastPeriodLocationTimeSeriesByCatchment(catchment, aggregation, timeStepsInForecast,
                floodScenarioLocationAttributes.getLocationIdAttribute(), floodScenarioLocationAttributes.getExternalIdAttribute());
        return floodScenarioLocationSeries.getSummaryStartTime();
    }

    public int getAggregation() {
        return aggregation;
    }

    /**
     * The serializer reads aggregation on every call, so a change here affects every series built
     * afterwards.
     */
    public void setAggregation(int aggregation) {
        this.aggregation = aggregation;
    }

    public FloodScenarioLocationAttributes getFloodScenarioLocationAttributes() {
        return floodScenarioLocationAttributes;
    }

    public int getTimeStepsInForecast() {
        return timeStepsInForecast;
    }
}
