/*
 * Serves clients of a PI service from a data store: it reads and writes time series as PI XML,
 * returns configuration, states, data sets, log messages and rating curves, and dispatches
 * workflow tasks. Most public calls copy their arguments into an EmbeddedQueryParameters for
 * logCall, resolve the per-client FewsPiServiceConfig through getWebServiceConfig (cached in
 * configMap until clearCache), narrow TimeSeriesSets with createSubSets, read them through a
 * TimeSeriesView in readTimeSeriesArrays and serialize a TimeSeriesExportContent. Task calls
 * follow a sequence: createTask reserves an id in taskMap, runTask consumes the reservation and
 * dispatches, and waitForTask polls the run status. putTimeSeries and getTimeSeries with a task id
 * pass XML through the taskTimeSeries map instead of the data store. An instance is either
 * headless, built from a data store and activity descriptor, or bound to a GUI environment, and
 * the selection and system-time methods work only in the second form.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-instance state lives in plain HashMap fields (configMap, taskMap, taskTimeSeries) and a
 * lazily built dispatcher; the only synchronized block in the class is the choice and writing of a
 * backup file in writeToFile.
 */
public class FewsPiServiceImpl implements FewsPiService {
	private static final Logger log = LogManager.getLogger(FewsPiServiceImpl.class);
	/**
	 * Sentinel for "no bound": createTimeSeriesContent turns a start or end time equal to this
	 * date into null, and readTimeSeriesArrays builds an explicit view period only when both
	 * bounds are non-null.
	 */
	private static final Date DATE_NONE = new Date(Long.MAX_VALUE);

	/**
	 * Cache of parsed client configurations keyed by the PiClientDescriptor id;
	 * getWebServiceConfig adds an entry only when unmarshalling returns a configuration, and
	 * clearCache empties it so the next call reads the configuration again.
	 */
	private HashMap<String, FewsPiServiceConfig> configMap = new HashMap<String, FewsPiServiceConfig>();

	/**
	 * GMT, US-locale timestamp pattern with millisecond resolution: eight date digits, a dot, then
	 * nine digits of hour, minute, second and milliseconds. writeToFile uses it in backup file
	 * names and logCall passes it to EmbeddedQueryParameters for printing dates.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd.HHmmssSSS", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Null for an instance made with the data-store constructor; the selection methods and
	 * setSystemTime throw IllegalStateException then, and getTimeZero and getTaskDispatcher choose
	 * a different branch.
	 */
	private final FewsEnvironment environment;
	private final DataStore dataStore;
	/**
	 * Set by both constructors; getUniekTaskId reads this field directly as the prefix of every
	 * reserved task id, while other code goes through getSystemActivityDescriptor.
	 */
	private SystemActivityDescriptor systemActivityDescriptor = null;
	/**
	 * Task ids reserved by createTask are stored here with a null value; runTask removes the id,
	 * so each reservation is released on the first runTask call that names it.
	 */
	private HashMap<String, TaskProperties> taskMap = new HashMap<String, TaskProperties>();
	/**
	 * XML time series stored per task id by putTimeSeriesBinary when a task id is given, and
	 * handed back unchanged by getTimeSeries for the same task id.
	 */
	private HashMap<String, String> taskTimeSeries = new HashMap<String, String>();
	private long lastFlushTime;
	/**
	 * Volatile because import calls update it through flush() and it may be read from another
	 * thread; both flush times start at construction time in init.
	 */
	private volatile long lastFlushRequestTime;
	/**
	 * Dispatcher cached for the headless case only; with an environment, getTaskDispatcher asks
	 * the environment on every call and never fills this field.
	 */
	private TaskDispatcher taskDispatcher = null;
	/**
	 * Cardinal time step from the Explorer system configuration; when it stays null, getTimeStep
	 * falls back to a one-hour step.
	 */
	private TimeStepComplexType explorerTimeStep = null;
	/**
	 * Read once in init from the global property PiServiceRunIfdTasks, default false; when true,
	 * tasks go to a local dispatcher and dispatchTask tags them with SystemActivityType.IFD.
	 */
	private boolean runIfdTasks = false;

	/**
	 * Builds a headless service: both arguments are required, and the Explorer configuration is
	 * read here, so a DataStoreException from the configuration stops construction.
	 */
	public FewsPiServiceImpl(final DataStore dataStore, final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
		if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
		this.environment = null;
		this.dataStore = dataStore;
		this.systemActivityDescriptor = systemActivityDescriptor;
		init();
		initExplorerTimeStep();
	}

	/**
	 * Reads the default Explorer file from the system configuration and keeps its cardinal time
	 * step. A missing file only logs a warning, and a missing date-time section also leaves the
	 * step null. Only the data-store constructor calls this, so an environment-based instance
	 * keeps explorerTimeStep null and getTimeStep returns one hour for it.
	 */
	private void initExplorerTimeStep() throws DataStoreException {
		ConfigFile configFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
		if (configFile == null){
			log.warn("Can not find active Explorer.xml in system config. Setting cardinal timeStep to 1 HOUR.");
			return;
		}
		ExplorerComplexType explorerComplexType = configFile.unmarshal(ExplorerComplexType.class);
		ExplorerDateTimeSettingsComplexType dateTimeSettings = explorerComplexType.getDateTime();
		if (dateTimeSettings != null)
			explorerTimeStep = dateTimeSettings.getCardinalTimeStep();
	}

	/**
	 * Creates a service that uses the data store and session of the given environment.
	 *
	 * @param environment
	 * @param headless
	 */
	public FewsPiServiceImpl(final FewsEnvironment environment, boolean headless) {
		if (environment == null) throw new IllegalArgumentException("environment");
		if (log.isDebugEnabled()) log.debug("Creating FewsPiServiceImpl(FewsEnvironment,headless) ...");
		this.environment = environment;
		// The session is captured once here, so getSystemActivityDescriptor returns this value and
		// only falls back to environment.getSession() when it is null.
		this.systemActivityDescriptor = environment.getSession();
		this.dataStore = environment.getDataStore();
		init();
	}

	/**
	 * Shared by both constructors: both flush times start at the current time, and the IFD
	 * property is fixed for the lifetime of the instance.
	 */
	private void init() {
		lastFlushTime = System.currentTimeMillis();
		lastFlushRequestTime = lastFlushTime;
		runIfdTasks = GlobalProperties.getBoolean("PiServiceRunIfdTasks", false);
	}

	/**
	 * Chooses the dispatcher in a fixed order. With an environment it uses the environment's local
	 * dispatcher when runIfdTasks is set, else its default one, and caches nothing. Headless, it
	 * returns the cached dispatcher if there is one. Otherwise an OC client that is not running
	 * IFD tasks gets a remote dispatcher, and every other case gets a local dispatcher built from
	 * the client configuration file. The new dispatcher is cached and given the session descriptor
	 * in both cases.
	 */
	private TaskDispatcher getTaskDispatcher() {
		if (environment != null) {
			return runIfdTasks ? environment.getLocalTaskDispatcher() : environment.getTaskDispatcher();
		}
		if (taskDispatcher != null) {
			return taskDispatcher;
		}
		if (FewsInstance.getClientType() == ClientType.OC && !runIfdTasks) {
			final TaskDispatcher result = new RemoteTaskDispatcher(dataStore);
			result.setSessionSystemActivityDescriptor(systemActivityDescriptor);
			taskDispatcher = result;
			return taskDispatcher;
		}
		// Reached by every headless client that is not OC, and by OC clients when runIfdTasks is
		// true.
		taskDispatcher = new LocalTaskDispatcher(dataStore, FewsInstance.getClientConfigFile());
		taskDispatcher.setSessionSystemActivityDescriptor(getSystemActivityDescriptor());
		return taskDispatcher;
	}

	/**
	 * Prefers the descriptor captured at construction; the environment session is consulted only
	 * when the field is null.
	 */
	private SystemActivityDescriptor getSystemActivityDescriptor() {
		if (systemActivityDescriptor != null) {
			return systemActivityDescriptor;
		}
		return environment.getSession();
	}

	/**
	 * Converts each stage with the location's rating curve as read at the current time zero and
	 * returns an array of the same length. Any failure is rethrown as RuntimeException, including
	 * an unknown location, a missing curve or a null input array.
	 */
	public float[] convertStageToDischarge(final float[] stages, final String locationId, final long time) {
		try {
			final RatingCurve ratingCurve = getRatingCurve(locationId);
			final float[] result = new float[stages.length];
			for (int i = 0; i < stages.length; i++) {
				result[i] = ratingCurve.toDischarge(stages[i]);
			}
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens a view on the default region at the default step's time zero and reads the system-time
	 * rating curves for the location. An unknown id gives a null location, and the result is
	 * whatever the map holds for it, which may be null.
	 */
	private RatingCurve getRatingCurve(final String locationId) throws Exception {
		final TimeSeriesView view = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig()
				.getDefaultRegionConfig(), getTimeZero(getTimeStep(null)));
		final Location location = dataStore.getConfig().getDefaultRegionConfig().getLocations().get(locationId);	
		return view.readSystemTimeRatingCurves(location).get(location);
	}

	/**
	 * Modification time of the TimeSeries table from the data source; a checked exception from the
	 * data source is rethrown unchecked.
	 */
	public long getLastUpdateTime() {
		return ExceptionUtils.uncheck((Supplier<Long>) () -> dataStore.getDataSource().getTableModificationTime("TimeSeries"));
	}

	/**
	 * Mirror of convertStageToDischarge: each discharge is mapped through the rating curve's
	 * toStage, and errors are wrapped as RuntimeException.
	 */
	public float[] convertDischargeToStage(final float[] discharges, final String locationId, final long time) {
		try {
			final RatingCurve ratingCurve = getRatingCurve(locationId);
			final float[] result = new float[discharges.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = ratingCurve.toStage(discharges[i]);
			}
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Retrieves the time series of a filter for the zoomed period of the primary (or first) time series dialog.
	 * 
	 * @param clientId
	 * @param endTime
	 * @param filterId
	 * @param locationIds
	 * @param parameterIds
	 * @param convertDatum
	 * @return timeseries as string
	 */
	public String getTimeSeriesForFilter(String clientId, Date endTime, String filterId, String[] locationIds,
			String[] parameterIds, boolean convertDatum) {
		// Needs a launcher with a time series dialog. The dialog's zoomed period supplies the
		// start and end times, and the caller's endTime argument is passed on in the time-zero
		// position of the eight-argument overload.
		final TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
		return getTimeSeriesForFilter(clientId, timeSeriesDialog.getZoomedPeriod().getStartDate(), endTime, timeSeriesDialog
				.getZoomedPeriod().getEndDate(), filterId, locationIds, parameterIds, convertDatum);
	}

	/**
	 * Retrieves the time series of a filter as PI 1.7 xml without display unit conversion.
	 */
	public String getTimeSeriesForFilter(final String clientId, final Date startTime, final Date timeZero, final Date endTime,
			final String filterId, final String[] locationIds, final String[] parameterIds, final boolean convertDatum) {
		return getTimeSeriesForFilter(clientId, startTime, timeZero, endTime, filterId, locationIds, parameterIds, convertDatum,
				false, PiVersion.VERSION_1_7.toString());
	}

	/**
	 * Reads all time series of a filter, optionally narrowed by location and parameter ids, and
	 * serializes them as PI XML of the requested version. It returns null when the client
	 * configuration cannot be read, the filter is unknown, nothing could be read or serialization
	 * fails; each case is logged rather than thrown.
	 */
	public String getTimeSeriesForFilter(final String clientId, final Date startTime, final Date timeZero, final Date endTime,
			final String filterId, final String[] locationIds, final String[] parameterIds, final boolean convertDatum,
			final boolean useDisplayUnits, String version) {

		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setFilterId(filterId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setParameterIds(parameterIds);
		parameters.setLocationIds(locationIds);
		parameters.setUseDisplayUnits(useDisplayUnits);
		parameters.setConvertDatum(convertDatum);
		parameters.setVersion(version);

		logCall("FewsPiServiceImpl.getTimeSeriesForFilter", parameters);

		TimeSeriesSets timeSeriesSets;
		IdMap importIdMap = null;
		try {
			// When the client has a configuration, its export id map is used so the caller's
			// location and parameter ids are treated as external ids and mapped to internal ones
			// in createSubSets.
			final FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
			if (webServiceConfig != null) {
				importIdMap = webServiceConfig.getGeneralInfo().getExportIdMap();
			}
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
		timeSeriesSets = getTimeSeriesSetsForFilterId(filterId);
		// NONE is what getTimeSeriesSetsForFilterId returns for an unknown filter id, after
		// logging it.
		if(timeSeriesSets.equals(TimeSeriesSets.NONE)){
			return null;
		}
		// Passing a null ensemble id and -1 keeps every ensemble, so only the location and
		// parameter narrowing applies.
		timeSeriesSets = createSubSets(timeSeriesSets, importIdMap, parameterIds, locationIds, null, -1);
		try {
			final TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, true);
			final FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
			TimeSeriesExportContent content = convertTimeSeriesArrayToXml("selectedTimeSeries", webServiceConfig, timeSeriesArrays,
					convertDatum, useDisplayUnits);
			// A null content means readTimeSeriesArrays failed and already logged the reason.
			if (content == null) return null;
			PiVersion piVersion = PiVersion.get(version);
			// An unrecognised or null version string falls back to PI 1.7 instead of failing.
			if (piVersion == null) piVersion = PiVersion.VERSION_1_7;
			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(piVersion);
			String s = TextUtils.toString(content, serializer, "pi service " + filterId);
			// A backup copy of the outgoing XML is written only for a client configuration that
			// enables write-to-file; a null clientId skips it.
			if (webServiceConfig != null && webServiceConfig.getGeneralInfo().isWriteToFile()) {
				writeToFile(webServiceConfig.getGeneralInfo().getExportDir(), clientId, filterId, s, null);
			}
			return s;
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Returns the ids of the explicitly selected filters in selection order; the method needs the
	 * GUI environment.
	 */
	public String[] getSelectedFilterIds() {
		if (environment == null) {
			throw new IllegalStateException(
					"This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		final String logCallString = "FewsPiServiceImpl.getSelectedFilterIds";
		log.info(logCallString);
		final Filters filters = environment.getSelection().getExplicitlySelectedFilters();
		final String[] result = new String[filters.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = filters.get(i).getId();
		}
		return result;
	}

	public String[] getSelectedLocationIds() {
		if (environment == null) {
			throw new IllegalStateException(
					"This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		final String logCallString = "FewsPiServiceImpl.getSelectedLocationIds";
		log.info(logCallString);
		final Locations locations = environment.getSelection().getLocations();
		final String[] result = new String[locations.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = locations.get(i).getId();
		}
		return result;
	}

	public String[] getSelectedParameters() {
		if (environment == null) {
			throw new IllegalStateException(
					"This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		final String logCallString = "FewsPiServiceImpl.getSelectedParameters";
		log.info(logCallString);
		final Parameters parameters = environment.getSelection().getParameters();
		final String[] result = new String[parameters.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parameters.get(i).getId();
		}
		return result;
	}

	/**
	 * Returns null when there is no segment selection or no segment is selected; otherwise the id
	 * of the selected segment's topology node.
	 */
	public String getActiveSegmentId() {
		if (environment == null) {
			throw new IllegalStateException(
					"This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		final String logCallString = "FewsPiServiceImpl.getActiveSegmentId";
		log.info(logCallString);
		final SegmentSelection segmentSelection = environment.getSegmentSelection();
		if (segmentSelection == null) {
			return null;
		}
		if (segmentSelection.getSelectedSegment() == null) {
			return null;
		}
		return environment.getSegmentSelection().getSelectedSegment().getNode().getId();
	}

	/**
	 * Uses the zoomed period of the primary or first time series dialog as the start and end of
	 * the request.
	 */
	public String getTimeSeriesForSegment(final String segmentId, final String clientId, final Date timeZero,
			final boolean showThresholds) {
		final TimeSeriesDialog timeSeriesDialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
		return getTimeSeriesForSegment(segmentId, clientId, timeZero, new Date(timeSeriesDialog.getZoomedPeriod().getStartTime()),
				new Date(timeSeriesDialog.getZoomedPeriod().getEndTime()), showThresholds);
	}

	/**
	 * Collects the scalar and sample series for a topology node through DisplayGroups and
	 * serializes them as PI 1.7. It reads environment.isShowLocationsOutsideVisibilityPeriod, so
	 * it needs the environment. Unlike most calls here, failures propagate: runtime exceptions are
	 * rethrown as is and checked ones wrapped in RuntimeException.
	 */
	public String getTimeSeriesForSegment(final String segmentId, final String clientId, final Date timeZero,
			final Date startTime, final Date endTime, final boolean showThresholds) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setSegmentId(segmentId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setShowThresholds(showThresholds);

		logCall("FewsPiServiceImpl.getTimeSeriesForSegment", parameters);

		try {
			final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
			final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, getTimeZero(getTimeStep(clientId)),
					environment.isShowLocationsOutsideVisibilityPeriod());
			final TimeSeriesSets timeSeriesSets = displayGroups
					.getScalarsAndSamplesForTopologyNode(regionConfig.getTopology().getNode(segmentId));
			final TimeSeriesArrays ts = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, showThresholds);
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			// The clientId is passed where a configured id is expected, so missing-value and
			// omission settings are looked up under the client id; datum conversion and display
			// units are off.
			final TimeSeriesExportContent content = convertTimeSeriesArrayToXml(clientId, piServiceConfig, ts, false, false);
			if (content == null) {
				return null;
			}
			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
			return TextUtils.toString(content, serializer, "pi service " + clientId + " " + clientId);
		}
		catch (final RuntimeException e) {
			throw e;
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Picks the time zero for views and tasks. A null step gives the current time. A headless
	 * instance rounds the current time down with the step, so with a one-hour step 10:37 becomes
	 * 10:00. With an environment the step is ignored and the environment's system time is used.
	 */
	private long getTimeZero(final TimeStep timeStep) {
		if (timeStep == null) {
			return System.currentTimeMillis();
		}
		else if (environment == null) {
			return timeStep.previousTime(System.currentTimeMillis());
		}
		else {
			return environment.getSystemTime();
		}
	}

	/**
	 * Converts the Explorer cardinal time step using the client's time zone; an invalid step logs
	 * a warning, and a missing or invalid step both give a one-hour equidistant step.
	 */
	private TimeStep getTimeStep(final String clientId) {
		if (explorerTimeStep != null){
			try {
				return DataStoreCastorUtils.createTimeStepFromCastor(explorerTimeStep,
						dataStore.getConfig().getDefaultRegionConfig().getTimeSteps(),
						TimeZone.getTimeZone(getTimeZoneId(clientId)),
						ConfigFile.NONE);
			} catch (Exception e){
				log.warn("Invalid CardinalTimeStep found in Explorer.xml: " + e.getMessage());
			}
		}
		return SimpleEquidistantTimeStep.HOUR;
	}

	public void cancelTask(String clientId, final String taskId) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Lists the state times of the state module configured under configuredId, read from the
	 * current main-ensemble run of that module. No state module gives an empty array. A null
	 * clientId makes getWebServiceConfig return null, so the next call fails and, as with any
	 * error, the method logs and returns null.
	 */
	public Date[] getAvailableStateTimes(final String clientId, final String configuredId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);

		logCall("FewsPiServiceImpl.getAvailableStateTimes", parameters);

		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			ModuleInstanceDescriptor stateModuleDescriptor = piServiceConfig.getStateModuleInstanceDescriptor(configuredId);
			if (stateModuleDescriptor == null) {
				return Clasz.dates.emptyArray();
			}

			final long[] times = piServiceConfig.getAvailableStateTimes(
					configuredId,
					dataStore.getRuns().getModuleRunDescriptors().getCurrents().get(stateModuleDescriptor, Ensemble.ONLY_MAIN)
							.getTaskRunDescriptor());
			final Date[] result = new Date[times.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new Date(times[i]);
			}
			return result;
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Imports modifiers from XML and returns the diagnostics produced during the import. It needs
	 * the environment for the client type and session. The import time is the current time rounded
	 * to whole seconds; deleteAll first removes every existing modifier, and commit is passed to
	 * the importer. Diagnostics are routed to a temporary file while the import runs; on failure
	 * the file is deleted and the error is rethrown with its message.
	 */
	public String putModifiers(String xmlContent, boolean commit, boolean deleteAll) throws Exception {
		File tempFile = null;
		try {
			long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
			RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
			if (deleteAll) {
				ModifiersUtil.deleteAllModifiers(dataStore, environment.getClientType().isStandAlone());
			}
			ImportModifiers importModifiers = new ImportModifiers(dataStore, regionConfig, now, environment.getSession());
			importModifiers.setCommit(commit);
			tempFile = File.createTempFile("diagnostics", "modifiers");
			PiDiagnosticsLogAppender.start(tempFile, PiLogLevel.INFO);
			// The second argument is true only when the session's activity type is SO.
			importModifiers.importFromXml(xmlContent, environment.getSession().getType() == SystemActivityType.SO);
		}
		catch (Exception e) {
			PiDiagnosticsLogAppender.close();
			if (tempFile != null) FileUtils.deleteIfExists(tempFile);
			throw new Exception("FewsPiService.Error: Error when importing modifiers " + e.getMessage(), e);
		}
		finally {
			PiDiagnosticsLogAppender.close();
		}

		// Reading happens after the appender has been closed in the finally block above, so the
		// file holds the complete diagnostics; it is deleted whether or not reading succeeds.
		try {
			return FileUtils.readText(tempFile);
		}
		finally {
			FileUtils.deleteIfExists(tempFile);
		}
	}

	@Override
	public String getModifiers(String modifierTypeId) {
		final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		final ModifierType modifierType = modifierTypeId != null ? regionConfig.getModifierTypes().getModifierType(modifierTypeId)
				: null;
		if(modifierType == null && modifierTypeId != null) return null;
		final Set<ModifierDescriptor> modifierSet = new HashSet<ModifierDescriptor>();
		Collections.addAll(modifierSet, dataStore.getRuns().getModifierDescriptors().getModifiers(null, modifierType, true));
		final StringWriter stringWriter = new StringWriter(100);
		// Both writers are closed by try-with-resources before the text is read below, so the XML
		// is complete; closing a StringWriter keeps its content.
		try (StringWriter ioWriter = stringWriter; AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(stringWriter, "mods")) {
			new ModifiersWriter(ModifierDescriptor.clasz.newArrayFrom(modifierSet), dataStore, regionConfig).write(writer, "mods");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return stringWriter.toString();
	}

	/**
	 * Returns the text of the active client config file whose id is the client id, a dot and the
	 * lower-cased extension, so "client1" and "XML" look up "client1.xml". A missing file or a
	 * DataStoreException logs an error and returns null.
	 */
	public String getClientConfigFile(final String clientId, final String fileExtention) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setFileExtention(fileExtention);

		logCall("FewsPiServiceImpl.getClientConfigFile", parameters);

		try {
			final String configFileId = clientId + '.' + fileExtention.toLowerCase();
			final ConfigFile configFile = dataStore.getConfig().getDefaultConfigFiles()
					.getActivePiClientConfigFiles().get(configFileId);
			if (configFile == null) {
				log.error("Can not find default config file pi service client:" + configFileId);
				return null;
			}
			return configFile.getText();
		}
		catch (DataStoreException e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Returns the cold state group ids configured for configuredId in the client configuration;
	 * any failure, including a null clientId, logs the error and returns null.
	 */
	public String[] getColdStateIds(final String clientId, final String configuredId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);

		logCall("FewsPiServiceImpl.getColdStateIds", parameters);

		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			return piServiceConfig.getColdStateGroupIds(configuredId);
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * A null ensemble id, "main" or an unknown ensemble gives the single index 0. Otherwise the
	 * bounds come from the ensemble's configured range, or from 0 to size minus one when there is
	 * none, so a three-member ensemble without a range gives bounds 0 and 2.
	 */
	public int[] getEnsembleMemberIndices(final String clientId, final String ensembleId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setEnsembleId(ensembleId);

		logCall("FewsPiServiceImpl.getEnsembleMemberIndices", parameters);

		if (ensembleId == null || TextUtils.equals(ensembleId, "main")) {
			return new int[] { 0 };
		}
		final Ensemble ensemble = dataStore.getRuns().getTimeSeriesBlobs().getEnsembles().get(ensembleId);
		if (ensemble == null) {
			return new int[] { 0 };
		}
		final IntRange range = ensemble.getRange();
		return range != null ? IntArrayUtils.create(range.getMinInt(), range.getMaxInt()) : IntArrayUtils.create(0,
				ensemble.size() - 1);
	}

	/**
	 * Returns the log entries of the task's first run as PI diagnostics XML with root "logs",
	 * sorted by log entry id. Every entry is written at INFO level whatever its stored level. An
	 * unknown task or run, or any failure, gives an empty string.
	 */
	public String getLogMessages(final String clientId, final String taskId) {
		if (log.isDebugEnabled()) log.debug("getLogMessages for clientId, taskId: " + clientId + "  " + taskId);

		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setTaskId(taskId);

		logCall("FewsPiServiceImpl.getLogMessages", parameters);

		final TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId);
		if (taskRunDescriptor == null) {
			return "";
		}

		try {
			final LogEntriesTableSql sql = new LogEntriesTableSql.Builder().taskRunId(taskRunDescriptor.getId()).build();
			final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			assert appender != null;
			final LogEntry[] entries = appender.getLogTable().getLogEntries(sql);
			LogEntry.sort(entries, false, LogEntryColumn.LOG_ENTRY_ID);
			StringWriter writer = new StringWriter();
			try (PiDiagnosticsWriter diagnosticsWriter = new PiDiagnosticsWriter(writer, "logs")) {
				for (final LogEntry entry : entries) {
					diagnosticsWriter.writeLogEvent(PiLogLevel.INFO, null, entry.getMessage());
				}
			}
			return writer.toString();
		}
		catch (final Exception e) {
			log.error(e);
			return "";
		}
	}

	/**
	 * Retrieve the module data set configured under the given id in the configuration of the given client.
	 * 
	 * @param clientId
	 * @param configuredId
	 * @return the module data set as bytes
	 */
	public byte[] getModuleDataSet(final String clientId, final String configuredId, final String ensembleId,
			final int memberIntId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(memberIntId);

		logCall("FewsPiServiceImpl.getModuleDataSet", parameters);

		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			return piServiceConfig.getModuleDataSet(configuredId);
		}
		catch (final Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the parameter set text configured under configuredId for the client, or null after
	 * logging any failure.
	 */
	public String getModuleParameterSet(final String clientId, final String configuredId, final String ensembleId,
			final int memberIntId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(memberIntId);

		logCall("FewsPiServiceImpl.getModuleParameterSet", parameters);

		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			return piServiceConfig.getModuleParameterSet(configuredId);
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Returns the state bytes of the configured state module at startTime, taken from the current
	 * main-ensemble run. No state module gives an empty array, while a null startTime or clientId
	 * ends in the catch block and returns null.
	 */
	public byte[] getModuleStateBinary(final String clientId, final String configuredId, final Date startTime,
			final String ensembleId, final int memberIntId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setStartTime(startTime);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(memberIntId);

		logCall("FewsPiServiceImpl.getModuleStateBinary", parameters);

		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			ModuleInstanceDescriptor stateModuleDescriptor = piServiceConfig.getStateModuleInstanceDescriptor(configuredId);
			if (stateModuleDescriptor == null) {
				return Clasz.bytes.emptyArray();
			}
			return piServiceConfig.getModuleState(
					configuredId,
					dataStore.getRuns().getModuleRunDescriptors().getCurrents().get(stateModuleDescriptor, Ensemble.ONLY_MAIN)
							.getTaskRunDescriptor(), startTime.getTime());
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Same time zero used by views and tasks: the environment's system time, or now rounded down
	 * with the client's cardinal step.
	 */
	public Date getSystemTime(final String clientId) {
		return new Date(getTimeZero(getTimeStep(clientId)));
	}

	/**
	 * Switches the environment into water coach mode the first time only, then sets the virtual
	 * time. logCall runs after the time is set, so this call is already logged at debug level.
	 */
	public void setSystemTime(final Date timeZero) {
		if (environment == null) {
			throw new IllegalStateException(
					"This method can not be called from headless FewsPiService instance (FewsEnvironment == null)");
		}
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setTimeZero(timeZero);

		if (!VirtualTime.isWaterCoachTimeSet()) environment.setWaterCoachMode(true);
		VirtualTime.setWaterCoachTime(timeZero.getTime());
		logCall("FewsPiServiceImpl.setSystemTime", parameters);
	}

	/**
	 * Returns the time zone id of the client's configuration. A failure reading it, or a null
	 * clientId, logs an error and returns GMT.
	 */
	public String getTimeZoneId(final String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);

		logCall("FewsPiServiceImpl.getTimeZoneId", parameters);

		FewsPiServiceConfig config;
		try {
			config = getWebServiceConfig(clientId);
		}
		catch (final Exception e) {
			log.error("Error retrieving PiServiceConfig file of client id %s: %s!%nReturning default timezone GMT.", clientId,
					e.getMessage());
			return TimeZoneUtils.GMT.getID();
		}
		if (config == null) {
			log.error("Invalid clientId %s! Returning default timezone GMT.", clientId);
			return TimeZoneUtils.GMT.getID();
		}

		return config.getGeneralInfo().getTimeZone().getID();
	}

	/**
	 * Without a task id, or with the literal string "null", reads the configured series and
	 * returns PI 1.7 XML, writing a backup when configured. With a real task id it returns the XML
	 * earlier stored by putTimeSeries for that task, or null if none was stored.
	 */
	public String getTimeSeries(final String clientId, final String configuredId, final String taskId, final Date startTime,
			final Date timeZero, final Date endTime, final String[] parameterIds, final String[] locationIds,
			final String ensembleId, final int ensembleMemberIndex, final boolean showThresholds) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setTaskId(taskId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setParameterIds(parameterIds);
		parameters.setLocationIds(locationIds);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(ensembleMemberIndex);
		parameters.setShowThresholds(showThresholds);

		logCall("FewsPiServiceImpl.getTimeSeries", parameters);

		if (taskId == null || taskId.equals("null")) {
			try {
				final TimeSeriesExportContent content = createTimeSeriesContent(clientId, configuredId, startTime, timeZero, endTime,
						parameterIds, locationIds, ensembleId, ensembleMemberIndex, showThresholds);
				if (content == null) return null;
				PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
				String s = TextUtils.toString(content, serializer, "pi service " + clientId + " " + configuredId);
				final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
				if (piServiceConfig != null && piServiceConfig.getGeneralInfo().isWriteToFile()) {
					writeToFile(piServiceConfig.getGeneralInfo().getExportDir(), clientId, configuredId, s, null);
				}
				return s;
			}
			catch (final Exception e) {
				log.error(e);
				return null;
			}
		}
		else {
			return taskTimeSeries.get(taskId);
		}
	}

	/**
	 * Returns the creation time of the stored data set, or Long.MIN_VALUE after logging a
	 * DataStoreException.
	 */
	public long getDataSetCreationTime(String configuredId, String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);

		logCall("FewsPiServiceImpl.getDataSetCreationTime", parameters);

		long result = Long.MIN_VALUE;
		try {
			result = dataStore.getRuns().getPiClientDataSets().getCreationTime(configuredId, clientId);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to retrieve dataset creation time %s", e);
		}
		return result;
	}

    /**
     * Returns the stored description, or an empty string when the lookup throws
     * DataStoreException; this call is not passed to logCall.
     */
    public String getDescription(String configuredId, String clientId) {
        String result = "";
        try {
            result = dataStore.getRuns().getPiClientDataSets().getDescription(configuredId, clientId);
        }
        catch (DataStoreException e) {
            log.error("Error when trying to retrieve dataset description %s", e);
        }
        return result;
    }

    public String[] getAllNodesWithDataset() {
        return dataStore.getRuns().getPiClientDataSets().getAllNodesWithDataSet();
    }

    public String[] getAllDataSetsIdsForNode(String nodeId, String clientId) {
        return dataStore.getRuns().getPiClientDataSets().getDataSetIdsForNode(clientId, nodeId);
    }

    public byte[] getDataSet(String configuredId, String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);

		logCall("FewsPiServiceImpl.getDataSet", parameters);

        try {
            return dataStore.getRuns().getPiClientDataSets().getBlob(configuredId, clientId);
        }
        catch (DataStoreException e) {
            log.error("Error when trying to get the dataSet with id:%s and clientId:%s %s", configuredId, clientId, e);
            return null;
        }
	}

	public void deleteDataSet(String configuredId, String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);

		logCall("FewsPiServiceImpl.deleteDataSet", parameters);

        try {
            dataStore.getRuns().getPiClientDataSets().deleteDataSet(configuredId, clientId);
        }
        catch (DataStoreException e) {
            log.error("Error when trying to delete a dataset %s", e);
        }
	}

	private void markForDeletion(String configuredId, String clientId) {
		// intentionally empty
	}

	public long getLastModificationTimeDataSets() {
		return dataStore.getRuns().getPiClientDataSets().getLastModificationTime();
	}

	/**
	 * The user id is logged through the segment id slot of the parameters; only the presence of
	 * the blob is logged, not its size. Failures are logged and not reported to the caller.
	 */
	public void updateDataSet(String id, String description, byte[] blob, String userId, String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setSegmentId(userId);
		parameters.setConfiguredId(id);
		parameters.setDescription(description);
		parameters.setHasBinaryContent(blob != null && blob.length > 0);

		logCall("FewsPiServiceImpl.updateDataSet", parameters);

		try {
			dataStore.getRuns().getPiClientDataSets().update(clientId, id, userId, description, blob);
		}
		catch (DataStoreException e) {
			log.error("Error when trying to update a dataset %s", e);
		}
	}

	/**
	 * 
	 * @param dataSetDescription
	 * @param blob
	 * @param userId
	 * @param clientId
	 * @return string - dataSetId
	 */
	public String saveDataSet(String dataSetDescription, byte[] blob, String userId, String clientId) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setSegmentId(userId);
		parameters.setDescription(dataSetDescription);
		parameters.setHasBinaryContent(blob != null && blob.length > 0);

		logCall("FewsPiServiceImpl.saveDataSet", parameters);

		try {
			return dataStore.getRuns().getPiClientDataSets()
					.add(clientId, getSystemActivityDescriptor(), userId, dataSetDescription, blob).getDataSetId();
		}
		catch (DataStoreException e) {
			log.error("Error when trying to save a dataset %s", e);
			return null;
		}
	}

	/**
	 * Flushes pending data-set changes first, then walks the keys of deleted data sets and clears
	 * that map, so each deletion is visited once per upload; any failure is logged only.
	 */
	public void uploadDataSets() {
		log.info("FewsPiServiceImpl.uploadDataSets");
		try {
			dataStore.getRuns().getPiClientDataSets().flush();
			Set<PiClientDataSetsKey> keySet = dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets().keySet();
			for (PiClientDataSetsKey key : keySet) {
				log.info("Deleted set" + key.getDataSetId());
				markForDeletion(key.getDataSetId(), key.getClientId());
			}
			dataStore.getRuns().getPiClientDataSets().getDeletedPiClientDataSets().clear();
		}
		catch (Exception e) {
			log.error("Error while trying to upload the PiClientDataSets %s", e);
		}
	}

	/**
	 * Refuses task ids and returns only the binary event payload of the configured series.
	 * Unreliable values are written as missing, and the serializer is told to put events in a
	 * separate binary file, which lands in an in-memory directory instead of on disk; the XML
	 * written to stringWriter is not returned.
	 */
	public byte[] getTimeSeriesBytes(final String clientId, final String configuredId, final String taskId,
			final Date startTime, final Date timeZero, final Date endTime, final String[] parameterIds,
			final String[] locationIds, final String ensembleId, final int ensembleMemberIndex) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setTaskId(taskId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setParameterIds(parameterIds);
		parameters.setLocationIds(locationIds);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(ensembleMemberIndex);

		logCall("FewsPiServiceImpl.getTimeSeriesBytes", parameters);

		if (taskId != null && !taskId.equals("null")) {
			log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
			return null;
		}

		try {
			final TimeSeriesExportContent content = createTimeSeriesContent(clientId, configuredId, startTime, timeZero, endTime,
					parameterIds, locationIds, ensembleId, ensembleMemberIndex, false);
			if (content == null) {
				return null;
			}
			content.setUnreliablesAsMissings(true);
			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
			serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.SEPARATE_BINARY_FILE);
			StringWriter stringWriter = new StringWriter();
			LineWriter lineWriter = new LineWriter(stringWriter, "pi service " + clientId + " " + configuredId);
			Map<String, byte[]> virtualOutputDir = new HashMap<String, byte[]>(1);
			try (AutoCloseableXMLStreamWriter streamWriter = XmlUtils.createStreamWriter(lineWriter, "pi service " + clientId + " " + configuredId)) {
				serializer.setVirtualOutputDir(IOUtils.createVirtualOutputDir(virtualOutputDir));
				serializer.serialize(content, streamWriter, configuredId);
			}
			// The virtual directory holds the binary file written by the serializer; if it stayed
			// empty, next() throws and the catch block returns null.
			byte[] buf = virtualOutputDir.values().iterator().next();
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			if (piServiceConfig != null && piServiceConfig.getGeneralInfo().isWriteToFile()) {
				writeToFile(piServiceConfig.getGeneralInfo().getExportDir(), clientId, configuredId, null, buf);
			}
			return buf;
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Uses PI rating curve version 1.10 by default.
	 */
	public String getRatingCurves(String[] locationIds) {
		return getRatingCurves(locationIds, "1.10");
	}

	/**
	 * Builds headers for every available rating curve, narrows them to the given locations through
	 * a one-to-one id map when ids are given, and serializes the curves with thresholds visible
	 * and duplicate series removed. Values are in GMT with NaN as missing, and an unknown version
	 * falls back to 1.10; any error returns null.
	 */
	public String getRatingCurves(String[] locationIds, String version) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setLocationIds(locationIds);
		parameters.setVersion(version);
		logCall("FewsPiServiceImpl.getRatingCurves", parameters);
		try {
			RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
			final TimeSeriesView view = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), regionConfig,
					getTimeZero(getTimeStep(null)));
			view.setRemoveDuplicateTimeSeries(true);
			view.setThresholdsVisible(true);
			FewsTimeSeriesHeaders headers = view.createAvailableRatingCurveHeaders();
			OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(),
					regionConfig.getQualifiers(), false);
			if (locationIds != null && locationIds.length > 0) {
				TimeSeriesSets sets = createSubSets(headers.getTimeSeriesSets(), idMap, null, locationIds, null, -1);
				headers = view.createTimeSeriesHeaders(sets);
			}
			UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
			TimeSeriesExportContent content = new TimeSeriesExportContent(view, headers, TimeZoneUtils.GMT, null, unitConversions,
					idMap, Float.NaN, "NaN", false, true, Collections.<String, String[]>emptyMap(),
					FlagSourceColumn.NONE, true);
			PiVersion piVersion = PiVersion.get(version);
			if (piVersion == null) piVersion = PiVersion.VERSION_1_10;
			PiRatingCurveSerializer serializer = new PiRatingCurveSerializer(piVersion);
			String xml = TextUtils.toString(content, serializer, "pi_ratingcurves.xml");
			return xml;
		}
		catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Like getTimeSeriesForFilter but only headers are serialized. Narrowing looks ids up
	 * directly: locations among those valid at timeZero and parameters among those of the filter's
	 * sets. No id map is applied, and timeZero must be non-null. Datum conversion is off.
	 */
	public String getTimeSeriesHeadersForFilter(String clientId, Date startTime, Date timeZero, Date endTime, String filterId,
			String[] locationIds, String[] parameterIds, boolean useDisplayUnits, String version) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setFilterId(filterId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setParameterIds(parameterIds);
		parameters.setLocationIds(locationIds);
		parameters.setUseDisplayUnits(useDisplayUnits);
		parameters.setVersion(version);
		logCall("FewsPiServiceImpl.getTimeSeriesForFilter", parameters);

		TimeSeriesSets timeSeriesSets;
		timeSeriesSets = getTimeSeriesSetsForFilterId(filterId);
		if (timeSeriesSets.equals(TimeSeriesSets.NONE)) {
			return null;
		}
		if (locationIds != null && locationIds.length > 0) {
			Location[] locations = new Location[locationIds.length];
			Locations allLocations = timeSeriesSets.getLocations(timeZero.getTime());
			for (int i = 0; i < locationIds.length; i++) {
				locations[i] = allLocations.get(locationIds[i]);
			}
			timeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(LocationUtils.asList(locations), timeZero.getTime());
		}
		if (parameterIds != null && parameterIds.length > 0) {
			Parameter[] selectedParameters = new Parameter[parameterIds.length];
			Parameters allParameters = timeSeriesSets.getParameters();
			for (int i = 0; i < parameterIds.length; i++) {
				selectedParameters[i] = allParameters.get(parameterIds[i]);
			}
			timeSeriesSets = timeSeriesSets.extractSubSets(ParameterUtils.asList(selectedParameters));
		}
		try {
			final TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, true);
			final FewsPiServiceConfig webServiceConfig = getWebServiceConfig(clientId);
			TimeSeriesExportContent content = convertTimeSeriesArrayToXml("selectedTimeSeries", webServiceConfig, timeSeriesArrays,
					false, useDisplayUnits);
			if (content == null) return null;
			PiVersion piVersion = PiVersion.get(version);
			if (piVersion == null) piVersion = PiVersion.VERSION_1_7;
			PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(piVersion);
			serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
			String s = TextUtils.toString(content, serializer, "pi service " + filterId);
			return s;
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * A null filter id merges the sets of every filter, each with its sub filters; an unknown id
	 * logs an error and returns NONE. This method and getTimeSeriesSetsForFilter call each other
	 * to walk the sub-filter tree.
	 */
	private TimeSeriesSets getTimeSeriesSetsForFilterId(String filterId) {
		Filters allFilters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		List<TimeSeriesSets> filteredFilters = new ArrayList<TimeSeriesSets>();
		if (filterId == null) {
			for (int i = 0; i < allFilters.size(); i++) {
				filteredFilters.add(getTimeSeriesSetsForFilter(allFilters.get(i)));
			}
			return new TimeSeriesSets(filteredFilters.toArray(new TimeSeriesSets[filteredFilters.size()]));
		}
		else {
			Filter filter = allFilters.get(filterId);
			if (filter == null) {
				log.error(" Unknown filterId");
				return TimeSeriesSets.NONE;
			}

			return getTimeSeriesSetsForFilter(filter);
		}
	}

	/**
	 * Merges the filter's own sets with the sets of each sub filter, resolved by id; an unknown
	 * sub filter id contributes NONE.
	 */
	private TimeSeriesSets getTimeSeriesSetsForFilter(Filter filter) {
		if (filter == null) {
			return TimeSeriesSets.NONE;
		}
		List<TimeSeriesSets> mergeSets = new ArrayList<TimeSeriesSets>();
		mergeSets.add(filter.getTimeSeriesSets());
		for (Iterator<String> iter = filter.subFilterIterator(); iter.hasNext();) {
			mergeSets.add(getTimeSeriesSetsForFilterId(iter.next()));
		}
		return new TimeSeriesSets(mergeSets.toArray(new TimeSeriesSets[mergeSets.size()]));
	}

	/**
	 * Headers-only variant of getTimeSeries. Here only a Java null task id reaches the read path;
	 * the string "null" is refused like any other task id.
	 */
	public String getTimeSeriesHeaders(final String clientId, final String configuredId, final String taskId, final Date startTime,
			final Date timeZero, final Date endTime, final String[] parameterIds, final String[] locationIds,
			final String ensembleId, final int ensembleMemberIndex, final boolean showThresholds) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setConfiguredId(configuredId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setParameterIds(parameterIds);
		parameters.setLocationIds(locationIds);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(ensembleMemberIndex);
		parameters.setShowThresholds(showThresholds);
		logCall("FewsPiServiceImpl.getTimeSeriesHeaders", parameters);

		if (taskId == null) {
			try {
				final TimeSeriesExportContent content = createTimeSeriesContent(clientId, configuredId, startTime, timeZero, endTime,
						parameterIds, locationIds, ensembleId, ensembleMemberIndex, showThresholds);
				if (content == null) return null;
				PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_7);
				serializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
				String s = TextUtils.toString(content, serializer, "clientId=" + clientId);
				return s;
			}
			catch (final Exception e) {
				log.error(e);
				return null;
			}
		}
		else {
			log.error("Use the method 'getTimeSeries' to retrieve the Task timeseries !");
			return null;
		}
	}

	/**
	 * Both startTime and endTime must be non-null because equals is called on them, while
	 * DATE_NONE becomes null and leaves the view period unbounded. Any failure, including a null
	 * client configuration reaching readTimeSeries, logs and returns null.
	 */
	private TimeSeriesExportContent createTimeSeriesContent(String clientId, String configuredId, Date startTime,
			final Date timeZero, Date endTime, final String[] parameterIds, final String[] locationIds, final String ensembleId,
			final int ensembleMemberIndex, final boolean showThresholds) {
		if (startTime.equals(DATE_NONE)) startTime = null;
		if (endTime.equals(DATE_NONE)) endTime = null;
		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			final TimeSeriesArrays timeSeriesArrays = readTimeSeries(piServiceConfig, configuredId, startTime, timeZero, endTime,
					parameterIds, locationIds, ensembleId, ensembleMemberIndex, showThresholds);
			final TimeSeriesExportContent content = convertTimeSeriesArrayToXml(configuredId, piServiceConfig, timeSeriesArrays,
					false, false);
			return content;
		}
		catch (final Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Defaults are NaN for missing values, omitted unreliables and no id map. A client
	 * configuration replaces the missing value, the omission flag and the caller's convertDatum
	 * with its settings for configuredId, and adds its export id map and unit conversions.
	 * Display-unit conversions apply only when no export conversions exist, and a one-to-one id
	 * map fills in when none is configured. The missing value's text is Float.toString, so -999 is
	 * written as "-999.0".
	 */
	private TimeSeriesExportContent convertTimeSeriesArrayToXml(final String configuredId, final FewsPiServiceConfig piServiceConfig,
			final TimeSeriesArrays timeSeriesArrays, boolean convertDatum, boolean useDisplayUnits) {
		if (timeSeriesArrays == null) {
			return null;
		}
		float unreliableValue = Float.NaN;
		IdMap idMap = null;
		UnitConversions unitConversions = null;
		boolean omitUnreliables = true;
		if (piServiceConfig != null) {
			unreliableValue = piServiceConfig.getMissingValue(configuredId);
			omitUnreliables = piServiceConfig.isOmitMissingValues(configuredId);
			convertDatum = piServiceConfig.isConvertDatum(configuredId);
			GeneralConfig generalConfig = piServiceConfig.getGeneralInfo();
			idMap = generalConfig.getExportIdMap();
			unitConversions = generalConfig.getExportUnitConversions();
		}
		final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		if (unitConversions == null && useDisplayUnits) {
			unitConversions = regionConfig.getParameters().getConfigUnitConversions();
		}
		if (idMap == null) {
			idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(),
					false);
		}

		final TimeSeriesExportContent content = new TimeSeriesExportContent(timeSeriesArrays, TimeZoneUtils.GMT, null,
				regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), unitConversions, idMap, dataStore.getRuns().getSamples(),
				unreliableValue, Float.toString(unreliableValue), convertDatum, omitUnreliables);
		return content;
	}

	/**
	 * Returns null for an unknown configured id, or when narrowing leaves no sets, after logging
	 * what was asked for; otherwise reads the narrowed sets.
	 */
	private TimeSeriesArrays readTimeSeries(FewsPiServiceConfig piServiceConfig, String configuredId, Date startTime,
			Date timeZero, Date endTime, final String[] parameterIds, final String[] locationIds, final String ensembleId,
			final int ensembleMemberIndex, final boolean showThresholds) {
		TimeSeriesSets timeSeriesSets = piServiceConfig.getTimeSeriesSets(configuredId);
		if (timeSeriesSets.equals(TimeSeriesSets.NONE)) {
			return null;
		}
		IdMap importIdMap = piServiceConfig.getGeneralInfo().getExportIdMap();
		timeSeriesSets = createSubSets(timeSeriesSets, importIdMap, parameterIds, locationIds, ensembleId, ensembleMemberIndex);
		if (timeSeriesSets.isEmpty()) {
			logNoTimeSerieSets(configuredId, parameterIds, locationIds, ensembleId, ensembleMemberIndex);
			return null;
		}
		return readTimeSeriesArrays(startTime, timeZero, endTime, timeSeriesSets, showThresholds);
	}

	/**
	 * When both bounds are given they become a period relative to timeZero that always overrides
	 * the sets' own view periods; for example a start two days before and an end one day after
	 * time zero yields offsets of minus two days and plus one day. Without both bounds, or if the
	 * conversion fails, RelativePeriod.NEVER is passed and the override is not forced. timeZero
	 * must be non-null; errors return null.
	 */
	private TimeSeriesArrays readTimeSeriesArrays(Date startTime, Date timeZero, Date endTime, TimeSeriesSets timeSeriesSets,
			boolean showThresholds) {
		try {
			RelativePeriod piServicePeriod = RelativePeriod.NEVER;
			boolean isOverruled = false;
			if (startTime != null && endTime != null) {
				try {
					piServicePeriod = new Period(startTime, endTime).toRelativePeriod(timeZero.getTime());
					isOverruled = true;
				}
				catch (final Exception e) {
					log.error(e);
					piServicePeriod = RelativePeriod.NEVER;
				}
			}
			final long systemTime = timeZero.getTime();
			final TimeSeriesView view = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig()
					.getDefaultRegionConfig(), systemTime);
			view.setOverrulingViewPeriod(piServicePeriod.getPeriod(systemTime));
			view.setOverruleViewPeriodAlways(isOverruled);
			view.setThresholdsVisible(showThresholds);
			return view.read(timeSeriesSets);
		}
		catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Builds one warning naming the configured id and whichever parameter ids, location ids and
	 * ensemble member were requested, so an empty selection can be traced from the log.
	 */
	private static void logNoTimeSerieSets(String configuredId, final String[] parameterIds, final String[] locationIds,
			final String ensembleId, final int ensembleMemberIndex) {
		final StringBuilder stringBuilder = new StringBuilder(String.format(
				"Could not find matching timeseries set for TimeSeriesSet id %s filtered for ", configuredId));
		if (parameterIds != null) {
			stringBuilder.append("parameter ids: ");
			for (String id : parameterIds) {
				stringBuilder.append(id);
				stringBuilder.append(' ');
			}
		}
		if (locationIds != null) {
			stringBuilder.append("location ids: ");
			for (String id : locationIds) {
				stringBuilder.append(id);
				stringBuilder.append(' ');
			}
		}
		if (ensembleId != null) {
			stringBuilder.append("ensemble member :");
			stringBuilder.append(new EnsembleMember(ensembleId, ensembleMemberIndex));
		}
		log.warn(stringBuilder);
	}

	/**
	 * Parses PI diagnostics XML and logs each message again through this class's logger with a
	 * "Manual." prefix chosen from its level. The log-table appender is flushed afterwards so the
	 * messages reach the log entries table; an IOException returns before that flush.
	 */
	public void putLogMessage(String clientId, String xmlText) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setHasXmlContent(xmlText != null && xmlText.length() > 0);

		logCall("FewsPiServiceImpl.puLogMessage", parameters);

		if (log.isDebugEnabled()) log.debug("putLogMessage (pi_diag.xml), clientId=" + clientId);
		final StringReader r = new StringReader(xmlText);
		try (PiDiagnosticsReader reader = new PiDiagnosticsReader(r, "logs.xml")) {
			while (reader.next()) {
				// 0 fatal, 1 error, 2 warn, 3 info, 5 system info, anything else debug
				switch (reader.getLevel().getLevel()) {
				case 0:
					log.error("Manual.Fatal:" + reader.getMessage());
					break;
				case 1:
					log.error("Manual.Error:" + reader.getMessage());
					break;
				case 2:
					log.warn("Manual.Warn:" + reader.getMessage());
					break;
				case 3:
					log.info("Manual.Info:" + reader.getMessage());
					break;
				case 5:
					log.info("Manual.SystemInfo:" + reader.getMessage());
					break;
				default:
					if (log.isDebugEnabled()) log.debug("Manual.Debug:" + reader.getMessage());
					break;
				}
			}
		}
		catch (final IOException e) {
			log.error(e);
			return;
		}

		final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		assert appender != null;
		appender.flush();
	}

	/**
	 * Records only the time of the latest import; nothing is written here.
	 */
	private void flush() {
		lastFlushRequestTime = System.currentTimeMillis();
	}

	public void putModuleDataSet(final String clientId, final String configuredId, final String ensembleId, final byte[] bytes,
			final Date startTime, final Date timeZero, final String taskId, final int memberIntId) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public void putModuleParameterSet(final String clientId, final String configuredId, final String ensembleId, String xmlContent,
			final Date startTime, final Date timeZero, final String taskId, final int memberIntId) {
		throw new UnsupportedOperationException("Not implemented");

	}

	public void putState(final String clientId, final String configuredId, final String ensembleId, final String xmlContent,
			final byte[] bytes, final String taskId, final int memberIntId) {
		throw new UnsupportedOperationException("Not implemented");

	}

	/**
	 * XML-only form of putTimeSeriesBinary.
	 */
	public void putTimeSeries(final String clientId, final String taskId, final String configuredId, final String xmlContent,
			final String ensembleId, final int memberIntId) {
		putTimeSeriesBinary(clientId, taskId, configuredId, xmlContent, null, ensembleId, memberIntId);
	}

	/**
	 * With a task id, the XML is kept in memory for getTimeSeries and any binary part is dropped
	 * after a warning. Otherwise the XML, with an optional binary event file, is imported into the
	 * data store for the configured sets. The client's import id map, unit conversions, external
	 * units, time zone and datum setting are applied. The ensemble narrowing below only decides
	 * whether to import at all; the handler receives the full configured sets. Errors are logged,
	 * not thrown.
	 */
	public void putTimeSeriesBinary(final String clientId, final String taskId, final String configuredId, final String xmlContent,
			final byte[] binContent, final String ensembleId, final int ensembleMemberIndex) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setTaskId(taskId);
		parameters.setConfiguredId(configuredId);
		parameters.setHasBinaryContent(binContent != null && binContent.length > 0);
		parameters.setHasXmlContent(xmlContent != null && xmlContent.length() > 0);
		parameters.setEnsembleId(ensembleId);
		parameters.setEnsembleMemberIndex(ensembleMemberIndex);

		logCall("FewsPiServiceImpl.putTimeSeriesBinary", parameters);

		if (taskId != null) {
			if (binContent != null) {
				log.warn("Use the method 'putTimeSeries' to store the Task timeseries !");
			}
			taskTimeSeries.put(taskId, xmlContent);
			return;
		}
		try {
			final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
			TimeSeriesSets timeSeriesSets = piServiceConfig.getTimeSeriesSets(configuredId);
			if (timeSeriesSets.equals(TimeSeriesSets.NONE)) {
				return;
			}

			// The view period becomes NEVER, and the overriding period set on the view below is
			// taken from this same relative period.
			timeSeriesSets = timeSeriesSets.createWithViewPeriod(RelativePeriod.NEVER);
			final IdMap importIdMap = piServiceConfig.getGeneralInfo().getImportIdMap();

			if (piServiceConfig.getGeneralInfo().isWriteToFile()) {
				writeToFile(piServiceConfig.getGeneralInfo().getImportDir(), clientId, configuredId, xmlContent, binContent);
			}
			// getSystemTime aligns the view time to the client's time step, or uses the
			// environment's system time.
			long systemTime = getSystemTime(clientId).getTime();
			TimeSeriesView view = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig()
					.getDefaultRegionConfig(), systemTime);
			view.setThresholdsVisible(true);
			view.setOverrulingViewPeriod(timeSeriesSets.getRelativePeriod().getPeriod(systemTime));
			TimeSeriesSets subSets = createSubSets(timeSeriesSets, importIdMap, null, null, ensembleId, ensembleMemberIndex);
			if (subSets.isEmpty()) {
				logNoTimeSerieSets(configuredId, null, null, ensembleId, ensembleMemberIndex);
				return;
			}
			else {
				TimeSeriesImportContentHandler timeSeriesContentHandler = new TimeSeriesImportContentHandler(dataStore, view);
				try {
					timeSeriesContentHandler.setTimeSeriesSets(timeSeriesSets);
					timeSeriesContentHandler.setUnitConversions(piServiceConfig.getGeneralInfo().getImportUnitConversions());
					timeSeriesContentHandler.setIdMap(piServiceConfig.getGeneralInfo().getImportIdMap());
					final Map<String, String> overrulingUnits = piServiceConfig.getExternalUnits(configuredId);
					if (overrulingUnits != null) {
						timeSeriesContentHandler.setOverrulingUnits(overrulingUnits);
					}
					if (piServiceConfig.getGeneralInfo().getTimeZone() != null) {
						timeSeriesContentHandler.setDefaultTimeZone(piServiceConfig.getGeneralInfo().getTimeZone());
					}
					timeSeriesContentHandler.setConvertDatum(piServiceConfig.isConvertDatum(configuredId));
					EnsembleMember ensembleMember = null;
					// A member is forced on every imported series only when an ensemble id and a
					// non-negative index are both given.
					if (ensembleId != null && ensembleMemberIndex > -1) {
						ensembleMember = new EnsembleMember(ensembleId, ensembleMemberIndex);
					}
					timeSeriesContentHandler.setOverrulingEnsembleMember(ensembleMember);

					final PiTimeSeriesParser parser = new PiTimeSeriesParser();
					String fileName = "pi service " + clientId + " " + configuredId;
					final LineReader lineReader = new LineReader(new StringReader(xmlContent), fileName);
					if (binContent != null) {
						Map<String, byte[]> virtualInputDir = new HashMap<String, byte[]>();
						// The binary part is registered under the XML's name with extension "bin",
						// so the parser finds it in the virtual input directory.
						virtualInputDir.put(FileUtils.getPathWithOtherExtension(fileName, "bin"), binContent);
						parser.setVirtualInputDir(IOUtils.createVirtualInputDir(virtualInputDir));
					}
					try (AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(lineReader, fileName)) {
						parser.parse(reader, fileName, timeSeriesContentHandler);
					}
				}
				finally {
					// Runs even when parsing fails, so whatever was parsed is flushed, the handler
					// is closed and the flush request time is updated.
					timeSeriesContentHandler.flush();
					timeSeriesContentHandler.close();
					flush();
				}
			}
		}
		catch (final Exception e) {
			log.error(e);
		}
	}

	/**
	 * Dispatches a task for the given workflow.<br>
	 * Time zero, start time and end time are aligned to the cardinal time step of the workflow, or to the
	 * default time step when the workflow has none.<br>
	 * When a start time is given, a cold state group selects a cold state, otherwise a warm state is selected.<br>
	 * 
	 * @param clientId - the identifier of the clientprofile
	 * @param taskId - a task id reserved with 'createTask', whose reservation is released
	 * @param workflowId - the workflow id to run
	 * @param startTime - the start time
	 * @param timeZero - the timeZero time; when not given the current time zero is used
	 * @param endTime - the end time
	 * @param coldStateGroup - the cold state group id, when a cold forecast is run
	 * @param whatIfScenarioId - the user defined id of the what if scenario used
	 * @param userId - the userId
	 * @param description - the description of the task
	 * @return String - the id returned by the task dispatcher, or null when the workflow is unknown or dispatching fails
	 */
	public String runTask(String clientId, String taskId, String workflowId, Date startTime, Date timeZero, Date endTime,
			String coldStateGroup, String whatIfScenarioId, String userId, String description) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setTaskId(taskId);
		parameters.setWorkflowId(workflowId);
		parameters.setStartTime(startTime);
		parameters.setTimeZero(timeZero);
		parameters.setEndTime(endTime);
		parameters.setColdStateId(coldStateGroup);
		parameters.setWhatIfId(whatIfScenarioId);
		parameters.setUserId(userId);
		parameters.setDescription(description);

		logCall("FewsPiServiceImpl.runTask", parameters);

		// The reservation is removed before the workflow check, so an unknown workflow id still
		// releases the task id.
		TaskProperties taskProperties = taskMap.remove(taskId);
		WorkflowDescriptor workflow = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (workflow == null) {
			log.warn("Unknown workflowid provided: " + workflowId);
			return null;
		}
		else if (taskProperties == null) {
			taskProperties = new TaskProperties(workflow);
		}
		else {
			taskProperties.setWaitWhenAlreadyRunning(workflow.isWaitWhenAlreadyRunning());
		}

		// A workflow's own cardinal step takes precedence over the Explorer step or the one-hour
		// default.
		final TimeStep timeStep = workflow.getCardinalTimeStep() == null
				? getTimeStep(clientId) : workflow.getCardinalTimeStep();

		final Date validTimeZero;
		if (timeZero == null) {
			validTimeZero = new Date(getTimeZero(timeStep));
		}
		else {
			validTimeZero = getValidTime(timeZero, timeStep);
		}
		SingleTask taskType = new SingleTask(validTimeZero);

		taskProperties.setUserId(userId);
		taskProperties.setDescription(description);
		taskProperties.setTaskType(taskType);

		// DateUtils.YEAR3000 marks no end; otherwise the forecast length is the aligned end minus
		// time zero, so an end three days after time zero gives 259200000 ms, and an end before
		// time zero gives 0.
		if (endTime != null && endTime.getTime() != DateUtils.YEAR3000) {
			final Date validEndTime = getValidTime(endTime, timeStep);
			taskProperties.setForecastLength(getDuration(validTimeZero, validEndTime));
		}
		// DateUtils.YEAR1000 marks no start. The offset is negative, so a start two days before
		// time zero gives -172800000 ms. A cold state group equal to the default group is passed
		// as null; without a group a warm state is searched between that offset and time zero.
		if (startTime != null && startTime.getTime() != DateUtils.YEAR1000) {
			final Date validStartTime = getValidTime(startTime, timeStep);
			final long warmStartOffset = -getDuration(validStartTime, validTimeZero);
			final String groupId = coldStateGroup == null ? null : TextUtils.trimToNull(coldStateGroup);
			if (groupId != null) {
				String defaultId = dataStore.getConfig().getDefaultRegionConfig().getColdStateGroups().getDefaultGroup().getId();
				taskProperties.setStateSelection(new ColdStateSelection(
						TextUtils.equals(groupId, defaultId) ? null : groupId, warmStartOffset, true));
			} else {
				taskProperties.setStateSelection(new WarmStateSelection(new RelativePeriod(warmStartOffset, 0L)));
			}
		}
		// The what-if scenario is found by its user-defined id, ignoring case; an unknown id only
		// logs a warning and the task runs without a scenario.
		String trimmedWhatIfId = whatIfScenarioId == null ? null : TextUtils.trimToNull(whatIfScenarioId);
		if (trimmedWhatIfId != null) {
			WhatIfScenarioDescriptor descriptor = dataStore.getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(trimmedWhatIfId);
			if (descriptor == null) {
				log.warn("Unknown scenarioId provided " + trimmedWhatIfId);
			} else {
				taskProperties.setWhatIfScenarioDescriptor(descriptor);
			}
		}
		// Auto-approved workflows make their forecast current.
		taskProperties.setMakeForecastCurrent(workflow.isAutoApprove());
		return dispatchTask(taskProperties);
	}

	/**
	 * Returns the span in milliseconds, or 0 when either date is null or the start is after the
	 * end; 10:00 to 13:00 gives 10800000.
	 */
	private static long getDuration(Date startTime, Date endTime) {
		if (startTime == null || endTime == null) return 0;
		final long startTimeL = startTime.getTime();
		final long endTimeL = endTime.getTime();
		if (startTimeL > endTimeL) {
			return 0;
		}
		return endTimeL - startTimeL;
	}

	/**
	 * Polls once per second, first until the task has a run descriptor and then until the run is
	 * completed; both phases share one budget in milliseconds. With maxWaitTime 5000 the sixth
	 * sleep brings the total to 6000, which exceeds it and returns false. A completed run returns
	 * true unless its status is TERMINATED.
	 */
	public boolean waitForTask(String clientId, String taskId, int maxWaitTime) {
		int waitTimeMsec = 0;

		TaskRunDescriptor taskRunDescriptor;
		while ((taskRunDescriptor = getTaskRunDescriptor(taskId)) == null) {
			ThreadUtils.sleep(1000);
			waitTimeMsec += 1000;
			if (waitTimeMsec > maxWaitTime) {
				return false;
			}
		}

		while (!taskRunDescriptor.getStatus().isCompleted()) {
			ThreadUtils.sleep(1000);
			waitTimeMsec += 1000;
			if (waitTimeMsec > maxWaitTime) {
				return false;
			}
		}
		return !taskRunDescriptor.getStatus().getId().equals(TaskRunStatus.TERMINATED.getId());
	}

	/**
	 * Request a new uniek taskId by the webservice<br>
	 * This id can be used in the methods 'runTask', 'putTimeSeries', 'getTimeSeries'<br>
	 * 
	 * @param clientId
	 * @return String the new uniek taskId
	 */
	public String createTask(String clientId) {
		return getUniekTaskId();
	}

	/**
	 * Builds ids of the form activity id, underscore, counter padded with zeros to seven digits,
	 * so the first candidate for activity "a" is "a_0000000". The counter restarts at 0 on every
	 * call and stops at the first id unknown to both the data store and taskMap. Counters of eight
	 * or more digits are used unpadded.
	 */
	private String getUniekTaskId() {
		String activityId = systemActivityDescriptor.getId() + "_";
		TaskDescriptors taskDescriptors = dataStore.getRuns().getTaskDescriptors();
		int nr = 0;
		boolean found = false;
		String taskId = null;
		while (!found) {
			String value = Integer.toString(nr++);
			int length = value.length();
			if (length < 7) {
				char[] tmp = new char[7];
				for (int i = 0; i < 7 - length; i++) {
					tmp[i] = '0';
				}
				value.getChars(0, length, tmp, 7 - length);
				value = new String(tmp);
			}
			taskId = activityId + value;
			TaskDescriptor anyDescriptor = taskDescriptors.get(taskId);
			// reserved ids are stored with a null value, so check the key
			if (anyDescriptor == null && !taskMap.containsKey(taskId)) {
				found = true;
			}
		}
		// The null value marks a reservation; runTask removes it.
		taskMap.put(taskId, null);
		return taskId;
	}

	/**
	 * Unmarshals the region configuration for the dispatcher and returns the id of the dispatched
	 * task. Only TaskDispatcherException is caught, which logs and returns null; other exceptions
	 * reach runTask's caller.
	 */
	private String dispatchTask(TaskProperties taskProperties) {
		try {
			final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
			SystemActivityType activityType = runIfdTasks ? SystemActivityType.IFD : null;
			return getTaskDispatcher().dispatch(taskProperties, activityType, regionConfig).getId();
		}
		catch (final TaskDispatcherException e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Returns null for a null client id and otherwise a cached or newly unmarshalled
	 * configuration. A found configuration is cached, and when write-to-file is on, the import and
	 * export backup directories are checked and logged. When unmarshalling yields nothing, an
	 * empty configuration is returned without caching, so the next call tries again.
	 */
	private FewsPiServiceConfig getWebServiceConfig(final String clientId) throws Exception {
		if (clientId == null) return null;
		PiClientDescriptor piClientDescriptor = new PiClientDescriptor(clientId);
		if (configMap.get(piClientDescriptor.getId()) != null) {
			return configMap.get(piClientDescriptor.getId());
		}
		final FewsPiServiceConfig result = FewsPiServiceConfig.unmarshall(piClientDescriptor, dataStore);
		if (result != null) {
			configMap.put(piClientDescriptor.getId(), result);
			if (result.getGeneralInfo().isWriteToFile()) {
				File importDir = result.getGeneralInfo().getImportDir();
				if (importDir != null && importDir.exists()) {
					log.info("Writing all incoming PI-XML messages to backup dir " + importDir.getAbsolutePath());
				}
				else {
					String dirName = importDir == null ? "null" : importDir.getAbsolutePath();
					log.warn("Can not write incoming PI-XML messages to backup dir. ExportDir not defined or does not exist: " + dirName);
				}
				File exportDir = result.getGeneralInfo().getExportDir();
				if (exportDir != null && exportDir.exists()) {
					log.info("Writing all outgoing PI-XML messages to backup dir " + exportDir.getAbsolutePath());
				}
				else {
					String dirName = exportDir == null ? "null" : exportDir.getAbsolutePath();
					log.warn("Can not write outgoing PI-XML messages to backup dir. ExportDir not defined or does not exist: " +
									dirName);
				}
			}
			return result;
		}
		else {
			return new FewsPiServiceConfig(null, null, null, null, null, null, null, null, null, null);
		}
	}

	/**
	 * Returns the first run of the task, or null when the task id is unknown or the task has no
	 * run yet; waitForTask relies on the null to keep waiting.
	 */
	private TaskRunDescriptor getTaskRunDescriptor(String taskId) {
		final TaskDescriptors taskDescriptors = dataStore.getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		if (taskDescriptor == null) {
			if (log.isDebugEnabled()) {
				log.debug("No TaskDescriptor defined for taskId : " + taskId);
			}
			return null;
		}

		final TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
		if (taskRunDescriptor == null && log.isDebugEnabled()) {
			log.debug("No TaskRunDescriptor defined for TaskDescriptor : " + taskDescriptor.getId());
		}
		return taskRunDescriptor;
	}

	/**
	 * Narrows sets by location, parameter and ensemble. With an id map the caller's ids are
	 * combined into external ids and mapped to internal locations and parameters; without one,
	 * unknown ids are skipped. A null id array leaves that dimension unfiltered. For example,
	 * locations A and B with B unknown and no id map keep only the sets for A. Locations are those
	 * valid at the current time. With an ensemble id, only sets of that ensemble are kept, and a
	 * non-negative index restricts each to that single member when it contains it.
	 */
	private TimeSeriesSets createSubSets(TimeSeriesSets timeSeriesSets, IdMap importIdMap, String[] parameterIds,
			String[] locationIds, String ensembleId, int ensembleMemberIndex) {

		Set<Location> selectedLocations = new HashSet<Location>();
		Set<Parameter> selectedParameters = new HashSet<Parameter>();
		Locations allLocations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
		Parameters allParameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();
		if (importIdMap != null) {
			ExternalIds externalIds = createExternalIds(parameterIds, locationIds, ensembleId, ensembleMemberIndex);
			InternalIds internalIds = new InternalIds();
			for (int i = 0; i < externalIds.size(); i++) {
				InternalIds internalId = new InternalIds();
				importIdMap.toInternal(externalIds.get(i), null, internalId);
				internalIds.add(internalId);
			}
			for (int i = 0; i < internalIds.size(); i++) {
				selectedLocations.add(internalIds.get(i).getLocation());
				selectedParameters.add(internalIds.get(i).getParameter());
			}
		}
		else {
			if (locationIds != null) {
				for (String locationId : locationIds) {
					Location location = allLocations.get(locationId);
					if (location != null) {
						selectedLocations.add(location);
					}
				}
			}
			if (parameterIds != null) {
				for (String parameterId : parameterIds) {
					Parameter parameter = allParameters.get(parameterId);
					if (parameter != null) {
						selectedParameters.add(parameter);
					}
				}
			}
		}
		TimeSeriesSets newSubset = timeSeriesSets;
		if (locationIds != null) {
			newSubset = newSubset.createTimeSeriesSetPerLocation(allLocations.retainAll(selectedLocations),
					System.currentTimeMillis());
		}
		if (parameterIds != null) {
			List<Parameter> parameters = ParameterUtils.asList(selectedParameters);
			newSubset = newSubset.extractSubSets(parameters);
		}
		if (ensembleId == null) {
			return newSubset;
		}

		List<TimeSeriesSet> ensembleSets = new ArrayList<TimeSeriesSet>();
		for (int i = 0; i < newSubset.size(); i++) {
			TimeSeriesSet set = newSubset.get(i);
			EnsembleSelection compensembleSelection = set.getEnsembleSelection();
			// Sets of any other ensemble, including non-ensemble sets, are dropped once an
			// ensemble id is given.
			if (ensembleId.equals(compensembleSelection.getEnsembleId())) {
				if (ensembleMemberIndex > -1) {
					if (compensembleSelection.containsMemberIntId(ensembleMemberIndex)) {
						ensembleSets.add(set.createForEnsembleSelection(new EnsembleSelection(ensembleId, IntRange
								.create(ensembleMemberIndex))));
					}
				}
				else {
					ensembleSets.add(set);
				}
			}
		}
		return new TimeSeriesSets(ensembleSets);
	}

	/**
	 * Builds the cross product of parameter and location ids when both are given, so two
	 * parameters and three locations give six external ids; with one array, one id per entry. Each
	 * carries the ensemble id and the member index as a string, which is "-1" when no member is
	 * asked for. Both arrays null gives an empty list.
	 */
	private static ExternalIds createExternalIds(String[] parameterIds, String[] locationIds, final String ensembleId,
			final int ensembleMemberIndex) {
		ExternalIds externalIds = new ExternalIds();
		if (parameterIds != null && locationIds != null) {
			for (String parameterId : parameterIds) {
				for (String locationId : locationIds) {
					ExternalId externalId = externalIds.add();
					externalId.setParameterId(parameterId);
					externalId.setEnsembleId(ensembleId);
					externalId.setEnsembleMemberId(String.valueOf(ensembleMemberIndex));
					externalId.setLocationId(locationId);
				}
			}
		}
		else if (parameterIds == null && locationIds != null) {
			for (String locationId : locationIds) {
				ExternalId externalId = externalIds.add();
				externalId.setLocationId(locationId);
				externalId.setEnsembleId(ensembleId);
				externalId.setEnsembleMemberId(String.valueOf(ensembleMemberIndex));
			}
		}
		else if (parameterIds != null) {
			for (String parameterId : parameterIds) {
				ExternalId externalId = externalIds.add();
				externalId.setParameterId(parameterId);
				externalId.setEnsembleId(ensembleId);
				externalId.setEnsembleMemberId(String.valueOf(ensembleMemberIndex));
			}
		}
		return externalIds;
	}

	/**
	 * Converts each value with the display-unit conversion of the parameter's group; the parameter
	 * id must exist in the default region configuration.
	 */
	public float[] convertToDisplayUnitValue(String parameter, float[] value) {
		Parameter object = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameter);
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = object.getGroup().getDisplayUnitConversion().convert(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Applies the inverse of the parameter group's display-unit conversion to each value.
	 */
	public float[] inverseConvertToDisplayUnitValue(String parameter, float[] value) {
		Parameter object = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameter);
		float[] convertedValue = new float[value.length];
		for (int i = 0; i < convertedValue.length; i++) {
			convertedValue[i] = object.getGroup().getDisplayUnitConversion().invertConvert(value[i]);
		}
		return convertedValue;
	}

	/**
	 * Returns the display unit of the parameter's group; the parameter id must exist.
	 */
	public String getDisplayUnit(String parameter) {
		Parameter object = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(parameter);
		return object.getGroup().getDisplayUnit();
	}

	/**
	 * Imports time series for the time series sets of all filters without sub filters.
	 */
	public void putTimeSeriesForFilters(final String clientId, final String xmlContent, final byte[] binContent, boolean convertDatum) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setHasBinaryContent(binContent != null && binContent.length > 0);
		parameters.setHasXmlContent(xmlContent != null && xmlContent.length() > 0);
		parameters.setConvertDatum(convertDatum);

		logCall("FewsPiServiceImpl.putTimeSeriesBinary", parameters);

		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		Filters filters = regionConfig.getFilters();
		// Null when a leaf filter is constraint-based; nothing is imported then.
		TimeSeriesSets timeSeriesSets = getTimeSeriesSets(filters);
		if (timeSeriesSets == null) {
			return;
		}
		timeSeriesSets = timeSeriesSets.createWithViewPeriod(RelativePeriod.NEVER);
		final long timeZero = getTimeZero(getTimeStep(clientId));
		TimeSeriesView view;
		try {
			view = dataStore.createTimeSeriesView(getSystemActivityDescriptor(), dataStore.getConfig().getDefaultRegionConfig(),
					timeZero);
		}
		catch (DataStoreException e) {
			log.error(e);
			return;
		}
		TimeSeriesImportContentHandler timeSeriesContentHandler = new TimeSeriesImportContentHandler(dataStore, view);
		timeSeriesContentHandler.setTimeSeriesSets(timeSeriesSets);
		timeSeriesContentHandler.setConvertDatum(convertDatum);
		// Locations valid now and the parameters of the filter sets limit the fallback one-to-one
		// id map to what the filters contain.
		Locations locations = timeSeriesSets.getLocations(System.currentTimeMillis());
		Parameters parameters2 = timeSeriesSets.getParameters();
		// A client configuration supplies the unit conversions, id map, default time zone and
		// backup settings; if reading it fails, a warning is logged and the import continues with
		// whatever was already set. Without a client id, the one-to-one map and the region's unit
		// conversions are used.
		if (clientId != null) {
			FewsPiServiceConfig piServiceConfig;
			try {
				piServiceConfig = getWebServiceConfig(clientId);
				timeSeriesContentHandler.setUnitConversions(piServiceConfig.getGeneralInfo().getImportUnitConversions());

				IdMap idMap = piServiceConfig.getGeneralInfo().getImportIdMap();
				if (idMap == null) {
					idMap = new OneToOneIdMap(regionConfig.getLocations(), locations, regionConfig.getParameters(), parameters2,
							regionConfig.getQualifiers(), false);
				}
				timeSeriesContentHandler.setIdMap(idMap);
				if (piServiceConfig.getGeneralInfo().getTimeZone() != null) {
					timeSeriesContentHandler.setDefaultTimeZone(piServiceConfig.getGeneralInfo().getTimeZone());
				}
				if (piServiceConfig.getGeneralInfo().isWriteToFile()) {
					String name = null;
					// The backup file is named after the first filter.
					Filter filter = filters.get(0);
					if (filter != null) {
						name = filter.getId();
					}
					writeToFile(piServiceConfig.getGeneralInfo().getImportDir(), clientId, name, xmlContent, binContent);
				}
			}
			catch (Exception e) {
				log.warn("Error thrown while reading PiServiceConfiguration for clientId %s %s", clientId, e);
			}
		}
		else {
			timeSeriesContentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), locations, regionConfig.getParameters(),
					parameters2, regionConfig.getQualifiers(), false));
			timeSeriesContentHandler.setUnitConversions(regionConfig.getParameters().getConfigUnitConversions());
		}
		final PiTimeSeriesParser parser = new PiTimeSeriesParser();
		String fileName = "pi service";
		final LineReader lineReader = new LineReader(new StringReader(xmlContent), fileName);
		if (binContent != null) {
			Map<String, byte[]> virtualInputDir = new HashMap<String, byte[]>();
			virtualInputDir.put(FileUtils.getPathWithOtherExtension(fileName, "bin"), binContent);
			parser.setVirtualInputDir(IOUtils.createVirtualInputDir(virtualInputDir));
		}
		try {
			try (AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(lineReader, fileName)) {
				parser.parse(reader, fileName, timeSeriesContentHandler);
			}
		}
		catch (Exception e) {
			log.error(e);
			return;
		}
		finally {
			// Runs even after a parse failure, so partial content is flushed and the handler
			// closed before returning.
			timeSeriesContentHandler.flush();
			timeSeriesContentHandler.close();
			flush();
		}
	}

	/**
	 * Collects the sets of filters without sub filters only; a single constraint-based leaf filter
	 * makes the whole result null after logging an error.
	 */
	private static TimeSeriesSets getTimeSeriesSets(Filters filters) {

		List<TimeSeriesSets> result = new ArrayList<TimeSeriesSets>(100);
		for (int i = 0, size = filters.size(); i < size; i++) {
			Filter filter = filters.get(i);
			if (!filter.hasSubFilters()) {
				if (!filter.isConstraintBased()) {
					result.add(filter.getTimeSeriesSets());
				}
				else {
					log.error("PI Service only supports filters based on time series sets " + filter.getId() + '\n'
							+ filter.getConfigFile());
					return null;
				}
			}
		}
		return new TimeSeriesSets(result.toArray(new TimeSeriesSets[result.size()]));
	}

	/**
	 * Names the backup file after the client id, the optional data id and the current GMT
	 * timestamp, for example "c1_ts_" followed by the timestamp and ".xml". The XML is written
	 * only when data is non-null. The binary part goes next to it with extension "bin". Choosing
	 * and writing the XML file happen under one lock, so two calls in the same millisecond cannot
	 * pick the same name.
	 */
	private void writeToFile(File exportDir, String webserviceClientId, String dataid, String data, byte[] binaryData) {
		long now = System.currentTimeMillis();
		String date = dateFormat.format(now);
		StringBuffer fileNameBuffer = new StringBuffer(webserviceClientId);
		if (dataid != null) {
			fileNameBuffer.append('_');
			fileNameBuffer.append(dataid);
		}
		fileNameBuffer.append('_');
		fileNameBuffer.append(date);

		if (data != null) {
			File file;
			synchronized (this) {
				file = getUniekFile(exportDir, fileNameBuffer);
				try {
					FileUtils.writeText(file.getAbsolutePath(), data);
				}
				catch (IOException e) {
					log.warn("Error writing XML content to file %s %s", file, e);
				}
			}
			if (binaryData != null && binaryData.length > 0) {
				File binFile = FileUtils.getFileWithOtherExtension(file, "bin");
				try {
					FileUtils.writeBytes(binFile.getAbsolutePath(), binaryData);
				}
				catch (IOException e) {
					log.warn("Error writing binary content to file %s %s", binFile, e);
				}
			}
		}
	}

	/**
	 * Tries the plain name first, then appends _0, _1 and so on until the file does not exist.
	 */
	private static File getUniekFile(File exportDir, StringBuffer fileNameBuffer) {
		int number = 0;
		String name = fileNameBuffer.toString();
		File result = new File(exportDir, name + ".xml");
		while (result.exists()) {
			result = new File(exportDir, name + "_" + (number++) + ".xml");
		}
		return result;
	}

	/**
	 * Converts all filters of the default region to PI filters XML of the requested version, with
	 * a description naming this instance; an IOException logs a warning and returns null.
	 */
	public String getFilters(String version) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setVersion(version);

		logCall("FewsPiServiceImple.getFilters", parameters);

		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		Filters filters = regionConfig.getFilters();
		FiltersComplexType piFilters = WebServiceCastorUtils.getPiFiltersCastorObject(filters, version);
		piFilters.setDescription("Filters for " + FewsInstance.getName());
		try {
			return PiCastorUtils.getXmlText(piFilters, "filters", "pi_filters.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Filters xml: %s", e);
			return null;
		}
	}

	/**
	 * A null filter id passes NONE to the conversion; an unknown filter id returns null. Ids are
	 * written through the client's export id map when there is one, and locations are taken as
	 * valid at the current time.
	 */
	public String getLocations(final String clientId, final String filterId, final String version) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setFilterId(filterId);
		parameters.setVersion(version);

		logCall("FewsPiServiceImple.getLocations", parameters);

		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
		if (filterId != null) {
			Filter filter = filters.get(filterId);
			if (filter == null) {
				log.error("No matching filter found for filterId " + filterId);
				return null;
			}

			timeSeriesSets = getTimeSeriesSetsForFilter(filter);
		}

		LocationsComplexType piLocations = WebServiceCastorUtils.getPiLocationsCastorObject(timeSeriesSets, getExportIdMap(clientId),
				version, System.currentTimeMillis());
		try {
			return PiCastorUtils.getXmlText(piLocations, "Locations", "pi_locations.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Locations xml: %s", e);
			return null;
		}
	}

	/**
	 * Null without a client id, when the configuration has no export id map, or when reading the
	 * configuration fails.
	 */
	private IdMap getExportIdMap(final String clientId) {
		if (clientId != null) {
			try {
				final FewsPiServiceConfig piServiceConfig = getWebServiceConfig(clientId);
				return piServiceConfig.getGeneralInfo().getExportIdMap();
			}
			catch (Exception e) {
				log.warn("Error thrown while reading PiServiceConfiguration for clientId %s %s", clientId, e);
			}
		}
		return null;
	}

	/**
	 * Same flow as getLocations, but parameters are collected with Long.MAX_VALUE as the time.
	 */
	public String getParameters(String clientId, String filterId, String version) {

		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setClientId(clientId);
		parameters.setFilterId(filterId);
		parameters.setVersion(version);

		logCall("FewsPiServiceImple.getParameters", parameters);

		Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
		TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
		if (filterId != null) {
			Filter filter = filters.get(filterId);
			if (filter == null) {
				log.error("No matching filter found for filterId " + filterId);
				return null;
			}

			timeSeriesSets = getTimeSeriesSetsForFilter(filter);
		}

		TimeSeriesParametersComplexType piTimeSeriesParameters = WebServiceCastorUtils.getPiTimeSeriesParametersCastorObject(
				timeSeriesSets, Long.MAX_VALUE, getExportIdMap(clientId), version);
		try {
			return PiCastorUtils.getXmlText(piTimeSeriesParameters, "timeseriesparameters", "pi_timeseriesparameters.xsd");
		}
		catch (IOException e) {
			log.warn("Error thrown while generating PI_Timeseriesparameters xml: %s", e);
			return null;
		}
	}

	/**
	 * Queries the log entries table as PI diagnostics XML. Missing bounds become Long.MIN_VALUE
	 * and Long.MAX_VALUE, and an end before the start returns null. A null level means TRACE. The
	 * event code "manual.*", in any case, selects messages of log type 5 instead of matching the
	 * text. Each entry keeps its own level.
	 */
	public String getLogMessages(String logLevel, String eventCode, Date startTime, Date endTime) {
		final EmbeddedQueryParameters parameters = new EmbeddedQueryParameters();
		parameters.setLogLevel(logLevel);
		parameters.setEventCode(eventCode);
		parameters.setStartTime(startTime);
		parameters.setEndTime(endTime);

		logCall("FewsPiServiceImple.getLogMessages", parameters);

		if (log.isDebugEnabled()) {
			String logStart = startTime != null ? startTime.toString() : " - ";
			String logEnd = endTime != null ? endTime.toString() : " - ";
			log.debug("getLogMessages for logLevel, eventCode, start/end time: " + logLevel + " " + eventCode + " " + logStart
					+ " " + logEnd);
		}
		long logStartTime = startTime != null ? startTime.getTime() : Long.MIN_VALUE;
		long logEndTime = endTime != null ? endTime.getTime() : Long.MAX_VALUE;
		if (logEndTime < logStartTime) {
			log.error("endTime is before startTime");
			return null;
		}
		else {
			Period period = new Period(logStartTime, logEndTime);
			Level logLevelRequired = logLevel != null ? Level.getLevel(logLevel) : Level.TRACE;
			int logType = -1;
			if (eventCode != null && eventCode.equalsIgnoreCase("manual.*")) {
				// log type of manual messages
				logType = 5;
				eventCode = null;
			}
			try {
				final LogEntriesTableSql sql = new LogEntriesTableSql.Builder().logType(logType).period(period).logLevel(
						logLevelRequired, true).eventCodeContains(eventCode).build();
				final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
				assert appender != null;
				final LogEntry[] entries = appender.getLogTable().getLogEntries(sql);
				StringWriter writer = new StringWriter();
				try (PiDiagnosticsWriter diagnosticsWriter = new PiDiagnosticsWriter(writer, "logs")) {
					for (final LogEntry entry : entries) {
						diagnosticsWriter.writeLogEvent(PiLogLevel.get(entry.getLevel()), null, getMessage(entry.getMessage()));
					}
				}
				return writer.toString();
			}
			catch (final Exception e) {
				log.error(e);
				return null;
			}
		}
	}

	/**
	 * Messages stored in the older XML form are rebuilt and printed as text; any other message,
	 * and null, is returned unchanged.
	 */
	private static String getMessage(String message) {
		if (message == null) {
			return null;
		}
		else if (!DeprecatedLogMessage.isValidXmlText(message)) {
			return message;
		}
		else {
			return DeprecatedLogMessage.createFromXmlText(message).toString();
		}

	}

	/**
	 * Aligns a time to a step: a null date means now and a null step leaves the time as is. A time
	 * that is not valid for the step is moved to the previous step time, so 10:37 with an hourly
	 * step becomes 10:00, while 10:00 stays 10:00.
	 */
	public static Date getValidTime(Date date, TimeStep timeStep) {
		final long timeZeroL;
		if (date == null) {
			timeZeroL = System.currentTimeMillis();
		}
		else {
			timeZeroL = date.getTime();
		}
		if (timeStep == null) {
			return new Date(timeZeroL);
		}
		if (!timeStep.isValidTime(timeZeroL)) {
			final long newTimeZero = timeStep.previousTime(timeZeroL);
			return new Date(newTimeZero);
		}
		else {
			return new Date(timeZeroL);
		}
	}

	/**
	 * Calls are logged at debug level while a water coach time is set and at info level otherwise,
	 * with dates printed in the GMT format of dateFormat.
	 */
	private void logCall(String methodName, EmbeddedQueryParameters parameters) {
		if (VirtualTime.isWaterCoachTimeSet()) {
			log.debug(methodName + ":" + parameters.toString(dateFormat));
		}
		else {
			log.info(methodName + ":" + parameters.toString(dateFormat));
		}
	}

	/**
	 * Only the client configurations are dropped; reserved task ids, stored task XML and the
	 * dispatcher stay.
	 */
	public void clearCache() {
		configMap.clear();
	}
}
