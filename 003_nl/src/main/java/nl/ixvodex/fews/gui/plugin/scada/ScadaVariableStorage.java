/*
 * Resolves the time series behind a schematic display's configured variables, reads their values
 * through a time series view kept per thread, and optionally runs configured transformations into
 * a temporary run before reading. The constructor builds a map from variable id to time series set
 * and derives the transformation configuration from the display definition. Callers must call
 * initializeTaskRunDescriptorForTransformations first, then updateTimeSeriesView on each thread
 * for a given time, before runTransformations or any getTimeSeriesArrays call on that thread.
 * markTransformationsDirty requests a rerun, which runTransformations performs at most once per
 * request; cleanupTransformationData deletes the temporary run afterwards.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexType;
import nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorProvider;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorProvider;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds one immutable map of variable definitions plus mutable per-thread views and one shared
 * task run descriptor.
 */
public final class ScadaVariableStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by variableId from the display configuration; filled once in the constructor and only
     * read afterwards.
     */
    private final HashMap<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<String, TimeSeriesSet>();
    private final DataStore dataStore;
    private final TransformationModuleComplexType transformationModuleComplexType;
    private final RegionConfig regionConfig;
    private final ConfigFile configFile;
    /**
     * Stays null until initializeTaskRunDescriptorForTransformations runs; runTransformations and
     * updateTimeSeriesView throw IllegalStateException while it is null.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Makes initialization one-shot: only the first caller assigns taskRunDescriptor, later calls
     * return at once.
     */
    private final AtomicBoolean taskRunDescriptorInitialized = new AtomicBoolean(false);
    /**
     * Each thread keeps its own view, so readTimeSeriesSet and runTransformations only see a view
     * that updateTimeSeriesView set on the same thread.
     */
    private final ThreadLocal<TimeSeriesView> timeSeriesViewThreadLocal = new ThreadLocal<TimeSeriesView>();
    /**
     * Set by markTransformationsDirty and cleared by runTransformations, so one mark causes at
     * most one transformation run.
     */
    private final AtomicBoolean transformationsDirty = new AtomicBoolean(false);
    /**
     * True only when the derived transformation module exists and holds at least one
     * transformation; an empty array counts as not configured.
     */
    private final boolean transformationsConfigured;
    private final SystemActivityDescriptorProvider systemActivityDescriptorProvider;
    private final TaskRunDescriptorProvider selectedTaskRunProvider;

    /**
     * Fails with IllegalArgumentException when the display, its variable array, the data store or
     * the activity provider is null; regionConfig, configFile and selectedTaskRunProvider may be
     * null here.
     */
    public ScadaVariableStorage(final ScadaDisplayComplexType scadaDisplayComplexType,
                                final DataStore dataStore,
                                final RegionConfig regionConfig,
                                final SystemActivityDescriptorProvider systemActivityDescriptorProvider,
                                final TaskRunDescriptorProvider selectedTaskRunProvider,
                                final ConfigFile configFile) throws Exception {
        if (scadaDisplayComplexType == null) {
            throw new IllegalArgumentException("scadaDisplayComplexType is null.");
        }

        ScadaVariableDefinitionComplexType[] variableDefinitionComplexTypes =
                scadaDisplayComplexType.getVariable();
        if (variableDefinitionComplexTypes == null) {
            throw new IllegalArgumentException("variableDefinitionComplexTypes is null.");
        }

        if (dataStore == null) {
            throw new IllegalArgumentException("dataStore is null.");
        }

        if (systemActivityDescriptorProvider == null) {
            throw new IllegalArgumentException("systemActivityDescriptorProvider is null.");
        }

        this.dataStore = dataStore;
        this.configFile = configFile;
        this.regionConfig = regionConfig;
        this.systemActivityDescriptorProvider = systemActivityDescriptorProvider;
        this.selectedTaskRunProvider = selectedTaskRunProvider;
        // Derived from the whole display definition; may be null, which transformationsConfigured
        // treats as no transformations.
        transformationModuleComplexType =
                ScadaUtils.createTransformationModuleComplexType(scadaDisplayComplexType);
        transformationsConfigured =
                transformationModuleComplexType != null &&
                        transformationModuleComplexType.getTransformation() != null &&
                        transformationModuleComplexType.getTransformation().length > 0;
        // Every variable definition is converted once, so later lookups by id reuse the same
        // TimeSeriesSet object.
        for (ScadaVariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
            String variableId = variableDefinitionComplexType.getVariableId();
            // A repeated variable id, for example two definitions both named 'level', aborts
            // construction with a ValidationException instead of silently overwriting the first.
            if (globalTimeSeriesSetsHashMap.containsKey(variableId)) {
                throw new ValidationException("Invalid configuration: multiple variables defined with id '" + variableId + "' in scadaDisplay configuration.");
            }

            // Variable time series sets are always created with GMT as the time zone.
            TimeSeriesSet timeSeries = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(),
                    regionConfig,
                    TimeZoneUtils.GMT,
                    configFile);
            globalTimeSeriesSetsHashMap.put(variableId, timeSeries);
        }
    }

    /**
     * With transformations configured, a new temporary run descriptor is added to the data store
     * so transformation output is written there; otherwise the NONE descriptor is used and views
     * are created from the system activity instead.
     */
    public void initializeTaskRunDescriptorForTransformations() throws DataStoreException {
        // getAndSet(true) both tests and claims initialization atomically, so concurrent callers
        // cannot create two descriptors.
        if (taskRunDescriptorInitialized.getAndSet(true)) {
            return;
        }
        if (transformationsConfigured) {
            taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().addSSD();
        } else {
            taskRunDescriptor = TaskRunDescriptor.NONE;
        }
    }

    /**
     * Runs the configured transformations for the given time zero on the calling thread's view,
     * but only if a rerun was requested since the last call.
     */
    public void runTransformations(final long time) throws Exception {
        if (taskRunDescriptor == null) {
            throw new IllegalStateException("this.taskRunDescriptor not initialized yet. First call method initializeTaskRunDescriptor().");
        }
        // The dirty flag is consumed before the configured check, so a mark is cleared even when
        // nothing is run.
        if (!transformationsDirty.getAndSet(false)) {
            return;
        }
        if (!transformationsConfigured) {
            return;
        }
        // The view comes from updateTimeSeriesView on this same thread.
        TimeSeriesView timeSeriesView = timeSeriesViewThreadLocal.get();
        // A view without a creating system activity cannot receive transformation output, so the
        // run is skipped.
        if (timeSeriesView.getCreatorSystemActivityDescriptor() == SystemActivityDescriptor.NONE) {
            return;
        }
        // Change events and display units are switched off during the run so intermediate writes
        // are not broadcast and values are handled in stored units.
        try {
            timeSeriesView.setFiringChangeEventsEnabled(false);
            timeSeriesView.setDisplayUnitsUsed(false);
            if (log.isDebugEnabled()) {
                log.debug("updating transformations for schematic status display, disabling display units");
            }
            // Time zero of the shared run descriptor is moved to the requested time on every run.
            taskRunDescriptor.getRunTime().setTime0(time);
            taskRunDescriptor.getRunTime().setThreadLocalInfo(Properties.NONE, configFile, (byte) 0, FlagSourceColumn.NONE);
            TransformationModule.run(dataStore, timeSeriesView, taskRunDescriptor, transformationModuleComplexType, true, configFile);
            if (log.isDebugEnabled()) {
                log.debug("Completed updating transformations for schematic status display, enabling display units");
            }
        } finally {
            // Restores the standard read settings and re-enables events and display units even
            // when a transformation throws.
            resetTimeSeriesViewSettings(timeSeriesView);
            timeSeriesView.setFiringChangeEventsEnabled(true);
            timeSeriesView.setDisplayUnitsUsed(true);
        }
    }

    /**
     * Does nothing when no transformations are configured, because then no temporary run was ever
     * created.
     */
    public void cleanupTransformationData() {
        if (!transformationsConfigured) {
            return;
        }
        // Copied to a local so the null check and the delete use the same descriptor.
        TaskRunDescriptor taskRunDescriptor = this.taskRunDescriptor;
        if (taskRunDescriptor != null) {
            try {
                // A failed delete is only logged at debug level and not rethrown.
                dataStore.getRuns().deleteTemporaryRuns(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
            } catch (DataStoreException e) {
                log.debug("Could not delete task run. %s", e);
            }
        }
    }

    /**
     * A variable either carries its own inline time series set, which is built fresh on each call,
     * or refers to a shared variable by id with optional location and view period overrides.
     */
    public TimeSeriesSet getTimeSeriesSet(final ScadaVariableComplexType scadaVariableComplexType)
            throws Exception {
        if (scadaVariableComplexType == null) {
            throw new IllegalArgumentException("scadaVariableComplexType is null.");
        }

        // No reference sequence means the inline time series set must be present.
        if (scadaVariableComplexType.getScadaVariableComplexTypeSequence() == null) {
            assert (scadaVariableComplexType.getTimeSeriesSet() != null);
            return TimeSeriesSet.createFromCastor(scadaVariableComplexType.getTimeSeriesSet(),
                    regionConfig,
                    TimeZoneUtils.GMT,
                    configFile);
        }

        // Throws ValidationException when the referenced id is not in the map.
        TimeSeriesSet timeSeriesSet =
                getTimeSeriesSet(scadaVariableComplexType.getScadaVariableComplexTypeSequence().getVariableId());

        String locationId =
                scadaVariableComplexType.getScadaVariableComplexTypeSequence().getLocationId();
        // The derived set replaces only the local reference; the entry in the shared map is left
        // unchanged.
        if (locationId != null) {
            Location location = regionConfig.getLocations().get(locationId);
            if (location == null) {
                throw new ValidationException("Invalid configuration: location with id '" + locationId + "' not defined in Locations configuration.");
            }

            // Swaps the location of the referenced set, so one variable definition can serve
            // several locations.
            timeSeriesSet = timeSeriesSet.createForLocation(location);
        }

        // The override is applied after the location override, so both can be combined on one
        // variable.
        RelativePeriodComplexType relativePeriodComplexType =
                scadaVariableComplexType.getScadaVariableComplexTypeSequence().getOverrulingRelativeViewPeriod();
        if (relativePeriodComplexType != null) {
            timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType, "overrulingRelativePeriod", configFile));
        }

        return timeSeriesSet;
    }

    /**
     * Looks up a variable by id and throws ValidationException for an unknown id rather than
     * returning null.
     */
    public TimeSeriesSet getTimeSeriesSet(final String variableId) throws Exception {
        TimeSeriesSet timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
        if (timeSeriesSet == null) {
            throw new ValidationException("Invalid configuration: variable with id '" + variableId + "' not defined in scadaDisplay configuration.");
        }
        return timeSeriesSet;
    }

    /**
     * Ensures the calling thread has a view for the given time, creating a new one when the thread
     * has none yet or its view was made for a different system time.
     */
    public void updateTimeSeriesView(long time) throws DataStoreException {
        if (taskRunDescriptor == null) {
            throw new IllegalStateException("this.taskRunDescriptor not initialized yet. First call method initializeTaskRunDescriptor.");
        }

        TimeSeriesView timeSeriesView = timeSeriesViewThreadLocal.get();
        // An existing view with the same system time is reused; only its settings are reset below.
        if (timeSeriesView == null || timeSeriesView.getSystemTime() != time) {
            // Logs that transformations cannot be written when they are configured but no run
            // descriptor exists and a view is about to be created from the system activity.
            if (timeSeriesView == null && taskRunDescriptor == TaskRunDescriptor.NONE && transformationsConfigured) {
                log.error("No system activity descriptor. Could not create timeseries view " +
                        "for writing transformations in SSD. Skipping transformations.");
            }
            // Without a temporary run the view is tied to the current system activity and region;
            // with one it is tied to that run so transformation output is visible in reads.
            timeSeriesView = taskRunDescriptor == TaskRunDescriptor.NONE ?
                    dataStore.createTimeSeriesView(systemActivityDescriptorProvider.getSystemActivityDescriptor(), regionConfig, time) :
                    dataStore.createTimeSeriesView(taskRunDescriptor, time);
            timeSeriesViewThreadLocal.set(timeSeriesView);
        }

        // Settings are reset on both new and reused views, undoing changes made by
        // readTimeSeriesSet or a transformation run.
        resetTimeSeriesViewSettings(timeSeriesView);
    }

    /**
     * Standard view settings applied before reads and after transformation runs.
     */
    private static void resetTimeSeriesViewSettings(TimeSeriesView timeSeriesView) {
        timeSeriesView.setExtendIrregularTimeStepPeriod(false);
        timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
        timeSeriesView.setThresholdsVisible(true);
        timeSeriesView.setDisplayUnitsUsed(true);
        timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS);
    }

    /**
     * Resolves the variable's time series set and reads it through the calling thread's view.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final ScadaVariableComplexType scadaVariableComplexType)
            throws Exception {
        if (scadaVariableComplexType == null) {
            throw new IllegalArgumentException("scadaVariableComplexType is null.");
        }

        final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(scadaVariableComplexType);
        if (log.isDebugEnabled()) {
            // get variable id from scadaVariableComplexType for log message
            ScadaVariableComplexTypeSequence scadaVariableComplexTypeSequence = scadaVariableComplexType.getScadaVariableComplexTypeSequence();
            if (scadaVariableComplexTypeSequence != null) {
                String variableId = scadaVariableComplexTypeSequence.getVariableId();
                if (variableId != null) {
                    log.debug("Reading variable from storage " + variableId);
                }
            }
        }
        // Throws if updateTimeSeriesView was not called on this thread, since no view is stored
        // yet.
        TimeSeriesArrays timeSeriesArrays = readTimeSeriesSet(timeSeriesSet);
        return timeSeriesArrays;
    }

    /**
     * Same read as the other overload, for a variable identified only by id.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final String variableId) throws Exception {
        final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(variableId);
        if (log.isDebugEnabled()) {
            log.debug("Reading variable from storage " + variableId);
        }
        TimeSeriesArrays timeSeriesArrays = readTimeSeriesSet(timeSeriesSet);
        return timeSeriesArrays;
    }

    /**
     * Reads with the view stored for this thread, reapplying the shift settings and the currently
     * selected task run on every call.
     */
    private TimeSeriesArrays readTimeSeriesSet(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        TimeSeriesView timeSeriesView = timeSeriesViewThreadLocal.get();
        timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
        timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
        // The selection is fetched from the provider at each read, so a newly selected run takes
        // effect on the next read; with no provider the NONE descriptor is used.
        timeSeriesView.setTaskRunSelection(selectedTaskRunProvider == null ? TaskRunDescriptor.NONE : selectedTaskRunProvider.getTaskRunDescriptor());
        return timeSeriesView.read(timeSeriesSet);
    }

    /**
     * Only requests a rerun; the next runTransformations call performs it.
     */
    public void markTransformationsDirty() {
        transformationsDirty.set(true);
    }
}
