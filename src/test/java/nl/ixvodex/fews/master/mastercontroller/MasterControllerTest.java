/*
 * Runs the master controller in its own JVM against a new test database and checks it from start
 * to exit. The test names the database's MC MC00, runs DatabaseInitialization and inserts one
 * pending MC_SystemAlerter task owned by MC00. It then copies the JNA native library into
 * bin/linux and starts MasterController, with environment variables that point it at the database.
 * It polls TaskRuns for a completed run, requests shutdown through MasterControllers and checks
 * the exit code, the final status and the shutdown file.
 */
package nl.ixvodex.fews.master.mastercontroller;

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

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The master controller started from its main on a new MC database: it dispatches a scheduled task
 * of the MC's own system alerter workflow, the alerter completes the run, and a shutdown request in
 * the MasterControllers table stops it.
 */
class MasterControllerTest {
    /**
     * Surefire puts the test run's class path in surefire.test.class.path, and outside Surefire
     * the JVM's own class path is used instead; the child JVM gets it so that it loads the same
     * classes.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void runsAScheduledTaskAndStopsOnRequest() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                // The MC id MC00 set here is the id that the task's ownerMcId, the mc00
                // environment variables and every status query below refer to.
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            McProgram init = McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml");
            assertEquals(0, init.exitCode, init.toString());

            TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
            properties.setWorkflowId("MC_SystemAlerter");
            StringWriter xml = new StringWriter();
            org.exolab.castor.xml.Marshaller.marshal(properties, xml);
            // The task is inserted pending ('P') with its first due time set to now, so the MC can
            // dispatch it right after it starts; the marshalled properties fill the one parameter.
            try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
                 PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                         + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                         + " VALUES ('alerter', 'MC_SystemAlerter', 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                         + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
                s.setString(1, xml.toString());
                s.executeUpdate();
            }

            // the installation's bin directory: the JNA library in bin/linux names it
            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            // The child runs the java executable of the current JRE, mc.dir puts the MC's
            // directory at home/mc00, and stdout and stderr both go to mc.out, which the failure
            // messages show.
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + home.resolve("mc00"), MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            Process mc = builder.start();
            try {
                String run = null;
                // Polls every 100 ms for at most 600 rounds, about 60 seconds, and stops early
                // when a completed alerter run appears or when the MC process dies.
                for (int i = 0; i < 600 && run == null && mc.isAlive(); i++) {
                    Thread.sleep(100);
                    run = query(database, "SELECT taskDispatchFssId || ' ' || taskRunStatus FROM TaskRuns WHERE taskId = 'alerter' AND taskRunStatus = 'C'");
                }
                // The row's dispatch FSS id and run status, joined by a space, must read *synch C;
                // null here means that no completed run showed up in time.
                assertEquals("*synch C", run, Files.readString(dir.resolve("mc.out")));

                try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                    // Writing status 70 is the shutdown request that the MC reads from its
                    // MasterControllers row.
                    c.createStatement().executeUpdate("UPDATE MasterControllers SET mcStatus = 70 WHERE mcId = 'MC00'");
                }
                assertTrue(mc.waitFor(60, TimeUnit.SECONDS), Files.readString(dir.resolve("mc.out")));
                assertEquals(0, mc.exitValue(), Files.readString(dir.resolve("mc.out")));
                // After the requested shutdown the row must hold 61, and the MC must have left a
                // shutdown file in its directory.
                assertEquals("61", query(database, "SELECT mcStatus FROM MasterControllers WHERE mcId = 'MC00'"));
                assertTrue(Files.exists(home.resolve("mc00/shutdown")));
            } finally {
                // Runs after a normal exit too, when it has no effect, so that a hung MC does not
                // outlive the test; the wait is capped at 30 seconds.
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Opens a new connection for each call, as PostgresServer.USER with an empty password. Returns
     * the first column of the first row, or null when there is no row or that value is SQL NULL.
     */
    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
