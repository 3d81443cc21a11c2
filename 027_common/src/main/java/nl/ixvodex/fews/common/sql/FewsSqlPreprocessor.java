/*
 * Rewrites SQL text just before it runs on a given connection. For Firebird it turns sequence
 * selects into GEN_ID calls. It adds bracketed creationTime, modificationTime,
 * localModificationTime and localAvailableTime parts to INSERT column lists and UPDATE
 * assignments. For MSSQL it appends query hints taken from markers in the text, and for other
 * databases it removes a numeric SELECT TOP (n) prefix. The modificationTime assignment differs
 * per database but each form yields a value later than the stored one, and static flags turn all
 * rewriting off or allow deletes from TableLocalModificationTimes, process-wide.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;

public final class FewsSqlPreprocessor implements BiFunction<ExtendedConnection, String, String, Exception> {
    /**
     * Built by applyUpdate() from the first connection it sees and reused for later calls on this
     * instance.
     */
    private String updateModificationTimeSql = null;
    /**
     * Static, so one setter call turns off every rewrite in apply() for all instances, the
     * Firebird sequence translation included.
     */
    private static boolean disableTouchTableModificationTimes = false;
    private static boolean allowDeletingTableLocalModificationTimes = false;

    public static boolean isTouchTableModificationTimesDisabled() {
        return disableTouchTableModificationTimes;
    }

    public static void setDisableTouchTableModificationTimes(final boolean disableTouchTableModificationTimes) {
        FewsSqlPreprocessor.disableTouchTableModificationTimes = disableTouchTableModificationTimes;
    }

    public static boolean isDisableTouchTableModificationTimes() {
        return FewsSqlPreprocessor.disableTouchTableModificationTimes;
    }

    /**
     * Package-private, so only code in this package can lift the guard on deleting
     * TableLocalModificationTimes rows.
     */
    static void setAllowDeletingTableLocalModificationTimes(final boolean allowDeletingTableLocalModificationTimes) {
        FewsSqlPreprocessor.allowDeletingTableLocalModificationTimes = allowDeletingTableLocalModificationTimes;
    }

    @SuppressWarnings("Duplicates")
    private static String getUpdateModificationTimeSql(ExtendedConnection connection) {
        // Each variant sets modificationTime to the later of the parameter and the stored value
        // plus 1 ms; e.g. stored 12:00:00.000 and parameter 11:59:59.000 give 12:00:00.001. The
        // MSSQL form binds the same value to two placeholders.
        switch(connection.getDataSource().getDatabaseType()) {
            case DERBY:
                return "modificationTime = ENSURE_LATER(?, modificationTime)";
            case FIREBIRD:
                return "modificationTime = MAXVALUE(?,  DATEADD (1 MILLISECOND TO modificationTime))";
            case HSQLDB:
                return "modificationTime = GREATEST(?, DATEADD('millisecond', 1, modificationTime))";
            case ORACLE:
                return "modificationTime = GREATEST(?, modificationTime + INTERVAL '0.001' SECOND)";
            case POSTGRESQL:
                return "modificationTime = GREATEST(?, modificationTime + INTERVAL '1 MILLISECOND')";
            case MSSQL:
                return "modificationTime = IIF(modificationTime < ?, ?, DATEADD(millisecond, 1, modificationTime))";
        }
        throw new RuntimeException("Unsupported database " + connection.getDataSource().getDatabaseType());
    }

    /**
     * Must run on Derby before UPDATE statements rewritten with ENSURE_LATER execute; dropping
     * first lets the function be re-created to point at ensureLater().
     */
    public static void registerDerbyEnsureLaterFunction(final ExtendedConnection connection) throws SQLException {
        try {
            connection.commit("DROP FUNCTION ENSURE_LATER");
        } catch (SQLException e) {
            // the function may not exist yet
        }
        connection.commit("CREATE FUNCTION ENSURE_LATER(newTime TIMESTAMP, existingTime TIMESTAMP) RETURNS TIMESTAMP PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME '" + FewsSqlPreprocessor.class.getName() + ".ensureLater'");
    }

    /**
     * Derby counterpart of GREATEST, and both arguments must be non-null; e.g. new 1000 and
     * existing 1000 give 1001, while new 1002 gives 1002.
     */
    public static Timestamp ensureLater(final Timestamp newTime, final Timestamp existingTime) {
        return newTime.getTime() > existingTime.getTime() ?
                newTime :
                new Timestamp(existingTime.getTime() + 1L);
    }

    @Override public String apply(final ExtendedConnection connection, String sql) throws SQLException {
        if (disableTouchTableModificationTimes) return sql;
        // Example: SELECT NEXT VALUE FOR globalRowIdSequence becomes SELECT
        // GEN_ID(globalRowIdSequence, 100) FROM RDB$DATABASE, which advances that sequence by 100
        // per call; other sequences keep the original text.
        if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT VALUE FOR ")) {
            final String sequenceName = sql.substring("SELECT NEXT VALUE FOR ".length());
            if (sequenceName.equalsIgnoreCase("globalRowIdSequence"))
                return "SELECT GEN_ID(" + sequenceName + ", " + 100 + ") FROM RDB$DATABASE";
            return sql;
        }
        // Example: SELECT NEXT 5 VALUES FOR globalRowIdSequence gives count 500; a non-numeric
        // count makes parseInt throw NumberFormatException.
        if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR")) {
            final int length = "SELECT NEXT ".length();
            final int indexOf = sql.indexOf("VALUES FOR ");
            final String sequenceName = sql.substring(indexOf + "VALUES FOR ".length());
            int count = Integer.parseInt(sql.substring(length, indexOf).trim());
            if (sequenceName.equalsIgnoreCase("globalRowIdSequence") )
                count *= 100;
            return "SELECT GEN_ID(" + sequenceName + ", " + count + ") FROM RDB$DATABASE";
        }
        if (!allowDeletingTableLocalModificationTimes && TextUtils.startsWithIgnoreCase(sql, "DELETE FROM TableLocalModificationTimes"))
            throw new SQLException("PROGRAM ERROR. Rows in TableLocalModificationTimes can not be deleted");
        // These two statements keep their text, so no modification-time parts are added to them.
        if (sql.startsWith("UPDATE DatabaseCreateTime SET creationTime = ?")) return sql;
        if (sql.startsWith("UPDATE LastIssuedTimestamp")) return sql;
        if (sql.startsWith("INSERT")) return applyInsert(sql);
        // An UPDATE ending in the localModificationTime/localAvailableTime pattern skips
        // applyUpdate and falls through to the MSSQL branch, like non-UPDATE statements.
        if (sql.startsWith("UPDATE") && !sql.endsWith("SET [localModificationTime][localAvailableTime]=? WHERE [localModificationTime][localAvailableTime]=?")) {
            sql = applyUpdate(connection, sql);
        } else if (connection.getDataSource().getDatabaseType() == DatabaseType.MSSQL) {
            final String tableName = SqlUtils.getSqlStatementTableName(sql);
            if (sql.startsWith("SELECT ") && "ThresholdEvents".equals(tableName)) {
                sql += " OPTION(RECOMPILE)";
            } else {
                // Example: a marker #rows=5k followed by a double quote gives rows 5000 and
                // appends OPTION(FAST 5000); the value ends at the next double quote.
                final int rowsIndex = sql.indexOf("#rows=");
                if (rowsIndex != -1) {
                    String rows = sql.substring(
                            rowsIndex + "#rows=".length(),
                            sql.indexOf('\"', rowsIndex + "#rows=".length()));
                    if (rows.endsWith("k")) {
                        rows = rows.substring(0, rows.length() - 1) + "000";
                    }
                    sql = String.format("%s OPTION(FAST %s)", sql, rows);
                } else if (sql.contains("#minutes\"") || sql.contains("#seconds\"")) {
                    sql += " OPTION(FAST 100)";
                }
            }
        } else if (sql.startsWith("SELECT TOP")) {
            // Uses the first parentheses anywhere in the statement; SELECT TOP (10) a FROM t
            // becomes SELECT  a FROM t, while non-numeric contents leave the text as it was.
            final int openParenthesis = sql.indexOf('(');
            final int closeParenthesis = sql.indexOf(')');
            if (openParenthesis != -1 && closeParenthesis != -1 && closeParenthesis > openParenthesis &&
                TextUtils.tryParseInt(sql.substring(openParenthesis + 1, closeParenthesis), -1) != -1) { // Is number?
                sql = "SELECT " + sql.substring(closeParenthesis + 1);
            }

        }
        return sql;
    }

    private String applyUpdate(final ExtendedConnection connection, final String sql) {
        // Statements that already compare modificationTime keep their text.
        if (sql.contains(" modificationTime < ?")) return sql;
        int whereIndex = sql.indexOf("WHERE");
        if (whereIndex == -1) whereIndex = sql.length();
        if (updateModificationTimeSql == null) updateModificationTimeSql = getUpdateModificationTimeSql(connection);
        final String addition = "[, " + updateModificationTimeSql + "][, localModificationTime=?][, localAvailableTime=?]";
        // Example on PostgreSQL: UPDATE t SET a=? WHERE id=? becomes UPDATE t SET a=? [,
        // modificationTime = GREATEST(...)][, localModificationTime=?][, localAvailableTime=?]
        // WHERE id=?; without WHERE, the addition goes at the end.
        return whereIndex == sql.length() ? sql + addition : sql.substring(0, whereIndex) + addition + " " + sql.substring(whereIndex);
    }

    private static String applyInsert(final String sql) {
        if (sql.contains("VALUES")) return sql;
        // Keeps the text up to the first ')' and drops the rest, so the statement must contain
        // ')'; INSERT INTO t (a) becomes INSERT INTO t (a[, creationTime][, modificationTime][,
        // localModificationTime][, localAvailableTime]), and the replace turns an empty list's ([,
        // into ([.
        return (sql.substring(0, sql.indexOf(')')) + "[, creationTime][, modificationTime][, localModificationTime][, localAvailableTime])").replace("([,", "([");
    }

}
