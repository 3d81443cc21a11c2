package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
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

    /**
     * Types the named keys (KeyEvent VK_ names; "+" joins keys pressed together) on the display it runs on; "CLICK:x,y"
     * clicks there, "COLORS" waits until the screen shows the chart's red, blue and green lines and prints their pixel counts.
     */
    public static final class Keys {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            for (String chord : args) {
                if (chord.startsWith("CLICK:")) {
                    String[] xy = chord.substring(6).split(",");
                    robot.mouseMove(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                    Thread.sleep(1500);
                    continue;
                }
                if (chord.equals("COLORS")) {
                    int[] counts = new int[3];
                    for (int i = 0; i < 60 && (counts[0] == 0 || counts[1] == 0 || counts[2] == 0); i++) {
                        Thread.sleep(500);
                        BufferedImage screen = robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
                        counts = new int[3];
                        for (int x = 0; x < screen.getWidth(); x++)
                            for (int y = 0; y < screen.getHeight(); y++) {
                                int rgb = screen.getRGB(x, y) & 0xFFFFFF;
                                if (rgb == 0xFF0000) counts[0]++;
                                if (rgb == 0x0000FF) counts[1]++;
                                if (rgb == 0x008000) counts[2]++;
                            }
                    }
                    System.out.println(counts[0] + " " + counts[1] + " " + counts[2]);
                    continue;
                }
                String[] keys = chord.split("\\+");
                int[] codes = new int[keys.length];
                for (int i = 0; i < keys.length; i++) codes[i] = KeyEvent.class.getField("VK_" + keys[i]).getInt(null);
                for (int code : codes) robot.keyPress(code);
                for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
                Thread.sleep(1500);
            }
        }
    }

    private static String type(String... chords) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(JAVA, "-cp", CLASS_PATH, Keys.class.getName()));
        command.addAll(java.util.List.of(chords));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("DISPLAY", display);
        Process keys = builder.start();
        String output = new String(keys.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(0, keys.waitFor(), output);
        return output.trim();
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
    void timeSeriesDisplayShowsTheImportedSeries() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("ColdStates"));
        Process importRun = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), "ImportObserved", "1768024800000").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, importRun.waitFor());
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the filter Observed, all its locations, the parameter, then the explorer task "Time Series" on the toolbar
        String[] counts = type("CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376", "CLICK:238,36", "COLORS").split(" ");
        for (String count : counts) assertTrue(Integer.parseInt(count) > 50, "chart lines (red, blue, green pixels): " + String.join(" ", counts));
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
