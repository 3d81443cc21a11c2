/*
 * Runs MCRecoveryTool, directly or through McTools, as separate programs against one PostgreSQL
 * test database prepared once for the class: schema, mcId MC00 and a DatabaseInitialization run.
 * Each test writes its own clientConfig.xml through the run helper and usually creates a named
 * admin user first. It then checks the tool's exit code and output and counts rows through the
 * count helper. Some tests answer the tool's console questions by writing to its standard input,
 * and the export tests read the produced Derby or Firebird file back over JDBC. Rows created or
 * cleared by one test remain visible to the tests after it.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.mastercontroller.McTools;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MCRecoveryTool (also through McTools) as commands on an MC database on PostgreSQL. */
class MCRecoveryToolTest {
    /**
     * Shared by every test; set in createDatabase and closed in dropDatabase.
     */
    private static McTestDatabase database;

    @TempDir
    Path dir;

    /** A new MC database as a user makes it: the schema, the mcId, then DatabaseInitialization. */
    @BeforeAll
    static void createDatabase(@TempDir Path initDir) throws Exception {
        database = new McTestDatabase();
        try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
            FewsSqlUtils.setMcId(connection, "MC00");
        }
        // Initialization runs from its own temporary directory, separate from each test's dir, and
        // only its exit code is checked.
        McTestDatabase.writeClientConfig(initDir, database.server.getUrl());
        McProgram init = McProgram.run(initDir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(0, init.exitCode, init.toString());
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        if (database != null) database.close();
    }

    /**
     * Writes clientConfig.xml into dir before every run, so the -c clientConfig.xml argument
     * always finds a config that points at the shared database.
     */
    private static McProgram run(Path dir, String mainClass, String... args) throws Exception {
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        return McProgram.run(dir, List.of(), mainClass, args);
    }

    private static long count(String table) throws Exception {
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            // The argument is pasted after FROM, so callers may pass joins and WHERE clauses, not
            // only a table name.
            return dataSource.getLong("SELECT COUNT(*) FROM " + table);
        }
    }

    @Test
    void createsAdminAccessThroughMcToolsAndClearsTheDatabase() throws Exception {
        // The admin action is reached through McTools, with the tool name mcrecoverytool as the
        // first argument.
        McProgram access = run(dir, McTools.class.getName(), "mcrecoverytool", "-c", "clientConfig.xml", "-generate_admin_access", "admin", "secret");
        assertEquals(0, access.exitCode, access.toString());
        assertTrue(access.output.contains("Admin Access was successfully created for user admin"), access.toString());
        // Worked example: the count is 1 only when admin has a user row, an access key hash and a
        // mapping to group AI_ADMIN; a missing piece or a duplicate changes it.
        assertEquals(1, count("Users u JOIN AccessKeyHashes a ON a.userEntryId = u.entryId"
                + " JOIN UserToGroupsMappings g ON g.userEntryId = u.entryId WHERE u.userName = 'admin' AND g.userGroup = 'AI_ADMIN'"));

        // --force skips the console questions, so this run needs no input.
        McProgram clear = run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "--force", "-clear_database");
        assertEquals(0, clear.exitCode, clear.toString());
        assertTrue(clear.output.contains("row(s) for deletion in table Users"), clear.toString());
        assertEquals(0, count("Users"));
        assertEquals(0, count("AccessKeyHashes"));
        // The deletions leave rows in DeletedRows; only a lower bound is checked because rows left
        // by other tests may be cleared too.
        assertTrue(count("DeletedRows") >= 3);
    }

    /** The hidden -export_db action copies the MC database into a local Derby database (synchronisation engine). */
    @Test
    void exportsTheDatabaseToADerbyReplica() throws Exception {
        // The new user serves only as a row to look for in the replica; this run's result is not
        // checked.
        run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "exporter", "key");
        Path replica = dir.resolve("local.derby");
        // Same action and arguments as the Firebird test below; only the target file name differs.
        McProgram export = run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-export_db", replica.toString());
        assertEquals(0, export.exitCode, export.toString());
        assertTrue(export.output.contains("Replicate finished"), export.toString());
        // Opens the replica file with the embedded Derby driver and counts the exported user.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:derby:" + replica);
             java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM Users WHERE userName = 'exporter'")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    /** -export_db into an embedded Firebird database (.fdb: the host's Firebird 3 client library through Jaybird). */
    @Test
    void exportsTheDatabaseToAFirebirdReplica() throws Exception {
        run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "fbExporter", "key");
        Path replica = dir.resolve("replica.fdb");
        McProgram export = run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-export_db", replica.toString());
        assertEquals(0, export.exitCode, export.toString());
        assertTrue(export.output.contains("Replicate finished"), export.toString());
        // Opens the replica through Jaybird's embedded mode and counts the exported user by its
        // exact name.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:firebirdsql:embedded:" + replica, "SYSDBA", "masterkey");
             java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM Users WHERE userName = 'fbExporter'")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        // Opens the same file again through DataSourceUtils with the Firebird format; the pattern
        // %bExport% matches fbExporter, so the count is again 1.
        try (ExtendedDataSource dataSource = DataSourceUtils.createDataSource(replica.toFile(), DatabaseReplicator.Format.FIREBIRD)) {
            assertEquals(1, dataSource.getLong("SELECT COUNT(*) FROM Users WHERE userName like '%bExport%'"));
        }
    }

    /** Without --force each deletion is asked at the console; answering q(uit) deletes nothing. */
    @Test
    void quitAtTheConsoleDeletesNothing() throws Exception {
        run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "kept", "key");
        // Without --force the tool asks before each deletion; its answers are written to standard
        // input below.
        Process p = McProgram.start(dir, List.of(), MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-clear_database");
        p.getOutputStream().write("q\n".getBytes());
        // Closing the input after q gives end of input to any further read.
        p.getOutputStream().close();
        // All output is read before waiting for exit, so a full output pipe cannot block the child
        // while the test waits.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), out);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("Proceed ([Y]=yes"), out);
        // The user created at the start of this test is still there, so nothing was deleted.
        assertEquals(1, count("Users WHERE userName = 'kept'"));
    }

    /** Answers piped one per line reach every question, not only the first one. */
    @Test
    void yesPipedForEachQuestionClearsEveryTable() throws Exception {
        run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "piped", "key");
        Process p = McProgram.start(dir, List.of(), MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-clear_database");
        // Sends 500 answers, one per line, then closes the input; the test relies on them covering
        // every question the clear asks.
        p.getOutputStream().write("y\n".repeat(500).getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), out);
        assertEquals(0, p.exitValue(), out);
        // Users, key hashes and group mappings all being empty shows that the later questions were
        // answered too, not only the first.
        assertEquals(0, count("Users"), out);
        assertEquals(0, count("AccessKeyHashes"), out);
        assertEquals(0, count("UserToGroupsMappings"), out);
    }

    /** -clear_config_nonactive keeps the active ConfigRevisionSet of an uploaded region. */
    @Test
    void clearingNonActiveConfigKeepsTheActiveRevisionSet() throws Exception {
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
            revisionManager.initCurrentRevisionBuffer();
            // Uploads the example region so there is an active revision set to keep.
            assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                    "config.zip", revisionManager, "MC00", dataSource, "test")));
        }
        long sets = count("ConfigRevisionSets");
        assertTrue(sets > 0);
        McProgram clear = run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "--force", "-clear_config_nonactive");
        assertEquals(0, clear.exitCode, clear.toString());
        // The count is the same as before the clear, so no revision set was removed, active or
        // not.
        assertEquals(sets, count("ConfigRevisionSets"), clear.toString());
    }

    @Test
    void aSecondAdminWithTheSameNameIsRefused() throws Exception {
        run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "second", "key");
        // Same name in other case; it is refused with exit code 255, so the name check ignores
        // case.
        McProgram again = run(dir, MCRecoveryTool.class.getName(), "-c", "clientConfig.xml", "-generate_admin_access", "SECOND", "key");
        assertEquals(255, again.exitCode, again.toString());
        assertTrue(again.output.contains("User with name SECOND was already found in the database."), again.toString());
    }
}
