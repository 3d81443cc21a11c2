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
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The master controller started as an installation starts it: the native launcher
 * (bin/linux/mcLauncher, the stand-in of stubs/native) runs McLauncher, which starts the MC with
 * the installation's JRE from bin/linux/jre and the jars in bin; a shutdown request stops the MC
 * and the launcher ends. Started by the launcher the MC runs unpatched and waits for a patch.
 */
public class McLauncherTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void launcherStartsTheMcAndEndsWhenItIsShutDown() throws Exception {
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
                String status = null;
                // an MC under the launcher starts unpatched: it registers and waits (serving its
                // commands) until a patch is uploaded in the admin interface
                for (int i = 0; i < 600 && !"52".equals(status) && launcher.isAlive(); i++) {
                    Thread.sleep(100);
                    status = query(database, "SELECT mcStatus FROM MasterControllers WHERE mcId = 'MC00'");
                }
                assertEquals("52", status, Files.readString(dir.resolve("launcher.out")));
                assertTrue(Files.exists(home.resolve("mc00/launcherRunning")));
                String log;
                try (Stream<Path> files = Files.list(home.resolve("mc00"))) {
                    log = files.filter(f -> f.getFileName().toString().matches("log.*\\.txt")).map(f -> uncheckedRead(f)).collect(Collectors.joining());
                }
                assertTrue(log.contains("Waiting until the patch is uploaded"), log);

                try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "")) {
                    c.createStatement().executeUpdate("UPDATE MasterControllers SET mcStatus = 70 WHERE mcId = 'MC00'");
                }
                assertTrue(launcher.waitFor(90, TimeUnit.SECONDS), Files.readString(dir.resolve("launcher.out")));
                String out = Files.readString(dir.resolve("launcher.out"));
                assertEquals(0, launcher.exitValue(), out);
                assertTrue(out.contains("is down") && out.contains("#Launcher exit"), out);
                assertEquals("61", query(database, "SELECT mcStatus FROM MasterControllers WHERE mcId = 'MC00'"));
                assertTrue(!Files.exists(home.resolve("mc00/launcherRunning")));
            } finally {
                // the processes the launcher started outlive it
                launcher.descendants().forEach(ProcessHandle::destroyForcibly);
                launcher.destroyForcibly();
                launcher.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * An installation's bin directory: the launcher stand-ins and the JNA library in linux, the JRE
     * as linux/jre, and a release jar whose manifest names the build's classes and libraries.
     */
    public static Path installation(Path bin) throws Exception {
        Path linux = Files.createDirectories(bin.resolve("linux"));
        for (String launcher : new String[] {"mcLauncher", "fssLauncher"}) {
            Files.copy(Path.of("stubs/native/" + launcher + ".sh"), linux.resolve(launcher));
            linux.resolve(launcher).toFile().setExecutable(true);
        }
        Files.createSymbolicLink(linux.resolve("jre"), Path.of(System.getProperty("java.home")));
        try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
            Files.copy(in, linux.resolve("libjnidispatch.so"), StandardCopyOption.REPLACE_EXISTING);
        }
        // the launcher's own classes come from the jar (so it runs as a release), the rest through
        // the manifest's class path
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(CLASS_PATH.split(File.pathSeparator))
                .map(p -> new File(p).toURI().toString()).collect(Collectors.joining(" ")));
        Path classes = Path.of("target/classes");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(bin.resolve("fews.jar")), manifest);
             Stream<Path> files = Files.list(classes.resolve("nl/ixvodex/fews/common/util"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().startsWith("GccStub"))::iterator) {
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString()));
                Files.copy(file, (OutputStream) jar);
            }
        }
        return bin;
    }

    private static String uncheckedRead(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
