/*
 * Runs the master controller and a forecasting shell as two child JVMs against one fresh test
 * database, and checks through polls of its tables that the shell completes the ImportObserved
 * task run the controller hands it, becomes READY again and stops on its slot's shutdown file.
 * Everything is prepared in a fixed order before either process starts: database initialization,
 * the config upload, the pending Tasks row, a bin directory with the native library and a
 * manifest-only base jar, and slot 0's region home with its patch jar, root config files and
 * marker files. Afterwards the shell's local Derby store is opened directly to check what the run
 * and the shutdown left there. The helpers java, jar and query are static and package-visible;
 * waitFor repeats query until an expected value appears or its time runs out.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.mc.FssStatus;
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
 * The forecasting shell runs the task the MC hands it: the test region's configuration uploaded
 * into a new MC database, a pending ImportObserved task, the MasterController started from its
 * main, and the shell of slot 0 started as its launcher restarts it patched (the patch jar first on
 * the class path, the config revision and the launcher's pid from the boot instance, launcher,
 * running and awake files in the region home). The shell registers, answers 704 with the encoded partition
 * sequences, runs the 801 task run in the local store of its region home (the MC's config revision
 * written to region.home/Config) and the MC's task run is completed.
 */
class FssTaskRunTest {
    /**
     * Class path given to both child JVMs: surefire's test class path when that property is set,
     * else this JVM's own java.class.path, so the MC and the shell load the same classes as the
     * test.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    /**
     * JUnit gives each run a fresh directory; it becomes the working directory of both child
     * processes and holds clientConfig.xml, mc.out, fss.out, the bin directory, the MC home and
     * the shell home.
     */
    @TempDir
    Path dir;

    /**
     * The steps depend on each other in order: the database must be initialized before the upload,
     * the Tasks row must exist before the MC starts, and the shell is started only after the MC
     * has registered in MasterControllers.
     */
    @Test
    void theShellRunsTheTaskOfTheMcAndTheMcSeesItCompleted() throws Exception {
        // Both child processes are stopped in the finally block inside this try, so they are gone
        // before the database is closed.
        try (McTestDatabase database = new McTestDatabase()) {
            // MC00 must match the MC id given to the upload and the ownerMcId of the task row
            // below.
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            // DatabaseInitialization runs in its own JVM with 2 GB heap and reads the
            // clientConfig.xml written just above; any exit code other than 0 fails the test
            // before anything else is set up.
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
            // The revision manager is loaded with the current revision before the upload, as the
            // upload needs it to build the new revision on.
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
                revisionManager.initCurrentRevisionBuffer();
                // processImportFilesNoGUI returns error messages; comparing them as a list with
                // the empty list puts any messages into the failure report.
                assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                        "config.zip", revisionManager, "MC00", dataSource, "test")));
            }
            // The task properties name the workflow and a single-task time; Castor marshals them
            // to XML, which is stored in the taskProperties column.
            TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
            properties.setWorkflowId("ImportObserved");
            // a single task at the time of the observed series
            nl.ixvodex.fews.castor.SingleTaskComplexType singleTask = new nl.ixvodex.fews.castor.SingleTaskComplexType();
            singleTask.setTime0(new java.util.Date(1768021200000L));
            nl.ixvodex.fews.castor.TaskSelectionComplexType selection = new nl.ixvodex.fews.castor.TaskSelectionComplexType();
            selection.setSingleTask(singleTask);
            properties.setTaskSelection(selection);
            StringWriter xml = new StringWriter();
            org.exolab.castor.xml.Marshaller.marshal(properties, xml);
            // The row is due now and pending with status P, so the MC's dispatcher picks it up
            // once it runs; the expiry lies far ahead and the repeat time is 3600.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                         + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                         + " VALUES ('import', 'ImportObserved', 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                         + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
                s.setString(1, xml.toString());
                s.executeUpdate();
            }

            // the installation: bin dir with the base build's jar and the native library, a patch for that build
            Path bin = Files.createDirectories(dir.resolve("bin/linux")).getParent();
            // The JNA native library for Linux x86-64 is copied out of the JNA jar into bin/linux,
            // the directory both child JVMs get as java.library.path.
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, bin.resolve("linux/libjnidispatch.so"));
            }
            // A jar holding only a manifest; its Sources-Version 90000 is the build number the
            // patch's Base-Build-Numbers refers to.
            jar(bin.resolve("Delft_FEWS.jar"), "Implementation-Version", "2026.02", "Sources-Version", "90000");
            // the region home of slot 0 as the boot instance leaves it: root config files, launcher and running files
            Path fssHome = dir.resolve("fss");
            // Creating the slot directory fss/0 also creates fssHome, which the shell receives as
            // FEWS_FSS_HOME_DIR.
            Path regionHome = Files.createDirectories(fssHome.resolve("0"));
            // the patch: a root config file of the client config, downloaded by the boot instance into the region home
            Path patch = jar(regionHome.resolve("fss_patch.jar"), "Implementation-Version", "2026.02", "Sources-Version", "90001", "Base-Build-Numbers", "90000", "Database-Version", "2026.02_1");
            // The client config lists global.properties and fss_patch.jar as other root config
            // files, the same two names passed to the shell as -DotherRootConfigFileNames.
            Files.writeString(regionHome.resolve("clientConfig.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<clientConfig xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                    + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews clientConfig.xsd\"><clientType>Forecasting Shell</clientType>"
                    + "<otherRootConfigFiles><name>global.properties</name><name>fss_patch.jar</name></otherRootConfigFiles></clientConfig>");
            Files.copy(Path.of("src/test/resources/explorer/region/global.properties"), regionHome.resolve("global.properties"));
            // The observed series file is placed under Import/Observed of the region home, where
            // the ImportObserved run reads its input.
            Files.copy(Path.of("src/test/resources/explorer/region/Import/Observed/H_obs.xml"), Files.createDirectories(regionHome.resolve("Import/Observed")).resolve("H_obs.xml"));
            // Files.createFile fails if a file already exists; the temp directory is fresh, so
            // these three marker files are new.
            Files.createFile(regionHome.resolve("launcherRunning"));
            Files.createFile(regionHome.resolve("fssRunning"));
            Files.createFile(regionHome.resolve("awake"));

            // The MC's home; the mc00 in -Dmc.dir and in the FEWS_MC_mc00 variable names must
            // agree.
            Path home = Files.createDirectories(dir.resolve("home"));
            ProcessBuilder mcBuilder = new ProcessBuilder(java(), "-cp", CLASS_PATH, "-Djava.library.path=" + bin.resolve("linux"), "-Dmc.dir=" + home.resolve("mc00"),
                    MasterController.class.getName()).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            mcBuilder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            // Only one revision was uploaded, so the single row of ConfigRevisionSets gives the
            // revision the shell is told it runs.
            String revision = query(database, "SELECT revisionId FROM ConfigRevisionSets");
            // The shell JVM gets the region home, the revision, the root config file names and the
            // patch jar ahead of the test class path.
            ProcessBuilder fssBuilder = new ProcessBuilder(java(), "-Dregion.home=" + regionHome, "-DconfigRevision=" + revision, "-DotherRootConfigFileNames=global.properties;fss_patch.jar",
                    "-Djava.library.path=" + bin.resolve("linux"), "-cp", patch + File.pathSeparator + CLASS_PATH, ForecastingShell.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("fss.out").toFile());
            fssBuilder.environment().put("FEWS_FSS_HOME_DIR", fssHome.toString());
            fssBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            fssBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_USER", PostgresServer.USER);
            fssBuilder.environment().put("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
            fssBuilder.environment().put("FEWS_FSS_INDEX_0_GROUP", "group1");
            // this JVM stands for the launcher the boot instance found
            fssBuilder.environment().put("LAUNCHER_RUNNING", "true");
            // The pid and start time of this test JVM; orElseThrow fails the test if the platform
            // reports no start time.
            fssBuilder.environment().put("LAUNCHER_PID", Long.toString(ProcessHandle.current().pid()));
            fssBuilder.environment().put("LAUNCHER_START_TIME", Long.toString(ProcessHandle.current().info().startInstant().orElseThrow().toEpochMilli()));
            Process mcProcess = mcBuilder.start();
            Process fssProcess = null;
            try {
                // the shell starts once the MC has registered
                for (int i = 0; i < 600 && query(database, "SELECT mcId FROM MasterControllers") == null && mcProcess.isAlive(); i++) Thread.sleep(100);
                // The wait above ends after at most 600 polls of 100 ms, about a minute, or as
                // soon as the MC process exits, and the shell is started in either case.
                fssProcess = fssBuilder.start();
                String run = null;
                // Up to 1800 polls of 100 ms, about three minutes; the loop ends on status C or
                // when the shell exits, and query gives null while no run row exists.
                for (int i = 0; i < 1800 && !"C".equals(run) && fssProcess.isAlive(); i++) {
                    Thread.sleep(100);
                    run = query(database, "SELECT taskRunStatus FROM TaskRuns WHERE taskId = 'import'");
                }
                // The shell's console output plus its region log, if one was written, become the
                // message of the assertions below.
                String out = Files.readString(dir.resolve("fss.out")) + (Files.exists(regionHome.resolve("log.txt")) ? Files.readString(regionHome.resolve("log.txt")) : "");
                assertEquals("C", run, out);
                // After completing the run the shell must report READY; waitFor returns the last
                // value read so a mismatch shows the actual status.
                assertEquals(String.valueOf(FssStatus.READY.getIntId()), waitFor(database, "SELECT fssStatus FROM FssStatus", FssStatus.READY.getIntId()), out);
                // shut down as FssShutDownAllAtThisHost does: the shutdown file of the slot
                Files.createFile(FssFileUtils.getShutdownFile(regionHome.toFile()).toPath());
                // The shell must exit within 60 seconds of the shutdown file appearing.
                assertTrue(fssProcess.waitFor(60, TimeUnit.SECONDS));
                // The shell's output must not report unclosed JDBC connections at its exit.
                assertFalse(Files.readString(dir.resolve("fss.out")).contains("JDBC connections not closed"), Files.readString(dir.resolve("fss.out")));
            } finally {
                if (fssProcess != null) {
                    // destroy asks the shell to stop; the MC is killed with destroyForcibly, and
                    // each gets 30 seconds to exit.
                    fssProcess.destroy();
                    fssProcess.waitFor(30, TimeUnit.SECONDS);
                }
                mcProcess.destroyForcibly();
                mcProcess.waitFor(30, TimeUnit.SECONDS);
            }
            // the imported series in the local store of the region home
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + regionHome.resolve("localDataStore/local.derby"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT moduleInstanceId FROM TimeSeries")) {
                // The run's import must have stored at least one series, and the first row read
                // must belong to module instance ImportObserved.
                assertEquals(true, rs.next());
                assertEquals("ImportObserved", rs.getString(1));
            }
            // the shell's shutdown recorded the end of its connection to the local store, so a restart in the slot finds it disconnected gracefully
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + regionHome.resolve("localDataStore/local.derby"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT endTime FROM LastDatabaseConnection")) {
                // A null endTime, or no row, fails the test with the shell's output as message.
                assertTrue(rs.next() && rs.getTimestamp(1) != null, Files.readString(dir.resolve("fss.out")));
            }
        }
    }

    /**
     * The java executable of the JVM running the test, so both children use the same runtime.
     */
    static String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    /**
     * Writes a jar with only a manifest; attributes come as name, value pairs, so
     * ("Sources-Version", "90000") adds one attribute, and an odd count throws
     * ArrayIndexOutOfBoundsException. The return inside try-with-resources closes the stream
     * first, so the file is complete when the path is returned.
     */
    static Path jar(Path path, String... attributes) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (int i = 0; i < attributes.length; i += 2) manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
        try (OutputStream out = new JarOutputStream(Files.newOutputStream(path), manifest)) {
            return path;
        }
    }

    /**
     * Polls up to 300 times every 100 ms, about 30 seconds, until the query yields the value as
     * text; it returns the last value read, which may be null or another value, for the caller to
     * assert.
     */
    private static String waitFor(McTestDatabase database, String sql, int value) throws Exception {
        String res = null;
        for (int i = 0; i < 300 && !String.valueOf(value).equals(res); i++) {
            Thread.sleep(100);
            res = query(database, sql);
        }
        return res;
    }

    /**
     * Opens a new connection per call with an empty password and returns the first column of the
     * first row, or null when there is no row.
     */
    static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
