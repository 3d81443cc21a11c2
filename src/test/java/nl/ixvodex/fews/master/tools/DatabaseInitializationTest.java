package nl.ixvodex.fews.master.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DatabaseInitialization as a command on a new MC database on PostgreSQL, and its error paths. */
class DatabaseInitializationTest {
    private static final List<String> JVM = List.of("-Xmx2g");
    private static McTestDatabase database;

    @TempDir
    Path dir;

    @BeforeAll
    static void createDatabase() throws Exception {
        database = new McTestDatabase();
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        if (database != null) database.close();
    }

    @Test
    void initializesANewMcDatabase() throws Exception {
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(0, run.exitCode, run.toString());
        assertTrue(run.output.contains("Completed database initialization"), run.toString());
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            assertEquals(1, dataSource.getInt("SELECT COUNT(*) FROM DatabaseSchemaInfo WHERE globalRowIdRegenerationTime IS NOT NULL"));
        }
    }

    @Test
    void aMissingConfigFileEndsWithItsMessage() throws Exception {
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "missing.xml");
        assertEquals(1, run.exitCode, run.toString());
        assertTrue(run.output.contains("File not found missing.xml"), run.toString());
    }

    @Test
    void aWrongDatabaseUrlEndsWithItsMessage() throws Exception {
        McTestDatabase.writeClientConfig(dir, "jdbc:postgresql://localhost:1/mc");
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(1, run.exitCode, run.toString());
        assertTrue(run.output.contains("Connection refused"), run.toString());
    }
}
