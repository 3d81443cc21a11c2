package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequencesComplexType;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.SystemUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MC hands a scheduled task of a region workflow to a forecasting shell: the region
 * configuration is uploaded into a new MC database as the config manager's "import config.zip as
 * root" does (ConfigRevisionFromZipLoader.processImportFilesNoGUI on the unzipped region: its files
 * in the config tables and a new ConfigRevisionSets row); a shell registers READY as it does at its
 * start (FssUtils); the MasterController, started from its main, asks the shell for the encoded
 * partition sequences of the new revision; once the shell has written them (as the shell's
 * PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES command does) and is READY again, the dispatcher
 * creates the task run of the pending ImportObserved task and gives it to the shell (PENDING_RUN).
 */
class FssTaskDispatchTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    @TempDir
    Path dir;

    @Test
    void theRegionConfigIsUploadedAndTheMcHandsItsTaskToTheShell() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);

            for (int i = 0; i < 2; i++) {
                try (ExtendedDataSource dataSource = database.openDataSource()) {
                    // the revision manager as the config manager keeps it: loaded with the latest revision
                    DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataSource);
                    revisionManager.initCurrentRevisionBuffer();
                    String[] errors = ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                            "config.zip", revisionManager, "MC00", dataSource, "test");
                    assertEquals(List.of(), List.of(errors));
                }
                // the same files uploaded again make no new revision
                assertEquals("1", query(database, "SELECT count(*) FROM ConfigRevisionSets"));
            }
            assertEquals("ImportObserved", query(database, "SELECT workflowId FROM WorkflowFiles WHERE workflowId = 'ImportObserved' AND synchLevel <> 0"));

            // a shell of slot 0 in group group1, registered READY as the shell does at its start
            SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            SystemUtils.setenv("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
            SystemUtils.setenv("FEWS_FSS_INDEX_0_GROUP", "group1");
            File fssHome = Files.createDirectories(dir.resolve("fss/0")).getParent().toFile();
            FssDescriptor fss;
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                McDescriptor mc = new MasterControllersTable(dataSource).addIfAbsent("MC00");
                fss = FssUtils.addFssDescriptorIfAbsent(dataSource, fssHome, new FssSlots(fssHome, 1, new int[] {0}), FssEnv.getEnv(FssEnv.getFssEnv(), 0), mc, FssStatus.READY);
            }
            // a scheduled task of the region's workflow ImportObserved
            TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
            properties.setWorkflowId("ImportObserved");
            StringWriter xml = new StringWriter();
            org.exolab.castor.xml.Marshaller.marshal(properties, xml);
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                         + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                         + " VALUES ('import', 'ImportObserved', 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                         + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
                s.setString(1, xml.toString());
                s.executeUpdate();
            }

            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + home.resolve("mc00"), MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            Process mcProcess = builder.start();
            try {
                String status = null;
                for (int i = 0; i < 600 && !String.valueOf(FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId()).equals(status) && mcProcess.isAlive(); i++) {
                    Thread.sleep(100);
                    status = query(database, "SELECT fssStatus FROM FssStatus");
                }
                assertEquals(String.valueOf(FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId()), status, Files.readString(dir.resolve("mc.out")));

                // the shell's answer: the region's workflows have no partition sequences
                try (ExtendedDataSource dataSource = database.openDataSource()) {
                    ConfigRevisionSetsTable revisions = new ConfigRevisionSetsTable(dataSource);
                    revisions.setEncodedPartitionSequences(revisions.getLatestRevisionId(), new EncodedPartitionSequencesComplexType());
                    FssUtils.forceUpdateStatus(new FssStatusTable(dataSource), fss, FssStatus.READY, (newStatus, transitionTime, heartBeat) -> {});
                }
                String run = null;
                for (int i = 0; i < 600 && run == null && mcProcess.isAlive(); i++) {
                    Thread.sleep(100);
                    run = query(database, "SELECT r.taskDispatchFssId || ' ' || r.taskRunStatus || ' ' || s.fssStatus FROM TaskRuns r, FssStatus s WHERE r.taskId = 'import'"
                            + " AND r.taskDispatchFssId IS NOT NULL AND s.fssStatus = " + FssStatus.PENDING_RUN.getIntId());
                }
                assertEquals(fss.getId() + " P " + FssStatus.PENDING_RUN.getIntId(), run, Files.readString(dir.resolve("mc.out")));
            } finally {
                mcProcess.destroyForcibly();
                mcProcess.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
