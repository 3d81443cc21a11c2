/*
 * Tests the JDBC server end to end on a copy of the test region. A separate JVM first runs the
 * import workflow to fill the region's store, then another JVM runs FewsJdbcServer's main on a
 * free localhost port, and the test queries it through vjdbc over RMI. It checks both served
 * connection ids, WHERE clause handling on a configuration table, reuse of a prepared statement
 * and two error messages. It then checks that a second server on the same port exits with a
 * non-zero code. The server process sits in a field so the after-each hook can kill it whatever
 * the outcome.
 */
package nl.ixvodex.fews.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import de.simplicit.vjdbc.VirtualDriver;
import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts FewsJdbcServer's main (a JVM of its own) on a copy of the explorer's test region whose
 * workflow ImportObserved has filled the local data store (WorkflowRunnerImportTest's main), and
 * reads the store with SQL through the project's vjdbc driver on localhost.
 */
class FewsJdbcServerTest {
    /**
     * The child JVMs run with the same Java installation as the test itself.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * Passing the test's own class path lets the child JVMs load both the server and the import
     * test's main class.
     */
    private static final String CLASS_PATH = System.getProperty("java.class.path");

    @TempDir
    Path dir;

    /**
     * Null until the server is started; the import run and the second server are not kept here, so
     * they are ended inside the test.
     */
    private Process server;

    @AfterEach
    void stop() {
        // The server does not end by itself, so it is killed; the null check covers a test that
        // failed before starting it.
        if (server != null) server.destroyForcibly();
    }

    @Test
    void servesTheTimeSeriesOfTheRegion() throws Exception {
        Path region = GuiDriver.copyRegion(dir);
        Files.createDirectories(region.resolve("ColdStates"));
        int port;
        // Port 0 makes the system pick a free port; the socket is closed again at once so that the
        // server can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The leading newline puts the key on its own line even when the copied file does not end
        // with a newline.
        Files.writeString(region.resolve("global.properties"), "\nJdbcServerPort=" + port + "\n", StandardOpenOption.APPEND);
        Process importRun = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), "ImportObserved", "1768024800000").directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("import.out").toFile()).start();
        // The import must exit with code 0; its captured output becomes the failure message.
        assertEquals(0, importRun.waitFor(), Files.readString(dir.resolve("import.out")));

        File out = dir.resolve("server.out").toFile();
        server = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, FewsJdbcServer.class.getName(), region.toString()).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Polls every 100 ms, at most 600 times (about a minute), for the start line; ISO-8859-1
        // maps every byte to a character, so reading half-written output cannot fail on decoding.
        for (int i = 0; i < 600 && !Files.readString(out.toPath(), StandardCharsets.ISO_8859_1).contains("JDBC server started"); i++) {
            // A server that died while starting fails at once, with its output, instead of after
            // the full wait.
            assertTrue(server.isAlive(), Files.readString(out.toPath(), StandardCharsets.ISO_8859_1));
            Thread.sleep(100);
        }

        // the second connection reads the store's own tables; closing it leaves the store's database up for the first
        try (Connection connection = new VirtualDriver().connect("jdbc:vjdbc:rmi://localhost:" + port + "/VJdbc,FewsDatabase", new Properties());
             ResultSet rs = connection.createStatement().executeQuery("SELECT moduleInstanceId, parameterId FROM TimeSeries")) {
            assertTrue(rs.next());
            // Only the first row is checked: it must belong to the import workflow and the
            // observed water level parameter.
            assertEquals("ImportObserved H.obs", rs.getString(1) + " " + rs.getString(2));
        }

        try (Connection connection = new VirtualDriver().connect("jdbc:vjdbc:rmi://localhost:" + port + "/VJdbc,FewsDataStore", new Properties());
             Statement statement = connection.createStatement()) {
            List<String> values = new ArrayList<>();
            // Each row becomes "instant value", so the list below checks time and value together
            // and in order.
            try (ResultSet rs = statement.executeQuery("SELECT * FROM TimeSeries WHERE filterId = 'Observed' AND parameterId = 'H.obs'"
                    + " AND locationId = 'H-1002' AND time BETWEEN '2026-01-10 00:00:00' AND '2026-01-10 06:00:00'")) {
                while (rs.next()) values.add(rs.getTimestamp("TIME").toInstant() + " " + rs.getFloat("VALUE"));
            }
            // Six hourly values rising by 0.05 per step, from 0.85 up to 1.1.
            assertEquals(List.of("2026-01-10T00:00:00Z 0.85", "2026-01-10T01:00:00Z 0.9", "2026-01-10T02:00:00Z 0.95",
                    "2026-01-10T03:00:00Z 1.0", "2026-01-10T04:00:00Z 1.05", "2026-01-10T05:00:00Z 1.1"), values);

            // the where clause of a configuration table: LIKE and a number comparison
            List<String> ids = new ArrayList<>();
            // The underscore in LIKE matches exactly one character; of the ids it matches in this
            // region, only H-1002 and H-1003 also have x above 5.15.
            try (ResultSet rs = statement.executeQuery("SELECT * FROM Locations WHERE id LIKE 'H-100_' AND x > 5.15")) {
                while (rs.next()) ids.add(rs.getString("ID"));
            }
            assertEquals(List.of("H-1002", "H-1003"), ids);
            // a negative number keeps its sign; OR then AND applies the AND to both
            ids.clear();
            // Only H-1003 is expected, which fits the grouping ((x > -1 AND id = 'H-1001') OR id =
            // 'H-1003') AND x > 5.15: H-1001 then fails x > 5.15, as in the LIKE query above.
            try (ResultSet rs = statement.executeQuery("SELECT * FROM Locations WHERE x > -1 AND id = 'H-1001' OR id = 'H-1003' AND x > 5.15")) {
                while (rs.next()) ids.add(rs.getString("ID"));
            }
            assertEquals(List.of("H-1003"), ids);

            // a prepared statement is used again after clearParameters
            try (PreparedStatement prepared = connection.prepareStatement("SELECT * FROM Locations WHERE id = ?")) {
                // The same prepared statement runs twice, each time with a different id bound to
                // its one parameter.
                for (String id : List.of("H-1002", "H-1003")) {
                    prepared.clearParameters();
                    prepared.setString(1, id);
                    try (ResultSet rs = prepared.executeQuery()) {
                        assertTrue(rs.next());
                        assertEquals(id, rs.getString("ID"));
                    }
                }
            }

            // The unknown column is named in upper case in the error message.
            SQLException unknown = assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM Locations WHERE height > 1"));
            assertTrue(unknown.getMessage().contains("HEIGHT"), unknown.getMessage());
            // IS NULL must be refused with a message rather than returning rows.
            SQLException operator = assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM Locations WHERE x IS NULL"));
            assertTrue(operator.getMessage().contains("not supported"), operator.getMessage());
        }

        // a second server whose port is taken by the first ends its process
        Path secondRegion = GuiDriver.copyRegion(Files.createDirectory(dir.resolve("second")));
        Files.createDirectories(secondRegion.resolve("ColdStates"));
        Files.writeString(secondRegion.resolve("global.properties"), "\nJdbcServerPort=" + port + "\n", StandardOpenOption.APPEND);
        Process second = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, FewsJdbcServer.class.getName(), secondRegion.toString())
                .directory(secondRegion.getParent().toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("second.out").toFile()).start();
        // Waits up to three minutes; the && keeps exitValue from being called on a process that
        // has not ended, where it would throw.
        boolean ended = second.waitFor(180, TimeUnit.SECONDS);
        second.destroyForcibly();
        assertTrue(ended && second.exitValue() != 0, Files.readString(dir.resolve("second.out"), StandardCharsets.ISO_8859_1));
    }
}
