package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the explorer as a user does (Delft.FEWS on a region directory) in its own JVM on the X
 * display of the test run (DISPLAY; .ci/run starts Xvfb), on a copy of the example region.
 */
class ExplorerStartTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    @TempDir
    Path dir;

    private Process process;

    @AfterEach
    void stop() {
        if (process != null) process.destroyForcibly();
    }

    private Path copyRegion() throws IOException {
        Path source = Path.of("src/test/resources/explorer/region");
        Path region = dir.resolve("region");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, region.resolve(source.relativize(file).toString()));
        }
        return region;
    }

    private Process start(Path region) throws IOException {
        process = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "Delft.FEWS", region.toString()).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("explorer.out").toFile()).start();
        return process;
    }

    private static String waitFor(Path file, Predicate<String> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            String text = Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : "";
            if (condition.test(text)) return text;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + file + ":\n" + (Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : ""));
    }

    /** Presses OK on the error dialog that has the focus, then waits for the explorer to end. */
    private int confirmErrorDialog() throws Exception {
        Thread.sleep(3000);
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "explorer did not end after its error dialog");
        return process.exitValue();
    }

    @Test
    void opensItsMainWindowOnTheRegion() throws Exception {
        Path region = copyRegion();
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        assertTrue(log.contains("Session.Created: Stand-alone system"), log);
        assertTrue(log.contains("Gui.Initialized"), log);
        assertTrue(Files.isDirectory(region.resolve("localDataStore/local.derby")), "no local Derby store");
    }

    @Test
    void unknownRegionEndsInItsErrorDialogAndExitCode() throws Exception {
        start(dir.resolve("no/such/region"));
        waitFor(dir.resolve("explorer.out"), text -> text.contains("Can not create region because template dir is missing"));
        assertEquals(255, confirmErrorDialog());
    }

    @Test
    void invalidClientConfigEndsInItsErrorDialog() throws Exception {
        Path region = copyRegion();
        Files.writeString(region.resolve("clientConfig.xml"), "<clientConfig xmlns=\"http://www.ixvodex.nl/fews\"><clientType>Nobody</clientType></clientConfig>");
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Could not read file for client configuration"));
        assertTrue(log.contains("Nobody is not a valid ClientTypeSimpleType"), log);
        confirmErrorDialog();
        assertTrue(!waitFor(region.resolve("log.txt"), text -> true).contains("Application.Startup.Finished"));
    }
}
