/*
 * Draws values from the database sequences behind row ids, task ids, task run ids and config
 * revision sets ids, and can move those sequences forward. The getNew methods each issue one NEXT
 * VALUE FOR query; task and task run ids are formatted as a prefix, a colon and a zero-padded
 * nine-digit number. initializeGlobalRowIdSequenceValue resets GlobalRowIdSequence with
 * dialect-specific DDL chosen by the connection's class. The spinTo methods instead keep drawing
 * values until a sequence reaches a minimum, then return one more fresh value.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.derby.DerbyExtendedConnection;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedConnection;
import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;

public class Sequences {
    private final static Logger log = Logger.getLogger(Sequences.class);

    /**
     * @return the next GlobalRowIdSequence value modulo 100, avoiding 99 within at most 10 attempts
     */
    public static int getDatabaseIntId(final ExtendedDataSource dataSource) throws SQLException {

        // Each attempt consumes a sequence value and keeps only its last two decimal digits, for
        // example 12345 gives 45. If all ten draws end in 99, the loop exits and the 99 from the
        // last draw is returned.
        int id = 0;
        try (final ExtendedConnection conn = dataSource.getConnection()) {
            for (int i = 0; i < 10; i++) {
            id = (int) (conn.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence") % 100);
                if (id == 99)
                    continue;
                return id;
            }
        }
        return id;
    }

    /**
     * Zero padding only widens short numbers: prefix T with value 42 gives T:000000042, while a
     * value of ten or more digits is printed in full.
     */
    public static String getNewTaskId(String taskIdPrefix, final ExtendedConnection connection) throws SQLException {
        //noinspection UnnecessaryLocalVariable
        final String id = String.format("%s:%09d", taskIdPrefix, connection.getLong("SELECT NEXT VALUE FOR TaskIdSequence"));
        return id;
    }

    /**
     * Uses the same format as getNewTaskId, but draws from TaskRunIdSequence through a data source
     * rather than a given connection.
     */
    public static String getNewTaskRunId(String taskRunRunIdPrefix, final ExtendedDataSource connection) throws SQLException {
        //noinspection UnnecessaryLocalVariable
        final String id = String.format("%s:%09d", taskRunRunIdPrefix, connection.getLong("SELECT NEXT VALUE FOR TaskRunIdSequence"));
        return id;
    }
    public static long getNewGlobalRowId(final ExtendedConnection connection) throws SQLException {
        //noinspection UnnecessaryLocalVariable
        final long id = connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
        return id;
    }

    public static long getNewGlobalRowId(final ExtendedDataSource connection) throws SQLException {
        //noinspection UnnecessaryLocalVariable
        final long id = connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
        return id;
    }

    /**
     * The id is the given string, a semicolon and the raw sequence number with no padding, for
     * example sets;7.
     */
    public static String getNewConfigRevisionSetsId(final ExtendedDataSource connection, final String configRevisionSets) throws SQLException {
        return configRevisionSets + ';' + connection.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }


    /**
     * Drops and recreates the sequence so that the start, increment, bounds and cache all take the
     * new values; the next value drawn is minimumValue. The schema prefix is always written, so
     * getSchema has to return a schema name.
     */
    private static void initializeGlobalRowIdSequenceValueOracle(OracleExtendedConnection connection, long minimumValue, int step, int cacheSize)
        throws SQLException {
        final String schema = connection.getSchema();
        try (final ExtendedStatement statement = connection.createStatement()) {
            statement.execute("DROP SEQUENCE " + schema + ".GlobalRowIdSequence");
            statement.execute("CREATE SEQUENCE " + schema + ".GlobalRowIdSequence START WITH " + minimumValue + " INCREMENT BY " + step + " MINVALUE " +
                minimumValue + " MAXVALUE " + Long.MAX_VALUE + " CACHE " + cacheSize);
            connection.commit();
        }
    }

    /**
     * START records the value a later plain RESTART would use, and RESTART makes minimumValue the
     * next value drawn right away.
     */
    private static void initializeGlobalRowIdSequenceValuePostgreSql(PostgreSqlExtendedConnection connection, long minimumValue, int step, int cacheSize)
        throws SQLException {
        final String schema = connection.getSchema();

        connection.commit("ALTER SEQUENCE " + schema + ".GlobalRowIdSequence START " + minimumValue + " RESTART " + minimumValue + " INCREMENT BY " + step + " MINVALUE " +
            minimumValue + " MAXVALUE " + Long.MAX_VALUE + " CACHE " + cacheSize);
    }
    /**
     * RESTART WITH sets the next value to minimumValue, while the same statement applies the new
     * increment, bounds and cache.
     */
    private static void initializeGlobalRowIdSequenceValueSqlServer(SqlServerExtendedConnection connection, long minimumValue, int step, int cacheSize)
        throws SQLException {
        final String schema = connection.getSchema();
        try (final ExtendedStatement statement = connection.createStatement()) {
            statement.execute("ALTER SEQUENCE " + schema + ".GlobalRowIdSequence RESTART WITH " + minimumValue + " INCREMENT BY " + step + " MINVALUE " +
                minimumValue + " MAXVALUE " + Long.MAX_VALUE + " CACHE " + cacheSize);
            connection.commit();
        }
    }

    /**
     * Only the restart value changes here; step and cacheSize are not passed in, and a null schema
     * leaves the sequence name unqualified.
     */
    private static void initializeGlobalRowIdSequenceValueHsqldb(HyperExtendedConnection connection, long minimumValue)
        throws SQLException {
        final String schema = connection.getSchema();

        connection.commit("ALTER SEQUENCE " + (schema == null ? "" : (schema + '.')) + "GlobalRowIdSequence RESTART WITH " + minimumValue);
    }

    /**
     * Chooses the dialect by the runtime class of the connection. Derby and Firebird connections
     * throw without a message, and any other class throws with that class's name.
     */
    public static void initializeGlobalRowIdSequenceValue(ExtendedConnection connection, long minimumValue, int step, int cacheSize)
        throws SQLException {
        if (connection instanceof OracleExtendedConnection) {
            initializeGlobalRowIdSequenceValueOracle((OracleExtendedConnection) connection, minimumValue, step, cacheSize);
        } else if (connection instanceof PostgreSqlExtendedConnection) {
            initializeGlobalRowIdSequenceValuePostgreSql((PostgreSqlExtendedConnection) connection, minimumValue, step, cacheSize);
        } else if (connection instanceof SqlServerExtendedConnection) {
            initializeGlobalRowIdSequenceValueSqlServer((SqlServerExtendedConnection) connection, minimumValue, step, cacheSize);
        } else if (connection instanceof HyperExtendedConnection) {
            initializeGlobalRowIdSequenceValueHsqldb((HyperExtendedConnection) connection, minimumValue);
        } else if (connection instanceof DerbyExtendedConnection) {
            throw new UnsupportedOperationException();
        } else if (connection instanceof FirebirdExtendedConnection) {
            throw new UnsupportedOperationException();
        } else {
            throw new UnsupportedOperationException(connection.getClass().getName());
        }
    }

    /**
     * Draws one value first, so even a sequence already at or above minimumValue advances by one
     * draw. Otherwise it repeatedly fetches a batch of values sized to the remaining distance
     * divided by step, capped at one million per statement, and keeps the largest. For example,
     * value 500, minimum 10500 and step 100 give a gap of 100, so one batch of 100 values is
     * fetched; at 100 per value these end at 10500 and the loop stops. When the remaining distance
     * is below one step, the gap is 0 and a single value is drawn instead.
     */
    public static void spinToMinimalSequenceValue(
        final ExtendedConnection connection,
        final String sequenceName, final long minimumValue, final int step
    ) throws SQLException {

        long value = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        if (value >= minimumValue) {
            return;
        }

        log.info("Incrementing sequence " + sequenceName + " FROM " + value + " to " + minimumValue + " in " + connection.getDataSource());

        long t0 = System.nanoTime();
        int number = 0;

        try {
            while (true) {
                final long gap = (minimumValue - value) / step;
                if (gap == 0) {
                    value = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
                } else {
                    final int batch = gap > 1000000 ? 1000000 : (int) gap;
                    final MemoryResultSet rs = connection.parse("SELECT NEXT " + batch + " VALUES FOR " + sequenceName, MemoryResultSet::new);
                    value = rs.getMaxLong(1);
                }

                if (value >= minimumValue) {
                    return;
                } else if (++number % 100000 == 0) {
                    log.info("Sequence " + sequenceName + " at " + value);
                }
            }
        } finally {
            // Runs both on success and on exception, but logs only when at least one draw or batch
            // happened after the first value.
            if (number != 0) {
                log.warn("Completed setting sequence " + sequenceName + " in " + connection.getDataSource() +
                        " to " + minimumValue + " using " + number + " step(s) in " + DateUtils.formatDurationNanos(t0));
            }
        }
    }

    /**
     * Spins with a step of 100, then returns a newly drawn value rather than the last one seen
     * during the spin.
     */
    public static long spinToMinimalGlobalRowIdSequenceValue(ExtendedConnection connection, long minimumValue) throws SQLException {
        spinToMinimalSequenceValue(connection, "GlobalRowIdSequence", minimumValue, 100);
        return connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    /**
     * The task id, task run id, config revision sets and system status digests variants all use a
     * step of 1, so each batch equals the remaining distance up to the cap.
     */
    public static long spinToMinimalTaskIdSequenceValue(ExtendedConnection connection, long minimumValue) throws SQLException {
        spinToMinimalSequenceValue(connection, "TaskIdSequence", minimumValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR TaskIdSequence");
    }

    public static long spinToMinimalTaskRunIdSequenceValue(ExtendedConnection connection, long minimumValue) throws SQLException {
        spinToMinimalSequenceValue(connection, "TaskRunIdSequence", minimumValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR TaskRunIdSequence");
    }

    public static long spinToMinimalConfigRevisionSetsSequenceValue(ExtendedConnection connection, long minimumValue) throws SQLException {
        spinToMinimalSequenceValue(connection, "ConfigRevisionSetsIdSequence", minimumValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }

    public static long spinToMinimalSystemStatusDigestsSequenceValue(ExtendedConnection connection, long minimumValue) throws SQLException {
        spinToMinimalSequenceValue(connection, "SystemStatusDigestsIdSequence", minimumValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR SystemStatusDigestsIdSequence");
    }
}
