/*
 * Builds one SELECT statement over the Reports table, optionally narrowed by module instance id.
 * The Builder collects ids to exclude and ids to include, and build hands it to the private
 * constructor. The constructor appends at most one WHERE condition and stores the finished string.
 * getSql then returns that string.
 */
package nl.ixvodex.fews.common.tables;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ReportsTableSql {
    private static final Logger log = LogManager.getLogger();
    public static final String selectAll = "SELECT reportId, taskRunId, moduleInstanceId, blob, creationTime, expiryTime, " +
            "[localModificationTime]" + "[localAvailableTime]" +
            " FROM Reports";

    private final String sql;

    private ReportsTableSql(ReportsTableSql.Builder builder) {
        final StringBuilder sql = new StringBuilder(selectAll);
        final ArrayList<String> args = new ArrayList<>();
        // Holds the keyword for the next condition: WHERE before the first one and AND after it.
        String operator = " WHERE";
        // Exclusions win: when both lists have entries, the include list is ignored. When both are
        // empty, no WHERE clause is added.
        if (builder.excludeModuleInstanceId.size() > 0) {
            sql.append(operator);
            operator = " AND";
            sql.append(" moduleInstanceId NOT IN (");
            addToList(builder.excludeModuleInstanceId, sql);
            sql.append(')');
        } else if (builder.includeModuleInstanceId.size() > 0) {
            sql.append(operator);
            operator = " AND";
            sql.append(" moduleInstanceId IN (");
            addToList(builder.includeModuleInstanceId, sql);
            sql.append(')');
        }

        this.sql = sql.toString();
    }

    /**
     * Writes the values as comma-separated quoted literals, so ["a", "o'b"] becomes 'a','o''b'. A
     * null entry is appended as the text null inside quotes.
     */
    private void addToList(ArrayList<String> listStrings, StringBuilder sql) {
        boolean first = true;
        for (String name : listStrings) {
            if (first) first = false;
            else sql.append(',');
            sql.append("'");
            // quotes inside the value are doubled so they stay part of the SQL string literal
            sql.append(name == null ? null : name.replace("'", "''"));
            sql.append("'");
        }
    }

    public String getSql() {
        return sql;
    }

    /**
     * Each list keeps duplicates and insertion order, and both are read only when build runs.
     * Calling build again on the same Builder gives a query with every id added so far.
     */
    public static class Builder {
        private ArrayList<String> excludeModuleInstanceId = new ArrayList<>();
        private ArrayList<String> includeModuleInstanceId = new ArrayList<>();

        public Builder addExcludeModuleInstanceId(String moduleInstanceId) {
            excludeModuleInstanceId.add(moduleInstanceId);
            return this;
        }

        public Builder addIncludeModuleInstanceId(String moduleInstanceId) {
            includeModuleInstanceId.add(moduleInstanceId);
            return this;
        }

        public ReportsTableSql build() {
            return new ReportsTableSql(this);
        }
    }
}
