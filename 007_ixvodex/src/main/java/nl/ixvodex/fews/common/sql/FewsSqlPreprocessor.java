/*
 * Rewrites SQL text per connection before it runs. It turns sequence queries into Firebird GEN_ID
 * calls and blocks deletes from TableLocalModificationTimes. It appends bracketed time-column
 * fragments to INSERT and UPDATE statements, adds OPTION(RECOMPILE) on SQL Server and strips a
 * numeric TOP clause elsewhere. Two static flags are shared by every instance: one makes apply
 * return everything unchanged, the other turns on renaming of old archive column names. Each
 * instance caches the dialect expression for modificationTime on its first rewritten UPDATE, so an
 * instance assumes a single database product.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;

/**
 * Used as a function from a connection and statement text to the statement text that should
 * actually be executed.
 */
public class FewsSqlPreprocessor implements BiFunction<ExtendedConnection,String, String, Exception> {

    /**
     * Stays null until applyUpdate first needs it and is never reset, so later connections to
     * another product still get the first product's expression.
     */
    private String updateModificationTimeSql = null;
    private static boolean enableObsoleteArchiveImport = false;
    /**
     * Static, so one call to the setter changes behaviour for all instances at once.
     */
    private static boolean disableTouchTableModificationTimes = false;

    
    public static boolean isTouchTableModificationTimesDisabled() {
        return disableTouchTableModificationTimes;
    }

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
     * Each expression sets modificationTime to the bound time when that is later, otherwise to the
     * stored value plus one millisecond, so the column strictly increases on every update. Derby
     * and Firebird are matched by prefix and the others by exact name. The SQL Server form uses
     * the parameter twice and so needs two binds. Derby depends on
     * registerDerbyEnsureLaterFunction having run, and an unknown product throws RuntimeException.
     */
    private static String getUpdateModificationTimeSql(ExtendedConnection connection) throws SQLException {
        final String databaseProductName = connection.getMetaData().getDatabaseProductName();
        if (databaseProductName.startsWith("Apache Derby"))
            return "modificationTime = ENSURE_LATER(?, modificationTime)";
        else if (databaseProductName.startsWith("Firebird"))
            return "modificationTime = MAXVALUE(?,  DATEADD (1 MILLISECOND TO modificationTime))";
        else if (databaseProductName.equals("HSQL Database Engine"))
            return "modificationTime = GREATEST(?, DATEADD('millisecond', 1, modificationTime))";
        else if (databaseProductName.equals("Oracle"))
            return "modificationTime = GREATEST(?, modificationTime + INTERVAL '0.001' SECOND)";
        else if (databaseProductName.equals("PostgreSQL"))
            return "modificationTime = GREATEST(?, modificationTime + INTERVAL '1 MILLISECOND')";
        else if (databaseProductName.equals("Microsoft SQL Server"))
            return "modificationTime = IIF(modificationTime < ?, ?, DATEADD(millisecond, 1, modificationTime))";
        else
            throw new RuntimeException("Unsupported database " + databaseProductName);
    }

    public static void registerDerbyEnsureLaterFunction(ExtendedConnection connection) throws SQLException {
        // Registers a function taking two timestamps that returns the first one when it is later than the second,
        // otherwise the second one plus one millisecond.
        try {
            // Dropping first makes the registration repeatable; any failure of the drop is
            // swallowed so creation still runs on a fresh database.
            connection.commit("DROP FUNCTION ENSURE_LATER");
        } catch (SQLException e) {
            // probably the function didn't exist
        }
        // The external name is built from this class's qualified name plus ensureLater, so moving
        // or renaming either breaks the database function.
        connection.commit("CREATE FUNCTION ENSURE_LATER(newTime TIMESTAMP, existingTime TIMESTAMP) " +
                "RETURNS TIMESTAMP PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME '" +
                FewsSqlPreprocessor.class.getName() + ".ensureLater'");
    }

    /**
     * The comparison is strict, so equal times count as not later: new 10:00:00.000 with existing
     * 10:00:00.000 gives 10:00:00.001. Only millisecond values are compared.
     */
    public static Timestamp ensureLater(Timestamp newTime, Timestamp existingTime) {
        if (newTime.getTime() > existingTime.getTime())
            return newTime;
        else
            return new Timestamp(existingTime.getTime() + 1);
    }

    @Override
    public String apply(ExtendedConnection connection, String sql) throws SQLException {
        // Checked before everything else, so even the delete guard below is bypassed when touching
        // is disabled.
        if (disableTouchTableModificationTimes)
            return sql;

        // Firebird:
        if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT VALUE FOR ")) {
            // Convert to Firebird's own syntax for obtaining a sequence value
            String sequenceName = sql.substring("SELECT NEXT VALUE FOR ".length());
            // For example, "SELECT NEXT VALUE FOR globalRowIdSequence" becomes "SELECT
            // GEN_ID(globalRowIdSequence, 100) FROM RDB$DATABASE"; any other sequence name returns
            // the statement unchanged.
            if (sequenceName.equalsIgnoreCase("globalRowIdSequence")) {
                // Use GEN_ID, because it allows increments of more than 1, and we need this for the globalRowIdSequence
                return "SELECT GEN_ID(" + sequenceName + ", 100) FROM RDB$DATABASE";
            } else {
                return sql;
            }
        } else if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR")) {
            // For example, "SELECT NEXT 5 VALUES FOR globalRowIdSequence" yields count text "5",
            // so delta becomes 500 and the result is GEN_ID(globalRowIdSequence, 500). A
            // non-numeric count makes parseInt throw NumberFormatException.
            int countStart = "SELECT NEXT ".length();
            int valuesIndex = sql.indexOf("VALUES FOR ");
            String sequenceName = sql.substring(valuesIndex + "VALUES FOR ".length());
            int delta = Integer.parseInt(sql.substring(countStart, valuesIndex).trim());
            if (sequenceName.equalsIgnoreCase("globalRowIdSequence"))
                delta *= 100;
            // Convert to Firebird's own syntax for obtaining a sequence value
            // Use GEN_ID, because it allows increments of more than 1, and we need this for the globalRowIdSequence
            return "SELECT GEN_ID(" + sequenceName + ", " + delta + ") FROM RDB$DATABASE";
        } else if (TextUtils.startsWithIgnoreCase(sql, "DELETE FROM TableLocalModificationTimes")) {
            // This prefix is matched ignoring case, unlike the case-sensitive prefix checks around
            // it.
            throw new SQLException("PROGRAM ERROR. Rows in TableLocalModificationTimes can not be deleted");
        } else if (sql.startsWith("UPDATE DatabaseCreateTime SET creationTime = ?")) {
            // Passed through so that no time columns are added to it.
            return sql;
        } else if (sql.startsWith("UPDATE LastIssuedTimestamp")) {
            return sql;
        } else if (sql.startsWith("INSERT")) {
            return applyInsert(sql);
        } else if (sql.startsWith("UPDATE") &&
                !sql.endsWith("SET [localModificationTime][localAvailableTime]=? WHERE [localModificationTime][localAvailableTime]=?")) {
            return applyUpdate(connection, sql);
        } else if (enableObsoleteArchiveImport && sql.equals("SELECT logCreationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?")) {
        	return "SELECT creationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?";
        } else if (connection.getMetaData().getDatabaseProductName().equals("Microsoft SQL Server")) {
            if (sql.startsWith("SELECT ") && "LogEntries".equals(SqlUtils.getSqlStatementTableName(sql))) {
                return sql + " OPTION(RECOMPILE)";
            } else if (sql.contains("#rows=") && sql.contains("BETWEEN")) {
                return sql + " OPTION(RECOMPILE)";
            }
       } else if (sql.startsWith("SELECT TOP")) {
            // Strip a numeric TOP (n) clause for databases other than SQL Server
            int openIndex = sql.indexOf('(');
            int closeIndex = sql.indexOf(')');
            // Only the first parenthesis pair in the statement is inspected. For example, "SELECT
            // TOP (10) a FROM T" becomes "SELECT  a FROM T"; a non-numeric or missing pair leaves
            // the statement unchanged.
            if ((openIndex != -1) && (closeIndex != -1) && (closeIndex> openIndex) &&
            		TextUtils.tryParseInt(sql.substring(openIndex+1, closeIndex), -1) != -1) {
            	return "SELECT " + sql.substring(closeIndex+1);
            }
        }
        return sql;
    }


    private String applyUpdate(ExtendedConnection connection, String sql) throws SQLException {
    	
    	// Only statements without any '[' are renamed, so text already carrying bracketed
    	// fragments is never renamed here.
    	if (enableObsoleteArchiveImport &&
    			!sql.contains("[") && sql.contains("localAvailableTime")) {
    		// Manipulate obsolete sql
    		String result = sql;
    		result= TextUtils.replaceAll(result, "localAvailableTime=?", "localModificationTime=?");
            result= TextUtils.replaceAll(result, "logCreationTime=?", "creationTime=?");
            result= TextUtils.replaceAll(result, "logType=?", "synchLevel=?");
            return result;
    	}
    	if (sql.contains(" modificationTime < ?")) {
    		// The statement already takes care of the modification time itself
    		return sql; 
        }
    	
        // Only the first "WHERE" counts. For "UPDATE T SET a=? WHERE id=?" the SET text "a=?" is
        // non-empty, so the comma-led suffix goes between "a=? " and " WHERE id=?". An empty SET
        // such as "UPDATE T SET WHERE id=?" gets the comma-free variant instead.
        final int setIndex = sql.indexOf("SET ");
        int whereIndex = sql.indexOf("WHERE");
        // A missing WHERE clause means the SET text runs to the end and the suffix is simply
        // appended.
        if (whereIndex == -1) whereIndex = sql.length();
        final boolean hasSetClause = !sql.substring(setIndex + "SET ".length(), whereIndex).trim().isEmpty();

        // Cached so it only has to be constructed once,
        // Not for every update.
        if (updateModificationTimeSql == null)
            updateModificationTimeSql = getUpdateModificationTimeSql(connection);

        final String suffix;
        if (hasSetClause)
            suffix = "[, " + updateModificationTimeSql + "][, localModificationTime=?][, localAvailableTime=?]";
        else
            suffix = "[" + updateModificationTimeSql + " ],[localModificationTime=? ][localAvailableTime=? ]";

        if (whereIndex == sql.length())
            return sql + suffix;
        else
            return sql.substring(0, whereIndex) + suffix + " " + sql.substring(whereIndex);
    }

    /**
     * Without VALUES, everything after the first ')' is dropped and the time fragments are placed
     * inside the column list. For example, "INSERT INTO T(a)" becomes "INSERT INTO T(a[,
     * creationTime][, modificationTime][, localModificationTime][, localAvailableTime])". An empty
     * list "T()" loses its leading comma through the replace. The statement must contain a ')'.
     */
    private static String applyInsert(String sql) {
        if (sql.contains("VALUES")) {
            return enableObsoleteArchiveImport? manipulateOldArchiveInsertSql(sql): sql;
        } else {
            final int endPosition = sql.indexOf(')');
            return (sql.substring(0, endPosition) +
                    "[, creationTime][, modificationTime][, localModificationTime][, localAvailableTime])"
            ).replace("([,", "([");
        }
    }

    /**
     * The five listed tables get fixed statements that ignore the incoming column list; their
     * parameter order is defined here, not by the caller.
     */
    private static String manipulateOldArchiveInsertSql(String sql) {
    	
    	// Manually prepare specific insert sql that occur during obsolete import
    	if (sql.startsWith("INSERT INTO SystemActivities")) {    
			return "INSERT INTO SystemActivities (taskRunId,taskRunType,localModificationTime, creationTime, modificationTime, expiryTime) VALUES(?,?,?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)";
    	} else if (sql.startsWith("INSERT INTO TaskRuns")) { 
			return "INSERT INTO TaskRuns(taskID, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, expiryTime, modificationTime, localModificationTime,scheduledDispatchTime, taskRunId, creationTime, terminateRequested) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 0)";
    	} else if (sql.startsWith("INSERT INTO ModuleInstanceRuns")) { 
    		return "INSERT INTO ModuleInstanceRuns (creationTime, localModificationTime, previousTaskRunId, moduleInstanceId, taskRunId, expiryTime, modificationTime) VALUES(?,?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
    	} else if (sql.startsWith("INSERT INTO TaskRunCompletions")) { 
    		return "INSERT INTO TaskRunCompletions (taskRunCompletionStatus, taskRunCompletionTime, modificationTime, taskRunProperties, localModificationTime, taskRunId, creationTime, expiryTime) VALUES(?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
    	} else if (sql.startsWith("INSERT INTO WhatIfScenarios")) { 
    		return "INSERT INTO WhatIfScenarios (description, creationTaskRunId, creationTime, whatIfConfig, localModificationTime, visible, persistent, expiryTime, name, pendingDeletion, modificationTime, whatIfId, userDefinedId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?, 'OBSOLETE_ARCHIVE')";
    	}
    	
    	// Otherwise rewrite the obsolete column names and add the missing time columns
        String result = sql.replace("  ", " ").replace("  ", " ");
        result = result.replace("logCreationTime", "[creationTime][logCreationTime]").replace("logType", "[synchLevel][logType]");
	    result = result.replace("localAvailableTime", "localModificationTime");
        // Matching is case-sensitive, so localModificationTime does not count as modificationTime.
        // When only one of the two columns is present, the other is added; when neither is
        // present, both are added. Every "?)" receives the CURRENT_TIMESTAMP values. For example,
        // "INSERT INTO T (a) VALUES (?)" becomes "INSERT INTO T (a, creationTime,
        // modificationTime) VALUES (?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)".
        if (result.contains("creationTime") || result.contains("modificationTime")) {
	        if (!result.contains("modificationTime")) {
	       		result = result.replace(") VALUES", ", modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
	        } else if (!result.contains("creationTime")) {
	        	result = result.replace(") VALUES", ", creationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
	        }
        } else {
        	result = result.replace(") VALUES", ", creationTime, modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)"); 
        }
        return result;
    }

}
