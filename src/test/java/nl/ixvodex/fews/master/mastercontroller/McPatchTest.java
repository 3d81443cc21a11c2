/*
 * Builds a throwaway installation with launcher scripts, a linked JRE, the JNA library and a core
 * jar. It starts mcLauncher with the MC's database settings in its environment and waits for
 * status 52. It then stores a patch jar of the MasterController classes through CmConfigFilesTable
 * and waits for status 40, checking the log lines and the copied patch.jar. A shutdown request
 * (status 70) must then end the launcher with code 0. Both the core jar and the patch come from
 * jar(), so they share one build manifest.
 */
package nl.ixvodex.fews.master.mastercontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MC started by the launcher waits unpatched until a patch is uploaded (as the admin interface
 * uploads it, into CmConfigFiles); with the patch it restarts on the boot build with the patch
 * first on its class path and runs.
 */
public class McPatchTest {
    /**
     * Each manifest Class-Path entry is built from this, so the launched MC finds every class of
     * the test run.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void uploadedPatchRestartsTheMcPatched() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);

            Path bin = installation(dir.resolve("bin"));
            Path home = Files.createDirectories(dir.resolve("home"));
            ProcessBuilder builder = new ProcessBuilder(bin.resolve("linux/mcLauncher").toString())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("launcher.out").toFile());
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            Process launcher = builder.start();
            try {
                // The launcher's output is the failure message, because the MC's log may not exist
                // yet if startup failed.
                assertEquals("52", waitForStatus(database, launcher, "52"), Files.readString(dir.resolve("launcher.out")));

                // the patch of the build: the MC's classes, fitting the boot build (its number)
                Path patch = jar(dir.resolve("patch.jar"), "Base-Build-Numbers: 100000\n", Path.of("target/classes"),
                        "nl/ixvodex/fews/master/mastercontroller/", "MasterController");
                try (ExtendedDataSource dataSource = database.openDataSource()) {
                    // The manifest read back from the patch file is stored with it, so the MC sees
                    // the same Base-Build-Numbers that was written above.
                    new CmConfigFilesTable(dataSource).add(new FastBufferedInputStream(Files.newInputStream(patch), patch.toString()), SystemUtils.getManifest(patch.toFile()), "admin");
                }
                // Status 40 is reached only after the MC has restarted with the patch; the log is
                // read before the assertion so that it can go into the failure message.
                String status = waitForStatus(database, launcher, "40");
                String log = log(home.resolve("mc00"));
                assertEquals("40", status, log + Files.readString(dir.resolve("launcher.out")));
                assertTrue(log.contains("Restart with patch") && log.contains("Restarted") && log.contains("to \"Running\""), log);
                assertTrue(Files.exists(home.resolve("mc00/patch.jar")));

                try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                    c.createStatement().executeUpdate("UPDATE MasterControllers SET mcStatus = 70 WHERE mcId = 'MC00'");
                }
                assertTrue(launcher.waitFor(90, TimeUnit.SECONDS), Files.readString(dir.resolve("launcher.out")));
                assertEquals(0, launcher.exitValue(), Files.readString(dir.resolve("launcher.out")));
            } finally {
                // Descendants are killed while the launcher is still alive, because once it dies
                // its children are no longer listed under it.
                launcher.descendants().forEach(ProcessHandle::destroyForcibly);
                launcher.destroyForcibly();
                launcher.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Polls every 100 ms for at most 1200 rounds, about 120 seconds. It stops when the status
     * equals expected or the launcher has exited, and it returns the last value read. That value
     * is null if the row is missing or if the launcher was already dead before the first poll.
     */
    private static String waitForStatus(McTestDatabase database, Process launcher, String expected) throws Exception {
        String status = null;
        for (int i = 0; i < 1200 && !expected.equals(status) && launcher.isAlive(); i++) {
            Thread.sleep(100);
            status = query(database, "SELECT mcStatus FROM MasterControllers WHERE mcId = 'MC00'");
        }
        return status;
    }

    /**
     * An installation's bin directory as McLauncherTest makes it, its core jar Delft_FEWS.jar
     * naming the build (version, number, type and database version) as the code reads it.
     */
    private static Path installation(Path bin) throws Exception {
        Path linux = Files.createDirectories(bin.resolve("linux"));
        for (String launcher : new String[] {"mcLauncher", "fssLauncher"}) {
            Files.copy(Path.of("stubs/native/" + launcher + ".sh"), linux.resolve(launcher));
            linux.resolve(launcher).toFile().setExecutable(true);
        }
        // The launcher finds its JRE as linux/jre; the link points at the JRE running the test.
        Files.createSymbolicLink(linux.resolve("jre"), Path.of(System.getProperty("java.home")));
        // REPLACE_EXISTING lets the copy run even when the file is already there.
        try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
            Files.copy(in, linux.resolve("libjnidispatch.so"), StandardCopyOption.REPLACE_EXISTING);
        }
        // Manifest Class-Path values are URLs separated by spaces, so each path becomes a file
        // URI. For example, entries a.jar and b are joined as "file:/…/a.jar file:/…/b/".
        String classPath = Stream.of(CLASS_PATH.split(File.pathSeparator)).map(p -> new File(p).toURI().toString()).collect(Collectors.joining(" "));
        jar(bin.resolve("Delft_FEWS.jar"), "Class-Path: " + classPath + "\n", Path.of("target/classes"), "nl/ixvodex/fews/common/util/", "GccStub");
        return bin;
    }

    /** A jar of the build's build manifest plus the given attributes and the classes of a package starting with a prefix. */
    private static Path jar(Path jar, String attributes, Path classes, String pkg, String prefix) throws Exception {
        // Every header line ends with a newline, because a manifest's last line is not read
        // without one.
        Manifest manifest = new Manifest(new java.io.ByteArrayInputStream(("Manifest-Version: 1.0\nImplementation-Version: 2026.02\n"
                + "Sources-Version: 100000\nBuild-Type: stable\nDatabase-Version: 2026.02_1\n").getBytes()));
        Attributes main = manifest.getMainAttributes();
        // Each line must have the form Name: value with exactly one space after the first colon.
        // For "Base-Build-Numbers: 100000" the name is Base-Build-Numbers and the value is 100000.
        // Later colons, as in file: URIs, stay in the value, and the trailing newline adds no
        // empty line because split drops trailing empty strings. putValue replaces an attribute
        // that the base manifest already has.
        for (String line : attributes.split("\n")) main.putValue(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 2));
        // Files.list does not recurse, so only classes directly in pkg are taken and subpackages
        // are left out.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest); Stream<Path> files = Files.list(classes.resolve(pkg))) {
            // The prefix also matches nested and anonymous classes: MasterController picks up
            // MasterController$1.class as well.
            for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().startsWith(prefix))::iterator) {
                // The entry name is the path relative to target/classes, so it matches the class's
                // package path; a later putNextEntry closes the entry written before it.
                out.putNextEntry(new JarEntry(classes.relativize(file).toString()));
                Files.copy(file, (OutputStream) out);
            }
        }
        return jar;
    }

    private static String log(Path mcDir) throws Exception {
        try (Stream<Path> files = Files.list(mcDir)) {
            StringBuilder res = new StringBuilder();
            // Joins every log*.txt in the MC directory in listing order, which is not sorted; the
            // result is empty if there are none.
            for (Path f : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches("log.*\\.txt"))::iterator) res.append(Files.readString(f));
            return res.toString();
        }
    }

    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
