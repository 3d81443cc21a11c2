/*
 * Tests a shell's registration, its wake-up monitor and its environment parsing inside the test
 * JVM. The FEWS_FSS_INDEX_0 variables are set with SystemUtils.setenv and read back through
 * FssEnv. The first test registers slot 0 against a fresh McTestDatabase, checks the id files and
 * the joined database rows, and registers again to see the id and the row count unchanged. The
 * second runs an FssWakeUpMonitor until the shell's status is sleeping, drops a shutdown file and
 * expects LAUNCHER_KILLED after dispose. The third checks that -1 resolves to the slot's own
 * index.
 */
package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.SystemUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A forecasting shell registers in the MC database as the shell does at its start
 * (FssUtils.addFssDescriptorIfAbsent for the slot of its FEWS_FSS_INDEX_* variables): its row in
 * ForecastingShells under its group, its status and resources rows, and the ids in the slot
 * directory; the next start of the same slot keeps that id.
 */
class FssRegistrationTest {
    @TempDir
    Path dir;

    @Test
    void aShellRegistersOnceForItsSlot() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);

            // The variables are set in this JVM's own environment, where FssEnv.getFssEnv reads
            // them; they stay set for the later tests in the same JVM.
            SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            SystemUtils.setenv("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
            SystemUtils.setenv("FEWS_FSS_INDEX_0_GROUP", "group1");
            FssEnv env = FssEnv.getEnv(FssEnv.getFssEnv(), 0);
            // the slot directory, as the launcher makes it
            File fssHome = Files.createDirectories(dir.resolve("fss/0")).getParent().toFile();
            FssSlots slots = new FssSlots(fssHome, 1, new int[] {0});
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                // The MC row must exist before a shell can be registered under it.
                McDescriptor mc = new MasterControllersTable(dataSource).addIfAbsent("MC00");
                FssDescriptor fss = FssUtils.addFssDescriptorIfAbsent(dataSource, fssHome, slots, env, mc, FssStatus.READY);
                // The registration writes the shell's id and its MC's id into the slot directory;
                // trim drops any line end.
                assertEquals(String.valueOf(fss.getId()), Files.readString(dir.resolve("fss/0/fssId.txt")).trim());
                assertEquals("MC00", Files.readString(dir.resolve("fss/0/mcId.txt")).trim());
                // One string joins the MC id, the group, indexAtHost, the status and the count of
                // FssResources rows of the status row. The trailing " 1" requires exactly one
                // resources row.
                assertEquals("MC00 group1 0 " + FssStatus.READY.getIntId() + " 1", query(database, "SELECT f.mcId || ' ' || g.fssGroupId || ' ' || f.indexAtHost || ' ' || s.fssStatus"
                        + " || ' ' || (SELECT count(*) FROM FssResources r WHERE r.fssRowId = s.fssRowId) FROM ForecastingShells f, FssGroups g, FssStatus s"
                        + " WHERE f.fssId = " + fss.getId() + " AND g.entryId = f.fssGroupEntryId AND s.fssRowId = f.globalRowId"));

                // A second registration with the same arguments returns the same id and adds no
                // row to ForecastingShells.
                assertEquals(fss.getId(), FssUtils.addFssDescriptorIfAbsent(dataSource, fssHome, slots, env, mc, FssStatus.READY).getId());
                assertEquals("1", query(database, "SELECT count(*) FROM ForecastingShells"));
            }
        }
    }

    /**
     * A shell sleeping in its slot (its wake-up monitor) that FssShutDownAllAtThisHost asks to stop
     * (an empty shutdown file) is marked down when it ends, not left sleeping for the MC to wake.
     */
    @Test
    void aSleepingShellAskedToShutDownIsMarkedDown() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
            try (ExtendedDataSource dataSource = database.openDataSource()) {
                new MasterControllersTable(dataSource).addIfAbsent("MC00");
            }
            SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_URL", database.server.getUrl());
            // Unlike the first test, this one also sets the database user for the monitor.
            SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_USER", PostgresServer.USER);
            SystemUtils.setenv("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
            SystemUtils.setenv("FEWS_FSS_INDEX_0_GROUP", "group1");
            File fssHome = Files.createDirectories(dir.resolve("fss/0")).getParent().toFile();
            FssWakeUpMonitor monitor = FssWakeUpMonitor.createFssWakeupMonitors(new FssEnv[] {FssEnv.getEnv(FssEnv.getFssEnv(), 0)}, 0, false, fssHome, new FssSlots(fssHome, 1, new int[] {0}))[0];
            monitor.start();
            String status = null;
            // Polls for up to 30 s until the single FssStatus row parses to a sleeping status;
            // null is checked before parsing.
            for (int i = 0; i < 300 && (status == null || !FssStatus.get(Integer.parseInt(status)).isSleeping()); i++) {
                Thread.sleep(100);
                status = query(database, "SELECT fssStatus FROM FssStatus");
            }
            // An empty shutdown file is what FssShutDownAllAtThisHost writes; the 2 s sleep lets
            // the monitor see it before dispose.
            Files.createFile(dir.resolve("fss/0/shutdown"));
            Thread.sleep(2000); // the monitor's next rounds see the file
            monitor.dispose();
            // After dispose the status row must be LAUNCHER_KILLED.
            assertEquals(String.valueOf(FssStatus.LAUNCHER_KILLED.getIntId()), query(database, "SELECT fssStatus FROM FssStatus"));
        }
    }

    /** FEWS_FSS_INDEX_n_AWAKENED_BY_FSS_INDEX=-1: the shell wakes itself. */
    @Test
    void awakenedByMinusOneIsTheShellItself() throws Exception {
        SystemUtils.setenv("FEWS_FSS_INDEX_0_DATABASE_URL", "jdbc:postgresql://localhost/fews");
        SystemUtils.setenv("FEWS_FSS_INDEX_0_CLIENT_CONFIG_FILE_NAME", "clientConfig.xml");
        SystemUtils.setenv("FEWS_FSS_INDEX_0_GROUP", "group1");
        SystemUtils.setenv("FEWS_FSS_INDEX_0_AWAKENED_BY_FSS_INDEX", "-1");
        try {
            FssEnv env = FssEnv.getEnv(FssEnv.getFssEnv(), 0);
            // -1 resolves to the slot's own index, 0, and counts as not awakened by another shell.
            assertEquals(0, env.getAwakenedBy());
            assertFalse(env.isAwakenedByOther());
        } finally {
            // The value is reset to "0", not removed, so later tests in this JVM read 0 instead of
            // -1.
            SystemUtils.setenv("FEWS_FSS_INDEX_0_AWAKENED_BY_FSS_INDEX", "0");
        }
    }

    /**
     * Returns the first column of the first row on a fresh connection, or null when there is no
     * row.
     */
    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
