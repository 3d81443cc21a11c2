package nl.ixvodex.fews.system.fewsserver;

import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.pi.FewsPiService;

/**
 * Starts FewsEnvironmentShell on a copy of the example region (stand-alone, local Derby store) in its
 * own JVM, as a shell server host starts it, and runs the workflow ImportObserved through the PI
 * service it serves on PiServicePort under /<region name>/FewsPiService; after the shell is stopped
 * the imported series are in the store.
 */
class FewsEnvironmentShellTest {
    @TempDir
    Path dir;

    private Process process;

    @AfterEach
    void stop() {
        if (process != null) process.destroyForcibly();
    }

    @Test
    void servesTheRegionAndRunsAWorkflow() throws Exception {
        Path source = Path.of("src/test/resources/explorer/region");
        Path region = dir.resolve("region");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) Files.copy(path, region.resolve(source.relativize(path).toString()));
        }
        Files.createDirectories(region.resolve("ColdStates"));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(region.resolve("global.properties"), Files.readString(region.resolve("global.properties")) + "PiServicePort=" + port + '\n');

        Path out = dir.resolve("shell.out");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), FewsEnvironmentShell.class.getName(), region.toString())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        for (int i = 0; i < 600 && !(Files.exists(out) && Files.readString(out).contains("Initialization finished")); i++) {
            assertTrue(process.isAlive(), Files.readString(out));
            Thread.sleep(100);
        }
        assertTrue(Files.readString(out).contains("Started FewsPiServiceImpl on localHost : " + port), Files.readString(out));

        FewsPiService service = (FewsPiService) new XFireProxyFactory().create(new ObjectServiceFactory().create(FewsPiService.class),
                "http://localhost:" + port + "/region/FewsPiService");
        Date time0 = Date.from(Instant.parse("2026-01-10T06:00:00Z"));
        String taskRunId = service.runTask("test", "Task1", "ImportObserved", new Date(), time0, new Date(), null, null, "test", "import by test");
        assertNotNull(taskRunId, Files.readString(out));
        assertTrue(service.waitForTask("test", taskRunId, 120000), Files.readString(out));

        // SIGTERM: the shell's shutdown hook closes the environment and the local data store
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), Files.readString(out));
        String log = Files.readString(out);
        assertTrue(log.contains("Workflow ImportObserved Completed"), log);

        File store = region.resolve("localDataStore/local.derby").toFile();
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        List<String> locationIds = new ArrayList<String>();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            ResultSet resultSet = connection.createStatement().executeQuery("SELECT locationId FROM TimeSeries WHERE moduleInstanceId = 'ImportObserved'");
            while (resultSet.next()) locationIds.add(resultSet.getString(1));
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        for (String id : new String[] {"H-1001", "H-1002", "H-1003"})
            assertTrue(locationIds.stream().anyMatch(packed -> IdsCompressUtils.containsId(IdsCompressUtils.expand(packed, false), id)), id + " in " + locationIds + '\n' + log);
    }
}
