/*
 * Draws values from named database sequences and turns some of them into string ids. It can also
 * reset GlobalRowIdSequence through the statement form each database needs, and advance any
 * sequence until it reaches a minimum value. Every helper runs at least one NEXT VALUE query, so
 * each call uses up sequence values even when only one result is returned. The spinToMinimal*
 * wrappers first advance a sequence through spinToMinimalSequenceValue, then draw one more value
 * and return that value.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.derby.DerbyExtendedConnection;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedConnection;
import nl.ixvodex.util.DateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Sequences {
    private static final Logger log = LogManager.getLogger(Sequences.class);
    /**
     * Draws up to ten GlobalRowIdSequence values on its own connection and keeps the last two
     * digits, stopping at the first result other than 99. For example, 1234599 gives 99 and causes
     * a retry, then 1234600 gives 0. If all ten draws end in 99, the method returns 99.
     */
    public static int getDatabaseIntId(final ExtendedDataSource dataSource) throws SQLException {
        try (ExtendedConnection connection = dataSource.getConnection()) {
            int value=0;
            for(int i=0;i< 10;++i) {
                value = (int) (connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence") % 100);
                if(value != 99) break;
            }
            return value;
        }
    }

    /**
     * Pads the number to at least nine digits, so prefix "T" with id 42 gives "T:000000042".
     * Longer ids are kept in full. The value is drawn on the caller's connection rather than from
     * a data source.
     */
    public static String getNewTaskId(final String taskPrefix, final ExtendedConnection connection)
            throws SQLException {
        long id = connection.getLong("SELECT NEXT VALUE FOR TaskIdSequence");
        return String.format("%s:%09d", taskPrefix, id);
    }

    public static long getNewEntryId(final ExtendedDataSource dataSource) throws SQLException {
        return dataSource.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
    }

    /**
     * Uses the same "prefix:000000042" format as task ids, but draws from TaskRunIdSequence
     * through the data source.
     */
    public static String getNewTaskRunId(final String databasePrefix, final ExtendedDataSource dataSource) throws SQLException {
        long id = dataSource.getLong("SELECT NEXT VALUE FOR TaskRunIdSequence");
        return String.format("%s:%09d", databasePrefix, id);
    }

    /**
     * Draws on the connection the caller passes in. The overload below runs the same query through
     * the data source instead.
     */
    public static long getNewGlobalRowId(final ExtendedConnection connection) throws SQLException {
        return connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    public static long getNewGlobalRowId(final ExtendedDataSource dataSource) throws SQLException {
        return dataSource.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    /**
     * Uses ';' as the separator and no padding, so prefix "db" with value 7 gives "db;7". Task ids
     * use ':' and nine-digit padding instead.
     */
    public static String getNewConfigRevisionSetsId(final ExtendedDataSource dataSource, final String databasePrefix) throws SQLException {
        return databasePrefix + ';' + dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }

    // ----------------------------------------------------------------------------
    // Initialize a sequence
    // ----------------------------------------------------------------------------

    private static void initializeGlobalRowIdSequenceValueOracle(
            final OracleExtendedConnection connection,
            final long startValue,
            final int incrementBy,
            final int cacheSize) throws SQLException {

        // Oracle recreates the sequence instead of altering it: it drops it, then creates it with
        // MINVALUE equal to startValue and the largest long as MAXVALUE. If the drop fails, the
        // SQLException stops the method before the create runs.
        final String schema = connection.getSchema();
        try (final ExtendedStatement statement = connection.createStatement()) {
            statement.execute("DROP SEQUENCE " + schema + ".GlobalRowIdSequence");
            statement.execute("CREATE SEQUENCE " + schema + ".GlobalRowIdSequence START WITH " + startValue + " INCREMENT BY " + incrementBy + " MINVALUE " + startValue + " MAXVALUE 9223372036854775807 CACHE " + cacheSize);
            connection.commit();
        }
    }

    private static void initializeGlobalRowIdSequenceValuePostgreSql(
            final PostgreSqlExtendedConnection connection,
            final long startValue,
            final int incrementBy,
            final int cacheSize) throws SQLException {

        // START sets the value a later plain RESTART would use, and RESTART moves the current
        // value now. Both are set to startValue. The statement is passed to connection.commit.
        connection.commit("ALTER SEQUENCE " + connection.getSchema() + ".GlobalRowIdSequence START " + startValue + " RESTART " + startValue + " INCREMENT BY " + incrementBy + " MINVALUE " + startValue + " MAXVALUE 9223372036854775807 CACHE " + cacheSize);
    }

    private static void initializeGlobalRowIdSequenceValueSqlServer(
            final SqlServerExtendedConnection connection,
            final long startValue,
            final int incrementBy,
            final int cacheSize) throws SQLException {
        final String schema =  connection.getSchema();
        try (final ExtendedStatement statement = connection.createStatement()) {
            // SQL Server changes the existing sequence in place, with the same bounds and cache as
            // the other dialects, and then commits.
            statement.execute("ALTER SEQUENCE " + schema + ".GlobalRowIdSequence RESTART WITH " + startValue + " INCREMENT BY " + incrementBy + " MINVALUE " + startValue + " MAXVALUE 9223372036854775807 CACHE " + cacheSize);
            connection.commit();
        }
    }


    private static void initializeGlobalRowIdSequenceValueHsqldb(
            final HyperExtendedConnection connection,
            final long startValue) throws SQLException {

        final String schema = connection.getSchema();
        // Only the restart value is changed here, because incrementBy and cacheSize are not passed
        // on for HSQLDB. A null schema leaves the sequence name unqualified.
        connection.commit("ALTER SEQUENCE " + (schema == null ? "" : schema + '.') + "GlobalRowIdSequence RESTART WITH " + startValue);
    }

    public static void initializeGlobalRowIdSequenceValue(
            final ExtendedConnection connection,
            final long startValue,
            final int incrementBy,
            final int cacheSize) throws SQLException {

        // Chooses the dialect by the connection's runtime type. Derby and Firebird throw with no
        // message, and any other type throws with its class name.
        if (connection instanceof OracleExtendedConnection) {
            initializeGlobalRowIdSequenceValueOracle((OracleExtendedConnection) connection, startValue, incrementBy, cacheSize);

        } else if (connection instanceof PostgreSqlExtendedConnection) {
            initializeGlobalRowIdSequenceValuePostgreSql((PostgreSqlExtendedConnection) connection, startValue, incrementBy, cacheSize);

        } else if (connection instanceof SqlServerExtendedConnection) {
            initializeGlobalRowIdSequenceValueSqlServer((SqlServerExtendedConnection) connection, startValue, incrementBy, cacheSize);

        } else if (connection instanceof HyperExtendedConnection) {
            initializeGlobalRowIdSequenceValueHsqldb((HyperExtendedConnection) connection, startValue);

        } else if (connection instanceof DerbyExtendedConnection) {
            throw new UnsupportedOperationException();

        } else if (connection instanceof FirebirdExtendedConnection) {
            throw new UnsupportedOperationException();


        } else {
            throw new UnsupportedOperationException(connection.getClass().getName());
        }
    }

    /**
     * Draws one value and returns it at once if it is already at least minimalValue. Otherwise it
     * keeps drawing until a value reaches the minimum and returns that value, which is already
     * used up. The value is never reset, so the sequence only moves forward.
     */
    public static long spinToMinimalSequenceValue(
            final ExtendedConnection connection,
            final String sequenceName,
            final long minimalValue,
            final int maxIncrementBy) throws SQLException {

        int steps = 0;
        long currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);

        if (currentValue >= minimalValue) {
            return currentValue;
        }

        log.info("Incrementing sequence " + sequenceName + " FROM " + currentValue + " to " + minimalValue);

        final long startNanos = System.nanoTime();

        try {
            while (true) {
                // Divides the remaining gap by maxIncrementBy so that, when the sequence increment
                // is at most maxIncrementBy, a batch does not pass minimalValue. For example,
                // current 1000, minimal 51000 and divisor 100 gives 500 values. With an increment
                // of 100 that reaches exactly 51000. A gap smaller than the divisor falls back to
                // single draws. A divisor of zero throws ArithmeticException.
                final long incrementBy = (minimalValue - currentValue) / maxIncrementBy;
                if (incrementBy == 0) {
                    currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);

                } else {
                    /* Do large increment */
                    MemoryResultSet resultSet = connection.parse("SELECT NEXT " + Math.min(incrementBy, 250000) + " VALUES FOR " + sequenceName, rs -> new MemoryResultSet((ExtendedResultSet) rs));
                    // Batches are capped at 250000 values per query. The highest value in column 1
                    // of the batch becomes the new current value.
                    currentValue = resultSet.getMaxLong(1);
                }

                if (currentValue >= minimalValue) {
                    return currentValue;
                }

                // The step counter only grows for rounds that did not reach the target. Progress
                // is logged every 100000 such rounds.
                if (++steps % 100000 == 0) {
                    log.info("Sequence " + sequenceName + " at " + currentValue);
                }
            }

        } finally {
            // Runs on a normal return and on exceptions alike. The summary is logged only if at
            // least one round fell short, so a target reached by the first round is not logged.
            if (steps != 0) {
                log.warn("Completed setting sequence " + sequenceName + " in " + connection.getDataSource() + " to " + minimalValue + " using " + steps + " step(s) in " + DateUtils.formatDurationNanos(startNanos));
            }
        }
    }

    public static long spinToMinimalGlobalRowIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        // Uses a divisor of 100 for the global row sequence. The value found by the spin is
        // discarded, and the caller gets a fresh value drawn after it.
        spinToMinimalSequenceValue(connection, "GlobalRowIdSequence", minimalValue, 100);
        return connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    public static long spinToMinimalTaskIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        // The task, task-run, config-revision-set, entry, forecasting-shell and web-services
        // sequences all use a divisor of 1. Each round therefore requests the whole remaining gap,
        // capped at 250000 values.
        spinToMinimalSequenceValue(connection, "TaskIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR TaskIdSequence");
    }

    public static long spinToMinimalTaskRunIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        spinToMinimalSequenceValue(connection, "TaskRunIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR TaskRunIdSequence");
    }

    public static long spinToMinimalConfigRevisionSetsSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        spinToMinimalSequenceValue(connection, "ConfigRevisionSetsIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }

    public static long spinToMinimalEntryIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        spinToMinimalSequenceValue(connection, "EntryIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
    }

    public static long spinToMinimalForecastingShellIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        spinToMinimalSequenceValue(connection, "ForecastingShellIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR ForecastingShellIdSequence");
    }

    public static long spinToMinimalFewsWebServicesIdSequenceValue(
            final ExtendedConnection connection,
            final long minimalValue) throws SQLException {

        // Like the wrappers above, this returns the value drawn after the spin rather than the
        // value that met the minimum.
        spinToMinimalSequenceValue(connection, "FewsWebServicesIdSequence", minimalValue, 1);
        return connection.getLong("SELECT NEXT VALUE FOR FewsWebServicesIdSequence");
    }






}
