/*
 * Runs DatabaseInitialization as a separate program against one PostgreSQL test database, shared
 * by every test in the class, that is created before the first test and closed after the last.
 * Successful runs are checked through the exit code, the printed output and rows read back through
 * a data source. Failing runs are checked for exit code 1 and the message that explains them. Two
 * tests upload a region configuration through ConfigRevisionFromZipLoader, one of them between two
 * initializations so it can inspect the revision set the second run writes. Because the database
 * is shared, rows left by one test are visible to the tests that run after it.
 */
package nl.ixvodex.fews.master.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.DbSchemaVersionChecker;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.GuiDriver;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.SafeGZipInputStream;

import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DatabaseInitialization as a command on a new MC database on PostgreSQL, and its error paths. */
class DatabaseInitializationTest {
    /**
     * JVM options for every DatabaseInitialization child run in this class.
     */
    private static final List<String> JVM = List.of("-Xmx2g");
    private static McTestDatabase database;

    @TempDir
    Path dir;

    @BeforeAll
    static void createDatabase() throws Exception {
        // One database serves the whole class; what a test writes stays for later tests.
        database = new McTestDatabase();
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        // The null check covers a constructor that threw in createDatabase, which leaves the field
        // unset.
        if (database != null) database.close();
    }

    @Test
    void initializesANewMcDatabase() throws Exception {
        // DatabaseInitialization reads the database URL from the clientConfig.xml written into
        // this test's own temporary directory.
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(0, run.exitCode, run.toString());
        // Exit code 0 alone is not taken as success; the completion message must also appear in
        // the output.
        assertTrue(run.output.contains("Completed database initialization"), run.toString());
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            assertEquals(1, dataSource.getInt("SELECT COUNT(*) FROM DatabaseSchemaInfo WHERE globalRowIdRegenerationTime IS NOT NULL"));
            // the schema's version, which the shell and the MC check a patch's Database-Version against
            assertTrue(new DbSchemaVersionChecker(dataSource).check("2026.02_1"));
        }
    }

    /**
     * After a region upload the revision set of the upload holds the active config: DatabaseInitialization finds no
     * inconsistency, and a set it writes names each table as the upload does, every item with its entry.
     */
    @Test
    void theRevisionSetOfARegionUploadIsConsistent() throws Exception {
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
            // The mcId is set before the first initialization, and the upload below is made as
            // MC00 as well.
            FewsSqlUtils.setMcId(connection, "MC00");
        }
        // The first initialization prepares the database for the upload; its output is not
        // examined.
        assertEquals(0, McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
            // The current revision buffer is loaded before the upload uses the manager.
            revisionManager.initCurrentRevisionBuffer();
            // processImportFilesNoGUI returns an array. Wrapping it in List.of makes an empty
            // array equal to the empty list, and any returned element fails the test with its text
            // shown.
            assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                    "config.zip", revisionManager, "MC00", dataSource, "test")));
        }
        // The second initialization runs on a database that now holds the uploaded region.
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(0, run.exitCode, run.toString());
        assertFalse(run.output.contains("Detected inconsistency"), run.toString());
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            // The newest revision set is picked by maximum creationTime. Its blob is
            // gzip-compressed UTF-8 XML that is unzipped and unmarshalled without schema
            // validation. The empty lambda sets no query parameters.
            ConfigRevisionSetComplexType set = dataSource.parseBlob("SELECT dataSet FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)",
                    ps -> { }, blob -> CastorUtils.unmarshallSkipValidation(new java.io.InputStreamReader(new SafeGZipInputStream(blob), "UTF-8"), "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class));
            boolean datasets = false;
            for (ConfigRevisionSetTableVersionComplexType tableVersion : set.getTableVersion()) {
                // Becomes true once any table version names ModuleInstanceDatasets; the loop still
                // checks every item of every table for an entry.
                datasets |= tableVersion.getTable().equals("ModuleInstanceDatasets");
                for (ConfigRevisionSetTableVersionComplexTypeItem item : tableVersion.getConfigRevisionSetTableVersionComplexTypeItem())
                    assertNotNull(item.getEntry(), tableVersion.getTable());
            }
            assertTrue(datasets, run.toString());
        }
    }

    /**
     * A config file whose header comment ends within its first 1000 bytes, and whose root element starts after them,
     * is uploaded as any other: its root element gives its type.
     */
    @Test
    void aConfigFileWithALongHeaderCommentIsUploaded() throws Exception {
        try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
            FewsSqlUtils.setMcId(connection, "MC00");
        }
        Path region = GuiDriver.copyRegion(dir);
        Path parameters = region.resolve("Config/RegionConfigFiles/Parameters.xml");
        String xml = Files.readString(parameters);
        // The prolog before the root element is kept, and the comment is inserted after it.
        int root = xml.indexOf("<parameterGroups");
        StringBuilder header = new StringBuilder(xml.substring(0, root)).append("<!--");
        while (header.length() < 900) header.append(" The parameters of the example region.");
        header.append(" -->\n");
        while (header.length() < 1010) header.append('\n');
        // The padded header and the unchanged root element are written back over the region copy's
        // Parameters.xml.
        Files.writeString(parameters, header + xml.substring(root));
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
            revisionManager.initCurrentRevisionBuffer();
            // An empty result means the file with the long header was accepted like the region's
            // other files.
            assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(region.toFile(),
                    "config.zip", revisionManager, "MC00", dataSource, "test")));
        }
    }

    @Test
    void aMissingConfigFileEndsWithItsMessage() throws Exception {
        // The file name is passed as given and does not exist in the test directory.
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "missing.xml");
        assertEquals(1, run.exitCode, run.toString());
        assertTrue(run.output.contains("File not found missing.xml"), run.toString());
    }

    @Test
    void aWrongDatabaseUrlEndsWithItsMessage() throws Exception {
        // Port 1 on localhost is expected to have no listener, so the connection attempt fails
        // with 'Connection refused' and the run ends with exit code 1.
        McTestDatabase.writeClientConfig(dir, "jdbc:postgresql://localhost:1/mc");
        McProgram run = McProgram.run(dir, JVM, DatabaseInitialization.class.getName(), "clientConfig.xml");
        assertEquals(1, run.exitCode, run.toString());
        assertTrue(run.output.contains("Connection refused"), run.toString());
    }

    /** A databaseServer given in the obsolete elements (server type, name, port, instance) still names its database. */
    @Test
    void theObsoleteDatabaseServerElementsGiveTheUrl() throws Exception {
        // The client config uses only the older elements: server type postgresql, server name
        // localhost, port 5433 and instance name fews.
        Path clientConfig = Files.writeString(dir.resolve("clientConfig.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<clientConfig xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews clientConfig.xsd\">\n"
                + " <clientType>Stand alone</clientType>\n"
                + " <connection id=\"MC00\"><serverConnectionGroup><databaseServer>\n"
                + "  <dbServerType>postgresql</dbServerType><dbServerName>localhost</dbServerName><dbServerPort>5433</dbServerPort>\n"
                + "  <dbInstanceName>fews</dbInstanceName><dbInstanceUser>fews</dbInstanceUser><dbInstancePassword>fews</dbInstancePassword>\n"
                + " </databaseServer></serverConnectionGroup></connection>\n</clientConfig>\n");
        // The URL is built as jdbc:<type>://<name>:<port>/<instance>. Only the first returned
        // entry is checked, and nothing connects to it.
        assertEquals("jdbc:postgresql://localhost:5433/fews",
                DatabaseInitializationClientConfigUtils.getDatabaseUrlUserPasswordFromClientConfigFile(clientConfig.toFile())[0].getUrl());
    }
}
