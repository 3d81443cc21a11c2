/*
 * Tests the MC data layer against a real PostgreSQL server that all tests of the class share.
 * Before all tests, it starts the server, runs the log data schema script and writes an MC config
 * into a temp home that points at the server. Most tests open a DataRequestContext on that config,
 * insert LogData entries built from logentry XML through LogDataManipulater and select them again
 * with dataselect documents. Others cover SQL errors inside a transaction, the database time under
 * a non-UTC default zone, the MCDataSource pool and the session settings of a new connection. The
 * database is never reset, so each test uses its own task run ids.
 */
package nl.ixvodex.fews.master.data.logdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.logging.EmptyLogger;
import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.data.dataaccess.ConnectionFactory;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.JdbcDialect;
import nl.ixvodex.fews.master.data.dataaccess.MCDataSource;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The MC database access on PostgreSQL: log entries received from a forecasting shell are stored
 * and selected again through the request context's database connection.
 */
class LogDataPostgresTest {
    /**
     * Started once for the class and closed after all tests.
     */
    private static PostgresServer server;

    /**
     * Static, so the dir already exists in BeforeAll and lasts for the whole class.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        server = new PostgresServer();
        server.runScript(new String(LogDataPostgresTest.class.getResourceAsStream(
                "/nl/ixvodex/fews/master/data/logdata-postgresql.sql").readAllBytes(), StandardCharsets.UTF_8));
        // The connection gives the server's URL and USER with no password, which the trust setup
        // of the server accepts.
        Files.writeString(home.resolve("fews.master.mc.conf"), "<fews-master-config mcid=\"MC01\">\n"
                + " <jndicontext factory=\"\"/>\n"
                + " <database driverclass=\"org.postgresql.Driver\">\n"
                + "  <connection string=\"" + server.getUrl() + "\" userid=\"" + PostgresServer.USER + "\"/>\n"
                + " </database>\n</fews-master-config>\n");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // The server is null when its start failed, and then there is nothing to close.
        if (server != null) server.close();
    }

    private static DataRequestContext openContext() throws Exception {
        ProcessContext process = new ProcessContext(home.resolve("fews.master.mc.conf").toString(), null);
        // The anonymous subclass logs nothing and sends no heartbeats.
        return new DataRequestContext(process, Source.newMCSource("MC01", "LogSynchroniser")) {
            public Logger getLogger() throws nl.ixvodex.fews.master.common.root.MCException {
                return new EmptyLogger();
            }

            public void doHeartbeat() {
            }
        };
    }

    /**
     * Builds an entry as a forecasting shell sends it: the attributes sit on a logentry element
     * and the message is set afterwards as LOB characters. taskrunid and logentryid together form
     * the key used by the primarykey select.
     */
    private static LogData entry(String taskRunId, int id, int level, String time, String message) throws Exception {
        Document doc = XMLUtils.parseXML(new StringReader("<logentry taskrunid=\"" + taskRunId + "\" logentryid=\"" + id
                + "\" loglevel=\"" + level + "\" logtype=\"0\" sysacttype=\"FS\" creationtime=\"" + time + "\"/>"));
        LogData data = new LogData(doc.getDocumentElement(), true);
        data.setLobData(message.toCharArray());
        return data;
    }

    private static Document select(String conditions) {
        // The conditions follow the recordtype element LogEntries inside one dataselect.
        return XMLUtils.parseXML(new StringReader("<dataselect><recordtype type=\"LogEntries\"/>" + conditions + "</dataselect>"));
    }

    @Test
    void storesAndSelectsLogEntries() throws Exception {
        DataRequestContext context = openContext();
        try {
            DatabaseConnection db = context.getDBConnection();
            LogDataManipulater manipulater = new LogDataManipulater();
            List<SynchData> entries = List.of(
                    entry("TR1", 1, 1, "2026-03-01T10:00:00.000+00:00", "Import started"),
                    entry("TR1", 2, 3, "2026-03-01T10:05:00.000+01:00", "Import failed: no data"),
                    entry("TR2", 1, 4, "2026-03-01T11:00:00.000+00:00", "Workflow aborted"));
            List<ProblemRecord> problems = new ArrayList<>();
            // problems collects the entries that could not be stored, and the test expects none.
            manipulater.insertMultiple(entries, db, false, problems, true);
            assertEquals(List.of(), problems);
            // Three entries from two task runs give two SystemActivities rows, so there is one row
            // per task run.
            assertEquals(2L, ((Number) db.executeQueryOneRow("SELECT COUNT(*) FROM SystemActivities WHERE taskRunId IN ('TR1', 'TR2')")[0]).longValue());

            // Of the levels 1, 3 and 4 stored, the entries at 3 and 4 come back, so the threshold
            // 3 is included.
            List<LogData> severe = manipulater.getFromDatabase(select("<loglevel moreseverethan=\"3\"/>"), db).getAllResults();
            assertEquals(2, severe.size());
            LogData failed = severe.stream().filter(d -> d.getTaskRunId().equals("TR1")).findFirst().orElseThrow();
            assertEquals("Import failed: no data", failed.getLogMessage());
            // A creation time of 10:05 at +01:00 comes back as 09:05 at +00:00, so it is stored as
            // an instant and becomes the last modification time.
            assertEquals("2026-03-01T09:05:00.000+00:00", StringUtils.formatTime(failed.getLastModification()));

            List<LogData> byKey = manipulater.getFromDatabase(
                    select("<primarykey taskrunid=\"TR1\" logentryid=\"1\"/>"), db).getAllResults();
            assertEquals(1, byKey.size());
            assertEquals("Import started", byKey.get(0).getLogMessage());
        } finally {
            context.close();
        }
    }

    @Test
    void keepsTheNewerOfTwoCopiesOfAnEntry() throws Exception {
        DataRequestContext context = openContext();
        try {
            DatabaseConnection db = context.getDBConnection();
            LogDataManipulater manipulater = new LogDataManipulater();
            // The problems list may be null here, as these calls show.
            manipulater.insertMultiple(List.of(entry("TR3", 1, 2, "2026-03-02T10:00:00.000+00:00", "first")), db, false, null, true);
            // An older copy leaves the stored entry alone, a newer one replaces it.
            manipulater.insertMultiple(List.of(entry("TR3", 1, 2, "2026-03-02T09:00:00.000+00:00", "older")), db, false, null, true);
            assertEquals("first", only(manipulater, db, "TR3").getLogMessage());
            manipulater.insertMultiple(List.of(entry("TR3", 1, 2, "2026-03-02T11:00:00.000+00:00", "newer")), db, false, null, true);
            assertEquals("newer", only(manipulater, db, "TR3").getLogMessage());
        } finally {
            context.close();
        }
    }

    @Test
    void storesAndReadsAnEntryWithoutMessage() throws Exception {
        DataRequestContext context = openContext();
        try {
            DatabaseConnection db = context.getDBConnection();
            LogDataManipulater manipulater = new LogDataManipulater();
            LogData data = entry("TR4", 1, 2, "2026-03-03T10:00:00.000+00:00", "");
            // The entry is stored with no LOB at all; it must read back with LOB size 0, and
            // markEventAsProcessed must still work on it.
            data.setLobData(null);
            List<ProblemRecord> problems = new ArrayList<>();
            manipulater.insertMultiple(List.of(data), db, false, problems, true);
            assertEquals(List.of(), problems);
            assertEquals(0, only(manipulater, db, "TR4").getLobSize());
            only(manipulater, db, "TR4").markEventAsProcessed(db);
        } finally {
            context.close();
        }
    }

    @Test
    void anSqlErrorInATransactionIsADatabaseErrorNotALostConnection() throws Exception {
        DataRequestContext context = openContext();
        try {
            DatabaseConnection db = context.getDBConnection();
            // The same task run id, type and time are inserted twice in one transaction, and the
            // test expects the second insert to raise MCUnavailableException.
            Object[] activity = {"TR5", "FS", new Date()};
            db.beginTransaction();
            try {
                db.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)", activity);
                assertThrows(MCUnavailableException.class, () -> db.executeStatement(
                        "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)", activity));
            } finally {
                // endTransaction in finally ends the failed transaction before the context is
                // closed.
                db.endTransaction();
            }
        } finally {
            context.close();
        }
    }

    @Test
    void theDatabaseTimeIsNowWhateverTheDefaultZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a time read through the default zone would be hours
        // off; the test allows one minute.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        DataRequestContext context = openContext();
        try {
            assertTrue(Math.abs(context.getDBConnection().getDatabaseTime().getTime() - System.currentTimeMillis()) < 60000L);
        } finally {
            context.close();
            // The default zone holds for the whole JVM, so it is restored even when the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    private static LogData only(LogDataManipulater manipulater, DatabaseConnection db, String taskRunId) throws Exception {
        // Fails the test unless exactly one entry has that task run id.
        List<LogData> res = manipulater.getFromDatabase(select("<taskrunid taskrunid=\"" + taskRunId + "\"/>"), db).getAllResults();
        assertEquals(1, res.size());
        return res.get(0);
    }

    @Test
    void poolHandsBackClosedConnectionsAndRefusesToCloseWithOnesInUse() throws Exception {
        ConnectionFactory factory = new ConnectionFactory("test", JdbcDialect.POSTGRESQL, server.getUrl(), PostgresServer.USER, "", 10000L);
        MCDataSource pool = new MCDataSource("mc", factory, 1, 200L, true, false);
        Connection first = pool.getConnection();
        // The only connection is in use, so a second caller waits and then gives up.
        assertThrows(RuntimeException.class, pool::getConnection);
        first.close();
        Connection again = pool.getConnection();
        // close on a pooled connection gives it back to the pool, so the next request hands out
        // the same object.
        assertSame(first, again);
        // The connection handed back still works against the database.
        assertTrue(new DatabaseConnection(again).getDatabaseTime() != null);
        // The pool refuses to close while a connection it handed out is still in use.
        assertThrows(RuntimeException.class, pool::close);
    }

    @Test
    void aNewConnectionKeepsItsSettingsAfterAFirstRollback() throws Exception {
        try (Connection connection = new ConnectionFactory("test", JdbcDialect.POSTGRESQL, server.getUrl(), PostgresServer.USER, "", 10000L).getConnection()) {
            // The rollback comes straight after opening, before any statement; the SHOW queries
            // then check that the session settings of the factory, time zone UTC and
            // synchronous_commit off, are still in place.
            connection.rollback();
            DatabaseConnection db = new DatabaseConnection(connection);
            // Text values come back as char arrays, hence String.valueOf on the char[].
            assertEquals("UTC", String.valueOf((char[]) db.executeQueryOneRow("SHOW TIMEZONE")[0]));
            assertEquals("off", String.valueOf((char[]) db.executeQueryOneRow("SHOW synchronous_commit")[0]));
        }
    }
}
