/*
 * Starts a throwaway PostgreSQL server for tests and removes it again on close. The constructor
 * makes a temp dir and creates a cluster in it with trust authentication for USER. It then starts
 * postgres on a port that was free, with its Unix socket in the temp dir and fsync off. Last it
 * creates the database DATABASE over a connection to the postgres database, retrying until the
 * server accepts. When the JVM runs as root, the dir goes to the postgres user and the server
 * commands run through runuser.
 */
package nl.ixvodex.fews.master.data;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A PostgreSQL server of the Debian packages, in a fresh data directory on a free localhost port,
 * for the tests of the data layer. As root the server runs as the user postgres.
 */
public final class PostgresServer implements AutoCloseable {
    public static final String USER = "fews";
    public static final String DATABASE = "mc";

    private final Path dir;
    private final int port;
    private final Process server;

    public PostgresServer() throws Exception {
        dir = Files.createTempDirectory("mc-postgres");
        // createTempDirectory makes the dir accessible to its owner only on POSIX; this lets other
        // users read and enter it.
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxr-xr-x"));
        Path data = dir.resolve("data");
        // The chown comes before initdb, so an initdb running as postgres can create the data dir
        // inside.
        if (isRoot()) run("chown", "postgres", dir.toString());
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // With trust, USER connects without a password, so the connections here pass an empty one;
        // --no-sync lets initdb skip waiting for its files to reach disk.
        run(asServerUser(binary("initdb"), "-D", data.toString(), "-A", "trust", "-U", USER, "--no-sync", "-E", "UTF8"));
        // The Unix socket goes into the temp dir instead of the system socket dir; the clients
        // here connect over TCP on localhost.
        server = new ProcessBuilder(asServerUser(binary("postgres"), "-D", data.toString(), "-p", String.valueOf(port),
                "-k", dir.toString(), "-c", "listen_addresses=localhost", "-c", "fsync=off"))
                .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
        // connect waits until the server accepts connections; every new cluster has the postgres
        // database.
        try (Connection c = connect("postgres"); Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE " + DATABASE);
        }
    }

    public String getUrl() {
        return "jdbc:postgresql://localhost:" + port + "/" + DATABASE;
    }

    /**
     * Tries up to 300 times at 100 ms, about 30 seconds. It fails at once with the server log when
     * the postgres process has ended, and after the last try it throws the last connection error.
     */
    private Connection connect(String database) throws Exception {
        SQLException last = null;
        for (int i = 0; i < 300; i++) {
            if (!server.isAlive()) throw new IllegalStateException("PostgreSQL ended: " + Files.readString(dir.resolve("server.log")));
            try {
                return DriverManager.getConnection("jdbc:postgresql://localhost:" + port + "/" + database, USER, "");
            } catch (SQLException e) {
                last = e;
                Thread.sleep(100);
            }
        }
        throw last;
    }

    /** Runs the statements of a script, separated by semicolons. */
    public void runScript(String script) throws Exception {
        try (Connection c = connect(DATABASE); Statement s = c.createStatement()) {
            // A plain split: a semicolon inside a string literal or a function body would cut that
            // statement in two. Blank pieces, such as the one after a final semicolon, are
            // skipped.
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) s.execute(sql);
            }
        }
    }

    private static boolean isRoot() {
        return "root".equals(System.getProperty("user.name"));
    }

    private static List<String> asServerUser(String... cmd) {
        List<String> res = new ArrayList<>();
        if (isRoot()) res.addAll(List.of("runuser", "-u", "postgres", "--"));
        res.addAll(Arrays.asList(cmd));
        return res;
    }

    private static String binary(String name) {
        File[] versions = new File("/usr/lib/postgresql").listFiles();
        if (versions != null) {
            // Version dirs are sorted by name as text in reverse, and the first one with an
            // executable of that name wins; when none has one, the bare name is left for the PATH
            // to resolve.
            Arrays.sort(versions, Comparator.comparing(File::getName).reversed());
            for (File version : versions) {
                File f = new File(version, "bin/" + name);
                if (f.canExecute()) return f.getPath();
            }
        }
        return name;
    }

    private static void run(String... cmd) throws Exception {
        run(Arrays.asList(cmd));
    }

    private static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a command that prints a lot cannot
        // block on a full pipe; a timeout or a non-zero exit becomes an IOException that carries
        // the output.
        String out = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException(cmd + " failed: " + out);
    }

    @Override
    public void close() throws Exception {
        server.destroy();
        server.waitFor(60, TimeUnit.SECONDS);
        try (var paths = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when its own delete runs.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
