/*
 * Collects system health figures from the central database into single-value time series and
 * writes them in one batch. run loads the module configuration and takes one timestamp from the
 * database server clock. It also resolves the location, sync level, expiry and master-controller
 * qualifier that every series shares. It then fills timeSeriesArrays through five collectors in
 * turn: whole-database totals, per-table counts and sizes, log entry counts, FSS status and MC
 * status. Each collector builds a dialect-specific SELECT, binds its values in the order its WHERE
 * clause was assembled, and turns each result value into a series holding one value at
 * databaseTime. Instance fields carry this state between calls, so the helpers only work after run
 * has set them.
 */
package nl.ixvodex.fews.system.plugin.systemmetrics;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.DatabaseMetricComplexType;
import nl.ixvodex.fews.castor.FSSStatusMetricComplexType;
import nl.ixvodex.fews.castor.LogEntryMetricComplexType;
import nl.ixvodex.fews.castor.MCStatusMetricComplexType;
import nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType;
import nl.ixvodex.fews.castor.SystemMetricsComplexType;
import nl.ixvodex.fews.castor.TableMetricComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.log.EventLogAppender;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;

public class SystemMetrics implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(SystemMetrics.class);

    /**
     * Every metric series produced during a run accumulates here and is written with a single call
     * at the end of run.
     */
    private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(
        FewsTimeSeriesHeader.class, 10);
    private SystemMetricsComplexType systemMetricsComplexType = null;
    private ExtendedDataSource dataSource = null;
    private RegionConfig regionConfig = null;
    private TimeSeriesView timeSeriesView = null;
    /**
     * Server time floored to whole seconds; it is the only time step of every series and the
     * reference point for all age bounds. It stays Long.MIN_VALUE until run sets it.
     */
    private long databaseTime = Long.MIN_VALUE;

    private int synchLevel = Integer.MIN_VALUE;
    private Location location = Location.NONE;
    /**
     * Passed unchanged into every TimeSeriesSet; it stays Long.MIN_VALUE when the configuration
     * has no expiryTime.
     */
    private long expiryTimeSpanMillis = Long.MIN_VALUE;
    /**
     * Qualifier set holding only the master controller id, used as the qualifiers of every series
     * that has no FSS id. It must exist before any collector runs.
     */
    private QualifierSet mcIdQualifierSet = null;
    private ConfigFile configFile = null;

    /**
     * Meant for non-null ids. A null id makes getOptionalParameter return null, which leads to the
     * missing-parameter exception here.
     */
    private Parameter getParameter(String parameterId) throws WorkflowPluginException {
        Parameter parameterRef = getOptionalParameter(parameterId);
        if (parameterRef != null) return parameterRef;
        throw new WorkflowPluginException("Config.Error Missing parameter " + parameterId);
    }

    /**
     * Optional only in that a null id yields null; a non-null id for which the region has no
     * parameter still throws.
     */
    private Parameter getOptionalParameter(String parameterId) throws WorkflowPluginException {
        if (parameterId == null) return null;
        Parameter parameter = regionConfig.getParameters().get(parameterId);
        if (parameter != null) return parameter;
        throw new WorkflowPluginException("Config.Error Missing parameter " + parameterId);
    }

    /**
     * An id not defined in the region config becomes a temporary qualifier when the region allows
     * undefined references; otherwise it is a configuration error.
     */
    private Qualifier getOrCreateQualifier(String id) throws WorkflowPluginException {
        RegionQualifiers qualifiers = regionConfig.getQualifiers();
        Qualifier qualifier = qualifiers.get(id);
        if (qualifier == null) {
            if (qualifiers.isReferencingUndefinedAllowed())
                qualifier = qualifiers.createTemporaryQualifierBuilder().setId(id).build();
            else
                throw new WorkflowPluginException("Config.Error Unknown internal qualifier " + id);
        }
        return qualifier;
    }

    /**
     * Resolves each id in argument order, failing on the first id that is neither defined nor
     * creatable, and lets the region build the set from the resolved qualifiers.
     */
    private QualifierSet createQualifierSet(String... qualifierIds) throws WorkflowPluginException {
        List<Qualifier> qualifiers = new ArrayList<Qualifier>();
        for (String qualifierId : qualifierIds) {
            qualifiers.add(getOrCreateQualifier(qualifierId));
        }
        return regionConfig.getQualifiers().getQualifierSet(qualifiers.toArray(new Qualifier[qualifiers.size()]));
    }

    /**
     * Template for every metric: a scalar, irregular, external historical series at the configured
     * location, qualified by master controller id, editable for all task runs, with the configured
     * expiry and sync level.
     */
    private TimeSeriesSet createTimeSeriesSet(Parameter parameter) {
        return new TimeSeriesSet("", timeSeriesView.getCreatorModuleInstanceDescriptor(),
            TimeSeriesValueType.SCALAR, parameter,
            mcIdQualifierSet,
            location, TimeSeriesType.EXTERNAL_HISTORICAL,
            IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE,
            RelativePeriod.ZERO_TO_ZERO, false, false,
            TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS, expiryTimeSpanMillis, synchLevel, 0, 1, 1, 0);
    }

    /**
     * Each call adds a new array with exactly one time, databaseTime, and stores v there as an
     * original value. Repeated calls for the same set add separate arrays rather than extending an
     * earlier one.
     */
    private void createSystemMetric(TimeSeriesSet timeSeriesSet, float v) throws Exception {
        TimeSeriesArray timeSeriesHeaderArray = timeSeriesView.createEmptyTimeSeriesArray(timeSeriesSet);
        timeSeriesArrays.add(timeSeriesHeaderArray);
        // Registers databaseTime as the array's only time so putOriginal has a slot to write into.
        timeSeriesHeaderArray.ensureTimes(new long[]{databaseTime});
        timeSeriesHeaderArray.putOriginal(databaseTime, v);
    }

    /**
     * Replaces the default qualifiers with the pair master controller id plus fssId, so metrics
     * from different FSS workers land in distinct series under the same parameter.
     */
    private void createFssSystemMetric(Parameter parameter, String fssId, int value) throws Exception {
        String masterControllerId = timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId();
        QualifierSet qualifierSet = createQualifierSet(masterControllerId, fssId);
        TimeSeriesSet timeSeriesSet = createTimeSeriesSet(parameter).createForQualifierSet(qualifierSet);
        createSystemMetric(timeSeriesSet, value);
    }

    private void createSystemMetric(Parameter parameter, float value) throws Exception {
        TimeSeriesSet timeSeriesSet = createTimeSeriesSet(parameter);
        createSystemMetric(timeSeriesSet, value);
    }

    /**
     * Column names serve twice: they are joined into the SELECT list and later used to read each
     * value by name, so insertion order fixes the query's column order. A null id leaves the
     * column out; a repeated column name throws.
     */
    private void mapParameter(LinkedHashMap<String, Parameter> map, String columnName, String parameterId) throws WorkflowPluginException {
        if (parameterId == null) return;
        if (map.put(columnName, getParameter(parameterId)) != null)
            throw new WorkflowPluginException("Programming error duplicate columnName for " + columnName);
    }

    /**
     * At most two columns; an empty map tells the caller that no FSS metric is configured.
     */
    private LinkedHashMap<String, Parameter> createFSSStatusParameterMap(FSSStatusMetricComplexType complexType) throws WorkflowPluginException {
        LinkedHashMap<String, Parameter> map = new LinkedHashMap<String, Parameter>();
        mapParameter(map, "queueLength", complexType.getQueueLengthParameterId());
        mapParameter(map, "down", complexType.getDownParameterId());
        return map;
    }

    private void createFssSystemMetrics() throws Exception {
        {
            // Nothing is produced when the fssStatus section is absent or names neither
            // queueLength nor down, even if buildVersionParameterId is set.
            FSSStatusMetricComplexType complexType = systemMetricsComplexType.getFssStatus();
            if (complexType == null) return;
            LinkedHashMap<String, Parameter> map = createFSSStatusParameterMap(complexType);
            if (map.isEmpty()) return;

            // The build version metric is created before the view check, so it is still produced
            // when FssStatusView is missing.
            Parameter buildVersionParameter = getOptionalParameter(complexType.getBuildVersionParameterId());
            if (buildVersionParameter != null) {
                String fssId = EventLogAppender.getFssId();
                // Falls back to the literal id unknown so the qualifier set can still be built
                // when the log appender has no FSS id.
                if (fssId == null)
                    fssId = "unknown";
                createFssSystemMetric(buildVersionParameter, fssId, App.getManifest().getBuildNumber());
            }

            // A missing view is logged rather than thrown, so the remaining collectors in run
            // still execute.
            if (!SqlUtils.tableOrViewExists(dataSource, "FssStatusView")) {
                log.error("FSSStatusView does not exist");
                return;
            }

            // With both columns configured this selects fssId, queueLength and down, comma
            // separated, one row per FSS.
            String sql = "SELECT fssId, " + TextUtils.join(map.keySet(), ',', ' ') + " FROM FssStatusView";
            dataSource.executeQuery(sql, preparedStatement -> {
                ExtendedResultSet rs = preparedStatement;
                // The first callback hands any throwable to rs.error; the second reads the current
                // row.
                rs.forEach(
                    t -> rs.error(t),
                    () -> {
                        String fssId = rs.getString("fssId");
                        // The row whose fssId is *synch is skipped and yields no metric.
                        if ("*synch".equals(fssId)) return;
                        // One metric per configured column per row, each read as int and qualified
                        // by that row's fssId.
                        for (Map.Entry<String, Parameter> pair : map.entrySet()) {
                            int value = rs.getInt(pair.getKey());
                            createFssSystemMetric(pair.getValue(), fssId, value);
                        }
                    }
                );
            });
        }
    }

    /**
     * Up to six supported columns, each added only when its parameter id is set. Ids for retired
     * listeners and monitors are only reported with an error log, so configurations that still
     * carry them load without failing.
     */
    private LinkedHashMap<String, Parameter> createMCStatusParameterMap(MCStatusMetricComplexType complexType) throws WorkflowPluginException {
        LinkedHashMap<String, Parameter> map = new LinkedHashMap<String, Parameter>();
        mapParameter(map, "liveComponentCount", complexType.getLiveComponentCountParameterId());
        mapParameter(map, "failedOver", complexType.getFailedOverParameterId());
        mapParameter(map, "remoteMCs", complexType.getAliveRemoteMcCountParameterId());
        mapParameter(map, "taskQueueLength", complexType.getTaskQueueLengthParameterId());
        mapParameter(map, "numActiveTasks", complexType.getActiveTasksCountParameterId());
        mapParameter(map, "numOCSessions", complexType.getOcSessionsCountParameterId());

        // these parameters are no longer supported
        if (complexType.getOclListenerParameterId() != null)
            log.error("oclListenerParameterId no longer supported");
        if (complexType.getFslListenerParameterId() != null)
            log.error("fslListenerParameterId no longer supported");
        if (complexType.getSynchListenerParameterId() != null)
            log.error("synchListenerParameterId no longer supported");
        if (complexType.getSynchRunnerParameterId() != null)
            log.error("synchRunnerParameterId no longer supported");
        if (complexType.getSynchTaskListenerParameterId() != null)
            log.error("synchTaskListenerParameterId no longer supported");
        if (complexType.getTmChaserParameterId() != null)
            log.error("tmChaserParameterId no longer supported");
        if (complexType.getTmLogProcessorParameterId() != null)
            log.error("tmLogProcessorParameterId no longer supported");
        if (complexType.getSysMonListenerParameterId() != null)
            log.error("sysMonListenerParameterId no longer supported");
        if (complexType.getSysMonMonitorParameterId() != null)
            log.error("sysMonMonitorParameterId no longer supported");
        if (complexType.getSysMonHeartbeatParameterId() != null)
            log.error("sysMonHeartbeatParameterId no longer supported");
        return map;
    }

    private void createMCStatusSystemMetrics() throws Exception {
        {
            MCStatusMetricComplexType complexType = systemMetricsComplexType.getMcStatus();
            // As with FSS status, an absent section or an empty map ends this collector without
            // touching the database.
            if (complexType == null) return;

            LinkedHashMap<String, Parameter> map = createMCStatusParameterMap(complexType);
            if (map.isEmpty()) return;

            // The statement text is built before the existence check but only executed when
            // MCStatusView exists.
            String sql = "SELECT " + TextUtils.join(map.keySet(), ',', ' ') + " FROM MCStatusView";

            if (!SqlUtils.tableOrViewExists(dataSource, "MCStatusView")) {
                log.error("MCStatusView does not exist");
                return;
            }
            dataSource.executeQuery(sql, preparedStatement -> {
                ExtendedResultSet rs = preparedStatement;
                rs.forEach(
                    t -> rs.error(t),
                    () -> {
                        // Each row adds one metric per column, all with the default master
                        // controller qualifiers; several rows therefore give several arrays for
                        // the same series set and time.
                        for (Map.Entry<String, Parameter> pair : map.entrySet()) {
                            int value = rs.getInt(pair.getKey());
                            createSystemMetric(pair.getValue(), value);
                        }
                    }
                );
            });
        }
    }

    /**
     * Builds SQL for the seconds from timeExpression to timeStampColumn, that is timeStampColumn
     * minus timeExpression. Oracle subtracts to an interval and recombines its fields: 1 day 2 h 3
     * min 4 s gives 60*(60*(24*1+2)+3)+4 = 93784. PostgreSQL takes the epoch of the interval. SQL
     * Server casts both datetimes to decimals counted in days and multiplies by 86400, so half a
     * day gives 43200.
     */
    private static String getIntervalSecondsSql(ExtendedDataSource dataSource, String timeExpression, String timeStampColumn) {
        if (dataSource instanceof OracleExtendedDataSource) {
            String sql = timeStampColumn + '-' + timeExpression;
            return "60 * (60 *(24 * EXTRACT(DAY FROM " + sql + " ) + EXTRACT(HOUR FROM " + sql + ")) + EXTRACT(MINUTE FROM " + sql + ")) + " +
                "EXTRACT(SECOND FROM " + sql + ")";
        } else if (dataSource instanceof PostgreSqlExtendedDataSource) {
            String sql = timeStampColumn + '-' + timeExpression;
            return "CAST(EXTRACT(EPOCH FROM " + sql + ") AS NUMERIC)";
        } else if (dataSource instanceof SqlServerExtendedDataSource) {
            String sql = "CAST(" + timeStampColumn + " AS datetime)";
            return "CAST(86400 * (CAST(" + sql + " AS DECIMAL(38,20)) - CAST(CAST(" + timeExpression +
                " AS datetime) AS DECIMAL(38,20))) AS BIGINT)";
        } else {
            // Other databases get the constant 0, so a condition 0 > ? never holds for a
            // non-negative bound and such queries count nothing.
            return "0";
        }
    }

    /**
     * Maps the five standard log4j levels to the level numbers of LogEntries. Any other level
     * throws UnsupportedOperationException.
     */
    private static int getDatabaseLogLevel(LogLevelEnumStringType logLevelEnumStringType) {
        Level l4j = CastorUtils.getPriorityFromCastor(logLevelEnumStringType);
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
     * Conditions are appended in the fixed order logLevel, eventCode, minimalAge, maximalAge,
     * lifeSpan, which createLogSystemMetrics follows when binding values. With none of the five
     * set, every log entry is counted.
     */
    private String getLogEntrySql(LogEntryMetricComplexType logEntryComplexType) {
        String eventCode = logEntryComplexType.getEventCode();
        TimeSpanComplexType lifeSpan = logEntryComplexType.getLifeSpan();
        LogLevelEnumStringType logLevel = logEntryComplexType.getLogLevel();
        TimeSpanComplexType minimalAge = logEntryComplexType.getMinimalAge();
        TimeSpanComplexType maximalAge = logEntryComplexType.getMaximalAge();
        String sql = "SELECT COUNT(logEntryId) FROM LogEntries";
        boolean hasWhereClause = eventCode != null || lifeSpan != null || logLevel != null || minimalAge != null || maximalAge != null;
        if (hasWhereClause) {
            ArrayList<String> whereConditions = new ArrayList<String>();
            if (logLevel != null) whereConditions.add("logLevel=?");
            if (eventCode != null) whereConditions.add("eventCode=?");
            // Bound later to databaseTime minus minimalAge, so only entries at least minimalAge
            // old count; the bracketed column token goes into the SQL as it stands.
            if (minimalAge != null) whereConditions.add("[creationTime][logCreationTime] < ?");
            // Bound to databaseTime minus maximalAge, keeping entries no older than maximalAge.
            if (maximalAge != null) whereConditions.add("[creationTime][logCreationTime] >= ?");
            // Keeps entries whose expiryTime lies more than the lifeSpan, in seconds, after their
            // creation time.
            if (lifeSpan != null)
                whereConditions.add(getIntervalSecondsSql(dataSource, "[creationTime][logCreationTime]", "expiryTime") + " > ?");
            sql += " WHERE " + TextUtils.join(whereConditions.toArray(new String[whereConditions.size()]), " AND ");
        }
        return sql;
    }

    /**
     * Counts matching log entries and stores the count as one metric. Unlike the table collectors,
     * the parameter is required here and looked up directly in the region.
     */
    private void createLogSystemMetrics(LogEntryMetricComplexType entry) throws Exception {
        String rowCountParameterId = entry.getRowCountParameterId();
        final Parameter parameter = regionConfig.getParameters().get(rowCountParameterId);
        if (parameter == null) {
            throw new WorkflowPluginException("Config.Error Missing parameter " + rowCountParameterId);
        }
        final String sql = getLogEntrySql(entry);
        String eventCode = entry.getEventCode();
        TimeSpanComplexType lifeSpan = entry.getLifeSpan();
        LogLevelEnumStringType logLevel = entry.getLogLevel();
        TimeSpanComplexType minimalAge = entry.getMinimalAge();
        TimeSpanComplexType maximalAge = entry.getMaximalAge();
        dataSource.executeQuery(sql,
            preparedStatementRaw -> {
                ExtendedPreparedStatement statement = preparedStatementRaw;
                // logLevel and eventCode are set by name but still advance columnNumber, so the
                // positional bindings land on the right placeholder. With logLevel and minimalAge
                // set, minimalAge goes to index 2.
                int columnNumber = 1;
                if (logLevel != null) {
                    statement.setInt("logLevel", getDatabaseLogLevel(logLevel));
                    columnNumber++;
                }
                if (eventCode != null) {
                    statement.setString("eventCode", eventCode);
                    columnNumber++;
                }
                // Age bounds are millisecond times derived from the shared databaseTime; a
                // one-hour minimalAge binds databaseTime - 3600000.
                if (minimalAge != null)
                    statement.setTimestamp(columnNumber++, databaseTime - CastorUtils.createTimeSpanFromCastor(minimalAge, configFile));
                if (maximalAge != null)
                    statement.setTimestamp(columnNumber++, databaseTime - CastorUtils.createTimeSpanFromCastor(maximalAge, configFile));
                // The lifeSpan is bound in whole seconds to match getIntervalSecondsSql; 90000 ms
                // becomes 90, and integer division drops any part below a second.
                if (lifeSpan != null)
                    statement.setLong(columnNumber, CastorUtils.createTimeSpanFromCastor(lifeSpan, configFile) / 1000L);
            },
            preparedStatementRaw -> {
                ExtendedResultSet rs = preparedStatementRaw;
                rs.forEach(
                    t -> rs.error(t),
                    () -> {
                        // The COUNT query returns one row, so each log entry section adds one
                        // metric.
                        createSystemMetric(parameter, rs.getInt(1));
                    }
                );
            });
    }

    private void createLogEntrySystemMetrics() throws Exception {
        LogEntryMetricComplexType[] logEntries = systemMetricsComplexType.getLogEntry();
        // Sections are processed in configuration order; an exception from one stops the rest,
        // since it propagates to run.
        for (LogEntryMetricComplexType entry : logEntries) {
            createLogSystemMetrics(entry);
        }
    }

    /**
     * Returns an SQL aggregate for the total bytes stored in one column. COALESCE turns the NULL
     * that SUM gives for an empty table into 0, so the per-column sums can be added. Oracle uses
     * LENGTH for LOB columns and VSIZE otherwise, and SQL Server uses DATALENGTH cast to BIGINT.
     * PostgreSQL uses LENGTH for binary and varchar columns and PG_COLUMN_SIZE otherwise. Other
     * databases get OCTET_LENGTH without COALESCE.
     */
    private static String getByteCountFunction(ExtendedDataSource dataSource, String columnLabel, int columnType) {
        if (dataSource instanceof OracleExtendedDataSource) {
            switch (columnType) {
                case Types.BLOB:
                case Types.CLOB:
                    return "COALESCE(SUM(LENGTH(" + columnLabel + ")), 0)";
                default:
                    return "COALESCE(SUM(VSIZE(" + columnLabel + ")), 0)";
            }
        } else if (dataSource instanceof SqlServerExtendedDataSource) {
            return "COALESCE(SUM(CAST(DATALENGTH(" + columnLabel + ") AS BIGINT)), 0)";
        } else if (dataSource instanceof PostgreSqlExtendedDataSource) {
            switch (columnType) {
                case Types.BINARY:
                case Types.VARCHAR:
                    return "COALESCE(SUM(LENGTH(" + columnLabel + ")), 0)";
                default:
                    return "COALESCE(SUM(PG_COLUMN_SIZE(" + columnLabel + ")), 0)";
            }
        } else {
            return "SUM(OCTET_LENGTH(" + columnLabel + "))";
        }
    }

    /**
     * Builds the select list: optionally COUNT(1) AS recordCount, then one byte sum per column
     * joined with + as byteCount. For SQL Server, columns A and B and both flags set this gives
     * COUNT(1) AS recordCount, COALESCE(SUM(CAST(DATALENGTH(A) AS BIGINT)), 0) +
     * COALESCE(SUM(CAST(DATALENGTH(B) AS BIGINT)), 0) AS byteCount.
     */
    private static String getColumnsOfInterest(ExtendedDataSource dataSource, MemoryResultSetMetaData metaData, boolean wantRows, boolean wantBytes) {
        StringBuilder sb = new StringBuilder();
        if (wantRows)
            sb.append("COUNT(1) AS recordCount");
        if (wantBytes) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            for (int i = 1, n = metaData.getColumnCount(); i <= n; i++) {
                if (i > 1)
                    sb.append(" + ");
                sb.append(getByteCountFunction(dataSource, metaData.getColumnLabel(i), metaData.getColumnType(i)));
            }
            sb.append(" AS byteCount");
        }
        return sb.toString();
    }

    /**
     * Picks the age column in two passes: any logCreationTime or creationTime column wins over
     * localModificationTime or localAvailableTime. Within a pass the first matching label in table
     * order is taken, compared case-insensitively. Null means the table has none of them.
     */
    private static String getTimeStampColumn(MemoryResultSetMetaData metaData) {
        for (String columnLabel : metaData.getColumnLabels()) {
            if (columnLabel.equalsIgnoreCase("logCreationTime") || columnLabel.equalsIgnoreCase("creationTime")) {
                return columnLabel;
            }
        }

        for (String columnLabel : metaData.getColumnLabels()) {
            if (columnLabel.equalsIgnoreCase("localModificationTime"))
                return columnLabel;
            if (columnLabel.equalsIgnoreCase("localAvailableTime"))
                return columnLabel;
        }

        return null;
    }

    /**
     * Shared by the per-table and whole-database metrics. Placeholders appear in the order
     * minimalAge, maximalAge, lifeSpan, and createTableSystemMetrics binds them in that order.
     * createDatabaseSql passes all three flags as false, so its queries have no WHERE clause.
     */
    public static String createTableSql(ExtendedDataSource dataSource, String tableName, boolean wantRows, boolean wantBytes, boolean lifeSpanWantedDefined, boolean minimalAgeDefined, boolean maximalAgeDefined) throws Exception {
        if (!SqlUtils.tableOrViewExists(dataSource, tableName))
            throw new WorkflowPluginException("Config.Error table or view " + tableName + " does not exist");
        MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
        String sql = "SELECT " + getColumnsOfInterest(dataSource, metaData, wantRows, wantBytes) + " FROM " + tableName;

        boolean createWhere = lifeSpanWantedDefined || maximalAgeDefined || minimalAgeDefined;
        if (createWhere) {
            String timeStampColumn = getTimeStampColumn(metaData);
            if (timeStampColumn == null)
                throw new WorkflowPluginException("Config.Error lifeSpan parameter can only be specified for tables with a  timestamp (creationTime / localModificationTime) column, table " + tableName);

            ArrayList<String> conditions = new ArrayList<String>();
            if (minimalAgeDefined) {
                conditions.add(timeStampColumn + " < ?");
            }
            if (maximalAgeDefined) {
                conditions.add(timeStampColumn + " >= ?");
            }
            if (lifeSpanWantedDefined) {
                // A lifeSpan condition also needs an expiryTime column, because the interval is
                // measured from the timestamp column to expiryTime.
                if (!dataSource.getTableMetaData(tableName).containsColumn("expiryTime"))
                    throw new WorkflowPluginException("Config.Error lifeSpan parameter can only be specified for tables with a  an expiryTime column, table " + tableName);
                conditions.add(getIntervalSecondsSql(dataSource, timeStampColumn, "expiryTime") + " > ?");
            }

            sql += " WHERE " + TextUtils.join(conditions.toArray(new String[conditions.size()]), " AND ");
        }
        return sql;
    }

    /**
     * Derives the row and byte flags from which parameters resolved and the age flags from which
     * settings are present.
     */
    private String createTableSql(TableMetricComplexType tableMetricComplexType, Parameter rowCountParameter, Parameter byteCountParameter) throws Exception {
        return createTableSql(dataSource, tableMetricComplexType.getTableName(), rowCountParameter != null, byteCountParameter != null, tableMetricComplexType.getLifeSpan() != null,  tableMetricComplexType.getMinimalAge() != null, tableMetricComplexType.getMaximalAge() != null);
    }

    private void createTableSystemMetrics(TableMetricComplexType complexType) throws Exception {
        final String tableName = complexType.getTableName();
        final String rowCountParameterId = complexType.getRowCountParameterId();
        final String byteCountParameterId = complexType.getByteCountParameterId();
        // At least one of the two ids must be configured; otherwise the table section is a
        // configuration error.
        if (rowCountParameterId == null && byteCountParameterId == null)
            throw new WorkflowPluginException("Config.Error rowCountParameterId or byteCountParameterId should have been specified for " + tableName);

        final Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
        final Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);
        if (rowCountParameter == null && byteCountParameter == null) {
            return;
        }
        String sql = createTableSql(complexType, rowCountParameter, byteCountParameter);

        TimeSpanComplexType lifeSpan = complexType.getLifeSpan();
        TimeSpanComplexType minimalAge = complexType.getMinimalAge();
        TimeSpanComplexType maximalAge = complexType.getMaximalAge();
        dataSource.executeQuery(sql,
            prepared -> {
                ExtendedPreparedStatement extStatement = prepared;

                // Bind order mirrors createTableSql: minimalAge, maximalAge, then lifeSpan in
                // seconds.
                int columnNumber = 1;
                if (minimalAge != null)
                    extStatement.setTimestamp(columnNumber++, databaseTime - CastorUtils.createTimeSpanFromCastor(minimalAge, configFile));
                if (maximalAge != null)
                    extStatement.setTimestamp(columnNumber++, databaseTime - CastorUtils.createTimeSpanFromCastor(maximalAge, configFile));
                if (lifeSpan != null)
                    extStatement.setLong(columnNumber, CastorUtils.createTimeSpanFromCastor(lifeSpan, configFile) / 1000L);
            },
            preparedStatementRaw -> {
                ExtendedResultSet rs = preparedStatementRaw;
                rs.forEach(
                    t -> rs.error(t),
                    () -> {
                        // Columns follow the select list: recordCount comes first when rows were
                        // requested, so byteCount is column 1 or 2.
                        int columnNumber = 1;
                        if (rowCountParameter != null)
                            createSystemMetric(rowCountParameter, rs.getLong(columnNumber++));
                        if (byteCountParameter != null)
                            createSystemMetric(byteCountParameter, rs.getLong(columnNumber)/1024f/1024f);
                    });
            });
    }

    private void createTableSystemMetrics() throws Exception {
        TableMetricComplexType[] tables = systemMetricsComplexType.getTable();
        // Each configured table adds its own metrics, in configuration order.
        for (TableMetricComplexType table : tables) {
            createTableSystemMetrics(table);
        }
    }

    /**
     * Joins one single-row select per existing table with UNION ALL and skips tables that are absent.
     * When no table exists, it returns one row of zeros from DUAL, so the caller still reads a row
     * and its totals stay 0.
     */
    public static String createDatabaseSql(ExtendedDataSource dataSource, boolean createRows, boolean createBytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String tableName : FewsSqlUtils.ALL_TABLES) {
            if (!dataSource.tableExists(tableName))
                continue;
            if (first)
                first = false;
            else
                sb.append(" UNION ALL ");
            // Each branch is a plain totals query returning one row for that table.
            sb.append(createTableSql(dataSource, tableName, createRows, createBytes, false, false, false));
        }
        if (first) {
            sb.append("SELECT ");
            if (createRows)
                sb.append("0 AS recordCount");
            if (createBytes) {
                if (createRows)
                    sb.append(", ");
                sb.append("0 AS byteCount");
            }
            sb.append(" FROM DUAL");
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * Totals over every existing table: each UNION ALL branch contributes one row, and the row
     * values are summed here before a single metric per parameter is stored.
     */
    private void createDatabaseSystemMetrics() throws Exception {
        DatabaseMetricComplexType complexType = systemMetricsComplexType.getDatabase();
        if (complexType == null) return;
        final String rowCountParameterId = complexType.getRowCountParameterId();
        final String byteCountParameterId = complexType.getByteCountParameterId();

        if (rowCountParameterId == null && byteCountParameterId == null)
            throw new WorkflowPluginException("Config.Error rowCountParameterId or byteCountParameterId should have been specified");

        final Parameter rowCountParameter = getOptionalParameter(rowCountParameterId);
        final Parameter byteCountParameter = getOptionalParameter(byteCountParameterId);

        String sql = createDatabaseSql(dataSource, rowCountParameter != null, byteCountParameter != null);
        // One-element arrays let the row callback add to totals that a lambda could not reassign
        // as plain locals.
        final long[] rowCountTotal = {0};
        final long[] byteCountTotal = {0};

        dataSource.executeQuery(sql,
            preparedStatementRaw -> {
                ExtendedResultSet rs = preparedStatementRaw;
                rs.forEach(
                    t -> rs.error(t),
                    () -> {
                        int columnNumber = 1;
                        // Column positions follow the select list, as in the per-table reader.
                        if (rowCountParameter != null)
                            rowCountTotal[0] += rs.getLong(columnNumber++);
                        if (byteCountParameter != null)
                            byteCountTotal[0] += rs.getLong(columnNumber);
                    }
                );
            });
        // Rows are reported as a count and bytes in mebibytes; three tables of 1048576 bytes each
        // give 3.0.
        if (rowCountParameter != null)
            createSystemMetric(rowCountParameter, rowCountTotal[0]);
        if (byteCountParameter != null)
            createSystemMetric(byteCountParameter, byteCountTotal[0] / 1024f / 1024f);
    }

    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble
    ) throws Exception {
        // The active configuration file for this module instance; a missing entry fails the null
        // check on the next line.
        configFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        Arguments.require.notNull(dataStore).notNull(taskRunDescriptor).notNull(moduleInstanceDescriptor).notNull(ensemble).notNull(configFile);
        {
            systemMetricsComplexType = configFile.unmarshal(SystemMetricsComplexType.class, taskRunDescriptor);
            if (log.isDebugEnabled()) log.debug("ConfigXml systemMetrics loaded successfully");
            // the store's data source of the newer SQL layer: none for a local store (Derby, HSQLDB)
            dataSource = dataStore.getSqlDataSource();
            // Embedded or absent SQL stores are refused outright, since the collectors rely on
            // server-side views and dialect-specific SQL.
            if (dataSource == null || dataSource.isEmbedded())
                throw new WorkflowPluginException("Config.Error Module SystemMetrics is not supported in embedded mode");
            // Every metric and every age bound uses this one server timestamp, cut to whole
            // seconds, so all series written by one run share the same time.
            databaseTime = DateUtils.floorTimeToWholeSeconds(dataSource.getCurrentServerTime());
            regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
            timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            timeSeriesView.setExtendIrregularTimeStepPeriod(false);
            timeSeriesView.setRemoveDuplicateTimeSeries(true);
            RegionLocations locations = regionConfig.getLocations();
            SystemMetricGeneralSectionComplexType generalSection = systemMetricsComplexType.getGeneral();
            // A configured synchLevel is parsed from text; otherwise the default for external
            // historical series applies.
            synchLevel = generalSection.getSynchLevel() == null
                ? TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL)
                : TextUtils.parseInt(generalSection.getSynchLevel());
            location = locations.get(generalSection.getLocationId());
            if (location == null)
                throw new WorkflowPluginException("Config.Error Location " + generalSection.getLocationId() + " does not exist");

            CalendarTimeSpanComplexType expiryTime = generalSection.getExpiryTime();
            if (expiryTime != null) {
                // Uses the longest possible length of the calendar span, then caps it at 100
                // maximal years.
                long millis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, configFile);
                expiryTimeSpanMillis = Math.min(
                    millis,
                    100L * TimeUnit.YEAR.getMaximumMillis()
                ); // capped at 100 years
            } else {
                expiryTimeSpanMillis = Long.MIN_VALUE;
            }

            // Must precede the collectors, since createTimeSeriesSet puts this set into every
            // series.
            mcIdQualifierSet = createQualifierSet(timeSeriesView.getRunningTaskRunDescriptor().getMasterControllerId());

            // Collectors run in this fixed order and all add to timeSeriesArrays; an exception in
            // one skips the rest and the write.
            createDatabaseSystemMetrics();
            createTableSystemMetrics();
            createLogEntrySystemMetrics();
            createFssSystemMetrics();
            createMCStatusSystemMetrics();
            // Nothing is written when no collector produced a metric.
            if (timeSeriesArrays.isEmpty())
                return;
            timeSeriesView.write(timeSeriesArrays);
        }
    }
}
