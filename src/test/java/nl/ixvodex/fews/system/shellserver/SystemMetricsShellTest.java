/*
 * Runs end-to-end checks in which a MasterController and a forecasting shell, each in its own JVM,
 * work against a fresh PostgreSQL MC test database. Each test copies the test region into the
 * per-test temporary directory and may patch its config with `insert` or new files. Some tests
 * also create an open database beside the MC database. `runInShell` then uploads the config,
 * queues one pending task, starts both processes, waits for the task run's final status and stops
 * the processes. Afterwards the test reads the MC database, the open database or the shell's local
 * Derby store under `fss/0`. The `status` field holds the final status that `runInShell` asserts,
 * so a test expecting failure must set it first; one plain unit test of `IdKeyMap` sits at the
 * end.
 */
package nl.ixvodex.fews.system.shellserver;

import static nl.ixvodex.fews.system.shellserver.FssTaskRunTest.jar;
import static nl.ixvodex.fews.system.shellserver.FssTaskRunTest.java;
import static nl.ixvodex.fews.system.shellserver.FssTaskRunTest.query;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SystemMetrics module runs where its code sets out to run: in a forecasting shell connected to
 * the MC database (not embedded). The test region, with a SystemMetrics workflow added, is uploaded
 * into a new MC database; the MC hands the task to the shell, the module counts the rows of the MC's
 * TaskRuns table and writes the count as a series of the shell's store. ConfigUpdateModule, which writes into the MC's
 * config tables, runs the same way.
 */
class SystemMetricsShellTest {
    /**
     * Both child JVMs get this class path, so the MC and the shell load the same classes as the
     * test run itself. The surefire property is used when it is set; otherwise the test JVM's own
     * class path is used.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    /**
     * JUnit gives each test method a fresh directory here. It holds the region copy, `bin`, the MC
     * `home`, the shell home `fss` with slot `0`, and the `mc.out` and `fss.out` captures, so
     * these fixed names never meet files of another test.
     */
    @TempDir
    Path dir;
    /** The MC task run's status that runInShell waits for. */
    private String status = "C";

    /**
     * Checks that the SystemMetrics module runs inside the shell and not embedded, by reading its
     * output from the shell's own Derby store after the MC reports the task run as completed.
     */
    @Test
    void theShellWritesTheRowCountOfTheMcTaskRuns() throws Exception {
        // `region()` adds the module descriptor, instance, workflow, parameter, qualifier and
        // module config that this test needs to a fresh region copy.
        Path region = region();
        // The MC test database is closed at the end of the try block, after `runInShell` has
        // already stopped both processes.
        try (McTestDatabase database = new McTestDatabase()) {
            // The expected final status is the default "C". The returned region home is where the
            // shell keeps `localDataStore/local.derby`.
            Path regionHome = runInShell(database, region, "SystemMetrics", "metrics", 1768021200000L);
            // The count is read after the run, so it may include rows added after the module took
            // its count; that is why the value is checked against a range rather than for
            // equality.
            String taskRuns = query(database, "SELECT COUNT(1) FROM TaskRuns");
            // the metric in the shell's store: one value, the row count of the MC's TaskRuns (the metrics run itself)
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + regionHome.resolve("localDataStore/local.derby"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT parameterId, locationId, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'SystemMetrics'")) {
                // Only asserts that at least one SystemMetrics row exists; the next two lines pin
                // its parameter and location.
                assertTrue(rs.next());
                // The parameter id and the location below come from the module config that
                // `region()` writes (`rowCountParameterId` and `general/locationId`).
                assertEquals("MC.TaskRuns", rs.getString(1));
                assertEquals("H-1001", rs.getString(2));
                // The value must lie between 1 and the count read afterwards. For example, if
                // TaskRuns holds 3 rows after the run, any stored value from 1 to 3 passes. The
                // message shows both numbers when the check fails.
                assertTrue(rs.getFloat(3) >= 1 && rs.getFloat(3) <= Float.parseFloat(taskRuns), rs.getFloat(3) + " of " + taskRuns);
            }
        }
    }

    /**
     * The region's ImportMapLayers (ConfigUpdateModule) runs in the shell on the MC database: the changed map layer dbf
     * put into its import folder becomes the next version of region.dbf in the MC's MapLayers table, in a new config
     * revision, and the file goes to the backup folder.
     */
    @Test
    void theShellImportsTheMapLayerFileIntoTheMcConfig() throws Exception {
        // Works on its own copy of the region, because this test rewrites `LocationSets.xml` and
        // reads the region's `region.dbf`.
        Path region = copyRegion();
        Path config = region.resolve("Config");
        // the module validates the map layer files against the location sets
        Files.writeString(config.resolve("RegionConfigFiles/LocationSets.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<locationSets xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews locationSets.xsd\"></locationSets>");
        // The ConfigUpdate folders lie under `fss/0`, the shell's region home. Creating them now
        // is harmless: `runInShell` later calls `createDirectories` on `fss/0`, which accepts an
        // existing directory.
        Path update = dir.resolve("fss/0/ConfigUpdate");
        // All three folders exist before the run. The end of the test checks `Backup` and
        // `Import`; `Failed` only has to be present.
        for (String folder : new String[] {"Import", "Backup", "Failed"}) Files.createDirectories(update.resolve(folder));
        // ISO-8859-1 maps every byte to one char and back unchanged, so the round trip keeps the
        // binary dbf intact. "Test region" and "New region " are both 11 chars, so the record
        // layout keeps its widths.
        byte[] dbf = new String(Files.readAllBytes(config.resolve("MapLayerFiles/region.dbf")), "ISO-8859-1").replace("Test region", "New region ").getBytes("ISO-8859-1");
        // This is the file the module should pick up. The same `dbf` array is later compared with
        // the stored blob.
        Files.write(update.resolve("Import/region.dbf"), dbf);

        try (McTestDatabase database = new McTestDatabase()) {
            // The task id "maplayers" is the key that `runInShell` uses to poll `TaskRuns` for the
            // final status.
            runInShell(database, region, "ImportMapLayers", "maplayers", 1768021200000L);
            // the uploaded version and the imported one, which is the default (synchLevel 11) and the new revision
            String revision = query(database, "SELECT version FROM MapLayers WHERE mapLayerId = 'region.dbf' AND synchLevel = 11");
            // Only the prefix is pinned: the MC id "MC00", set in `runInShell`, followed by ";".
            assertTrue(revision != null && revision.startsWith("MC00;"), revision);
            // Two versions of region.dbf must exist: the one from the config upload and the
            // imported one.
            assertEquals("2", query(database, "SELECT COUNT(1) FROM MapLayers WHERE mapLayerId = 'region.dbf'"));
            // Ties the imported map layer version to the config revision set that the module
            // created, found by that set's comment text.
            assertEquals(revision, query(database, "SELECT revisionId FROM ConfigRevisionSets WHERE commentText = 'New revision from ConfigUpdateModule'"));
            // The test connects to the server directly, as `PostgresServer.USER` with an empty
            // password, because the blob column must be read as a binary stream.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 PreparedStatement s = c.prepareStatement("SELECT blob FROM MapLayers WHERE mapLayerId = 'region.dbf' AND version = ?")) {
                // The version found above selects the imported row, not the uploaded one.
                s.setString(1, revision);
                try (ResultSet rs = s.executeQuery()) {
                    assertTrue(rs.next());
                    // The stored blob is gzip-compressed. Unzipping it must give back exactly the
                    // bytes written into the Import folder.
                    assertArrayEquals(dbf, new java.util.zip.GZIPInputStream(rs.getBinaryStream(1)).readAllBytes());
                }
            }
        }
        // After the run the file sits in `Backup` and nowhere else. The list has one name, so the
        // unspecified order of `File.list` does not matter.
        assertEquals(List.of("region.dbf"), List.of(update.resolve("Backup").toFile().list()));
        // The Import folder must be empty, so the file was moved rather than copied.
        assertEquals(0, update.resolve("Import").toFile().list().length);
    }

    /**
     * The time series status snapshot module, in a workflow after ImportObserved, writes the infos of
     * the region's filters into the MC's TimeSeriesStatusSnapshots: one row of the MC with the task's
     * time zero and a blob of format TimeSeriesInfo version 3 whose tables name the imported series.
     */
    @Test
    void theShellWritesTheTimeSeriesStatusSnapshotToTheMc() throws Exception {
        // A fresh copy, because a module, an instance, a workflow descriptor and a workflow file
        // are added for the snapshot.
        Path region = copyRegion();
        Path config = region.resolve("Config");
        // Registers the snapshot module's class under the id that the instance below refers to.
        insert(config.resolve("SystemConfigFiles/ModuleDescriptors.xml"), "</moduleDescriptors>",
                "<moduleDescriptor id=\"TimeSeriesStatusSnapshot\"><className>nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate</className></moduleDescriptor>");
        // The instance id is the one named in the second workflow activity.
        insert(config.resolve("RegionConfigFiles/ModuleInstanceDescriptors.xml"), "</moduleInstanceDescriptors>",
                "<moduleInstanceDescriptor id=\"TimeSeriesStatusSnapshot\" name=\"Time series status snapshot\"><moduleId>TimeSeriesStatusSnapshot</moduleId></moduleInstanceDescriptor>");
        // The workflow descriptor id must match the name of the workflow file written next and the
        // workflow id passed to `runInShell`.
        insert(config.resolve("RegionConfigFiles/WorkflowDescriptors.xml"), "</workflowDescriptors>",
                "<workflowDescriptor id=\"ImportSnapshot\" name=\"Import observed and update the time series status snapshot\" forecast=\"false\" visible=\"true\"/>");
        // The activities run in file order, so the snapshot is taken after ImportObserved has
        // stored the imported series.
        Files.writeString(config.resolve("WorkflowFiles/ImportSnapshot.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workflow xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews workflow.xsd\" version=\"1.1\">"
                + "<activity><moduleInstanceId>ImportObserved</moduleInstanceId></activity>"
                + "<activity><moduleInstanceId>TimeSeriesStatusSnapshot</moduleInstanceId></activity></workflow>");
        // Inside this try the MC test database exists; everything before it only touched files.
        try (McTestDatabase database = new McTestDatabase()) {
            // The import files go into the shell's region home, slot `0`, before the shell starts.
            // `copy` creates any missing target directories.
            copy(region.resolve("Import"), dir.resolve("fss/0/Import"));
            // time0 given here is the value later expected as the snapshot's `timeZero`.
            runInShell(database, region, "ImportSnapshot", "snapshot", 1768021200000L);
            // The MC's tables are read directly over JDBC.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT mcId, timeZero, blob FROM TimeSeriesStatusSnapshots")) {
                // At least one snapshot row; the end of the block checks that there is no second.
                assertTrue(rs.next());
                // The row carries the MC id set in `runInShell`.
                assertEquals("MC00", rs.getString(1));
                // Reading the timestamp with a UTC calendar gives back the stored instant, which
                // must equal time0, independent of the JVM's default zone.
                assertEquals(1768021200000L, rs.getTimestamp(2, java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))).getTime());
                // The blob starts with an uncompressed header: a `DataOutput` UTF string and an
                // int version.
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getBytes(3)));
                // Format name of the header.
                assertEquals("TimeSeriesInfo", in.readUTF());
                // Format version; the layout walked below is that of version 3.
                assertEquals(3, in.readInt());
                // Everything after the header is one gzip stream, read with `DataInput` calls.
                java.io.DataInputStream body = new java.io.DataInputStream(new java.util.zip.GZIPInputStream(in));
                // Later ints in the body are indexes into this list of strings.
                List<String> strings = new java.util.ArrayList<>();
                // The string table: an int count, then that many UTF strings, in the order the
                // indexes use.
                for (int i = 0, n = body.readInt(); i < n; i++) strings.add(body.readUTF());
                assertTrue(strings.containsAll(List.of("ImportObserved", "H.obs", "H-1001", "H-1002", "H-1003")), strings.toString());
                // the tables of qualifier sets, shared fields and ensemble members, then one block of ImportObserved (main member)
                for (int i = 0, n = body.readInt(); i < n; i++) body.skipBytes(4 * body.readInt());
                // Each entry is an int count k, then k 4-byte items, five ints and one byte, so
                // 4·k + 21 bytes are skipped; for k = 2 that is 29.
                for (int i = 0, n = body.readInt(); i < n; i++) body.skipBytes(4 * body.readInt() + 5 * 4 + 1);
                // An int count of 8-byte entries, skipped whole.
                body.skipBytes(8 * body.readInt());
                // Exactly one block must follow.
                assertEquals(1, body.readInt());
                // The block's module instance is given as an index into the string table.
                assertEquals("ImportObserved", strings.get(body.readInt()));
                // The next int of the block must be -1.
                assertEquals(-1, body.readInt());
                // per series: group, view period, flags, first and last value with their times, warning level, min and max (external historical: history part only)
                List<String> records = new java.util.ArrayList<>();
                // Each record takes 88 bytes: 4 + 4 + 4 + 4 + 16 skipped or indexed, a 4-byte
                // flags int, two float-and-long pairs (24), a 4-byte int and two more
                // float-and-long pairs (24).
                for (int i = 0, n = body.readInt(); i < n; i++) {
                    // The 4 bytes before the parameter index are skipped.
                    body.skipBytes(4);
                    // The parameter is resolved through the string table.
                    String parameter = strings.get(body.readInt());
                    // The 4 bytes between the parameter and the location indexes are skipped.
                    body.skipBytes(4);
                    // The location is resolved the same way.
                    String location = strings.get(body.readInt());
                    // The 16 bytes that the comment above calls the view period are skipped.
                    body.skipBytes(16);
                    // The flags are printed in hex, for example "10006". Each value is joined to
                    // its time as value@millis, so one string per series holds the whole record.
                    records.add(parameter + " " + location + " " + Integer.toHexString(body.readInt()) + " " + body.readFloat() + "@" + body.readLong() + " " + body.readFloat() + "@" + body.readLong()
                            + " " + body.readInt() + " " + body.readFloat() + "@" + body.readLong() + " " + body.readFloat() + "@" + body.readLong());
                }
                // flags 10006: available, some value present, some missing (the view period is ten days, the file holds 00:00-05:00)
                assertEquals(List.of("H.obs H-1001 10006 1.2@1768003200000 1.45@1768021200000 1 1.2@1768003200000 1.45@1768021200000",
                        "H.obs H-1002 10006 0.85@1768003200000 1.1@1768021200000 1 0.85@1768003200000 1.1@1768021200000",
                        "H.obs H-1003 10006 0.4@1768003200000 0.65@1768021200000 0 0.4@1768003200000 0.65@1768021200000"), records);
                // Exactly one snapshot row is written for the run.
                assertTrue(!rs.next());
            }
        }
    }

    /**
     * The region's UpdateOpenDatabase (ExternalConfigTablesUpdate) runs in the shell whose clientConfig names an open
     * database (a second database of the test's PostgreSQL server): the region's locations, parameter groups and
     * parameters are written into its tables. The test region gets a qualifier and a qualified series in the Observed
     * filter (written with its qualifier set), and a location relation; the locations table has a relation, a date-time
     * attribute and a text attribute column.
     */
    @Test
    void theShellWritesTheRegionConfigIntoTheOpenDatabase() throws Exception {
        // A fresh copy, because qualifiers, a filter series and a location relation are added to
        // it.
        Path region = copyRegion();
        // Each config path below is resolved against the copy's `Config` folder.
        Path config = region.resolve("Config");
        // Replaces the region's qualifiers with one qualifier, `backup`, which the added series
        // refers to.
        Files.writeString(config.resolve("RegionConfigFiles/Qualifiers.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<qualifiers xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews qualifiers.xsd\"><qualifier id=\"backup\" name=\"Backup sensor\"/></qualifiers>");
        // The series lands just before the closing tag of the filter that directly precedes
        // `Samples`. The anchor must exist, or `insert` fails the test.
        insert(config.resolve("RegionConfigFiles/Filters.xml"), "\t</filter>\n\t<filter id=\"Samples\"",
                "<timeSeriesSet><moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType><parameterId>H.obs</parameterId><qualifierId>backup</qualifierId>"
                + "<locationId>H-1001</locationId><timeSeriesType>external historical</timeSeriesType><timeStep unit=\"hour\"/><relativeViewPeriod unit=\"day\" start=\"-10\" end=\"1\"/>"
                + "<readWriteMode>read only</readWriteMode></timeSeriesSet>");
        // The anchor is the area attribute and closing tag of the location just before H-1003. The
        // relation is inserted before it, which per the result below is H-1002, pointing
        // downstream to H-1003.
        insert(config.resolve("RegionConfigFiles/Locations 1.00 default.xml"), "<textAttribute:area xmlns:textAttribute=\"http://www.ixvodex.nl/fews/textAttribute\">Valley</textAttribute:area>\n\t</location>\n\t<location id=\"H-1003\"",
                "<relatedLocationId:downstream xmlns:relatedLocationId=\"http://www.ixvodex.nl/fews/relatedLocationId\">H-1003</relatedLocationId:downstream>");
        // The open database lives on the same PostgreSQL server as the MC database and is dropped
        // with it.
        try (McTestDatabase database = new McTestDatabase()) {
            // `CREATE DATABASE` runs on a connection to the MC database, because a new database
            // can only be created from an existing one.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                c.createStatement().execute("CREATE DATABASE opendb");
            }
            // The open database's URL is the MC URL with its database path segment swapped for
            // `/opendb`.
            String url = database.server.getUrl().replace("/" + PostgresServer.DATABASE, "/opendb");
            // The tables are created empty here. The shell fills them from the region config.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "")) {
                // The column names here must match those given in the `externalTables` block
                // passed to `runInShell` below.
                for (String sql : new String[] {
                        "CREATE TABLE parametergroups (groupkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "CREATE TABLE parameters (parameterkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), groupkey INTEGER NOT NULL REFERENCES parametergroups, cellmethod VARCHAR(64), verticaldirection VARCHAR(64))",
                        "CREATE TABLE locations (locationkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION,"
                                + " downstream VARCHAR(64), area VARCHAR(64), inspected TIMESTAMP)",
                        "CREATE TABLE qualifiers (qualifierkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "CREATE TABLE qualifiersets (qualifiersetkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, qualifierkey1 INTEGER REFERENCES qualifiers, qualifierkey2 INTEGER REFERENCES qualifiers,"
                                + " qualifierkey3 INTEGER REFERENCES qualifiers, qualifierkey4 INTEGER REFERENCES qualifiers)",
                        "CREATE TABLE moduleinstances (moduleinstancekey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), description VARCHAR(64))",
                        "CREATE TABLE timeserieskeys (serieskey SERIAL PRIMARY KEY, parameterkey INTEGER NOT NULL REFERENCES parameters, locationkey INTEGER NOT NULL REFERENCES locations,"
                                + " qualifiersetkey INTEGER REFERENCES qualifiersets, UNIQUE (parameterkey, locationkey, qualifiersetkey))",
                        "CREATE TABLE timeseriesvaluesandflags (serieskey INTEGER NOT NULL REFERENCES timeserieskeys, datetime TIMESTAMP NOT NULL, scalarvalue REAL, flags INTEGER NOT NULL, PRIMARY KEY (serieskey, datetime))",
                        "CREATE TABLE filters (filterkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), parentfilterid VARCHAR(64))",
                        "CREATE TABLE filterseries (filterkey INTEGER NOT NULL REFERENCES filters, serieskey INTEGER NOT NULL REFERENCES timeserieskeys, PRIMARY KEY (filterkey, serieskey))"}) {
                    // Each statement runs on its own statement object; nothing here is inside an
                    // explicit transaction.
                    c.createStatement().execute(sql);
                }
            }
            // This text is appended inside `clientConfig` after `otherRootConfigFiles`. The user
            // goes in the URL's query string, so no password is set.
            runInShell(database, region, "UpdateOpenDatabase", "opendb", 1768021200000L, "<externalTables><databaseServer>" + url + "?user=" + PostgresServer.USER + "</databaseServer>"
                    + "<parameterGroupsTable><table>parametergroups</table><keyColumn>groupkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></parameterGroupsTable>"
                    + "<parametersTable><table>parameters</table><keyColumn>parameterkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><parameterGroupKeyColumn>groupkey</parameterGroupKeyColumn><cellMethodColumn>cellmethod</cellMethodColumn><verticalPositiveDirectionColumn>verticaldirection</verticalPositiveDirectionColumn></parametersTable>"
                    + "<locationsTable><table>locations</table><keyColumn>locationkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><xColumn>x</xColumn><yColumn>y</yColumn><zColumn>z</zColumn>"
                    + "<relation id=\"downstream\"><relatedLocationKeyColumn>downstream</relatedLocationKeyColumn></relation><attribute id=\"inspected\"><dateTimeColumn>inspected</dateTimeColumn></attribute><attribute id=\"area\"><textColumn>area</textColumn></attribute></locationsTable>"
                    + "<qualifiersTable><table>qualifiers</table><keyColumn>qualifierkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></qualifiersTable>"
                    + "<qualifierSetsTable><table>qualifiersets</table><keyColumn>qualifiersetkey</keyColumn><idColumn>id</idColumn><qualifierKey1Column>qualifierkey1</qualifierKey1Column>"
                    + "<qualifierKey2Column>qualifierkey2</qualifierKey2Column><qualifierKey3Column>qualifierkey3</qualifierKey3Column><qualifierKey4Column>qualifierkey4</qualifierKey4Column></qualifierSetsTable>"
                    + "<moduleInstancesTable><table>moduleinstances</table><keyColumn>moduleinstancekey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><descriptionColumn>description</descriptionColumn></moduleInstancesTable>"
                    + "<timeSeriesKeysTable><table>timeserieskeys</table><keyColumn>serieskey</keyColumn><parameterKeyColumn>parameterkey</parameterKeyColumn><locationKeyColumn>locationkey</locationKeyColumn>"
                    + "<qualifierSetKeyColumn>qualifiersetkey</qualifierSetKeyColumn></timeSeriesKeysTable>"
                    + "<timeSeriesValuesAndFlagsTable><flagsColumn>flags</flagsColumn><seriesKeyColumn>serieskey</seriesKeyColumn><table>timeseriesvaluesandflags</table><timeStampColumn>datetime</timeStampColumn><valueColumn>scalarvalue</valueColumn></timeSeriesValuesAndFlagsTable>"
                    + "<filtersTable><table>filters</table><keyColumn>filterkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><parentFilterIdColumn>parentfilterid</parentFilterIdColumn></filtersTable>"
                    + "<filterTimeSeriesKeysTable><table>filterseries</table><filterKeyColumn>filterkey</filterKeyColumn><seriesKeyColumn>serieskey</seriesKeyColumn></filterTimeSeriesKeysTable>"
                    + "</externalTables>");
            // One row of scalar subqueries collects every count and lookup in one round trip.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT COUNT(1) FROM locations), (SELECT COUNT(1) FROM parametergroups), (SELECT COUNT(1) FROM parameters),"
                         + " (SELECT name FROM locations WHERE id = 'H-1001'), (SELECT g.id FROM parameters p JOIN parametergroups g ON p.groupkey = g.groupkey WHERE p.id = 'H.obs'),"
                         + " (SELECT COUNT(1) FROM moduleinstances), (SELECT name FROM moduleinstances WHERE id = 'UpdateOpenDatabase'),"
                         + " (SELECT STRING_AGG(id, ',' ORDER BY id) FROM filters), (SELECT COUNT(1) FROM filterseries)")) {
                // A query of scalar subqueries always returns exactly one row.
                assertTrue(rs.next());
                // Four counts are joined into one string, so a mismatch shows all of them at once:
                // locations, parameter groups, parameters and module instances.
                assertEquals("9 15 38 126", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(6));
                // The name of H-1001, the group of H.obs and the name of the UpdateOpenDatabase
                // instance, all from the uploaded region.
                assertEquals("Upper weir, Level, Write the region config into the open database of the clientConfig", rs.getString(4) + ", " + rs.getString(5) + ", " + rs.getString(7));
                // The filter ids are ordered by `STRING_AGG`, followed by the number of
                // filter-to-series links.
                assertEquals("Observed,Samples 8", rs.getString(8) + " " + rs.getInt(9));
            }
            // the qualifier, and the qualified series' key with its qualifier set (written by the filter's series keys);
            // the locations' area attribute and downstream relation; the date-time attribute before it has its own column (NULL: no
            // region location has a date-time attribute), so the area stays in the area column
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT STRING_AGG(id || ' ' || name, ',') FROM qualifiers),"
                         + " (SELECT STRING_AGG(p.id || ' ' || l.id || ' ' || s.id || ' ' || q.id || ' ' || COALESCE(s.qualifierkey2, -1), ',') FROM timeserieskeys k JOIN parameters p ON k.parameterkey = p.parameterkey"
                         + " JOIN locations l ON k.locationkey = l.locationkey JOIN qualifiersets s ON k.qualifiersetkey = s.qualifiersetkey JOIN qualifiers q ON s.qualifierkey1 = q.qualifierkey),"
                         + " (SELECT COUNT(1) FROM timeserieskeys WHERE qualifiersetkey IS NULL),"
                         + " (SELECT STRING_AGG(id || ' ' || COALESCE(area, '-') || ' ' || COALESCE(downstream, '-') || ' ' || COALESCE(inspected::text, '-'), ',' ORDER BY id) FROM locations WHERE id LIKE 'H-%')")) {
                // Again a single row of scalar subqueries.
                assertTrue(rs.next());
                // `COALESCE(..., -1)` turns a NULL second qualifier key into -1, so the qualified
                // series' set holds only `backup`. Seven other series keys have no qualifier set.
                assertEquals("backup Backup sensor; H.obs H-1001 backup backup -1; 7", rs.getString(1) + "; " + rs.getString(2) + "; " + rs.getInt(3));
                // Each location is printed as id, area, downstream and inspected, with '-' for
                // NULL. Only H-1002 has a downstream neighbour, and no location has an inspected
                // time.
                assertEquals("H-1001 Valley - -,H-1002 Valley H-1003 -,H-1003 Coast - -", rs.getString(4));
            }
        }
    }

    /**
     * ImportSamples runs in the shell whose clientConfig names an open database with a samples table: the imported samples
     * (WQ-0901, WQ-0902 and WQ-1001 of the region's samples.csv) are written there as well, with the open database's key
     * of their location.
     */
    @Test
    void theShellWritesTheImportedSamplesIntoTheOpenDatabase() throws Exception {
        // A plain region copy suffices; only its `Import/Samples` files are used.
        Path region = copyRegion();
        // The open database is set up again below, with a `samples` table.
        try (McTestDatabase database = new McTestDatabase()) {
            // `CREATE DATABASE` must be issued from a connection to an existing database.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                c.createStatement().execute("CREATE DATABASE opendb");
            }
            // Same URL derivation as in the previous test.
            String url = database.server.getUrl().replace("/" + PostgresServer.DATABASE, "/opendb");
            // Smaller schema than in the previous test: no qualifier, module instance or filter
            // tables, plus a `samples` table.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "")) {
                // The `samples` table refers to locations by key, so the shell must look up the
                // open database's key for each sample's location.
                for (String sql : new String[] {
                        "CREATE TABLE parametergroups (groupkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "CREATE TABLE parameters (parameterkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), groupkey INTEGER NOT NULL REFERENCES parametergroups)",
                        "CREATE TABLE locations (locationkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION)",
                        "CREATE TABLE timeserieskeys (serieskey SERIAL PRIMARY KEY, parameterkey INTEGER NOT NULL REFERENCES parameters, locationkey INTEGER NOT NULL REFERENCES locations,"
                                + " UNIQUE (parameterkey, locationkey))",
                        "CREATE TABLE timeseriesvaluesandflags (serieskey INTEGER NOT NULL REFERENCES timeserieskeys, datetime TIMESTAMP NOT NULL, scalarvalue REAL, flags INTEGER NOT NULL, PRIMARY KEY (serieskey, datetime))",
                        "CREATE TABLE samples (locationkey INTEGER NOT NULL REFERENCES locations, datetime TIMESTAMP NOT NULL, id VARCHAR(64) NOT NULL, PRIMARY KEY (locationkey, datetime))"}) {
                    // Each table is created in its own statement.
                    c.createStatement().execute(sql);
                }
            }
            // the samples file in the import folder of the shell's region home (slot 0)
            copy(region.resolve("Import/Samples"), dir.resolve("fss/0/Import/Samples"));
            // This time0 is 3,600,000 ms, one hour, later than the 1768021200000 used in the other
            // runs.
            runInShell(database, region, "ImportSamples", "samples", 1768024800000L, "<externalTables><databaseServer>" + url + "?user=" + PostgresServer.USER + "</databaseServer>"
                    + "<parameterGroupsTable><table>parametergroups</table><keyColumn>groupkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></parameterGroupsTable>"
                    + "<parametersTable><table>parameters</table><keyColumn>parameterkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><parameterGroupKeyColumn>groupkey</parameterGroupKeyColumn></parametersTable>"
                    + "<locationsTable><table>locations</table><keyColumn>locationkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><xColumn>x</xColumn><yColumn>y</yColumn><zColumn>z</zColumn></locationsTable>"
                    + "<timeSeriesKeysTable><table>timeserieskeys</table><keyColumn>serieskey</keyColumn><parameterKeyColumn>parameterkey</parameterKeyColumn><locationKeyColumn>locationkey</locationKeyColumn></timeSeriesKeysTable>"
                    + "<timeSeriesValuesAndFlagsTable><flagsColumn>flags</flagsColumn><seriesKeyColumn>serieskey</seriesKeyColumn><table>timeseriesvaluesandflags</table><timeStampColumn>datetime</timeStampColumn><valueColumn>scalarvalue</valueColumn></timeSeriesValuesAndFlagsTable>"
                    + "<samplesTable><table>samples</table><locationKeyColumn>locationkey</locationKeyColumn><timeStampColumn>datetime</timeStampColumn><idColumn>id</idColumn></samplesTable>"
                    + "</externalTables>");
            // The join maps the stored location keys back to ids, and `STRING_AGG` orders the
            // samples by time.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT STRING_AGG(l.id || ' ' || s.datetime || ' ' || s.id, ',' ORDER BY s.datetime) FROM samples s JOIN locations l ON s.locationkey = l.locationkey")) {
                // The aggregate always yields one row; a NULL result would fail the equality check
                // below.
                assertTrue(rs.next());
                // Three samples in time order, each with the location id resolved through the open
                // database's key.
                assertEquals("H-1001 2026-01-09 19:30:00 WQ-0901,H-1002 2026-01-09 21:15:00 WQ-0902,H-1001 2026-01-10 03:45:00 WQ-1001", rs.getString(1));
            }
        }
    }

    /**
     * The open database's series keys table has a modification time column and a recently modified row whose parameter
     * key has no parameter row (the parameter was deleted there): the shell reads the keys at start, skips that row and
     * runs its task, instead of reading the whole table again without end.
     */
    @Test
    void theShellRunsWithAnUnresolvableRecentRowInTheOpenDatabaseSeriesKeys() throws Exception {
        // A plain region copy, with its samples copied into the shell's Import folder below.
        Path region = copyRegion();
        // Fresh MC database for this run.
        try (McTestDatabase database = new McTestDatabase()) {
            // The open database is created from the MC connection.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                c.createStatement().execute("CREATE DATABASE opendb");
            }
            // Same URL derivation as above.
            String url = database.server.getUrl().replace("/" + PostgresServer.DATABASE, "/opendb");
            // Unlike the other schemas, `timeserieskeys` here has no foreign keys, which is what
            // lets the row with keys 99/99 be inserted without matching parameter or location
            // rows.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "")) {
                // The last statement stamps the orphan row with the current UTC time, so it counts
                // as recently modified when the shell reads the table.
                for (String sql : new String[] {
                        "CREATE TABLE parametergroups (groupkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "CREATE TABLE parameters (parameterkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), groupkey INTEGER NOT NULL REFERENCES parametergroups)",
                        "CREATE TABLE locations (locationkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION)",
                        "CREATE TABLE timeserieskeys (serieskey SERIAL PRIMARY KEY, parameterkey INTEGER NOT NULL, locationkey INTEGER NOT NULL, modificationtime TIMESTAMP,"
                                + " UNIQUE (parameterkey, locationkey))",
                        "CREATE TABLE timeseriesvaluesandflags (serieskey INTEGER NOT NULL REFERENCES timeserieskeys, datetime TIMESTAMP NOT NULL, scalarvalue REAL, flags INTEGER NOT NULL, PRIMARY KEY (serieskey, datetime))",
                        "CREATE TABLE samples (locationkey INTEGER NOT NULL REFERENCES locations, datetime TIMESTAMP NOT NULL, id VARCHAR(64) NOT NULL, PRIMARY KEY (locationkey, datetime))",
                        "INSERT INTO timeserieskeys (parameterkey, locationkey, modificationtime) VALUES (99, 99, now() at time zone 'UTC')"}) {
                    // The tables are created and the row inserted in array order.
                    c.createStatement().execute(sql);
                }
            }
            // The samples go into the region home of slot `0`, so ImportSamples has input.
            copy(region.resolve("Import/Samples"), dir.resolve("fss/0/Import/Samples"));
            // The only check is the one inside `runInShell`: the task run must reach "C" within
            // its wait. The `modificationTimeColumn` element makes the shell use the modification
            // time column.
            runInShell(database, region, "ImportSamples", "samples", 1768024800000L, "<externalTables><databaseServer>" + url + "?user=" + PostgresServer.USER + "</databaseServer>"
                    + "<parameterGroupsTable><table>parametergroups</table><keyColumn>groupkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></parameterGroupsTable>"
                    + "<parametersTable><table>parameters</table><keyColumn>parameterkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><parameterGroupKeyColumn>groupkey</parameterGroupKeyColumn></parametersTable>"
                    + "<locationsTable><table>locations</table><keyColumn>locationkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><xColumn>x</xColumn><yColumn>y</yColumn><zColumn>z</zColumn></locationsTable>"
                    + "<timeSeriesKeysTable><table>timeserieskeys</table><keyColumn>serieskey</keyColumn><parameterKeyColumn>parameterkey</parameterKeyColumn><locationKeyColumn>locationkey</locationKeyColumn>"
                    + "<modificationTimeColumn>modificationtime</modificationTimeColumn></timeSeriesKeysTable>"
                    + "<timeSeriesValuesAndFlagsTable><flagsColumn>flags</flagsColumn><seriesKeyColumn>serieskey</seriesKeyColumn><table>timeseriesvaluesandflags</table><timeStampColumn>datetime</timeStampColumn><valueColumn>scalarvalue</valueColumn></timeSeriesValuesAndFlagsTable>"
                    + "<samplesTable><table>samples</table><locationKeyColumn>locationkey</locationKeyColumn><timeStampColumn>datetime</timeStampColumn><idColumn>id</idColumn></samplesTable>"
                    + "</externalTables>");
        }
    }

    /**
     * The mirror update (ExternalTablesMirrorUpdate) runs in the shell whose clientConfig names an open database as a
     * mirror: the open database's series (H.obs at H-1001, two values) and its manual edit, added while the shell runs, are blobbed into
     * the shell's store.
     */
    @Test
    void theShellBlobsTheSeriesOfTheMirroredOpenDatabase() throws Exception {
        // A fresh copy, because a mirror update module, instance, workflow and module config are
        // added.
        Path region = copyRegion();
        // The additions below go under this `Config` folder.
        Path config = region.resolve("Config");
        // Registers the mirror update class under the module id used by the instance below.
        insert(config.resolve("SystemConfigFiles/ModuleDescriptors.xml"), "</moduleDescriptors>",
                "<moduleDescriptor id=\"ExternalTablesMirrorUpdate\"><className>nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate</className></moduleDescriptor>");
        // The instance id is the one the workflow names and the one inserted into the open
        // database's `moduleinstances` table.
        insert(config.resolve("RegionConfigFiles/ModuleInstanceDescriptors.xml"), "</moduleInstanceDescriptors>",
                "<moduleInstanceDescriptor id=\"MirrorUpdate\" name=\"Blob the mirrored open database\"><moduleId>ExternalTablesMirrorUpdate</moduleId></moduleInstanceDescriptor>");
        // The workflow id that `runInShell` queues as a task.
        insert(config.resolve("RegionConfigFiles/WorkflowDescriptors.xml"), "</workflowDescriptors>",
                "<workflowDescriptor id=\"MirrorUpdate\" name=\"Blob the mirrored open database\" forecast=\"false\" visible=\"true\"/>");
        // A one-activity workflow that runs only the mirror update.
        Files.writeString(config.resolve("WorkflowFiles/MirrorUpdate.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workflow xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews workflow.xsd\" version=\"1.1\">"
                + "<activity><moduleInstanceId>MirrorUpdate</moduleInstanceId></activity></workflow>");
        // Turns on the import of the manual edits table, which produces the second expected row in
        // the store.
        Files.writeString(config.resolve("ModuleConfigFiles/MirrorUpdate.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<externalTablesMirrorUpdate xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews externalTablesMirrorUpdate.xsd\">"
                + "<importManualEditsTable>true</importManualEditsTable></externalTablesMirrorUpdate>");
        // Fresh MC database for this run.
        try (McTestDatabase database = new McTestDatabase()) {
            // The open database is created from a connection to the MC database.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                c.createStatement().execute("CREATE DATABASE opendb");
            }
            // Same URL derivation as above.
            String url = database.server.getUrl().replace("/" + PostgresServer.DATABASE, "/opendb");
            // Reference data only: the series rows are added later, by the background task.
            try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "")) {
                // On these fresh tables each SERIAL key starts at 1, so the background inserts can
                // refer to group, parameter, location, time step, module instance, user and series
                // key 1.
                for (String sql : new String[] {
                        "CREATE TABLE parametergroups (groupkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "CREATE TABLE parameters (parameterkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), groupkey INTEGER NOT NULL REFERENCES parametergroups)",
                        "CREATE TABLE locations (locationkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION)",
                        "CREATE TABLE moduleinstances (moduleinstancekey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255), description VARCHAR(64))",
                        "CREATE TABLE timesteps (timestepkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, label VARCHAR(64))",
                        "CREATE TABLE timeserieskeys (serieskey SERIAL PRIMARY KEY, parameterkey INTEGER NOT NULL REFERENCES parameters, locationkey INTEGER NOT NULL REFERENCES locations,"
                                + " timestepkey INTEGER NOT NULL REFERENCES timesteps, moduleinstancekey INTEGER NOT NULL REFERENCES moduleinstances, UNIQUE (parameterkey, locationkey, timestepkey, moduleinstancekey))",
                        "CREATE TABLE timeseriesvaluesandflags (serieskey INTEGER NOT NULL REFERENCES timeserieskeys, datetime TIMESTAMP NOT NULL, scalarvalue REAL, flags INTEGER NOT NULL, PRIMARY KEY (serieskey, datetime))",
                        "INSERT INTO parametergroups (id, name) VALUES ('Level', 'Level')",
                        "INSERT INTO parameters (id, name, groupkey) VALUES ('H.obs', 'Observed level', 1)",
                        "INSERT INTO locations (id, name, x, y, z) VALUES ('H-1001', 'Upper weir', 0, 0, 0)",
                        "INSERT INTO timesteps (id, label) VALUES ('equidistant 3600s', 'hourly')",
                        "INSERT INTO moduleinstances (id, name) VALUES ('MirrorUpdate', 'Blob the mirrored open database')",
                        "CREATE TABLE users (userkey SERIAL PRIMARY KEY, id VARCHAR(64) NOT NULL UNIQUE, name VARCHAR(255))",
                        "INSERT INTO users (id, name) VALUES ('editor', 'Editor')",
                        "CREATE TABLE manualedits (edittime TIMESTAMP NOT NULL, serieskey INTEGER NOT NULL REFERENCES timeserieskeys, datetime TIMESTAMP NOT NULL, scalarvalue REAL, flags INTEGER NOT NULL, commenttext VARCHAR(255), userkey INTEGER REFERENCES users, PRIMARY KEY (serieskey, datetime, edittime))"}) {
                    // All statements run before the shell starts, so its first read of the tables
                    // finds the reference rows.
                    c.createStatement().execute(sql);
                }
            }
            // the series and an edit come into the open database after the shell has read its tables at start: the store's
            // refresh before the task reads it
            java.util.concurrent.CompletableFuture<Void> series = java.util.concurrent.CompletableFuture.runAsync(() -> {
                // The loop polls every 20 ms until `fss.out` exists and contains the shell's
                // switch to "Ready". It has no limit of its own; `get` below bounds the test's
                // wait.
                try {
                    while (!Files.exists(dir.resolve("fss.out")) || !Files.readString(dir.resolve("fss.out")).contains("to \"Ready\"")) Thread.sleep(20);
                    // A separate connection, with auto-commit on by default in JDBC, so each
                    // insert is visible to the shell at once.
                    try (Connection c = DriverManager.getConnection(url, PostgresServer.USER, "")) {
                        // The series key becomes 1 and points at the single reference row of each
                        // table.
                        c.createStatement().execute("INSERT INTO timeserieskeys (parameterkey, locationkey, timestepkey, moduleinstancekey) VALUES (1, 1, 1, 1)");
                        // Two hourly values, 1.25 and 1.75, one hour apart.
                        c.createStatement().execute("INSERT INTO timeseriesvaluesandflags VALUES (1, '2026-01-10 00:00:00', 1.25, 0), (1, '2026-01-10 01:00:00', 1.75, 0)");
                        // Edited at 02:00, the edit replaces the 01:00 value with 1.5, written by
                        // user key 1.
                        c.createStatement().execute("INSERT INTO manualedits VALUES ('2026-01-10 02:00:00', 1, '2026-01-10 01:00:00', 1.5, 0, 'edited', 1)");
                    }
                } catch (Exception e) {
                    // Wrapping the exception lets `get` report it as the cause of an
                    // `ExecutionException`.
                    throw new RuntimeException(e);
                }
            });
            // The `mirror` element marks the open database as a mirror. The returned region home
            // holds the Derby store checked below.
            Path regionHome = runInShell(database, region, "MirrorUpdate", "mirror", 1768021200000L, "<externalTables><databaseServer>" + url + "?user=" + PostgresServer.USER + "</databaseServer>"
                    + "<parameterGroupsTable><table>parametergroups</table><keyColumn>groupkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></parameterGroupsTable>"
                    + "<parametersTable><table>parameters</table><keyColumn>parameterkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><parameterGroupKeyColumn>groupkey</parameterGroupKeyColumn></parametersTable>"
                    + "<locationsTable><table>locations</table><keyColumn>locationkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><xColumn>x</xColumn><yColumn>y</yColumn><zColumn>z</zColumn></locationsTable>"
                    + "<moduleInstancesTable><table>moduleinstances</table><keyColumn>moduleinstancekey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn><descriptionColumn>description</descriptionColumn></moduleInstancesTable>"
                    + "<timeStepsTable><table>timesteps</table><keyColumn>timestepkey</keyColumn><idColumn>id</idColumn><labelColumn>label</labelColumn></timeStepsTable>"
                    + "<usersTableTable><table>users</table><keyColumn>userkey</keyColumn><idColumn>id</idColumn><nameColumn>name</nameColumn></usersTableTable>"
                    + "<timeSeriesKeysTable><table>timeserieskeys</table><keyColumn>serieskey</keyColumn><parameterKeyColumn>parameterkey</parameterKeyColumn><locationKeyColumn>locationkey</locationKeyColumn>"
                    + "<timeStepKeyColumn>timestepkey</timeStepKeyColumn><moduleInstanceKeyColumn>moduleinstancekey</moduleInstanceKeyColumn></timeSeriesKeysTable>"
                    + "<timeSeriesValuesAndFlagsTable><flagsColumn>flags</flagsColumn><seriesKeyColumn>serieskey</seriesKeyColumn><table>timeseriesvaluesandflags</table><timeStampColumn>datetime</timeStampColumn><valueColumn>scalarvalue</valueColumn></timeSeriesValuesAndFlagsTable>"
                    + "<timeSeriesManualEditsHistoryTable><table>manualedits</table><seriesKeyColumn>serieskey</seriesKeyColumn><timeStampColumn>datetime</timeStampColumn><editTimeStampColumn>edittime</editTimeStampColumn>"
                    + "<userKeyColumn>userkey</userKeyColumn><valueColumn>scalarvalue</valueColumn><flagsColumn>flags</flagsColumn><commentColumn>commenttext</commentColumn></timeSeriesManualEditsHistoryTable>"
                    + "<mirror>true</mirror></externalTables>");
            // Waits at most 10 s more for the background inserts. Any failure in them is rethrown
            // here, so a broken insert fails the test.
            series.get(10, TimeUnit.SECONDS);
            // the blob in the shell's store: the external historical, hourly series with its two values (times, then values),
            // written by the task run and expiring after the module's hundred years
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + regionHome.resolve("localDataStore/local.derby"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT locationId, timeStepId, creatorTaskRunId, beginTime, endTime, \"maxValue\", expiryTime, blob, moduleInstanceId FROM TimeSeries"
                         + " WHERE parameterId = 'H.obs' ORDER BY beginTime")) {
                // The first row by begin time is the series of the tables.
                assertTrue(rs.next());
                // The timestamps are read in UTC so the millis equal the inserted times.
                java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
                // 1768006800000 − 1768003200000 = 3,600,000 ms, one hour between the two values.
                // `maxValue` 1.75 is the larger of 1.25 and 1.75, and the creator task run is the
                // mirror task's.
                assertEquals("H-1001 equidistant 3600s MC00:000000005 1768003200000 1768006800000 1.75", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3)
                        + " " + rs.getTimestamp(4, utc).getTime() + " " + rs.getTimestamp(5, utc).getTime() + " " + rs.getFloat(6));
                // The expiry must lie beyond this fixed millisecond bound.
                assertTrue(rs.getTimestamp(7, utc).getTime() > 4102444800000L, rs.getString(7));
                // The row is attributed to the MirrorUpdate instance.
                assertEquals("MirrorUpdate", rs.getString(9));
                // `ByteBuffer.wrap` reads big-endian by default, which matches how the times and
                // values are found below.
                java.nio.ByteBuffer blob = java.nio.ByteBuffer.wrap(rs.getBytes(8));
                // The scan moves one byte at a time to the first long equal to the first time. It
                // stops at limit − 16 so that reading the second time at +8 stays in bounds; if
                // the time is never found the scan ends there and the assertion fails.
                int time = 0; // the blob holds the times, then the values
                while (time < blob.limit() - 16 && blob.getLong(time) != 1768003200000L) time++;
                // The values are searched only after the two 8-byte times. The bound limit − 8
                // leaves room to read the second float at +4.
                int value = time + 16;
                while (value < blob.limit() - 8 && blob.getFloat(value) != 1.25f) value++;
                // On failure the whole blob is shown in hex as the message, so its layout can be
                // read from the test report.
                assertEquals("1768003200000 1768006800000 1.25 1.75", blob.getLong(time) + " " + blob.getLong(time + 8) + " " + blob.getFloat(value) + " " + blob.getFloat(value + 4),
                        java.util.HexFormat.of().formatHex(blob.array()));
                // the manual edit (01:00 = 1.5), blobbed before the tables
                assertTrue(rs.next());
                // The edit row covers only 01:00, so its begin and end times are equal. It holds
                // 1.5 and comes from the same task run.
                assertEquals("MC00:000000005 1768006800000 1768006800000 1.5", rs.getString(3) + " " + rs.getTimestamp(4, utc).getTime() + " " + rs.getTimestamp(5, utc).getTime() + " " + rs.getFloat(6));
                // Exactly two rows for H.obs: the tables' series and the edit.
                assertTrue(!rs.next());
            }
        }
    }

    /**
     * A transformation that names an unknown location (a user's config mistake) fails its task run in the shell, not
     * the shell: the MC's task run ends failed and the error that the task run logs through log4j 1, with the
     * module's message, is a LogEntries row of that task run in the MC database and a line of the shell's log.txt.
     */
    @Test
    void theModuleErrorOfAFailedTaskRunIsInTheMcLogEntries() throws Exception {
        // A fresh copy, because the transformation config is rewritten.
        Path region = copyRegion();
        // The transformation config that is broken on purpose.
        Path transformation = region.resolve("Config/ModuleConfigFiles/TransformObserved.xml");
        // Every `H-1003` location id in the file is replaced by `H-9999`, which the region does
        // not define.
        Files.writeString(transformation, Files.readString(transformation).replace("<locationId>H-1003</locationId>", "<locationId>H-9999</locationId>"));
        // Must be set before `runInShell`, which asserts that the final status equals this field.
        status = "F";
        // The MC database stays open for the log queries after the run.
        try (McTestDatabase database = new McTestDatabase()) {
            // `runInShell` waits until the task run's status is "F" and asserts that status.
            Path regionHome = runInShell(database, region, "TransformObserved", "transform", 1768021200000L);
            // The task run is found by the task id passed to `runInShell`.
            String taskRunId = query(database, "SELECT taskRunId FROM TaskRuns WHERE taskId = 'transform'");
            // All of the task run's log entries are joined, one per line, as event code and
            // message.
            String entries = query(database, "SELECT string_agg(eventCode || ' ' || logMessage, '\n') FROM LogEntries WHERE taskRunId = '" + taskRunId + "'");
            // The entries must include the failure event and the unknown location's id from the
            // module's message; the whole text is the failure message.
            assertTrue(entries.contains("TaskRun.Failed") && entries.contains("H-9999"), entries);
            // the shell's log.txt rolls as log.N.txt
            assertTrue(Files.readString(regionHome.resolve("log.1.txt")).contains("TaskRun.Failed: Task TransformObserved with ID " + taskRunId));
        }
    }

    /**
     * Runs with an empty tail, so the shell's `clientConfig` holds only its client type and other
     * root config files.
     */
    private Path runInShell(McTestDatabase database, Path region, String workflowId, String taskId, long time0) throws Exception {
        // Delegates to the full overload with an empty tail.
        return runInShell(database, region, workflowId, taskId, time0, "");
    }

    /**
     * Uploads the region into the new MC database, adds a pending task of the workflow, starts the MC and the shell of
     * slot 0 (its clientConfig ends with clientConfigTail) and waits until the MC's task run has completed; returns the
     * shell's region home.
     */
    private Path runInShell(McTestDatabase database, Path region, String workflowId, String taskId, long time0, String clientConfigTail) throws Exception {
        // Sets the MC id "MC00" through a connection of the test database; the task owner,
        // revision prefix and snapshot `mcId` checks all use this id.
        try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
            // The connection and data source are closed before database initialization runs.
            FewsSqlUtils.setMcId(connection, "MC00");
        }
        // Writes the `clientConfig.xml` in `dir` that the initialization program below is given.
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        // Database initialization must exit with 0 before any config is uploaded.
        assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
        // A new data source for the upload, closed once the revision is stored.
        try (ExtendedDataSource dataSource = database.openDataSource()) {
            // The revision manager works on the data source opened just above.
            DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
            // The current revision buffer is initialized before the zip loader runs.
            revisionManager.initCurrentRevisionBuffer();
            // The loader's returned array must be empty for the upload to count as clean; "MC00"
            // and "test" are passed along with the region folder.
            assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(region.toFile(), "config.zip", revisionManager, "MC00", dataSource, "test")));
        }
        // The task's properties: the workflow to run and a single-task selection.
        TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
        // The workflow id must match a workflow descriptor in the uploaded config.
        properties.setWorkflowId(workflowId);
        // A single task with a fixed time0, so results can be compared with exact millis.
        nl.ixvodex.fews.castor.SingleTaskComplexType singleTask = new nl.ixvodex.fews.castor.SingleTaskComplexType();
        // time0 is taken as millis.
        singleTask.setTime0(new java.util.Date(time0));
        // The selection wraps the single task.
        nl.ixvodex.fews.castor.TaskSelectionComplexType selection = new nl.ixvodex.fews.castor.TaskSelectionComplexType();
        // The single task becomes the selection's only choice.
        selection.setSingleTask(singleTask);
        // The selection is attached to the properties.
        properties.setTaskSelection(selection);
        // The marshalled XML is collected in memory.
        StringWriter xml = new StringWriter();
        // Castor marshals the properties to the XML stored in `taskProperties`.
        org.exolab.castor.xml.Marshaller.marshal(properties, xml);
        // The task row: owner MC00, status 'P', priority 5, repeat time 3600, first due now. All
        // times are UTC now, so the MC finds the task due at once.
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                     + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                     + " VALUES (?, ?, 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                     + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
            // The task id; `TaskRuns` is later polled by this id.
            s.setString(1, taskId);
            // The workflow the task runs.
            s.setString(2, workflowId);
            // The Castor XML built above.
            s.setString(3, xml.toString());
            // One pending task is in place before either process starts.
            s.executeUpdate();
        }

        // `getParent` of `bin/linux` gives `bin`. The `linux` folder is both processes'
        // `java.library.path`.
        Path bin = Files.createDirectories(dir.resolve("bin/linux")).getParent();
        // JNA's native dispatch library for Linux x86-64 is taken from the JNA jar on the class
        // path.
        try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
            // `Files.copy` without options fails if the file exists; each test has a fresh `dir`,
            // so it never does.
            Files.copy(in, bin.resolve("linux/libjnidispatch.so"));
        }
        // A jar in `bin` with the given manifest attribute pairs.
        jar(bin.resolve("Delft_FEWS.jar"), "Implementation-Version", "2026.02", "Sources-Version", "90000");
        // The shell's home; slot directories lie below it.
        Path fssHome = dir.resolve("fss");
        // Slot `0` is the region home; earlier copies into `fss/0` made by a test are kept.
        Path regionHome = Files.createDirectories(fssHome.resolve("0"));
        // The patch jar in the region home, whose returned path goes first on the shell's class
        // path.
        Path patch = jar(regionHome.resolve("fss_patch.jar"), "Implementation-Version", "2026.02", "Sources-Version", "90001", "Base-Build-Numbers", "90000", "Database-Version", "2026.02_1");
        // The tail is placed just before the closing tag, so it may add any element the client
        // config allows.
        Files.writeString(regionHome.resolve("clientConfig.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<clientConfig xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews clientConfig.xsd\"><clientType>Forecasting Shell</clientType>"
                + "<otherRootConfigFiles><name>global.properties</name><name>fss_patch.jar</name></otherRootConfigFiles>" + clientConfigTail + "</clientConfig>");
        // The region's `global.properties` sits beside `clientConfig.xml` in the region home.
        Files.copy(region.resolve("global.properties"), regionHome.resolve("global.properties"));
        // An empty marker file in the region home.
        Files.createFile(regionHome.resolve("launcherRunning"));
        // An empty marker file in the region home.
        Files.createFile(regionHome.resolve("fssRunning"));
        // An empty marker file in the region home.
        Files.createFile(regionHome.resolve("awake"));

        // The MC home; the MC's own directory is `home/mc00`.
        Path home = Files.createDirectories(dir.resolve("home"));
        // The MC's output and errors are merged into `mc.out` in `dir`.
        ProcessBuilder mcBuilder = new ProcessBuilder(java(), "-cp", CLASS_PATH, "-Djava.library.path=" + bin.resolve("linux"), "-Dmc.dir=" + home.resolve("mc00"),
                MasterController.class.getName()).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
        // The home directory given to the MC through its environment.
        mcBuilder.environment().put("FEWS_MC_HOME_DIR", home.toString());
        // The database URL for MC `mc00`.
        mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
        // Only the user is set; no password variable is given.
        mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
        // The revision id of the upload just made is handed to the shell as `-DconfigRevision`.
        String revision = query(database, "SELECT revisionId FROM ConfigRevisionSets");
        // The patch jar precedes `CLASS_PATH`, so its classes win over those of the test class
        // path. The shell's output goes to `fss.out`, which the mirror test's background task
        // watches.
        ProcessBuilder fssBuilder = new ProcessBuilder(java(), "-Dregion.home=" + regionHome, "-DconfigRevision=" + revision, "-DotherRootConfigFileNames=global.properties;fss_patch.jar",
                "-Djava.library.path=" + bin.resolve("linux"), "-cp", patch + File.pathSeparator + CLASS_PATH, ForecastingShell.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("fss.out").toFile());
        // The shell's home, whose slot `0` was prepared above.
        fssBuilder.environment().put("FEWS_FSS_HOME_DIR", fssHome.toString());
        // Database settings for slot 0.
        fssBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
        // The database user for slot 0.
        fssBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_USER", PostgresServer.USER);
        // Names the client config file written into the region home.
        fssBuilder.environment().put("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
        // The shell's group for slot 0.
        fssBuilder.environment().put("FEWS_FSS_INDEX_0_GROUP", "group1");
        // Launcher settings for the shell.
        fssBuilder.environment().put("LAUNCHER_RUNNING", "true");
        // The test JVM's pid is given as the launcher's.
        fssBuilder.environment().put("LAUNCHER_PID", Long.toString(ProcessHandle.current().pid()));
        // `orElseThrow` fails the run if the platform does not report this JVM's start time.
        fssBuilder.environment().put("LAUNCHER_START_TIME", Long.toString(ProcessHandle.current().info().startInstant().orElseThrow().toEpochMilli()));
        // The MC starts first; the shell is started only once the MC has registered.
        Process mcProcess = mcBuilder.start();
        // Stays null if the MC wait fails, so `finally` knows whether there is a shell to stop.
        Process fssProcess = null;
        // Both processes are stopped in `finally` whatever happens in between.
        try {
            // Waits at most 600 × 100 ms = 60 s for a `MasterControllers` row, stopping early if
            // the MC process dies.
            for (int i = 0; i < 600 && query(database, "SELECT mcId FROM MasterControllers") == null && mcProcess.isAlive(); i++) Thread.sleep(100);
            // The shell is started even if the wait above ran out; the status assertion then
            // reports the outcome.
            fssProcess = fssBuilder.start();
            // Stays null if no task run appears, so the assertion fails with the captured output.
            String run = null;
            // Polls at most 1800 times, about 180 s, until the run is "C" or "F" or the shell
            // process has died.
            for (int i = 0; i < 1800 && !"C".equals(run) && !"F".equals(run) && fssProcess.isAlive(); i++) {
                // Sleeps before each poll, so the first query comes 100 ms after start.
                Thread.sleep(100);
                // The task run's status for the polled task id.
                run = query(database, "SELECT taskRunStatus FROM TaskRuns WHERE taskId = '" + taskId + "'");
            }
            // `fss.out` plus the shell's rolled `log.1.txt` when it exists, used as the failure
            // message.
            String out = Files.readString(dir.resolve("fss.out")) + (Files.exists(regionHome.resolve("log.1.txt")) ? Files.readString(regionHome.resolve("log.1.txt")) : "");
            // The expected status comes from the field; a null run means no task run ended in
            // time.
            assertEquals(status, run, out);
        } finally {
            // Only a shell that was started is stopped.
            if (fssProcess != null) {
                // The shell gets a normal termination request.
                fssProcess.destroy();
                // Waits at most 30 s for the shell to end.
                fssProcess.waitFor(30, TimeUnit.SECONDS);
            }
            // The MC is killed forcibly, after the shell.
            mcProcess.destroyForcibly();
            // Waits at most 30 s for the MC to end.
            mcProcess.waitFor(30, TimeUnit.SECONDS);
        }
        // The processes have stopped by now, so callers can open the shell's Derby store and logs.
        return regionHome;
    }

    /** The test region with a SystemMetrics workflow: module, instance, configuration, parameters and the MC's qualifier. */
    private Path region() throws Exception {
        // A fresh copy under `dir/region`; `region()` and `copyRegion` are never called twice in
        // one test.
        Path region = copyRegion();
        // The additions below go under the copy's `Config` folder.
        Path config = region.resolve("Config");
        // Registers the SystemMetrics class under the module id used by the instance.
        insert(config.resolve("SystemConfigFiles/ModuleDescriptors.xml"), "</moduleDescriptors>",
                "<moduleDescriptor id=\"SystemMetrics\"><className>nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics</className></moduleDescriptor>");
        // The instance id is also the `moduleInstanceId` checked in the shell's TimeSeries table.
        insert(config.resolve("RegionConfigFiles/ModuleInstanceDescriptors.xml"), "</moduleInstanceDescriptors>",
                "<moduleInstanceDescriptor id=\"SystemMetrics\" name=\"Metrics of the MC database\"><moduleId>SystemMetrics</moduleId></moduleInstanceDescriptor>");
        // The workflow id that the first test passes to `runInShell`.
        insert(config.resolve("RegionConfigFiles/WorkflowDescriptors.xml"), "</workflowDescriptors>",
                "<workflowDescriptor id=\"SystemMetrics\" name=\"Metrics of the MC database\" forecast=\"false\" visible=\"true\"/>");
        // The new parameter group is placed just before `ratingCurveDischargeParameterId` in
        // `Parameters.xml`.
        insert(config.resolve("RegionConfigFiles/Parameters.xml"), "<ratingCurveDischargeParameterId>",
                "<parameterGroup id=\"Metrics\" unit=\"-\"><parameterType>instantaneous</parameterType><parameter id=\"MC.TaskRuns\" name=\"Rows of the MC task runs\"><shortName>TaskRuns</shortName></parameter></parameterGroup>");
        // Replaces the region's qualifiers with the single qualifier `MC00`.
        Files.writeString(config.resolve("RegionConfigFiles/Qualifiers.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<qualifiers xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews qualifiers.xsd\"><qualifier id=\"MC00\"/></qualifiers>");
        // A one-activity workflow that runs only SystemMetrics.
        Files.writeString(config.resolve("WorkflowFiles/SystemMetrics.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workflow xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews workflow.xsd\" version=\"1.1\">"
                + "<activity><moduleInstanceId>SystemMetrics</moduleInstanceId></activity></workflow>");
        // Counts the rows of `TaskRuns`, stores them under parameter MC.TaskRuns at location
        // H-1001.
        Files.writeString(config.resolve("ModuleConfigFiles/SystemMetrics.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<systemMetrics xmlns=\"http://www.ixvodex.nl/fews\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews systemMetrics.xsd\">"
                + "<general><locationId>H-1001</locationId></general>"
                + "<table><tableName>TaskRuns</tableName><rowCountParameterId>MC.TaskRuns</rowCountParameterId></table></systemMetrics>");
        // The patched copy, ready for `runInShell`.
        return region;
    }

    /**
     * An open database keys table whose id moved to a new key: the old pair leaves both directions of the id/key map, which
     * stay in step.
     */
    @Test
    void theIdKeyMapDropsBothHalvesOfAConflictingPair() {
        // The argument is the map's table name; the map starts empty.
        nl.ixvodex.fews.system.data.tables.external.IdKeyMap map = new nl.ixvodex.fews.system.data.tables.external.IdKeyMap("locations");
        // First pair: id H-1001 with key 1.
        map.put("H-1001", 1);
        // The same id again with key 2 is a conflict.
        map.put("H-1001", 2);
        // "null -1 0" means key 1 no longer yields the id, the id yields no key (-1) and the map
        // is empty, so the new pair is not kept either.
        assertEquals("null -1 0", map.getId(1) + " " + map.getKey("H-1001") + " " + map.size());
    }

    /**
     * Can be called once per test: a second call would hit existing files, and `Files.copy`
     * without options throws `FileAlreadyExistsException`.
     */
    private Path copyRegion() throws Exception {
        // The copy always lands at `dir/region`.
        Path region = dir.resolve("region");
        // The source path is relative to the working directory, so the tests must run from the
        // module root.
        copy(Path.of("src/test/resources/explorer/region"), region);
        // The caller patches this copy; the resources themselves are never changed.
        return region;
    }

    /**
     * Copies a tree into `target`, which may already exist, as `fss/0` does. An existing file at a
     * target path makes `Files.copy` throw.
     */
    private static void copy(Path source, Path target) throws Exception {
        // `Files.walk` is depth-first and visits the source itself first, so each directory is
        // created before its files; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            // The cast adapts the stream's iterator for a for-each loop, so checked exceptions can
            // propagate.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The source itself relativizes to an empty path, which resolves to `target`.
                // `toString` lets the relative path resolve even against a target on another file
                // system.
                Path to = target.resolve(source.relativize(file).toString());
                // `createDirectories` accepts existing directories, and files are copied with
                // default options.
                if (Files.isDirectory(file)) Files.createDirectories(to);
                else Files.copy(file, to);
            }
        }
    }

    /**
     * Puts `text` and a newline just before the anchor `before`.
     */
    private static void insert(Path file, String before, String text) throws Exception {
        // The whole file is read as a string; the default charset of `Files.readString` is UTF-8.
        String xml = Files.readString(file);
        // A missing anchor fails the test with the file name, instead of leaving the config
        // unchanged without notice.
        assertTrue(xml.contains(before), file.toString());
        // `String.replace` replaces every occurrence, so the anchors are chosen to occur once in
        // their file.
        Files.writeString(file, xml.replace(before, text + "\n" + before));
    }
}
