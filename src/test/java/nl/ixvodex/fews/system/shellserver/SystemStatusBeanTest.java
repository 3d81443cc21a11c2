/*
 * Starts a master controller in a child JVM against a test PostgreSQL database, registers one
 * READY forecasting shell for it, and checks what a StatusBean reports about both. The database is
 * first initialised by a separate program, and then the controller is polled through the
 * MasterControllers and TaskRunDispatcherTimes tables until it reaches status 40. The StatusBean
 * reads the database through the local Component, which supplies the data source, the MC
 * descriptor and the MC configuration. Setting the status to 70 must then make the child process
 * exit, and the finally block kills it in every case.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.ai.AComponent;
import nl.ixvodex.fews.common.ai.systemstatus.StatusBean;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteFssStatus;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin interface's system status (StatusBean) of a running master controller with one READY
 * forecasting shell (registered as the shell does, hence this package): the MC is alive and OK, its task run dispatcher has a recent heartbeat, and
 * the shell is listed with its status.
 */
class SystemStatusBeanTest {
    /**
     * The child JVM gets the classpath Surefire reports, or this JVM's own classpath when the test
     * does not run under Surefire.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void showsTheRunningMcAndItsShell() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                // Uses a short-lived connection that is closed before the initialisation program
                // runs.
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            // Initialises the schema in a separate program with a 2 GB heap, and the test requires
            // exit code 0 before any controller starts.
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);

            // The index 0 in these names matches the slot index 0 that FssEnv.getEnv receives
            // below.
            SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            SystemUtils.setenv("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
            SystemUtils.setenv("FEWS_FSS_INDEX_0_GROUP", "group1");
            // Creates dir/fss/0 but keeps its parent dir/fss as the shell home.
            File fssHome = Files.createDirectories(dir.resolve("fss/0")).getParent().toFile();

            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            // Copies the native JNA library for linux-x86-64 out of the JNA jar into bin/linux,
            // which the child receives as java.library.path.
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            // Uses the java launcher from this JVM's java.home and merges stderr into mc.out, so
            // failing assertions can show the controller's output.
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + home.resolve("mc00"), MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            // These variables go only into the child's environment, not into this JVM's.
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            Process mc = builder.start();
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                String running = null;
                // Polls at most 600 times at 100 ms, about 60 seconds in all, and stops early once
                // a row appears or the child dies.
                for (int i = 0; i < 600 && running == null && mc.isAlive(); i++) {
                    Thread.sleep(100);
                    // The join returns a row only when MasterControllers holds MC00 with status 40
                    // and TaskRunDispatcherTimes also has at least one row.
                    running = query(database, "SELECT m.mcStatus FROM MasterControllers m, TaskRunDispatcherTimes t WHERE m.mcId = 'MC00' AND m.mcStatus = 40");
                }
                assertEquals("40", running, Files.readString(dir.resolve("mc.out")));
                McDescriptor mcDescriptor = new MasterControllersTable(dataSource).get("MC00");
                // Registers the shell with status READY, a slot count of 1 and the single slot 0,
                // and reuses an existing descriptor if one is already present.
                FssDescriptor fss = FssUtils.addFssDescriptorIfAbsent(dataSource, fssHome, new FssSlots(fssHome, 1, new int[] {0}), FssEnv.getEnv(FssEnv.getFssEnv(), 0), mcDescriptor, FssStatus.READY);

                McConfig mcConfig = McConfigUtils.getMcConfig(dataSource, false);
                StatusBean bean = new StatusBean(new Component(dataSource, mcDescriptor, mcConfig));
                // Every getter checked below depends on this refresh having read the database
                // first.
                bean.updateStatus();

                assertArrayEquals(new String[] {"MC00"}, bean.getVisibleMcIds());
                assertTrue(bean.isAlive("MC00"));
                assertEquals(0, bean.getMcStatusValue(bean.getMcStatus("MC00")));
                assertEquals(0, bean.getPendingTaskRuns("MC00"));
                assertEquals("OK", bean.getComponentsStatus().getTaskRunnerStatus());
                ObsoleteFssStatus[] shells = bean.getFssStatuses("MC00");
                assertEquals(1, shells.length);
                // The bean reports the shell id as a string, so the numeric descriptor id is
                // converted before the comparison.
                assertEquals(String.valueOf(fss.getId()), shells[0].getFssId());
                assertEquals(FssStatus.READY.getIntId(), shells[0].getFssStatusId());
                assertEquals("group1", shells[0].getGroupId());

                // Writes directly over JDBC with an empty password, outside the data source that
                // the bean uses.
                try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                    c.createStatement().executeUpdate("UPDATE MasterControllers SET mcStatus = 70 WHERE mcId = 'MC00'");
                }
                // Waits at most 60 seconds for the child to exit after the status change, and the
                // failure message shows mc.out.
                assertTrue(mc.waitFor(60, TimeUnit.SECONDS), Files.readString(dir.resolve("mc.out")));
            } finally {
                // Runs even after a normal exit, so a failed assertion never leaves the controller
                // running, and the wait afterwards is bounded to 30 seconds.
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /** The admin interface's component: its MC database, its MC and the MC's configuration. */
    private static final class Component implements AComponent {
        private final ExtendedDataSource dataSource;
        private final McDescriptor mc;
        private final McConfig mcConfig;

        Component(ExtendedDataSource dataSource, McDescriptor mc, McConfig mcConfig) {
            this.dataSource = dataSource;
            this.mc = mc;
            this.mcConfig = mcConfig;
        }

        @Override public String getSessionTaskRunId() { return null; }
        @Override public LogEntriesTableLogAppender getLogEntriesTableLogAppender() { return null; }
        @Override public void close() { }
        @Override public ExtendedDataSource getDataSource() { return dataSource; }
        @Override public McDescriptor getMc() { return mc; }
        @Override public String getMcId() { return mc.getId(); }
        @Override public void rebuildIndex() { }
        @Override public void updateFailoverState(FailoverStatus failoverStatus) { }
        @Override public boolean isFailover() { return false; }
        @Override public String[] getVisibleMcIds() { return mcConfig.getVisibleMcIds(); }
        @Override public McConfig getMcConfig() { return mcConfig; }
        /**
         * Builds a new formatter on every call from the configured pattern, with UTC and the US
         * locale.
         */
        @Override public FastDateFormat getDateFormat() { return FastDateFormat.getInstance(mcConfig.getDateFormatPattern(), TimeZone.getTimeZone("UTC"), Locale.US, null); }
    }

    /**
     * Opens a fresh connection for each call and returns the first column of the first row as a
     * string, for example "40" for the status query, or null when there are no rows.
     */
    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
