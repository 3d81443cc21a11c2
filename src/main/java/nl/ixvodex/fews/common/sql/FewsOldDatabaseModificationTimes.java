/*
 * Supplies table modification times when the TableLocalModificationTimes table is missing, keeping
 * them only in memory by upper-cased table name. Embedded writable data sources fail instead.
 * Otherwise a warning is logged once and the later of the locally touched time and a
 * DateUtils.floorTime clock value is returned.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class FewsOldDatabaseModificationTimes {

    private static final Logger log = LogManager.getLogger();

    /**
     * Keys are upper-cased so lookups ignore case, and values are only ever raised.
     */
    private final Map<String, Long> localModificationTimes = new HashMap<>();
    /**
     * Ensures the missing-table warning is logged only once rather than on every lookup.
     */
    private volatile boolean tableMissingWarningLogged = false;

    public long getModificationTime(final ExtendedConnection connection, final String tableName) throws SQLException {
        ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        // An embedded, writable data source cannot work without the real table, so it throws.
        boolean critical = dataSource.isEmbedded() && !dataSource.isReadOnly();
        if (critical) throw new SQLException("TableLocalModificationTimes table not found");

        if (!tableMissingWarningLogged) log.warn("TableLocalModificationTimes table not found");
        tableMissingWarningLogged = true;
        final String tabName = tableName.toUpperCase();
        // Long.MIN_VALUE makes untouched tables return the clock value; e.g. a touched time of
        // 10000 against a clock value of 8000 returns 10000.
        return Math.max(localModificationTimes.getOrDefault(tabName, Long.MIN_VALUE), DateUtils.floorTime(System.currentTimeMillis(), 0, 4000));
    }

    public void touchTableModificationTime(final ExtendedConnection connection, final String tableName) throws SQLException {
        final long now = ObjectUtils.ignoreCloseable(connection.getDataSource()).getCurrentServerTime();
        final String upperCaseTableName = tableName.toUpperCase();
        // Existing entries get the server time, or one more than the old value if that is later:
        // old 1000 with now 1000 gives 1001, with now 1500 gives 1500. putIfAbsent then only adds
        // new tables.
        localModificationTimes.computeIfPresent(upperCaseTableName, (t, oldTime) -> Math.max(now, oldTime + 1));
        localModificationTimes.putIfAbsent(upperCaseTableName, now);
    }
}
