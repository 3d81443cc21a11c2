/*
 * Tests for the shell's boot. Two tests call BaseBuildUtils directly on temporary base build
 * repositories, and one runs the whole chain in separate processes. The end-to-end test fills a
 * test database with the MC id, the schema, the uploaded region config, a patch jar and one
 * pending task, and builds a boot-build core jar from compiled classes. It then starts a
 * MasterController process, waits until the MC has registered, and starts the installation's
 * fssLauncher. It polls the task run until its status is "C", then checks the launcher output and
 * the files in slot 0.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.McLauncherTest;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shell's boot through its launcher: the launcher starts the unpatched shell of a fresh slot
 * (firstLaunch), the shell registers with the running MC, is woken, downloads its client config
 * and global.properties (root config files of the uploaded region) and the patch uploaded as the
 * admin interface does, restarts itself patched on the boot build and runs the MC's task.
 */
class FssBootTest {
    /**
     * Under Maven the surefire property holds the test class path, and java.class.path is the
     * fallback. The child processes and the core jar's Class-Path both use it, so the MC, the
     * launcher's shell and this test load the same classes.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    @TempDir
    Path dir;

    /** The shell's boot deletes pending base builds; one whose ".deleting" lock another process holds keeps that lock. */
    @Test
    void aPendingDeletionLockedByAnotherProcessKeepsItsLock() throws Exception {
        // repo is the parent of the build directory, so the build and pendingDeletions sit side by
        // side as the cleanup expects.
        Path repo = Files.createDirectories(dir.resolve("repo").resolve("fews-stable-202302-1-bin")).getParent();
        Path pending = Files.createDirectories(repo.resolve("pendingDeletions"));
        // The marker's modification time is set two minutes back, so the build has been pending
        // for over a minute when the deletion runs.
        Files.createFile(pending.resolve("fews-stable-202302-1-bin.pending")).toFile().setLastModified(System.currentTimeMillis() - 120_000);
        // The lock exists before deletePendingDeletions runs; the assertions require that neither
        // the lock nor the build is removed.
        Path lock = Files.createFile(pending.resolve("fews-stable-202302-1-bin.deleting"));
        BaseBuildUtils.deletePendingDeletions(repo.toFile());
        assertTrue(Files.exists(lock));
        assertTrue(Files.exists(repo.resolve("fews-stable-202302-1-bin")));
    }

    /** A base build marked for deletion over a minute ago and selected again for a patch is kept. */
    @Test
    void aBuildPendingDeletionThatIsSelectedAgainIsKept() throws Exception {
        Path build = Files.createDirectories(dir.resolve("repo").resolve("fews-stable-202302-1-bin"));
        Path pending = Files.createDirectories(build.getParent().resolve("pendingDeletions"));
        Files.createFile(pending.resolve("fews-stable-202302-1-bin.pending")).toFile().setLastModified(System.currentTimeMillis() - 120_000);
        // The pending build is also the selected build passed with the patch jar, so the cleanup
        // must keep it even though its marker is old enough.
        BaseBuildUtils.cleanupBaseBuildRepository(build.getParent().toFile(), build.toFile(), Files.createFile(dir.resolve("patch.jar")).toFile());
        assertTrue(Files.exists(build));
    }

    @Test
    void theLauncherBootsTheShellWhichRestartsPatchedAndRunsTheTask() throws Exception {
        // Everything below runs against this one database, which is closed when the block ends,
        // after the processes are killed in the finally.
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                // The MC id is stored first so that rows written later carry "MC00", matching the
                // task's ownerMcId.
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            // The schema is created by DatabaseInitialization in its own program with a 2 GB heap;
            // exit code 0 is required before any table is used.
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
            // The installation supplies bin/linux/fssLauncher and the native library directory
            // used for the MC's java.library.path.
            Path bin = McLauncherTest.installation(dir.resolve("bin"));
            // the boot build's core jar holds the installation's jar (the launcher's classes and the class path) and
            // FewsInstance and App, so the shell opens its store as a release does
            Files.delete(bin.resolve("fews.jar"));
            // Each prefix takes every class file whose path starts with it, so nested classes such
            // as App$1.class come along. The class path entries are turned into file URIs joined
            // by spaces, as the manifest Class-Path needs.
            jar(bin.resolve("Delft_FEWS.jar"), List.of("nl/ixvodex/fews/common/util/GccStub", "nl/ixvodex/fews/system/FewsInstance", "nl/ixvodex/util/App"), "Implementation-Version", "2026.02",
                    "Sources-Version", "100000", "Build-Type", "stable", "Class-Path", java.util.stream.Stream.of(CLASS_PATH.split(java.io.File.pathSeparator))
                            .map(p -> new java.io.File(p).toURI().toString()).collect(java.util.stream.Collectors.joining(" ")));
            // The patch holds no classes. Its Base-Build-Numbers 100000 equals the core jar's
            // Sources-Version, so it applies to this boot build, and its own Sources-Version is
            // one higher.
            Path patch = jar(dir.resolve("patch.jar"), List.of(), "Implementation-Version", "2026.02", "Sources-Version", "100001", "Build-Type", "stable",
                    "Base-Build-Numbers", "100000", "Database-Version", "2026.02_1");
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
                // The revision buffer is initialised before the zip import uses the manager.
                revisionManager.initCurrentRevisionBuffer();
                // The import's result array must be empty, or the test fails before anything is
                // started.
                assertEquals(List.of(), List.of(ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                        "config.zip", revisionManager, "MC00", dataSource, "test")));
                // The patch is stored in the config files table with its manifest under user
                // "admin", as an upload through the admin interface stores it.
                new CmConfigFilesTable(dataSource).add(new FastBufferedInputStream(Files.newInputStream(patch), patch.toString()), SystemUtils.getManifest(patch.toFile()), "admin");
            }
            // The task's properties carry the workflow and a single-task T0. Castor marshals them
            // to the XML that goes into the taskProperties column.
            TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
            properties.setWorkflowId("ImportObserved");
            SingleTaskComplexType singleTask = new SingleTaskComplexType();
            singleTask.setTime0(new java.util.Date(1768021200000L));
            TaskSelectionComplexType selection = new TaskSelectionComplexType();
            selection.setSingleTask(singleTask);
            properties.setTaskSelection(selection);
            StringWriter xml = new StringWriter();
            org.exolab.castor.xml.Marshaller.marshal(properties, xml);
            // The task row is inserted with plain JDBC: status 'P', due and pending since now in
            // UTC, repeat time 3600, expiry far in the future, owned by MC00.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                         + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                         + " VALUES ('import', 'ImportObserved', 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                         + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
                s.setString(1, xml.toString());
                s.executeUpdate();
            }
            // the observed series the task imports, in the slot the launcher will use
            Path fssHome = dir.resolve("fss");
            // Slot 0 matches the FEWS_FSS_INDEX_0 variables; the launcher uses fssHome/0 as the
            // shell's region home.
            Path regionHome = Files.createDirectories(fssHome.resolve("0"));
            Files.copy(Path.of("src/test/resources/explorer/region/Import/Observed/H_obs.xml"), Files.createDirectories(regionHome.resolve("Import/Observed")).resolve("H_obs.xml"));

            Path home = Files.createDirectories(dir.resolve("home"));
            // The MC runs as a child JVM with its own mc directory, the installation's native
            // libraries and its output in mc.out.
            ProcessBuilder mcBuilder = new ProcessBuilder(java(), "-cp", CLASS_PATH, "-Djava.library.path=" + bin.resolve("linux"), "-Dmc.dir=" + home.resolve("mc00"),
                    MasterController.class.getName()).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            mcBuilder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            mcBuilder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            ProcessBuilder launcherBuilder = new ProcessBuilder(bin.resolve("linux/fssLauncher").toString())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("launcher.out").toFile());
            launcherBuilder.environment().put("FEWS_FSS_HOME_DIR", fssHome.toString());
            launcherBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            launcherBuilder.environment().put("FEWS_FSS_INDEX_0_DATABASE_USER", PostgresServer.USER);
            // The shell downloads this client config name into its slot, which the last assertion
            // checks.
            launcherBuilder.environment().put("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "fss_clientConfig.xml");
            launcherBuilder.environment().put("FEWS_FSS_INDEX_0_GROUP", "group1");
            // The MC starts first; the launcher is started only once the MC has a row, or the wait
            // below gives up.
            Process mcProcess = mcBuilder.start();
            Process launcher = null;
            try {
                // Waits at most 600 × 100 ms = 60 s for a MasterControllers row. The loop also
                // stops if the MC process dies; the launcher then still starts, and the task
                // assertion fails with the log.
                for (int i = 0; i < 600 && query(database, "SELECT mcId FROM MasterControllers") == null && mcProcess.isAlive(); i++) Thread.sleep(100);
                launcher = launcherBuilder.start();
                String run = null;
                // Waits at most 1800 × 100 ms = 180 s for the import run to reach "C", and stops
                // early if the launcher dies. The query follows the sleep, so run holds the last
                // poll's value.
                for (int i = 0; i < 1800 && !"C".equals(run) && launcher.isAlive(); i++) {
                    Thread.sleep(100);
                    run = query(database, "SELECT taskRunStatus FROM TaskRuns WHERE taskId = 'import'");
                }
                // The launcher output and the shell's slot logs together are the failure message
                // of every assertion below.
                String log = Files.readString(dir.resolve("launcher.out")) + log(regionHome);
                assertEquals("C", run, log);
                // The three phrases show the boot from the launcher, the restart onto the patch
                // and the completed restart.
                assertTrue(log.contains("Boot from") && log.contains("Restart with patch") && log.contains("Restarted"), log);
                assertTrue(Files.exists(regionHome.resolve("patch.jar")) && Files.exists(regionHome.resolve("fss_clientConfig.xml")), log);
            } finally {
                if (launcher != null) {
                    // The shells the launcher started outlive it, so its descendants are listed
                    // and killed while it still runs, and only then the launcher itself.
                    launcher.descendants().forEach(ProcessHandle::destroyForcibly);
                    launcher.destroyForcibly();
                    launcher.waitFor(30, TimeUnit.SECONDS);
                }
                // The MC is killed last; each wait is bounded to 30 s so a stuck process cannot
                // hang the test.
                mcProcess.destroyForcibly();
                mcProcess.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * The children use the java executable of the JVM running the test.
     */
    private static String java() {
        return System.getProperty("java.home") + "/bin/java";
    }

    /** A jar with the manifest attributes and the build's classes whose path starts with one of classes. */
    private static Path jar(Path path, List<String> classes, String... attributes) throws Exception {
        // Attributes come in name, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException at the last name.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (int i = 0; i < attributes.length; i += 2) manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(path), manifest)) {
            // The path is relative, so the test must run with the module root as its working
            // directory.
            Path root = Path.of("target/classes");
            for (String prefix : classes) {
                // Only the prefix's parent directory is listed, not its subdirectories. For the
                // prefix nl/ixvodex/util/App, App.class and App$1.class are kept, and so is any
                // other file there whose name starts with App.
                try (java.util.stream.Stream<Path> files = Files.list(root.resolve(prefix).getParent())) {
                    for (Path file : (Iterable<Path>) files.filter(f -> root.relativize(f).toString().startsWith(prefix))::iterator) {
                        out.putNextEntry(new java.util.jar.JarEntry(root.relativize(file).toString()));
                        // The cast selects Files.copy(Path, OutputStream), which writes into the
                        // current entry; the next putNextEntry closes that entry.
                        Files.copy(file, (OutputStream) out);
                    }
                }
            }
            return path;
        }
    }

    /**
     * Joins every log*.txt file in the slot directory, in the order Files.list gives them.
     */
    private static String log(Path regionHome) throws Exception {
        StringBuilder res = new StringBuilder();
        try (java.util.stream.Stream<Path> files = Files.list(regionHome)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches("log.*\\.txt"))::iterator) res.append(Files.readString(f));
        }
        return res.toString();
    }

    /**
     * Opens a fresh connection on each call and returns the first column of the first row, or null
     * when there is no row; the polling loops treat null as "not yet".
     */
    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
