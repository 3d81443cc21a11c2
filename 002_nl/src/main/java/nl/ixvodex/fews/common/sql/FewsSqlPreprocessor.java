/*
 * Rewrites SQL statements before they run so that inserts and updates also set creation and
 * modification time columns. When obsolete archive import is on, it also maps old column names and
 * fixed INSERT forms onto the current schema. apply picks the path by statement prefix: INSERT
 * goes to applyInsert, UPDATE to applyUpdate, and a few bookkeeping statements pass unchanged. The
 * update path adds a dialect-specific expression that keeps modificationTime strictly increasing;
 * it is chosen from the database product name on first use and cached per instance. Both switches
 * are static, so they affect every instance at once.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.msaccess.MsAccessExtendedConnection;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;

public class FewsSqlPreprocessor implements BiFunction<ExtendedConnection, String, String, Exception> {
    /**
     * Dialect expression from getUpdateModificationTimeSql, looked up on the first rewritten
     * UPDATE and then reused, so one instance assumes one database product.
     */
    private String updateModificationTimeSql = null;
    /**
     * When true, old archive column names and INSERT forms are mapped onto the current schema;
     * static, so shared by all instances.
     */
    private static boolean enableObsoleteArchiveImport = false;

    /**
     * Returns the same flag as isDisableTouchTableModificationTimes; FewsTableModificationTimes
     * reads this one to skip touching the modification time table.
     */
    public static boolean isTouchTableModificationTimesDisabled() {
        return disableTouchTableModificationTimes;
    }

    /**
     * If true, statements are not extended with modification time columns.
     */
    private static boolean disableTouchTableModificationTimes = false;

    public static void setDisableTouchTableModificationTimes(boolean disableTouchTableModificationTimes) {
        FewsSqlPreprocessor.disableTouchTableModificationTimes = disableTouchTableModificationTimes;
    }

    public static boolean isDisableTouchTableModificationTimes() {
        return disableTouchTableModificationTimes;
    }

    public static void setEnableObsoleteArchiveImport(boolean enableObsoleteArchiveImport) {
        FewsSqlPreprocessor.enableObsoleteArchiveImport = enableObsoleteArchiveImport;
    }

    /**
     * Returns a SET fragment that writes the bound time when it is later than the stored
     * modificationTime and otherwise the stored value plus one millisecond, so the column only
     * grows. Derby and Firebird are matched by name prefix, the others exactly. An MS Access
     * connection throws UnsupportedOperationException and any other product a RuntimeException.
     * The SQL Server form has two placeholders where the others have one. Derby needs ENSURE_LATER
     * from registerDerbyEnsureLaterFunction.
     */
    private static String getUpdateModificationTimeSql(ExtendedConnection connection) throws SQLException {
        if(connection instanceof MsAccessExtendedConnection)
            throw new UnsupportedOperationException("MsAccessExtendedConnection");

        String databaseProductName = connection.getMetaData().getDatabaseProductName();
        if (databaseProductName.startsWith("Apache Derby"))
            return "modificationTime = ENSURE_LATER(?, modificationTime)";
        if (databaseProductName.startsWith("Firebird"))
            return "modificationTime = MAXVALUE(?,  DATEADD (1 MILLISECOND TO modificationTime))";
        if(databaseProductName.equals("HSQL Database Engine"))
            return "modificationTime = GREATEST(?, DATEADD('millisecond', 1, modificationTime))";
        if(databaseProductName.equals("Oracle"))
            return "modificationTime = GREATEST(?, modificationTime + INTERVAL '0.001' SECOND)";
        if(databaseProductName.equals("PostgreSQL"))
            return "modificationTime = GREATEST(?, modificationTime + INTERVAL '1 MILLISECOND')";
        if(databaseProductName.equals("Microsoft SQL Server"))
            return "modificationTime = IIF(modificationTime < ?, ?, DATEADD(millisecond, 1, modificationTime))";
        throw new RuntimeException("Unsupported database "+ databaseProductName);
    }

    /**
     * Drops and recreates ENSURE_LATER so it points at ensureLater; a failing DROP, as when the
     * function is absent, is ignored. The EXTERNAL NAME is built from this class name, so renaming
     * the class or ensureLater breaks the function.
     */
    public static void registerDerbyEnsureLaterFunction(ExtendedConnection connection) throws SQLException {
        try {
            connection.commit("DROP FUNCTION ENSURE_LATER");
        } catch (SQLException ignore) {
        }
        connection.commit("CREATE FUNCTION ENSURE_LATER(newTime TIMESTAMP, existingTime TIMESTAMP)" +
                " RETURNS TIMESTAMP" +
                " PARAMETER STYLE JAVA" +
                " NO SQL" +
                " LANGUAGE JAVA" +
                " EXTERNAL NAME '" + FewsSqlPreprocessor.class.getName() + ".ensureLater'");
    }

    /**
     * Java body of Derby's ENSURE_LATER: newTime 1005 with existing 1000 gives 1005, while newTime
     * 1000 with existing 1000 gives 1001, so equal or earlier times still advance by one
     * millisecond.
     */
    public static Timestamp ensureLater(Timestamp newTime, Timestamp existingTime) {
        return newTime.getTime() > existingTime.getTime() ? newTime : new Timestamp(existingTime.getTime() + 1);
    }

    /**
     * The tests run in order, so statements on DatabaseCreateTime and LastIssuedTimestamp are
     * never rewritten even though they start with UPDATE or INSERT. The UPDATE excluded by its
     * ending already names the local time columns in bracket form and is left alone. Only one
     * SELECT is ever rewritten, and only under obsolete archive import; everything else, including
     * DELETE, passes through.
     */
    public String apply(ExtendedConnection connection, String sql) throws SQLException {
        if (disableTouchTableModificationTimes)
            return sql;
        else if(sql.startsWith("UPDATE DatabaseCreateTime SET creationTime = ?"))
            return sql;
        else if(sql.startsWith("UPDATE LastIssuedTimestamp"))
            return sql;
        else if(sql.startsWith("INSERT INTO LastIssuedTimestamp"))
            return sql;

        else if (sql.startsWith("INSERT"))
            return applyInsert(sql);

        else if (sql.startsWith("UPDATE") && !sql.endsWith("SET [localModificationTime][localAvailableTime]=? WHERE [localModificationTime][localAvailableTime]=?"))
            return applyUpdate(connection, sql);

        else if (enableObsoleteArchiveImport && sql.equals("SELECT logCreationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?"))
            return "SELECT creationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?";

        return sql;
    }

    /**
     * Example: 'UPDATE T SET a=? WHERE id=?' becomes 'UPDATE T SET a=? [, modificationTime
     * expression][, localModificationTime=?][, localAvailableTime=?] WHERE id=?'.
     */
    private String applyUpdate(ExtendedConnection connection, String sql) throws SQLException {
        // Archive statements without bracket groups that name localAvailableTime are only renamed
        // and get no time columns added.
        if (enableObsoleteArchiveImport && !sql.contains("[") && sql.contains("localAvailableTime")) {
            sql = TextUtils.replaceAll(sql,
                    "localAvailableTime=?", "localModificationTime=?");
            sql = TextUtils.replaceAll(sql,
                    "logCreationTime=?", "creationTime=?");
            return TextUtils.replaceAll(sql,
                    "logType=?", "synchLevel=?");
        }

        // Statements that already test modificationTime against a parameter are left unchanged.
        if (sql.contains(" modificationTime < ?"))
            return sql;

        int i = sql.indexOf("SET ");
        int e = sql.indexOf("WHERE");
        if (e == -1)
            e = sql.length();
        // An empty SET, as in 'UPDATE X SET WHERE id=?', has no earlier assignment to follow, so
        // the added groups must not start with a comma.
        boolean commaIsAllowed = !sql.substring(i + "SET ".length(), e).trim().isEmpty();

        if(updateModificationTimeSql == null)
            updateModificationTimeSql = getUpdateModificationTimeSql(connection);

        String setClause = commaIsAllowed
                ? "[, " + updateModificationTimeSql + "][, localModificationTime=?][, localAvailableTime=?]"
                : "[" + updateModificationTimeSql + " ],[localModificationTime=? ][localAvailableTime=? ]";
        // Without WHERE the groups go at the end of the statement.
        if(e == sql.length())
            return sql + setClause;

        return sql.substring(0, e) + setClause + ' ' + sql.substring(e);
    }

    /**
     * Statements with a VALUES list get no columns added here. Otherwise everything up to the
     * first ')' is kept, the four time column groups are appended and the list is closed: 'INSERT
     * INTO T (a)' becomes 'INSERT INTO T (a[, creationTime][, modificationTime][,
     * localModificationTime][, localAvailableTime])'. Text after that ')' is dropped, and a
     * statement with no ')' makes substring throw.
     */
    private static String applyInsert(String sql) {
        if (sql.contains("VALUES"))
            return enableObsoleteArchiveImport ? manipulateOldArchiveInsertSql(sql) : sql;

        // For an empty list '()' the first group would start with a comma, so '([,' is turned into
        // '(['.
        return (sql.substring(0, sql.indexOf(')')) + "[, creationTime][, modificationTime][, localModificationTime][, localAvailableTime])").replace("([,", "([");
    }

    /**
     * Five known tables get a complete replacement statement and the incoming text is ignored; all
     * other statements are adjusted in place below.
     */
    private static String manipulateOldArchiveInsertSql(String sql) {

        if (sql.startsWith("INSERT INTO SystemActivities"))
            return "INSERT INTO SystemActivities " +
                    "(taskRunId,taskRunType,localModificationTime, creationTime, modificationTime, expiryTime) " +
                    "VALUES(?,?,?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)";
        if (sql.startsWith("INSERT INTO TaskRuns"))
            return "INSERT INTO TaskRuns" +
                    "(taskID, " +
                    "taskDispatchMcId, " +
                    "taskDispatchFssId, " +
                    "taskDispatchTime, " +
                    "taskRunStatus, " +
                    "expiryTime, " +
                    "modificationTime, " +
                    "localModificationTime," +
                    "scheduledDispatchTime," +
                    " taskRunId," +
                    " creationTime," +
                    " terminateRequested) " +
                    "VALUES(" +
                    " ?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "CURRENT_TIMESTAMP, '0')";
        if (sql.startsWith("INSERT INTO ModuleInstanceRuns"))
            return "INSERT INTO ModuleInstanceRuns " +
                    "(creationTime, localModificationTime, previousTaskRunId, moduleInstanceId, taskRunId, expiryTime, modificationTime) " +
                    "VALUES(?,?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
        if (sql.startsWith("INSERT INTO TaskRunCompletions"))
            return "INSERT INTO TaskRunCompletions " +
                    "(taskRunCompletionStatus, " +
                    "taskRunCompletionTime, " +
                    "modificationTime, " +
                    "taskRunProperties, " +
                    "localModificationTime, " +
                    "taskRunId, " +
                    "creationTime, " +
                    "expiryTime) " +
                    "VALUES(?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
        if (sql.startsWith("INSERT INTO WhatIfScenarios"))
            return "INSERT INTO WhatIfScenarios " +
                    "(description, " +
                    "creationTaskRunId, " +
                    "creationTime, " +
                    "whatIfConfig, " +
                    "localModificationTime, " +
                    "visible, " +
                    "persistent, " +
                    "expiryTime, " +
                    "name, " +
                    "pendingDeletion, " +
                    "modificationTime, " +
                    "whatIfId, " +
                    "userDefinedId) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?, 'OBSOLETE_ARCHIVE')";

        // Two passes collapse runs of up to four spaces, so the later ') VALUES' and '?)' matches
        // see single spaces.
        sql = sql.replace("  ", " ").replace("  ", " ");

        // Old names become bracket groups holding the new and the old name; localAvailableTime is
        // simply renamed.
        sql = sql.replace("logCreationTime", "[creationTime][logCreationTime]");
        sql = sql.replace("logType", "[synchLevel][logType]");
        sql = sql.replace("localAvailableTime", "localModificationTime");

        // Adds whichever of creationTime and modificationTime is missing, filled with
        // CURRENT_TIMESTAMP. Example: 'INSERT INTO X (a) VALUES (?)' becomes 'INSERT INTO X (a,
        // creationTime, modificationTime) VALUES (?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)'. Every
        // '?)' is replaced, and the match is case-sensitive, so localModificationTime does not
        // count as modificationTime.
        if (sql.contains("creationTime") || sql.contains("modificationTime")) {
            if (!sql.contains("modificationTime"))
                sql = sql.replace(") VALUES", ", modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
            else if (!sql.contains("creationTime"))
                sql = sql.replace(") VALUES", ", creationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
        } else
            sql = sql.replace(") VALUES", ", creationTime, modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
        return sql;
    }

}
