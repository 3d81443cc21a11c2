/*
 * A workflow plugin that measures the state of the database and the controller it runs on and
 * stores each measurement as a single-value time series. Only run drives it. It parses the plugin
 * configuration, sets up the data source, the time series view, the controller descriptor, the
 * location, the expiry and the table helpers, and then produces database, table, log entry,
 * workflow task run and controller status metrics in that order. Every metric array is collected
 * in one shared list and written to the view in a single call at the end of run. All private
 * helpers read fields that run fills in first, so they must not be called before it.
 */
package nl.ixvodex.fews.system.plugin.systemmetrics;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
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

public class SystemMetrics implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();
    /**
     * Collects every array produced during a run, both single-point metrics and per-workflow
     * arrays, so that run can write them all with one call.
     */
    private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(
        FewsTimeSeriesHeader.class, 10
    );
    private SystemMetricsComplexType systemMetricsComplexType = null;
    private ExtendedDataSource dataSource = null;
    private RegionConfig regionConfig = null;
    private TimeSeriesView timeSeriesView = null;
    /**
     * Current database server time floored to whole seconds. It is the timestamp of every
     * single-point metric and the reference for the minimal and maximal age thresholds. It stays
     * Long.MIN_VALUE until run sets it.
     */
    private long databaseTime = Long.MIN_VALUE;
    /**
     * Synch level copied into every created time series set. It comes from the general section, or
     * the default for external historical series when none is configured.
     */
    private int synchLevel = Integer.MIN_VALUE;
    private Location location = Location.NONE;
    /**
     * Expiry given to every created time series set. It stays Long.MIN_VALUE when the general
     * section has no expiry time.
     */
    private long expiryTimeSpanMillis = Long.MIN_VALUE;
    /**
     * Qualifier set holding only the running controller's id. It distinguishes the single-point
     * metrics per controller.
     */
    private QualifierSet mcIdQualifierSet = null;
    private MasterControllersTable masterControllersTable = null;
    private ForecastingShellsTable forecastingShellsTable = null;
    private FssGroupsTable fssGroupsTable = null;
    private FssStatusTable fssStatusTable = null;
    private LiveMcAvailabilitiesTable liveMcAvailabilitiesTable = null;
    private WorkflowTargetFsssTable workflowTargetFsssTable = null;
    private McDescriptor mcDescriptor;
    private LocalSynchTimesTable localSynchTimesTable;
    private TaskRunsTable taskRunsTable;
    private RollingBarrelTimesTable rollingBarrelTimesTable;
    private LogEventProcessorTimesTable logEventProcessorTimesTable;
    private TaskRunDispatcherTimesTable taskRunDispatcherTimesTable;
    private FewsSessionsTable fewsSessionsTable;
    private DataStore dataStore;

    /**
     * Unlike getOptionalParameter, a null id also ends in the same missing-parameter exception, so
     * callers get either a parameter or an exception.
     */
    private Parameter getParameter(String parameterId) throws WorkflowPluginException {
        Parameter parameter = getOptionalParameter(parameterId);
        if (parameter != null) {
            return parameter;
        }
        throw new WorkflowPluginException("Config.Error Missing parameter " + parameterId);
    }

    /**
     * Only a null id counts as optional and returns null. A non-null id that is not in the region
     * parameters throws instead of returning null.
     */
    private Parameter getOptionalParameter(String parameterId) throws WorkflowPluginException {
        if (parameterId == null) {
            return null;
        }
        Parameter parameter = regionConfig.getParameters().get(parameterId);
        if (parameter != null) {
            return parameter;
        }
        throw new WorkflowPluginException("Config.Error Missing parameter " + parameterId);
    }

    /**
     * Qualifier ids that are not defined in the region are rejected unless the region allows
     * undefined references. In that case a temporary qualifier is built with just the id.
     */
    private Qualifier getOrCreateQualifier(String id) throws WorkflowPluginException {
        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        Qualifier qualifier = regionQualifiers.get(id);
        if (qualifier == null) {
            if (!regionQualifiers.isReferencingUndefinedAllowed()) {
                throw new WorkflowPluginException(
                    "Config.Error Unknown internal qualifier '"
                        + id
                        + "'. SystemMetrics requires the fssGroup name and mcId present in Qualifiers.xml of your region config."
                );
            }
            qualifier = regionQualifiers.createTemporaryQualifierBuilder().setId(id).build();
        }
        return qualifier;
    }

    /**
     * Resolves each id in the given order and returns the region's qualifier set for that
     * combination. The first unresolvable id aborts with the same error as getOrCreateQualifier.
     */
    private QualifierSet createQualifierSet(String... qualifierIds) throws WorkflowPluginException {
        List<Qualifier> qualifiers = new ArrayList<Qualifier>();
        for (String id : qualifierIds) {
            qualifiers.add(getOrCreateQualifier(id));
        }
        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        return regionQualifiers.getQualifierSet(qualifiers.toArray(new Qualifier[qualifiers.size()]));
    }

    /**
     * Every single-point metric uses this one template: a scalar, external historical, irregular
     * series at the configured location, qualified by the controller id, with the run's expiry and
     * synch level. Only the parameter differs between metrics.
     */
    private TimeSeriesSet createTimeSeriesSet(Parameter parameter) {
        return new TimeSeriesSet(
            "",
            timeSeriesView.getCreatorModuleInstanceDescriptor(),
            TimeSeriesValueType.SCALAR,
            parameter,
            Parameter.NONE,
            mcIdQualifierSet,
            LocationRelation.NONE,
            location,
            TimeSeriesType.EXTERNAL_HISTORICAL,
            IrregularTimeStep.INSTANCE,
            RelativePeriod.NEVER,
            TimeSpan.NONE,
            RelativePeriod.ZERO_TO_ZERO,
            0,
            RelativePeriod.NEVER,
            RelativePeriod.TO_ZERO,
            null,
            IrregularTimeStep.INSTANCE,
            TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS,
            expiryTimeSpanMillis,
            synchLevel,
            ReadTransformation.NONE,
            EnsembleSelection.ONLY_MAIN,
            -1,
            timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create()
        );
    }

    /**
     * Each call adds a new array holding one value at databaseTime. Registering it before filling
     * it is harmless because the list is written only at the end of run.
     */
    private void createSystemMetric(TimeSeriesSet timeSeriesSet, float value) throws Exception {
        TimeSeriesArray<FewsTimeSeriesHeader> systemMetric = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSet);
        timeSeriesArrays.add(systemMetric);
        // The time must exist in the array before putOriginal can store a value at it.
        systemMetric.ensureTimes(new long[] {databaseTime});
        systemMetric.putOriginal(databaseTime, value);
    }

    private void createSystemMetric(Parameter metricParameter, float value) throws Exception {
        createSystemMetric(createTimeSeriesSet(metricParameter), value);
    }

    /**
     * A null parameter id means the metric is not configured and leaves the map unchanged. A
     * configured but unknown id throws from getParameter. Because the map keeps insertion order,
     * the metrics are later evaluated in the order of these calls.
     */
    private void mapParameter(LinkedHashMap<String, Parameter> parametersByColumnName, String columnName, String parameterId) throws WorkflowPluginException {
        if (parameterId == null) {
            return;
        }
        // put returns the previous value, so a non-null result means the same column name was
        // mapped twice.
        if (parametersByColumnName.put(columnName, getParameter(parameterId)) != null) {
            throw new WorkflowPluginException("Programming error duplicate columnName for " + columnName);
        }
    }

    /**
     * Counts up to five components: the own controller when it has heartbeats within 30 s, and the
     * local synch, task run dispatcher and log event processor when their heartbeat status for 30
     * s equals 0, and the rolling barrel when its status for 15 minutes equals 0. For example, a
     * live controller and two statuses of 0 give 3.
     */
    public int getLiveComponentCount() throws SQLException {
        // a component counts as live when its heartbeat is recent enough
        int liveComponentCount = 0;
        boolean masterControllerLive = masterControllersTable.hasOwnMCRecentHeartbeats(
            30000L
        );
        if (masterControllerLive) {liveComponentCount++;}
        int localSynchTimesLiveCount = localSynchTimesTable.getRecentHeartBeatStatus(30000L);
        if (localSynchTimesLiveCount == 0) {liveComponentCount++;}
        int rollingBarrelLiveCount = rollingBarrelTimesTable.getRecentHeartBeatStatus(900000L);
        if (rollingBarrelLiveCount == 0) {liveComponentCount++;}
        int taskRunDispatcherTimesLiveCount = taskRunDispatcherTimesTable.getRecentHeartBeatStatus(30000L);
        if (taskRunDispatcherTimesLiveCount == 0) {liveComponentCount++;}
        int logEventProcessorTimesLiveCount = logEventProcessorTimesTable.getRecentHeartBeatStatus(30000L);
        if (logEventProcessorTimesLiveCount == 0) {liveComponentCount++;}
        return liveComponentCount;
    }

    /**
     * The section is optional, and so is each metric in it: only metrics with a configured
     * parameter id are computed.
     */
    private void createMCStatusSystemMetrics() throws Exception {
        MCStatusMetricComplexType mcStatusMetricComplexType = systemMetricsComplexType.getMcStatus();
        if (mcStatusMetricComplexType == null) {
            return;
        }
        LinkedHashMap<String,Parameter> parametersByColumnName = new LinkedHashMap<String,Parameter>();
        mapParameter(parametersByColumnName, "liveComponentCount", mcStatusMetricComplexType.getLiveComponentCountParameterId());
        mapParameter(parametersByColumnName, "failedOver", mcStatusMetricComplexType.getFailedOverParameterId());
        mapParameter(parametersByColumnName, "remoteMCs", mcStatusMetricComplexType.getAliveRemoteMcCountParameterId());
        mapParameter(parametersByColumnName, "taskQueueLength", mcStatusMetricComplexType.getTaskQueueLengthParameterId());
        mapParameter(parametersByColumnName, "numActiveTasks", mcStatusMetricComplexType.getActiveTasksCountParameterId());
        mapParameter(parametersByColumnName, "numOCSessions", mcStatusMetricComplexType.getOcSessionsCountParameterId());
        if (parametersByColumnName.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Parameter> entry : parametersByColumnName.entrySet()) {
            // Each metric has its own try block, so a failing query only logs a warning and the
            // remaining metrics are still computed.
            try {
                switch (entry.getKey()) {
                    case "liveComponentCount":
                        createSystemMetric(entry.getValue(), getLiveComponentCount());
                        break;
                    case "failedOver":
                        // Stored as 1 when FewsSqlUtils.isFailover reports a failover on the data
                        // source, otherwise 0.
                        createSystemMetric(entry.getValue(), FewsSqlUtils.isFailover(dataSource) ? 1 : 0);
                        break;
                    case "remoteMCs":
                        // Counts remote controllers as seen from this controller, identified by
                        // its own id.
                        createSystemMetric(entry.getValue(), liveMcAvailabilitiesTable.getRemoteMcCount(mcDescriptor.getId()));
                        break;
                    case "taskQueueLength":
                        createSystemMetric(entry.getValue(), taskRunsTable.getPendingTaskCount());
                        break;
                    case "numActiveTasks":
                        createSystemMetric(entry.getValue(), taskRunsTable.getRunningTaskCount());
                        break;
                    case "numOCSessions":
                        // Counts live sessions for this controller, using a window of 3600000 ms,
                        // which is one hour.
                        createSystemMetric(entry.getValue(), fewsSessionsTable.countLiveSessions(mcDescriptor.getId(), 3600000L));
                        break;
                    default:
                        // reaching this indicates a programming error,
                        // the switch should map every column name
                        log.error(entry.getKey()+" is no longer supported");
                }
            } catch (Exception e) {
                log.warn("Could not determine value for " + entry.getKey() + " " + e.getMessage(),e);
            }
        }
    }

    /**
     * Builds a database-specific SQL expression for the number of seconds from timestampColumn1 to
     * timestampColumn2. Callers compare it with a lifeSpan given in seconds.
     */
    private static String getIntervalSecondsSql(ExtendedDataSource dataSource, String timestampColumn1, String timestampColumn2) {
        if (dataSource instanceof OracleExtendedDataSource) {
            String intervalDaySql = "EXTRACT(DAY FROM " + (timestampColumn2 + "-" + timestampColumn1) + " )";
            String intervalHrSql = "EXTRACT(HOUR FROM " + (timestampColumn2 + "-" + timestampColumn1) + ")";
            String intervalMinSql = "EXTRACT(MINUTE FROM " + (timestampColumn2 + "-" + timestampColumn1) + ")";
            String intervalSecSql = "EXTRACT(SECOND FROM " + (timestampColumn2 + "-" + timestampColumn1) + ")";
            // Combines the separately extracted parts into seconds. For 1 day, 2 h, 3 min and 4 s
            // this gives 60 * (60 * (24 * 1 + 2) + 3) + 4 = 93784.
            return "60 * (60 *(24 * " + intervalDaySql + " + " + intervalHrSql + ") + " + intervalMinSql + ") + " + intervalSecSql;
        } else if (dataSource instanceof PostgreSqlExtendedDataSource) {
            return "CAST(EXTRACT(EPOCH FROM " + (timestampColumn2 + "-" + timestampColumn1) + ") AS NUMERIC)";
        } else if (dataSource instanceof SqlServerExtendedDataSource) {
            // Casts the datetime values to decimals counted in days, so their difference times
            // 86400 gives seconds, truncated to BIGINT.
            return "CAST(86400 * (CAST(CAST(" + timestampColumn2 + " AS datetime) AS DECIMAL(38,20)) - CAST(CAST(" + timestampColumn1 + " AS datetime) AS DECIMAL(38,20))) AS BIGINT)";
        } else {
            // Any other database gets the constant 0 instead of an interval.
            return "0";
        }
    }

    /**
     * Converts the configured log level to the integer stored in the logLevel column, from 10000
     * for DEBUG up to 50000 for FATAL in steps of 10000. Any other level throws
     * UnsupportedOperationException.
     */
    private static int getDatabaseLogLevel(LogLevelEnumStringType logLevelEnumStringType) {
        Level myLogLevel = CastorUtils.getPriorityFromCastor(logLevelEnumStringType);
        if (Level.DEBUG == myLogLevel) {
            return 10000;
        } else if (Level.INFO == myLogLevel) {
            return 20000;
        } else if (Level.WARN == myLogLevel) {
            return 30000;
        } else if (Level.ERROR == myLogLevel) {
            return 40000;
        } else if (Objects.equals(Level.FATAL, myLogLevel)) {
            return 50000;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Builds a count over LogEntries. Each configured filter adds one condition, in the fixed
     * order logLevel, eventCode, minimalAge, maximalAge, lifeSpan. createLogSystemMetrics binds
     * its parameters in that same order, so the two methods must change together.
     */
    private String getLogEntrySql(LogEntryMetricComplexType logEntryMetricComplexType) {
        String eventCode = logEntryMetricComplexType.getEventCode();
        TimeSpanComplexType lifeSpan = logEntryMetricComplexType.getLifeSpan();
        LogLevelEnumStringType logLevel = logEntryMetricComplexType.getLogLevel();
        TimeSpanComplexType minimalAge = logEntryMetricComplexType.getMinimalAge();
        TimeSpanComplexType maximalAge = logEntryMetricComplexType.getMaximalAge();
        String logSql = "SELECT COUNT(logEntryId) FROM LogEntries";
        // Without any filter the query counts all log entries and has no WHERE clause.
        boolean thereExistsAtLeastOneWhere = ((eventCode != null) || (lifeSpan != null) || (logLevel != null) || (minimalAge != null) || (maximalAge != null));
        if (thereExistsAtLeastOneWhere) {
            List<String> whereConditions = new ArrayList<String>();
            if (logLevel != null) {
                whereConditions.add("logLevel=?");
            }
            if (eventCode != null) {
                whereConditions.add("eventCode=?");
            }
            if (minimalAge != null) {
                // minimalAge selects entries created before databaseTime minus the minimal age, so
                // only entries at least that old are counted.
                whereConditions.add("[creationTime][logCreationTime] < ?");
            }
            if (maximalAge != null) {
                // maximalAge selects entries created at or after databaseTime minus the maximal
                // age, so entries older than that are left out.
                whereConditions.add("[creationTime][logCreationTime] >= ?");
            }
            if (lifeSpan != null) {
                // lifeSpan keeps entries whose time from creation to expiry exceeds the configured
                // span in seconds.
                whereConditions.add(getIntervalSecondsSql(dataSource, "[creationTime][logCreationTime]", "expiryTime") + " > ?");
            }
            logSql += " WHERE " + TextUtils.join(whereConditions.toArray(new String[whereConditions.size()]), " AND ");
        }
        return logSql;
    }

    /**
     * Counts the matching log entries and stores the count as one metric at databaseTime. The
     * parameter id is not optional here: an unknown or absent id throws before any query runs.
     */
    private void createLogSystemMetrics(LogEntryMetricComplexType logEntryMetricComplexType) throws Exception {
        String rowCountParameterId = logEntryMetricComplexType.getRowCountParameterId();
        Parameter rowCountParameter = regionConfig.getParameters().get(rowCountParameterId);
        if (rowCountParameter == null) {
            throw new WorkflowPluginException("Config.Error Missing parameter " + rowCountParameterId);
        }
        String logSql = getLogEntrySql(logEntryMetricComplexType);
        String eventCode = logEntryMetricComplexType.getEventCode();
        TimeSpanComplexType lifeSpan = logEntryMetricComplexType.getLifeSpan();
        LogLevelEnumStringType logLevel = logEntryMetricComplexType.getLogLevel();
        TimeSpanComplexType minimalAge = logEntryMetricComplexType.getMinimalAge();
        TimeSpanComplexType maximalAge = logEntryMetricComplexType.getMaximalAge();
        dataSource.executeQuery(logSql, (ExtendedPreparedStatement statement) -> {
            // index tracks the next positional placeholder. The by-name setters still advance it,
            // so the age and lifeSpan values land on the right positions. For example, with
            // logLevel and maximalAge set, the maximal age threshold is bound at position 2.
            int index = 1;
            if (logLevel != null) {
                statement.setInt("logLevel", getDatabaseLogLevel(logLevel));
                index++;
            }
            if (eventCode != null) {
                statement.setString("eventCode", eventCode);
                index++;
            }
            // The age thresholds are absolute timestamps, databaseTime minus the configured span.
            // A minimal age of one hour binds databaseTime - 3600000.
            if (minimalAge != null) {statement.setTimestamp(index++, databaseTime - CastorUtils.createTimeSpanFromCastor(minimalAge));}
            if (maximalAge != null) {statement.setTimestamp(index++, databaseTime - CastorUtils.createTimeSpanFromCastor(maximalAge));}
            if (lifeSpan != null) {
                // lifeSpan is bound in whole seconds, as the interval expression compares seconds.
                // A span of 90000 ms is bound as 90.
                statement.setLong(index, CastorUtils.createTimeSpanFromCastor(lifeSpan) / 1000L);
            }
        }, (ExtendedResultSet resultSet) -> resultSet.forEach(resultSet::error, () -> createSystemMetric(rowCountParameter, resultSet.getInt(1))));
    }

    private void createLogEntrySystemMetrics() throws Exception {
        LogEntryMetricComplexType[] logEntries = systemMetricsComplexType.getLogEntry();
        // Each configured log entry section yields its own count metric, and the first failing
        // section aborts the rest of run.
        for (LogEntryMetricComplexType logEntry : logEntries) {
            createLogSystemMetrics(logEntry);
        }
    }

    // SQL expression summing the bytes of one column, depending on database type and column sql type
    private static String getByteCountFunction(ExtendedDataSource dataSource, String columnName, int sqlType) {
        // Oracle measures LOB columns with LENGTH and all other columns with VSIZE. COALESCE turns
        // the SUM of an empty table into 0.
        if (dataSource instanceof OracleExtendedDataSource) {
            switch (sqlType) {
                case Types.BLOB:
                case Types.CLOB:
                case Types.NCLOB:
                    return "COALESCE(SUM(LENGTH(" + columnName + ")), 0)";
                default:
                    return "COALESCE(SUM(VSIZE(" + columnName + ")), 0)";
            }
        } else if (dataSource instanceof SqlServerExtendedDataSource) {
            return "COALESCE(SUM(CAST(DATALENGTH(" + columnName + ") AS BIGINT)), 0)";
        } else if (dataSource instanceof PostgreSqlExtendedDataSource) {
            // PostgreSQL uses LENGTH for BINARY and VARCHAR columns and PG_COLUMN_SIZE for all
            // other types.
            switch (sqlType) {
                case Types.BINARY:
                case Types.VARCHAR:
                    return "COALESCE(SUM(LENGTH(" + columnName + ")), 0)";
                default:
                    return "COALESCE(SUM(PG_COLUMN_SIZE(" + columnName + ")), 0)";
            }
        } else if (dataSource instanceof FirebirdExtendedDataSource) {
            // On Firebird only BLOB columns get a quoted OCTET_LENGTH. All other types fall
            // through to the generic expression at the end of the method.
            switch (sqlType) {
                case Types.BLOB:
                    return "SUM(OCTET_LENGTH(\"" + columnName + "\"))";
                default:
                    break;
            }
        } else if (dataSource instanceof HyperExtendedDataSource) {
            // HSQLDB uses fixed per-row figures for fixed-width types and OCTET_LENGTH for
            // variable ones. Column types not listed make the whole query fail with
            // UnsupportedOperationException.
            switch (sqlType) {
                case Types.TINYINT:
                case Types.SMALLINT:
                    return "(COUNT(1) * 8)";
                case Types.BIGINT:
                case Types.DOUBLE:
                    return "(COUNT(1) * 64)";
                case Types.VARCHAR:
                    return "SUM(OCTET_LENGTH(" + columnName + "))";
                case Types.CHAR:
                    return "(COUNT(1) * 16)";
                case Types.INTEGER:
                    return "(COUNT(1) * 32)";
                case Types.VARBINARY:
                case Types.BLOB:
                case Types.CLOB:
                case Types.NCLOB:
                    return "SUM(OCTET_LENGTH(\"" + columnName + "\"))"; // column name case sensitive
                case Types.TIMESTAMP:
                    return "(COUNT(1) * 64)";
                default:
                    throw new UnsupportedOperationException(columnName + " " + sqlType);
            }
        }
        // Used for every database not matched above and for Firebird columns that are not BLOB.
        return "SUM(OCTET_LENGTH(" + columnName + "))";
    }

    /**
     * Produces the select list in a fixed order: recordCount first, then byteCount, the sum of the
     * per-column byte expressions. With two columns and both flags set it reads "COUNT(1) AS
     * recordCount, <expr1> + <expr2> AS byteCount". Readers of the result rely on this column
     * order.
     */
    private static String getColumnsOfInterest(ExtendedDataSource dataSource, MemoryResultSetMetaData tableMetaData, boolean useRowCount, boolean useByteCount) {
        StringBuilder columnsOfInterestSql = new StringBuilder();
        if (useRowCount) {
            columnsOfInterestSql.append("COUNT(1) AS recordCount");
        }
        if (useByteCount) {
            if (columnsOfInterestSql.length() > 0) {
                columnsOfInterestSql.append(", ");
            }
            int columnCount = tableMetaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    columnsOfInterestSql.append(" + ");
                }
                columnsOfInterestSql.append(getByteCountFunction(dataSource, tableMetaData.getColumnLabel(i), tableMetaData.getColumnType(i)));
            }
            columnsOfInterestSql.append(" AS byteCount");
        }
        return columnsOfInterestSql.toString();
    }

    /**
     * Labels named logCreationTime or creationTime take priority wherever they appear. Only when
     * neither exists is the first column named localModificationTime or localAvailableTime used.
     * The result is null when the table has none of these.
     */
    private static String getTimeStampColumn(MemoryResultSetMetaData tableMetaData) {
        for (String label : tableMetaData.getColumnLabels()) {
            if (label.equalsIgnoreCase("logCreationTime") || label.equalsIgnoreCase("creationTime")) {
                return label;
            }
        }
        for (String label : tableMetaData.getColumnLabels()) {
            if (label.equalsIgnoreCase("localModificationTime")) {
                return label;
            } else if (label.equalsIgnoreCase("localAvailableTime")) {
                return label;
            }
        }
        return null;
    }

    /**
     * The table must exist and its metadata decides the byte expressions and the timestamp column.
     * The age conditions come before the lifeSpan condition, matching the binding order in
     * createTableSystemMetrics. Any age or lifeSpan filter needs a timestamp column, and lifeSpan
     * also needs an expiryTime column, or a configuration error is thrown.
     */
    public static String createTableSql(ExtendedDataSource dataSource, String tableName, boolean useRowCount, boolean useByteCount, boolean hasLifeSpan, boolean hasMinimalAge, boolean hasMaximalAge) throws Exception {
        if (!SqlUtils.tableOrViewExists(dataSource, tableName)) {
            throw new WorkflowPluginException(
                    "Config.Error table or view " + tableName + " does not exist"
            );
        }
        MemoryResultSetMetaData tableMetaData = dataSource.getTableMetaData(tableName);

        String selectSql = "SELECT " + getColumnsOfInterest(dataSource, tableMetaData, useRowCount, useByteCount);
        selectSql += " FROM " + tableName;
        boolean thereExistsAtLeastOneWhere = (hasLifeSpan || hasMaximalAge || hasMinimalAge);
        if (thereExistsAtLeastOneWhere) {
            String timeStampColumn = getTimeStampColumn(tableMetaData);

            if (timeStampColumn == null) {
                throw new WorkflowPluginException(
                        "Config.Error lifeSpan parameter can only be specified for tables with a  timestamp (creationTime / localModificationTime) column, table " + tableName
                );
            }

            List<String> whereConditions = new ArrayList<String>();
            if (hasMinimalAge) {
                whereConditions.add(timeStampColumn + " < ?");
            }
            if (hasMaximalAge) {
                whereConditions.add(timeStampColumn + " >= ?");
            }
            if (hasLifeSpan) {
                if (!dataSource.getTableMetaData(tableName).containsColumn("expiryTime")) {
                    throw new WorkflowPluginException("Config.Error lifeSpan parameter can only be specified for tables with a  an expiryTime column, table " + tableName);
                }
                whereConditions.add(getIntervalSecondsSql(dataSource, timeStampColumn, "expiryTime") + " > ?");
            }
            selectSql += " WHERE " + TextUtils.join(whereConditions.toArray(new String[whereConditions.size()]), " AND ");
        }
        return selectSql;
    }

    /**
     * Requests a row count and a byte count only for the metrics that have a parameter.
     */
    private String createTableSql(TableMetricComplexType tableMetricComplexType, Parameter rowCount, final Parameter byteCount) throws Exception {
        return createTableSql(
                dataSource,
                tableMetricComplexType.getTableName(),
                rowCount != null,
                byteCount != null,
                (tableMetricComplexType.getLifeSpan() != null),
                (tableMetricComplexType.getMinimalAge() != null),
                (tableMetricComplexType.getMaximalAge() != null)
        );
    }


    /**
     * Runs one query per configured table and stores the row count, the size, or both as metrics
     * at databaseTime. At least one of the two parameter ids must be set, and any set id must
     * exist in the region.
     */
    private void createTableSystemMetrics(TableMetricComplexType tableMetricComplexType) throws Exception {
        String tableName = tableMetricComplexType.getTableName();
        // validate inputs
        String rowCountParameterId = tableMetricComplexType.getRowCountParameterId();
        String byteCountParameterId = tableMetricComplexType.getByteCountParameterId();
        if ((rowCountParameterId == null) && (byteCountParameterId == null)) {
            throw new WorkflowPluginException(
                    "Config.Error rowCountParameterId or byteCountParameterId should have been specified for " + tableName
            );
        }
        final Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
        final Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);
        if (rowCountParameter==null&&byteCountParameter==null) {
            return;
        }
        // generate sql
        String tableSql = createTableSql(tableMetricComplexType, rowCountParameter, byteCountParameter);
        final TimeSpanComplexType lifeSpanTSC = tableMetricComplexType.getLifeSpan();
        final TimeSpanComplexType minimalAgeTSC = tableMetricComplexType.getMinimalAge();
        final TimeSpanComplexType maximalAgeTSC = tableMetricComplexType.getMaximalAge();
        dataSource.executeQuery(
                tableSql, (ExtendedPreparedStatement statement) -> {
                    // Parameters are bound in the same order as the WHERE conditions built by
                    // createTableSql: minimal age, maximal age, lifeSpan.
                    int index = 1;
                    // manual dynamic SQL
                    if (minimalAgeTSC != null) {
                        statement.setTimestamp(index++, databaseTime - CastorUtils.createTimeSpanFromCastor(minimalAgeTSC));
                    }
                    if (maximalAgeTSC != null) {
                        statement.setTimestamp(index++, databaseTime - CastorUtils.createTimeSpanFromCastor(maximalAgeTSC));
                    }
                    if (lifeSpanTSC != null) {
                        statement.setLong(index, CastorUtils.createTimeSpanFromCastor(lifeSpanTSC) / 1000L);
                    }
                }, (ExtendedResultSet resultSet) -> resultSet.forEach(resultSet::error, () -> {
                    // Result columns follow getColumnsOfInterest: recordCount first when
                    // requested, then byteCount. columnNo therefore only advances past the row
                    // count when a row count was selected.
                    int columnNo = 1;
                    if (rowCountParameter != null) {
                        createSystemMetric(rowCountParameter, resultSet.getLong(columnNo++));
                    }
                    if (byteCountParameter != null) {
                        long byteCount = resultSet.getLong(columnNo);
                        // Bytes are stored in mebibytes. 3145728 bytes become 3.0.
                        createSystemMetric(byteCountParameter, byteCount / 1024f / 1024f);
                    }
                })
        );
    }

    private void createTableSystemMetrics() throws Exception {
        TableMetricComplexType[] tables = systemMetricsComplexType.getTable();
        for (TableMetricComplexType table : tables) {
            createTableSystemMetrics(table);
        }
    }

    /**
     * Builds one SELECT per table without filters, joined by UNION ALL, so the result has one row
     * per table. When no tables are found, a single row of zeros is produced so the caller still
     * reads one row.
     */
    public static String createDatabaseSql(ExtendedDataSource dataSource, boolean useRowCount, boolean useByteCount) throws Exception {
        StringBuilder sql = new StringBuilder();
        String[] tableNames = SqlUtils.getTableNames(dataSource);
        if (tableNames.length == 0) {
            // skip the table loop as we still expect one record in the result
            sql.append("SELECT ");
            if (useRowCount) {
                sql.append("0 AS recordCount");
            }
            if (useByteCount) {
                if (useRowCount) {
                    sql.append(", ");
                }
                sql.append("0 AS byteCount");
            }
            sql.append(" FROM DUAL");
        } else {
            // loop over all tables, the results are summed by the caller
            for (int i = 0, tableNamesLength = tableNames.length; i < tableNamesLength; i++) {
                if (i > 0) {
                    sql.append(" UNION ALL ");
                }
                sql.append(createTableSql(dataSource, tableNames[i], useRowCount, useByteCount, false, false, false));
            }
        }
        return sql.toString();
    }

    /**
     * Sums the per-table rows of createDatabaseSql into one row count and one byte count for the
     * whole database. For example, two tables with 10 and 5 rows give a row count of 15.
     */
    private void createDatabaseSystemMetrics() throws Exception {
        DatabaseMetricComplexType databaseMetricComplexType = systemMetricsComplexType.getDatabase();
        if (databaseMetricComplexType == null) {
            return;
        }
        String rowCountParameterId = databaseMetricComplexType.getRowCountParameterId();
        String byteCountParameterId = databaseMetricComplexType.getByteCountParameterId();
        if ((rowCountParameterId == null) && (byteCountParameterId == null)) {
            throw new WorkflowPluginException(
                    "Config.Error rowCountParameterId or byteCountParameterId should have been specified"
            );
        }
        // get parameters or throw
        final Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
        final Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);
        // generate sql
        String databaseSql = createDatabaseSql(dataSource, (rowCountParameter != null), (byteCountParameter != null));
        // aggregate and write results
        final long[] rowCount = new long[] {0};
        final long[] byteCount = new long[] {0};
        dataSource.executeQuery(
                databaseSql, (ExtendedResultSet resultSet) -> resultSet.forEach(resultSet::error, () -> {
                    int columnNo = 1;
                    if (rowCountParameter != null) {
                        rowCount[0] += resultSet.getLong(columnNo++);
                    }
                    if (byteCountParameter != null) {
                        byteCount[0] += resultSet.getLong(columnNo);
                    }
                })
        );
        if (rowCountParameter != null) {
            createSystemMetric(rowCountParameter, rowCount[0]);
        }
        if (byteCountParameter != null) {
            // Converted to mebibytes like the per-table size, so 2097152 bytes total become 2.0.
            createSystemMetric(byteCountParameter, byteCount[0] / 1024f / 1024f);
        }
    }

    /**
     * Fills the given arrays from the task runs of one workflow that are completed or terminated
     * and whose completion time lies in completedBetween. Each run adds one point at its
     * completion time. A null array skips that metric. Any failure is rethrown as a
     * DataStoreException.
     */
    public void createSystemMetricsPerWorkflow(String workflowId,
                                               Period completedBetween,
                                               TimeSeriesArray<FewsTimeSeriesHeader> byteCountTsa,
                                               TimeSeriesArray<FewsTimeSeriesHeader> rowCountTsa,
                                               TimeSeriesArray<FewsTimeSeriesHeader> durationTsa) throws DataStoreException {
        try {
            Runs runs = dataStore.getRuns();
            TimeSeriesBlobs timeSeriesBlobs = runs.getTimeSeriesBlobs();
            for (TaskRunDescriptor taskRunDescriptor : runs.getTaskRunDescriptors().getByWorkflowId(workflowId)) {
                if (taskRunDescriptor.getStatus().isCompletedOrTerminated()) {
                    long completionTime = taskRunDescriptor.getCompletionTime();
                    if (completedBetween.contains(completionTime)) {
                        SystemActivityDescriptor[] systemActivityDescriptors = new SystemActivityDescriptor[] {taskRunDescriptor.getSystemActivityDescriptor()};
                        // The blob reference counter is raised while their sizes are read and
                        // lowered again in the finally block, even when filling an array fails.
                        TimeSeriesBlob[] timeSeriesBlobArray = timeSeriesBlobs.incrementReferenceCounter(systemActivityDescriptors, TimeSeriesQueries.ALL);
                        try {
                            if (byteCountTsa != null) {
                                long databaseRowSize = TimeSeriesBlob.getDatabaseRowSize(timeSeriesBlobArray);
                                byteCountTsa.ensureTimes(new long[] {completionTime});
                                byteCountTsa.putOriginal(completionTime, databaseRowSize);
                            }
                            if (rowCountTsa != null) {
                                // The row count is the number of time series blobs referenced by
                                // the task run.
                                int rowCount = timeSeriesBlobArray.length;
                                rowCountTsa.ensureTimes(new long[] {completionTime});
                                rowCountTsa.putOriginal(completionTime, rowCount);
                            }
                            if (durationTsa != null) {
                                // task run duration in seconds
                                float duration = (completionTime - taskRunDescriptor.getDispatchTime()) / 1000f;
                                durationTsa.ensureTimes(new long[] {completionTime});
                                durationTsa.putOriginal(completionTime, duration);
                            }
                        } finally {
                            timeSeriesBlobs.decrementReferenceCounter(timeSeriesBlobArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
    }

    /**
     * Returns null for a null parameter, so createSystemMetricsPerWorkflow skips that metric.
     * Otherwise the series is qualified by both the controller id and the workflow id, so each
     * workflow gets its own series, and the empty array is registered for the final write.
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> createWorkflowTimeSeriesArray(String mcId, String workflowId, Parameter parameter) throws Exception {
        if (parameter == null) {return null;}
        TimeSeriesSet timeSeriesSet = new TimeSeriesSet(
            "",
            timeSeriesView.getCreatorModuleInstanceDescriptor(),
            TimeSeriesValueType.SCALAR,
            parameter,
            Parameter.NONE,
            createQualifierSet(mcId, workflowId),
            LocationRelation.NONE,
                location,
            TimeSeriesType.EXTERNAL_HISTORICAL,
            IrregularTimeStep.INSTANCE,
            RelativePeriod.NEVER,
            TimeSpan.NONE,
            RelativePeriod.ZERO_TO_ZERO,
            0,
            RelativePeriod.NEVER,
            RelativePeriod.TO_ZERO,
            null,
            IrregularTimeStep.INSTANCE,
            TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS,
            expiryTimeSpanMillis,
            synchLevel,
            ReadTransformation.NONE,
            EnsembleSelection.ONLY_MAIN,
            -1,
            timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create()
        );

        TimeSeriesArray<FewsTimeSeriesHeader> workflowTimeSeriesArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSet);
        timeSeriesArrays.add(workflowTimeSeriesArray);
        return workflowTimeSeriesArray;
    }

    /**
     * For each workflow section, builds a completion window relative to the running task run's
     * completion time. Then, for every listed workflow id, creates byte count, row count and
     * duration arrays and fills them.
     */
    private void createTaskRunSystemMetrics() throws Exception {
        TaskRunDescriptor taskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
        WorkflowMetricComplexType[] workflows = systemMetricsComplexType.getWorkflow();
        if ((workflows == null) || (workflows.length == 0)) {return;}
        for (WorkflowMetricComplexType workflow : workflows) {
            String[] workflowIds = workflow.getWorkflowId();
            // Without age limits the window is unbounded on that side.
            long fromTime = Long.MIN_VALUE;
            long toTime = Long.MAX_VALUE;
            if (workflow.getMaximalAge() != null) {
                // maximalAge sets the earliest completion time. With 7 days, only runs completed
                // within the 7 days before the reference time are kept.
                fromTime = taskRunDescriptor.getCompletionTime() - CastorUtils.createTimeSpanFromCastor(workflow.getMaximalAge());
            }
            if (workflow.getMinimalAge() != null) {
                toTime = taskRunDescriptor.getCompletionTime() - CastorUtils.createTimeSpanFromCastor(workflow.getMinimalAge());
            }
            // getParameter throws for an id that is null or unknown, so all three parameter ids
            // must be configured and exist for each workflow section.
            Parameter byteCountParameter = getParameter(workflow.getTimeSeriesByteCountParameterId());
            Parameter rowCountParameter = getParameter(workflow.getTimeSeriesRowCountParameterId());
            Parameter durationParameter = getParameter(workflow.getTaskRunDurationParameterId());
            Period completedBetween = Period.create(fromTime, toTime);
            String mcId = taskRunDescriptor.getMasterControllerId();
            // A new set of arrays is created per workflow id, all sharing the same completion
            // window.
            for (String workflowId : workflowIds) {
                createSystemMetricsPerWorkflow(
                    workflowId,
                    completedBetween,
                    createWorkflowTimeSeriesArray(mcId, workflowId, byteCountParameter),
                    createWorkflowTimeSeriesArray(mcId, workflowId, rowCountParameter),
                    createWorkflowTimeSeriesArray(mcId, workflowId, durationParameter)
                );
            }
        }

    }

    @Override
    public void run(
            DataStore dataStore,
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            Ensemble ensemble,
            ConfigFile configFile
    ) throws Exception {
        // Every argument must be non-null before anything else happens.
        Arguments.require.notNull(dataStore).notNull(taskRunDescriptor).notNull(moduleInstanceDescriptor).notNull(ensemble).notNull(configFile);

        systemMetricsComplexType = configFile.unmarshal(SystemMetricsComplexType.class, taskRunDescriptor);
        if (log.isDebugEnabled()) { log.debug("ConfigXml systemMetrics loaded successfully"); }

        this.dataStore = dataStore;
        // Every table helper and query below uses this data source, so an embedded database stops
        // the run before any metric is computed.
        dataSource = dataStore.getDataSource();
        if (dataSource.isEmbedded()) {
            throw new WorkflowPluginException("Config.Error Module SystemMetrics is not supported in embedded mode");
        }
        // Server time rather than local time is used, floored to whole seconds, so all
        // single-point metrics of this run share one timestamp.
        databaseTime = DateUtils.floorTimeToWholeSeconds(dataStore.getDataSource().getCurrentServerTime());
        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // Disables extending irregular time step periods and enables removing duplicate time
        // series on the view that will receive all metric arrays.
        timeSeriesView.setExtendIrregularTimeStepPeriod(false);

        timeSeriesView.setRemoveDuplicateTimeSeries(true);

        String masterControllerId = timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId();
        masterControllersTable = new MasterControllersTable(dataSource);
        // The controller descriptor provides the id used for the remote controller and session
        // counts.
        mcDescriptor = masterControllersTable.get(masterControllerId);

        RegionLocations locations = regionConfig.getLocations();

        SystemMetricGeneralSectionComplexType generalSection = systemMetricsComplexType.getGeneral();
        // A synch level from the general section must be an integer string. Without one, the
        // default for external historical series is used.
        synchLevel = generalSection.getSynchLevel() == null ? TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL) : TextUtils.parseInt(generalSection.getSynchLevel());
        location = locations.get(generalSection.getLocationId());
        if (location == null) {
            throw new WorkflowPluginException("Config.Error Location " + generalSection.getLocationId() + " does not exist");
        }
        CalendarTimeSpanComplexType expiryTimeSpanCastor = generalSection.getExpiryTime();
        if (expiryTimeSpanCastor != null) {
            // The configured expiry is capped at 100 maximum-length years.
            expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeSpanCastor), 100L * TimeUnit.YEAR.getMaximumMillis());
        } else {
            expiryTimeSpanMillis = Long.MIN_VALUE;
        }
        // Built after regionConfig and timeSeriesView are set, because qualifier lookup reads the
        // region configuration.
        mcIdQualifierSet = createQualifierSet(timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId());

        liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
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


        // The metric groups run in this fixed order after all fields are set. Any exception from
        // the database, table, log entry or workflow groups ends the run before anything is
        // written, while controller status failures are only logged.
        createDatabaseSystemMetrics();
        createTableSystemMetrics();
        createLogEntrySystemMetrics();
        createTaskRunSystemMetrics();
        if (systemMetricsComplexType.getFssStatus() != null) {
            // An fssStatus section is not processed and only produces an error log entry.
            log.error("fssStatus systemmetrics are obsolete since 2018.02 and no longer supported");
        }
        createMCStatusSystemMetrics();

        // With no metrics configured nothing is written.
        if (timeSeriesArrays.isEmpty()) {
            return;
        }
        timeSeriesView.write(timeSeriesArrays);
    }
}
