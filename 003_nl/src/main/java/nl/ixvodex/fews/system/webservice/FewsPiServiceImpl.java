/*
 * Exposes a data store through a PI-XML service: it reads time series chosen by a client's
 * configured set id or by a region filter, maps ids and units, and serializes them as PI-XML text
 * or binary; it parses incoming PI-XML into the store; and it reserves, dispatches and polls
 * workflow tasks. Per-client configuration is unmarshalled once and cached in configMap. Headless
 * instances get the store, session manager and system activity directly, while environment-bound
 * ones take them from a FewsEnvironment, and helpers branch on whether environment is null.
 * Imports stamp a flush request that a one-second timer turns into an upload in headless remote
 * sessions.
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
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.pi.FiltersComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.DeprecatedLogMessage;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.pi.PiDiagnosticsWriter;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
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
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.PiClientDataSet;
import nl.ixvodex.fews.system.data.runs.PiClientDataSets;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsKey;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.session.RemoteSession;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.tables.LogEntriesTableSql;
import nl.ixvodex.fews.util.tables.LogEntry;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Many public methods catch checked failures, log them and return null, an empty value or nothing,
 * so callers see missing data rather than an exception. The rating-curve converters and the
 * segment reader instead wrap failures in RuntimeException, and the selection getters and
 * setSystemTime throw IllegalStateException when no environment is present.
 */
public class FewsPiServiceImpl implements FewsPiService {
	private static final Logger log = Logger.getLogger(FewsPiServiceImpl.class);
	/**
	 * Far-future sentinel at Long.MAX_VALUE; createTimeSeriesContent replaces a start or end time
	 * equal to it with null, and a null bound keeps readTimeSeriesArrays from overruling the
	 * configured view period.
	 */
	private static final Date DATE_NONE = new Date(Long.MAX_VALUE);

	/**
	 * Parsed client configurations keyed by PiClientDescriptor id; getWebServiceConfig fills it on
	 * first use and nothing in this class removes entries, so a client's config is read from the
	 * store only once per instance.
	 */
	private HashMap<String, FewsPiServiceConfig> configMap = new HashMap<String, FewsPiServiceConfig>();
	/**
	 * Produces the timestamp part of backup file names: year, month and day, then after a dot
	 * hour, minute, second and milliseconds. SimpleDateFormat keeps internal state, so writeToFile
	 * formats under a lock on this object.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmssSSS");
	/**
	 * Null in headless mode; the constructors set it either to null or to the given environment,
	 * and many methods test it to choose between headless behaviour and delegation.
	 */
	private final FewsEnvironment environment;
	private final DataStore dataStore;
	private final SessionManager sessionManager;
	/**
	 * Set only by the headless constructor; when null, getSystemActivityDescriptor asks the
	 * environment instead.
	 */
	private SystemActivityDescriptor systemActivityDescriptor = null;
	/**
	 * May be null even in headless mode; getSynchManager then returns null and upload paths return
	 * without scheduling anything.
	 */
	private SynchManager synchManager = null;
	/**
	 * Task ids reserved by getUniekTaskId; every value put here in this class is null, so the
	 * presence of the key is what marks a reservation. All access synchronizes on the map itself.
	 */
	private HashMap<String, TaskProperties> taskMap = new HashMap<String, TaskProperties>();
	/**
	 * PI-XML text posted with a task id by putTimeSeriesBinary, handed back unchanged by
	 * getTimeSeries for the same id. A second post for the same task replaces the first. Access
	 * synchronizes on the map.
	 */
	private HashMap<String, String> taskTimeSeries = new HashMap<String, String>();
	/**
	 * Time of the last upload done by the timer task; written only by init and the timer thread.
	 */
	private long lastFlushTime;
	/**
	 * Volatile because flush() writes it from request threads while the timer thread reads it; a
	 * value later than lastFlushTime means an upload is pending.
	 */
	private volatile long lastFlushRequestTime;
	/**
	 * Headless dispatcher, created on first use by getTaskDispatcher and reused afterwards.
	 */
	private TaskDispatcher taskDispatcher = null;
	/**
	 * Cardinal time step from the active Explorer system config; stays null when that file or its
	 * date-time section is absent, and getTimeStep then uses one hour.
	 */
	private TimeStepComplexType explorerTimeStep = null;

	/**
	 * Headless constructor: data store, session manager and system activity are required, while
	 * synchManager may be null. Reading the Explorer config can fail with DataStoreException,
	 * which is passed to the caller.
	 */
	public FewsPiServiceImpl(
			final DataStore dataStore,
			final SessionManager sessionManager,
			final SynchManager synchManager,
			SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {

		if (dataStore == null) {
			throw new IllegalArgumentException("dataStore == null");
		}
		if (sessionManager == null) {
			throw new IllegalArgumentException("sessionManager == null");
		}
		if (systemActivityDescriptor == null) {
			throw new IllegalArgumentException("systemActivityDescriptor == null");
		}
		environment = null;
		this.dataStore = dataStore;
		this.sessionManager = sessionManager;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.synchManager = synchManager;
		// init runs after the fields are assigned because it reads sessionManager and environment
		// to decide whether to start the upload timer.
		init();
		initExplorerTimeStep();
	}

	/**
	 * Reads the cardinal time step from the default Explorer system config file; a missing file
	 * only logs a warning and leaves explorerTimeStep null, which getTimeStep turns into one hour.
	 */
	private void initExplorerTimeStep() throws DataStoreException {
		ConfigFileSelection<SystemConfigType> activeSystemConfigFiles = dataStore.getConfig().
				getSystemConfigFiles().getDefaults();
		ConfigFile explorerConfigFile = activeSystemConfigFiles.get(SystemConfigType.EXPLORER);
		if (explorerConfigFile == null) {
			log.warn("Can not find active Explorer.xml in system config. Setting cardinal timeStep to 1 HOUR.");
			return;
		}
		ExplorerComplexType explorerComplexType = explorerConfigFile.unmarshal(ExplorerComplexType.class);
		ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType = explorerComplexType.getDateTime();
		if (dateTimeSettingsComplexType != null) {
			explorerTimeStep = dateTimeSettingsComplexType.getCardinalTimeStep();
		}
	}

	/**
	 * Environment-bound constructor: store and session come from the environment,
	 * systemActivityDescriptor and synchManager stay null so the getters delegate, and the
	 * Explorer time step is not read because getTimeZero uses the environment's system time
	 * instead.
	 */
	public FewsPiServiceImpl(FewsEnvironment environment, boolean headless) {
		if (environment == null) throw new IllegalArgumentException("environment");
		if (log.isDebugEnabled()) log.debug("Creating FewsPiServiceImpl(FewsEnvironment,headless) ...");

		this.environment = environment;
		this.dataStore = environment.getDataStore();
		this.sessionManager = environment.getSessionManager();
		init();
	}

	/**
	 * Sets both flush times to now so no upload is pending. Only for a remote session without an
	 * environment it starts a timer that checks every second whether a flush was requested after
	 * the last upload and has been quiet for over five seconds; e.g. an import at 10 s leads to an
	 * upload at the first tick after 15 s, and each further import before then pushes it back.
	 */
	private void init() {
		lastFlushTime = System.currentTimeMillis();
		lastFlushRequestTime = lastFlushTime;
		if (sessionManager.getSession() instanceof RemoteSession && environment == null) {
			Timer uploadTimer = new Timer();
			TimerTask uploadTask = new TimerTask() {
				public void run() {
					if (lastFlushTime < lastFlushRequestTime && System.currentTimeMillis() - lastFlushRequestTime > 5000) {
						upload();
						// The log appender is flushed in the same tick; lastFlushTime is then set
						// to now, which is later than the request time and so clears the pending
						// state until the next flush() call.
						LogEntriesTableLogAppender.flush();
						lastFlushTime = System.currentTimeMillis();
					}
				}
			};
			uploadTimer.scheduleAtFixedRate(uploadTask, 0L, 1000L);
			// Todo release Timer in case of cancelled
		}
	}

	/**
	 * With an environment its dispatcher is returned every time. Otherwise one is created on first
	 * use and cached: remote sessions get a RemoteTaskDispatcher, which enables remote dispatching
	 * only when the data source is embedded and a synch manager exists; other sessions get a
	 * LocalTaskDispatcher bound to this system activity.
	 */
	private TaskDispatcher getTaskDispatcher() {
		if (environment != null) {
			return environment.getTaskDispatcher();
		}
		else {
			if (taskDispatcher != null) {
				return taskDispatcher;
			}
			else {
				if (sessionManager.getSession() instanceof RemoteSession) {
					RemoteTaskDispatcher remoteTaskDispatcher = new RemoteTaskDispatcher(
							(RemoteSession)sessionManager.getSession(),
							dataStore);
					if (dataStore.getDataSource().isEmbedded() && synchManager != null) {
						remoteTaskDispatcher.enableRemoteDispatching(synchManager);
					}
					taskDispatcher = remoteTaskDispatcher;
					return taskDispatcher;
				}
				else {
					taskDispatcher = new LocalTaskDispatcher(dataStore, getSystemActivityDescriptor(), "none");
					return taskDispatcher;
				}
			}
		}
	}

	/**
	 * Headless instances return the constructor's descriptor; environment-bound ones ask the
	 * environment on each call.
	 */
	private SystemActivityDescriptor getSystemActivityDescriptor() {
		if (systemActivityDescriptor != null) {
			return systemActivityDescriptor;
		}
		else {
			return environment.getSystemActivityDescriptor();
		}
	}

	/**
	 * Prefers the manager given to the constructor, then the environment's, else null; callers
	 * treat null as no upload possible.
	 */
	private SynchManager getSynchManager() {
		if (synchManager != null) {
			return synchManager;
		}
		else {
			if (environment != null) {
				return environment.getSynchManager();
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Converts each stage to a discharge through the location's rating curve, index by index into
	 * a new array of the same length. The curve comes from getRatingCurve at the service's current
	 * time zero, and any failure is rethrown wrapped in RuntimeException.
	 */
	public float[] convertStageToDischarge(float[] stages, String locationId, long time) {
		try {
			RatingCurve ratingCurve = this.getRatingCurve(locationId);
			float[] discharges = new float[stages.length];
			for (int i = 0; i < stages.length; i++) {
				discharges[i] = ratingCurve.toDischarge(stages[i]);
			}
			return discharges;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a view at the time zero for a null client and reads the system-time rating curves
	 * for this one location. With a null client id getTimeZoneId logs an error and falls back to
	 * GMT, so the headless step alignment is done in GMT. A location without a curve yields null
	 * from the map.
	 */
	private RatingCurve getRatingCurve(String locationId) throws Exception {
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), getTimeZero(null));
		Location location = dataStore.getConfig().getDefaultRegionConfig().getLocations().get(locationId);
		Map<Location, RatingCurve> ratings = timeSeriesView.readSystemTimeRatingCurves(location.asList());
		return ratings.get(location);
	}

	/**
	 * Long.MIN_VALUE when there is no launcher or no primary time series dialog, so the result
	 * compares as older than any real load time.
	 */
	public long getLastUpdateTime() {
		ExplorerPluginLauncher explorerPluginLauncher = FewsInstance.getLauncher();
		if (explorerPluginLauncher == null) {
			return Long.MIN_VALUE;
		}
		TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
		if (timeSeriesDialog==null) {
			return Long.MIN_VALUE;
		}
		return timeSeriesDialog.getLastTimeSeriesLoadedFinishTime();
	}

	/**
	 * Inverse of convertStageToDischarge: each discharge goes through the same rating curve lookup
	 * to a stage, with failures rethrown as RuntimeException.
	 */
	public float[] convertDischargeToStage(float[] discharges, String locationId, long time) {
		try {
			RatingCurve ratingCurve = this.getRatingCurve(locationId);
			float[] stages = new float[discharges.length];
			for (int i = 0; i < stages.length; i++) {
				stages[i] = ratingCurve.toStage(discharges[i]);
			}
			return stages;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes start and end from the primary time series dialog's zoomed period, so it needs a
	 * running launcher with such a dialog, then delegates to the overload with explicit times.
	 */
	public java.lang.String getTimeSeriesForFilter(java.lang.String clientId, java.util.Date timeZero, java.lang.String filterId,
												   java.lang.String[] locationIds, java.lang.String[] parameterIds, boolean thresholdsVisible) {

		TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
		return getTimeSeriesForFilter(clientId, timeSeriesDialog.getZoomedPeriod().getStartDate(), timeZero, timeSeriesDialog.getZoomedPeriod().getEndDate(),
									  filterId, locationIds, parameterIds, thresholdsVisible);
	}

	/**
	 * Delegates with datum conversion and display units off and PI version 1.7.
	 */
	public java.lang.String getTimeSeriesForFilter(java.lang.String clientId, java.util.Date startTime,
												   java.util.Date timeZero, java.util.Date endTime,
												   java.lang.String filterId, java.lang.String[] locationIds, java.lang.String[] parameterIds,
												   boolean thresholdsVisible) {

		return getTimeSeriesForFilter(clientId, startTime, timeZero, endTime, filterId, locationIds, parameterIds, false, false, PiVersion.VERSION_1_7.toString());
	}

	/**
	 * Resolves the client's export id map, collects the sets of the filter (of all filters when
	 * filterId is null), narrows them by external location and parameter ids, reads them with
	 * thresholds and serializes them in the requested PI version. Returns null for an unknown
	 * filter, a config error or any read or serialize failure.
	 */
	public java.lang.String getTimeSeriesForFilter(java.lang.String clientId, java.util.Date startTime,
												   java.util.Date timeZero, java.util.Date endTime,
												   java.lang.String filterId, java.lang.String[] locationIds, java.lang.String[] parameterIds,
												   boolean convertDatum, boolean useDisplayUnits, java.lang.String piVersion) {
		IdMap idMap = null;
		try {
			FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
			if (fewsPiServiceConfig != null) {
				idMap = fewsPiServiceConfig.getGeneralInfo().getExportIdMap();
			}
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}

		// NONE is what getTimeSeriesSetsForFilterId returns for an unknown filter id.
		TimeSeriesSets timeSeriesSets = getTimeSeriesSetsForFilterId(filterId);
		if (timeSeriesSets.equals(TimeSeriesSets.NONE)) {
			return null;
		}
		// A null ensemble id with member -1 means no ensemble filtering, and a null id array
		// leaves that dimension unnarrowed.
		timeSeriesSets = createSubSets(timeSeriesSets, idMap, parameterIds, locationIds, null, -1);

		try {
			TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, true);
			FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
			// Returns null when the read failed; when a client config exists, its own datum
			// setting replaces the convertDatum argument inside convertTimeSeriesArrayToXml.
			TimeSeriesExportContent content = convertTimeSeriesArrayToXml("selectedTimeSeries", webServiceConfig, timeSeriesArrays, convertDatum, useDisplayUnits);
			if (content == null) {
				return null;
			}
			// An unknown or null version text falls back to PI 1.7.
			PiVersion version = PiVersion.get(piVersion);
			if (version == null) {
				version = PiVersion.VERSION_1_7;
			}
			String piContent = TextUtils.toString(content, new PiTimeSeriesSerializer(version), "pi service " + filterId);
			// When the client config enables writing to file, a copy of the returned text is
			// stored in its export dir under a timestamped name.
			if (webServiceConfig != null) {
				if (webServiceConfig.getGeneralInfo().isWriteToFile()) {
					writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, filterId, piContent, null);
				}
			}
			return piContent;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Environment only: ids of the filters the user explicitly selected, in the order the
	 * selection returns them.
	 */
	public java.lang.String[] getSelectedFilterIds() {
		if (environment == null) {
			throw new IllegalStateException("This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		Filters filters = environment.getSelection().getExplicitlySelectedFilters();
		String[] ids = new String[filters.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = filters.get(i).getId();
		}
		return ids;
	}

	/**
	 * Environment only: ids of the currently selected locations, in selection order.
	 */
	public java.lang.String[] getSelectedLocationIds() {
		if (environment == null) {
			throw new IllegalStateException("This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		Locations locations = environment.getSelection().getLocations();
		String[] locationIds = new String[locations.size()];
		for (int i = 0; i < locationIds.length; i++) {
			locationIds[i] = locations.get(i).getId();
		}
		return locationIds;
	}

	/**
	 * Environment only: ids of the currently selected parameters, in selection order.
	 */
	public java.lang.String[] getSelectedParameters() {
		if (environment == null) {
			throw new IllegalStateException("This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		Parameters parameters = environment.getSelection().getParameters();
		String[] parameterIds = new String[parameters.size()];
		for (int i = 0; i < parameterIds.length; i++) {
			parameterIds[i] = parameters.get(i).getId();
		}
		return parameterIds;
	}

	/**
	 * Null when there is no segment selection or nothing is selected; otherwise the id of the
	 * selected segment's topology node.
	 */
	public java.lang.String getActiveSegmentId() {
		if (environment == null) {
			throw new IllegalStateException("This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}

		SegmentSelection segmentSelection = environment.getSegmentSelection();
		if (segmentSelection == null) {
			return null;
		}
		if (segmentSelection.getSelectedSegment() == null) {
			return null;
		}
		return environment.getSegmentSelection().getSelectedSegment().getNode().getId();
	}

	/**
	 * Uses the primary dialog's zoomed period; unlike the filter variant, the overload it calls
	 * takes time zero before start and end.
	 */
	public java.lang.String getTimeSeriesForSegment(java.lang.String segmentId, java.lang.String clientId,
													java.util.Date timeZero, boolean thresholdsVisible) {
		TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryTimeSeriesDialog();
		return getTimeSeriesForSegment(segmentId, clientId, timeZero, new Date(timeSeriesDialog.getZoomedPeriod().getStartTime()),
									   new Date(timeSeriesDialog.getZoomedPeriod().getEndTime()), thresholdsVisible);
	}

	/**
	 * Collects the scalar and sample sets that display groups attach to the topology node, reads
	 * them over the given period and serializes as PI 1.7 without datum or display-unit
	 * conversion. Config and IO failures are rethrown as RuntimeException.
	 */
	public java.lang.String getTimeSeriesForSegment(java.lang.String segmentId, java.lang.String clientId,
													java.util.Date timeZero, java.util.Date startTime, java.util.Date endTime,
													boolean thresholdsVisible) {
		try {
			// Display groups are resolved at the client's time zero, so in headless mode the step
			// alignment uses that client's time zone.
			DisplayGroups displayGroups = DisplayGroups.getInstance(this.dataStore, getTimeZero(clientId));
			SegmentNode node = dataStore.getConfig().getDefaultRegionConfig().getTopology().getNode(segmentId);
			TimeSeriesSets timeSeriesSets = displayGroups.getScalarsAndSamplesForTopologyNode(node);
			TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, thresholdsVisible);
			TimeSeriesExportContent content = convertTimeSeriesArrayToXml(clientId, getWebServiceConfig(clientId), timeSeriesArrays, false, false);
			if (content == null) {
				return null;
			}
			return TextUtils.toString(content, new PiTimeSeriesSerializer(PiVersion.VERSION_1_7), "pi service " + clientId + ' ' + clientId);
		}
		catch (ValidationException e) {
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Headless: the current clock moved back to the cardinal time step, e.g. with the one-hour
	 * default a call at 10:42 gives 10:00 in the client's time zone. Environment-bound: the
	 * environment's system time, unaligned here.
	 */
	private long getTimeZero(java.lang.String clientId) {
		if (environment == null) {
			TimeStep cardinalTimeStep = getTimeStep(clientId);
			return cardinalTimeStep.previousTime(System.currentTimeMillis());
		}
		else {
			return environment.getSystemTime();
		}
	}

	/**
	 * Converts the Explorer cardinal time step using the region's time step definitions and the
	 * client's time zone; an invalid definition is logged and, like a missing one, gives
	 * SimpleEquidistantTimeStep.HOUR.
	 */
	private TimeStep getTimeStep(java.lang.String clientId) {
		if (explorerTimeStep != null) {
			try {
				return CastorUtils.createTimeStepFromCastor(explorerTimeStep, dataStore.getConfig().getDefaultRegionConfig().getTimeSteps(),
															TimeZone.getTimeZone(getTimeZoneId(clientId)));
			}
			catch (ValidationException e) {
				log.warn("Invalid CardinalTimeStep found in Explorer.xml: " + e.getMessage());
			}
		}
		return SimpleEquidistantTimeStep.HOUR;
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public void cancelTask(java.lang.String clientId, java.lang.String taskId) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Finds the module instance that holds states for this id, takes its current main-ensemble run
	 * and lists that run's state times as Dates. An unknown id gives an empty array, a config
	 * error null.
	 */
	public java.util.Date[] getAvailableStateTimes(java.lang.String clientId, java.lang.String id) {
		FewsPiServiceConfig serviceConfig;
		try {
			serviceConfig = (FewsPiServiceConfig)getWebServiceConfig(clientId);
			ModuleInstanceDescriptor descriptor = serviceConfig.getStateModuleInstanceDescriptor(id);
			if (descriptor == null) {
				return new Date[0];
			}
			ModuleRunDescriptor currentRun = dataStore.getRuns().getModuleRunDescriptors().getCurrents().get(descriptor, Ensemble.ONLY_MAIN);
			long[] times = serviceConfig.getAvailableStateTimes(id, currentRun.getTaskRunDescriptor());
			Date[] dates = new Date[times.length];
			for (int i = 0; i < times.length; i++) {
				dates[i] = new Date(times[i]);
			}
			return dates;
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Looks up the active PI client config file named clientId, a dot and the lower-cased
	 * extension, e.g. client "A" with "XML" asks for "A.xml"; returns its text, or null when it is
	 * missing or the lookup fails.
	 */
	public java.lang.String getClientConfigFile(java.lang.String clientId, java.lang.String fileExtension) {
		try {
			String fileName = clientId + '.' + fileExtension.toLowerCase();

			ConfigFile configFile = dataStore.getConfig().getDefaultConfigFiles().getActivePiClientConfigFiles().get(fileName);
			if (configFile == null) {
				log.error("Can not find default config file pi service client:" + fileName);
				return null;
			}
			return configFile.getText();
		}
		catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Cold state group ids for this id from the client config; null on a config error.
	 */
	public java.lang.String[] getColdStateIds(java.lang.String clientId, java.lang.String id) {
		FewsPiServiceConfig serviceConfig;
		try {
			serviceConfig = (FewsPiServiceConfig)getWebServiceConfig(clientId);
			return serviceConfig.getColdStateGroupIds(id);
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A null or "main" ensemble id, and an unknown ensemble, give the single index 0. Otherwise
	 * the indices are built from the ensemble's member range when it has one, else from 0 to size
	 * minus one, e.g. bounds 0 and 2 for three members.
	 */
	public int[] getEnsembleMemberIndices(java.lang.String clientId, java.lang.String ensembleId) {
		if (ensembleId == null || TextUtils.equals(ensembleId, "main")) {
			return new int[] { 0 };
		}
		Ensemble ensembleMembers = dataStore.getRuns().getTimeSeriesBlobs().getEnsemble(ensembleId);
		if (ensembleMembers == null) {
			return new int[] { 0 };
		}
		IntRange range = ensembleMembers.getRange();
		if (range != null) {
			return IntArrayUtils.create(range.getMinInt(), range.getMaxInt());
		}
		return IntArrayUtils.create(0, ensembleMembers.size() - 1);
	}

	/**
	 * Finds the task's first run; an unknown task or a task without a run gives an empty string.
	 * The run's log entries are sorted on logEntryId and each message is written at INFO, whatever
	 * its stored level, into a PI diagnostics document; read failures also give an empty string.
	 */
	public java.lang.String getLogMessages(java.lang.String clientId, java.lang.String taskId) {
		if (log.isDebugEnabled()) log.debug("getLogMessages for clientId, taskId: " + clientId + "  " + taskId);

		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId);
		if (taskRunDescriptor == null) {
			return "";
		}

		try {
			LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
					.taskRunId(taskRunDescriptor.getId())
					.build();
			LogEntry[] logEntry = LogEntriesTableLogAppender.getLogTable().getLogEntries(sql);
			LogEntry.sort(logEntry, false, "logEntryId");

			StringWriter stringWriter = new StringWriter();
			PiDiagnosticsWriter logs = new PiDiagnosticsWriter(stringWriter, "logs");
			for (int i = 0; i < logEntry.length; i++) {
				logs.writeLogEvent(PiLogLevel.INFO, null, logEntry[i].getMessage());
			}
			// The diagnostics writer is closed before the buffer is read so the document is
			// complete in the returned text.
			logs.close();
			return stringWriter.toString();
		}
		catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return "";
		}
		catch (IOException e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Returns the client's configured module dataset bytes for id; a config error gives null and
	 * is logged without the stack trace.
	 */
	public byte[] getModuleDataSet(java.lang.String clientId, java.lang.String id, java.lang.String ensembleId,
								   int ensembleMemberIndex) {
		FewsPiServiceConfig serviceConfig;
		try {
			serviceConfig = (FewsPiServiceConfig)getWebServiceConfig(clientId);
			return serviceConfig.getModuleDataSet(id);
		}
		catch (ValidationException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the client's configured module parameter set text for id; null on a config error.
	 */
	public java.lang.String getModuleParameterSet(java.lang.String clientId, java.lang.String id, java.lang.String ensembleId, int ensembleMemberIndex) {
		FewsPiServiceConfig serviceConfig;
		try {
			serviceConfig = (FewsPiServiceConfig)getWebServiceConfig(clientId);
			return serviceConfig.getModuleParameterSet(id);
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Reads the state stored for stateTime from the current main-ensemble run of the id's state
	 * module instance. An unknown id gives an empty array, a config error null.
	 */
	public byte[] getModuleStateBinary(java.lang.String clientId, java.lang.String id, java.util.Date stateTime,
									   java.lang.String ensembleId, int ensembleMemberIndex) {
		FewsPiServiceConfig serviceConfig;
		try {
			serviceConfig = (FewsPiServiceConfig)getWebServiceConfig(clientId);
			ModuleInstanceDescriptor descriptor = serviceConfig.getStateModuleInstanceDescriptor(id);
			if (descriptor == null) {
				return new byte[0];
			}
			ModuleRunDescriptor currentRun = dataStore.getRuns().getModuleRunDescriptors().getCurrents().get(descriptor, Ensemble.ONLY_MAIN);
			return serviceConfig.getModuleState(id, currentRun.getTaskRunDescriptor(), stateTime.getTime());
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The same time zero that reads and imports use, as a Date.
	 */
	public java.util.Date getSystemTime(java.lang.String clientId) {
		return new Date(getTimeZero(clientId));
	}

	/**
	 * Environment only: the first call switches the environment into setWaterCoachMode(true)
	 * before the virtual time is set; later calls only move VirtualTime.
	 */
	public void setSystemTime(java.util.Date systemTime) {
		if (environment == null) {
			throw new IllegalStateException("This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		if (!VirtualTime.isWaterCoachTimeSet()) {
			environment.setWaterCoachMode(true);
		}
		VirtualTime.setWaterCoachTime(systemTime.getTime());
	}

	/**
	 * The client's configured time zone id. A null client id or a config error logs an error and
	 * returns GMT.
	 */
	public java.lang.String getTimeZoneId(java.lang.String clientId) {
		FewsPiServiceConfig serviceConfig = null;
		try {
			serviceConfig = getWebServiceConfig(clientId);
		}
		catch (ValidationException e) {
			log.error(String.format("Error retrieving PiServiceConfig file of client id %s: %s!\nReturning default timezone GMT.", clientId, e.getMessage()));
			return TimeZoneUtils.GMT.getID();
		}

		if (serviceConfig == null) {
			log.error(String.format("Invalid clientId %s! Returning default timezone GMT.", clientId));
			return TimeZoneUtils.GMT.getID();
		}

		return serviceConfig.getGeneralInfo().getTimeZone().getID();
	}

	/**
	 * With a task id that is neither null nor the text "null", returns what was posted for that
	 * task, or null if nothing was, and the other arguments play no part. Otherwise reads the
	 * client's set, serializes it as PI 1.7 and optionally copies it to the export dir.
	 */
	public java.lang.String getTimeSeries(java.lang.String clientId, java.lang.String id, java.lang.String taskId,
										  java.util.Date startTime, java.util.Date timeZero, java.util.Date endTime,
										  java.lang.String[] parameterIds, java.lang.String[] locationIds, java.lang.String ensembleId,
										  int ensembleMemberIndex, boolean includeThresholds) {

		// The literal text "null" counts as no task id here, so such calls fall through to a
		// normal read.
		if (taskId != null && !taskId.equals("null")) {
			synchronized (taskTimeSeries) {
				return (String)taskTimeSeries.get(taskId);
			}
		}

		try {
			TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, includeThresholds);
			if (content == null) {
				return null;
			}
			String piContent = TextUtils.toString(content, new PiTimeSeriesSerializer(PiVersion.VERSION_1_7), "pi service " + clientId + ' ' + id);

			FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
			if (fewsPiServiceConfig != null) {
				if (fewsPiServiceConfig.getGeneralInfo().isWriteToFile()) {
					writeToFile(fewsPiServiceConfig.getGeneralInfo().getExportDir(), clientId, id, piContent, null);
				}
			}
			return piContent;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Long.MIN_VALUE when the lookup fails, so a failed call reads as older than any stored
	 * dataset.
	 */
	public long getDataSetCreationTime(String id, String clientId) {
		long creationTime = Long.MIN_VALUE;
		try {
			creationTime = dataStore.getRuns().getPiClientDataSets().getCreationTime(id, clientId);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to retrieve dataset creationtime", e);
		}
		return creationTime;
	}

	/**
	 * Empty string when the lookup fails.
	 */
	public String getDescription(String id, String clientId) {
		String description = "";
		try {
			description = dataStore.getRuns().getPiClientDataSets().getDescription(id, clientId);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to retrieve dataset description", e);
		}
		return description;
	}

	public String[] getAllNodesWithDataset() {
		return dataStore.getRuns().getPiClientDataSets().getAllNodesWithDataSet();
	}

	/**
	 * The store method takes clientId before nodeId, the reverse of this method's parameters.
	 */
	public String[] getAllDataSetsIdsForNode(String nodeId, String clientId) {
		return dataStore.getRuns().getPiClientDataSets().getDataSetIdsForNode(clientId, nodeId);
	}

	/**
	 * Null when reading the blob fails.
	 */
	public byte[] getDataSet(String id, String clientId) {
		try {
			PiClientDataSets piClientDataSets = dataStore.getRuns().getPiClientDataSets();
			return piClientDataSets.getBlob(id, clientId);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to get the dataSet with id:" + id + " and clientId:" + clientId, e);
		}
		return null;
	}

	/**
	 * Errors are logged, not passed to the caller.
	 */
	public void deleteDataSet(String id, String clientId) {

		try {
			dataStore.getRuns().getPiClientDataSets().deleteDataSet(id, clientId);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to delete a dataset", e);
		}
	}

	/**
	 * Marks the PiClientDataSets records whose dataSetId and clientId match and purges them at
	 * once.
	 */
	private void markForDeletion(String id, String clientId) {
		try {
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			Map<String, Object> keyMap = new HashMap<String, Object>();
			keyMap.put("dataSetId", id);
			keyMap.put("clientId", clientId);
			// A raw Map array is used because Java cannot create arrays of a generic type; its
			// single element holds the key columns.
			Map<String, Object>[] maps = new Map[1];
			maps[0] = keyMap;
			recordRemover.markRecordsForDeletion(maps, "PiClientDataSets");
			recordRemover.purgeRecordsMarkedForDeletion();
		} catch (Exception e) {
		}
	}

	public long getLastModificationTimeDataSets() {
		return dataStore.getRuns().getPiClientDataSets().getLastModificationTime();
	}

	/**
	 * The store's update takes clientId, id, nodeId, description and bytes in that order.
	 */
	public void updateDataSet(String id, String description, byte[] dataSet, String nodeId, String clientId) {
		try {
			dataStore.getRuns().getPiClientDataSets().update(clientId, id, nodeId , description, dataSet);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to update a dataset", e);
		}
	}

	/**
	 * Adds the dataset under this system activity and returns the id the store generated, or null
	 * when adding fails.
	 */
	public String saveDataSet(String description, byte[] dataSet, String nodeId, String clientId) {
		try {
			PiClientDataSet piClientDataSet = dataStore.getRuns().getPiClientDataSets().add(clientId, getSystemActivityDescriptor(), nodeId, description, dataSet);
			return piClientDataSet.getDataSetId();
		}
		catch (DataStoreException e) {
			log.error("Error when trying to save a dataset", e);
		}
		return null;
	}

	/**
	 * Flushes pending dataset changes, purges every dataset key recorded as deleted and clears
	 * that record, then schedules an upload through the synch manager. Purging happens in every
	 * session; the session type 2 check, which the code names stand-alone, only skips the upload.
	 */
	public void uploadDataSets() {
		try {
			dataStore.getRuns().getPiClientDataSets().flush();
			Set<PiClientDataSetsKey> keySet = dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets().keySet();
			for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
				PiClientDataSetsKey piClientDataSetsKey = (PiClientDataSetsKey)iterator.next();
				log.info("Deleted set" + piClientDataSetsKey.getDataSetId());
				markForDeletion(piClientDataSetsKey.getDataSetId(), piClientDataSetsKey.getClientId());
			}
			// Cleared after the loop so the key set is not changed while it is iterated.
			dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets().clear();

			boolean isStandAlone = sessionManager.getSession().getSessionTypeId() == 2;
			if (isStandAlone)
				return;

			SynchManager synchManager =  getSynchManager();
			if (synchManager == null) {
				log.error("Datasets are not uploaded because you are not logged in to the live system");
				return;
			}
			synchManager.schedulePiClientDataSetsUpload(null);
		}
		catch (Exception e) {
			log.error("Error while trying to upload the PiClientDataSets", e);
		}
	}


	/**
	 * Returns only the binary event values of a client set: content is serialized as PI 1.7 with
	 * events routed to a separate binary file, the XML goes into a StringWriter that is never
	 * read, and the single file captured in the virtual output dir is returned. Unreliable values
	 * are written as missing; task ids give null.
	 */
	public byte[] getTimeSeriesBytes(java.lang.String clientId, java.lang.String id, java.lang.String taskId,
									 java.util.Date startTime, java.util.Date timeZero, java.util.Date endTime,
									 java.lang.String[] parameterIds, java.lang.String[] locationIds, java.lang.String ensembleId,
									 int ensembleMemberIndex) {

		if (taskId != null && !taskId.equals("null")) {
			log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
			return null;
		}

		try {
			TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, false);
			if (content == null) {
				return null;
			}
			content.setUnreliablesAsMissings(true);

			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
			serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE);
			LineWriter nullWriter = new LineWriter(new StringWriter(), "pi service " + clientId + ' ' + id);
			XMLStreamWriter xmlStreamWriter = XmlUtils.createStreamWriter(nullWriter, "pi service " + clientId + ' ' + id);
			Map<String, byte[]> binaryFiles = new HashMap<String, byte[]>(1);
			serializer.setVirtualOutputDir(IOUtils.createVirtualOutputDir(binaryFiles));
			serializer.serialize(content, xmlStreamWriter, id);
			// Takes the first file written to the virtual dir; if none was written, next() throws
			// NoSuchElementException, which the catch below turns into null.
			byte[] bytes = binaryFiles.values().iterator().next();

			FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
			if (webServiceConfig != null) {
				if (webServiceConfig.getGeneralInfo().isWriteToFile()) {
					writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, id, null, bytes);
				}
			}
			return bytes;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Lists every available rating curve header at the current time zero and keeps those whose
	 * location matches a requested id, or all of them when the array is null. Unknown ids are
	 * logged and skipped. Output is serialized with GMT, a one-to-one id map and the region's
	 * config unit conversions.
	 */
	public String getRatingCurves(String[] ratingCurveLocationIds) {
		try {
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), getTimeZero(null));
			final RegionLocations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
			FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableRatingCurveHeaders();
			FewsTimeSeriesHeaders filteredHeaders;
			if (ratingCurveLocationIds != null) {
				filteredHeaders = new FewsTimeSeriesHeaders(ratingCurveLocationIds.length);
				for (String ratingCurveLocationId : ratingCurveLocationIds) {
					Location ratingCurveLocation = locations.get(ratingCurveLocationId);
					if (ratingCurveLocation == null) {
						log.warn("Unknown rating curve location id specified " + ratingCurveLocationId);
					} else {
						// Headers are scanned once per requested id, so output follows the order
						// of the requested ids and an id given twice adds its headers twice.
						for (int i = 0, n = headers.size(); i < n; i++) {
							final FewsTimeSeriesHeader header = headers.get(i);
							if (header.getLocation().equals(ratingCurveLocation)) {
								filteredHeaders.add(header);
							}
						}
					}
				}
			} else {
				filteredHeaders = headers;
			}
			RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
			UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
			OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
					regionConfig.getQualifiers(), false);
			// NaN is both the missing value and its text form in the output.
			TimeSeriesExportContent content = new TimeSeriesExportContent(
					timeSeriesView,
					filteredHeaders,
					TimeZoneUtils.GMT,
					null,
					unitConversions,
					idMap, Float.NaN, "NaN",
					false, true,
					Collections.EMPTY_MAP, null
			);

			return TextUtils.toString(content, new PiRatingCurveSerializer(), "pi_ratingcurves.xml");
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Headers-only counterpart of getTimeSeriesForFilter that narrows by internal ids directly,
	 * without an id map. timeZero is required, since location ids are resolved at it and the read
	 * needs it; an id not found becomes a null entry in the selection passed on.
	 */
	public String getTimeSeriesHeadersForFilter(String clientId, Date startTime, Date timeZero, Date endTime, String filterId, String[] locationIds, String[] parameterIds, boolean useDisplayUnits, String piVersion) {
		TimeSeriesSets timeSeriesSets = getTimeSeriesSetsForFilterId(filterId);
		if (timeSeriesSets.equals(TimeSeriesSets.NONE)) {
			return null;
		}
		if (locationIds != null && locationIds.length > 0) {
			Location[] selectedLocationsArray = new Location[locationIds.length];
			Locations locations = timeSeriesSets.getLocations(timeZero.getTime());
			for (int i = 0; i < locationIds.length; i++) {
				selectedLocationsArray[i] = locations.get(locationIds[i]);
			}
			timeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(LocationUtils.asList(selectedLocationsArray), timeZero.getTime());
		}
		if (parameterIds != null && parameterIds.length > 0) {
			Parameter[] selectedParametersArray = new Parameter[parameterIds.length];
			Parameters parameters = timeSeriesSets.getParameters();
			for (int i = 0; i < parameterIds.length; i++) {
				selectedParametersArray[i] = parameters.get(parameterIds[i]);
			}
			timeSeriesSets = timeSeriesSets.extractSubSets(ParameterUtils.asList(selectedParametersArray));
		}
		try {
			TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, true);
			TimeSeriesExportContent content = convertTimeSeriesArrayToXml("selectedTimeSeries", getWebServiceConfig(clientId), timeSeriesArrays, false, useDisplayUnits);
			if (content == null) {
				return null;
			}

			PiVersion version = PiVersion.get(piVersion);
			if (version == null) {
				version = PiVersion.VERSION_1_7;
			}
			PiTimeSeriesSerializer piTimeSeriesSerializer = new PiTimeSeriesSerializer(version);
			piTimeSeriesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
			return TextUtils.toString(content, piTimeSeriesSerializer, "pi service " + filterId);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A null id merges the sets of every filter in the region's filter list, each with its
	 * sub-filters; an unknown id logs an error and returns NONE.
	 */
	private TimeSeriesSets getTimeSeriesSetsForFilterId(String filterId) {
		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();

		ArrayList<TimeSeriesSets> subsets = new ArrayList<TimeSeriesSets>();

		if (filterId == null) {
			for (int i = 0; i < filters.size(); i++) {
				subsets.add(getTimeSeriesSetsForFilter(filters.get(i)));
			}
			return new TimeSeriesSets(subsets.toArray(new TimeSeriesSets[subsets.size()]));
		}
		else {
			Filter filter = filters.get(filterId);
			if (filter == null) {
				log.error(" Unknown filterId");
				return TimeSeriesSets.NONE;
			}
			else {
				return getTimeSeriesSetsForFilter(filter);
			}
		}
	}

	/**
	 * Combines the filter's own sets with those of each sub-filter, looked up by child id through
	 * getTimeSeriesSetsForFilterId, so deeper levels are collected recursively and an unknown
	 * child adds NONE.
	 */
	private TimeSeriesSets getTimeSeriesSetsForFilter(Filter filter) {
		if (filter == null) {
			return TimeSeriesSets.NONE;
		}
		ArrayList<TimeSeriesSets> subsets = new ArrayList<TimeSeriesSets>();

		TimeSeriesSets sets = filter.getTimeSeriesSets();
		subsets.add(sets);
		Iterator i = filter.subFilterIterator();
		while (i.hasNext()) {
			String childId = (String)i.next();
			subsets.add(getTimeSeriesSetsForFilterId(childId));
		}
		return new TimeSeriesSets(subsets.toArray(new TimeSeriesSets[subsets.size()]));
	}

	/**
	 * Headers-only counterpart of getTimeSeries; any non-null task id, including the text "null",
	 * gives null here.
	 */
	public java.lang.String getTimeSeriesHeaders(java.lang.String clientId, java.lang.String id, java.lang.String taskId,
												 java.util.Date startTime, java.util.Date timeZero, java.util.Date endTime,
												 java.lang.String[] parameterIds, java.lang.String[] locationIds, java.lang.String ensembleId,
												 int ensembleMemberIndex, boolean thresholdsVisible) {
		if (taskId != null) {
			log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
			return null;
		}
		try {
			TimeSeriesExportContent content = createTimeSeriesContent(clientId, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, thresholdsVisible);
			if (content == null) {
				return null;
			}

			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
			serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
			return TextUtils.toString(content, serializer, "clientId=" + clientId);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * startTime and endTime must be non-null, since equals is called on them. DATE_NONE bounds
	 * become null, the client config is loaded, its set is read narrowed by ids and ensemble, and
	 * export content is built; a config error gives null.
	 */
	private TimeSeriesExportContent createTimeSeriesContent(java.lang.String clientId, java.lang.String id,
															java.util.Date startTime, java.util.Date timeZero, java.util.Date endTime,
															java.lang.String[] parameterIds, java.lang.String[] locationIds, java.lang.String ensembleId,
															int ensembleMemberIndex, boolean includeThresholds) {

		if (startTime.equals(DATE_NONE)) {
			startTime = null;
		}

		if (endTime.equals(DATE_NONE)) {
			endTime = null;
		}

		FewsPiServiceConfig fewsPiServiceConfig;
		try {
			fewsPiServiceConfig = getWebServiceConfig(clientId);
			TimeSeriesArrays timeSeriesArrays = readTimeSeries(fewsPiServiceConfig, id, startTime, timeZero, endTime, parameterIds, locationIds, ensembleId, ensembleMemberIndex, includeThresholds);
			return convertTimeSeriesArrayToXml(id, fewsPiServiceConfig, timeSeriesArrays, false, false);
		}
		catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Builds export content in GMT. With a client config, its missing value, omit flag, datum
	 * flag, export id map and unit conversions for id apply, and its datum flag replaces the
	 * argument. The missing value is also written as its Float.toString text, e.g. NaN as "NaN"
	 * and -999 as "-999.0".
	 */
	private TimeSeriesExportContent convertTimeSeriesArrayToXml(java.lang.String id, FewsPiServiceConfig fewsPiServiceConfig,
																TimeSeriesArrays timeSeriesArrays, boolean convertDatum,
																boolean useDisplayUnits) {
		if (timeSeriesArrays == null) {
			return null;
		}

		// Defaults without a client config: NaN as the missing value, and missing values omitted.
		float missingValue = Float.NaN;
		boolean omitMissingValues = true;
		IdMap map = null;
		UnitConversions conversions = null;
		if (fewsPiServiceConfig != null) {
			missingValue = fewsPiServiceConfig.getMissingValue(id);
			omitMissingValues = fewsPiServiceConfig.isOmitMissingValues(id);
			convertDatum = fewsPiServiceConfig.isConvertDatum(id);
			GeneralConfig generalConfig = fewsPiServiceConfig.getGeneralInfo();
			map = generalConfig.getExportIdMap();
			conversions = generalConfig.getExportUnitConversions();
		}

		// Display-unit conversions are used only when the config supplies none and the caller asks
		// for display units; otherwise conversions stay null.
		if (conversions == null) {
			RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
			if (useDisplayUnits) {
				conversions = regionConfig.getParameters().getConfigUnitConversions();
			}
		}
		if (map == null) {
			// Without an export id map, a one-to-one map built on empty locations and NONE
			// parameters and qualifiers is used.
			map = new OneToOneIdMap(new RegionLocations(new EntrySet()), RegionParameters.NONE, RegionQualifiers.NONE, false);
		}
		return new TimeSeriesExportContent(
				timeSeriesArrays, TimeZoneUtils.GMT, null,
				dataStore.getConfig().getDefaultRegionConfig().getCustomFlagSources(),
				dataStore.getConfig().getDefaultRegionConfig().getFlagSourceColumns(),
				conversions, map, missingValue, Float.toString(missingValue), convertDatum, omitMissingValues);
	}

	/**
	 * Null for an unknown set id, or when narrowing by ids and ensemble leaves no sets, which is
	 * logged as a warning; otherwise reads the narrowed sets.
	 */
	private TimeSeriesArrays readTimeSeries(FewsPiServiceConfig fewsPiServiceConfig,
											java.lang.String id, java.util.Date startTime,
											java.util.Date timeZero, java.util.Date endTime,
											java.lang.String[] externalParIds, java.lang.String[] externalLocIds,
											java.lang.String ensembleId, int ensembleMemberIndex,
											boolean includeThresholds) {
		TimeSeriesSets sets = fewsPiServiceConfig.getTimeSeriesSets(id);
		if (sets.equals(TimeSeriesSets.NONE)) {
			return null;
		}

		IdMap idMap = fewsPiServiceConfig.getGeneralInfo().getExportIdMap();
		// ensemble option,  filter alleeen for ensemble members defined with id's
		TimeSeriesSets subSets = createSubSets(sets, idMap, externalParIds, externalLocIds, ensembleId, ensembleMemberIndex);
		if (subSets.isEmpty()) {
			logNoTimeSerieSets(id, externalParIds, externalLocIds, ensembleId, ensembleMemberIndex);
			return null;
		}
		return readTimeSeriesArrays(startTime, timeZero, endTime, subSets, includeThresholds);
	}

	/**
	 * Only when both start and end are given does the requested period overrule each set's view
	 * period, after conversion to a period relative to timeZero; otherwise NEVER with overrule off
	 * is set. A period that fails to build or convert is logged and treated as absent. Any read
	 * failure gives null.
	 */
	private TimeSeriesArrays readTimeSeriesArrays(Date startTime, Date timeZero, Date endTime, TimeSeriesSets subSets, boolean includeThresholds) {
		try {
			RelativePeriod relativePeriod = RelativePeriod.NEVER;
			boolean overrule = false;
			if (startTime != null && endTime != null) {
				try {
					Period period = new Period(startTime, endTime);
					relativePeriod = period.toRelativePeriod(timeZero.getTime());
					overrule = true;
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
					relativePeriod = RelativePeriod.NEVER;
				}
			}

			long systemTime = timeZero.getTime();
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), systemTime);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
			timeSeriesView.setOverruleViewPeriodAlways(overrule);
			timeSeriesView.setThresholdsVisible(includeThresholds);
			return timeSeriesView.read(subSets);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Builds one warning naming the set id and the parameter ids, location ids and ensemble member
	 * that matched nothing; null arrays and a null ensemble id are left out of the text.
	 */
	private static void logNoTimeSerieSets(java.lang.String id, java.lang.String[] parameterIds, java.lang.String[] locationIds,
										   java.lang.String ensembleId, int ensembleMemberIndex) {
		StringBuilder sb = new StringBuilder(String.format("Could not find matching timeseries set for TimeSeriesSet id %s filtered for ", id));
		if (parameterIds != null) {
			sb.append("parameter ids: ");
			for (String par : parameterIds) {
				sb.append(par);
				sb.append(' ');
			}
		}
		if (locationIds != null) {
			sb.append("location ids: ");
			for (String loc : locationIds) {
				sb.append(loc);
				sb.append(' ');
			}
		}
		if (ensembleId != null) {
			sb.append("ensemble member :");
			sb.append(new EnsembleMember(ensembleId, ensembleMemberIndex));
		}

		log.warn(sb);
	}

	/**
	 * Parses a PI diagnostics document and re-logs each event through this class's logger,
	 * prefixed by level: Fatal and Error at error, Warn at warn, Info and SystemInfo at info,
	 * anything else at debug only when debug is on. The log appender is flushed after the last
	 * event; parse errors are logged.
	 */
	public void putLogMessage(java.lang.String clientId, java.lang.String piDiagnosticsXmlContent) {
		if (log.isDebugEnabled()) log.debug("putLogMessage (pi_diag.xml), clientId=" + clientId);

		try {
			StringReader stringReader = new StringReader(piDiagnosticsXmlContent);
			PiDiagnosticsReader piDiagReader = new PiDiagnosticsReader(stringReader, "logs.xml");
			while (piDiagReader.next()) {
				switch (piDiagReader.getLevel().getLevel()) {
					case 0:
						log.error("Manual.Fatal:" + piDiagReader.getMessage()); break;
					case 1:
						log.error("Manual.Error:" + piDiagReader.getMessage()); break;
					case 2:
						log.warn("Manual.Warn:" + piDiagReader.getMessage()); break;
					case 3:
						log.info("Manual.Info:" + piDiagReader.getMessage()); break;
					case 5:
						log.info("Manual.SystemInfo:" + piDiagReader.getMessage()); break;
					default:
						if (log.isDebugEnabled()) log.debug("Manual.Debug:" + piDiagReader.getMessage()); break;
				}
			}
			LogEntriesTableLogAppender.flush();
		}

		catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Only records the request time; the upload timer acts on it, and in instances without that
	 * timer nothing further happens.
	 */
	private void flush() {
		lastFlushRequestTime = System.currentTimeMillis();
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public void putModuleDataSet(java.lang.String clientId, java.lang.String taskId, java.lang.String id,
								 byte[] byteModuleDataSetContent, java.util.Date validityStartTime, java.util.Date validityEndTime,
								 java.lang.String ensembleId, int ensembleMemberIndex) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public void putModuleParameterSet(java.lang.String clientId, java.lang.String id, java.lang.String taskId,
									  java.lang.String piParameterSetXmlContent, java.util.Date validityStartTime, java.util.Date validityEndTime,
									  java.lang.String ensembleId, int ensembleMemberIndex) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Always throws UnsupportedOperationException.
	 */
	public void putState(java.lang.String clientId, java.lang.String taskId, java.lang.String piStateXmlContent,
						 java.lang.String byteStateFileName, byte[] byteStateContent, java.lang.String ensembleId, int ensembleMemberIndex) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Text-only import: delegates with no binary content.
	 */
	public void putTimeSeries(java.lang.String clientId, java.lang.String taskId, java.lang.String id,
							  java.lang.String piTimeSeriesXmlContent, java.lang.String ensembleId, int ensembleMemberIndex) {
		putTimeSeriesBinary(clientId, taskId, id, piTimeSeriesXmlContent, null, ensembleId, ensembleMemberIndex);
	}

	/**
	 * With a task id, the XML is kept for getTimeSeries and nothing is imported; binary content is
	 * then dropped with a warning. Otherwise the client's set id defines the target sets, narrowed
	 * to the ensemble member if given, and the PI-XML with optional binary events is parsed into
	 * the store using the client's import id map, unit conversions, external units, default time
	 * zone and datum flag.
	 */
	public void putTimeSeriesBinary(java.lang.String clientId, java.lang.String taskId, java.lang.String id,
									java.lang.String piTimeSeriesXmlContent, byte[] byteTimeSeriesContent,
									java.lang.String ensembleId, int ensembleMemberIndex) {

		if (taskId != null) {
			if (byteTimeSeriesContent != null) {
				log.warn("Use the method 'putTimeSeries' to store the Task timeseries !");
			}
			synchronized (taskTimeSeries) {
				taskTimeSeries.put(taskId, piTimeSeriesXmlContent);
			}
			return;
		}

		try {
			FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
			TimeSeriesSets sets = fewsPiServiceConfig.getTimeSeriesSets(id);
			if (sets.equals(TimeSeriesSets.NONE)) {
				return;
			}
			// The sets get a NEVER view period, and the view's overruling period below is taken
			// from these modified sets, not from the configured ones.
			sets = sets.createWithViewPeriod(RelativePeriod.NEVER);

			IdMap idMap = fewsPiServiceConfig.getGeneralInfo().getImportIdMap();

			if (fewsPiServiceConfig.getGeneralInfo().isWriteToFile()) {
				writeToFile(fewsPiServiceConfig.getGeneralInfo().getImportDir(), clientId, id, piTimeSeriesXmlContent, byteTimeSeriesContent);
			}

			// Import time zero is the client's system time, aligned to the cardinal step in
			// headless mode.
			long systemTime = getSystemTime(clientId).getTime();
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), systemTime);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setOverrulingViewPeriod(sets.getRelativePeriod().getPeriod(systemTime));


			// filter for ensemble members if defined
			TimeSeriesSets subSets = createSubSets(sets, idMap, null, null, ensembleId, ensembleMemberIndex);
			// An ensemble that matches none of the sets ends the import with a warning before
			// anything is parsed.
			if (subSets.isEmpty()) {
				logNoTimeSerieSets(id, null, null, ensembleId, ensembleMemberIndex);
				return;
			}

			TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
			try {
				importContentHandler.setTimeSeriesSets(subSets);
				importContentHandler.setUnitConversions(fewsPiServiceConfig.getGeneralInfo().getImportUnitConversions());
				importContentHandler.setIdMap(fewsPiServiceConfig.getGeneralInfo().getImportIdMap());
				Map<Parameter, String> overrulingUnits = fewsPiServiceConfig.getExternalUnits(id);
				if (overrulingUnits != null) {
					importContentHandler.setOverrulingUnits(overrulingUnits);
				}
				if (fewsPiServiceConfig.getGeneralInfo().getTimeZone() != null) {
					importContentHandler.setDefaultTimeZone(fewsPiServiceConfig.getGeneralInfo().getTimeZone());
				}
				importContentHandler.setConvertDatum(fewsPiServiceConfig.isConvertDatum(id));
				// An overruling member is set only when both an ensemble id and a non-negative
				// index are given; otherwise null is passed.
				EnsembleMember overrulingMember = null;
				if (ensembleId != null) {
					if (ensembleMemberIndex > -1) {
						overrulingMember = new EnsembleMember(ensembleId, ensembleMemberIndex);
					}
				}
				importContentHandler.setOverrulingEnsembleMember(overrulingMember);

				PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();

				String virtualFileName = "pi service " + clientId + ' ' + id;
				LineReader reader = new LineReader(new StringReader(piTimeSeriesXmlContent), virtualFileName);
				// Binary events are registered under the virtual file name with its extension
				// changed to bin, so the parser can find them beside the XML's virtual name.
				if (byteTimeSeriesContent != null) {
					HashMap<String, byte[]> map = new HashMap<String, byte[]>();
					map.put(FileUtils.getPathWithOtherExtension(virtualFileName, "bin"), byteTimeSeriesContent);
					timeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(map));
				}

				XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, virtualFileName);
				try {
					timeSeriesParser.parse(xmlReader, virtualFileName, importContentHandler);
				}
				finally {
					xmlReader.close();
				}
			}

			finally {
				// Flushed and closed in a finally block so the handler is released even when
				// parsing fails; flush() then requests the timer upload.
				importContentHandler.flush();
				importContentHandler.close();
				flush();
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Runs on the timer thread. Returns without action when there is no synch manager or the
	 * remote session is not logged in; otherwise schedules upload of the current forecast for this
	 * system activity. The cast relies on init starting the timer only for remote sessions.
	 */
	private void upload() {
		SynchManager synchManager = this.getSynchManager();
		if (synchManager == null) {
			return;
		}

		RemoteSession ocs = (RemoteSession)sessionManager.getSession();
		if (ocs.isLoggedIn()) {
			try {
				synchManager.scheduleCurrentForecastUpload(getSystemActivityDescriptor().getId());
			}
			catch (SynchException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Aligns timeZero to the workflow's cardinal step (one hour by default), sets a single task at
	 * that time, and derives forecast length and state selection from end and start, skipping the
	 * YEAR3000 and YEAR1000 values. Returns the id of the dispatched task descriptor, or null for
	 * an unknown workflow or a dispatch failure.
	 */
	public java.lang.String runTask(java.lang.String clientId,
									java.lang.String taskId,
									java.lang.String workflowId,
									java.util.Date startTime,
									java.util.Date timeZero,
									java.util.Date endTime,
									java.lang.String coldStateId,
									java.lang.String scenarioId,
									java.lang.String userId,
									java.lang.String description) {

		TaskProperties taskProperties;
		synchronized (taskMap) {
			// The reservation is removed before the workflow check, so a call with an unknown
			// workflow also frees the id.
			taskProperties = taskMap.remove(taskId);
		}
		WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor == null) {
			log.warn("Unknown workflowid provided: " + workflowId);
			return null;
		}

		// Reserved ids map to null, so new properties are normally built from the workflow here.
		if (taskProperties == null) {
			taskProperties = new TaskProperties(workflowDescriptor);
		}

		TimeStep cardinalTimeStep = workflowDescriptor.getCardinalTimeStep() == null ?
									SimpleEquidistantTimeStep.HOUR : workflowDescriptor.getCardinalTimeStep();

		timeZero = getValidTime(timeZero, cardinalTimeStep);

		TaskType task = new SingleTask(timeZero);

		taskProperties.setUserId(userId);
		taskProperties.setDescription(description);
		taskProperties.setTaskType(task);

		// Forecast length is the aligned end minus the aligned time zero, e.g. time zero 06:00 and
		// end 18:30 with an hourly step: end moves to 18:00 and the length is 12 hours.
		if (endTime != null && endTime.getTime() != DateUtils.YEAR3000) {
			endTime = getValidTime(endTime, cardinalTimeStep);
			taskProperties.setForecastLength(getDuration(timeZero, endTime));
		}

		// Start before time zero gives a negative relative start, e.g. start 00:00 and time zero
		// 06:00 give minus 6 hours; a start after time zero gives 0 because getDuration returns 0
		// for reversed dates.
		if (startTime != null && startTime.getTime() != DateUtils.YEAR1000) {
			startTime = getValidTime(startTime, cardinalTimeStep);
			long relativeStart = -getDuration(startTime, timeZero);
			coldStateId = coldStateId == null ? null : TextUtils.trimToNull(coldStateId);
			// A non-blank cold state id selects a cold start, with the region's default group id
			// passed as null; without one, a warm state selection over the period from
			// relativeStart to 0 relative to time zero is set.
			if (coldStateId != null) {
				String defaultId = dataStore.getConfig().getDefaultRegionConfig().getColdStateGroups().getDefaultGroup().getId();
				taskProperties.setStateSelection(new ColdStateSelection(TextUtils.equals(coldStateId, defaultId) ? null : coldStateId,
																		relativeStart, true));
			}
			else {
				taskProperties.setStateSelection(new WarmStateSelection(new RelativePeriod(relativeStart, 0L)));
			}
		}

		// Blank scenario ids count as none; an unknown id is logged and the task runs without a
		// scenario.
		scenarioId = scenarioId == null ? null : TextUtils.trimToNull(scenarioId);
		if (scenarioId != null) {
			WhatIfScenarioDescriptor descriptor = dataStore.getRuns().getWhatIfScenarioDescriptors().get(scenarioId);
			if (descriptor == null) {
				log.warn("Unknown scenarioId provided " + scenarioId);
			}
			else {
				taskProperties.setWhatIfScenarioDescriptor(descriptor);
			}
		}

		// Workflows marked auto-approve make their forecast current.
		taskProperties.setMakeForecastCurrent(workflowDescriptor.isAutoApprove());

		return dispatchTask(taskProperties);
	}

	/**
	 * Milliseconds from start to end, never negative: a null date or a start after the end gives
	 * 0.
	 */
	private static long getDuration(Date startDate, Date endDate) {
		if (startDate == null || endDate == null) {
			return 0;
		}
		final long startTime = startDate.getTime();
		final long endTime = endDate.getTime();
		if (startTime > endTime) {
			return 0;
		}
		return endTime - startTime;
	}

	/**
	 * Polls once a second, first until the task has a run descriptor, then until its status is
	 * completed, counting time across both phases. It returns false once more than waitMillis has
	 * passed, e.g. 2500 allows sleeps at 1000 and 2000 and fails at 3000. An interrupted sleep is
	 * logged and polling goes on. On completion it returns true unless the status is TERMINATED.
	 */
	public boolean waitForTask(java.lang.String clientId, java.lang.String taskId, int waitMillis) {

		int waitTime = 0;

		TaskRunDescriptor taskRunDescriptor;
		while ((taskRunDescriptor = getTaskRunDescriptor(taskId)) == null) {
			try {
				Thread.sleep(1000);
				waitTime += 1000;
				if (waitTime <= waitMillis) {
					continue;
				}
				return false;
			}
			catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
		}

		while (!taskRunDescriptor.getStatus().isCompleted()) {
			try {
				Thread.sleep(1000);
				waitTime += 1000;
				taskRunDescriptor = getTaskRunDescriptor(taskId);
				if (waitTime <= waitMillis) {
					continue;
				}
				return false;
			}
			catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
		}
		return !taskRunDescriptor.getStatus().getId().equals(TaskRunStatus.TERMINATED.getId());
	}

	/**
	 * Reserves and returns a new task id for runTask.
	 */
	public java.lang.String createTask(java.lang.String clientId) {
		return getUniekTaskId();
	}

	/**
	 * Ids are the session's task run id, an underscore and a counter padded with zeros to seven
	 * digits, e.g. S_0000000, S_0000001; counters longer than seven digits stay unpadded. The
	 * search starts at 0 on every call and takes the first id that is neither a known task
	 * descriptor nor reserved, then reserves it, all under the taskMap lock so concurrent calls
	 * get distinct ids.
	 */
	private String getUniekTaskId() {
		String sessionId = sessionManager.getSession().getSessionTaskRunId();
		sessionId = sessionId + '_';
		Runs runs = dataStore.getRuns();
		TaskDescriptors taskDescriptors = runs.getTaskDescriptors();

		int nr = 0;
		String uniekId = null;
		boolean foundUniekId = false;
		synchronized (taskMap) {
			while (!foundUniekId) {
				String sNr = Integer.toString(nr);

				int len = sNr.length();
				int strlen = 7;
				if (len < strlen) {
					char[] buf = new char[strlen];
					for (int i = 0; i < strlen - len; i++) {
						buf[i] = '0';
					}
					sNr.getChars(0, len, buf, strlen - len);
					sNr = new String(buf);
				}
				uniekId = sessionId + sNr;

				// reserved ids are stored with a null value, so check the key
				foundUniekId = taskDescriptors.get(uniekId) == null && !taskMap.containsKey(uniekId);
				nr++;
			}
			taskMap.put(uniekId, null);
		}
		return uniekId;
	}

	/**
	 * Dispatches through the dispatcher chosen by getTaskDispatcher; a dispatch failure is logged
	 * and gives null.
	 */
	private String dispatchTask(TaskProperties taskProperties) {
		try {
			TaskDescriptor descriptor = getTaskDispatcher().dispatch(taskProperties, null);
			return descriptor.getId();
		}
		catch (TaskDispatcherException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A null id gives null. Otherwise the cache is checked by the descriptor's id and, on a miss,
	 * the config is unmarshalled and cached; when writing to file is enabled it logs whether the
	 * import and export dirs exist. If unmarshalling returns null, a config built from null
	 * arguments is returned but not cached, so later calls for that client unmarshal again.
	 */
	private FewsPiServiceConfig getWebServiceConfig(String configId) throws ValidationException {

		if (configId == null) {
			return null;
		}

		PiClientDescriptor piClientDescriptor = new PiClientDescriptor(configId);

		if (configMap.get(piClientDescriptor.getId()) != null) {
			return configMap.get(piClientDescriptor.getId());
		}

		FewsPiServiceConfig serviceConfig = FewsPiServiceConfig.unmarshall(piClientDescriptor, dataStore);

		if (serviceConfig != null) {
			configMap.put(piClientDescriptor.getId(), serviceConfig);
			if (serviceConfig.getGeneralInfo().isWriteToFile()) {
				File importDir = serviceConfig.getGeneralInfo().getImportDir();
				if (importDir != null && importDir.exists()) {
					log.info("Writing all incoming PI-XML messages to backup dir " + importDir.getAbsolutePath());
				}
				else {
					String path = importDir == null ? "null" : importDir.getAbsolutePath();
					log.warn("Can not write incoming PI-XML messages to backup dir. ExportDir not defined or does not exist: " + path);
				}
				File exportDir = serviceConfig.getGeneralInfo().getExportDir();
				if (exportDir != null && exportDir.exists()) {
					log.info("Writing all outgoing PI-XML messages to backup dir " + exportDir.getAbsolutePath());
				}
				else {
					String path = exportDir == null ? "null" : exportDir.getAbsolutePath();
					log.warn("Can not write outgoing PI-XML messages to backup dir. ExportDir not defined or does not exist: " + path);
				}
			}
			return serviceConfig;
		}
		else {
			return new FewsPiServiceConfig(null, null, null, null, null, null, null, null, null, null);
		}
	}


	/**
	 * Null when the task id is unknown or the task has no run yet; otherwise the first run
	 * descriptor the store returns for the task.
	 */
	private TaskRunDescriptor getTaskRunDescriptor(java.lang.String taskId) {
		TaskDescriptor descriptor = dataStore.getRuns().getTaskDescriptors().get(taskId);
		if (descriptor == null) {
			if (log.isDebugEnabled()) log.debug("No TaskDescriptor defined for taskId : " + taskId);
			return null;
		}

		TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getFirst(descriptor);
		if (taskRunDescriptor == null && log.isDebugEnabled()) {
			log.debug("No TaskRunDescriptor defined for TaskDescriptor : " + descriptor.getId());
		}

		return taskRunDescriptor;
	}


	/**
	 * Narrows sets to the given external location and parameter ids, then to an ensemble. With an
	 * id map, the external ids are mapped to internal ones and their locations and parameters
	 * collected; without one, ids are looked up in the region and unknown ones dropped. A null
	 * array leaves that dimension unfiltered, while a non-null array narrows against whatever was
	 * collected.
	 */
	private TimeSeriesSets createSubSets(TimeSeriesSets sets, IdMap idMap, String[] externalParameterIds, String[] externalLocationIds, String ensembleId, int memberIndex) {
		Set<Location> internalLocations = new HashSet<Location>();
		Set<Parameter> internalParameters = new HashSet<Parameter>();
		Locations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
		Parameters parameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();
		if (idMap != null) {
			// With an id map and both arrays null, createExternalIds gives no ids, but no
			// narrowing runs either, because narrowing depends on the arrays being non-null.
			ExternalIds externalIds = createExternalIds(externalParameterIds, externalLocationIds, ensembleId, memberIndex);
			InternalIds results = new InternalIds();
			for (int i = 0; i < externalIds.size(); i++) {
				InternalIds current = new InternalIds();
				idMap.toInternal(externalIds.get(i), current);
				results.add(current);
			}
			for (int i = 0; i < results.size(); i++) {
				internalLocations.add(results.get(i).getLocation());
				internalParameters.add(results.get(i).getParameter());
			}
		}
		else {
			if (externalLocationIds != null) {
				for (String externalLocationId : externalLocationIds) {
					Location location = locations.get(externalLocationId);
					if (location != null) internalLocations.add(location);
				}
			}
			if (externalParameterIds != null) {
				for (String externalParameterId : externalParameterIds) {
					Parameter parameter = parameters.get(externalParameterId);
					if (parameter != null) internalParameters.add(parameter);
				}
			}
		}

		TimeSeriesSets subSets = sets;
		if (externalLocationIds != null) {
			// Locations are resolved at the current clock time, not at the request's time zero.
			subSets = sets.createTimeSeriesSetPerLocation(locations.retainAll(internalLocations), System.currentTimeMillis());
		}
		if (externalParameterIds != null) {
			subSets = subSets.extractSubSets(ParameterUtils.asList(internalParameters));
		}

		// Without an ensemble id the member index plays no part.
		if (ensembleId == null) {
			return subSets;
		}

		ArrayList<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();

		for (int i = 0; i < subSets.size(); i++) {
			TimeSeriesSet set = subSets.get(i);
			EnsembleSelection ensembleSelection = set.getEnsembleSelection();
			String setEnsembleId = ensembleSelection.getEnsembleId();
			// Only sets of the same ensemble are kept. With a non-negative index a set stays only
			// if it contains that member and is narrowed to it, e.g. index 3 on a set of members 0
			// to 9 becomes a set for member 3 alone; with -1 the whole set is kept.
			if (ensembleId.equals(setEnsembleId)) {
				if (memberIndex > -1) {
					if (ensembleSelection.containsMemberIntId(memberIndex)) {
						list.add(set.createForEnsembleSelection(new EnsembleSelection(ensembleId, IntRange.create(memberIndex))));
					}
				}
				else {
					list.add(set);
				}
			}
		}
		return new TimeSeriesSets(list);
	}

	/**
	 * Builds the cross product of parameter and location ids, or one id per entry when only one
	 * array is given, each tagged with the ensemble id and the member index as text, e.g. two
	 * parameters and three locations give six ids, with member -1 written as "-1". Both arrays
	 * null gives an empty list.
	 */
	private static ExternalIds createExternalIds(String[] externalParameterIds, String[] externalLocationIds, String ensembleId, int memberIndex) {
		ExternalIds externalIds = new ExternalIds();
		if (externalParameterIds != null && externalLocationIds != null) {
			for (String externalParameterId : externalParameterIds) {
				for (String externalLocationId : externalLocationIds) {
					ExternalId externalId = externalIds.add();
					externalId.setParameterId(externalParameterId);
					externalId.setEnsembleId(ensembleId);
					externalId.setEnsembleMemberId(String.valueOf(memberIndex));
					externalId.setLocationId(externalLocationId);
				}
			}
		}
		else if (externalParameterIds == null && externalLocationIds != null) {
			for (String externalLocationId : externalLocationIds) {
				ExternalId externalId = externalIds.add();
				externalId.setLocationId(externalLocationId);
				externalId.setEnsembleId(ensembleId);
				externalId.setEnsembleMemberId(String.valueOf(memberIndex));
			}
		}
		else if (externalParameterIds != null) {
			for (String externalParameterId : externalParameterIds) {
				ExternalId externalId = externalIds.add();
				externalId.setParameterId(externalParameterId);
				externalId.setEnsembleId(ensembleId);
				externalId.setEnsembleMemberId(String.valueOf(memberIndex));
			}
		}
		return externalIds;
	}

	/**
	 * Applies the parameter group's display unit conversion to each value into a new array of the
	 * same length; the input is left unchanged.
	 */
	public float[] convertToDisplayUnitValue(String parameterId, float[] value) {
		Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);

		float[] convertedValues = new float[value.length];
		for (int i = 0; i < convertedValues.length; i++) {
			convertedValues[i] = parameter.getGroup().getDisplayUnitConversion().convert(value[i]);
		}
		return convertedValues;
	}

	/**
	 * Applies the inverse of the parameter group's display unit conversion to each value into a
	 * new array.
	 */
	public float[] inverseConvertToDisplayUnitValue(String parameterId, float[] value) {
		Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);

		float[] convertedValues = new float[value.length];
		for (int i = 0; i < convertedValues.length; i++) {
			convertedValues[i] = parameter.getGroup().getDisplayUnitConversion().invertConvert(value[i]);
		}
		return convertedValues;
	}

	/**
	 * The display unit of the parameter's group.
	 */
	public String getDisplayUnit(String parameterId) {
		Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameterId);
		return parameter.getGroup().getDisplayUnit();
	}

	/**
	 * Imports PI-XML into the union of all leaf filters' sets with a NEVER view period, at the
	 * client's time zero. With a client id its import unit conversions, id map, time zone and
	 * optional backup copy are used; without one, a one-to-one map and the region's config unit
	 * conversions. Parse errors are logged, and the handler is always flushed and closed and an
	 * upload requested.
	 */
	public void putTimeSeriesForFilters(String clientId, String piTimeSeriesXmlContent, byte[] byteTimeSeriesContent,
										boolean convertDatum) {
		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		Filters filters = regionConfig.getFilters();

		TimeSeriesSets sets = getTimeSeriesSets(filters);
		// Null means some leaf filter is constraint based, and the whole import is skipped.
		if (sets == null) {
			return;
		}
		TimeSeriesSets setsWithNoRelativePeriod = sets.createWithViewPeriod(RelativePeriod.NEVER);

		long systemTime = getTimeZero(clientId);

		TimeSeriesView timeSeriesView;
		try {
			timeSeriesView = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), systemTime);
		}
		catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return;
		}

		TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		importContentHandler.setTimeSeriesSets(setsWithNoRelativePeriod);
		importContentHandler.setConvertDatum(convertDatum);

		Locations locationFilter = setsWithNoRelativePeriod.getLocations(System.currentTimeMillis());
		Parameters parameterFilter = setsWithNoRelativePeriod.getParameters();

		if (clientId != null) {
			try {
				FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
				importContentHandler.setUnitConversions(fewsPiServiceConfig.getGeneralInfo().getImportUnitConversions());
				IdMap map = fewsPiServiceConfig.getGeneralInfo().getImportIdMap();
				if (map == null) {
					// Without an import map, ids pass one-to-one but only for locations and
					// parameters present in the filter sets.
					map = new OneToOneIdMap(regionConfig.getLocations(), locationFilter, regionConfig.getParameters(), parameterFilter, RegionQualifiers.NONE, false);
				}
				importContentHandler.setIdMap(map);
				if (fewsPiServiceConfig.getGeneralInfo().getTimeZone() != null) {
					importContentHandler.setDefaultTimeZone(fewsPiServiceConfig.getGeneralInfo().getTimeZone());
				}
				if (fewsPiServiceConfig.getGeneralInfo().isWriteToFile()) {
					// The backup file is named after the first filter in the region list.
					Filter rootFilter = (Filter)filters.get(0);
					String filterId = null;
					if (rootFilter != null) {
						filterId = rootFilter.getId();
					}
					writeToFile(fewsPiServiceConfig.getGeneralInfo().getImportDir(), clientId, filterId, piTimeSeriesXmlContent, byteTimeSeriesContent);
				}
			}
			catch (ValidationException e) {
				log.warn("Error thrown while reading PiServiceConfiguration for clientId " + clientId, e);
			}
		}
		else {
			importContentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), locationFilter, regionConfig.getParameters(), parameterFilter,
															RegionQualifiers.NONE, false));
			importContentHandler.setUnitConversions(regionConfig.getParameters().getConfigUnitConversions());
		}

		PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();

		String virtualFileName = "pi service";
		LineReader reader = new LineReader(new StringReader(piTimeSeriesXmlContent), virtualFileName);
		if (byteTimeSeriesContent != null) {
			HashMap<String, byte[]> map = new HashMap<String, byte[]>();
			map.put(FileUtils.getPathWithOtherExtension(virtualFileName, "bin"), byteTimeSeriesContent);
			timeSeriesParser.setVirtualInputDir(IOUtils.createVirtualInputDir(map));
		}

		try {
			XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, virtualFileName);
			try {
				timeSeriesParser.parse(xmlReader, virtualFileName, importContentHandler);
			}
			finally {
				xmlReader.close();
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		finally {
			importContentHandler.flush();
			importContentHandler.close();
			flush();
		}
	}

	/**
	 * Collects sets only from filters without sub-filters; a single constraint-based leaf is
	 * logged and makes the result null.
	 */
	private static TimeSeriesSets getTimeSeriesSets(Filters filters) {
		List<TimeSeriesSets> sets = new ArrayList<TimeSeriesSets>(100);
		for (int i = 0, n = filters.size(); i < n; i++) {
			Filter filter = filters.get(i);
			if (!filter.hasSubFilters()) {
				if (filter.isConstraintBased()) {
					log.error("PI Service only supports filters based on time series sets " + filter.getId() + '\n' + filter.getConfigFile());
					return null;
				}
				sets.add(filter.getTimeSeriesSets());
			}
		}
		return new TimeSeriesSets(sets.toArray(new TimeSeriesSets[sets.size()]));
	}

	/**
	 * File names are clientId, an optional underscore and seriesId, then an underscore and the
	 * timestamp. The XML goes to the first free .xml name and non-empty binary content to the same
	 * name with a bin extension; when the XML text is null nothing is written. Write errors are
	 * logged as warnings.
	 */
	private void writeToFile(File outputDir, String clientId, String seriesId, String piTimeSeriesXmlContent,
							 byte[] byteTimeSeriesContent) {
		long timeStamp = System.currentTimeMillis();
		String timeStampText;
		synchronized (dateFormat) {
			timeStampText = dateFormat.format(new Date(timeStamp));
		}
		StringBuffer name = new StringBuffer(clientId);
		if (seriesId != null) {
			name.append('_');
			name.append(seriesId);
		}
		name.append('_');
		name.append(timeStampText);

		if (piTimeSeriesXmlContent != null) {
			File xmlFile;
			// Choosing a free name and writing it happen under one lock on this object, so two
			// concurrent writers cannot pick the same name.
			synchronized (this) {
				xmlFile = getUniekFile(outputDir, name);
				try {
					FileUtils.writeText(xmlFile.getAbsolutePath(), piTimeSeriesXmlContent);
				}
				catch (IOException e) {
					log.warn("Error writing XML content to file " + xmlFile, e);
				}
			}
			if (byteTimeSeriesContent != null && byteTimeSeriesContent.length > 0) {
				File binFile = FileUtils.getFileWithOtherExtension(xmlFile, "bin");
				try {
					FileUtils.writeBytes(binFile.getAbsolutePath(), byteTimeSeriesContent);
				}
				catch (IOException e) {
					log.warn("Error writing binary content to file " + binFile, e);
				}
			}
		}
	}

	/**
	 * Tries name.xml, then name_0.xml, name_1.xml and so on until a name that does not exist is
	 * found.
	 */
	private static File getUniekFile(File outputDir, StringBuffer name) {
		int count = 0;
		String nameString = name.toString();
		File file = new File(outputDir, nameString + ".xml");
		while (file.exists()) {
			file = new File(outputDir, nameString + '_' + (count++) + ".xml");
		}
		return file;
	}

	/**
	 * Converts the region's filters into the PI filters schema for the given version, described
	 * with the instance name; XML generation errors give null.
	 */
	public String getFilters(String piVersion) {
		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		FiltersComplexType castorObject = CastorUtils.getPiFiltersCastorObject(filters, piVersion);
		castorObject.setDescription("Filters for " + FewsInstance.getName());
		try {
			return PiCastorUtils.getXmlText(castorObject, "filters", "pi_filters.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Filters xml: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * With a filter id, the locations come from that filter's sets including sub-filters, and an
	 * unknown id gives null; with none, NONE is passed on. Ids go through the client's export map
	 * when one is available, at the current clock time.
	 */
	public String getLocations(String clientId, String filterId, String piVersion) {
		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		TimeSeriesSets filterSets = TimeSeriesSets.NONE;
		if (filterId != null) {
			Filter filter = filters.get(filterId);
			if (filter == null) {
				log.error("No matching filter found for filterId " + filterId);
				return null;
			}
			filterSets = getTimeSeriesSetsForFilter(filter);
		}
		IdMap exportIdMap = getExportIdMap(clientId);
		LocationsComplexType castorLocations = CastorUtils.getPiLocationsCastorObject(filterSets, exportIdMap, piVersion, System.currentTimeMillis());
		try {
			return PiCastorUtils.getXmlText(castorLocations, "Locations", "pi_locations.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Locations xml: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Null when no client id is given or its config fails to load, which is logged as a warning.
	 */
	private IdMap getExportIdMap(String clientId) {
		if (clientId != null) {
			try {
				FewsPiServiceConfig fewsPiServiceConfig = getWebServiceConfig(clientId);
				return fewsPiServiceConfig.getGeneralInfo().getExportIdMap();
			}
			catch (ValidationException e) {
				log.warn("Error thrown while reading PiServiceConfiguration for clientId " + clientId, e);
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Like getLocations but for parameters, built with Long.MAX_VALUE as the time argument.
	 */
	public String getParameters(String clientId, String filterId, String piVersion) {
		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		TimeSeriesSets filterSets = TimeSeriesSets.NONE;
		if (filterId != null) {
			Filter filter = filters.get(filterId);
			if (filter == null) {
				log.error("No matching filter found for filterId " + filterId);
				return null;
			}
			filterSets = getTimeSeriesSetsForFilter(filter);
		}
		IdMap exportIdMap = getExportIdMap(clientId);
		TimeSeriesParametersComplexType castorObject = CastorUtils.getPiTimeSeriesParametersCastorObject(filterSets, Long.MAX_VALUE, exportIdMap, piVersion);
		try {
			return PiCastorUtils.getXmlText(castorObject, "timeseriesparameters", "pi_timeseriesparameters.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Timeseriesparameters xml: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A missing start or end is open-ended at Long.MIN_VALUE or Long.MAX_VALUE; an end before the
	 * start gives null. Each entry's stored level is mapped to a PI level and its message
	 * unwrapped from the legacy XML form when needed, then written into a PI diagnostics document.
	 */
	public String getLogMessages(String logLevel, String eventCode, Date startTime, Date endTime) {
		if (log.isDebugEnabled()) {
			String from = startTime != null ? startTime.toString() : " - ";
			String to = endTime != null ? endTime.toString() : " - ";
			log.debug("getLogMessages for logLevel, eventCode, start/end time: " + logLevel + ' ' + eventCode + ' ' + from + ' ' + to);
		}

		long start = startTime != null ? startTime.getTime() : Long.MIN_VALUE;
		long end = endTime != null ? endTime.getTime() : Long.MAX_VALUE;
		if (end < start) {
			log.error("endTime is before startTime");
			return null;
		}

		Period period = new Period(start, end);
		// A null level passes Integer.MIN_VALUE so no level is excluded; otherwise log4j's
		// Level.toLevel parses the name and falls back to DEBUG for names it does not know.
		int level = logLevel != null ? Level.toLevel(logLevel).toInt() : Integer.MIN_VALUE;

		// Per definition evenCode value manual.* means manual log.. events
		int logType = -1;
		String logEventCode = eventCode;
		// The event code "manual.*", in any letter case, selects log type 5 with no event code
		// filter; any other code is matched as given.
		if (eventCode != null && eventCode.equalsIgnoreCase("manual.*")) {
			logType = 5;
			logEventCode = null;
		}

		try {
			LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
					.logType(logType)
					.period(period)
					.logLevel(level, true)
					.eventCode(logEventCode)
					.build();
			LogEntry[] logEntries = LogEntriesTableLogAppender.getLogTable().getLogEntries(sql);
			StringWriter stringWriter = new StringWriter();
			PiDiagnosticsWriter logs = new PiDiagnosticsWriter(stringWriter, "logs");
			for (int i = 0; i < logEntries.length; i++) {
				PiLogLevel piLevel = convertToPiLevel(Level.toLevel(logEntries[i].getLevel()));
				String message = getMessage(logEntries[i].getMessage());
				logs.writeLogEvent(piLevel, null, message);
			}
			logs.close();
			return stringWriter.toString();
		}
		catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
		catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Maps log4j levels one to one onto PI levels; ALL, OFF and any custom level become INFO.
	 */
	private static PiLogLevel convertToPiLevel(Level level) {
		int i = level.toInt();
		switch (i) {
			case (Level.TRACE_INT):
				return PiLogLevel.TRACE;
			case (Level.DEBUG_INT):
				return PiLogLevel.DEBUG;
			case (Level.INFO_INT):
				return PiLogLevel.INFO;
			case (Level.WARN_INT):
				return PiLogLevel.WARN;
			case (Level.ERROR_INT):
				return PiLogLevel.ERROR;
			case (Level.FATAL_INT):
				return PiLogLevel.FATAL;
			default:
				return PiLogLevel.INFO;
		}
	}

	/**
	 * Null stays null, and text that is not valid legacy message XML is returned unchanged;
	 * otherwise it is parsed and rendered through DeprecatedLogMessage.toString.
	 */
	private static String getMessage(String text) {
		if (text == null) {
			return null;
		}

		if (!DeprecatedLogMessage.isValidXmlText(text)) {
			return text;
		}

		DeprecatedLogMessage logMessage = DeprecatedLogMessage.createFromXmlText(text);
		return logMessage.toString();
	}


	/**
	 * Null means now and a null step returns the time unchanged. A time already on the step is
	 * kept, otherwise it moves back to the previous step time, e.g. with an hourly step 10:42
	 * becomes 10:00 while 10:00 stays 10:00.
	 */
	public static Date getValidTime(Date timeZero, TimeStep cardinalTimeStep) {
		long time;
		if (timeZero == null) {
			time = System.currentTimeMillis();
		}
		else {
			time = timeZero.getTime();
		}
		if (cardinalTimeStep == null) {
			return new Date(time);
		}
		if (!cardinalTimeStep.isValidTime(time)) {
			return new Date(cardinalTimeStep.previousTime(time));
		}
		else {
			return new Date(time);
		}
	}
}
