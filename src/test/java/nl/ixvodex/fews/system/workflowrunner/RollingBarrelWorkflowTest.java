package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * RollingBarrel (after ImportObserved): the rolling barrel module removes the series whose expiry time lies in the past
 * (set back in the store) and keeps the others.
 */
class RollingBarrelWorkflowTest extends WorkflowTestSupport {
    @Test
    void rollingBarrelRemovesExpiredSeries() throws Exception {
        run("ImportObserved");
        run("RollingBarrel");
        assertEquals(List.of("1"), query("SELECT COUNT(*) FROM TimeSeries"));

        File store = new File(regionDir, "localDataStore/local.derby");
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            assertEquals(1, connection.createStatement().executeUpdate("UPDATE TimeSeries SET expiryTime = TIMESTAMP('2026-01-11 00:00:00')"));
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        String out = run("RollingBarrel");
        assertEquals(List.of("0"), query("SELECT COUNT(*) FROM TimeSeries"), out);
    }
}
