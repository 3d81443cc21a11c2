/*
 * Checks that FewsInstance, given a region whose global.properties asks for a Derby local store,
 * creates that store with its one-row bookkeeping tables filled and its data tables empty, and
 * that a second createDataSource on the same region reopens it without changing that state. It
 * also checks that ForecastsTable finds a forecast only by its exact task run id.
 */
package nl.ixvodex.fews.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.tables.ForecastsTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTable;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;

/**
 * A region with localDatastoreFormat=derby gets a local Derby store from FewsInstance, as the
 * explorer opens it, and a second start opens the same store again. FewsInstance keeps static
 * state and takes the region's "running" lock, so this is the one test that starts it.
 */
class FewsInstanceLocalDataStoreTest {
    @TempDir
    Path regionDir;

    /**
     * Returns the row count of the named table. COUNT(*) always yields exactly one row, hence the
     * assertTrue on next(). The name is concatenated into the SQL, so callers pass only fixed
     * table names. The connection is closed in finally whether or not the query or assertion
     * throws.
     */
    private static int count(ExtendedDataSource dataSource, String table) throws Exception {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedResultSet resultSet = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            assertTrue(resultSet.next());
            int res = resultSet.getInt(1);
            resultSet.close();
            return res;
        } finally {
            connection.close();
        }
    }

    @Test
    void derbyRegionOpensItsLocalDataStoreTwice() throws Exception {
        // Only this one property is written before init, so the Derby format comes from this file.
        // init runs before createDataSource and getLocalDataStoreDir, which both go through
        // FewsInstance's static state.
        Files.writeString(regionDir.resolve("global.properties"), "localDatastoreFormat=derby\n");
        FewsInstance.init(regionDir.toFile());

        ExtendedDataSource first = FewsInstance.createDataSource();
        assertEquals("derby", first.getDatabaseTypeName());
        assertTrue(new File(FewsInstance.getLocalDataStoreDir(), "local.derby").isDirectory());
        // A new store holds one row in each of these two tables, while every data table in the
        // loop below starts with zero rows.
        assertEquals(1, count(first, "LastDatabaseConnection"));
        assertEquals(1, count(first, "DatabaseCreateTime"));
        for (String table : new String[] {"TimeSeries", "LogEntries", "TaskRuns", "ModuleInstanceRuns", "WarmStates", "ColdStates", "DefaultColdStates"})
            assertEquals(0, count(first, table), table);
        // On a new store both id sources start at 0.
        assertEquals(0, new LocalIntIdManager(first).getNewLocalIntId());
        assertEquals(0, new LogEntriesTable(first).newLogId("none"));
        // The first source is closed before the second start, so that start reopens the store
        // already on disk.
        first.close();

        // The script runs again on the existing store and leaves its one-row tables as they are.
        ExtendedDataSource second = FewsInstance.createDataSource();
        try {
            assertEquals(1, count(second, "LastDatabaseConnection"));
            assertEquals(1, count(second, "DatabaseCreateTime"));
            // The reopened store gives 0 again, the same first id as before.
            assertEquals(0, new LocalIntIdManager(second).getNewLocalIntId());
        } finally {
            second.close();
        }
    }

    @Test
    void forecastIdWithUnderscoreDoesNotMatchOtherId() throws Exception {
        // A bare Derby database holding only a hand-made Forecasts table, so ForecastsTable is
        // tested without the full local store script.
        DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource.Builder().setDir(regionDir.resolve("forecasts").toFile())
                .setCreateIfNotExist(true).create();
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                connection.createStatement().execute("CREATE TABLE Forecasts (taskRunId VARCHAR(64) NOT NULL PRIMARY KEY, expiryTime TIMESTAMP, localAvailableTime TIMESTAMP)");
                connection.createStatement().execute("INSERT INTO Forecasts (taskRunId) VALUES ('MC00:123')");
                // The row is committed before ForecastsTable queries it through its own
                // connection.
                connection.commit();
            } finally {
                connection.close();
            }
            ForecastsTable table = new ForecastsTable(dataSource);
            assertTrue(table.isForecastAvailable("MC00:123"));
            // In an SQL LIKE pattern '_' matches any one character, so MC00_123 would match
            // MC00:123 there; this assert requires an exact comparison.
            assertFalse(table.isForecastAvailable("MC00_123"));
        } finally {
            dataSource.close();
        }
    }
}
