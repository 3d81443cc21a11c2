package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.util.sql.ExtendedDataSource;

/**
 * Runs the workflow ImportObserved of the test region as WorkflowRunner.runWorkflow starts it: no
 * region answers on the PI service port, so the runner starts the region in its own JVM and runs
 * the workflow there, whose TimeSeriesImport reads the PI file of Import/Observed into the local
 * Derby data store. FewsInstance starts once a JVM, so the run is a child JVM; the test then reads
 * the store's TimeSeries table.
 */
class WorkflowRunnerImportTest {
    @TempDir
    Path tempDir;

    private static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Child JVM: region dir, workflow id, system time in millis. */
    public static void main(String[] args) throws Exception {
        try {
            // a free port where no region answers, below the ephemeral range: a client socket that gets the
            // port it calls connects to itself and waits for an answer for ever
            int port = 20000 + (int) (ProcessHandle.current().pid() % 10000);
            while (!isFree(port)) port++;
            // the logging as WorkflowRunner.main configures it, when its default configuration is named
            if (System.getProperty("default.log.config.file.url") != null) LoggingConfigurator.configure();
            new WorkflowRunner(args[0], args[1], port, new Date(Long.parseLong(args[2]))).runWorkflow();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    static void copyRegion(File regionDir) throws Exception {
        Path source = Path.of("src/test/resources/explorer/region");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator)
                Files.copy(path, regionDir.toPath().resolve(source.relativize(path).toString()));
        }
        // WorkflowRunner opens the data store with the region's ColdStates folder (none configured)
        Files.createDirectories(regionDir.toPath().resolve("ColdStates"));
    }

    /**
     * Runs the workflow in a child JVM on a copy of the example region (made unless there); returns the run's output.
     * The JVM arguments go before the class (e.g. -Dlog4j2.level=INFO: log4j 2 prints errors only in this JVM).
     */
    String run(File regionDir, String workflowId, String... jvmArguments) throws Exception {
        if (!regionDir.exists()) copyRegion(regionDir);
        long time0 = Instant.parse("2026-01-10T06:00:00Z").toEpochMilli();

        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // as the README starts the explorer: the configuration reader loads the JDK's schema factory by name
        command.add("--add-exports");
        command.add("java.xml/com.sun.org.apache.xerces.internal.jaxp.validation=ALL-UNNAMED");
        command.addAll(List.of(jvmArguments));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(WorkflowRunnerImportTest.class.getName());
        command.add(regionDir.getPath());
        command.add(workflowId);
        command.add(Long.toString(time0));
        Process process = new ProcessBuilder(command).directory(tempDir.toFile()).redirectErrorStream(true)
                .redirectOutput(new File(tempDir.toFile(), "run.out")).start();
        int exitCode = process.waitFor();
        String out = Files.readString(tempDir.resolve("run.out"));
        assertEquals(0, exitCode, out);
        return out;
    }

    @Test
    void importWorkflowStoresThePiSeries() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        String out = run(regionDir, "ImportObserved", "-Dlog4j.configuration=nl/ixvodex/fews/system/workflowtestrun/Log4jConfig.xml", "-Dlog.file.path=" + tempDir.resolve("run.log"));
        assertFalse(out.contains("Statement not closed"), out); // the store is closed at exit (its tables' statements with it)

        // the imported file is removed from the import folder (the region has no Import/Backup folder, so it is deleted)
        assertFalse(new File(regionDir, "Import/Observed/H_obs.xml").exists(), out);

        File store = new File(regionDir, "localDataStore/local.derby");
        assertTrue(store.isDirectory(), out);
        // the series of one import are stored together: their location ids are packed in one row
        List<String> locationIds = new ArrayList<String>();
        System.setProperty("derby.stream.error.file", new File(tempDir.toFile(), "derby.log").getPath());
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            ResultSet resultSet = connection.createStatement().executeQuery(
                    "SELECT moduleInstanceId, parameterId, locationId, blobSize FROM TimeSeries");
            while (resultSet.next()) {
                assertEquals("ImportObserved", resultSet.getString(1), out);
                assertEquals("H.obs", IdsCompressUtils.expand(resultSet.getString(2), false).toString(), out);
                assertTrue(resultSet.getInt(4) > 0, out);
                locationIds.add(resultSet.getString(3));
            }
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        for (String id : new String[] {"H-1001", "H-1002", "H-1003"})
            assertTrue(locationIds.stream().anyMatch(packed -> IdsCompressUtils.containsId(IdsCompressUtils.expand(packed, false), id)), id + " in " + locationIds + '\n' + out);
    }

    /**
     * A module's message logged through log4j 2 (the archive import's missing import folder) reaches the log file of
     * the logging that WorkflowRunner.main configures (log4j 1), not only the console.
     */
    @Test
    void aModuleMessageOfLog4j2ReachesTheLogFile() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        copyRegion(regionDir);
        Path folder = regionDir.toPath().resolve("Import/OpenArchive/observed");
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(path);
        }
        String out = run(regionDir, "ImportArchiveObserved", "-Ddefault.log.config.file.url=nl/ixvodex/fews/system/workflowtestrun/Log4jConfig.xml",
                "-Dlog.file.path=" + tempDir.resolve("log.txt"));
        String log = Files.readString(tempDir.resolve("log.txt"));
        assertTrue(log.contains("ERROR") && log.contains("Import folder " + folder + " does not exists!"), log + '\n' + out);
    }

    /** The workflow ImportExportObserved imports the PI file and exports the imported series again as PI. */
    @Test
    void importExportWorkflowWritesThePiSeries() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        String out = run(regionDir, "ImportExportObserved");
        Path export = regionDir.toPath().resolve("Export/H_obs_export.xml");
        assertTrue(Files.exists(export), out);
        String xml = Files.readString(export);
        for (String id : new String[] {"H-1001", "H-1002", "H-1003"})
            assertTrue(xml.contains("<locationId>" + id + "</locationId>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"0\"/>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"0.4\" flag=\"0\"/>"), xml);
    }

    /** The stored series of the locations H-1001..H-1003 are grouped by their ids within the byte limit of a group. */
    @Test
    void packedLocationIdsKeepTheByteLimit() {
        assertEquals(List.of("H-1001", "H-1002", "H-1003"),
                List.of(ParameterQualifierSetLocationIdsCompressUtils.pack(new String[] {"H-1001", "H-1002", "H-1003"}, new long[] {6, 6, 6}, 64, 10)));
    }

    /**
     * The forecast run of ForecastImportObserved stores its task run properties with its completion; a later JVM
     * (ReadTaskRunProperties, as the explorer or a later run opens the store) gets them back from the store, not
     * rebuilt from the task: what it writes of them again is what the run stored.
     */
    @Test
    void taskRunPropertiesReadBackInALaterJvm() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        String out = run(regionDir, "ForecastImportObserved");
        String stored;
        File store = new File(regionDir, "localDataStore/local.derby");
        System.setProperty("derby.stream.error.file", new File(tempDir.toFile(), "derby.log").getPath());
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            ResultSet resultSet = connection.createStatement().executeQuery("SELECT taskRunProperties FROM TaskRunCompletions WHERE taskRunId = '1_0'");
            assertTrue(resultSet.next(), out);
            stored = resultSet.getString(1);
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        assertTrue(stored.contains("<description>Workflowtest workflow: ForecastImportObserved</description>"), stored);

        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.jaxp.validation=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                ReadTaskRunProperties.class.getName(), regionDir.getPath(), "1_0").directory(tempDir.toFile()).redirectErrorStream(true)
                .redirectOutput(new File(tempDir.toFile(), "read.out")).start();
        String read = process.waitFor() + "\n" + Files.readString(tempDir.resolve("read.out"));
        assertTrue(read.startsWith("0\n"), read);
        // the used config files are not taken from the stored text (they were those of the run's own JVM)
        assertTrue(read.contains(stored.replaceAll("<usedConfFiles>.*?</usedConfFiles>", "<usedConfFiles/>")), stored + '\n' + read);
    }

    /** Child JVM: region dir, task run id; prints the task run's properties as the data store gives them (as xml). */
    static class ReadTaskRunProperties {
        public static void main(String[] args) throws Exception {
            try {
                FewsInstance.init(args[0], null, false);
                ExtendedDataSource dataSource = FewsInstance.createDataSource();
                FewsInstance.setLocalDatabase(dataSource);
                LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
                FewsInstance.setLocalIntIdManager(localIntIdManager);
                DataStore dataStore = new DataStore(new File(FewsInstance.getRegionDir(), "Config"), new File(FewsInstance.getRegionDir(), "ColdStates"),
                        dataSource, FewsInstance.getLocalDataStoreDir(), localIntIdManager);
                TaskRunProperties properties = dataStore.getRuns().getTaskRunDescriptors().get(args[1]).getTaskRunProperties();
                System.out.println(properties == null ? "no properties" : properties.getXmlText(null, Long.MAX_VALUE));
                dataStore.close();
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(1);
            }
            System.exit(0);
        }
    }
}
