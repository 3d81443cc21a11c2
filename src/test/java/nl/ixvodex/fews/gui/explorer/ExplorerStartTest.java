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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the explorer as a user does (Delft.FEWS on a region directory) in its own JVM on an X
 * virtual frame buffer of its own (Xvfb), on a copy of the example region; keys are typed on that
 * display by {@link Keys} in a JVM of its own.
 */
class ExplorerStartTest {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    private static Process xvfb;
    private static String display;

    @TempDir
    Path dir;

    private Process process;

    @BeforeAll
    static void startXvfb() throws Exception {
        int n = 70;
        while (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) n++;
        display = ":" + n;
        xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x1024x24", "-nolisten", "tcp").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++) Thread.sleep(50);
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    @AfterEach
    void stop() {
        if (process != null) process.destroyForcibly();
    }

    /** Types the named keys (KeyEvent VK_ names; "+" joins keys pressed together) on the display it runs on. */
    public static final class Keys {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            for (String chord : args) {
                String[] keys = chord.split("\\+");
                int[] codes = new int[keys.length];
                for (int i = 0; i < keys.length; i++) codes[i] = KeyEvent.class.getField("VK_" + keys[i]).getInt(null);
                for (int code : codes) robot.keyPress(code);
                for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
                Thread.sleep(1500);
            }
        }
    }

    private static void type(String... chords) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(JAVA, "-cp", CLASS_PATH, Keys.class.getName()));
        command.addAll(java.util.List.of(chords));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("DISPLAY", display);
        assertEquals(0, builder.start().waitFor());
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
        ProcessBuilder builder = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "Delft.FEWS", region.toString()).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("explorer.out").toFile());
        builder.environment().put("DISPLAY", display);
        process = builder.start();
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
        type("ENTER");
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
    void exitFromTheFileMenuClosesTheStoreGracefully() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type("ALT+F", "E", "ENTER");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "explorer did not exit");
        assertEquals(0, process.exitValue());
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        assertTrue(!log.contains("not disconnected gracefully"), log);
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
