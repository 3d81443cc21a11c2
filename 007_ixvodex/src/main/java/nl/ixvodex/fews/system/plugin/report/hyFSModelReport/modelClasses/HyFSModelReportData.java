/*
 * Gathers the observed, forecast and maximum-forecast time series of each location into one object
 * that a report can query, together with a shared list of report periods. A builder collects six
 * TimeSeriesArrays sets plus number formats, region locations, an aggregation value and a task run
 * descriptor. The private constructor checks the arrays, takes the periods from the aggregated
 * first forecast array, and then fills a map keyed by location id. Observed and forecast arrays
 * create map entries, while flood class and maximum arrays attach only to entries that already
 * exist, so the order of the passes matters.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.ReportMaximumStatusTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HyFSModelReportData
{
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesArrays observedTimeSeriesArrays;
    private final TimeSeriesArrays observedFloodClassTimeSeriesArrays;
    private final TimeSeriesArrays forecastTimeSeriesArrays;
    private final TimeSeriesArrays forecastFloodClassTimeSeriesArrays;
    private final TimeSeriesArrays maxForecastTimeSeriesArrays;
    private final TimeSeriesArrays maxForecastFloodClassTimeSeries;
    private final TaskRunDescriptor taskRunDescriptor;

    /**
     * Passed to ReportMaximumStatusTable.getAggregatedWarningArray when the periods are computed
     * and for each forecast and forecast flood class array, so the periods and the per-location
     * aggregated values share one time step.
     */
    private final int aggregation;

    private final Format observedNumberFormat;
    private final Format forecastNumberFormat;
    private final Format maxNumberFormat;

    /**
     * Times taken from the aggregated first forecast array; callers get a copy through getPeriods.
     */
    private final List<Long> periods;
    /**
     * Keyed by the location id in each time series header, so two arrays with the same location id
     * end up in one entry.
     */
    private final HashMap<String, LocationTimeSeries> timeSeriesLocationMap;
    /**
     * Attribute id looked up in each location's attribute definitions to produce
     * LocationTimeSeries.externalLocationId.
     */
    private final String externalLocationIdAttribute;

    private HyFSModelReportData(final Format observedNumberFormat, final Format forecastNumberFormat, final Format maxNumberFormat,
                                final TimeSeriesArrays observedTimeSeriesArrays,
                                final TimeSeriesArrays observedFloodClassTimeSeriesArrays,
                                final TimeSeriesArrays forecastTimeSeriesArrays,
                                final TimeSeriesArrays forecastFloodClassTimeSeriesArrays,
                                final TimeSeriesArrays maxForecastTimeSeriesArrays,
                                final TimeSeriesArrays maxForecastFloodClassTimeSeries,
                                final RegionLocations locations,
                                final int aggregation,
                                final int timeStepsInForecast,
                                final String externalLocationIdAttribute,
                                final TaskRunDescriptor taskRunDescriptor)
    {
        // Only the six array sets are checked here; formats, locations, attribute id and task run
        // descriptor may still be null and are used later without a check.
        if (observedFloodClassTimeSeriesArrays == null || observedTimeSeriesArrays == null
                || forecastFloodClassTimeSeriesArrays == null || forecastTimeSeriesArrays == null
                || maxForecastFloodClassTimeSeries == null || maxForecastTimeSeriesArrays == null)
        {
            throw new IllegalArgumentException("The input time series arrays for HyFS model report generation cannot be null.");
        }
        // Construction requires at least one forecast array and one forecast flood class array, and
        // every one of the six array sets must be non-null.
        if (forecastFloodClassTimeSeriesArrays.isEmpty() || forecastTimeSeriesArrays.isEmpty())
        {
            throw new IllegalArgumentException("There are no forecastTimeSeries configured. HyFS model report will not be generated.");
        }
        this.aggregation = aggregation;
        this.externalLocationIdAttribute = externalLocationIdAttribute;
        this.taskRunDescriptor = taskRunDescriptor;
        this.observedNumberFormat = observedNumberFormat;
        this.forecastNumberFormat = forecastNumberFormat;
        this.maxNumberFormat = maxNumberFormat;
        this.observedTimeSeriesArrays = observedTimeSeriesArrays;
        this.observedFloodClassTimeSeriesArrays = observedFloodClassTimeSeriesArrays;
        this.forecastTimeSeriesArrays = forecastTimeSeriesArrays;
        this.forecastFloodClassTimeSeriesArrays = forecastFloodClassTimeSeriesArrays;
        this.maxForecastTimeSeriesArrays = maxForecastTimeSeriesArrays;
        this.maxForecastFloodClassTimeSeries = maxForecastFloodClassTimeSeries;
        this.periods = new ArrayList<>();
        // The first forecast array alone defines the periods for every location, so the other
        // forecast arrays are assumed to share its time steps.
        TimeSeriesArray aggregatedWarningArray = ReportMaximumStatusTable.getAggregatedWarningArray(forecastTimeSeriesArrays.get(0), this.aggregation, false);
        // The loop below runs while i is below endIteration, so the last index of the aggregated
        // array is never a period: with 10 aggregated steps and timeStepsInForecast 24,
        // endIteration is 9 and indices 0 to 8 become periods; with timeStepsInForecast 5, indices
        // 0 to 4 do; zero or a negative value gives no periods.
        int endIteration = Math.min(aggregatedWarningArray.size() - 1, timeStepsInForecast);
        // The warning is only logged; construction goes on with the clamped count.
        if (timeStepsInForecast > aggregatedWarningArray.size() - 1)
        {
            log.warn("Config.Warn: number of timeStepsInForecast (" + timeStepsInForecast +
                    ") in forecast is greater than number of timeSteps in time series array (" + (aggregatedWarningArray.size() - 1) +
                    "). Using the time series array size: " + (aggregatedWarningArray.size() - 1));
        }
        for (int i = 0; i < endIteration; i++)
        {
            this.periods.add(aggregatedWarningArray.getTime(i));
        }
        this.timeSeriesLocationMap = new HashMap<>();
        // Must come after every field assignment, because each LocationTimeSeries reads
        // aggregation, externalLocationIdAttribute and taskRunDescriptor through this outer
        // instance, and the passes read the stored array sets.
        this.fillLocationTimeSeriesMap(locations);

    }


    /**
     * Returns a new list each call, in HashMap iteration order rather than the order of the input
     * arrays.
     */
    public List<LocationTimeSeries> getTimeSeriesLocationsList()
    {
        return new ArrayList<>(this.timeSeriesLocationMap.values());
    }

    /**
     * A copy, so changes by callers do not reach the stored periods.
     */
    public List<Long> getPeriods()
    {
        return new ArrayList<>(this.periods);
    }

    /**
     * Delegates to the forecast array set, so the result covers all forecast arrays, not only the
     * first.
     */
    public long getForecastStartTime()
    {
        if(this.forecastTimeSeriesArrays == null)
        {
            return Long.MIN_VALUE;
        }
        return this.forecastTimeSeriesArrays.getEarliestForecastTime();
    }

    /**
     * Uses only the first forecast array, the same one that defines the periods; Long.MIN_VALUE
     * means no end time is known.
     */
    public long getForecastEndTime()
    {
        if(this.forecastTimeSeriesArrays == null || this.forecastTimeSeriesArrays.isEmpty())
        {
            return Long.MIN_VALUE;
        }
        return this.forecastTimeSeriesArrays.get(0).isEmpty() ? Long.MIN_VALUE : this.forecastTimeSeriesArrays.get(0).getEndTime();
    }

    public Format getObservedNumberFormat()
    {
        return this.observedNumberFormat;
    }

    public Format getForecastNumberFormat()
    {
        return this.forecastNumberFormat;
    }

    public Format getMaxNumberFormat()
    {
        return this.maxNumberFormat;
    }

    /**
     * Six passes, one per array set: observed arrays create entries, observed flood class arrays
     * attach to them, forecast arrays create or reuse entries, and the forecast flood class and
     * maximum arrays attach only to existing entries.
     */
    private void fillLocationTimeSeriesMap(final RegionLocations locations)
    {
        // Each observed array creates a fresh entry; a second observed array with the same
        // location id replaces the earlier entry through put.
        for(int i = 0; i < this.observedTimeSeriesArrays.size(); i++)
        {
            String locationId = this.observedTimeSeriesArrays.get(i).getHeader().getLocationId();
            Location location = locations.get(locationId);
            LocationTimeSeries locTs = new LocationTimeSeries(location);
            locTs.setObservedTimeSeries(this.observedTimeSeriesArrays.get(i));
            this.timeSeriesLocationMap.put(locationId, locTs);
        }
        // Must follow the observed pass, because setObservedFloodClassTimeSeries reads
        // lastObservedIndex that setObservedTimeSeries stores; a flood class array for a location
        // without an observed array is dropped.
        for(int i = 0; i < this.observedFloodClassTimeSeriesArrays.size(); i++)
        {
            String locationId = this.observedFloodClassTimeSeriesArrays.get(i).getHeader().getLocationId();
            if(this.timeSeriesLocationMap.get(locationId) != null)
            {
                this.timeSeriesLocationMap.get(locationId).setObservedFloodClassTimeSeries(this.observedFloodClassTimeSeriesArrays.get(i));
            }
        }
        // A location with a forecast but no observation still gets an entry, whose observed fields
        // keep their NaN, Long.MIN_VALUE and empty-string defaults.
        for(int i = 0; i < this.forecastTimeSeriesArrays.size(); i++)
        {
            String locationId = this.forecastTimeSeriesArrays.get(i).getHeader().getLocationId();
            LocationTimeSeries locTs;
            if(this.timeSeriesLocationMap.get(locationId) == null)
            {
                Location location = locations.get(locationId);
                locTs = new LocationTimeSeries(location);
                this.timeSeriesLocationMap.put(locationId, locTs);
            }
            else
            {
                locTs = this.timeSeriesLocationMap.get(locationId);
            }
            locTs.setForecastTimeSeries(this.forecastTimeSeriesArrays.get(i));
        }
        // Runs after the forecast pass, so every location with a forecast array can receive its
        // flood class array here.
        for(int i = 0; i < this.forecastFloodClassTimeSeriesArrays.size(); i++)
        {
            String locationId = this.forecastFloodClassTimeSeriesArrays.get(i).getHeader().getLocationId();
            if(this.timeSeriesLocationMap.get(locationId) != null)
            {
                this.timeSeriesLocationMap.get(locationId).setForecastFloodClassTimeSeries(this.forecastFloodClassTimeSeriesArrays.get(i));
            }
        }
        // Maximum arrays for a location with neither an observed nor a forecast array are dropped.
        for(int i = 0; i < this.maxForecastTimeSeriesArrays.size(); i++)
        {
            String locationId = this.maxForecastTimeSeriesArrays.get(i).getHeader().getLocationId();
            if(this.timeSeriesLocationMap.get(locationId) != null)
            {
                this.timeSeriesLocationMap.get(locationId).setMaxForecastTimeSeries(this.maxForecastTimeSeriesArrays.get(i));
            }
        }
        for(int i = 0; i < this.maxForecastFloodClassTimeSeries.size(); i++)
        {
            String locationId = this.maxForecastFloodClassTimeSeries.get(i).getHeader().getLocationId();
            if(this.timeSeriesLocationMap.get(locationId) != null)
            {
                this.timeSeriesLocationMap.get(locationId).setMaxForecastFloodClassTimeSeries(this.maxForecastFloodClassTimeSeries.get(i));
            }
        }
    }

    /**
     * Exact float comparison: only 0, 1, 2 and 3 get a class name; any other value, such as 1.5 or
     * NaN, yields an empty string.
     */
    private static String getFloodClass(final float value)
    {
        if(value == 0.0f)
        {
            return "less-than-minor";
        }
        if(value == 1.0f)
        {
            return "minor";
        }
        if(value == 2.0f)
        {
            return "moderate";
        }
        if(value == 3.0f)
        {
            return "major";
        }
        return "";
    }

    /**
     * Non-static so it can read aggregation, externalLocationIdAttribute, taskRunDescriptor and
     * log from the enclosing report data; instances are only created and filled by
     * fillLocationTimeSeriesMap.
     */
    public final class LocationTimeSeries
    {
        private final Location location;
        private final String externalLocationId;
        private TimeSeriesArray forecastTimeSeries = null;
        private TimeSeriesArray aggregatedForecastTimeSeries = null;
        private TimeSeriesArray aggregatedforecastFloodClassTimeSeries = null;
        /**
         * Stays Long.MIN_VALUE until a forecast array with at least one step is set.
         */
        private Long forecastEnd = Long.MIN_VALUE;
        private float lastObservedValue = Float.NaN;
        private long lastObservedTime = Long.MIN_VALUE;
        /**
         * Integer.MIN_VALUE marks that no non-NaN observed value was found; otherwise it is the
         * index of that value, reused to read the observed flood class array at the same position.
         */
        private int lastObservedIndex = Integer.MIN_VALUE;
        private String lastObservedFloodClass = "";
        private float maxForecastValue = Float.NaN;
        private long maxForecastTime = Long.MIN_VALUE;
        private String maxForecastFloodClass = "";

        private LocationTimeSeries(final Location location)
        {
            this.location = location;
            // Attributes are evaluated at time0 of the task run, so the external id reflects the
            // attribute value valid at that time.
            Attributes locationAttributes = location.getAttributes(taskRunDescriptor.getTime0());
            AttributeDef attributeDef = locationAttributes.getDefs().get(externalLocationIdAttribute);
            String locationAttribute = "unknown";
            // Falls back to "unknown" when the attribute id has no definition for this location or
            // its text is null.
            if (attributeDef != null && locationAttributes.getText(taskRunDescriptor, attributeDef) != null)
            {
                locationAttribute = locationAttributes.getText(taskRunDescriptor, attributeDef);
            }
            this.externalLocationId = locationAttribute;
        }

        public float getLastObservedValue()
        {
            return this.lastObservedValue;
        }

        public long getLastObservedTime()
        {
            return this.lastObservedTime;
        }

        public String getLastObservedFloodClass()
        {
            return this.lastObservedFloodClass;
        }

        public float getMaxForecastValue()
        {
            return this.maxForecastValue;
        }

        public long getMaxForecastTime()
        {
            return maxForecastTime;
        }

        public String getMaxForecastFloodClass()
        {
            return this.maxForecastFloodClass;
        }

        public TimeSeriesArray getForecastTimeSeries()
        {
            return this.forecastTimeSeries;
        }

        /**
         * Fails with a NullPointerException if no forecast flood class array was attached to this
         * location, since the aggregated array is then still null.
         */
        public String getAggregatedForecastFloodClass(int index)
        {
            return HyFSModelReportData.getFloodClass(this.aggregatedforecastFloodClassTimeSeries.getValue(index));
        }

        /**
         * The index refers to the aggregated forecast array, the same step size used for the
         * periods; fails if no forecast array was set.
         */
        public float getAggregatedForecastValue(int index)
        {
            return this.aggregatedForecastTimeSeries.getValue(index);
        }

        public String getExternalLocationId()
        {
            return this.externalLocationId;
        }

        public Location getLocation()
        {
            return this.location;
        }

        public Long getForecastEnd()
        {
            return this.forecastEnd;
        }

        private void setForecastTimeSeries(final TimeSeriesArray array)
        {
            this.forecastTimeSeries = array;
            // Aggregation runs before the emptiness check, with the outer aggregation value, so
            // the aggregated array is replaced even when the error below is logged.
            this.aggregatedForecastTimeSeries = ReportMaximumStatusTable.getAggregatedWarningArray(array, aggregation, false);
            // Only a non-empty array updates forecastEnd; otherwise it keeps its earlier value and
            // an error is logged.
            if (array != null && array.size() >= 1)
            {
                this.forecastEnd = array.getEndTime();
            }
            else
            {
                log.error(String.format("Forecast Time series set for location %s does not contain any timeSteps.", this.location.getName()));
            }
        }

        private void setForecastFloodClassTimeSeries(final TimeSeriesArray array)
        {
            this.aggregatedforecastFloodClassTimeSeries = ReportMaximumStatusTable.getAggregatedWarningArray(array, aggregation, false);
        }

        private void setObservedTimeSeries(final TimeSeriesArray array)
        {
            if (array == null || array.isEmpty())
            {
                log.error(String.format("Observed Time series set for location %s does not contain any timeSteps.", this.location.getName()));
                return;
            }

            // Scans from the end for the newest non-NaN value: for values 1.2, 3.4, NaN it stores
            // 3.4 at index 1. If every value is NaN, the fields keep their defaults and nothing is
            // logged.
            for (int i = array.size() - 1; i > -1; i--)
            {
                if (!Float.isNaN(array.getValue(i)))
                {
                    this.lastObservedValue = array.getValue(i);
                    this.lastObservedTime = array.getTime(i);
                    this.lastObservedIndex = i;
                    break;
                }
            }
        }

        private void setObservedFloodClassTimeSeries(final TimeSeriesArray array)
        {
            if (array == null || array.isEmpty())
            {
                log.error(String.format("Observed Flood Class Time series set for location %s does not contain any timeSteps.", this.location.getName()));
                return;
            }
            // With no valid observed value, the flood class stays the empty string.
            if(this.lastObservedIndex != Integer.MIN_VALUE)
            {
                this.lastObservedFloodClass = HyFSModelReportData.getFloodClass(array.getValue(this.lastObservedIndex));
            }
        }

        private void setMaxForecastTimeSeries(final TimeSeriesArray array)
        {
            if (array == null || array.isEmpty())
            {
                log.error(String.format("Max Time series set for location %s does not contain any timeSteps.", this.location.getName()));
                return;
            }
            // Only the first step of the maximum array is read, so the array is expected to hold
            // the maximum as its single or first value.
            this.maxForecastTime = array.getTime(0);
            this.maxForecastValue = array.getValue(0);
        }

        private void setMaxForecastFloodClassTimeSeries(final TimeSeriesArray array)
        {
            if (array == null || array.isEmpty())
            {
                log.error(String.format("Max Forecast Flood Time series set for location %s does not contain any timeSteps.", this.location.getName()));
                return;
            }
            // Reads the first step, matching setMaxForecastTimeSeries, and maps it through
            // getFloodClass.
            this.maxForecastFloodClass = HyFSModelReportData.getFloodClass(array.getValue(0));
        }

    }

    /**
     * Every field starts as null or zero, and nothing is checked until build; unset array sets
     * make the constructor throw.
     */
    public static class HyFSModelReportDataBuilder
    {
        private TimeSeriesArrays observedTimeSeriesArrays = null;
        private TimeSeriesArrays observedFloodClassTimeSeriesArrays = null;
        private TimeSeriesArrays forecastTimeSeriesArrays = null;
        private TimeSeriesArrays forecastFloodClassTimeSeriesArrays = null;
        private TimeSeriesArrays maxForecastTimeSeriesArrays = null;
        private TimeSeriesArrays maxForecastFloodClassTimeSeries = null;
        private RegionLocations locations = null;
        private TaskRunDescriptor taskRunDescriptor = null;

        private int aggregation;
        /**
         * Handed to the constructor as timeStepsInForecast, which caps the number of periods; left
         * at zero it gives an empty period list.
         */
        private int aggregationStepsCount;

        private Format observedNumberFormat = null;
        private Format forecastNumberFormat = null;
        private Format maxNumberFormat = null;
        private String externalLocationIdAttribute = null;

        public HyFSModelReportDataBuilder withObservedTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
        {
            this.observedTimeSeriesArrays = timeSeriesArrays;
            return this;
        }

        public HyFSModelReportDataBuilder withObservedFloodClassTimeSeriesArrays(
                final TimeSeriesArrays observedFloodClassTimeSeriesArrays)
        {
            this.observedFloodClassTimeSeriesArrays = observedFloodClassTimeSeriesArrays;
            return this;
        }

        public HyFSModelReportDataBuilder withForecastTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
        {
            this.forecastTimeSeriesArrays = timeSeriesArrays;
            return this;
        }

        public HyFSModelReportDataBuilder withForecastFloodClassTimeSeriesArrays(
                final TimeSeriesArrays forecastFloodClassTimeSeriesArrays)
        {
            this.forecastFloodClassTimeSeriesArrays = forecastFloodClassTimeSeriesArrays;
            return this;
        }

        public HyFSModelReportDataBuilder withMaxForecastTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays)
        {
            this.maxForecastTimeSeriesArrays = timeSeriesArrays;
            return this;
        }

        public HyFSModelReportDataBuilder withMaxForecastFloodClassTimeSeries(
                final TimeSeriesArrays maxForecastFloodClassTimeSeries)
        {
            this.maxForecastFloodClassTimeSeries = maxForecastFloodClassTimeSeries;
            return this;
        }


        public HyFSModelReportDataBuilder withAggregation(int aggregation)
        {
            this.aggregation = aggregation;
            return this;
        }

        public HyFSModelReportDataBuilder withAggregationStepCount(int aggregationStepCount)
        {
            this.aggregationStepsCount = aggregationStepCount;
            return this;
        }

        public HyFSModelReportDataBuilder withObservedNumberFormat(final Format observedNumberFormat)
        {
            this.observedNumberFormat = observedNumberFormat;
            return this;
        }

        public HyFSModelReportDataBuilder withForecastNumberFormat(final Format forecastNumberFormat)
        {
            this.forecastNumberFormat = forecastNumberFormat;
            return this;
        }

        public HyFSModelReportDataBuilder withMaxNumberFormat(final Format maxNumberFormat)
        {
            this.maxNumberFormat = maxNumberFormat;
            return this;
        }

        public HyFSModelReportDataBuilder withRegionLocations(final RegionLocations locations)
        {
            this.locations = locations;
            return this;
        }

        public HyFSModelReportDataBuilder withExternalLocationIdAttribute(final String externalLocationId)
        {
            this.externalLocationIdAttribute = externalLocationId;
            return this;
        }

        public HyFSModelReportDataBuilder withTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor)
        {
            this.taskRunDescriptor = taskRunDescriptor;
            return this;
        }

        /**
         * Throws IllegalArgumentException when an array set is null or the forecast sets are
         * empty; each call builds a new instance that holds the same array objects the builder
         * holds.
         */
        public HyFSModelReportData build()
        {
            return new HyFSModelReportData(this.observedNumberFormat, this.forecastNumberFormat, this.maxNumberFormat,
                    this.observedTimeSeriesArrays, this.observedFloodClassTimeSeriesArrays, this.forecastTimeSeriesArrays,
                    this.forecastFloodClassTimeSeriesArrays, this.maxForecastTimeSeriesArrays, this.maxForecastFloodClassTimeSeries,
                    this.locations, this.aggregation, this.aggregationStepsCount, this.externalLocationIdAttribute, this.taskRunDescriptor);
        }
    }

}
