/*
 * Serves PI requests against a DataStore: it reads time series, headers, rating curves, filters,
 * locations, parameters and log messages as PI-XML, imports time series, modifiers and log
 * messages, keeps client data sets, and reserves, dispatches and polls workflow tasks. Most public
 * calls first record their arguments in an EmbeddedQueryParameters and pass it to logCall. They
 * then resolve the client's FewsPiServiceConfig through getWebServiceConfig, narrow the configured
 * TimeSeriesSets with createSubSets, read arrays with readTimeSeriesArrays and wrap them in a
 * TimeSeriesExportContent for a PI serializer. Imports run the other way: PI-XML, plus an optional
 * binary, is parsed into a TimeSeriesImportContentHandler that is always flushed and closed
 * afterwards. Tasks follow the order createTask, which reserves an id in taskMap, then runTask,
 * which consumes the reservation, then waitForTask, which polls the store.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.pi.FiltersComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.logging.LogEntryColumn;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.DeprecatedLogMessage;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiDiagnosticsLogAppender;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.pi.PiDiagnosticsWriter;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsKey;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Serves PI requests from a DataStore, either on top of a FewsEnvironment or headless with only a
 * data store and a session. Client configs are cached in configMap, task ids reserved by
 * createTask are kept in taskMap, and task-bound time series XML is kept in taskTimeSeries. Task
 * id reservation, file creation in writeToFile and use of the shared date format are synchronized.
 */
public class FewsPiServiceImpl implements FewsPiService {
    private static final Logger log = LogManager.getLogger(FewsPiServiceImpl.class);
    /**
     * Sentinel at Long.MAX_VALUE. When createTimeSeriesContent finds it as the start or end date,
     * it turns that date into null, and readTimeSeriesArrays then applies no fixed view period.
     */
    private static final Date DATE_NONE =  new Date(Long.MAX_VALUE);
    /**
     * Client configs keyed by PiClientDescriptor id. getWebServiceConfig fills it lazily, and only
     * clearCache empties it. A client whose config cannot be unmarshalled is never stored here, so
     * each call for that client tries again.
     */
    private HashMap<String,FewsPiServiceConfig> configMap = new HashMap<String,FewsPiServiceConfig>();
    /**
     * Used both for backup file names and for rendering call parameters. SimpleDateFormat holds
     * mutable parse state, so each use in writeToFile and logCall runs inside
     * synchronized(dateFormat). The pattern gives year, month and day, a dot, then hours, minutes,
     * seconds and milliseconds in the JVM default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmssSSS");

    /**
     * Null only for the headless constructor. getTimeZero, getSystemActivityDescriptor and
     * getTaskDispatcher branch on it, and the selection, segment and system-time setters throw
     * IllegalStateException while it is null.
     */
    private final FewsEnvironment environment;
    private final DataStore dataStore;
    /**
     * Session whose id prefixes every task id made by getUniekTaskId. Its dispatcher also receives
     * it as the session descriptor.
     */
    private SystemActivityDescriptor systemActivityDescriptor = null;
    /**
     * Task ids handed out by createTask. getUniekTaskId stores each one with a null value, and
     * runTask removes it again. Both accesses hold the lock on this, so checking and reserving an
     * id cannot interleave with a run.
     */
    private HashMap<String,TaskProperties> taskMap = new HashMap<String,TaskProperties>();
    /**
     * Time series XML stored per task id by putTimeSeriesBinary and returned as it stands by
     * getTimeSeries for the same id. The shown code adds entries but never removes them.
     */
    private HashMap<String,String> taskTimeSeries = new HashMap<String,String>();
    /**
     * Both set to the construction time by init. flush() moves the request time forward after each
     * import, and volatile makes that write visible to other threads.
     */
    private long lastFlushTime;
    private volatile long lastFlushRequestTime;

    /**
     * Created on first use and kept, but only for a headless instance. With an environment,
     * getTaskDispatcher asks the environment on every call instead.
     */
    private TaskDispatcher taskDispatcher = null;
    /**
     * Cardinal time step read from Explorer.xml by the headless constructor. While it is null,
     * getTimeStep returns the one-hour step.
     */
    private TimeStepComplexType explorerTimeStep = null;
    /**
     * Read from the global property PiServiceRunIfdTasks, default false. When true, tasks go to a
     * local dispatcher and dispatchTask tags them with the IFD activity type.
     */
    private boolean runIfdTasks = false;

    /**
     * Headless constructor. Both arguments are required. init runs before initExplorerTimeStep,
     * and a DataStoreException while reading Explorer.xml aborts construction.
     */
    public FewsPiServiceImpl(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
        if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
        environment = null;
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        init();
        initExplorerTimeStep();
    }

    /**
     * Looks up the default EXPLORER system config file and keeps its cardinal time step. With no
     * such file it logs a warning and leaves explorerTimeStep null, so the hourly default applies.
     * A file without a dateTime section leaves it null without a warning.
     */
    private void initExplorerTimeStep() throws DataStoreException {
        ConfigFile explorerXmlFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
        if(explorerXmlFile == null) {
            log.warn("Can not find active Explorer.xml in system config. Setting cardinal timeStep to 1 HOUR.");
            return;
        }
        ExplorerComplexType explorer = explorerXmlFile.unmarshal(ExplorerComplexType.class);
        ExplorerDateTimeSettingsComplexType dateTime = explorer.getDateTime();
        if(dateTime!=null)  explorerTimeStep = dateTime.getCardinalTimeStep();
    }

    /**
     * Takes session and data store from the environment once, at construction.
     * initExplorerTimeStep is not called here, so explorerTimeStep stays null and getTimeStep
     * gives the hourly step for this instance.
     */
    public FewsPiServiceImpl(FewsEnvironment environment, boolean headless) {
        if (environment == null) throw new IllegalArgumentException("environment");
        if (log.isDebugEnabled()) log.debug("Creating FewsPiServiceImpl(FewsEnvironment,headless) ...");
        this.environment = environment;
        systemActivityDescriptor = environment.getSession();
        dataStore = environment.getDataStore();
        init();
    }

    /**
     * Both flush times start at the construction time; runIfdTasks is read once here and never
     * re-read.
     */
    private void init() {
        lastFlushTime = System.currentTimeMillis();
        lastFlushRequestTime = lastFlushTime;
        runIfdTasks = GlobalProperties.getBoolean("PiServiceRunIfdTasks", false);
    }

    /**
     * Picks the dispatcher per call. With an environment it is the environment's local dispatcher
     * when runIfdTasks is set, otherwise its default one. Headless, a dispatcher is built once and
     * cached: remote for OC clients with IFD runs off, local with the client config file in every
     * other case.
     */
    private TaskDispatcher getTaskDispatcher() {
        if (environment != null) return runIfdTasks ?
                environment.getLocalTaskDispatcher() : environment.getTaskDispatcher();
        if (taskDispatcher != null) return taskDispatcher;
        // The remote dispatcher takes the session field directly, while the local one goes through
        // getSystemActivityDescriptor.
        if (FewsInstance.getClientType() == ClientType.OC && !runIfdTasks) {
            taskDispatcher = new RemoteTaskDispatcher(dataStore);
            taskDispatcher.setSessionSystemActivityDescriptor(systemActivityDescriptor);
        } else {
            //noinspection deprecation
            taskDispatcher = new LocalTaskDispatcher(dataStore, FewsInstance.getClientConfigFile());
            taskDispatcher.setSessionSystemActivityDescriptor(getSystemActivityDescriptor());
        }
        return taskDispatcher;
    }

    /**
     * Prefers the session given at construction and asks the environment only when that field is
     * null.
     */
    private SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor != null ? systemActivityDescriptor : environment.getSession();
    }

    /**
     * Maps each stage through the rating curve of location id, element by element, into a new
     * array of the same length. Any failure, including a location without a curve (null curve,
     * then NullPointerException in the loop), surfaces as a RuntimeException wrapping the cause.
     */
    public float[] convertStageToDischarge(float[] stages, String id, long dateTime) {
        try {
            RatingCurve ratingCurve = getRatingCurve(id);
            float[] discharges = new float[stages.length];
            for (int i = 0; i < stages.length; i++) {
                discharges[i] = ratingCurve.toDischarge(stages[i]);
            }
            return discharges;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds a view on the default region at the time zero of the default time step (clientId
     * null), looks up the location by id and reads the rating curves valid at system time. Returns
     * the map entry for that location, which is null when the location has none or the id is
     * unknown.
     */
    private RatingCurve getRatingCurve(String id) throws Exception {
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(),
                dataStore.getConfig().getDefaultRegionConfig(), getTimeZero(getTimeStep(null)));
        Location location = dataStore.getConfig().getDefaultRegionConfig().getLocations().get(id);
        Map<Location, RatingCurve> ratingCurveMap = timeSeriesView.readSystemTimeRatingCurves(location);
        return ratingCurveMap.get(location);
    }

    /**
     * Returns Long.MIN_VALUE when there is no launcher or no primary time series dialog, otherwise
     * the time the dialog last finished loading time series.
     */
    public long getLastUpdateTime() {
        if (FewsInstance.getLauncher() == null) return Long.MIN_VALUE;
        TimeSeriesDialog dialog =  FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        if (dialog == null) return Long.MIN_VALUE;
        return dialog.getLastTimeSeriesLoadedFinishTime();
    }

    /**
     * Inverse of convertStageToDischarge: each discharge goes through the same curve lookup and
     * toStage. Errors are wrapped in RuntimeException the same way.
     */
    public float[] convertDischargeToStage(float[] discharges, String id, long dateTime) {
        try {
            RatingCurve ratingCurve = getRatingCurve(id);
            float[] stages = new float[discharges.length];
            for (int i = 0; i < stages.length; i++) {
                stages[i] = ratingCurve.toStage(discharges[i]);
            }
            return stages;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the period from the primary time series dialog's zoomed period. A launcher and a
     * dialog must exist, or the first line throws NullPointerException.
     */
    public String getTimeSeriesForFilter(String clientId, Date timeZero, String filterId, String[] locationIds, String[] parameterIds, boolean convertDatum) {
        TimeSeriesDialog d = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        return getTimeSeriesForFilter(clientId, d.getZoomedPeriod().getStartDate(), timeZero, d.getZoomedPeriod().getEndDate(),
                filterId, locationIds, parameterIds, convertDatum  );
    }

    /**
     * Fixes useDisplayUnits to false and the PI version to 1.7.
     */
    public String getTimeSeriesForFilter(String clientId, Date timeZero, Date startTime, Date endTime, String filterId, String[] locationIds, String[] parameterIds, boolean convertDatum) {
        return getTimeSeriesForFilter(clientId, timeZero,  startTime,  endTime,  filterId,  locationIds,  parameterIds,  convertDatum, false, PiVersion.VERSION_1_7.toString());
    }

    /**
     * Flow: log the call; resolve the client's export id map, returning null on a
     * ValidationException; collect the filter's sets, returning null for an unknown filter; narrow
     * them by the ids with no ensemble filter (member index -1); read; convert; serialize; and
     * optionally write a backup. Failures after the id map lookup are logged and give null.
     */
    public String getTimeSeriesForFilter(String clientId, Date timeZero, Date startTime, Date endTime, String filterId, String[] locationIds, String[] parameterIds, boolean convertDatum, boolean useDisplayUnits, String version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setFilterId(filterId);
        qParam.setStartTime(timeZero);
        qParam.setTimeZero(startTime);
        qParam.setEndTime(endTime);
        qParam.setParameterIds(parameterIds);
        qParam.setLocationIds(locationIds);
        qParam.setUseDisplayUnits(useDisplayUnits);
        qParam.setConvertDatum(convertDatum);
        qParam.setVersion(version);
        logCall("FewsPiServiceImpl.getTimeSeriesForFilter", qParam);
        IdMap exportIdMap = null;
        try {
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            // The config is null when clientId is null, so the id map stays null and createSubSets
            // matches ids directly against the region's locations and parameters.
            if (webServiceConfig != null) exportIdMap = webServiceConfig.getGeneralInfo().getExportIdMap();
        } catch (ValidationException ve) {
            log.error(ve.getMessage(), ve);
            return null;
        }
        TimeSeriesSets planned = getTimeSeriesSetsForFilterId(filterId);
        // getTimeSeriesSetsForFilterId returns the NONE sentinel only for an unknown filter id,
        // and that ends the call with null.
        if (planned.equals(TimeSeriesSets.NONE)) return null;
        TimeSeriesSets subSetSets = createSubSets(planned, exportIdMap, parameterIds, locationIds, null, -1);
        try {
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeZero, startTime,
                    endTime, subSetSets, true);
            // The second lookup is served from configMap when the first one succeeded.
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            // "selectedTimeSeries" is the key under which the client config supplies missing
            // value, omit flag and datum conversion. When a config exists, its datum setting
            // replaces the convertDatum argument.
            TimeSeriesExportContent timeSeriesExportContent =  convertTimeSeriesArrayToXml("selectedTimeSeries", webServiceConfig, timeSeriesArrays, convertDatum, useDisplayUnits);
            if (timeSeriesExportContent == null) return null;

            // Any version string PiVersion.get does not recognise falls back to PI 1.7.
            PiVersion piVersion = PiVersion.get(version);
            if (piVersion == null) piVersion = PiVersion.VERSION_1_7;
            String xml = TextUtils.toString(timeSeriesExportContent, new PiTimeSeriesSerializer(piVersion), "pi service " + filterId);

            // A backup is written only when the client has a config that enables writeToFile; it
            // goes to the export dir under the filter id.
            if (webServiceConfig != null && webServiceConfig.getGeneralInfo().isWriteToFile()) {
                writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, filterId, xml, null);
            }
            return xml;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the ids of the explicitly selected filters in selection order, or an empty array
     * when nothing is selected.
     */
    public String[] getSelectedFilterIds() {
        if (environment == null) throw new IllegalStateException("This method can not be called from headless " +
                                                                 "FewsPiService instance (FewsEnvironment == null)");
        log.info("FewsPiServiceImpl.getSelectedFilterIds");
        Filters filters = environment.getSelection().getExplicitlySelectedFilters();
        String[] selectedFilters = new String[filters.size()];
        for (int i = 0; i < selectedFilters.length; i++) {
            Filter f = filters.get(i);
            selectedFilters[i] = f.getId();
        }
        return selectedFilters;
    }

    /**
     * Same pattern as getSelectedFilterIds, over the locations in the environment's selection.
     */
    public String[] getSelectedLocationIds() {
        if (environment == null) throw new IllegalStateException("This method can not be called from headless " +
                                                                 "FewsPiService instance (FewsEnvironment == null)");
        log.info("FewsPiServiceImpl.getSelectedLocationIds");
        Locations locations = environment.getSelection().getLocations();
        String[] selectedLocations = new String[locations.size()];
        for (int i = 0; i < selectedLocations.length; i++) {
            Location location = locations.get(i);
            selectedLocations[i] = location.getId();
        }
        return selectedLocations;
    }

    /**
     * Same pattern, over the parameters in the environment's selection.
     */
    public String[] getSelectedParameters() {
        if (environment == null) throw new IllegalStateException("This method can not be called from headless " +
                                                                 "FewsPiService instance (FewsEnvironment == null)");
        log.info("FewsPiServiceImpl.getSelectedParameters");
        Parameters parameters = environment.getSelection().getParameters();
        String[] selectedParameters = new String[parameters.size()];
        for (int i = 0; i < selectedParameters.length; i++) {
            Parameter parameter = parameters.get(i);
            selectedParameters[i] = parameter.getId();
        }
        return selectedParameters;
    }

    /**
     * Returns null when there is no segment selection or no selected segment, otherwise the id of
     * the selected segment's topology node.
     */
    public String getActiveSegmentId() {
        if (environment == null) throw new IllegalStateException("This method can not be called from headless " +
                                                                 "FewsPiService instance (FewsEnvironment == null)");
        log.info("FewsPiServiceImpl.getActiveSegmentId");
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        if (segmentSelection == null) return null;
        if (segmentSelection.getSelectedSegment() == null) return null;
        return environment.getSegmentSelection().getSelectedSegment().getNode().getId();
    }


    /**
     * Uses the zoomed period of the primary time series dialog as start and end; without a
     * launcher this throws NullPointerException.
     */
    public String getTimeSeriesForSegment(String segmentId, String clientId, Date timeZero, boolean showThresholds) {
        TimeSeriesDialog d = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        return  getTimeSeriesForSegment(segmentId,  clientId, timeZero,
            new Date(d.getZoomedPeriod().getStartTime()), new Date(d.getZoomedPeriod().getEndTime()), showThresholds);
    }

    /**
     * Builds the display groups of the default region at the client's time zero, takes the scalars
     * and samples of the segment's topology node, reads them and serializes them as PI 1.7. An
     * environment is required because the display groups ask whether locations outside their
     * visibility period are shown. Validation and IO errors are rethrown unchecked.
     */
    public String getTimeSeriesForSegment(String segmentId, String clientId, Date timeZero, Date startDate, Date endDate, boolean showThresholds)  {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setSegmentId(segmentId);
        qParam.setStartTime(startDate);
        qParam.setTimeZero(timeZero);
        qParam.setEndTime(endDate);
        qParam.setShowThresholds(showThresholds);
        logCall("FewsPiServiceImpl.getTimeSeriesForSegment", qParam);
        try {
            RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
            DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, getTimeZero(getTimeStep(clientId)), environment.isShowLocationsOutsideVisibilityPeriod());
            TimeSeriesSets sets = displayGroups.getScalarsAndSamplesForTopologyNode(regionConfig.getTopology().getNode(segmentId));
            // A read failure yields null arrays, and convertTimeSeriesArrayToXml turns that into a
            // null result.
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startDate, timeZero, endDate, sets, showThresholds);
            // clientId also serves as the data-set key for the per-data-set export settings.
            TimeSeriesExportContent timeSeriesExportContent = convertTimeSeriesArrayToXml(clientId, getWebServiceConfig(clientId), timeSeriesArrays, false, false);
            if (timeSeriesExportContent == null) return null;

            return TextUtils.toString(timeSeriesExportContent, new PiTimeSeriesSerializer(PiVersion.VERSION_1_7), "pi service " + clientId + " " + clientId);
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Three cases. With no step it is the wall clock. Headless, it is the step's previousTime of
     * the wall clock, so with the hourly step 10:37 moves back to an hour boundary. With an
     * environment it is the environment's system time and the step is ignored.
     */
    private long getTimeZero(TimeStep cardinalTimeStep) {
        return cardinalTimeStep == null ? System.currentTimeMillis() :
               environment == null ? cardinalTimeStep.previousTime(System.currentTimeMillis()) : environment.getSystemTime();
    }

    /**
     * Builds the step from explorerTimeStep, using the default region's time steps and the
     * client's time zone. A null clientId makes getTimeZoneId log an error and use GMT. An invalid
     * step logs a warning, and both that case and a null explorerTimeStep give the hourly step.
     */
    private TimeStep getTimeStep(String clientId) {
        if (explorerTimeStep != null) {
            try {
                return DataStoreCastorUtils.createTimeStepFromCastor(explorerTimeStep,
                        dataStore.getConfig().getDefaultRegionConfig().getTimeSteps(),  TimeZone.getTimeZone(getTimeZoneId(clientId)));
            } catch (ValidationException e) {
                log.warn("Invalid CardinalTimeStep found in Explorer.xml: " + e.getMessage());
            }
        }
        return SimpleEquidistantTimeStep.HOUR;
    }

    public void cancelTask(String clientId, String taskId)  {
        // cancelTask is not supported
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Resolves the state module instance of the data set and returns an empty array when there is
     * none. Otherwise it asks the config for the state times in the task run of the current
     * main-ensemble module run, keeping their order. clientId must be non-null, since
     * getWebServiceConfig returns null for it. A ValidationException gives null.
     */
    public Date[] getAvailableStateTimes(String clientId, String dataSetId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        logCall("FewsPiServiceImpl.getAvailableStateTimes", qParam);
        try {
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            ModuleInstanceDescriptor moduleInstanceDescriptor = webServiceConfig.getStateModuleInstanceDescriptor(dataSetId);
            if (moduleInstanceDescriptor == null) return Clasz.dates.emptyArray();
            // use latest state module run
            long[] availableStateTimes = webServiceConfig.getAvailableStateTimes(dataSetId, dataStore.getRuns().getModuleRunDescriptors()
                    .getCurrents().get(moduleInstanceDescriptor, Ensemble.ONLY_MAIN).getTaskRunDescriptor());
            Date[] dates = new Date[availableStateTimes.length];
            for (int i = 0; i < dates.length; i++) {
                dates[i] = new Date(availableStateTimes[i]);
            }
            return dates;
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Imports modifier XML and returns the diagnostics written during the import. Time zero is the
     * wall clock rounded to whole seconds. An environment is required because the importer takes
     * its session. Display units are used only when the session type is SO. Any failure is
     * rethrown as a checked Exception with the original as cause.
     */
    public String putModifiers(String xml, boolean commit, boolean deleteAll) throws Exception {
        File diagnosticFile = null;
        boolean imported = false;
        try {
            long timeZero = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

            RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
            // Deletion of all existing modifiers runs before the importer is even built.
            if (deleteAll) ModifiersUtil.deleteAllModifiers(dataStore, 100);

            ImportModifiers modifiers = new ImportModifiers(dataStore, regionConfig, timeZero, environment.getSession());
            modifiers.setCommit(commit);

            // The temp file is created only after the importer exists, so an earlier failure
            // leaves diagnosticFile null and the finally block has nothing to delete.
            diagnosticFile = File.createTempFile("diagnostics", "modifiers");
            PiDiagnosticsLogAppender.start(diagnosticFile, PiLogLevel.INFO);
            boolean useDisplayUnits = environment.getSession().getType() == SystemActivityType.SO;
            modifiers.importFromXml(xml, useDisplayUnits);
            imported = true;
        } catch (Exception e) {
            throw new Exception("FewsPiService.Error: Error when importing modifiers " + e.getMessage(), e);
        } finally {
            // The appender is closed on every path before the file is read or deleted; on failure
            // the file is removed here, since the method then throws.
            PiDiagnosticsLogAppender.close();
            if (!imported && diagnosticFile != null) diagnosticFile.delete();
        }
        try {
            // Reached only after a successful import; the temp file is deleted even when reading
            // it fails.
            return FileUtils.readText(diagnosticFile);
        } finally {
            FileUtils.deleteIfExists(diagnosticFile);
        }
    }

    /**
     * A null modifierTypeId exports modifiers of all types, while an unknown id returns null. The
     * HashSet drops duplicates and fixes no order, so the exported order follows hashing rather
     * than the store. The output is written by ModifiersWriter under the root element "mods", and
     * any writer error is rethrown unchecked.
     */
    public String getModifiers(String modifierTypeId) {
        RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        ModifierType modifierType = modifierTypeId != null ? regionConfig.getModifierTypes().getModifierType(modifierTypeId) : null;
        if (modifierType == null && modifierTypeId != null) return null;
        Set<ModifierDescriptor> modifierDescriptors = new HashSet<ModifierDescriptor>();
        Collections.addAll(modifierDescriptors, dataStore.getRuns().getModifierDescriptors().getModifiers(null, modifierType, true));
        try {
            StringWriter sw = new StringWriter(100);
            XMLStreamWriter xmlStreamWriter = XmlUtils.createStreamWriter(sw, "mods");
            ModifiersWriter exp = new ModifiersWriter(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]), dataStore, regionConfig);
            exp.write(xmlStreamWriter, "mods");
            return sw.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The lookup key is clientId, a dot and the lowercased extension, so client "c1" with "XML"
     * looks for "c1.xml" among the active PI client config files. A missing file is logged and
     * gives null. extension must be non-null, since only DataStoreException is caught.
     */
    public String getClientConfigFile(String clientId, String extension) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setFileExtention(extension);
        logCall("FewsPiServiceImpl.getClientConfigFile", qParam);
        try {
            String id = clientId + "." + extension.toLowerCase();
            ConfigFile configFile = dataStore.getConfig().getDefaultConfigFiles().getActivePiClientConfigFiles().get(id);
            if (configFile == null) {
                log.error("Can not find default config file pi service client:" + id);
                return null;
            } else {
               return configFile.getText();
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * clientId must be non-null; the cold state group ids come from the client config for
     * configuredId, and a ValidationException gives null.
     */
    public String[] getColdStateIds(String clientId, String configuredId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(configuredId);
        logCall("FewsPiServiceImpl.getColdStateIds", qParam);
        try {
            return getWebServiceConfig(clientId).getColdStateGroupIds(configuredId);
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A null ensembleId, "main" and an unknown ensemble all give {0}. An ensemble with a range
     * passes its minimum and maximum to IntArrayUtils.create. One without a range passes 0 and
     * size minus one, for example 0 and 49 for 50 members.
     */
    public int[] getEnsembleMemberIndices(String clientId, String ensembleId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setEnsembleId(ensembleId);
        logCall("FewsPiServiceImpl.getEnsembleMemberIndices", qParam);
        if(ensembleId != null && !TextUtils.equals(ensembleId, "main")) {
            Ensemble ensemble = dataStore.getRuns().getTimeSeriesBlobs().getEnsembles().get(ensembleId);
            if(ensemble == null) return new int[]{0};
            IntRange intRange = ensemble.getRange();
            if(intRange != null) return IntArrayUtils.create(intRange.getMinInt(), intRange.getMaxInt());
            return IntArrayUtils.create(0, ensemble.size()-1);
        }
         return new int[]{0};
    }

    /**
     * Returns "" when the task or its first run is unknown. Otherwise it queries the log table by
     * task run id, sorts by log entry id and writes each message as an INFO event whatever its
     * stored level. The assert runs only with assertions enabled; otherwise a missing appender
     * fails on the next line and also ends in "".
     */
    public String getLogMessages(String clientId, String taskId) {
        if (log.isDebugEnabled()) log.debug("getLogMessages for clientId, taskId: " + clientId + "  " + taskId);
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setTaskId(taskId);
        logCall("FewsPiServiceImpl.getLogMessages", qParam);
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId);
        if (taskRunDescriptor == null) return "";
        try {
            LogEntriesTableSql sql = new LogEntriesTableSql.Builder().taskRunId(taskRunDescriptor.getId()).build();
            LogEntriesTableLogAppender logTableAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert logTableAppender != null;
            LogEntry[] logEntries = logTableAppender.getLogTable().getLogEntries(sql);
            LogEntry.sort(logEntries, false, LogEntryColumn.LOG_ENTRY_ID);
            StringWriter dest = new StringWriter();
            PiDiagnosticsWriter writer = new PiDiagnosticsWriter(dest, "logs");
            for (int i = 0; i < logEntries.length; i++) {
                writer.writeLogEvent(PiLogLevel.INFO, null, logEntries[i].getMessage());
            }
            writer.close();
            return dest.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * The data set comes from the client config by dataSetId. On a ValidationException only the
     * message is logged, without the stack trace, and null is returned.
     */
    public byte[] getModuleDataSet(String clientId, String dataSetId, String memberId, int version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setEnsembleId(memberId);
        qParam.setEnsembleMemberIndex(version);
        logCall("FewsPiServiceImpl.getModuleDataSet", qParam);
        try {
            return getWebServiceConfig(clientId).getModuleDataSet(dataSetId);
        } catch (ValidationException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * Same lookup as getModuleDataSet for the parameter set text, logging the full exception on
     * failure.
     */
    public String getModuleParameterSet(String clientId, String dataSetId, String memberId, int version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setEnsembleId(memberId);
        qParam.setEnsembleMemberIndex(version);
        logCall("FewsPiServiceImpl.getModuleParameterSet", qParam);
        try {
            return getWebServiceConfig(clientId).getModuleParameterSet(dataSetId);
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Like getAvailableStateTimes, but timeStep's millis pick one state from the current
     * main-ensemble run. An empty array is returned when the data set has no state module.
     * timeStep and clientId must be non-null.
     */
    public byte[] getModuleStateBinary(String clientId, String dataSetId, Date timeStep, String memberId, int version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setStartTime(timeStep);
        qParam.setEnsembleId(memberId);
        qParam.setEnsembleMemberIndex(version);
        logCall("FewsPiServiceImpl.getModuleStateBinary", qParam);
        try {
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            ModuleInstanceDescriptor moduleInstanceDescriptor = webServiceConfig.getStateModuleInstanceDescriptor(dataSetId);
            if (moduleInstanceDescriptor == null) return Clasz.bytes.emptyArray();
            // use latest state module run
            byte[] bytes = webServiceConfig.getModuleState(dataSetId, dataStore.getRuns().getModuleRunDescriptors()
                    .getCurrents().get(moduleInstanceDescriptor, Ensemble.ONLY_MAIN).getTaskRunDescriptor(), timeStep.getTime());
            return bytes;
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

   /**
    * Same time zero that reads and imports use for this client; with an environment it is the
    * environment's system time.
    */
   public Date getSystemTime(String clientId) {
       return new Date(getTimeZero(getTimeStep(clientId)));
    }

    /**
     * Requires an environment. The first call switches water coach mode on, and later calls only
     * move VirtualTime. The call is logged after the change, so logCall already sees the time set
     * and logs at debug. A null argument throws NullPointerException.
     */
    public void setSystemTime(Date waterCoachTime) {
        if (environment == null) throw new IllegalStateException("This method can not be called from headless " +
                                                                  "FewsPiService instance (FewsEnvironment == null)");
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setTimeZero(waterCoachTime);
        if (!VirtualTime.isWaterCoachTimeSet())  environment.setWaterCoachMode(true);
        VirtualTime.setWaterCoachTime(waterCoachTime.getTime());
        logCall("FewsPiServiceImpl.setSystemTime", qParam);
    }

    /**
     * Falls back to GMT, with an error logged, when the config fails validation or when clientId
     * is null (getWebServiceConfig then returns null); otherwise returns the configured time zone
     * id.
     */
    public String getTimeZoneId(String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        logCall("FewsPiServiceImpl.getTimeZoneId", qParam);
        FewsPiServiceConfig webServiceConfig;
        try {
            webServiceConfig = getWebServiceConfig(clientId);
        } catch (ValidationException e) {
            log.error(String.format("Error retrieving PiServiceConfig file of client id %s: %s!\n" +
                    "Returning default timezone GMT.", clientId, e.getMessage()));
            return TimeZoneUtils.GMT.getID();
        }
        if (webServiceConfig == null) {
            log.error(String.format("Invalid clientId %s! Returning default timezone GMT.", clientId));
            return TimeZoneUtils.GMT.getID();
        }
        return webServiceConfig.getGeneralInfo().getTimeZone().getID();
    }

    //
    //      time         08   09    10  11  12  13   14  15
    //                    |---------------------------|
    // -----------------  *---*-----*---*---*---*----*---* PlanFrom..To
    //           |                              |
    // ---------*-*-*-----------------*-*-*-----------     Retrieve..
    //
    // AvailableTimeSeries will start from PlanFrom and end with RetrieveTo
    //
    public String getTimeSeries(String clientId, String dataSetId, String taskId, Date plannedFrom, Date retrieveFrom,
                                Date retrieveTo, String[] parameterIds, String[] locationIds, String ensembleId, int version,
                                boolean showThresholds)  {
        // Returns the XML of a configured data set read between plannedFrom and retrieveTo around
        // retrieveFrom. When a task id is given it instead returns the XML stored for that task.
        // The result is serialized as PI 1.7 and optionally backed up.
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setTaskId(taskId);
        qParam.setStartTime(plannedFrom);
        qParam.setTimeZero(retrieveFrom);
        qParam.setEndTime(retrieveTo);
        qParam.setParameterIds(parameterIds);
        qParam.setLocationIds(locationIds);
        qParam.setEnsembleId(ensembleId);
        qParam.setEnsembleMemberIndex(version);
        qParam.setShowThresholds(showThresholds);
        logCall("FewsPiServiceImpl.getTimeSeries", qParam);
        // Any task id other than null or the literal text "null" short-circuits to the XML stored
        // by putTimeSeriesBinary. An unknown task gives null.
        if (taskId != null && !taskId.equals("null")) return taskTimeSeries.get(taskId);
        try {
            // plannedFrom and retrieveTo must be non-null, with DATE_NONE meaning open. A null
            // makes createTimeSeriesContent throw, and the catch below turns that into a logged
            // error and null.
            TimeSeriesExportContent timeSeriesExportContent = createTimeSeriesContent(clientId, dataSetId, plannedFrom, retrieveFrom, retrieveTo, parameterIds, locationIds, ensembleId, version, showThresholds);
            if (timeSeriesExportContent == null) return null;
            String xml = TextUtils.toString(timeSeriesExportContent, new PiTimeSeriesSerializer(PiVersion.VERSION_1_7),
                                     "pi service " + clientId + " " + dataSetId);
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            if (webServiceConfig != null && webServiceConfig.getGeneralInfo().isWriteToFile()) {
                writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, dataSetId, xml, null);
            }
            return xml;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Long.MIN_VALUE is returned when the store fails, so callers cannot tell a failure from a
     * data set without a time.
     */
    public long getDataSetCreationTime(String dataSetId, String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        logCall("FewsPiServiceImpl.getDataSetCreationTime", qParam);
        long creationTime = Long.MIN_VALUE;
        try {
            creationTime = dataStore.getRuns().getPiClientDataSets().getCreationTime(dataSetId, clientId);
        } catch (DataStoreException e) {
            log.error("Error when trying to retrieve dataset creationtime", e);
        }
        return creationTime;
    }

    /**
     * Returns "" when the store fails; a stored null description passes through unchanged.
     */
    public String getDescription(String DataSetId, String clientId) {
        String description = (String)"";
        try {
            description = dataStore.getRuns().getPiClientDataSets().getDescription(DataSetId, clientId);
        } catch (DataStoreException e) {
            log.error("Error when trying to retrieve dataset description", e);
        }
        return description;
    }

    /**
     * Delegates without going through logCall; store exceptions reach the caller.
     */
    public String[] getAllNodesWithDataset() {
        return dataStore.getRuns().getPiClientDataSets().getAllNodesWithDataSet() ;
    }

    public String[] getAllDataSetsIdsForNode(String segmentId, String dataSetId) {
        return dataStore.getRuns().getPiClientDataSets().getDataSetIdsForNode(dataSetId, segmentId);
    }

    /**
     * Returns the stored blob, or null after logging when the store fails.
     */
    public byte[] getDataSet(String dataSetId, String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        logCall("FewsPiServiceImpl.getDataSet", qParam);
        try {
            return dataStore.getRuns().getPiClientDataSets().getBlob(dataSetId, clientId);
        } catch (DataStoreException e) {
            log.error("Error when trying to get the dataSet with id:" + dataSetId + " and clientId:" + clientId, e);
        }
        return null;
    }

    /**
     * A store failure is only logged; the caller gets no signal.
     */
    public void deleteDataSet(String dataSetId, String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        logCall("FewsPiServiceImpl.deleteDataSet", qParam);
        try {
            dataStore.getRuns().getPiClientDataSets().deleteDataSet(dataSetId, clientId);
        } catch (DataStoreException e) {
            log.error("Error when trying to delete a dataset", e);
        }
    }

    // this method in this class does nothing
    private void markForDeletion(String dataSetId, String clientId) {
    }

    /**
     * Delegates without logging; this is the store's last modification time of its data sets.
     */
    public long getLastModificationTimeDataSets() {
        return dataStore.getRuns().getPiClientDataSets().getLastModificationTime();
    }

    /**
     * Only whether bytes are present is logged, not their content. Store errors are logged and
     * swallowed.
     */
    public void updateDataSet(String dataSetId, String description, byte[] bytes, String ensembleId, String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setSegmentId(ensembleId);
        qParam.setConfiguredId(dataSetId);
        qParam.setDescription(description);
        qParam.setHasBinaryContent(bytes != null && bytes.length > 0);
        logCall("FewsPiServiceImpl.updateDataSet", qParam);
        try {
            dataStore.getRuns().getPiClientDataSets().update(clientId, dataSetId, ensembleId, description, bytes);
        } catch (DataStoreException e) {
            log.error("Error when trying to update a dataset", e);
        }
    }

    /**
     * Adds a new data set under this instance's session and returns the id the store generated, or
     * null on a store error.
     */
    public String saveDataSet(String description, byte[] bytes, String ensembleId, String clientId) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setSegmentId(ensembleId);
        qParam.setDescription(description);
        qParam.setHasBinaryContent(bytes != null && bytes.length > 0);
        logCall("FewsPiServiceImpl.saveDataSet", qParam);
        try {
            return dataStore.getRuns().getPiClientDataSets().add(clientId, getSystemActivityDescriptor(), ensembleId, description, bytes)
                    .getDataSetId();
        } catch (DataStoreException e) {
            log.error("Error when trying to save a dataset", e);
            return null;
        }
    }

    /**
     * Flushes pending data set changes, then logs each deleted set and passes it to
     * markForDeletion. The deleted-set map is cleared last, so a failure part-way leaves the
     * entries for the next upload. Any exception is logged, not thrown.
     */
    public void uploadDataSets() {
        log.info("FewsPiServiceImpl.uploadDataSets");
        try {
            dataStore.getRuns().getPiClientDataSets().flush();
            Map<PiClientDataSetsKey, ?> deletedMap = dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets();
            for (Iterator<PiClientDataSetsKey> iterator = deletedMap.keySet().iterator(); iterator.hasNext(); ) {
                PiClientDataSetsKey piClientDataSetsKey = iterator.next();
                log.info("Deleted set" + piClientDataSetsKey.getDataSetId());
                markForDeletion(piClientDataSetsKey.getDataSetId(), piClientDataSetsKey.getClientId());
            }
            dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets().clear();
        } catch (Exception e) {
            log.error("Error while trying to upload the PiClientDataSets", e);
        }
    }

    /**
     * Returns only the binary event part of a data set export. Task ids other than null or "null"
     * are refused with null. Failures, including a serializer that produced no binary entry
     * (next() on an empty map), are logged and give null.
     */
    public byte[] getTimeSeriesBytes(String clientId, String dataSetId, String taskId, Date plannedFrom, Date retrieveFrom,
                                     Date retrieveTo, String[] parameterIds, String[] locationIds, String ensembleId,
                                     int version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setTaskId(taskId);
        qParam.setStartTime(plannedFrom);
        qParam.setTimeZero(retrieveFrom);
        qParam.setEndTime(retrieveTo);
        qParam.setParameterIds(parameterIds);
        qParam.setLocationIds(locationIds);
        qParam.setEnsembleId(ensembleId);
        qParam.setEnsembleMemberIndex(version);
        logCall("FewsPiServiceImpl.getTimeSeriesBytes", qParam);
        if (taskId != null && !taskId.equals("null")) {
            log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
            return null;
        }
        try {
            TimeSeriesExportContent timeSeriesExportContent = createTimeSeriesContent(clientId, dataSetId, plannedFrom, retrieveFrom, retrieveTo, parameterIds, locationIds, ensembleId, version, false);
            if (timeSeriesExportContent == null) return null;
            // Values flagged unreliable are written as missing values in the binary output.
            timeSeriesExportContent.setUnreliablesAsMissings(true);
            PiTimeSeriesSerializer piTimeSeriesSerializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
            piTimeSeriesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE);
            // The XML text goes to a StringWriter that is discarded; only the events routed to the
            // virtual output dir are kept.
            XMLStreamWriter exportStream = XmlUtils.createStreamWriter(new LineWriter(new StringWriter(),"pi service " + clientId + " " + dataSetId), "pi service " + clientId + " " + dataSetId);
            Map<String, byte[]> map = new HashMap<String, byte[]>(1);
            piTimeSeriesSerializer.setVirtualOutputDir(IOUtils.createVirtualOutputDir(map));
            piTimeSeriesSerializer.serialize(timeSeriesExportContent,
                    exportStream, dataSetId);
            // The virtual dir map receives the separate binary file, and the first entry is taken
            // as the result.
            byte[] bytes = map.values().iterator().next();

            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            if (webServiceConfig != null && webServiceConfig.getGeneralInfo().isWriteToFile()) {
                writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, dataSetId, null, bytes);
            }
            return bytes;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * @param locationIds ids of locations selected
     * @param version     PI version
     * @return A PI-XML document as a String.
     */
    public String getRatingCurves(String[] locationIds, String version) {
        // Builds a view at the default time zero with duplicate series removed and thresholds
        // visible, and takes the headers of all available rating curves. When locationIds is
        // non-empty those headers are narrowed to the listed locations. The export uses GMT and
        // NaN as missing value. A null or unknown version defaults to PI 1.10, and any failure
        // gives null.
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setLocationIds(locationIds);
        qParam.setVersion(version);
        logCall("FewsPiServiceImpl.getRatingCurves", qParam);
        try {
            RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(),
                    regionConfig, getTimeZero(getTimeStep(null)));
            timeSeriesView.setRemoveDuplicateTimeSeries(true);
            timeSeriesView.setThresholdsVisible(true);
            FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createAvailableRatingCurveHeaders();

            OneToOneIdMap exportIdMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
                    regionConfig.getQualifiers(), false);
            if (locationIds != null && locationIds.length > 0) {
                // With parameterIds null, createSubSets builds location-only external ids and maps
                // them through the one-to-one id map, narrowing by location only.
                TimeSeriesSets subSets = createSubSets(timeSeriesHeaders.getTimeSeriesSets(), exportIdMap, null, locationIds, null, -1);
                timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(subSets);
            }

            UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesView,
                    timeSeriesHeaders, TimeZoneUtils.GMT, null, unitConversions, exportIdMap, Float.NaN, "NaN", false, true, Collections.emptyMap(), FlagSourceColumn.NONE, true);

            PiVersion piVersion = PiVersion.get(version);
            if (piVersion == null) piVersion = PiVersion.VERSION_1_10;

            return TextUtils.toString(timeSeriesExportContent, new PiRatingCurveSerializer(piVersion), "pi_ratingcurves.xml");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Equivalent to calling the two-argument form with version "1.10".
     */
    public String getRatingCurves(String[] locationIds) {
        return getRatingCurves(locationIds, "1.10");
    }

    /**
     * Unlike getTimeSeriesForFilter, ids are resolved directly against the filter's sets, with no
     * client id map. Locations are looked up among those valid at timeZeroDate, and parameters
     * among the sets' parameters. Only headers are serialized, with a null or unknown version
     * giving 1.7. timeZeroDate must be non-null when locationIds is non-empty.
     */
    public String getTimeSeriesHeadersForFilter(String clientId, Date startTime, Date timeZeroDate, Date endTime, String filterId, String[] locationIds, String[] parameterIds, boolean useDisplayUnits, String version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setFilterId(filterId);
        qParam.setStartTime(startTime);
        qParam.setTimeZero(timeZeroDate);
        qParam.setEndTime(endTime);
        qParam.setParameterIds(parameterIds);
        qParam.setLocationIds(locationIds);
        qParam.setUseDisplayUnits(useDisplayUnits);
        qParam.setVersion(version);
        logCall("FewsPiServiceImpl.getTimeSeriesForFilter", qParam);
        TimeSeriesSets planned = getTimeSeriesSetsForFilterId(filterId);
        if (planned.equals(TimeSeriesSets.NONE)) return null;
        if (locationIds != null && locationIds.length > 0) {
            Location[] locations = new Location[locationIds.length];
            // Each id is looked up in this set; the lookup result is placed in the array as it is,
            // and the sets are then split per location at timeZeroDate.
            Locations set = planned.getLocations(timeZeroDate.getTime());
            for (int i = 0; i < locationIds.length; i++) locations[i] = set.get(locationIds[i]);
            planned = planned.createTimeSeriesSetPerLocation(LocationUtils.asList(locations), timeZeroDate.getTime());
        }
        if (parameterIds != null && parameterIds.length > 0 ) {
            Parameter[] parameters = new Parameter[parameterIds.length];
            Parameters set = planned.getParameters();
            for (int i = 0; i < parameterIds.length; i++) parameters[i] = set.get(parameterIds[i]);
            planned = planned.extractSubSets(ParameterUtils.asList(parameters));
        }
        try {
            // Thresholds are always read here; the view period is fixed only when both startTime
            // and endTime are given.
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZeroDate, endTime, planned, true);
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            TimeSeriesExportContent timeSeriesExportContent =  convertTimeSeriesArrayToXml("selectedTimeSeries", webServiceConfig, timeSeriesArrays, false, useDisplayUnits);
            if (timeSeriesExportContent == null) return null;

            PiVersion piVersion = PiVersion.get(version);
            if (piVersion == null) piVersion = PiVersion.VERSION_1_7;
            PiTimeSeriesSerializer piTimeSeriesSerializer = new PiTimeSeriesSerializer(piVersion);
            piTimeSeriesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
           return TextUtils.toString(timeSeriesExportContent, piTimeSeriesSerializer, "pi service " + filterId);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * A null filterId collects the sets of every filter, each together with its sub-filters. An
     * unknown id logs an error and returns the NONE sentinel. This method and
     * getTimeSeriesSetsForFilter call each other to walk the sub-filter tree.
     */
    private TimeSeriesSets getTimeSeriesSetsForFilterId(String filterId) {
        Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
        List<TimeSeriesSets> plannedTimeSeriesSets = new ArrayList<TimeSeriesSets>();
        if (filterId == null) {
            for (int i = 0; i < filters.size(); i++)  plannedTimeSeriesSets.add(getTimeSeriesSetsForFilter(filters.get(i)));
            return new TimeSeriesSets(plannedTimeSeriesSets.toArray(new TimeSeriesSets[plannedTimeSeriesSets.size()]));
        } else {
            Filter filter = filters.get(filterId);
            if (filter == null) {
                log.error(" Unknown filterId");
                return TimeSeriesSets.NONE;
            }
            return getTimeSeriesSetsForFilter(filter);
        }
    }

    /**
     * A null filter gives NONE. Otherwise the filter's own sets come first, followed by those of
     * each sub-filter id in iterator order, all combined into one TimeSeriesSets. An unknown
     * sub-filter id contributes NONE and logs an error.
     */
    private TimeSeriesSets getTimeSeriesSetsForFilter(Filter filter) {
        if (filter == null) return  TimeSeriesSets.NONE;
        ArrayList<TimeSeriesSets> plannedTimeSeriesSets = new ArrayList<TimeSeriesSets>();
        plannedTimeSeriesSets.add(filter.getTimeSeriesSets());
        Iterator iterator = filter.subFilterIterator();
        while(iterator.hasNext()) {
            String id = (String)iterator.next();
            plannedTimeSeriesSets.add(getTimeSeriesSetsForFilterId(id));
        }
        return new TimeSeriesSets(plannedTimeSeriesSets.toArray(new TimeSeriesSets[plannedTimeSeriesSets.size()]));
    }


    //
    //      time         08   09    10  11  12  13   14  15
    //                    |---------------------------|
    // -----------------  *---*-----*---*---*---*----*---* PlanFrom..To
    //           |                              |
    // ---------*-*-*-----------------*-*-*-----------     Retrieve..
    //
    // AvailableTimeSeries will start from PlanFrom and end with RetrieveTo
    //
    public String getTimeSeriesHeaders(String clientId, String dataSetId, String taskId, Date plannedFrom,
                                       Date retrieveFrom, Date retrieveTo, String[] parameterIds, String[] locationIds,
                                       String ensembleId, int version, boolean showThresholds) {
        // Header-only variant of getTimeSeries for the same time arguments, always serialized as
        // PI 1.7.
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setConfiguredId(dataSetId);
        qParam.setStartTime(plannedFrom);
        qParam.setTimeZero(retrieveFrom);
        qParam.setEndTime(retrieveTo);
        qParam.setParameterIds(parameterIds);
        qParam.setLocationIds(locationIds);
        qParam.setEnsembleId(ensembleId);
        qParam.setEnsembleMemberIndex(version);
        qParam.setShowThresholds(showThresholds);
        logCall("FewsPiServiceImpl.getTimeSeriesHeaders", qParam);
        // Here any non-null taskId is refused, including the text "null" that getTimeSeries and
        // getTimeSeriesBytes accept as no task.
        if (taskId != null) {
            log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
            return null;
        }
        try {
            TimeSeriesExportContent timeSeriesExportContent = createTimeSeriesContent(clientId, dataSetId, plannedFrom, retrieveFrom, retrieveTo, parameterIds, locationIds,ensembleId, version, showThresholds);
            if (timeSeriesExportContent == null) return null;
            PiTimeSeriesSerializer piTimeSeriesSerializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
            piTimeSeriesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
            return TextUtils.toString(timeSeriesExportContent, piTimeSeriesSerializer, "clientId=" + clientId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * startTime and endTime must be non-null, with DATE_NONE meaning open. clientId must be
     * non-null too, because readTimeSeries dereferences the config, and that failure is not among
     * the caught exceptions. A ValidationException gives null.
     */
    private TimeSeriesExportContent createTimeSeriesContent(String clientId, String dataSetId, Date startTime, Date timeZero,
                                              Date endTime, String[] parameterIds, String[] locationIds,
                                              String ensembleId, int version, boolean showThresholds) {
        if (startTime.equals(DATE_NONE)) startTime = null;
        if (endTime.equals(DATE_NONE)) endTime = null;
        try {
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            TimeSeriesArrays timeSeriesArrays =  readTimeSeries(webServiceConfig, dataSetId,
                    startTime,  timeZero,  endTime,  parameterIds,  locationIds, ensembleId, version, showThresholds);
            return  convertTimeSeriesArrayToXml(dataSetId, webServiceConfig, timeSeriesArrays, false, false);
        } catch (ValidationException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Starts from NaN as missing value, omitted missing values, no id map and no unit conversion.
     * A client config replaces the missing value, the omit flag and convertDatum for dataSetId,
     * and supplies the export id map and conversions. Display units apply only when the config
     * gives no export conversions and the caller asks for them. A null id map becomes one-to-one
     * over the default region. The missing text comes from Float.toString, so NaN gives "NaN" and
     * -999 gives "-999.0".
     */
    private TimeSeriesExportContent convertTimeSeriesArrayToXml(String dataSetId, FewsPiServiceConfig webServiceConfig, TimeSeriesArrays timeSeriesArrays, boolean convertDatum, boolean useDisplayUnits) {
        if (timeSeriesArrays == null) return null;
        float missingValue = Float.NaN;
        boolean omitMissingValues = true;
        IdMap exportIdMap = null;
        UnitConversions exportUnitConversions = null;
        if (webServiceConfig != null) {
            missingValue = webServiceConfig.getMissingValue(dataSetId);
            omitMissingValues = webServiceConfig.isOmitMissingValues(dataSetId);
            convertDatum = webServiceConfig.isConvertDatum(dataSetId);
            GeneralConfig generalInfo = webServiceConfig.getGeneralInfo();
            exportIdMap = generalInfo.getExportIdMap();
            exportUnitConversions = generalInfo.getExportUnitConversions();
        }
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();

        if(exportUnitConversions == null && useDisplayUnits){
           exportUnitConversions = regionConfig.getParameters().getConfigUnitConversions();
        }
        if (exportIdMap == null) {
            exportIdMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
                    regionConfig.getQualifiers(), false);
        }
        return new TimeSeriesExportContent(
                timeSeriesArrays, TimeZoneUtils.GMT, null, regionConfig.getCustomFlagSources(),
                regionConfig.getFlagSourceColumns(), exportUnitConversions,
                exportIdMap, missingValue, Float.toString(missingValue), convertDatum, omitMissingValues);
    }

    /**
     * Returns null when the data set has no sets or when narrowing leaves none; the second case
     * also logs a warning listing the filters. Ids are mapped through the config's export id map,
     * or matched directly when that map is null.
     */
    private TimeSeriesArrays readTimeSeries(FewsPiServiceConfig webServiceConfig, String dataSetId, Date startTime, Date timeZero,
                                            Date endTime, String[] parameterIds, String[] locationIds,
                                            String ensembleId, int version, boolean showThresholds) {
        TimeSeriesSets planned = webServiceConfig.getTimeSeriesSets(dataSetId);
        if (planned.equals(TimeSeriesSets.NONE)) return null;
        TimeSeriesSets actual = createSubSets(planned, webServiceConfig.getGeneralInfo().getExportIdMap(), parameterIds, locationIds, ensembleId, version);
        if (actual.isEmpty()) {
           logNoTimeSerieSets(dataSetId, parameterIds, locationIds, ensembleId, version);
            return null;
        }
        return readTimeSeriesArrays(startTime, timeZero, endTime, actual, showThresholds);
    }

    /**
     * When both start and end are given, the period is converted to offsets from time zero and
     * turned back into a period at that same time zero, and it then always overrules the view.
     * Otherwise the NEVER period is set without forcing it. A failure, including a null timeZero,
     * is logged and gives null.
     */
    private TimeSeriesArrays readTimeSeriesArrays(Date startTime, Date timeZero, Date endTime, TimeSeriesSets subSetSets, boolean showThresholds) {
        try {
            RelativePeriod vp = RelativePeriod.NEVER;
            boolean fixed = false;
            if (startTime != null && endTime != null) {
                try {
                    vp = new Period(startTime, endTime).toRelativePeriod(timeZero.getTime());
                    fixed = true;
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    vp = RelativePeriod.NEVER;
                }
            }
            long currentTime = timeZero.getTime();
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig().getDefaultRegionConfig(), currentTime);
            timeSeriesView.setOverrulingViewPeriod(vp.getPeriod(currentTime));
            timeSeriesView.setOverruleViewPeriodAlways(fixed);
            timeSeriesView.setThresholdsVisible(showThresholds);
            return timeSeriesView.read(subSetSets);
        } catch (Exception ioe) {
            log.error(ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Builds one warning line. For example, data set "ds" with parameter ids {"H"} and no
     * locations or ensemble logs "Could not find matching timeseries set for TimeSeriesSet id ds
     * filtered for parameter ids: H ".
     */
    private static void logNoTimeSerieSets(String dataSetId, String[] parameterIds, String[] locationIds,
                                           String ensembleId, int version) {
        final StringBuilder sb = new StringBuilder(String.format("Could not find matching timeseries set for " +
                        "TimeSeriesSet id %s filtered for ", dataSetId));
        if (parameterIds!=null) {
            sb.append("parameter ids: ");
            for (String id : parameterIds) sb.append(id).append(' ');
        }
        if (locationIds!=null) {
            sb.append("location ids: ");
            for (String id : locationIds) sb.append(id).append(' ');
        }
        if (ensembleId !=null) sb.append("ensemble member :").append(new EnsembleMember(ensembleId, version));
        log.warn(sb);
    }

    /**
     * Re-logs each diagnostic from the client's pi_diag XML under a "Manual." prefix. Levels 0 and
     * 1 go to error, 2 to warn, and 3 and 5 to info. Any other level, such as 4, is logged only
     * when debug is enabled. The table appender is then flushed. A null xml throws from the
     * StringReader, which is not caught.
     */
    public void putLogMessage(String clientId, String xml) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setHasXmlContent(xml != null && xml.length() > 0);
        logCall("FewsPiServiceImpl.puLogMessage", qParam);
        if (log.isDebugEnabled()) log.debug("putLogMessage (pi_diag.xml), clientId=" + clientId);
        try {
            StringReader stringReader = new StringReader(xml);
            PiDiagnosticsReader diagnosticsReader = new PiDiagnosticsReader(stringReader,  "logs.xml");
            while (diagnosticsReader.next()) {
                PiLogLevel level =  diagnosticsReader.getLevel();
                switch (level.getLevel()) {
                    case 0:
                        log.error("Manual.Fatal:" + diagnosticsReader.getMessage());
                        break;
                    case 1:
                        log.error("Manual.Error:" + diagnosticsReader.getMessage());
                        break;
                    case 2:
                        log.warn("Manual.Warn:" + diagnosticsReader.getMessage());
                        break;
                    case 3:
                        log.info("Manual.Info:" + diagnosticsReader.getMessage());
                        break;
                    case 5:
                        log.info("Manual.SystemInfo:" + diagnosticsReader.getMessage());
                        break;
                    default:
                        if (log.isDebugEnabled()) log.debug("Manual.Debug:" + diagnosticsReader.getMessage());
                }
            }
            LogEntriesTableLogAppender tableAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert tableAppender != null;
            tableAppender.flush();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Only stamps the time of the latest flush request; the handler flush itself is done by the
     * import methods before calling this.
     */
    private void flush() {
        lastFlushRequestTime = System.currentTimeMillis();
    }

    /**
     * The three put operations for module data sets, parameter sets and states always throw.
     */
    public void putModuleDataSet(String clientId, String taskId, String dataSetId, byte[] bytes, Date plannedFrom, Date retrieveFrom, String ensembleId, int version) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void putModuleParameterSet(String clientId, String taskId, String dataSetId, String moduleParameterSet, Date plannedFrom, Date retrieveFrom, String ensembleId, int version) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void putState(String clientId, String dataSetId, String stateId, String reason, byte[] bytes, String ensembleId, int version) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * XML-only import, equivalent to putTimeSeriesBinary without binary content.
     */
    public void putTimeSeries(String clientId, String taskId, String dataSetId, String timeSeriesXml, String ensembleId, int version) {
        putTimeSeriesBinary(clientId, taskId, dataSetId, timeSeriesXml, null, ensembleId, version);
    }

    /**
     * With a task id, the XML is only stored for getTimeSeries and not imported, and bytes are
     * dropped with a warning. Otherwise the client config must exist, and a data set without sets
     * returns silently. The backup is written before parsing, so it exists even when the import
     * fails. All errors are logged and swallowed.
     */
    public void putTimeSeriesBinary(String clientId, String taskId, String dataSetId, String timeSeriesXml, byte[] bytes, String ensembleId, int version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setTaskId(taskId);
        qParam.setConfiguredId(dataSetId);
        qParam.setHasBinaryContent(bytes != null && bytes.length > 0);
        qParam.setHasXmlContent(timeSeriesXml != null && timeSeriesXml.length() > 0);
        qParam.setEnsembleId(ensembleId);
        qParam.setEnsembleMemberIndex(version);
        logCall("FewsPiServiceImpl.putTimeSeriesBinary", qParam);
        if (taskId != null) {
            if (bytes != null) log.warn("Use the method 'putTimeSeries' to store the Task timeseries !");
            taskTimeSeries.put(taskId, timeSeriesXml);
            return;
        }
        try {
            FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
            TimeSeriesSets plannedTimeSeriesSets =  webServiceConfig.getTimeSeriesSets(dataSetId);
            if (plannedTimeSeriesSets.equals(TimeSeriesSets.NONE)) return;
            // Discard its view period
            plannedTimeSeriesSets = plannedTimeSeriesSets.createWithViewPeriod(RelativePeriod.NEVER);
            IdMap idMap = webServiceConfig.getGeneralInfo().getImportIdMap();
            if (webServiceConfig.getGeneralInfo().isWriteToFile()) {
                writeToFile(webServiceConfig.getGeneralInfo().getImportDir(), clientId, dataSetId, timeSeriesXml, bytes);
            }
            // The import view's time zero is the same client time zero used by getSystemTime.
            long currentTime = getSystemTime(clientId).getTime();
            TimeSeriesView timeSeriesView =  dataStore.createTimeSeriesView(getSystemActivityDescriptor(),
                    dataStore.getConfig().getDefaultRegionConfig(), currentTime);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setOverrulingViewPeriod(plannedTimeSeriesSets.getRelativePeriod().getPeriod(currentTime));
            // The narrowed sets decide only whether the import goes ahead; the handler still
            // receives the full planned sets.
            TimeSeriesSets actual = createSubSets(plannedTimeSeriesSets, idMap, null, null, ensembleId, version);
            if (actual.isEmpty()) {
                logNoTimeSerieSets(dataSetId, null, null, ensembleId, version);
                return;
            }
            TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
            try {
                importContentHandler.setTimeSeriesSets(plannedTimeSeriesSets);
                importContentHandler.setUnitConversions(webServiceConfig.getGeneralInfo().getImportUnitConversions());
                importContentHandler.setIdMap(webServiceConfig.getGeneralInfo().getImportIdMap());
                Map<Parameter, String> externalUnits = webServiceConfig.getExternalUnits(dataSetId);
                if (externalUnits != null) importContentHandler.setOverrulingUnits(externalUnits);
                if (webServiceConfig.getGeneralInfo().getTimeZone() != null)
                    importContentHandler.setDefaultTimeZone(webServiceConfig.getGeneralInfo().getTimeZone());
                importContentHandler.setConvertDatum(webServiceConfig.isConvertDatum(dataSetId));
                EnsembleMember em = null;
                // An overruling member is set only when ensembleId is given and version is 0 or
                // more; otherwise null is passed.
                if (ensembleId != null && version > -1) em = new EnsembleMember(ensembleId, version);
                importContentHandler.setOverrulingEnsembleMember(em);
                PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
                String systemId = "pi service " + clientId + " " + dataSetId;
                LineReader eventFile = new LineReader(new StringReader(timeSeriesXml), systemId);
                if (bytes != null) {
                    Map<String, byte[]> map = new HashMap<String, byte[]>();
                    // The binary is registered under the system id with a bin extension, the path
                    // the parser derives for the XML's companion file.
                    String binPath = FileUtils.getPathWithOtherExtension(systemId, "bin");
                    map.put(binPath, bytes);
                    piTimeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(map));
                }
                XMLStreamReader xmlStreamReader = XmlUtils.createStreamReader(eventFile, systemId);
                try {
                    piTimeSeriesParser.parse(xmlStreamReader, systemId, importContentHandler);
                } finally {
                    // The stream reader is closed before the handler's finally block runs.
                    xmlStreamReader.close();
                }
            } finally {
                // Flush and close run even when parsing fails, so values already parsed are still
                // stored; flush() then stamps the request time.
                importContentHandler.flush();
                importContentHandler.close();
                flush();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Steps: consume the reservation; check the workflow; pick the cardinal step from the workflow
     * or the client; snap time zero, forecast end and warm-start begin to that step; choose cold
     * or warm state; attach a what-if scenario; dispatch. An unknown workflow returns null after
     * the reservation is already gone. Example: time zero 12:00 and plannedFrom 02:00 give
     * warmStartDuration of -36,000,000 ms, so the warm state window runs from -10 hours to 0.
     */
    public String runTask(String clientId, String taskId, String workflowId, Date plannedFrom, Date retrieveFrom,
                          Date retrieveTo, String coldStartId, String localScenarioId, String initials, String description)  {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setTaskId(taskId);
        qParam.setWorkflowId(workflowId);
        qParam.setStartTime(plannedFrom);
        qParam.setTimeZero(retrieveFrom);
        qParam.setEndTime(retrieveTo);
        qParam.setColdStateId(coldStartId);
        qParam.setWhatIfId(localScenarioId);
        qParam.setUserId(initials);
        qParam.setDescription(description);
        logCall("FewsPiServiceImpl.runTask", qParam);
        long warmStartDuration = 0;
        TaskProperties taskProperties;
        synchronized (this) {
            // Removing under the lock frees the reserved id; an id that was never reserved just
            // gives null here.
            taskProperties = taskMap.remove(taskId);
        }
        WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            log.warn("Unknown workflowid provided: " + workflowId);
            return null;
        }

        if (taskProperties == null) {
            taskProperties = new TaskProperties(workflowDescriptor);
        } else {
            taskProperties.setWaitWhenAlreadyRunning(workflowDescriptor.isWaitWhenAlreadyRunning());
        }
        TimeStep cardinalTimeStep = workflowDescriptor.getCardinalTimeStep() == null ? getTimeStep(clientId) : workflowDescriptor.getCardinalTimeStep();
        Date tz;
        // Without retrieveFrom, time zero is the current time zero for the step; otherwise
        // retrieveFrom is snapped back onto the step by getValidTime.
        if(retrieveFrom == null) {
            tz = new Date(getTimeZero(cardinalTimeStep));
        } else {
            tz = getValidTime(retrieveFrom, cardinalTimeStep);
        }

        SingleTask taskType = new SingleTask(tz);
        taskProperties.setUserId(initials);
        taskProperties.setDescription(description);
        taskProperties.setTaskType(taskType);
        // DateUtils.YEAR3000 counts as no end. Otherwise the length is the span to the snapped
        // retrieveTo, so 12:00 to 18:00 gives 21,600,000 ms, and an end before time zero gives 0.
        if (retrieveTo != null && retrieveTo.getTime() != DateUtils.YEAR3000) {
            taskProperties.setForecastLength(getDuration(tz, getValidTime(retrieveTo, cardinalTimeStep)));
        }
        // DateUtils.YEAR1000 counts as no start, which leaves the workflow's own state selection
        // untouched.
        if (plannedFrom != null && plannedFrom.getTime() != DateUtils.YEAR1000 ) {
            warmStartDuration = -getDuration(getValidTime(plannedFrom, cardinalTimeStep), tz);
            String trimToNull = coldStartId == null  ? null : TextUtils.trimToNull(coldStartId);
            if (trimToNull != null) {
                String defaultGroupId = dataStore.getConfig().getDefaultRegionConfig().getColdStateGroups().getDefaultGroup().getId();
                // A cold state id equal to the default cold state group id is passed as null; any
                // other non-blank id is passed as it stands.
                String configuredColdStateId = TextUtils.equals(trimToNull, defaultGroupId) ? null : trimToNull;
                taskProperties.setStateSelection(new ColdStateSelection(configuredColdStateId, warmStartDuration, true));
            } else  {
                taskProperties.setStateSelection(new WarmStateSelection(new RelativePeriod(warmStartDuration, 0L)));
            }
        }
        String scenarioId = localScenarioId == null ? null : TextUtils.trimToNull(localScenarioId);
        if (scenarioId != null) {
            // The scenario lookup ignores case. An unknown scenario only logs a warning, and the
            // task still runs without one.
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = dataStore.getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(scenarioId);
            if (whatIfScenarioDescriptor != null) taskProperties.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
            else log.warn("Unknown scenarioId provided " + scenarioId);
        }
        taskProperties.setMakeForecastCurrent(workflowDescriptor.isAutoApprove());
        return dispatchTask(taskProperties);
    }

    /**
     * Returns 0 when either date is null or from is after until, otherwise the difference in ms;
     * 08:00 to 09:30 gives 5,400,000.
     */
    private static long getDuration(final Date from, final Date until) {
        if (from == null || until == null) return 0;
        final long fromMillis = from.getTime();
        final long untilMillis = until.getTime();
        if (fromMillis > untilMillis) return 0;
        return untilMillis - fromMillis;
    }

    /**
     * Waits until the run task is finished.
     *
     * @return true if succesfull, false if unsuccesfull or timed out
     */
    public boolean waitForTask(String clientId, String taskId, int timeOut)  {
        // Two polling phases share one budget of timeOut ms. The first waits for a task run to
        // appear, the second for its status to complete, checking once per second. With timeOut
        // 2500 the budget is exceeded after the third sleep (3000 > 2500), so the call gives up
        // after about three seconds. An interrupted sleep is logged and adds no time. Success
        // means completed with a status other than TERMINATED.
        TaskRunDescriptor taskRun;
        int timeSpend = 0;
        while ((taskRun = getTaskRunDescriptor(taskId)) == null) {
            try {
                Thread.sleep(1000);
                timeSpend += 1000;
                if (timeSpend > timeOut) return false;
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
        }
        while (!taskRun.getStatus().isCompleted()) {
            try {
                Thread.sleep(1000);
                timeSpend += 1000;
                taskRun = getTaskRunDescriptor(taskId);
                if (timeSpend > timeOut) return false;
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
        }
        return !taskRun.getStatus().getId().equals(TaskRunStatus.TERMINATED.getId());
    }

    /**
     * The clientId plays no part in the id; the reservation stays in taskMap until runTask removes
     * it.
     */
    public String createTask(String clientId) {
       return getUniekTaskId();
    }

    /**
     * Builds the session id, an underscore and a counter padded to 7 digits. It takes the first
     * value, counting up from 0, that neither the store's task descriptors nor taskMap already
     * hold. For session "S1" with S1_0000000 and S1_0000001 taken it returns S1_0000002. Counts of
     * 10,000,000 and above keep their 8 or more digits unpadded. Each call scans from 0 again.
     */
    private synchronized String getUniekTaskId()  {
        String taskId = systemActivityDescriptor.getId() + "_";
        boolean unique = false;
        TaskDescriptors taskDescriptors = dataStore.getRuns().getTaskDescriptors();
        int count = 0;
        String nrString = null;
        String uniekTaskId = null;
        while (!unique) {
            nrString = Integer.toString(count);
            int length = nrString.length();
            int defaultLength = 7;
            if (length < defaultLength) {
                // Left-pads with zeros, so count 42 becomes five '0' characters followed by "42",
                // giving "0000042".
                char[] chars = new char[defaultLength];
                for (int i = 0; i < defaultLength - length; i++) chars[i] = '0';
                nrString.getChars(0, length, chars, defaultLength - length);
                nrString = new String(chars);
            }
            uniekTaskId = taskId + nrString;
            // reserved ids are stored with a null value, so check the key
            unique = taskDescriptors.get(uniekTaskId) == null && !taskMap.containsKey(uniekTaskId);
            count++;
        }
        taskMap.put(uniekTaskId, null);
        return uniekTaskId;
    }

    /**
     * The region config is unmarshalled afresh for every dispatch. The IFD activity type is passed
     * only when runIfdTasks is set. Returns the dispatched task's id, or null after logging a
     * dispatcher error.
     */
    private String dispatchTask(final TaskProperties taskProperties) {
        try {
            RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
            return getTaskDispatcher().dispatch(taskProperties, runIfdTasks ? SystemActivityType.IFD : null, regionConfig).getId();
        } catch (TaskDispatcherException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns null for a null clientId, and the cached config when present. A freshly unmarshalled
     * config is cached, and its backup dirs are checked once and logged at that moment. When
     * unmarshalling yields null, a new all-null config is returned and not cached. A
     * ValidationException reaches the caller.
     */
    private FewsPiServiceConfig getWebServiceConfig(String clientId) throws ValidationException {
        if (clientId == null) return null;
        PiClientDescriptor descriptor = new PiClientDescriptor(clientId);
        if (configMap.get(descriptor.getId()) != null) return configMap.get(descriptor.getId());
        FewsPiServiceConfig fewsPiserviceConfig = FewsPiServiceConfig.unmarshall(descriptor, dataStore);
        if (fewsPiserviceConfig != null) {
            configMap.put(descriptor.getId(), fewsPiserviceConfig);
            if (fewsPiserviceConfig.getGeneralInfo().isWriteToFile()) {
                File importDir = fewsPiserviceConfig.getGeneralInfo().getImportDir();
                if (importDir != null && importDir.exists()) {
                    log.info("Writing all incoming PI-XML messages to backup dir " + importDir.getAbsolutePath());
                } else {
                    String absolutePath = importDir ==null?"null" :importDir.getAbsolutePath();
                    log.warn("Can not write incoming PI-XML messages to backup dir. ExportDir not defined or does not exist: " + absolutePath);
                }
                File exportDir = fewsPiserviceConfig.getGeneralInfo().getExportDir();
                if (exportDir != null && exportDir.exists()) {
                    log.info("Writing all outgoing PI-XML messages to backup dir " + exportDir.getAbsolutePath());
                } else {
                    String absolutePath = exportDir == null ? "null" :exportDir.getAbsolutePath();
                    log.warn("Can not write outgoing PI-XML messages to backup dir. ExportDir not defined or does not exist: " + absolutePath);
                }
            }
            return fewsPiserviceConfig;
        }
         return new FewsPiServiceConfig(null, null, null, null, null, null, null, null,null, null);
    }

    /**
     * Returns the first task run of the task, or null when the task or its run is not in the
     * store; the misses are logged only at debug.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskId) {
        TaskDescriptors taskDescriptors = dataStore.getRuns().getTaskDescriptors();
        TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
        if (taskDescriptor == null) {
            if (log.isDebugEnabled()) log.debug("No TaskDescriptor defined for taskId : " + taskId);
            return null;
        }
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
        if (taskRunDescriptor == null) {
            if (log.isDebugEnabled()) log.debug("No TaskRunDescriptor defined for TaskDescriptor : " + taskDescriptor.getId());
        }
        return taskRunDescriptor;
    }

    /**
     * Collects Location and Parameter objects from the ids, through the id map when one is given,
     * otherwise by direct region lookup that skips unknown ids. Only a dimension whose id array is
     * non-null is narrowed, so null leaves it open while an empty array keeps nothing. A non-null
     * ensembleId then keeps only sets of that ensemble. A memberIndex of 0 or more reduces each
     * set to that one member and drops sets lacking it. Example: ensemble "E", member 3, a set
     * with members 0 to 9 becomes a set selecting only member 3.
     */
    private TimeSeriesSets createSubSets(TimeSeriesSets timeSeriesSets, final IdMap exportIdMap, final String[] parameterIds,
                                         final String[] locationIds, final String ensembleId , final int memberIndex) {
        Set<Location> locations = new HashSet<Location>();
        Set<Parameter> parameters = new HashSet<Parameter>();
        Locations availableLocations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        Parameters availableParameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();
        if (exportIdMap != null) {
            ExternalIds externalIds = createExternalIds(parameterIds, locationIds, ensembleId, memberIndex);
            InternalIds internalIds = new InternalIds();
            for (int i = 0; i < externalIds.size(); i++) {
                ExternalId externalId = externalIds.get(i);
                InternalIds uncheckiInternalIds = new InternalIds();
                // Each external id can map to several internal ids, and all of them are collected.
                exportIdMap.toInternal(externalId, uncheckiInternalIds);
                internalIds.add(uncheckiInternalIds);
            }
            for (int i = 0; i < internalIds.size(); i++) {
                locations.add(internalIds.get(i).getLocation());
                parameters.add(internalIds.get(i).getParameter());
            }
        } else {
            if (locationIds != null) {
                for (String locationId : locationIds) {
                    Location availableLocation = availableLocations.get(locationId);
                    if (availableLocation != null) locations.add(availableLocation);
                }
            }
            if (parameterIds != null) {
                for (String parameterId : parameterIds) {
                    Parameter availableParameter = availableParameters.get(parameterId);
                    if (availableParameter != null) parameters.add(availableParameter);
                }
            }
        }
        TimeSeriesSets subSet = timeSeriesSets;
        if (locationIds != null) {
            long currentTime = System.currentTimeMillis();
            // Sets are split per location at the wall clock, keeping only region locations among
            // those collected above.
            subSet = subSet.createTimeSeriesSetPerLocation(availableLocations.retainAll(locations), currentTime);
        }

        if (parameterIds != null) subSet = subSet.extractSubSets(ParameterUtils.asList(parameters));

        if(ensembleId == null) return subSet;
        List<TimeSeriesSet> ensembleSets = new ArrayList<TimeSeriesSet>();
        for(int i = 0; i < subSet.size(); i++) {
            TimeSeriesSet set = subSet.get(i);
            EnsembleSelection ensembleSelection = set.getEnsembleSelection();
            if(ensembleId.equals(ensembleSelection.getEnsembleId())) {
                if(memberIndex > -1) {
                    if(ensembleSelection.containsMemberIntId(memberIndex))
                        ensembleSets.add(set.createForEnsembleSelection(new EnsembleSelection(ensembleId, IntRange.create(memberIndex))));
                } else {
                    ensembleSets.add(set);
                }
            }
        }
        return new TimeSeriesSets(ensembleSets);
    }

    /**
     * With both arrays given it builds one external id per parameter and location pair, so 2
     * parameters and 3 locations give 6. With one array it builds one per id, and with neither the
     * result is empty. memberIndex is stored as text, so -1 becomes "-1".
     */
    private static ExternalIds createExternalIds(final String[] parameterIds, final String[] locationIds, final String ensembleId, final int memberIndex) {
        ExternalIds externalIds  = new ExternalIds();
        if (parameterIds != null && locationIds != null) {
            for (int i = 0; i < parameterIds.length; i++) {
                for (int j = 0; j < locationIds.length; j++) {
                    ExternalId externalId = externalIds.add();
                    externalId.setParameterId(parameterIds[i]);
                    externalId.setEnsembleId(ensembleId);
                    externalId.setEnsembleMemberId(String.valueOf(memberIndex));
                    externalId.setLocationId(locationIds[j]);
                }
            }
            return externalIds;
        }
        if (parameterIds == null && locationIds != null) {
            for (int i = 0; i < locationIds.length; i++) {
                ExternalId externalId = externalIds.add();
                externalId.setLocationId(locationIds[i]);
                externalId.setEnsembleId(ensembleId);
                externalId.setEnsembleMemberId(String.valueOf(memberIndex));
            }
        } else if (parameterIds != null) {
            for (int j = 0; j < parameterIds.length; j++) {
                ExternalId externalId = externalIds.add();
                externalId.setParameterId(parameterIds[j]);
                externalId.setEnsembleId(ensembleId);
                externalId.setEnsembleMemberId(String.valueOf(memberIndex));
            }
        }
        return externalIds;
    }

    /**
     * The parameter must exist in the default region or this throws NullPointerException. Each
     * value goes through its group's display unit conversion into a new array of the same length.
     */
    public float[] convertToDisplayUnitValue(String parameterId, float[] parameterValues) {
        Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        float[] result = new float[parameterValues.length];
        for (int i = 0; i < result.length; i++) {
            float value = parameterValues[i];
            result[i] = parameter.getGroup().getDisplayUnitConversion().convert(value);
        }
        return result;
    }

    /**
     * Reverse of convertToDisplayUnitValue using invertConvert, with the same requirement that the
     * parameter exists.
     */
    public float[] inverseConvertToDisplayUnitValue(String parameterId, float[] parameterValues) {
        Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        float[] result = new float[parameterValues.length];
        for (int i = 0; i < result.length; i++) {
            float value = parameterValues[i];
            result[i] =   parameter.getGroup().getDisplayUnitConversion().invertConvert(value);
        }
        return result;
    }


    /**
     * The parameter must exist in the default region; the unit comes from its parameter group.
     */
    public String getDisplayUnit(String parameterId) {
        Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        return parameter.getGroup().getDisplayUnit();
    }

    /**
     * Imports XML into the union of all leaf filters' sets. A constraint-based leaf filter stops
     * the import before anything is read. With a clientId, the config supplies unit conversions,
     * time zone and id map, falling back to a one-to-one map over the filters' locations and
     * parameters. Without one, that one-to-one map and the region's unit conversions are used. A
     * ValidationException only warns and the import goes on without them. Parse errors are logged,
     * and the handler is always flushed and closed.
     */
    public void putTimeSeriesForFilters(String clientId, String timeSeriesXml, byte[] bytes, boolean convertDatum) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setHasBinaryContent(bytes != null && bytes.length > 0);
        qParam.setHasXmlContent(timeSeriesXml != null && timeSeriesXml.length() > 0);
        qParam.setConvertDatum(convertDatum);
        logCall("FewsPiServiceImpl.putTimeSeriesBinary", qParam);
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        Filters filters = regionConfig.getFilters();
        TimeSeriesSets planned = getTimeSeriesSets(filters);
        // Null means a constraint-based filter was found, and the error has already been logged by
        // getTimeSeriesSets.
        if(planned == null) return;
        // Discard view period
        planned = planned.createWithViewPeriod(RelativePeriod.NEVER);
        long currentTime = getTimeZero(getTimeStep(clientId));
        TimeSeriesView timeSeriesView;
        try {
            timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig().getDefaultRegionConfig(), currentTime);
        } catch (DataStoreException e) {
            log.error(e.getMessage(),e);
            return;
        }
        TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
        importContentHandler.setTimeSeriesSets(planned);
        importContentHandler.setConvertDatum(convertDatum);
        Locations locations = planned.getLocations(System.currentTimeMillis());
        Parameters parameters = planned.getParameters();
        if (clientId != null) {
            try {
                FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
                importContentHandler.setUnitConversions(webServiceConfig.getGeneralInfo().getImportUnitConversions());
                IdMap idMap = webServiceConfig.getGeneralInfo().getImportIdMap();
                if (idMap == null) idMap = new OneToOneIdMap(regionConfig.getLocations(), locations, regionConfig.getParameters(),
                            parameters, regionConfig.getQualifiers(), false);
                importContentHandler.setIdMap(idMap);
                if (webServiceConfig.getGeneralInfo().getTimeZone() != null) {
                    importContentHandler.setDefaultTimeZone(webServiceConfig.getGeneralInfo().getTimeZone());
                }
                if (webServiceConfig.getGeneralInfo().isWriteToFile()) {
                    // The backup file takes its name from the first filter's id, whichever filters
                    // the XML touches.
                    Filter filter = filters.get(0);
                    String filterId = null;
                    if (filter != null) filterId = filter.getId();
                    writeToFile(webServiceConfig.getGeneralInfo().getImportDir(), clientId, filterId, timeSeriesXml, bytes);
                }
            } catch (ValidationException e) {
                log.warn("Error thrown while reading PiServiceConfiguration for clientId " + clientId, e);
            }

        } else {
            importContentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), locations, regionConfig.getParameters(),
                    parameters, regionConfig.getQualifiers(), false));
            importContentHandler.setUnitConversions(regionConfig.getParameters().getConfigUnitConversions());
        }
        PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();
        String systemId = "pi service";
        LineReader eventFile = new LineReader(new StringReader(timeSeriesXml), systemId);
        if (bytes != null) {
            Map<String, byte[]> map = new HashMap<String, byte[]>();
            String binPath = FileUtils.getPathWithOtherExtension(systemId, "bin");
            map.put(binPath, bytes);
            piTimeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(map));
        }
        try {
            XMLStreamReader xmlStreamReader = XmlUtils.createStreamReader(eventFile, systemId);
            try {
                piTimeSeriesParser.parse(xmlStreamReader, systemId, importContentHandler);
            } finally {
                xmlStreamReader.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            importContentHandler.flush();
            importContentHandler.close();
            flush();
        }
    }

    /**
     * Filters with sub-filters are skipped, so only leaf filters contribute their own sets. The
     * first constraint-based leaf logs an error and returns null for the whole call.
     */
    private static TimeSeriesSets getTimeSeriesSets(Filters filters) {
        List<TimeSeriesSets> plannedTimeSeriesSets = new ArrayList<TimeSeriesSets>(100);
        for(int no = 0, size = filters.size(); no< size; no++) {
            Filter aFilter = filters.get(no);
            if (aFilter.hasSubFilters()) continue;
            if (aFilter.isConstraintBased()) {
                log.error("PI Service only supports filters based on time series sets " + aFilter.getId() + '\n' + aFilter.getConfigFile());
                return null;
            }
            TimeSeriesSets aTimeSeriesSets = aFilter.getTimeSeriesSets();
            plannedTimeSeriesSets.add(aTimeSeriesSets);
        }
        return new TimeSeriesSets(plannedTimeSeriesSets.toArray(new TimeSeriesSets[plannedTimeSeriesSets.size()]));
    }

    /**
     * Names the file clientId, optionally an underscore and configuredId, then an underscore and
     * the timestamp. Client "c1" and data set "ds" give c1_ds_ followed by the timestamp and
     * ".xml", with _0, _1 and so on added when that name exists. Nothing is written when the XML
     * is null, and the binary is written only beside an XML file. Write errors only log warnings.
     * A null baseDir resolves names against the working directory.
     */
    private void  writeToFile(File baseDir, String clientId, String configuredId, String timeSeriesXml, byte[] bytes) {
        long currentTime = System.currentTimeMillis();
        String timestamp;
        synchronized (dateFormat) {
            timestamp = dateFormat.format(new Date(currentTime));
        }
        StringBuffer sb = new StringBuffer(clientId);
         if (configuredId != null) {
            sb.append('_');
            sb.append(configuredId);
        }
        sb.append('_');
        sb.append(timestamp);
        if (timeSeriesXml != null) {
            File uniekFile;
            // synchronise file creating
            synchronized (this) {
                uniekFile = getUniekFile(baseDir, sb);
                // A file whose canonical parent is not the base dir is skipped with a warning. For
                // example, configuredId "a/b" puts the file under a subdirectory named after
                // "c1_a".
                if (!isInDir(baseDir, uniekFile)) {
                    log.warn("Can not write XML content outside backup dir: " + uniekFile);
                    return;
                }
                try {
                    FileUtils.writeText(uniekFile.getAbsolutePath(), timeSeriesXml);
                } catch (IOException ioe) {
                    log.warn("Error writing XML content to file " + uniekFile, ioe);
                }
            }
           if (bytes != null && bytes.length > 0) {
                // The binary file shares the chosen XML file's base name with a bin extension and
                // is written outside the lock.
                File binFile = FileUtils.getFileWithOtherExtension(uniekFile, "bin");
                try {
                    FileUtils.writeBytes(binFile.getAbsolutePath(), bytes);
                } catch (IOException ioe) {
                    log.warn("Error writing binary content to file " + binFile, ioe);
                }
            }
        }
    }

    /**
     * Compares the canonical base dir, or the working directory when it is null, with the
     * canonical parent of the file. An IOException while resolving counts as outside, so nothing
     * is written.
     */
    private static boolean isInDir(File baseDir, File file) {
        try {
            File dir = (baseDir == null ? new File("") : baseDir).getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tries the base name with ".xml", then base_0.xml, base_1.xml and so on, and returns the
     * first name for which no file exists yet.
     */
    private static File getUniekFile(File baseDir, StringBuffer sb) {
        int count = 0;
        String base = sb.toString();
        File uniekFile = new File(baseDir, base + ".xml");
        while (uniekFile.exists()) {
            uniekFile = new File(baseDir, base + "_" + count++ + ".xml");
        }
        return uniekFile;
    }

    /**
     * Converts every filter of the default region into the PI filters object for the requested
     * version, with a description naming this instance. An IOException while rendering gives null.
     */
    public String getFilters(String version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setVersion(version);
        logCall("FewsPiServiceImple.getFilters", qParam);
        FiltersComplexType piFiltersCastorObject = WebServiceCastorUtils.getPiFiltersCastorObject(dataStore.getConfig().getDefaultRegionConfig().getFilters(), version);
        piFiltersCastorObject.setDescription("Filters for " +FewsInstance.getName());
        try {
            return PiCastorUtils.getXmlText(piFiltersCastorObject, "filters", "pi_filters.xsd");
        } catch (IOException ioe) {
            log.warn("Error thrown while generating PI_Filters xml: " + ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * A null filterId passes the NONE sets, while an unknown filter id returns null. The export id
     * map comes from the client config when a clientId is given, and is null otherwise.
     */
    public String getLocations(String clientId, String filterId, String version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setFilterId(filterId);
        qParam.setVersion(version);
        logCall("FewsPiServiceImple.getLocations", qParam);
        Filters allFilters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
        TimeSeriesSets sets =  TimeSeriesSets.NONE;
        if (filterId != null) {
            Filter filter = allFilters.get(filterId);
            if (filter == null) {
               log.error("No matching filter found for filterId " + filterId);
               return null;
            }
            sets = getTimeSeriesSetsForFilter(filter);
        }
        LocationsComplexType piLocationsCastorObject = WebServiceCastorUtils.getPiLocationsCastorObject(sets, getExportIdMap(clientId), version, System.currentTimeMillis());
        try {
            return PiCastorUtils.getXmlText(piLocationsCastorObject, "Locations", "pi_locations.xsd");
        } catch (IOException ioe) {
            log.warn("Error thrown while generating PI_Locations xml: " + ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Returns null for a null clientId or a config that fails validation, otherwise whatever
     * export id map the config holds.
     */
    private IdMap getExportIdMap(String clientId) {
        if (clientId != null) {
            FewsPiServiceConfig webServiceConfig = null;
            try {
                webServiceConfig = getWebServiceConfig(clientId);
                return webServiceConfig.getGeneralInfo().getExportIdMap();
            } catch (ValidationException e) {
                log.warn("Error thrown while reading PiServiceConfiguration for clientId " + clientId, e);
            }
        }
        return null;
    }

    /**
     * Same filter resolution as getLocations; the sets, export id map and version go to the PI
     * parameters conversion.
     */
    public String getParameters(String clientId, String filterId, String version) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setClientId(clientId);
        qParam.setFilterId(filterId);
        qParam.setVersion(version);
        logCall("FewsPiServiceImple.getParameters", qParam);
        Filters allFilters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
        TimeSeriesSets sets =  TimeSeriesSets.NONE;
        if (filterId != null) {
            Filter filter = allFilters.get(filterId);
            if (filter == null) {
               log.error("No matching filter found for filterId " + filterId);
               return null;
            }
            sets = getTimeSeriesSetsForFilter(filter);
        }
        TimeSeriesParametersComplexType piTimeSeriesParametersCastorObject = WebServiceCastorUtils.getPiTimeSeriesParametersCastorObject(sets, Long.MAX_VALUE , getExportIdMap(clientId),version);
        try {
            return PiCastorUtils.getXmlText(piTimeSeriesParametersCastorObject, "timeseriesparameters", "pi_timeseriesparameters.xsd");
        } catch (IOException ioe) {
            log.warn("Error thrown while generating PI_Timeseriesparameters xml: " + ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Null bounds mean open, using Long.MIN_VALUE and Long.MAX_VALUE, and an end before the start
     * gives null. A null level means TRACE. The module "manual.*", in any case, selects log type 5
     * with no event-code filter. Any other module is passed as the event code to match. Each entry
     * keeps its own level and has its message turned into text by getMessage. Failures give null.
     */
    public String getLogMessages(String level, String module, Date timeSetNearest, Date retrieveTo) {
        EmbeddedQueryParameters qParam = new EmbeddedQueryParameters();
        qParam.setLogLevel(level);
        qParam.setEventCode(module);
        qParam.setStartTime(timeSetNearest);
        qParam.setEndTime(retrieveTo);
        logCall("FewsPiServiceImple.getLogMessages", qParam);
        if (log.isDebugEnabled()) {
            String startTime = timeSetNearest != null ? timeSetNearest.toString() : " - ";
            String endTime = retrieveTo != null ? retrieveTo.toString() : " - ";
            log.debug("getLogMessages for logLevel, eventCode, start/end time: " + level + " " + module + " " + startTime + " " + endTime);
        }
        long startTime = timeSetNearest != null ? timeSetNearest.getTime() : Long.MIN_VALUE;
        long endTime = retrieveTo != null ? retrieveTo.getTime() : Long.MAX_VALUE;
        if(endTime < startTime) {
            log.error("endTime is before startTime");
            return null;
        }
        Period period = new Period(startTime, endTime);
        Level logLevel = level != null ? Level.getLevel(level) : Level.TRACE;
        int logType = -1;
        String eventCodeContains = module;
        if(module != null && module.equalsIgnoreCase("manual.*")){
            logType = 5;
            eventCodeContains = null;
        }
        try {
            LogEntriesTableSql sql = new LogEntriesTableSql.Builder().logType(logType).period(period).logLevel(logLevel, true).
                    eventCodeContains(eventCodeContains).build();
            LogEntriesTableLogAppender logTableAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert logTableAppender != null;
            LogEntry[] logEntries = logTableAppender.getLogTable().getLogEntries(sql);
            StringWriter dest = new StringWriter();
            PiDiagnosticsWriter writer = new PiDiagnosticsWriter(dest, "logs");
            for (int i = 0; i < logEntries.length; i++) {
                writer.writeLogEvent(PiLogLevel.get(logEntries[i].getLevel()), null, getMessage(logEntries[i].getMessage()));
            }
            writer.close();
            return dest.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null for null, and plain-text messages as they are; XML messages are parsed and
     * rendered through their toString.
     */
    private static String getMessage(String message) {
        if (message == null) return null;
        // not xml: the message is plain text already
        if (!DeprecatedLogMessage.isValidXmlText(message)) return message;
        DeprecatedLogMessage diagnosticMessage = DeprecatedLogMessage.createFromXmlText(message);
        return diagnosticMessage.toString();
    }


    /**
     * A null timeSet means the wall clock, and a null step returns the time unchanged, as does any
     * time valid for the step. An invalid time is moved back with previousTime. With the hourly
     * step, 10:00 stays and 10:37 moves to a preceding hour boundary.
     */
    public static Date getValidTime(Date timeSet, TimeStep cardinalTimeStep) {
        long currentTimeMillis;
        if (timeSet == null) currentTimeMillis = System.currentTimeMillis();
        else currentTimeMillis = timeSet.getTime();
        if (cardinalTimeStep == null) return new Date(currentTimeMillis);
        if (!cardinalTimeStep.isValidTime(currentTimeMillis)) {
            Date validTime = new Date(cardinalTimeStep.previousTime(currentTimeMillis));
            return validTime;
        }
        return new Date(currentTimeMillis);
    }

    /**
     * Parameters are formatted under the dateFormat lock. The call is logged at debug while a
     * water coach time is set, and at info otherwise.
     */
    private void logCall(String methodName, EmbeddedQueryParameters qParam) {
        String params;
        synchronized (dateFormat) {
            params = qParam.toString(dateFormat);
        }
        if(VirtualTime.isWaterCoachTimeSet()) {
            log.debug(methodName + ":" + params);
        } else {
            log.info(methodName  + ":" + params);
        }
    }

    /**
     * After this, the next getWebServiceConfig for each client unmarshals its config from the
     * store again and logs its backup dirs again.
     */
    public void clearCache() {
        configMap.clear();
    }
}
