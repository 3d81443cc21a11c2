/*
 * Rewrites the SQL that synchronisation sends to an embedded database so that rows inserted into
 * the TimeSeries table also get a localIntId and a blobSize, and so that its update of time series
 * rows stores the blob length and a local available time. The constructor installs two hooks. A
 * preprocessor rewrites INSERT INTO timeSeries statements and matching UPDATE timeSeries
 * statements once and caches the result. An execute listener fills the added parameters just
 * before each execution. Ids come from a counter that reset seeds from the table's current
 * maximum, and close removes both hooks and, on Firebird, writes the counter back to the
 * generator.
 */
package nl.ixvodex.fews.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.ExecuteUpdateListener;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

@Deprecated
public class DeprecatedTimeSeriesTableTrigger {
    private static final Logger log = Logger.getLogger(DeprecatedTimeSeriesTableTrigger.class);

    private final ExtendedDataSource dataSource;

    /**
     * Up to two distinct insert variants are cached, A and B; each original string maps to its
     * rewritten form and to the positions of its two added parameters.
     */
    private String originalInsertSqlA = null;
    private String manipulatedInsertSqlA = null;
    private String originalInsertSqlB = null;
    private String manipulatedInsertSqlB = null;

    /**
     * Zero-based column positions, -1 until the matching insert variant has been rewritten; the
     * listener adds one to get JDBC parameter indices.
     */
    private int insertStatementLocalIntIdParameterIndexA = -1;
    private int insertStatementLocalIntIdParameterIndexB = -1;
    private int insertStatementBlobSizeParameterIndexA = -1;
    private int insertStatementBlobSizeParameterIndexB = -1;

    private String originalUpdateSql = null;
    private String manipulatedUpdateSql = null;

    /**
     * Zero-based counts of '?' placeholders in front of these column names in the rewritten
     * update, also shifted by one when set.
     */
    private int updateStatementBlobSizeParameterIndex = -1;
    private int updateStatementLocalAvailableTimeParameterIndex = -1;

    /**
     * The preprocessor installed before this one; all other SQL passes through it, and close and a
     * failed construction put it back.
     */
    private final SqlPreprocessor originalSqlPreProcessor;

    /**
     * Next localIntId to hand out; set by reset and advanced only through createLocalIntId.
     */
    private volatile int newLocalIntId = -1;

    
    /**
     * Field initializers run before this body, so sqlPreProcessor already exists when it is
     * installed below, while originalSqlPreProcessor is assigned first and only read later when
     * SQL is processed.
     */
    public DeprecatedTimeSeriesTableTrigger(final ExtendedDataSource dataSource) throws SQLException {
        //Todo: check why synchronisation needs this?

        if (dataSource == null) throw new IllegalArgumentException("connection == null");
        if (!dataSource.isEmbedded()) throw new IllegalArgumentException("!dataSource.isEmbedded()");
        // The rewritten statements write a blobSize column, so the table must already have it.
        if (!SqlUtils.columnExists(dataSource, "TimeSeries", "blobSize")) throw new IllegalArgumentException("!SqlUtils.columnExists(this.dataSource, \"TimeSeries\", \"blobSize\")");

        this.dataSource = dataSource;
        originalSqlPreProcessor = dataSource.getSqlPreprocessor();

        this.dataSource.setSqlPreprocessor(sqlPreProcessor);
        this.dataSource.setExecuteUpdateListener(this::executeUpdateListener);

        // reset queries the database through the hooked data source; if that fails, the hooks are
        // removed again so the data source is left as it was found.
        try {
            reset();
        } catch (SQLException | RuntimeException e) {
            this.dataSource.setSqlPreprocessor(originalSqlPreProcessor);
            this.dataSource.setExecuteUpdateListener(ExecuteUpdateListener.NONE);
            throw e;
        }
    }

    private final SqlPreprocessor sqlPreProcessor = new SqlPreprocessor() {
        @Override
        public String process(final String sql) throws SQLException {
            // Inserts are tested first; the UPDATE test excludes updates keyed by localIntId and
            // updates that set expiryTime.
            if (isInsertIntoTimeSeriesStatement(sql)) return getManipulateInsertTimeSeriesSql(sql);
            if (isSynchUpdateTimeSeriesStatement(sql)) return getManipulatedUpdateSql(sql);
            return originalSqlPreProcessor.process(sql);
        }
    };

    /**
     * Rewrites an insert by appending localIntId and blobSize placeholders where the column list
     * lacks them. For example INSERT INTO TimeSeries (a, b, blob) VALUES (?, ?, ?) gets localIntId
     * at position 3 and blobSize at 4, giving INSERT INTO TimeSeries (a, b, blob, localIntId,
     * blobSize) VALUES (?, ?, ?, ?, ?), with parameters 4 and 5 filled later. A third distinct
     * variant fails with SQLException.
     */
    private String getManipulateInsertTimeSeriesSql(final String sql) throws SQLException {

        if (TextUtils.equals(sql, originalInsertSqlA)) return manipulatedInsertSqlA;
        if (TextUtils.equals(sql, originalInsertSqlB)) return manipulatedInsertSqlB;

        // The slot is claimed before parsing; the reference comparisons below use it to tell which
        // slot this call filled.
        if (originalInsertSqlA == null) {
            originalInsertSqlA = sql;
        } else if (originalInsertSqlB == null) {
            originalInsertSqlB = sql;
        } else {
            throw new SQLException("Synchronisation/TimeSeriesTable should not use multiple variations of the insert time series into sql statement");
        }

        // Only all upper or all lower case VALUES is recognised; on failure the slot just claimed
        // is freed so a later valid variant can use it.
        int valuesPosition = sql.lastIndexOf("VALUES");
        if (valuesPosition == -1) valuesPosition = sql.lastIndexOf("values");
        if (valuesPosition == -1) {
            if (sql == originalInsertSqlA) originalInsertSqlA = null;
            else originalInsertSqlB = null;
            throw new SQLException("invalid sql " + sql);
        }

        // Skipping by the prefix length works because isInsertIntoTimeSeriesStatement already
        // required that prefix, ignoring case.
        final String intoClause = sql.substring("INSERT INTO".length(), valuesPosition);
        final String valuesClause = sql.substring(valuesPosition);

        final int posBracketOpen = intoClause.indexOf('(');
        final String tableName = intoClause.substring(0, posBracketOpen).trim();
        final String fieldsSql = TextUtils.getTextBetweenChars(intoClause, '(', ')');
        final String valuesSql = TextUtils.getTextBetweenChars(valuesClause, '(', ')');

        String[] fieldNames = TextUtils.split(fieldsSql, ',');
        TextUtils.trimElements(fieldNames);
        String[] values = TextUtils.split(valuesSql, ',');
        TextUtils.trimElements(values);

        // A column that is already listed keeps its existing position, which matches its parameter
        // position only when every value before it is a single '?'.
        int localIntIdColumnIndex = StringArrayUtils.indexOfIgnoreCase(fieldNames, "localIntId");
        int blobSizeColumnIndex = StringArrayUtils.indexOfIgnoreCase(fieldNames, "blobSize");
        final boolean sqlContainsLocalIntId = localIntIdColumnIndex != -1;
        final boolean sqlContainsBlobSize = blobSizeColumnIndex != -1;

        int fieldCount = fieldNames.length;
        if (!sqlContainsLocalIntId) localIntIdColumnIndex = fieldCount++;
        if (!sqlContainsBlobSize) blobSizeColumnIndex = fieldCount++;

        fieldNames = ObjectArrayUtils.resize(fieldNames, fieldCount);
        values = ObjectArrayUtils.resize(values, fieldCount);

        if (!sqlContainsLocalIntId) {
            fieldNames[localIntIdColumnIndex] = "localIntId";
            values[localIntIdColumnIndex] = "?";
        }

        if (!sqlContainsBlobSize) {
            fieldNames[blobSizeColumnIndex] = "blobSize";
            values[blobSizeColumnIndex] = "?";
        }

        String res = "INSERT INTO " + tableName + " (" + TextUtils.join(fieldNames, ", ") + ") VALUES (" +
                TextUtils.join(values, ", ") + ')';
        // The original preprocessor runs on the rebuilt text, and that processed string is what
        // gets cached and later compared with the statement's native SQL.
        res = originalSqlPreProcessor.process(res);

        if (sql == originalInsertSqlA) {
            insertStatementLocalIntIdParameterIndexA = localIntIdColumnIndex;
            insertStatementBlobSizeParameterIndexA = blobSizeColumnIndex;
            manipulatedInsertSqlA = res;
        } else {
            insertStatementLocalIntIdParameterIndexB = localIntIdColumnIndex;
            insertStatementBlobSizeParameterIndexB = blobSizeColumnIndex;
            manipulatedInsertSqlB = res;
        }

        return res;
    }

    /**
     * Rewrites the one allowed update variant: every timeSeriesType becomes blobSize, and the
     * statement is limited to rows whose blobSize is still -1. Any different update text after the
     * first fails with SQLException.
     */
    private String getManipulatedUpdateSql(final String sql) throws SQLException {

        if (manipulatedUpdateSql != null) {
            if (!sql.equals(originalUpdateSql)) {
                throw new SQLException("Synchronisation should not use multiple variations of the update time series statement\n" + sql + '\n' + originalUpdateSql);
            }
            return manipulatedUpdateSql;
        }

        originalUpdateSql = sql;
        String res = TextUtils.replaceAllIgnoreCase(originalSqlPreProcessor.process(sql), "timeSeriesType", "blobSize") + " AND blobSize = -1";

        // Positions are counted as the '?' before the first occurrence of each name; for SET blob
        // = ?, blobSize = ?, localAvailableTime = ? they are 1 and 2, set as parameters 2 and 3.
        updateStatementBlobSizeParameterIndex = indexOfUpdateParameter(res, "blobSize");
        updateStatementLocalAvailableTimeParameterIndex = indexOfUpdateParameter(res, "localAvailableTime");

        if (updateStatementBlobSizeParameterIndex == -1) {
            throw new SQLException("Missing timeSeriesType in " + originalUpdateSql);
        }
        if (updateStatementLocalAvailableTimeParameterIndex == -1) {
            throw new SQLException("Missing localAvailableTime in " + originalUpdateSql);
        }

        manipulatedUpdateSql = res;
        return res;
    }

    /**
     * Flags UPDATE statements that write a non-null blob or a configXml value; the listener only
     * logs these and does not stop them.
     */
    private static boolean isInvalidUpdateLobStatement(final String sql) {
        if (!TextUtils.startsWithIgnoreCase(sql, "UPDATE")) return false;
        if (TextUtils.containsIgnoreCase(sql, "blob IS NULL")) return false; // blob param = null;
        if (TextUtils.containsIgnoreCase(sql, "configXml")) return true; // we assume explicit configXml parameter means non-null value
        return TextUtils.containsIgnoreCase(sql, "blob");
    }

    private static boolean isSynchUpdateTimeSeriesStatement(String sql) {
        if (!TextUtils.startsWithIgnoreCase(sql, "UPDATE timeSeries")) return false;
        if (TextUtils.containsIgnoreCase(sql, "WHERE localIntId")) return false;
        if (TextUtils.containsIgnoreCase(sql, "SET expiryTime")) return false;
        return true;
    }

    private static boolean isInsertIntoTimeSeriesStatement(String sql) {
        return TextUtils.startsWithIgnoreCase(sql, "INSERT INTO timeSeries");
    }

    /**
     * Called before each update executes; it sets parameters only on statements whose SQL this
     * class rewrote.
     */
    private void executeUpdateListener(final ExtendedPreparedStatement preparedStatement) throws SQLException {
        if (isInvalidUpdateLobStatement(preparedStatement.getSql())) {
            // short stack trace
            final Exception e = new Exception();
            // The exception is never thrown; it only carries the caller's stack into the log
            // entry.
            e.fillInStackTrace();
            log.error("Invalid update by synchronisation. Synchronisation is not allowed to replace immutable BLOBS/CLOBS. Replacing them results in invalid blob handles and blob not found errors. Sql=" + preparedStatement.getSql(), e);
        }

        // Reference comparison: matches only when the statement's native SQL is the very string
        // instance cached above, not merely equal text.
        if (preparedStatement.getNativeSql() == manipulatedUpdateSql) {

            //todo: extend ExtendedStatement/ExtendedPreparedStatement (with interface method) and remove this cast
            final DefaultExtendedStatement extendedStatement = (DefaultExtendedStatement)preparedStatement;
            // Here the raw blob length is stored, so an empty blob gives 0, unlike inserts where
            // getBlobSize maps 0 to -1. The cast fails with ClassCastException for any other
            // statement implementation.
            preparedStatement.setInt(updateStatementBlobSizeParameterIndex + 1, (int)extendedStatement.getParameterLength("blob"));
            //todo: should be in Utc for msAccess? Should use Utc Calendar?
            long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
            // Rounded to whole seconds before being stored as the local available time.
            preparedStatement.setTimestamp(updateStatementLocalAvailableTimeParameterIndex + 1, new Timestamp(now));

        } else {

            // Both checks run, but a statement can be at most one of the two distinct cached
            // strings, so at most one id is used per insert.
            if (preparedStatement.getNativeSql() == manipulatedInsertSqlA) {
                preparedStatement.setInt(insertStatementLocalIntIdParameterIndexA + 1, createLocalIntId());
                preparedStatement.setInt(insertStatementBlobSizeParameterIndexA + 1, getBlobSize(preparedStatement));
            }
            if (preparedStatement.getNativeSql() == manipulatedInsertSqlB) {
                preparedStatement.setInt(insertStatementLocalIntIdParameterIndexB + 1, createLocalIntId());
                preparedStatement.setInt(insertStatementBlobSizeParameterIndexB + 1, getBlobSize(preparedStatement));
            }

        }
    }

    private static int getBlobSize(final ExtendedPreparedStatement preparedStatement) throws SQLException {
        //todo: extend ExtendedStatement/ExtendedPreparedStatement (with interface method) and remove this cast
        final DefaultExtendedStatement extendedStatement = (DefaultExtendedStatement)preparedStatement;
        int res = (int)extendedStatement.getParameterLength("blob");
        // A zero blob length is recorded as -1, the same value the rewritten update filters on.
        if (res == 0) return -1;
        return res;
    }

    /**
     * Returns the zero-based parameter index of the first occurrence of the name, ignoring case,
     * or -1 if it is absent.
     */
    private static int indexOfUpdateParameter(final String sql, final String parameterName) {
        int pos = TextUtils.indexOfIgnoreCase(sql, parameterName, 0);
        if (pos == -1) return -1;
        // parameter index = number of '?' placeholders before the parameter name
        return TextUtils.countChar(sql.substring(0, pos), '?');
    }

    /**
     * Synchronized so concurrent inserts never get the same id; returns the current value, then
     * advances it.
     */
    private synchronized int createLocalIntId() {
        return newLocalIntId++;
    }

    /**
     * Seeds the counter one past the highest id in use, so with an empty MS Access table the first
     * id is 0.
     */
    public void reset() throws SQLException {
        if (TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(), "firebird")) newLocalIntId = getFirebirdMaxLocalIntId() + 1;
        else newLocalIntId = getMsAccessMaxLocalIntId() + 1;
    }

    /**
     * Unhooks first so later SQL on the data source is no longer rewritten; only Firebird then
     * stores the next unused id in its generator, so the generator continues from the ids handed
     * out here.
     */
    public void close() throws SQLException {
        dataSource.setSqlPreprocessor(originalSqlPreProcessor);
        dataSource.setExecuteUpdateListener(ExecuteUpdateListener.NONE);

        // update firebird sequence
        if (!TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(), "firebird")) return;

        try (ExtendedConnection connection = dataSource.getConnection();
            Statement statement = connection.createStatement()) {
            statement.execute("SET GENERATOR GEN_localIntId TO " + newLocalIntId);
            // required?
            connection.commit();
        }
    }

    private int getMsAccessMaxLocalIntId() throws SQLException {
        try (ExtendedConnection connection = dataSource.getConnection();
            Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery("SELECT MAX(LocalIntId) FROM TimeSeries")) {
                if (!resultSet.next()) throw new SQLException("SELECT MAX(LocalIntId) FROM TimeSeries");
                final int res = resultSet.getInt(1);
                // MAX over an empty table is NULL, reported as -1.
                if (resultSet.wasNull()) return -1;
                return res;
            }
        }
    }

    /**
     * Takes the larger of the generator's current value and the highest id at or above it. With
     * generator 100 and highest id 120 it returns 120; with no id at or above 100 it returns 99,
     * so reset continues at 100.
     */
    private int getFirebirdMaxLocalIntId() throws SQLException {
        int generatorValue;
        try (ExtendedConnection connection = dataSource.getConnection();
            Statement statement = connection.createStatement()) {
            try (ResultSet generatorResultset = statement.executeQuery("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE")) {
                boolean successful = generatorResultset.next();
                generatorValue = generatorResultset.getInt(1);
                if (!successful) throw new SQLException("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE");
            }

            try (ResultSet resultSet = statement.executeQuery("SELECT MAX(LocalIntId) FROM TimeSeries WHERE LocalIntId >= " + generatorValue)) {
                if (!resultSet.next()) throw new SQLException("SELECT MAX(LocalIntId) FROM TimeSeries WHERE LocalIntId >= " + generatorValue);
                final int res = resultSet.getInt(1);
                if (resultSet.wasNull()) return generatorValue - 1;
                return res;
            }
        }
    }

}
