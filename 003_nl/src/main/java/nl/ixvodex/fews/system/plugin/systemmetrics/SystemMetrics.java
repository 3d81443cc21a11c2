/*
 * Collects health figures from the database of a running system and stores each one as a scalar
 * time series. run loads the configuration and reads the current database server time. It then
 * builds the table helpers and calls the producers in a fixed order: database totals, per-table
 * counts, log entry counts, per-workflow task run figures, and master controller status. Each
 * producer appends series to the shared timeSeriesArrays list, and run writes that list through
 * the time series view once at the end. Helper methods build vendor-specific SQL so the same
 * counts work on Oracle, SQL Server, PostgreSQL, Firebird and HSQLDB.
 */
package nl.ixvodex.fews.system.plugin.systemmetrics;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.DatabaseMetricComplexType;
import nl.ixvodex.fews.castor.LogEntryMetricComplexType;
import nl.ixvodex.fews.castor.MCStatusMetricComplexType;
import nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType;
import nl.ixvodex.fews.castor.SystemMetricsComplexType;
import nl.ixvodex.fews.castor.TableMetricComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WorkflowMetricComplexType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.FewsSessionsTable;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.LocalSynchTimesTable;
import nl.ixvodex.fews.common.tables.LogEventProcessorTimesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunDispatcherTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobDiskspaceCalculator;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workflow plugin that monitors a running system and creates diagnostic time
 * series for: database and table sizes, log entry counts, task run statistics
 * and master controller status.
 */
public class SystemMetrics implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Every series that a producer creates is added here. The whole list is written in one call at
	 * the end of run, so nothing is stored until all producers have finished.
	 */
	private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 10);

	/**
	 * The unmarshalled plugin configuration. It is set at the start of run, and every create
	 * method reads its own section from it.
	 */
	private SystemMetricsComplexType systemMetricsComplexType = null;

	// Datastore and Region Config
	private ExtendedDataSource dataSource = null;
	private RegionConfig regionConfig = null;
	private TimeSeriesView timeSeriesView = null;

	// Time and synchlevel
	private long databaseTime = Long.MIN_VALUE;
	/**
	 * Both fields start as sentinels and get their real values in run. Every TimeSeriesSet built
	 * here copies them, so they must be set before any producer runs.
	 */
	private int synchLevel = Integer.MIN_VALUE;
	/**
	 * Every metric series is attached to this location. run replaces the NONE placeholder with the
	 * configured location or throws if that location is unknown.
	 */
	private Location location = Location.NONE;

	// Expiry Time
	private long expiryTimeSpanMillis = Long.MIN_VALUE;

	// Qualifiers
	private QualifierSet mcIdQualifierSet = null;

	// Database Application specific tables
	private MasterControllersTable masterControllersTable = null;
	private ForecastingShellsTable forecastingShellsTable = null;
	private FssGroupsTable fssGroupsTable = null;
	private FssStatusTable fssStatusTable = null;
	private LiveMcAvailabilitiesTable liveMcAvailabilitiesTable = null;
	private WorkflowTargetFsssTable workflowTargetFsssTable = null;
	/**
	 * The record of the master controller running this task. The remoteMCs and numOCSessions
	 * metrics use its id.
	 */
	private McDescriptor mcDescriptor;
	private LocalSynchTimesTable localSynchTimesTable;
	private TaskRunsTable taskRunsTable;
	private RollingBarrelTimesTable rollingBarrelTimesTable;
	private LogEventProcessorTimesTable logEventProcessorTimesTable;
	private TaskRunDispatcherTimesTable taskRunDispatcherTimesTable;
	private FewsSessionsTable fewsSessionsTable;
	private DataStore dataStore;
	private ConfigFile configFile;



	/**
	 * Strict lookup: a null id or an id that is not in the region parameters both throw a
	 * configuration error naming the id.
	 */
	private Parameter getParameter(String parameterId) throws Exception {
		return ObjectUtils.requireNonNull(getOptionalParameter(parameterId), configFile.message("Missing parameter %s", parameterId));
	}

	/**
	 * A null id means the metric is not configured and gives null. A non-null id that cannot be
	 * resolved still throws, so a misspelled id is never silently ignored.
	 */
	private Parameter getOptionalParameter(String parameterId) throws Exception {

		if (parameterId == null)
			return null;

		return ObjectUtils.requireNonNull(regionConfig.getParameters().get(parameterId), configFile.message("Missing parameter %s", parameterId));
	}

	/**
	 * Looks the qualifier up in the region. If it is missing, a temporary qualifier is built only
	 * when the region allows references to undefined qualifiers; otherwise a configuration error
	 * is thrown.
	 */
	private Qualifier getOrCreateQualifier(String id) throws Exception {
		RegionQualifiers qualifiers = regionConfig.getQualifiers();

		Qualifier qualifier = qualifiers.get(id);
		if (qualifier == null) {
			if (!qualifiers.isReferencingUndefinedAllowed())
				throw configFile.error("Unknown internal qualifier '%s'. SystemMetrics requires the fssGroup name and mcId present in Qualifiers.xml of your region config.", id);
			qualifier = qualifiers.createTemporaryQualifierBuilder().setId(id).build();
		}
		return qualifier;
	}

	/**
	 * Resolves each id in the given order, creating temporary qualifiers where allowed, and then
	 * asks the region for the QualifierSet of that array. With one mcId this gives the set used by
	 * all single-value metrics.
	 */
	private QualifierSet createQualifierSet(String... ids) throws Exception {
		List<Qualifier> qualifiers = new ArrayList<>();
		for (String id : ids)
			qualifiers.add(getOrCreateQualifier(id));

		RegionQualifiers rq = this.regionConfig.getQualifiers();
		return rq.getQualifierSet(qualifiers.toArray(new Qualifier[qualifiers.size()]));
	}

	/**
	 * Builds the descriptor for one single-value metric series: scalar, external historical,
	 * irregular time step, qualified by the master controller id, and placed at the configured
	 * location. It takes the expiry and synch level that run set.
	 */
	private TimeSeriesSet createTimeSeriesSet(Parameter parameter) {

		return new TimeSeriesSet("", timeSeriesView.getCreatorModuleInstanceDescriptor(), TimeSeriesValueType.SCALAR, parameter, Parameter.NONE, mcIdQualifierSet, LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE,
				RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.ZERO_TO_ZERO, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS, this.expiryTimeSpanMillis, synchLevel, ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1,
				timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create()
				);
	}

	/**
	 * Adds one series holding a single value at databaseTime. ensureTimes must create that time
	 * step before putOriginal can store the value in it. Because all values share databaseTime,
	 * every metric from one run lines up on the same timestamp.
	 */
	private void createSystemMetric(TimeSeriesSet timeSeriesSet, float value) throws Exception {

		TimeSeriesArray<FewsTimeSeriesHeader> series = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSet);
		timeSeriesArrays.add(series);
		series.ensureTimes(new long[] { databaseTime });
		series.putOriginal(databaseTime, value);

	}



	/**
	 * Convenience overload: builds the series descriptor from the parameter and stores the value.
	 */
	private void createSystemMetric(Parameter parameter, float value) throws Exception {
		createSystemMetric(createTimeSeriesSet(parameter), value);
	}

	/**
	 * Records which parameter receives the metric named by columnName. A null id leaves the metric
	 * out. Because a LinkedHashMap is used, metrics are produced later in the order they were
	 * mapped. Mapping the same columnName twice throws.
	 */
	private void mapParameter(LinkedHashMap<String, Parameter> parameters, String columnName, String parameterId) throws Exception {
		if (parameterId == null)
			return;
		if (parameters.put(columnName, getParameter(parameterId)) != null)
			throw new WorkflowPluginException("Programming error duplicate columnName for " + columnName);
	}

	/**
	 * Counts how many of five core components report a recent heartbeat, giving a value from 0 to
	 * 5. The master controller check is a boolean. The other four return a status where 0 means
	 * alive. The rolling barrel gets the longer window of 900000, while the others use 30000.
	 */
	public int getLiveComponentCount() throws SQLException {

		// a heartbeat status of 0 means the component is alive
		int counter = 0;
		if (masterControllersTable.hasOwnMCRecentHeartbeats(30000)) {
			counter++;
		}
		if (localSynchTimesTable.getRecentHeartBeatStatus(30000) == 0) {
			counter++;
		}
		if (rollingBarrelTimesTable.getRecentHeartBeatStatus(900000) == 0) {
			counter++;
		}
		if (taskRunDispatcherTimesTable.getRecentHeartBeatStatus(30000) == 0) {
			counter++;
		}
		if (logEventProcessorTimesTable.getRecentHeartBeatStatus(30000) == 0) {
			counter++;
		}
		return counter;

	}

	/**
	 * Produces the master controller status metrics for every parameter id that is configured.
	 * Does nothing if the section or all of its ids are absent.
	 */
	private void createMCStatusSystemMetrics() throws Exception {

		MCStatusMetricComplexType mCStatusMetricComplexType = systemMetricsComplexType.getMcStatus();

		if(mCStatusMetricComplexType == null) {
			//not configured, nothing to do
			return;
		}

		LinkedHashMap<String, Parameter> paramMap = new LinkedHashMap<>();

		mapParameter(paramMap, "liveComponentCount", mCStatusMetricComplexType.getLiveComponentCountParameterId());
		mapParameter(paramMap, "failedOver", mCStatusMetricComplexType.getFailedOverParameterId());
		mapParameter(paramMap, "remoteMCs", mCStatusMetricComplexType.getAliveRemoteMcCountParameterId());
		mapParameter(paramMap, "taskQueueLength", mCStatusMetricComplexType.getTaskQueueLengthParameterId());
		mapParameter(paramMap, "numActiveTasks", mCStatusMetricComplexType.getActiveTasksCountParameterId());
		mapParameter(paramMap, "numOCSessions", mCStatusMetricComplexType.getOcSessionsCountParameterId());

		if(paramMap.isEmpty()) {
			//no parameters specified -> done
			return ;
		}

		// Each metric runs in its own try block. If one value cannot be determined, a warning is
		// logged and the remaining metrics still get a value.
		for (Map.Entry<String, Parameter> entry : paramMap.entrySet()) {
			try {
				switch (entry.getKey()) {
					case "liveComponentCount":
						createSystemMetric(entry.getValue(), getLiveComponentCount());
						break;
					case "failedOver":
						// Stored as 1 when the data source reports a failover and 0 otherwise.
						createSystemMetric(entry.getValue(), FewsSqlUtils.isFailover(dataSource) ? 1f : 0f);
						break;
					case "remoteMCs":
						createSystemMetric(entry.getValue(), liveMcAvailabilitiesTable.getRemoteMcCount(mcDescriptor.getId()));
						break;
					case "taskQueueLength":
						createSystemMetric(entry.getValue(), taskRunsTable.getPendingTaskCount());
						break;
					case "numActiveTasks":
						createSystemMetric(entry.getValue(), taskRunsTable.getRunningTaskCount());
						break;
					case "numOCSessions":
						// Counts live sessions of this master controller, passing 3600000 as the
						// window argument.
						createSystemMetric(entry.getValue(), fewsSessionsTable.countLiveSessions(mcDescriptor.getId(), 3600000L));
						break;
					default:
						log.error(entry.getKey()+ " is no longer supported");
						break;
				}
			} catch (Exception e) {
				log.warn("Could not determine value for {} {}", entry.getKey(), e);
			}
		}
	}

	/**
	 * Returns an SQL expression for the number of seconds from timestampColumn1 to
	 * timestampColumn2. For example, on Oracle a difference of 1 day, 2 hours, 3 minutes and 4
	 * seconds gives 60*(60*(24*1+2)+3)+4 = 93784. For any other data source it returns the
	 * constant 0, so a lifeSpan filter of the form "0 > ?" compares only against the bound value.
	 */
	private static String getIntervalSecondsSql(ExtendedDataSource dataSource, String timestampColumn1, String timestampColumn2) {
		if (dataSource instanceof OracleExtendedDataSource) {
			String timestampDiff = timestampColumn2 + "-" + timestampColumn1;
			return "60 * (60 *(24 * EXTRACT(DAY FROM " + timestampDiff + " ) + EXTRACT(HOUR FROM " + timestampDiff +
					")) + EXTRACT(MINUTE FROM " + timestampDiff + ")) + EXTRACT(SECOND FROM " + timestampDiff +
					")";
		}

		if (dataSource instanceof PostgreSqlExtendedDataSource) {
			return "CAST(EXTRACT(EPOCH FROM " + timestampColumn2 + "-" + timestampColumn1 + ") AS NUMERIC)";
		}

		if (dataSource instanceof SqlServerExtendedDataSource) {
			// Casting a datetime to DECIMAL gives a value in days. The difference in days
			// multiplied by 86400 gives seconds, which are truncated to BIGINT.
			return "CAST(86400 * (CAST(CAST(" + timestampColumn2 + " AS datetime) AS DECIMAL(38,20)) - CAST(CAST(" + timestampColumn1 + " AS datetime) AS DECIMAL(38,20))) AS BIGINT)";
		}
		return "0";
	}

	/**
	 * Maps the configured level to the integer code stored in LogEntries: DEBUG 10000, INFO 20000,
	 * WARN 30000, ERROR 40000, FATAL 50000. Any other level throws UnsupportedOperationException.
	 */
	private static int getDatabaseLogLevel(LogLevelEnumStringType level) {
		Level l4j = CastorUtils.getPriorityFromCastor(level);

		if (Level.DEBUG == l4j)
			return 10000;
		if (Level.INFO == l4j)
			return 20000;
		if (Level.WARN == l4j)
			return 30000;
		if (Level.ERROR == l4j)
			return 40000;
		if (Level.FATAL.equals(l4j))
			return 50000;

		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a count query over LogEntries, adding one condition for each configured filter. The
	 * placeholders appear in the fixed order logLevel, eventCode, minimalAge, maximalAge,
	 * lifeSpan. The binder in createLogSystemMetrics must follow the same order.
	 */
	private String getLogEntrySql(LogEntryMetricComplexType logEntry) {

		String eventCode = logEntry.getEventCode();
		TimeSpanComplexType lifeSpan = logEntry.getLifeSpan();
		LogLevelEnumStringType logLevel = logEntry.getLogLevel();
		TimeSpanComplexType minimalAge = logEntry.getMinimalAge();
		TimeSpanComplexType maximalAge = logEntry.getMaximalAge();
		String sql = "SELECT COUNT(logEntryId) FROM LogEntries";
		// If no filter is configured, the query counts every log entry without a WHERE clause.
		if (eventCode != null || lifeSpan != null || logLevel != null || minimalAge != null || maximalAge != null) {
			ArrayList<String> conditions = new ArrayList<>();
			if (logLevel != null)
				conditions.add("logLevel=?");
			if (eventCode != null)
				conditions.add("eventCode=?");
			// minimalAge keeps only entries created before databaseTime minus that age. maximalAge
			// keeps those created at or after databaseTime minus that age. Together they select a
			// window: a minimalAge of 1 day and a maximalAge of 7 days count entries between 7 and
			// 1 days old.
			if (minimalAge != null)
				conditions.add("[creationTime][logCreationTime] < ?");
			if (maximalAge != null)
				conditions.add("[creationTime][logCreationTime] >= ?");
			if (lifeSpan != null)
				conditions.add(getIntervalSecondsSql(dataSource, "[creationTime][logCreationTime]", "expiryTime") + " > ?");

			sql += " WHERE " + TextUtils.join(conditions.toArray(new String[conditions.size()]), " AND ");
		}
		return sql;
	}

	private void createLogSystemMetrics(LogEntryMetricComplexType logEntry) throws Exception {
		String rowCountParameterId = logEntry.getRowCountParameterId();
		// The row count parameter is required for every log entry metric, so an unknown or absent
		// id throws here.
		Parameter rowCountParameter = ObjectUtils.requireNonNull(regionConfig.getParameters().get(rowCountParameterId), configFile.message("Missing parameter %s", rowCountParameterId));
		String sql = getLogEntrySql(logEntry);
		String eventCode = logEntry.getEventCode();
		TimeSpanComplexType lifeSpan = logEntry.getLifeSpan();

		LogLevelEnumStringType logLevel = logEntry.getLogLevel();
		TimeSpanComplexType minimalAge = logEntry.getMinimalAge();
		TimeSpanComplexType maximalAge = logEntry.getMaximalAge();

		// Binds the filter values in the same order the SQL lists them. The query returns one row,
		// whose count is stored as a single metric at databaseTime.
		dataSource.executeQuery(sql, (ExtendedPreparedStatement ps) -> {
					int index = 1;
					if (logLevel != null) {
						ps.setInt("logLevel", getDatabaseLogLevel(logLevel));
						// index is advanced even for values bound by name. This keeps the
						// positional placeholders that follow in step: with logLevel and
						// minimalAge set, the minimalAge timestamp goes to index 2.
						index++;
					}
					if (eventCode != null) {
						ps.setString("eventCode", eventCode);
						index++;
					}
					if (minimalAge != null) {
						ps.setTimestamp(index++, databaseTime  - CastorUtils.createTimeSpanFromCastor(minimalAge, configFile));
					}
					if (maximalAge != null) {
						ps.setTimestamp(index++, databaseTime  - CastorUtils.createTimeSpanFromCastor(maximalAge, configFile));
					}
					if (lifeSpan != null) {
						// The configured lifeSpan, converted to whole seconds, is compared with
						// the creation-to-expiry interval in seconds built by
						// getIntervalSecondsSql.
						ps.setLong(index, CastorUtils.createTimeSpanFromCastor(lifeSpan, configFile) / 1000);
					}
				},(ExtendedResultSet rs) -> rs.forEach(
					rs::error,
					() -> createSystemMetric(rowCountParameter, rs.getInt(1))
			)
		);
	}

	/**
	 * Runs one count query per configured log entry element, each producing its own metric series.
	 */
	private void createLogEntrySystemMetrics() throws Exception {
		LogEntryMetricComplexType[] logEntryList = systemMetricsComplexType.getLogEntry();
		for (LogEntryMetricComplexType logEntry : logEntryList) {
			createLogSystemMetrics(logEntry);
		}
	}

	/**
	 * Returns an SQL aggregate giving the bytes held by one column across the selected rows. Where
	 * the vendor can measure stored size it uses LENGTH, VSIZE, DATALENGTH, PG_COLUMN_SIZE or
	 * OCTET_LENGTH. COALESCE turns the NULL sum of an empty table into 0.
	 */
	private static String getByteCountFunction(ExtendedDataSource dataSource, String columnName, int dataType) {
		if (dataSource instanceof OracleExtendedDataSource) {
			switch (dataType) {
				case Types.BLOB:
				case Types.CLOB:
				case Types.NCLOB:
					return "COALESCE(SUM(LENGTH(" + columnName + ")), 0)";
				default:
					return "COALESCE(SUM(VSIZE(" + columnName + ")), 0)";
			}
		}
		if (dataSource instanceof SqlServerExtendedDataSource) {
			return "COALESCE(SUM(CAST(DATALENGTH(" + columnName + ") AS BIGINT)), 0)";
		}
		if (dataSource instanceof PostgreSqlExtendedDataSource) {
			switch (dataType) {
				case Types.BINARY:
				case Types.VARCHAR:
					return "COALESCE(SUM(LENGTH(" + columnName + ")), 0)";
				default:
					return "COALESCE(SUM(PG_COLUMN_SIZE(" + columnName + ")), 0)";
			}
		}
		// Only BLOB columns get a quoted OCTET_LENGTH here. Other Firebird types fall through to
		// the generic unquoted OCTET_LENGTH sum at the end.
		if (dataSource instanceof FirebirdExtendedDataSource) {
			switch (dataType) {
				case Types.BLOB:
					return "SUM(OCTET_LENGTH(\"" +columnName+"\"))";
			}
		}
		// For HSQLDB, fixed-width types are estimated as the row count times a constant per type
		// (8, 16, 32 or 64). For example, an INTEGER column over 1000 rows gives 32000.
		// Variable-length types sum OCTET_LENGTH, and any unlisted type throws.
		if (dataSource instanceof HyperExtendedDataSource) {
			switch (dataType) {
				case Types.BIT:
				case Types.TINYINT:
				case Types.SMALLINT:
					return "(COUNT(1) * 8)";
				case Types.BIGINT:
				case Types.DOUBLE:
				case Types.TIMESTAMP:
					return "(COUNT(1) * 64)";
				case Types.VARBINARY:
				case Types.BLOB:
				case Types.CLOB:
				case Types.NCLOB:
					return "SUM(OCTET_LENGTH(\"" + columnName + "\"))";
				case Types.CHAR:
					return "(COUNT(1) * 16)";
				case Types.INTEGER:
					return "(COUNT(1) * 32)";
				case Types.VARCHAR:
					return "SUM(OCTET_LENGTH(" + columnName + "))";
				default:
					throw new UnsupportedOperationException(columnName + " " + dataType);
			}
		}
		return "SUM(OCTET_LENGTH(" + columnName + "))";
	}

	/**
	 * Builds the SELECT list. "COUNT(1) AS recordCount" comes first when rows are counted.
	 * byteCount, added when disk space is measured, is the sum of the per-column byte expressions
	 * joined with " + ". For two columns a and b with both flags set, the list is "COUNT(1) AS
	 * recordCount, f(a) + f(b) AS byteCount". Readers rely on this order: the row count is at
	 * index 1 and the byte count follows it.
	 */
	private static String getColumnsOfInterest(ExtendedDataSource dataSource, MemoryResultSetMetaData table, boolean rowCount, boolean diskspace) {
		StringBuilder sb = new StringBuilder();
		if (rowCount) {
			sb.append("COUNT(1) AS recordCount");
		}

		if (diskspace) {
			if (sb.length() > 0) {
				sb.append(", ");
			}

			for (int i = 1, imax = table.getColumnCount(); i <= imax; i++) {
				if (i > 1) {
					sb.append(" + ");
				}

				sb.append(getByteCountFunction(dataSource, table.getColumnLabel(i), table.getColumnType(i)));
			}
			sb.append(" AS byteCount");
		}
		return sb.toString();
	}

	/**
	 * Picks the column used for age filters. A log or creation time column is preferred; a local
	 * modification or local availability column is used only when neither exists. Within each
	 * pass, the first matching column in table order wins. Returns null if none is found.
	 */
	private static String getTimeStampColumn(MemoryResultSetMetaData table) {
		for (String columnName : table.getColumnLabels()) {
			if (columnName.equalsIgnoreCase("logCreationTime")) {
				return columnName;
			}
			if (columnName.equalsIgnoreCase("creationTime")) {
				return columnName;
			}
		}
		for (String columnName : table.getColumnLabels()) {
			if (columnName.equalsIgnoreCase("localModificationTime")) {
				return columnName;
			}
			if (columnName.equalsIgnoreCase("localAvailableTime")) {
				return columnName;
			}
		}
		return null;
	}

	/**
	 * Builds the count and size query for one table or view, with optional age and lifeSpan
	 * filters whose placeholders are ordered minimalAge, maximalAge, lifeSpan. A missing table, a
	 * missing timestamp column when filtering, or a missing expiryTime column for lifeSpan each
	 * throw a configuration error.
	 */
	public static String createTableSql(
			ExtendedDataSource dataSource,
			String tableName,
			boolean rowCount,
			boolean diskspace,
			boolean lifeSpan,
			boolean minimalAge,
			boolean maximalAge,
			ConfigFile configFile) throws Exception {

		if (!SqlUtils.tableOrViewExists(dataSource, tableName))
			throw configFile.error("table or view %s does not exist", tableName);

		MemoryResultSetMetaData table = dataSource.getTableMetaData(tableName);

		String sql = "SELECT " + getColumnsOfInterest(dataSource, table, rowCount, diskspace) + " FROM " + tableName;
		if (lifeSpan || minimalAge || maximalAge) { // filter records
			String timestampColumn = ObjectUtils.requireNonNull(getTimeStampColumn(table),
					configFile.message("lifeSpan parameter can only be specified for tables with a  timestamp (creationTime / localModificationTime) column, table %s",
							tableName));

			ArrayList<String> conditions = new ArrayList<>();
			if (minimalAge)
				conditions.add(timestampColumn + " < ?");
			if (maximalAge)
				conditions.add(timestampColumn + " >= ?");
			if (lifeSpan) {
				if (!dataSource.getTableMetaData(tableName).containsColumn("expiryTime"))
					throw configFile.error("lifeSpan parameter can only be specified for tables with a  an expiryTime column, table %s", tableName);

				conditions.add(getIntervalSecondsSql(dataSource, timestampColumn, "expiryTime") + " > ?");
			}

			sql += " WHERE " + TextUtils.join(conditions.toArray(new String[conditions.size()]), " AND ");
		}
		return sql;
	}

	/**
	 * Derives the query flags from the configuration: a column is selected only for a parameter
	 * that resolved, and a filter is added only for an age or lifeSpan that is set.
	 */
	private String createTableSql(TableMetricComplexType tableMetric, Parameter rowCountParameter, Parameter byteCountParameter) throws Exception {
		return createTableSql(dataSource, tableMetric.getTableName(), rowCountParameter != null, byteCountParameter != null, tableMetric.getLifeSpan() != null, tableMetric.getMinimalAge() != null,
				tableMetric.getMaximalAge() != null, configFile);
	}

	/**
	 * Produces the row count and/or size metric for one configured table. At least one of the two
	 * parameter ids must be given.
	 */
	private void createTableSystemMetrics(TableMetricComplexType tableMetric) throws Exception {

		String tableName = tableMetric.getTableName();
		String rowCountParameterId = tableMetric.getRowCountParameterId();
		String byteCountParameterId = tableMetric.getByteCountParameterId();

		if (rowCountParameterId == null && byteCountParameterId == null)
			throw configFile.error("rowCountParameterId or byteCountParameterId should have been specified for %s", tableName);

		Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
		Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);

		if (rowCountParameter == null && byteCountParameter == null){
			return;
		}

		String sql = createTableSql(tableMetric, rowCountParameter, byteCountParameter);

		TimeSpanComplexType lifeSpan = tableMetric.getLifeSpan();

		TimeSpanComplexType minimalAge = tableMetric.getMinimalAge();
		TimeSpanComplexType maximalAge = tableMetric.getMaximalAge();

		// Binds the same optional values as the log entry query, minus logLevel and eventCode. The
		// positional order matches the WHERE clause built by createTableSql.
		dataSource.executeQuery(sql, (ExtendedPreparedStatement ps) -> {
					int index = 1;
					if (minimalAge != null) {
						ps.setTimestamp(index++, databaseTime  - CastorUtils.createTimeSpanFromCastor(minimalAge, configFile));
					}
					if (maximalAge != null) {
						ps.setTimestamp(index++, databaseTime  - CastorUtils.createTimeSpanFromCastor(maximalAge, configFile));
					}
					if (lifeSpan != null) {
						ps.setLong(index, CastorUtils.createTimeSpanFromCastor(lifeSpan, configFile) / 1000);
					}
				},(ExtendedResultSet rs) -> rs.forEach(
					rs::error,
					() -> {
						// Reads the columns in the order getColumnsOfInterest wrote them. When
						// only the byte count is configured it sits at index 1. Bytes are divided
						// by 1024 twice, so 3145728 bytes is stored as 3.0.
						int index = 1;
						if (rowCountParameter != null)
							createSystemMetric(rowCountParameter, rs.getLong(index++));
						if (byteCountParameter != null)
							createSystemMetric(byteCountParameter, rs.getLong(index) / 1024f / 1024f);

					}
				)
		);
	}

	/**
	 * Handles every configured table element in turn. A configuration error in one stops the rest.
	 */
	private void createTableSystemMetrics() throws Exception {
		TableMetricComplexType[] tables = systemMetricsComplexType.getTable();
		for (TableMetricComplexType table : tables) {
			createTableSystemMetrics(table);
		}
	}

	/**
	 * Builds one query returning a row per table, joined with UNION ALL and without filters. Every
	 * part uses the same SELECT list, so the column positions line up. When there are no tables,
	 * it selects zeros from DUAL instead, so the caller still gets one row.
	 */
	public String createDatabaseSql(ExtendedDataSource dataSource, boolean rowCount, boolean diskspace) throws Exception {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] tableNames = SqlUtils.getTableNames(dataSource);

		if (tableNames.length == 0) {
			sqlBuilder.append("SELECT ");
			if (rowCount)
				sqlBuilder.append("0 AS recordCount");
			if (diskspace) {
				if (rowCount) {
					sqlBuilder.append(", ");
				}
				sqlBuilder.append("0 AS byteCount");
			}
			sqlBuilder.append(" FROM DUAL");
			return sqlBuilder.toString();
		}
		else {
			for (int i = 0, imax = tableNames.length; i < imax; i++) {
				if (i > 0) {
					// keep one row per table, also when two tables have equal counts
					sqlBuilder.append(" UNION ALL ");
				}
				sqlBuilder.append(createTableSql(dataSource, tableNames[i], rowCount, diskspace, false, false, false, configFile));
			}
		}

		return sqlBuilder.toString();
	}

	/**
	 * Sums the per-table rows into database totals. A one-element array is used because the result
	 * lambda cannot assign to a local variable. Bytes are converted by dividing by 1024 twice
	 * before storing.
	 */
	private void createDatabaseSystemMetrics() throws Exception {
		DatabaseMetricComplexType database = systemMetricsComplexType.getDatabase();
		if(database == null) {
			return;
		}
		String rowCountParameterId = database.getRowCountParameterId();
		String byteCountParameterId = database.getByteCountParameterId();

		if (rowCountParameterId == null && byteCountParameterId == null) {
			throw configFile.error("rowCountParameterId or byteCountParameterId should have been specified");
		}

		Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
		Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);

		String sql = createDatabaseSql(dataSource, rowCountParameter != null, byteCountParameter != null);

		long[] rowCount = { 0 };
		long[] byteCount = { 0 };

		dataSource.executeQuery(sql, rs -> rs.forEach(rs::error, () -> {
			int index = 1;
			if (rowCountParameter != null)
				rowCount[0] += rs.getLong(index++);
			if (byteCountParameter != null)
				byteCount[0] += rs.getLong(index);
		}));

		if (rowCountParameter != null)
			createSystemMetric(rowCountParameter, rowCount[0]);

		if (byteCountParameter != null)
			createSystemMetric(byteCountParameter, byteCount[0] / 1024f / 1024f);
	}

	/**
	 * For each task run of the workflow that has completed or terminated, has a completion time
	 * and falls within period, stores values at its completion time. Byte count is the disk space
	 * of its blobs, row count is the number of blobs, and duration is the dispatch-to-completion
	 * time in seconds. For example, 90500 elapsed gives 90.5. A null target series skips that
	 * figure.
	 */
	public void createSystemMetricsPerWorkflow(String workflowId, Period period, TimeSeriesArray<FewsTimeSeriesHeader> byteCountTimeSeries, TimeSeriesArray<FewsTimeSeriesHeader> rowCountTimeSeries,
											   TimeSeriesArray<FewsTimeSeriesHeader> durationTimeSeries) throws DataStoreException {

		try {
			Runs runs = dataStore.getRuns();
			TimeSeriesBlobs blobs = runs.getTimeSeriesBlobs();

			TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(10);
			TimeSeriesBlobDiskspaceCalculator calculator = new TimeSeriesBlobDiskspaceCalculator(blobs, cache, regionConfig.getLocations());

			for (TaskRunDescriptor descriptor : runs.getTaskRunDescriptors().getByWorkflowId(workflowId)) {
				boolean completed = descriptor.getStatus().isCompletedOrTerminated();
				if (completed) {
					long taskCompletionTime = descriptor.getCompletionTime();
					if (taskCompletionTime != Long.MIN_VALUE) {
						if (period.contains(taskCompletionTime)) {
							// Only runs completed within the requested period
							TimeSeriesBlob[] workflowBlob = blobs.incrementReferenceCounter(
									new SystemActivityDescriptor[] { descriptor.getSystemActivityDescriptor() }, TimeSeriesQueries.ALL);
							try {

								// TimeSeriesByteCount
								if (byteCountTimeSeries != null) {
									long diskSpace = calculator.calculate(workflowBlob);
									byteCountTimeSeries.ensureTimes(new long[] { taskCompletionTime });
									byteCountTimeSeries.putOriginal(taskCompletionTime, diskSpace);
								}

								// TimeSeriesRowCount
								if (rowCountTimeSeries != null) {
									int taskRowCount = workflowBlob.length;
									rowCountTimeSeries.ensureTimes(new long[] { taskCompletionTime });
									rowCountTimeSeries.putOriginal(taskCompletionTime, taskRowCount);
								}

								// Run Duration
								if (durationTimeSeries != null) {
									float taskRunDuration = (taskCompletionTime - descriptor.getDispatchTime()) / 1000.0f;
									durationTimeSeries.ensureTimes(new long[] { taskCompletionTime });
									durationTimeSeries.putOriginal(taskCompletionTime, taskRunDuration);
								}
							} finally {
								blobs.decrementReferenceCounter(workflowBlob);
								blobs.clearCache(cache);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is converted to a DataStoreException for the caller.
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Creates and registers an empty series qualified by the master controller id and the workflow
	 * id. It returns null for a null parameter so createSystemMetricsPerWorkflow can skip that
	 * figure.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> createWorkflowTimeSeriesArray(String mcId, String workflowId, Parameter parameter) throws Exception {

		if (parameter == null)
			return null;

		QualifierSet qualifiers = createQualifierSet(mcId, workflowId);
		TimeSeriesSet set = new TimeSeriesSet("", timeSeriesView.getCreatorModuleInstanceDescriptor(), TimeSeriesValueType.SCALAR, parameter, Parameter.NONE, qualifiers, LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER,
				TimeSpan.NONE, RelativePeriod.ZERO_TO_ZERO, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS, expiryTimeSpanMillis, synchLevel, ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, -1,
				timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create()
		);

		TimeSeriesArray<FewsTimeSeriesHeader> series = timeSeriesView.createEmptyTimeSeriesArray(set);
		timeSeriesArrays.add(series);
		return series;
	}

	/**
	 * For each workflow element, builds a period ending minimalAge and starting maximalAge before
	 * the running task's completion time, defaulting to unbounded on each side. Each listed
	 * workflow id then gets its own three series filled by createSystemMetricsPerWorkflow.
	 * getParameter requires all three parameter ids to resolve.
	 */
	private void createTaskRunSystemMetrics() throws Exception {
		TaskRunDescriptor taskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
		WorkflowMetricComplexType[] workflowList = systemMetricsComplexType.getWorkflow();
		if (workflowList== null || workflowList.length==0) {
			return;
		}
		for (WorkflowMetricComplexType workflowMetric :workflowList) {
			String[] workflowIds = workflowMetric.getWorkflowId();

			long start = Long.MIN_VALUE;
			long end = Long.MAX_VALUE;
			if (workflowMetric.getMaximalAge()!=null) {
				start = taskRunDescriptor.getCompletionTime() - CastorUtils.createTimeSpanFromCastor(workflowMetric.getMaximalAge(), configFile);
			}
			if (workflowMetric.getMinimalAge()!=null) {
				end = taskRunDescriptor.getCompletionTime() - CastorUtils.createTimeSpanFromCastor(workflowMetric.getMinimalAge(), configFile);
			}
			Parameter byteCountParameter = getParameter(workflowMetric.getTimeSeriesByteCountParameterId());
			Parameter rowCountParameter = getParameter(workflowMetric.getTimeSeriesRowCountParameterId());
			Parameter durationParameter = getParameter(workflowMetric.getTaskRunDurationParameterId());

			Period period = Period.create(start, end);
			String mcId = taskRunDescriptor.getMasterControllerId();
			for (String workflowId : workflowIds) {
				createSystemMetricsPerWorkflow(workflowId, period,
						createWorkflowTimeSeriesArray(mcId, workflowId,byteCountParameter),
						createWorkflowTimeSeriesArray(mcId, workflowId,rowCountParameter),
						createWorkflowTimeSeriesArray(mcId, workflowId,durationParameter)
						);
			}
		}
	}
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		// Assigned before validation and unmarshalling so that configuration errors raised from
		// here on can use it.
		this.configFile = configFile;
		Arguments.require.notNull(dataStore).notNull(taskRunDescriptor).notNull(moduleInstanceDescriptor).notNull(ensemble).notNull(configFile);

		systemMetricsComplexType = configFile.unmarshal(SystemMetricsComplexType.class, taskRunDescriptor);
		if (log.isDebugEnabled())
			log.debug("ConfigXml systemMetrics loaded successfully");

		this.dataStore = dataStore;
		dataSource = this.dataStore.getDataSource();
		// Embedded data sources are rejected before any query runs.
		if (dataSource.isEmbedded())
			throw this.configFile.error("Module SystemMetrics is not supported in embedded mode");
		// Current database server time, floored to whole seconds
		databaseTime = DateUtils.floorTimeToWholeSeconds(this.dataStore.getDataSource().getCurrentServerTime());

		// Datastore structs
		regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
		timeSeriesView = this.dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setExtendIrregularTimeStepPeriod(false);
		// Duplicate series are removed when writing, and irregular-step periods are not extended
		// beyond the stored values.
		timeSeriesView.setRemoveDuplicateTimeSeries(true);

		String mcId = timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId();

		// Database tables
		masterControllersTable = new MasterControllersTable(dataSource);
		// The descriptor of this master controller is needed by the remoteMCs and numOCSessions
		// metrics.
		mcDescriptor  = masterControllersTable.get(mcId);

		RegionLocations regionLocations = regionConfig.getLocations();
		SystemMetricGeneralSectionComplexType generalSection = systemMetricsComplexType.getGeneral();

		// synch level
		String synchLevelStr = generalSection.getSynchLevel();
		// Without a configured synch level, the default for external historical series is used.
		// Otherwise the configured text is parsed as an integer.
		synchLevel = synchLevelStr == null ? TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL) : TextUtils.parseInt(generalSection.getSynchLevel());

		// Location
		location = ObjectUtils.requireNonNull(regionLocations.get(generalSection.getLocationId()), this.configFile.message("Location %s does not exist", generalSection.getLocationId()));

		// Expiry time
		CalendarTimeSpanComplexType expiryTimeSpan = generalSection.getExpiryTime();
		// The configured expiry is capped at the maximum length of 100 years. If it is absent, the
		// Long.MIN_VALUE sentinel is passed on to every TimeSeriesSet.
		if (expiryTimeSpan != null)
			expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeSpan, this.configFile), 100 * TimeUnit.YEAR.getMaximumMillis());
		else
			expiryTimeSpanMillis = Long.MIN_VALUE;

		// Qualifiers for time series sets
		mcIdQualifierSet = createQualifierSet(timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId());

		//
		// Produce SystemMetrics
		//

		liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);

		// All table helpers are created before any producer runs, because the producers and
		// getLiveComponentCount read them from fields.
		forecastingShellsTable = new ForecastingShellsTable(dataSource);
		fssGroupsTable = new FssGroupsTable(dataSource);
		fssStatusTable = new FssStatusTable(dataSource);
		workflowTargetFsssTable = new WorkflowTargetFsssTable(dataSource);

		localSynchTimesTable = new LocalSynchTimesTable(dataSource);
		taskRunsTable = new TaskRunsTable(dataSource);
		rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
		logEventProcessorTimesTable = new LogEventProcessorTimesTable(dataSource);
		taskRunDispatcherTimesTable = new TaskRunDispatcherTimesTable(dataSource);
		fewsSessionsTable = new FewsSessionsTable(dataSource);

		// Producers run in this fixed order and all append to the same list. An exception from any
		// of them stops run before anything is written.
		createDatabaseSystemMetrics();
		createTableSystemMetrics();
		createLogEntrySystemMetrics();
		createTaskRunSystemMetrics();
		if (systemMetricsComplexType.getFssStatus() != null) {
			// A configured fssStatus section is only reported as an error; no metrics are produced
			// for it.
			log.error("fssStatus systemmetrics are obsolete since 2018.02 and no longer supported");
		}
		createMCStatusSystemMetrics();


		// Write Parameter values to time series
		if (this.timeSeriesArrays.isEmpty())
			return;

		// Everything collected by this run is written in a single call.
		this.timeSeriesView.write(this.timeSeriesArrays);
	}
}
