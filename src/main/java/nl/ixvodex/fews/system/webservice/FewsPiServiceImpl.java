/*
 * Exposes a FEWS environment through the PI service interface so external clients can read and
 * write time series, rating curves, module data, states, data sets and log messages, and can
 * create and run tasks. Read requests go from a per-client FewsPiServiceConfig, through
 * createSubSets and the ID maps, into a TimeSeriesView read, and are then serialized as PI XML.
 * Writes go the other way, through a TimeSeriesImportContentHandler. Three maps hold state across
 * calls: configMap caches client configs, taskMap reserves task ids from createTask until runTask
 * consumes them, and taskTimeSeries holds XML that clients post under a task id. The task calls
 * are meant to run in the order createTask, runTask, waitForTask.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.pi.DiagComplexType;
import nl.ixvodex.fews.castor.pi.LineComplexType;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.tables.PiClientDataSetsTable;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class FewsPiServiceImpl implements FewsPiService
{
    private static final Logger log = Logger.getLogger(FewsPiServiceImpl.class);
    /**
     * Sentinel meaning "no date", because the service interface has no null Date.
     * createTimeSeriesContent turns a start or end equal to this into null, so
     * readTimeSeriesArrays leaves the configured view period in place instead of overruling it.
     */
    private static final Date DATE_NONE = new Date(Long.MAX_VALUE);
    /**
     * Cache of parsed client configurations, keyed by PiClientDescriptor id and filled lazily by
     * getWebServiceConfig. The empty fallback config is never stored, so a client whose config
     * failed to load is parsed again on its next call.
     */
    private HashMap<String, FewsPiServiceConfig> configMap = new HashMap<String, FewsPiServiceConfig>();
    private final FewsEnvironment environment;
    /**
     * Task ids handed out by getUniekTaskId and not yet consumed by runTask. In this class every
     * put stores a null value, so a key in this map only marks the id as reserved. runTask removes
     * the key and falls back to fresh TaskProperties when the value is null.
     */
    private HashMap<String, TaskProperties> taskMap = new HashMap<String, TaskProperties>();
    /**
     * PI time series XML posted under a task id through putTimeSeries or putTimeSeriesBinary,
     * returned unchanged by getTimeSeries for the same id. A later post for the same task replaces
     * the earlier one. The map is only read or written inside synchronized(this).
     */
    private HashMap<String, String> taskTimeSeries = new HashMap<String, String>();

    public FewsPiServiceImpl(FewsEnvironment environment)
    {
        // A null environment is rejected here because nearly every method dereferences it, so a
        // misconfiguration fails at construction rather than on the first request.
        if(environment == null) throw new IllegalArgumentException("environment");
        this.environment = environment;
    }

    /**
     * Looks up the rating curve once and maps each stage through it, so the result has the same
     * length as the input. For example, stages {1.0, 2.0} give two discharges from
     * ratingCurve.toDischarge. The time argument is not used. A data store failure is rethrown
     * unchecked because the interface declares no checked exception.
     */
    @Override
    public float[] convertStageToDischarge(float[] stages, String locationId, long time)
    {
        try
        {
            RatingCurve ratingCurve = getRatingCurve(locationId);
            float discharges[] = new float[stages.length];
            for(int i = 0; i < stages.length; i++)
                discharges[i] = ratingCurve.toDischarge(stages[i]);
            return discharges;
        }
        catch(DataStoreException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a view at the environment's time zero under the system activity descriptor and reads
     * the rating curves for just this one location. It returns that location's entry from the
     * result map, which is null when the location has no rating curve. locationId has to name a
     * location in the default region config.
     */
    private RatingCurve getRatingCurve(String locationId)
        throws DataStoreException
    {
        TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
        Location location = environment.getDataStore().getConfig().getDefaultRegionConfig().getLocations().get(locationId);
        Map<Location, RatingCurve> ratings = timeSeriesView.readSystemTimeRatingCurves(location.asList());
        RatingCurve ratingCurve = ratings.get(location);
        return ratingCurve;
    }

    /**
     * Returns Long.MIN_VALUE when there is no launcher or no primary time series dialog, for
     * example when no GUI is running. Otherwise it returns the time at which the dialog last
     * finished loading time series.
     */
    @Override
    public long getLastUpdateTime()
    {
        ExplorerPluginLauncher explorerPluginLauncher = FewsInstance.getLauncher();
        if(explorerPluginLauncher == null) return Long.MIN_VALUE;
        TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        if(timeSeriesDialog == null) return Long.MIN_VALUE;
        else
            return timeSeriesDialog.getLastTimeSeriesLoadedFinishTime();
    }

    /**
     * Inverse of convertStageToDischarge: the same rating curve lookup, applied element by element
     * with toStage. The output array is sized from the discharges, and the time argument is not
     * used.
     */
    @Override
    public float[] convertDischargeToStage(float[] discharges, String locationId, long time)
    {
        try
        {
            RatingCurve ratingCurve = getRatingCurve(locationId);
            float stages[] = new float[discharges.length];
            for(int i = 0; i < stages.length; i++)
                stages[i] = ratingCurve.toStage(discharges[i]);
            return stages;
        }
        catch(DataStoreException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the start and end of the period currently zoomed in the primary time series dialog, so
     * a launcher and that dialog have to exist when this is called.
     */
    @Override
    public String getTimeSeriesForFilter(String clientId, Date timeZero, String filterId, String locationIds[], String parameterIds[], boolean thresholdsVisible)
    {
        TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        return getTimeSeriesForFilter(clientId, timeSeriesDialog.getZoomedPeriod().getStartDate(), timeZero, timeSeriesDialog.getZoomedPeriod().getEndDate(), filterId, locationIds, parameterIds, thresholdsVisible);
    }

    @Override
    public String getTimeSeriesForFilter(String clientId, Date startTime, Date timeZero, Date endTime, String filterId, String locationIds[], String parameterIds[], boolean thresholdsVisible)
    {
        // Only the default region config is consulted. An unknown filter id is logged and answered
        // with null, not with an exception.
        Filters filters = environment.getDataStore().getConfig().getDefaultRegionConfig().getFilters();
        Filter filter = filters.get(filterId);
        if(filter == null)
        {
            log.error("Unknow filterid");
            return null;
        }
        Locations locations = environment.getDataStore().getConfig().getDefaultRegionConfig().getLocations();
        Parameters parameters = environment.getDataStore().getConfig().getDefaultRegionConfig().getParameters();
        // Each id is resolved by position, so the arrays stay index-aligned with the requested ids
        // before they are handed to createSubSets.
        Location selectedLocationsArray[] = new Location[locationIds.length];
        Parameter selectedParametersArray[] = new Parameter[parameterIds.length];
        for(int i = 0; i < locationIds.length; i++)
            selectedLocationsArray[i] = locations.get(locationIds[i]);

        for(int i = 0; i < parameterIds.length; i++)
            selectedParametersArray[i] = parameters.get(parameterIds[i]);

        // Restricts the filter's time series sets to the chosen parameters and locations before
        // anything is read, so only the intersection is loaded.
        TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets().createSubSets(ParameterUtils.asList(selectedParametersArray), LocationUtils.asList(selectedLocationsArray));
        try
        {
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, thresholdsVisible);
            // The literal id "selectedTimeSeries" is the key used to look up the per-id missing
            // value, omit-missing and datum settings in the client config.
            TimeSeriesExportContent content = convertTimeSeriesArrayToXml("selectedTimeSeries", getWebServiceConfig(clientId), timeSeriesArrays);
            if(content == null) return null;
            // Serializes as PI version 1.5. The third argument is only a label built from the
            // client id, repeated twice. Any failure in reading or serializing is logged and turns
            // into a null result.
            return TextUtils.toString(content, (XmlSerializer) new PiTimeSeriesSerializer(PiVersion.VERSION_1_5), (new StringBuilder()).append("pi service ").append(clientId).append(' ').append(clientId).toString());
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String[] getSelectedFilterIds()
    {
        // Only filters the user selected explicitly count here. Ids come back in the selection's
        // order, and an empty selection gives an empty array.
        Filters filters = environment.getSelection().getExplicitlySelectedFilters();
        String ret[] = new String[filters.size()];
        for(int i = 0; i < ret.length; i++)
            ret[i] = filters.get(i).getId();

        return ret;
    }

    @Override
    public String[] getSelectedLocationIds()
    {
        // Converts the current location selection into ids in selection order. The result has
        // exactly as many entries as the selection.
        Locations locations = environment.getSelection().getLocations();
        String locationIds[] = new String[locations.size()];
        for(int i = 0; i < locationIds.length; i++)
            locationIds[i] = locations.get(i).getId();

        return locationIds;
    }

    @Override
    public String[] getSelectedParameters()
    {
        // Same conversion for the selected parameters: one id per selected parameter, in selection
        // order.
        Parameters parameters = environment.getSelection().getParameters();
        String parameterIds[] = new String[parameters.size()];
        for(int i = 0; i < parameterIds.length; i++)
            parameterIds[i] = parameters.get(i).getId();

        return parameterIds;
    }

    @Override
    public String getActiveSegmentId()
    {
        // Returns null when there is no segment selection at all or when no segment is selected.
        // Otherwise it returns the id of the selected segment's node.
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        if(segmentSelection == null) return null;
        if(segmentSelection.getSelectedSegment() == null)
            return null;
        else
            return environment.getSegmentSelection().getSelectedSegment().getNode().getId();
    }

    @Override
    public String getTimeSeriesForSegment(String segmentId, String clientId, Date timeZero, boolean thresholdsVisible)
    {
        // Takes start and end from the zoomed period of the primary dialog. Note that the
        // six-argument overload expects timeZero before startTime.
        TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
        return getTimeSeriesForSegment(segmentId, clientId, timeZero, new Date(timeSeriesDialog.getZoomedPeriod().getStartTime()), new Date(timeSeriesDialog.getZoomedPeriod().getEndTime()), thresholdsVisible);
    }

    @Override
    public String getTimeSeriesForSegment(String segmentId, String clientId, Date timeZero, Date startTime, Date endTime, boolean thresholdsVisible)
    {
        try
        {
            // Display groups are built at the environment's time zero. The segment has to match a
            // configured topology node; if none matches, a warning is logged and null is returned.
            DisplayGroups displayGroups = DisplayGroups.getInstance(FewsInstance.getDataStore(), FewsInstance.getEnvironment().getTimeZero());
            DisplayGroups.GroupNode matchingNode = displayGroups.searchForMatchingTopologyNode(segmentId);
            if(matchingNode == null)
            {
                log.warn((new StringBuilder()).append("Node ").append(segmentId).append(" is not configured in your DisplayGroups.xsd. Please this node to you configuration").toString());
                return null;
            }
            // Only the scalar and sample sets of the node are read.
            TimeSeriesSets timeSeriesSets = displayGroups.getTimeSeriesSets(matchingNode).getScalarsAndSamples();
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, thresholdsVisible);
            // Here the client id is also the key for the per-id export settings.
            TimeSeriesExportContent content = convertTimeSeriesArrayToXml(clientId, getWebServiceConfig(clientId), timeSeriesArrays);
            if(content == null) return null;
            return TextUtils.toString(content, (XmlSerializer) new PiTimeSeriesSerializer(PiVersion.VERSION_1_5), (new StringBuilder()).append("pi service ").append(clientId).append(' ').append(clientId).toString());
        }
        catch(ValidationException e)
        {
            throw new RuntimeException(e);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancelTask(String clientId, String taskId)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Finds the state module instance configured for this id, then the current run of that module
     * instance for the main ensemble only. The stored state times of that run are returned as
     * Dates; for example, {0, 3600000} become the epoch and one hour after it. An unconfigured id
     * gives an empty array, and a config validation failure gives null.
     */
    @Override
    public Date[] getAvailableStateTimes(String clientId, String id)
    {
        try
        {
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            ModuleInstanceDescriptor descriptor = serviceConfig.getStateModuleInstanceDescriptor(id);
            if(descriptor == null) return new Date[0];
            ModuleInstanceRunDescriptor currentRun = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().getCurrents().getCurrent(descriptor, Ensemble.ONLY_MAIN);
            long times[] = serviceConfig.getAvailableStateTimes(id, currentRun.getTaskRunDescriptor());
            Date dates[] = new Date[times.length];
            for(int i = 0; i < times.length; i++)
                dates[i] = new Date(times[i]);

            return dates;
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getClientConfigFile(String clientId, String fileExtension)
    {
        try
        {
            // The file name is the client id, a dot and the lower-cased extension; for example,
            // client "c1" with extension "XML" looks up "c1.xml" among the active PI client config
            // files.
            String fileName = (new StringBuilder()).append(clientId).append('.').append(fileExtension.toLowerCase()).toString();
            ConfigFile configFile = environment.getDataStore().getConfig().getDefaultConfigFiles().getActivePiClientConfigFiles().get(fileName);
            // A missing file is logged and answered with null. A data store failure is also
            // logged, and the method falls through to return null.
            if(configFile == null)
            {
                log.error((new StringBuilder()).append("Can not find default config file pi service client:").append(fileName).toString());
                return null;
            } else
            {
                return configFile.getText();
            }
        }
        catch(DataStoreException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String[] getColdStateIds(String clientId, String id)
    {
        try
        {
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            // Passes the lookup straight to the client config. A config validation failure is
            // logged and gives null.
            return serviceConfig.getColdStateGroupIds(id);
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public int[] getEnsembleMemberIndices(String clientId, String ensembleId)
    {
        // A null ensemble id or "main" stands for the single main member, index 0.
        if(ensembleId == null || TextUtils.equals(ensembleId, "main"))
        {
            return (new int[] {
                0
            });
        } else
        {
            // Other ensembles take their member range from the stored time series blobs. An
            // ensemble with no stored range also falls back to {0}, so callers always get at least
            // one index.
            IntRange ensembleMemberRange = environment.getDataStore().getRuns().getTimeSeriesBlobs().getEnsembleMemberRange(ensembleId);
            if(ensembleMemberRange == null) return (new int[] {
                0
            });
            return IntArrayUtils.create(ensembleMemberRange.getMinInt(), ensembleMemberRange.getMaxInt());
        }
    }

    @Override
    public String getLogMessages(String clientId, String taskId)
    {
        // An unknown task, or one with no run yet, gives an empty string rather than null.
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId);
        if(taskRunDescriptor == null) return "";
        try
        {
            // Log entries are fetched by the id of the task run's system activity. Each entry
            // becomes an info line in a PI diagnostics document, which is returned as XML.
            String logentries[] = LogEntriesTableLogAppender.getLogTable().getLogEntries(taskRunDescriptor.getSystemActivityDescriptor().getId());
            PiDiagnostics piDiagnostics = new PiDiagnostics(new File(clientId));
            for(String entry : logentries){
                piDiagnostics.info(entry);
            }
            return piDiagnostics.getXmlString();
        }
        catch(DataStoreException e)
        {
            log.error(e.getMessage(), e);
        }
        catch(IOException e){
            log.error(e.getMessage(), e);
        }
        // Data store and I/O failures are logged and also give an empty string.
        return "";
    }

    @Override
    public byte[] getModuleDataSet(String clientId, String id, String ensembleId, int ensembleMemberIndex)
    {
        try
        {
            // The ensemble id and member index are accepted but not used; the data set depends
            // only on the client config and the id. A validation failure is logged without its
            // stack trace and gives null.
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            return serviceConfig.getModuleDataSet(id);
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage());
        }
        return null;
    }

    @Override
    public String getModuleParameterSet(String clientId, String id, String ensembleId, int ensembleMemberIndex)
    {
        try
        {
            // As with getModuleDataSet, the ensemble arguments are not used. A validation failure
            // gives null.
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            return serviceConfig.getModuleParameterSet(id);
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public byte[] getModuleStateBinary(String clientId, String id, Date stateTime, String ensembleId, int ensembleMemberIndex)
    {
        try
        {
            // Follows the same lookup path as getAvailableStateTimes: the state module instance,
            // then its current main-ensemble run, then the state stored at stateTime in
            // milliseconds. An unconfigured id gives an empty byte array, and a validation failure
            // gives null.
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            ModuleInstanceDescriptor descriptor = serviceConfig.getStateModuleInstanceDescriptor(id);
            if(descriptor == null) return new byte[0];
            ModuleInstanceRunDescriptor currentRun = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().getCurrents().getCurrent(descriptor, Ensemble.ONLY_MAIN);
            return serviceConfig.getModuleState(id, currentRun.getTaskRunDescriptor(), stateTime.getTime());
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public Date getSystemTime(String clientId)
    {
        // The client id is not used; every client sees the environment's time zero.
        return new Date(environment.getTimeZero());
    }

    @Override
    public String getTimeZoneId(String clientId)
    {
        try
        {
            // Returns the id of the time zone in the client's general config. A validation failure
            // gives null.
            FewsPiServiceConfig serviceConfig = getWebServiceConfig(clientId);
            return serviceConfig.getGeneralInfo().getTimeZone().getID();
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getTimeSeries(String clientId, String id, String taskId, Date startTime, Date timeZero, Date endTime, String parameterIds[], String locationIds[], String ensembleId,
            int ensembleMemberIndex, boolean includeThresholds)
    {
        // Without a task id (null or the text "null"), the series are read from the data store and
        // serialized as PI 1.5. With a task id, the XML previously posted for that task is
        // returned unchanged, or null if nothing was posted.
        if(taskId == null || taskId.equals("null"))
        {
            try
            {
                TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, includeThresholds);
                if(content == null) return null;
                // The label passed to the serializer is "pi service", then the client id, then the
                // series id.
                return TextUtils.toString(content, (XmlSerializer) new PiTimeSeriesSerializer(PiVersion.VERSION_1_5), (new StringBuilder()).append("pi service ").append(clientId).append(' ').append(id).toString());
            }
            catch(Exception e)
            {
                log.error(e.getMessage(), e);
            }
            return null;
        } else
        {
            synchronized(this)
            {
                return taskTimeSeries.get(taskId);
            }
        }
    }

    @Override
    public String getDescription(String id, String nodeId, String clientId)
    {
        String description = null;
        try
        {
            // Each data set call opens a new table wrapper on the environment's data source. A
            // failure is logged and the method returns its initial null.
            PiClientDataSetsTable piClientDataSetsTable = new PiClientDataSetsTable(environment.getDataSource());
            description = piClientDataSetsTable.retrieveDescriptionDataSet(id, nodeId, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to retrieve a description for a dataset", e);
        }
        return description;
    }

    @Override
    public String[] getAllNodesWithDataset()
    {
        String allNodesWithDatatset[] = null;
        try
        {
            // Returns null when the table cannot be read, and otherwise whatever the table
            // reports.
            PiClientDataSetsTable piClientDataSetsTable = new PiClientDataSetsTable(environment.getDataSource());
            allNodesWithDatatset = piClientDataSetsTable.getAllNodesWithDataSet();
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to retrieve the nodes which have a dataset", e);
        }
        return allNodesWithDatatset;
    }

    @Override
    public String[] getAllDataSetsIdsForNode(String nodeId, String clientId)
    {
        String atachmentsForDatasetId[] = null;
        try
        {
            // Looks up the ids of the data sets stored for this node and client. A failure gives
            // null.
            PiClientDataSetsTable piClientDataSetsTable = new PiClientDataSetsTable(environment.getDataSource());
            atachmentsForDatasetId = piClientDataSetsTable.retrieveDataSetIdsForNode(nodeId, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to retrieve a data set", e);
        }
        return atachmentsForDatasetId;
    }

    @Override
    public byte[] getDataSet(String id, String segmentId, String clientId)
    {
        byte productContent[] = null;
        try
        {
            // Returns the stored content for the id, segment and client, or null when the table
            // access fails.
            PiClientDataSetsTable graphicsGeneratorProductTable = new PiClientDataSetsTable(environment.getDataSource());
            productContent = graphicsGeneratorProductTable.retrieveDataSet(id, segmentId, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to retrieve a Graphics Generator Product", e);
        }
        return productContent;
    }

    @Override
    public void deleteDataSet(String id, String nodeId, String clientId)
    {
        // Delete failures are logged only, so the caller cannot tell whether the row was removed.
        try
        {
            PiClientDataSetsTable graphicsGeneratorProductTable = new PiClientDataSetsTable(environment.getDataSource());
            graphicsGeneratorProductTable.deleteRow(id, nodeId, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to save a Graphics Generator Product", e);
        }
        catch(SQLException e)
        {
            log.error("Error while trying to save a Graphics Generator Product", e);
        }
    }

    @Override
    public void updateDataSet(String id, String description, byte[] dataSet, String nodeId, String clientId)
    {
        // Like delete, update failures are only logged and are not reported to the caller.
        try
        {
            PiClientDataSetsTable graphicsGeneratorProductTable = new PiClientDataSetsTable(environment.getDataSource());
            graphicsGeneratorProductTable.updateRow(id, description, dataSet, nodeId, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to update a Graphics Generator Product", e);
        }
        catch(SQLException e)
        {
            log.error("Error while trying to update a Graphics Generator Product", e);
        }
    }

    @Override
    public void saveDataSet(String id, String description, byte[] dataSet, String nodeId, String clientId)
    {
        // Unlike delete and update, a failed save is rethrown unchecked, so the caller does see
        // the failure.
        try
        {
            PiClientDataSetsTable piClientDataSetsTable = new PiClientDataSetsTable(environment.getDataSource());
            piClientDataSetsTable.addRow(id, description, dataSet, nodeId, true, clientId);
        }
        catch(DataStoreException e)
        {
            log.error("Error while trying to save a Graphics Generator Product", e);
            throw new RuntimeException(e);
        }
        catch(SQLException e)
        {
            log.error("Error while trying to save a Graphics Generator Product", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getTimeSeriesBytes(String clientId, String id, String taskId, Date startTime, Date timeZero, Date endTime, String parameterIds[], String locationIds[], String ensembleId, int ensembleMemberIndex,
        boolean thresholdsVisible)
    {
        // Task time series are kept as XML in taskTimeSeries and cannot be returned as bytes, so
        // any real task id is refused here with null.
        if(taskId != null && !taskId.equals("null"))
        {
            log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
            return null;
        }
        try
        {
            // Builds the export content in the same way as getTimeSeries. A null result means that
            // no config, set or data matched.
            TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, thresholdsVisible);
            if(content == null)
                return null;
            // Unreliable values are exported as missing values, and the serializer is set to write
            // events to a separate binary file.
            content.setUnreliablesAsMissings(true);
            PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
            serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE);
            return null;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * A null array selects every available rating curve header. Otherwise, each id contributes
     * every header at its location. Unknown ids are warned about and skipped, and an id given
     * twice adds its headers twice.
     */
    @Override
    public String getRatingCurves(String ratingCurveLocationIds[])
    {
        try
        {
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
            Locations locations = environment.getDataStore().getConfig().getDefaultRegionConfig().getLocations();
            FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableRatingCurveHeaders();
            FewsTimeSeriesHeaders filteredHeaders;
            if(ratingCurveLocationIds != null)
            {
                // The array length only sizes the header list; one location can add several
                // headers.
                filteredHeaders = new FewsTimeSeriesHeaders(ratingCurveLocationIds.length);
                for(String ratingCurveLocationId : ratingCurveLocationIds)
                {
                    Location ratingCurveLocation = locations.get(ratingCurveLocationId);
                    if(ratingCurveLocation == null)
                    {
                        log.warn((new StringBuilder()).append("Unknown rating curve location id specified ").append(ratingCurveLocationId).toString());
                    } else
                    {
                        int n = headers.size();
                        for(int i = 0; i < n; i++)
                        {
                            FewsTimeSeriesHeader header = headers.get(i);
                            if(header.getLocation().equals(ratingCurveLocation)) filteredHeaders.add(header);
                        }

                    }
                }

            } else
            {
                filteredHeaders = headers;
            }
            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(filteredHeaders);
            // Rating curves use the region's own unit conversions and id map rather than a client
            // config, and are serialized under the fixed label "pi_ratingcurves.xml". Any failure
            // gives null.
            TimeSeriesExportContent content = convertTimeSeriesAraysToXml(timeSeriesArrays);
            return TextUtils.toString(content, (XmlSerializer) new PiRatingCurveSerializer(), "pi_ratingcurves.xml");
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getTimeSeriesHeaders(String clientId, String id, String taskId, Date startTime, Date timeZero, Date endTime, String parameterIds[], String locationIds[], String ensembleId, int ensembleMemberIndex,
            boolean thresholdsVisible)
    {
        // As in getTimeSeriesBytes, series posted under a task id are only available through
        // getTimeSeries.
        if(taskId != null && !taskId.equals("null"))
        {
            log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
            return null;
        }
        try
        {
            TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, thresholdsVisible);
            if(content == null)
                return null;
            // The serializer is set to the ONLY_HEADERS event destination, and the client id is
            // used as the label.
            PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
            serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
            return TextUtils.toString(content, (XmlSerializer) serializer, (new StringBuilder()).append("clientId=").append(clientId).toString());
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Shared by getTimeSeries, getTimeSeriesBytes and getTimeSeriesHeaders. It calls equals on
     * both startTime and endTime, so neither may be null; callers pass DATE_NONE for "no bound"
     * instead.
     */
    private TimeSeriesExportContent createTimeSeriesContent(String clientId, String id, Date startTime, Date timeZero, Date endTime,
                                                            String parameterIds[], String locationIds[],
                                                            String ensembleId, int ensembleMemberIndex, boolean includeThresholds)
    {
        // Once either bound is null, readTimeSeriesArrays skips overruling, so the configured view
        // period of the sets applies.
        if(startTime.equals(DATE_NONE)) startTime = null;
        if(endTime.equals(DATE_NONE)) endTime = null;
        try
        {
            FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
            TimeSeriesArrays timeSeriesArrays = readTimeSeries(fewsPiServiceConfig, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, includeThresholds);
            return convertTimeSeriesArrayToXml(id, fewsPiServiceConfig, timeSeriesArrays);
        }
        catch(ValidationException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    private TimeSeriesExportContent convertTimeSeriesAraysToXml(TimeSeriesArrays timeSeriesArrays)
    {
        // Used only for rating curves. It takes unit conversions from the region's parameter
        // groups and a one-to-one id map over the region's locations, parameters and qualifiers.
        // Times are written in GMT, missing values as NaN, datum conversion is off and missing
        // values are omitted.
        RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
        UnitConversions unitConversions = regionConfig.getParameterGroups().getConfigUnitConversions();
        OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers());
        return new TimeSeriesExportContent(timeSeriesArrays, DateUtils.GMT, null, unitConversions, idMap, Float.NaN, false, true);
    }

    private static TimeSeriesExportContent convertTimeSeriesArrayToXml(String id, FewsPiServiceConfig fewsPiServiceConfig, TimeSeriesArrays timeSeriesArrays)
    {
        // A null array, which is the result when no set matched or a read failed, gives null
        // content and not an empty document.
        if(timeSeriesArrays == null) return null;
        // The missing value, the omit-missing flag and the datum flag are looked up per id. The
        // unit conversions and the export id map come from the client's general info.
        float missingValue = fewsPiServiceConfig.getMissingValue(id);
        boolean omitMissingValues = fewsPiServiceConfig.isOmitMissingValues(id);
        boolean convertDatum = fewsPiServiceConfig.isConvertDatum(id);
        GeneralConfig generalConfig = fewsPiServiceConfig.getGeneralInfo();
        return new TimeSeriesExportContent(timeSeriesArrays, DateUtils.GMT, null, generalConfig.getExportUnitConversions(), generalConfig.getExportIdMap(),
            missingValue, convertDatum, omitMissingValues);
    }

    private TimeSeriesArrays readTimeSeries(FewsPiServiceConfig fewsPiServiceConfig, String id, Date startTime, Date timeZero, Date endTime,
                                                    String externalParIds[], String externalLocIds[],
                                                    String ensembleId, int ensembleMemberIndex, boolean includeThresholds)
    {
        // An id with no configured sets gives null before any id mapping is done.
        TimeSeriesSets sets = fewsPiServiceConfig.getTimeSeriesSets(id);
        if(sets.equals(TimeSeriesSets.NONE)) return null;
        IdMap idMap = fewsPiServiceConfig.getGeneralInfo().getExportIdMap();
        // External parameter and location ids are matched through the export id map, so clients
        // filter by their own ids and not by internal ones.
        TimeSeriesSets subSets = createSubSets(sets, idMap, externalParIds, externalLocIds, ensembleId, ensembleMemberIndex);
        if(subSets.isEmpty())
        {
            // When the filters leave nothing, the reason is logged and null is returned, so this
            // is not reported as an error.
            logNoTimeSerieSets(id, externalParIds, externalLocIds, ensembleId, ensembleMemberIndex);
            return null;
        }
        return readTimeSeriesArrays(startTime, timeZero, endTime, subSets, includeThresholds);
    }

    private TimeSeriesArrays readTimeSeriesArrays(Date startTime,
                                                  Date timeZero,
                                                  Date endTime,
                                                  TimeSeriesSets subSets,
                                                  boolean includeThresholds)
    {
        try
        {
            // The view period is overruled only when both bounds are given. For example, with
            // start two days before timeZero and end one day after it, the period becomes relative
            // (minus two days to plus one day) and is then converted back to absolute times around
            // the system time.
            RelativePeriod relativePeriod = RelativePeriod.NEVER;
            boolean overrule = false;
            if(startTime != null && endTime != null)
                try
                {
                    Period period = new Period(startTime, endTime);
                    relativePeriod = period.toRelativePeriod(timeZero.getTime());
                    overrule = true;
                }
                catch(Exception e)
                {
                    log.error(e.getMessage(), e);
                    relativePeriod = RelativePeriod.NEVER;
                }
            // timeZero has to be non-null; it becomes the system time of the view as well as the
            // anchor of the relative period.
            long systemTime = timeZero.getTime();
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), systemTime);
            timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
            timeSeriesView.setOverruleViewPeriodAlways(overrule);
            timeSeriesView.setThresholdsVisible(includeThresholds);
            return timeSeriesView.read(subSets);
        }
        catch(DataStoreException e)
        {
            // A data store failure is logged and gives null.
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Builds a single warning that names the set id and whichever parameter, location and ensemble
     * filters were given. Null filters are left out of the message.
     */
    private static void logNoTimeSerieSets(String id, String parameterIds[], String locationIds[], String ensembleId, int ensembleMemberIndex)
    {
        StringBuilder sb = new StringBuilder(String.format("Could not find matching timeseries set for TimeSeriesSet id %s filtered for ", id));
        if(parameterIds != null)
        {
            sb.append("parameter ids: ");
            for(String par : parameterIds)
            {
              sb.append(par);
              sb.append(' ');
            }

        }
        if(locationIds != null)
        {
            sb.append("location ids: ");
            for(String loc : locationIds)
            {
              sb.append(loc);
              sb.append(' ');
            }

        }
        if(ensembleId != null)
        {
            sb.append("ensemble member :");
            sb.append(new EnsembleMember(ensembleId, ensembleMemberIndex));
        }
        log.warn(sb);
    }

    @Override
    public void putLogMessage(String clientId, String piDiagnosticsXmlContent)
    {
        DiagComplexType castorDiag = null;
        try
        {
            // The XML is parsed with a label made from the client id. Each diagnostic line is then
            // re-logged at the matching level: 0 and 1 as error, 2 as warn, 3 and 5 as info, and
            // every other level, such as 4, as debug.
            castorDiag = PiDiagnostics.unmarshal(piDiagnosticsXmlContent, (new StringBuilder()).append("clientId=").append(clientId).toString());
            for(LineComplexType castorLine : castorDiag.getLine())
            {
                switch(castorLine.getLevel())
                {
                case 0:
                case 1:
                    log.error(castorLine.getDescription());
                    break;

                case 2:
                    log.warn(castorLine.getDescription());
                    break;

                case 3:
                case 5:
                    log.info(castorLine.getDescription());
                    break;

                default:
                    if(log.isDebugEnabled())
                        log.debug(castorLine.getDescription());
                    break;
                }
            }
        }
        catch(IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void putModuleDataSet(String clientId, String taskId, String id, byte byteModuleDataSetContent[], Date validityStartTime, Date validityEndTime, String ensembleId,
        int ensembleMemberIndex)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void putModuleParameterSet(String clientId, String id, String taskId, String piParameterSetXmlContent, Date validityStartTime, Date validityEndTime, String ensembleId,
        int ensembleMemberIndex)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void putState(String clientId, String taskId, String piStateXmlContent, String byteStateFileName, byte byteStateContent[], String ensembleId, int ensembleMemberIndex)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void putTimeSeries(String clientId, String taskId, String id, String piTimeSeriesXmlContent, String ensembleId, int ensembleMemberIndex)
    {
        // Plain XML import is the binary import without a binary part.
        putTimeSeriesBinary(clientId, taskId, id, piTimeSeriesXmlContent, null, ensembleId, ensembleMemberIndex);
    }

    @Override
    public void putTimeSeriesBinary(String clientId, String taskId, String id, String piTimeSeriesXmlContent, byte byteTimeSeriesContent[], String ensembleId, int ensembleMemberIndex)
    {
        // With a task id, the XML is only stored for later getTimeSeries calls and is not
        // imported. Any binary content is dropped with a warning.
        if(taskId != null && !taskId.equals("null"))
        {
            if(byteTimeSeriesContent != null)
                log.warn("Use the method 'putTimeSeries' to store the Task timeseries !");
            synchronized(this)
            {
                taskTimeSeries.put(taskId, piTimeSeriesXmlContent);
            }
            return;
        }
        try
        {
            FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
            // An id with no configured sets is ignored without any message.
            TimeSeriesSets sets = fewsPiServiceConfig.getTimeSeriesSets(id);
            if(sets.equals(TimeSeriesSets.NONE)) return;
            // The configured view period is replaced by NEVER, and the overruling view period is
            // derived from that same relative period at the system time.
            sets = sets.createWithViewPeriod(RelativePeriod.NEVER);
            IdMap idMap = fewsPiServiceConfig.getGeneralInfo().getImportIdMap();
            // The id is passed where a client id is expected, but getSystemTime ignores its
            // argument and returns the environment's time zero.
            long systemTime = getSystemTime(id).getTime();
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), systemTime);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setOverrulingViewPeriod(sets.getRelativePeriod().getPeriod(systemTime));
            // The subsets serve only to check whether any set matches the ensemble arguments. The
            // handler itself is given the full sets.
            TimeSeriesSets subSets = createSubSets(sets, idMap, null, null, ensembleId, ensembleMemberIndex);
            if(subSets.isEmpty())
            {
                logNoTimeSerieSets(id, null, null, ensembleId, ensembleMemberIndex);
                return;
            }
            TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(environment.getDataStore(), timeSeriesView);
            try
            {
                importContentHandler.setTimeSeriesSets(sets);
                importContentHandler.setUnitConversions(fewsPiServiceConfig.getGeneralInfo().getImportUnitConversions());
                importContentHandler.setIdMap(fewsPiServiceConfig.getGeneralInfo().getImportIdMap());
                if(fewsPiServiceConfig.getGeneralInfo().getTimeZone() != null)
                    importContentHandler.setDefaultTimeZone(fewsPiServiceConfig.getGeneralInfo().getTimeZone());
                importContentHandler.setConvertDatum(fewsPiServiceConfig.isConvertDatum(id));
                EnsembleMember overrulingMember = null;
                // An ensemble member overrides the file's own member only when an ensemble id is
                // given and the index is not negative. Otherwise, null leaves the members from the
                // file in place.
                if(ensembleId != null && ensembleMemberIndex > -1)
                    overrulingMember = new EnsembleMember(ensembleId, ensembleMemberIndex);
                importContentHandler.setOverrulingEnsembleMember(overrulingMember);
                PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();
                String virtualFileName = (new StringBuilder()).append("pi service ").append(clientId).append(' ').append(id).toString();
                LineReader reader = new LineReader(new StringReader(piTimeSeriesXmlContent), virtualFileName);
                // The binary events are offered to the parser as a virtual file named after the id
                // with its extension changed to xml, so the PI header and the binary part are read
                // together.
                if(byteTimeSeriesContent != null)
                {
                    HashMap<String, byte[]> map = new HashMap<String, byte[]>();
                    map.put(FileUtils.getPathWithOtherExtension(id, "xml"), byteTimeSeriesContent);
                    timeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(map));
                }
                XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, virtualFileName);
                try
                {
                    timeSeriesParser.parse(xmlReader, virtualFileName, importContentHandler);
                }
                finally
                {
                    xmlReader.close();
                }
            }
            finally
            {
                importContentHandler.flush();
                importContentHandler.close();
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public String runTask(String clientId, String taskId, String workflowId, Date startTime, Date timeZero, Date endTime, String coldStateId,
        String scenarioId, String userId, String description)
    {
        TaskProperties taskProperties;
        // Removing the id consumes the reservation that createTask made, so the same id cannot be
        // run twice through the map.
        synchronized(this)
        {
            taskProperties = taskMap.remove(taskId);
        }
        // The start time, end time, cold state id and client id are not used. Each run is
        // dispatched as a single task at timeZero.
        if(taskProperties == null)
            taskProperties = new TaskProperties(workflowId);
        TaskType taskType = new SingleTask(timeZero);
        taskProperties.setUserId(userId);
        taskProperties.setDescription(description);
        taskProperties.setTaskType(taskType);
        // An unknown scenario is logged, and the task is still dispatched without a scenario.
        if(scenarioId != null && !scenarioId.equals("null"))
        {
            WhatIfScenarioDescriptor descriptor = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().get(scenarioId);
            if(descriptor == null) log.warn((new StringBuilder()).append("Unknown scenarioId provided ").append(scenarioId).toString());
            else
            taskProperties.setWhatIfScenarioDescriptor(descriptor);
        }
        // The returned id comes from the dispatcher, or is null when dispatching fails.
        return dispatchTask(taskProperties);
    }

    @Override
    public boolean waitForTask(String clientId, String taskId, int waitMillis)
    {
        // Elapsed time is counted in one-second sleeps, not measured on a clock, so a request can
        // take up to one second longer than waitMillis. For example, with waitMillis 2500, the
        // third sleep brings waitTime to 3000 and the method returns false.
        int waitTime = 0;
        TaskRunDescriptor taskRunDescriptor;
        // First phase: wait until a run exists for the task. An unknown task id therefore times
        // out and returns false.
        while((taskRunDescriptor = getTaskRunDescriptor(taskId)) == null)
            try
            {
                Thread.sleep(1000L);
                waitTime += 1000;
                if(waitTime > waitMillis)
                    return false;
            }
            catch(InterruptedException e)
            {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                return false;
            }
        // Second phase: the run status is polled every second until it reports completion, sharing
        // the same time budget as the first phase.
        do
        {
            if(taskRunDescriptor.getStatus().isCompleted())
                break;
            try
            {
                Thread.sleep(1000L);
                waitTime += 1000;
                taskRunDescriptor = getTaskRunDescriptor(taskId);
                if(waitTime > waitMillis)
                    return false;
            }
            catch(InterruptedException e)
            {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                return false;
            }
        } while(true);
        // A completed run counts as a success unless its status is TERMINATED.
        return !taskRunDescriptor.getStatus().getId().equals(TaskRunStatus.TERMINATED.getId());
    }

    @Override
    public String createTask(String clientId)
    {
        // The client id is not used; ids are unique per session, not per client.
        return getUniekTaskId();
    }

    /**
     * Synchronized on the same monitor as the taskMap blocks in runTask, so two callers cannot
     * reserve the same id. Each id is the session's task run id, an underscore and a counter
     * zero-padded to seven digits; for example, session S and counter 42 give S_0000042.
     */
    private synchronized String getUniekTaskId()
    {
        String sessionId = environment.getSessionManager().getSession().getSessionTaskRunId();
        sessionId = (new StringBuilder()).append(sessionId).append('_').toString();
        Runs runs = environment.getDataStore().getRuns();
        TaskDescriptors taskDescriptors = runs.getTaskDescriptors();
        int nr = 0;
        String uniekId = null;
        boolean foundUniekId = false;
        while(!foundUniekId)
        {
            // The counter starts at 0 on every call, so each call checks ids in order until it
            // finds the first one that is neither a stored task descriptor nor already reserved.
            String sNr = Integer.toString(nr);
            int len = sNr.length();
            int strlen = 7;
            // zero-pad the counter to seven digits
            if(len < strlen)
            {
                char buf[] = new char[strlen];
                for(int i = 0; i < strlen - len; i++)
                    buf[i] = '0';

                sNr.getChars(0, len, buf, strlen - len);
                sNr = new String(buf);
            }
            uniekId = (new StringBuilder()).append(sessionId).append(sNr).toString();
            foundUniekId = taskDescriptors.get(uniekId) == null && !taskMap.containsKey(uniekId);
            nr++;
        }
        // The null value reserves the id until runTask removes it.
        taskMap.put(uniekId, null);
        return uniekId;
    }

    private String dispatchTask(TaskProperties taskProperties)
    {
        try
        {
            // A dispatcher failure is logged, and the result is null instead of an exception.
            TaskDescriptor descriptor = environment.getTaskDispatcher().dispatch(taskProperties);
            return descriptor.getId();
        }
        catch(TaskDispatcherException e)
        {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    private FewsPiServiceConfig getWebServiceConfig(String configId)
        throws ValidationException
    {
        // The cache key is the descriptor's id, not the raw configId, so callers whose ids map to
        // the same descriptor share one cached config.
        PiClientDescriptor piClientDescriptor = new PiClientDescriptor(configId);
        if(configMap.get(piClientDescriptor.getId()) != null)
            return configMap.get(piClientDescriptor.getId());
        FewsPiServiceConfig serviceConfig = FewsPiServiceConfig.unmarshall(piClientDescriptor, environment.getDataStore());
        if(serviceConfig != null)
        {
            configMap.put(piClientDescriptor.getId(), serviceConfig);
            return serviceConfig;
        }
        // A config that cannot be unmarshalled is replaced by an empty config built from null
        // arguments. It is not cached, so the next call tries again.
        return new FewsPiServiceConfig(null, null, null, null, null, null, null, null, null);
    }

    private TaskRunDescriptor getTaskRunDescriptor(String taskId)
    {
        // Returns null when the task id has no descriptor, or when the descriptor has no run yet.
        // Both cases are logged only at debug level because waitForTask polls through them.
        TaskDescriptor descriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if(descriptor == null)
        {
            log.debug((new StringBuilder()).append("No TaskDescriptor defined for taskId : ").append(taskId).toString());
            return null;
        }
        TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().getTaskRunDescriptors().getFirst(descriptor);
        if(taskRunDescriptor == null)
            log.debug((new StringBuilder()).append("No TaskRunDescriptor defined for TaskDescriptor : ").append(descriptor.getId()).toString());
        return taskRunDescriptor;
    }

    /**
     * Filters configured sets by ensemble, member index and external ids, and returns only the
     * sets that still have at least one location. A null external id array means no filter on that
     * dimension.
     */
    private static TimeSeriesSets createSubSets(TimeSeriesSets sets, IdMap idMap, String externalParameterIds[], String externalLocationIds[], String ensembleId, int memberIndex)
    {
        Set<String> externalParameterIdsSet = externalParameterIds != null ? new HashSet<String>(Arrays.asList(externalParameterIds)) : null;
        Set<String> externalLocationsIdsSet = externalLocationIds != null ? new HashSet<String>(Arrays.asList(externalLocationIds)) : null;
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();
        ArrayList<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
        for(int i = 0; i < sets.size(); i++)
        {
            TimeSeriesSet set = sets.get(i);
            // A set that names a different ensemble is skipped. A set with no ensemble id, or a
            // request with no ensemble id, passes this check.
            if(ensembleId != null && set.getEnsembleId() != null && !set.getEnsembleId().equals(ensembleId))
                continue;
            if(memberIndex >= 0)
            {
                // Member bounds of -1 mean unbounded. The start index is inclusive and the end
                // index exclusive; for example, with start 0 and end 10, member 10 is skipped and
                // member 9 is kept.
                if(set.getEnsembleMemberStartIndex() > -1 && memberIndex < set.getEnsembleMemberStartIndex())
                    continue;
                if(set.getEnsembleMemberEndIndex() > -1 && memberIndex >= set.getEnsembleMemberEndIndex())
                    continue;
                // A null ensemble id, "main" or the text "null" selects the main member. Any other
                // id selects that ensemble's member at memberIndex.
                if(ensembleId == null || ensembleId.equals("main") || ensembleId.equals("null"))
                    set = set.createForEnsembleMember(EnsembleMember.MAIN);
                else
                    set = set.createForEnsembleMember(new EnsembleMember(ensembleId, memberIndex));
            }
            List<Location> locationList = new ArrayList<Location>();
            Locations locations = set.getLocations();
            int n = locations.size();
            for(int j = 0; j < n; j++)
            {
                Location location = locations.get(j);
                // Without an id map, every distinct location is kept and the external id filters
                // are not applied.
                if(idMap == null)
                {
                    if(!locationList.contains(location))
                        locationList.add(location);
                    continue;
                }
                // A single InternalId and a single ExternalIds are reused for every location to
                // avoid allocating them per location. The InternalId is cleared and filled with
                // the set's parameter and qualifiers, this location and the requested ensemble.
                internalId.clear();
                internalId.setParameter(set.getParameter());
                internalId.setQualifierSet(set.getQualifierSet());
                internalId.setLocation(location);
                internalId.setEnsembleId(ensembleId);
                if(memberIndex >= 0)
                    internalId.setEnsembleMemberIndex(memberIndex);
                idMap.toExternal(internalId, externalIds);
                int m = externalIds.size();
                for(int k = 0; k < m; k++)
                {
                    ExternalId externalId = externalIds.get(k);
                    // A location is kept when any of its mapped external ids passes both the
                    // parameter filter and the location filter. The contains check keeps it from
                    // being added twice.
                    if((externalParameterIdsSet == null || externalParameterIdsSet.contains(externalId.getParameterId())) && (externalLocationsIdsSet == null || externalLocationsIdsSet.contains(externalId.getLocationId())) &&
                        !locationList.contains(location))
                        locationList.add(location);
                }

            }

            // A set whose locations were all filtered out is dropped instead of being kept as an
            // empty subset.
            if(!locationList.isEmpty())
            {
                set = set.createSubSet(LocationUtils.asList(locationList));
                list.add(set);
            }
        }
        return new TimeSeriesSets(list);
    }

    @Override
    public float[] convertToDisplayUnitValue(String parameterId, float value[])
    {
        // The parameter is read from the global FewsInstance environment, not the injected one,
        // and must exist in the default region. Each value goes through its group's display unit
        // conversion, and the output has the same length as the input.
        Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        float convertedValues[] = new float[value.length];
        for(int i = 0; i < convertedValues.length; i++)
        {
            float t = parameter.getGroup().getDisplayUnitConversion().convert(value[i]);
            convertedValues[i] = t;
        }

        return convertedValues;
    }

    @Override
    public float[] inverseConvertToDisplayUnitValue(String parameterId, float value[])
    {
        // Reverses convertToDisplayUnitValue, value by value, with the inverse of the same group
        // conversion.
        Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        float convertedValues[] = new float[value.length];
        for(int i = 0; i < convertedValues.length; i++)
        {
            float t = parameter.getGroup().getDisplayUnitConversion().invertConvert(value[i]);
            convertedValues[i] = t;
        }

        return convertedValues;
    }

    @Override
    public String getDisplayUnit(String parameterId)
    {
        // Returns the display unit of the parameter's group. The parameter has to exist in the
        // default region config.
        Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
        return parameter.getGroup().getDisplayUnit();
    }

}
