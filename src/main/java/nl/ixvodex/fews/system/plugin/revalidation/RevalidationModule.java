package nl.ixvodex.fews.system.plugin.revalidation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Module that runs for each time series that is defined in a ValidationRuleSet of the region config file.
 */
public final class RevalidationModule implements WorkflowPlugin {

    private static final Logger log = LogManager.getLogger();

    /**
     * Entry point
     */
    public void run(DataStore workflowDataStore, TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
            throws Exception {

        // The region config is taken from the run time, so it is the configuration that is active
        // for this task run.
        final RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        // Location.NONE stands for "no selection": every time series in the ValidationRuleSets is
        // then revalidated.
        final Locations locationSelection = getLocationSelection(taskRunDescriptor, regionConfig);
        if (locationSelection == Location.NONE)
            log.info("Running revalidation module for all time series in ValidationRuleSets");
        else
            log.info("Running revalidation module for location selection %s", locationSelection);

        // All reads and writes below go through this one view, so the header factory settings and
        // the filter set later apply to every read.
        final TimeSeriesView timeSeriesView = workflowDataStore.createTimeSeriesView(taskRunDescriptor,
                moduleInstanceDescriptor, ensemble);

        // make sure all data is read without time span constraints
        // Without these limits only the view period of the run would be read, and older data would
        // not be revalidated.
        timeSeriesView.setMaximumViewPeriod(Period.ANY_TIME);
        timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
        timeSeriesView.setOverruleViewPeriodAlways(true);

        // create headers process each header and write data

        readAndWriteForEachValidationRuleSet(workflowDataStore, regionConfig, locationSelection, timeSeriesView);

    }

    /**
     * For each ValidationRuleSet we read data for all corresponding headers and it will be written with revalidation
     * enabled.
     *
     * @param locationSelection the locations that have to be revalidated, defined in the modules task properties
     * @param timeSeriesView that reads the data for all headers
     */
    private static void readAndWriteForEachValidationRuleSet(final DataStore dataStore, final RegionConfig regionConfig,
            final Locations locationSelection, final TimeSeriesView timeSeriesView) throws DataStoreException {
        final ValidationRuleSets validationRuleSets = regionConfig.getValidationRuleSets();
        // Rule sets are handled in config order; within each one the time series sets come before
        // the time series filters.
        for (final ValidationRuleSet validationRuleSet : validationRuleSets) {

            if (locationSelection != Location.NONE) {
                log.debug("Running revalidation for ValidationRuleSet %s with location selection", validationRuleSet.getId());
            } else {
                log.debug("Running revalidation for all time series in ValidationRuleSet %s",
                        validationRuleSet.getId());
            }

            // first the time series sets
            readAndWriteForEachTimeSeriesSet(locationSelection, timeSeriesView, validationRuleSet);

            // ... and second the time series filters
            readAndWriteForEachTimeSeriesFilter(dataStore, regionConfig, locationSelection, timeSeriesView, validationRuleSet);

        }

    }

    /**
     * For all TimeSeriesFilter for a ValidationRuleSet we read for each header the data with revalidation enabled.
     */
    private static void readAndWriteForEachTimeSeriesFilter(final DataStore dataStore, final RegionConfig regionConfig, final Locations locationSelection,
            final TimeSeriesView timeSeriesView, final ValidationRuleSet validationRuleSet) throws DataStoreException {
        final TimeSeriesFilters timeSeriesFilters = validationRuleSet.getTimeSeriesFilters();
        log.debug("Creating headers for %d time series filters ", timeSeriesFilters.size());
        if (timeSeriesFilters.size() == 0) return;
        // the view makes no headers from filters: the time series sets of the region's workflows that the
        // filters select are read per location (restricted to the location selection) as the time series sets above
        for (int w = 0; w < regionConfig.getWorkflowDescriptors().size(); w++) {
            final TimeSeriesSets timeSeriesSets = dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(timeSeriesFilters, regionConfig, regionConfig.getWorkflowDescriptors().get(w));
            for (int t = 0; t < timeSeriesSets.size(); t++) {
                readAndWriteForEachLocation(locationSelection, timeSeriesView, timeSeriesSets.get(t));
            }
        }

    }

    /**
     * A single header is being read and subsequently written with revalidation enabled.
     */
    private static void readAndWriteForOneHeader(final TimeSeriesView timeSeriesView, FewsTimeSeriesHeader header)
            throws DataStoreException {
        // A null or empty array is skipped without writing, so series with no data in the store
        // are left untouched.
        final TimeSeriesArray timeSeriesArray = timeSeriesView.read(header);
        if (timeSeriesArray != null && !timeSeriesArray.isEmpty()) {
            // The array is passed as its own argument, so its validation is undone in place before
            // the write.
            timeSeriesArray.undoValidation(timeSeriesArray);
            log.debug("Revalidating time series %s", timeSeriesArray);
            timeSeriesView.write(timeSeriesArray);
        }

    }

    /**
     * For all TimeSeriesSet for a ValidationRuleSet we read data for each time series for all its locations with
     * revalidation enabled.
     */
    private static void readAndWriteForEachTimeSeriesSet(final Locations locationSelection,
            final TimeSeriesView timeSeriesView, final ValidationRuleSet validationRuleSet) throws DataStoreException {
        final TimeSeriesSets timeSeriesSets = validationRuleSet.getTimeSeriesSets();
        log.debug("Reading data for %d time series sets ", timeSeriesSets.size());
        for (int t = 0; t < timeSeriesSets.size(); t++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(t);
            readAndWriteForEachLocation(locationSelection, timeSeriesView, timeSeriesSet);
        }

    }

    /**
     * For a TimeSeriesSet we read each location separately with revalidation enabled.
     */
    private static void readAndWriteForEachLocation(final Locations locationSelection,
            final TimeSeriesView timeSeriesView, final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        // Expanding over ANY_TIME also includes locations that are valid only in part of the time
        // range, so all of their stored data is revalidated.
        final Locations wildcardExpandedLocations = timeSeriesSet.getLocations(Period.ANY_TIME);

        for (int l = 0; l < wildcardExpandedLocations.size(); l++) {

            final Location location = wildcardExpandedLocations.get(l);

            // With Location.NONE every expanded location is processed. Otherwise locations outside
            // the selection are skipped.
            if (locationSelection != Location.NONE) {
                if (!locationSelection.contains(location))
                    continue;
            }

            // One read per location keeps the arrays that are written together small.
            final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet.createForLocation(location));
            // drop time series that contain only missing values
            timeSeriesArrays.removeCompletelyMissing();

            // The period is NEVER when nothing is left after dropping missing series, and then no
            // write is done.
            final Period resultPeriod = timeSeriesArrays.getPeriod();
            if (resultPeriod != Period.NEVER) {
                timeSeriesArrays.forEach(ta -> ((TimeSeriesArray) ta).undoValidation((TimeSeriesArray) ta));
                log.debug("Start writing data read for %d time series with a combined period of %s",
                        timeSeriesArrays.size(), resultPeriod);
                timeSeriesView.write(timeSeriesArrays);
            }
        }

    }

    /**
     * A null or empty selection in the task properties gives Location.NONE. Duplicate ids collapse
     * into one through the set.
     */
    private static Locations getLocationSelection(final TaskRunDescriptor taskRunDescriptor,
            final RegionConfig regionConfig) {
        final String[] locationSelection = taskRunDescriptor.getRunTime().getTaskProperties().getLocationSelection();
        if (locationSelection != null && locationSelection.length > 0) {
            final Set<String> ids = new HashSet<>(Arrays.asList(locationSelection));
            return regionConfig.getLocations().get(ids);
        }
        return Location.NONE;
    }

}
