/*
 * Turns a HeaderRequest into a pair of time series header and system activity descriptor, or a
 * pair of NONE values when the request cannot be served or its data is already stored. getHeader
 * builds a TimeSeriesSet from region config lookups, then asks getSystemActivityDescriptor to
 * choose or create a descriptor from the request's time series type and task run id. It then opens
 * a TimeSeriesView on that descriptor to check for existing data. Task run descriptors put into
 * archive import mode are kept in reusedDescriptors until exitFromArchiveImportMode takes them out
 * of that mode, so callers should call it after their header requests are done.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides header of time series defined by location id, parameter id, qualifiers id, module instance,
 * time step, time series type, value type and ensemble id. If data for the requested timeseries already exists,
 * returns {@link TimeSeriesHeader#NONE}.
 */
public class HeaderProvider implements FewsTimeSeriesHeaderProvider {

    private static final Logger log = LogManager.getLogger();
    private final RegionConfig regionConfig;
    private final DataStore dataStore;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final boolean standAlone;

    /**
     * Task run descriptors switched into archive import mode by this provider; HashSet semantics
     * mean a descriptor recorded twice is held once, so it is also exited once.
     */
    private final Set<TaskRunDescriptor> reusedDescriptors = new HashSet<>();

    /**
     * Calls exitArchiveImportMode(false) on each recorded descriptor; a DataStoreException is
     * logged and the loop goes on with the rest. The set is then cleared, so a second call does
     * nothing until new descriptors are recorded.
     */
    public void exitFromArchiveImportMode() {
        reusedDescriptors.forEach(descriptor -> {
            try {
                descriptor.exitArchiveImportMode(false);
            } catch (DataStoreException e) {
                log.error(e);
            }
        });
        reusedDescriptors.clear();
    }

    /**
     * The given descriptor is the fallback used when a request has no task run id or is of a type
     * without its own branch; standAlone chooses between ARCHIVE_IMPORT with fresh sessions and
     * ARCHIVE_INTEGRATION with the shared integration descriptor.
     */
    public HeaderProvider(RegionConfig regionConfig, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, boolean standAlone) {
        this.regionConfig = regionConfig;
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        if (log.isDebugEnabled() && systemActivityDescriptor == SystemActivityDescriptor.NONE)
            log.debug("HeaderProvider initialised with SystemActivityDescriptor.NONE as default");
        this.standAlone = standAlone;
    }

    /**
     * Branches are tried in order: SIMULATED_HISTORICAL wins even when a task run id is set, then
     * a null task run id gives the fallback, then SIMULATED_FORECASTING resolves or creates a task
     * run. Any DataStoreException gives NONE, which getHeader turns into a NONE header.
     */
    private SystemActivityDescriptor getSystemActivityDescriptor(HeaderRequest headerRequest, SystemActivityDescriptor systemActivityDescriptor) {

        if (headerRequest.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            try {
                //if stand alone, we get a new unique sa session, otherwise the single archive integration session is used
                SystemActivityDescriptor newSystemActivityDescriptor = standAlone ? dataStore.getRuns().getSystemActivityDescriptors().addSASession() : dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
                SystemActivityType systemActivityType = standAlone ? SystemActivityType.ARCHIVE_IMPORT : SystemActivityType.ARCHIVE_INTEGRATION;
                if (standAlone) {
                    // In stand-alone mode the new session also needs a task run descriptor; the
                    // duration 1000 * 60 * 60 * 24 evaluates to 86,400,000, the milliseconds in 24
                    // hours, and fits in an int.
                    dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(newSystemActivityDescriptor.getId(), systemActivityType, new TaskProperties("none", 1000 * 60 * 60 * 24), System.currentTimeMillis());
                }
                return newSystemActivityDescriptor;
            } catch (DataStoreException e) {
                log.error(e);
                return SystemActivityDescriptor.NONE;
            }
        } else if (headerRequest.getTaskRunId() == null) {
            if(log.isDebugEnabled()){
                log.debug("Requested taskRunId is is null, will use default SystemActivityDescriptor: %s", systemActivityDescriptor.getId());
            }
            return systemActivityDescriptor;
        } else if (headerRequest.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            String taskRunId = headerRequest.getTaskRunId();
            // Example: a task run id "SA42" is looked up and registered as "ASA42", while "T42" is
            // used unchanged.
            if (taskRunId.startsWith("SA")) {
                taskRunId = "A" + taskRunId; // task run ids starting with SA get an extra A prefix
            }

            // An existing task run is reused through getExisingDescriptor, which also puts it into
            // archive import mode and records it.
            if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null) {
                return this.getExisingDescriptor(taskRunId);
            }

            // The workflow is looked up by the request's workflow id, and its time zero is the
            // request's, which stays Long.MIN_VALUE when the builder never set it.
            WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(headerRequest.getWorkflowId());
            TaskProperties taskProperties;
            taskProperties = new TaskProperties(workflowDescriptor, headerRequest.getTimeZero());
            // The user id is only applied when the request carries one; otherwise TaskProperties
            // keeps its own value.
            if (headerRequest.getUserId() != null) taskProperties.setUserId(headerRequest.getUserId());
            SystemActivityType systemActivityType = standAlone ? SystemActivityType.ARCHIVE_IMPORT : SystemActivityType.ARCHIVE_INTEGRATION;
            TaskRunDescriptor taskRunDescriptor;
            try {
                // This path returns the registered system activity descriptor directly, without
                // switching the task run into archive import mode or recording it.
                if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null) {
                    return dataStore.getRuns().getTaskRunDescriptors().getSystemActivityDescriptors().get(taskRunId);
                }
                // The system activity is registered before the task run that refers to it; both
                // calls only add when absent.
                dataStore.getRuns().getSystemActivityDescriptors().addArchiveIfAbsent(taskRunId, systemActivityType);
                taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId, systemActivityType, taskProperties, System.currentTimeMillis());
                // Recorded after entering archive import mode so exitFromArchiveImportMode can
                // undo it; if setToArchiveImportMode throws, the descriptor is not recorded.
                taskRunDescriptor.setToArchiveImportMode();
                reusedDescriptors.add(taskRunDescriptor);
            } catch (DataStoreException e) {
                log.error(e);
                return SystemActivityDescriptor.NONE;
            }
            return taskRunDescriptor.getSystemActivityDescriptor();
        }
        // Reached for any other time series type with a non-null task run id.
        return systemActivityDescriptor;
    }

    /**
     * Returns NONE when no task run is registered under the id; otherwise enters archive import
     * mode, records the descriptor and returns its system activity descriptor, or NONE if entering
     * the mode fails.
     */
    private SystemActivityDescriptor getExisingDescriptor(String taskRunId) {
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);

        if (taskRunDescriptor == null) {
            if (log.isDebugEnabled()) {
                log.debug("No taskRunDescriptor can be found for tuskRunId %s. SystemActivityDescriptor.NONE will be used.", taskRunId);
            }
            return SystemActivityDescriptor.NONE;
        }

        try {
            taskRunDescriptor.setToArchiveImportMode();
            reusedDescriptors.add(taskRunDescriptor);
        } catch (DataStoreException e) {
            log.error(e);
            return SystemActivityDescriptor.NONE;
        }
        return taskRunDescriptor.getSystemActivityDescriptor();
    }

    @Override
    public Box<TimeSeriesHeader, SystemActivityDescriptor> getHeader(HeaderRequest headerRequest) {

        // Location, parameter and module instance are looked up by id in the region config; the
        // results are passed to the builder as they come.
        TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();

        timeSeriesSetBuilder.setOriginalLocations(regionConfig.getLocations().get(headerRequest.getLocationId()));
        timeSeriesSetBuilder.setParameter(regionConfig.getParameters().get(headerRequest.getParameterId()));
        timeSeriesSetBuilder.setModuleInstanceDescriptors(regionConfig.getModuleInstanceDescriptors().get(headerRequest.getModuleInstanceId()));

        String[] requestQualifiers = headerRequest.getQualifiersIds();
        Qualifier[] qualifiers = new Qualifier[requestQualifiers.length];
        // Every qualifier id must resolve; the first unknown one ends the request with a NONE pair
        // before any descriptor is chosen, so no session or task run is created for it.
        for (int i = 0; i < qualifiers.length; i++) {
            qualifiers[i] = regionConfig.getQualifiers().get(requestQualifiers[i]);
            if (qualifiers[i] == null) {
                log.warn("Requested qualifier ID %s does not exist in RegionConfig. Current request with parameter : %s and location id: %s will be skipped.", requestQualifiers[i], headerRequest.getParameterId(), headerRequest.getLocationId());
                return new Box<>(TimeSeriesHeader.NONE, SystemActivityDescriptor.NONE);
            }
        }

        timeSeriesSetBuilder.setQualifierSet(regionConfig.getQualifiers().getQualifierSet(qualifiers));
        timeSeriesSetBuilder.setTimeStep(headerRequest.getTimeStep());
        timeSeriesSetBuilder.setTimeSeriesType(headerRequest.getTimeSeriesType());
        timeSeriesSetBuilder.setValueType(headerRequest.getValueType());

        // An ensemble selection is set only for a non-null ensemble id other than "main". Example:
        // id "E1" with no member gives selection E1 with member "0".
        if (headerRequest.getEnsembleId() != null && !headerRequest.getEnsembleId().equals("main")) {
            String ensembleMember;
            if (headerRequest.getEnsembleMember() != null) {
                ensembleMember = headerRequest.getEnsembleMember();
            } else {
                ensembleMember = "0";
            }

            EnsembleSelection ensembleSelection = new EnsembleSelection(headerRequest.getEnsembleId(), new String[]{ensembleMember});

            timeSeriesSetBuilder.setEnsembleSelection(ensembleSelection);
        }
        TimeSeriesSet timeSeriesSet = timeSeriesSetBuilder.build();

        try {
            // Descriptor resolution runs only after the set is built, and may create sessions or
            // task runs and switch descriptors into archive import mode.
            SystemActivityDescriptor finalSystemActivityDescriptor = getSystemActivityDescriptor(headerRequest, this.systemActivityDescriptor);
            if (finalSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
                if (log.isDebugEnabled()) {
                    log.debug("Header provider: System activity descriptor is SystemActivityDescriptor.NONE, timeSeriesHeader.NONE");
                }
                return new Box<>(TimeSeriesHeader.NONE, SystemActivityDescriptor.NONE);
            }

            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(finalSystemActivityDescriptor, regionConfig, System.currentTimeMillis());
            FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);

            // Existing data means it was already imported, so a NONE pair is returned; a
            // descriptor switched into archive import mode by this call stays recorded until
            // exitFromArchiveImportMode.
            if (!timeSeriesView.read(fewsTimeSeriesHeader).isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.debug("Header provider: timeSeriesArray is not empty, the data has already been imported. SystemActivityDescriptor.NONE, TimeSeriesHeader.NONE For SystemActivityDescriptor id %s, location id: %s, parameter id: %s", finalSystemActivityDescriptor.getId(), fewsTimeSeriesHeader.getLocationId(), fewsTimeSeriesHeader.getParameterId());
                }
                return new Box<>(TimeSeriesHeader.NONE, SystemActivityDescriptor.NONE);
            }

            // Long.MIN_VALUE is the builder's value for an unset external forecast time, so the
            // copy is made only for EXTERNAL_FORECASTING requests that set one.
            if (headerRequest.getExternalForecastTime() != Long.MIN_VALUE && headerRequest.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                fewsTimeSeriesHeader = fewsTimeSeriesHeader.createCopyNewExternalForecastTime(headerRequest.getExternalForecastTime());
            }

            // This copy is made after the existence check, so that check used the header as first
            // created.
            if (headerRequest.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
                //we will read complete timeseries for sim forecasting export
                fewsTimeSeriesHeader = fewsTimeSeriesHeader.createCopyNewViewPeriod(Period.ANY_TIME).createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
            }

            if (log.isDebugEnabled()) {
                log.debug("Header provider:  SystemActivityDescriptor id %s, location id: %s, parameter id: %s", finalSystemActivityDescriptor.getId(), fewsTimeSeriesHeader.getLocationId(), fewsTimeSeriesHeader.getParameterId());
            }

            return new Box<>(fewsTimeSeriesHeader, finalSystemActivityDescriptor);
        } catch (DataStoreException e) {
            log.error(e);
            if (log.isDebugEnabled()) {
                log.debug("Header provider:  datastore exception occurred, returning SystemActivity Descriptor.None, TimeSeriesHeader.None");
            }
            return new Box<>(TimeSeriesHeader.NONE, SystemActivityDescriptor.NONE);
        }
    }
}
