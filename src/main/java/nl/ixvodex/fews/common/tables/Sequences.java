/*
 * Draws values from named database sequences, formats some of them into string ids, and moves
 * sequences in the dialect each database needs. The id getters issue NEXT VALUE FOR queries on a
 * data source or on a caller's connection, so each call uses up sequence values.
 * initializeGlobalRowIdSequenceValue picks a per-database helper from the reported database type.
 * spinToMinimalSequenceValue advances a sequence in batches until it reaches a floor.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.sql.oracle.OracleExtendedConnection;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedConnection;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Sequences {
    private static final Logger log = LogManager.getLogger(Sequences.class);

    /**
     * Reduces each GlobalRowIdSequence draw modulo 100 and redraws while the result is 99, for at
     * most ten draws. With increment 1, a draw of 1299 gives 99 and the next draw of 1300 gives 0.
     * The method returns 99 only if all ten draws end in 99, and every draw uses up a global row
     * id.
     */
    public static int getDatabaseIntId(ExtendedDataSource dataSource) throws SQLException {
        try (ExtendedConnection connection = dataSource.getConnection()) {
            int id = 0;
            for (int count = 0; count < 10; count++) {
                id = (int) (connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence") % 100);
                if (id != 99) {
                    break;
                }
            }
            return id;
        }
    }

    /**
     * Joins the integrator and the next sequence value padded to nine digits: integrator X and
     * value 42 give X:000000042. Values longer than nine digits print in full.
     */
    public static String getNewTaskId(String integrator, ExtendedDataSource dataSource) throws SQLException {
        return String.format("%s:%09d", integrator, dataSource.getLong("SELECT NEXT VALUE FOR TaskIdSequence"));
    }

    public static String getNewTaskId(String integrator, ExtendedConnection connection) throws SQLException {
        return String.format("%s:%09d", integrator, connection.getLong("SELECT NEXT VALUE FOR TaskIdSequence"));
    }

    public static String getNewTaskRunId(String integrator, ExtendedDataSource dataSource) throws SQLException {
        return String.format("%s:%09d", integrator, dataSource.getLong("SELECT NEXT VALUE FOR TaskRunIdSequence"));
    }

    public static long getNewGlobalRowId(ExtendedConnection connection) throws SQLException {
        return connection.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    public static long getNewGlobalRowId(ExtendedDataSource dataSource) throws SQLException {
        return dataSource.getLong("SELECT NEXT VALUE FOR GlobalRowIdSequence");
    }

    public static long getNewEntryId(ExtendedDataSource dataSource) throws SQLException {
        return dataSource.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
    }

    /**
     * Joins id and the sequence value with a semicolon and no padding: A and 7 give A;7.
     */
    public static String getNewConfigRevisionSetsId(ExtendedDataSource dataSource, String id) throws SQLException {
        return id + ";" + dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }

    /**
     * Oracle drops and recreates the sequence so that it starts at value, with value also as
     * MINVALUE; the commit follows both statements.
     */
    private static void initializeGlobalRowIdSequenceValueOracle(OracleExtendedConnection connection, long value, int increment, int cacheSize) throws SQLException {
        String schema = connection.getSchema();
        try (ExtendedStatement statement = connection.createStatement()) {
            statement.execute(String.format("DROP SEQUENCE %s.GlobalRowIdSequence", schema));
            statement.execute(String.format("CREATE SEQUENCE %s.GlobalRowIdSequence START WITH %d INCREMENT BY %d MINVALUE %d MAXVALUE %d CACHE %d", schema, value, increment, value, Long.MAX_VALUE, cacheSize));
            connection.commit();
        }
    }

    private static void initializeGlobalRowIdSequenceValuePostgreSql(PostgreSqlExtendedConnection connection, long value, int increment, int cacheSize) throws SQLException {
        String schema = connection.getSchema();
        connection.commit(String.format("ALTER SEQUENCE %s.GlobalRowIdSequence START %d RESTART %d INCREMENT BY %d MINVALUE %d MAXVALUE %d CACHE %d", schema, value, value, increment, value, Long.MAX_VALUE, cacheSize));
    }

    private static void initializeGlobalRowIdSequenceValueSqlServer(SqlServerExtendedConnection connection, long value, int increment, int cacheSize) throws SQLException {
        String schema = connection.getSchema();
        try (ExtendedStatement statement = connection.createStatement()) {
            statement.execute(String.format("ALTER SEQUENCE %s.GlobalRowIdSequence RESTART WITH %d INCREMENT BY %d MINVALUE %d MAXVALUE %d CACHE %d",
                    schema, value, increment, value, Long.MAX_VALUE, cacheSize));
            connection.commit();
        }
    }

    /**
     * HSQLDB only restarts at value, and increment and cacheSize are not applied. A null schema
     * leaves the name unqualified.
     */
    private static void initializeGlobalRowIdSequenceValueHsqldb(HyperExtendedConnection connection, long value) throws SQLException {
        String schema = connection.getSchema();
        connection.commit(String.format("ALTER SEQUENCE %sGlobalRowIdSequence RESTART WITH %d", schema == null ? "" : schema + '.', value));
    }

    /**
     * Each cast assumes the connection class matches the reported type, and a mismatch throws
     * ClassCastException. Types that reach default return without touching the sequence.
     */
    public static void initializeGlobalRowIdSequenceValue(ExtendedConnection connection, long value, int increment, int cacheSize) throws SQLException {
        switch (connection.getDataSource().getDatabaseType()) {
            case ORACLE:
                initializeGlobalRowIdSequenceValueOracle((OracleExtendedConnection) connection, value, increment, cacheSize);
                break;
            case POSTGRESQL:
                initializeGlobalRowIdSequenceValuePostgreSql((PostgreSqlExtendedConnection) connection, value, increment, cacheSize);
                break;
            case MSSQL:
                initializeGlobalRowIdSequenceValueSqlServer((SqlServerExtendedConnection) connection, value, increment, cacheSize);
                break;
            case FIREBIRD:
            case DERBY:
                throw new UnsupportedOperationException();
            case HSQLDB:
                initializeGlobalRowIdSequenceValueHsqldb((HyperExtendedConnection) connection, value);
                break;
            default:
                break;
        }
    }

    /**
     * The jump is the remaining gap divided by increment, capped at 100000 values per batch. Going
     * from 10 to 1000 with increment 1 requests 990 values and keeps the largest. With increment
     * 100, going from 950 to 1000 gives a jump of 0, so one value is drawn. An increment of 0
     * throws ArithmeticException.
     */
    public static long spinToMinimalSequenceValue(ExtendedConnection connection, String sequenceName, long minValue, int increment) throws SQLException {
        int steps = 0;
        long currentValue = connection.getLong(String.format("SELECT NEXT VALUE FOR %s", sequenceName));
        if (currentValue >= minValue) // Fast exit in normal usage
            return currentValue;
        log.info("Incrementing sequence " + sequenceName + " FROM " + currentValue + " to " + minValue);
        long t0 = System.nanoTime();
        try {
            while (true) {
                final long jump = (minValue - currentValue) / increment;
                if (jump == 0)
                    currentValue = connection.getLong(String.format("SELECT NEXT VALUE FOR %s", sequenceName));
                else {
                    final MemoryResultSet resultSet = connection.parse(String.format("SELECT NEXT %d VALUES FOR %s", Math.min(jump, 100000), sequenceName),
                            rs -> new MemoryResultSet(rs));
                    currentValue = resultSet.getMaxLong(1);
                }
                // The return comes before steps++, so when the first batch reaches minValue steps
                // stays 0 and the finally block logs no warning.
                if (currentValue >= minValue)
                    return currentValue;
                steps++;
                if (steps % 100000 == 0)
                    log.info("Sequence " + sequenceName + " at " + currentValue);
            }
        } finally {
            if (steps != 0) {
                ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
                log.warn("Completed setting sequence " + sequenceName + " in " + dataSource + " to " + minValue + " using " + steps + " step(s) in " + DateUtils.formatDurationNanos(t0));
            }
        }
    }
}
