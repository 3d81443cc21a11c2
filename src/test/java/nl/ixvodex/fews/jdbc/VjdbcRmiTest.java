/*
 * Tests database access on Derby databases made in a temporary folder, one database per test under
 * its own name. The first test serves a database as "FewsDatabase" through vjdbc's RMI
 * ConnectionServer in this JVM and reads it with VjdbcExtendedDataSource. It then checks three
 * failing cases: an unknown connection id, a missing table and a servlet URL. The other two tests
 * use DerbyExtendedDataSource directly, for plain statements, batches and multi-statement text,
 * and for single-value reads of SQL NULL. FewsDatabaseDriver's data source is static, so it must
 * be set before the server opens its first connection.
 */
package nl.ixvodex.fews.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import de.simplicit.vjdbc.VirtualDriver;
import de.simplicit.vjdbc.server.config.ConnectionConfiguration;
import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;
import de.simplicit.vjdbc.server.rmi.ConnectionServer;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.UrlUserPassword;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server side serves the local Derby database as "FewsDatabase" through FewsDatabaseDriver (as
 * FewsJdbcServer.run configures it) on a localhost RMI registry; the client reads its rows through
 * VjdbcExtendedDataSource.
 */
class VjdbcRmiTest {
    @TempDir
    File dir;

    @Test
    void clientReadsRowsOverRmi() throws Exception {
        // The database is made and filled with plain JDBC first, so the served side only reads
        // existing rows.
        File db = new File(dir, "local");
        Class.forName(DerbyExtendedDataSource.class.getName()); // sends Derby's log nowhere before the engine boots
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Locations (id VARCHAR(20), x INT)");
            s.execute("INSERT INTO Locations VALUES ('a', 1), ('b', 2)");
        }
        // A static setting on the driver, with a pool of two connections, from which the served
        // connections are taken.
        FewsDatabaseDriver.setDataSource(new DerbyExtendedDataSource.Builder().setDir(db).setConnectionCount(2).create());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        VJdbcConfiguration config = new VJdbcConfiguration();
        ConnectionConfiguration connection = new ConnectionConfiguration();
        // The driver is named by class name, and the id "FewsDatabase" is the part after the comma
        // in the client URL.
        connection.setDriver("nl.ixvodex.fews.jdbc.FewsDatabaseDriver");
        connection.setId("FewsDatabase");
        connection.setUrl("jdbc:fewsDatabase");
        connection.setConnectionPooling(false);
        config.addConnection(connection);
        RmiConfiguration rmi = new RmiConfiguration();
        rmi.setRegistryPort(port);
        config.setRmiConfiguration(rmi);
        // The configuration is installed before serve is called, so the server starts with this
        // connection and registry port.
        VJdbcConfiguration.init(config);
        new ConnectionServer().serve();

        String url = "jdbc:vjdbc:rmi://localhost:" + port + "/VJdbc,FewsDatabase";
        VjdbcExtendedDataSource client = new VjdbcExtendedDataSource(new UrlUserPassword(url), "test",
                new FewsRemoteDatabaseServerTime(), null, (con, sql) -> sql, 2, false, false, null, null);
        List<String> rows = new ArrayList<>();
        try (ExtendedConnection con = client.getConnection()) {
            // The parameter is bound to 0, so both rows (x = 1 and 2) pass; ORDER BY id fixes the
            // order a, b.
            con.executeQuery("SELECT id, x FROM Locations WHERE x > ? ORDER BY id", ps -> ps.setInt(1, 0),
                    rs -> { while (rs.next()) rows.add(rs.getString(1) + "=" + rs.getInt(2)); });
        }
        assertEquals(List.of("a=1", "b=2"), rows);
        // At least the connection used above has been counted by the driver.
        assertTrue(FewsDatabaseDriver.getClientConnectionCount() >= 1);

        // error paths: an unknown connection id, a bad query and the servlet transport
        SQLException unknown = assertThrows(SQLException.class,
                () -> new VirtualDriver().connect("jdbc:vjdbc:rmi://localhost:" + port + "/VJdbc,Other", new Properties()));
        // A connection id missing from the configuration is refused with a message naming it.
        assertTrue(unknown.getMessage().contains("No connection 'Other'"), unknown.getMessage());
        try (Connection raw = new VirtualDriver().connect(url, new Properties()); Statement s = raw.createStatement()) {
            // A query on a missing table must reach the client as an SQLException.
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Missing"));
        }
        // No servlet server runs on localhost, so connecting through the servlet transport must
        // fail.
        assertThrows(SQLException.class, () -> new VirtualDriver().connect("jdbc:vjdbc:servlet:https://localhost/x,FewsDatabase", new Properties()));
    }

    /** Plain statements on the served database: an update has no result set, a table made from a query, a batch of SQL strings. */
    @Test
    void plainStatementsOnTheServedDatabase() throws Exception {
        File db = new File(dir, "plain");
        Class.forName(DerbyExtendedDataSource.class.getName());
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Locations (id VARCHAR(20), x INT)");
            s.execute("INSERT INTO Locations VALUES ('a', 1), ('b', 2)");
        }
        try (DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource.Builder().setDir(db).setConnectionCount(2).create();
             ExtendedConnection con = dataSource.getConnection(); Statement s = con.createStatement()) {
            // execute returns false when the result is an update count, and then there is no
            // result set.
            assertFalse(s.execute("UPDATE Locations SET x = 3 WHERE id = 'a'"));
            assertNull(s.getResultSet());
            // WITH NO DATA copies the columns of Locations but none of its rows.
            assertFalse(s.execute("CREATE TABLE Copy AS SELECT * FROM Locations WITH NO DATA"));
            s.addBatch("INSERT INTO Copy (id, x) VALUES ('c', 3)");
            s.addBatch("INSERT INTO Copy (id, x) VALUES ('d', 4)");
            // Each insert in the batch adds one row, hence one count of 1 per statement.
            assertArrayEquals(new int[]{1, 1}, s.executeBatch());
            // three statements in one text, the last one without a closing ';'
            s.execute("INSERT INTO Copy (id, x) VALUES ('e', 5); INSERT INTO Copy (id, x) VALUES ('f', 6); INSERT INTO Copy (id, x) VALUES ('g', 7)");
            // Two rows from the batch plus three from the combined text give 5, which shows that
            // all three statements ran.
            assertEquals(5, con.getInt("SELECT COUNT(*) FROM Copy"));
        }
    }

    /** getInt and getLong refuse a SQL NULL column like a missing row instead of returning 0. */
    @Test
    void singleValueOfNullColumnIsRefused() throws Exception {
        File db = new File(dir, "nulls");
        Class.forName(DerbyExtendedDataSource.class.getName());
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true");
             Statement s = c.createStatement()) {
            // One row holding NULL in both an INT and a BIGINT column.
            s.execute("CREATE TABLE Nulls (x INT, y BIGINT)");
            s.execute("INSERT INTO Nulls VALUES (NULL, NULL)");
        }
        try (DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource.Builder().setDir(db).setConnectionCount(2).create();
             ExtendedConnection con = dataSource.getConnection()) {
            assertThrows(SQLException.class, () -> con.getInt("SELECT x FROM Nulls"));
            assertThrows(SQLException.class, () -> con.getLong("SELECT y FROM Nulls"));
        }
    }
}
