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

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * For the explorer's tests: starts the explorer as a user does (Delft.FEWS on a region directory) in its own JVM on an X
 * virtual frame buffer of its own (Xvfb), on a copy of the example region; keys are typed on that
 * display by {@link Keys} in a JVM of its own.
 */
abstract class ExplorerTestSupport {
    static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    private static Process xvfb;
    private static String display;

    @TempDir
    Path dir;

    Process process;
    int piServicePort;

    @BeforeAll
    static void startXvfb() throws Exception {
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("1280x1024x24", name);
        display = name[0];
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
     * clicks there, "COLORS" waits until the screen shows the chart's red, blue and green lines and prints their pixel counts,
     * "WAIT:x0,y0,x1,y1,RRGGBB" waits (two minutes at most, else it fails) until a pixel of that colour shows in the rectangle.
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
                if (chord.startsWith("WAIT:")) {
                    String[] v = chord.substring(5).split(",");
                    Rectangle area = new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                            Integer.parseInt(v[2]) - Integer.parseInt(v[0]) + 1, Integer.parseInt(v[3]) - Integer.parseInt(v[1]) + 1);
                    int rgb = Integer.parseInt(v[4], 16);
                    long deadline = System.currentTimeMillis() + 120000;
                    while (!shows(robot.createScreenCapture(area), rgb)) {
                        if (System.currentTimeMillis() > deadline) throw new IllegalStateException("timed out: " + chord);
                        Thread.sleep(250);
                    }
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

        private static boolean shows(BufferedImage image, int rgb) {
            for (int x = 0; x < image.getWidth(); x++)
                for (int y = 0; y < image.getHeight(); y++)
                    if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
            return false;
        }
    }

    static String type(String... chords) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(JAVA, "-cp", CLASS_PATH, Keys.class.getName()));
        command.addAll(java.util.List.of(chords));
        return runOnDisplay(command);
    }

    /** Runs the command on the test's display; a child that has not ended after three minutes is ended and fails the test. */
    private static String runOnDisplay(java.util.List<String> command) throws Exception {
        File output = File.createTempFile("display", ".out");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
        builder.environment().put("DISPLAY", display);
        Process child = builder.start();
        if (!child.waitFor(3, TimeUnit.MINUTES)) child.destroyForcibly().waitFor();
        String text = Files.readString(output.toPath(), StandardCharsets.ISO_8859_1);
        Files.delete(output.toPath());
        assertEquals(0, child.exitValue(), text);
        return text.trim();
    }

    Path copyRegion() throws IOException {
        Path source = Path.of("src/test/resources/explorer/region");
        Path region = dir.resolve("region");
        lastRegion = region;
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, region.resolve(source.relativize(file).toString()));
        }
        // the explorer's PI services on two free ports of their own (the SOAP service takes the first, the REST service
        // the next), so explorers of tests running side by side don't meet
        for (boolean free = false; !free; ) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                piServicePort = socket.getLocalPort();
            }
            try (java.net.ServerSocket next = new java.net.ServerSocket(piServicePort + 1)) {
                free = true;
            } catch (IOException e) {
                // taken: another pair
            }
        }
        Path explorer = region.resolve("Config/SystemConfigFiles/Explorer.xml");
        Files.writeString(explorer, Files.readString(explorer).replace("start=\"8100\" end=\"8109\"", "start=\"" + piServicePort + "\" end=\"" + (piServicePort + 1) + "\""));
        return region;
    }

    Process start(Path region) throws IOException {
        return start("Delft.FEWS", region.toString());
    }

    /** Starts a main class of the program on the display, output to explorer.out. */
    Process start(String mainClass, String... arguments) throws IOException {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(JAVA, "-cp", CLASS_PATH, mainClass));
        command.addAll(java.util.List.of(arguments));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("explorer.out").toFile());
        builder.environment().put("DISPLAY", display);
        process = builder.start();
        return process;
    }

    /** Runs a workflow of the region in its own JVM at the example region's T0 (WorkflowRunner.runWorkflow), as before a start. */
    static void runWorkflow(Path region, String workflowId) throws Exception {
        Files.createDirectories(region.resolve("ColdStates"));
        Process run = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), workflowId, "1768024800000").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, run.waitFor());
    }

    static String waitFor(Path file, Predicate<String> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            String text = Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : "";
            if (condition.test(text)) return text;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + file + ":\n" + (Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : ""));
    }

    /** Presses OK on the error dialog that has the focus, then waits for the explorer to end. */
    int confirmErrorDialog() throws Exception {
        Thread.sleep(3000);
        type("ENTER");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "explorer did not end after its error dialog");
        return process.exitValue();
    }

    /** Prints the text on the clipboard of the display it runs on (nothing when it holds none). */
    public static final class ClipboardText {
        public static void main(String[] args) throws Exception {
            try {
                System.out.print(Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
            } catch (java.awt.datatransfer.UnsupportedFlavorException e) {
                // nothing on the clipboard
            }
        }
    }

    /** The text that the explorer put on the clipboard of its display (e.g. after CONTROL+C in a table). */
    static String clipboard() throws Exception {
        return onDisplay(ClipboardText.class);
    }

    /** Runs the main of a display test's screen check on the test's display, as type runs Keys, and returns what it prints. */
    static String onDisplay(Class<?> main, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(JAVA, "-cp", CLASS_PATH, main.getName()));
        command.addAll(java.util.List.of(args));
        return runOnDisplay(command);
    }

    /**
     * The clicks that open explorer task number index (from 0, in the order of the example region's Explorer.xml) from the
     * Tools menu: the explorer's window (942 pixels wide without a window manager) shows only the first toolbar tasks.
     */
    /** The region of the last {@link #copyRegion()}: its Tools menu is the one clicked. */
    static volatile Path lastRegion;

    static String[] toolsMenuTask(int index) {
        // the last task of a menu as tall as the screen: its row ends below the screen, so it is clicked in its top part
        return new String[] {"CLICK:58,9", "CLICK:100," + Math.min(1020, 31 + Math.round(19.1f * index) - toolsMenuShift())};
    }

    /**
     * The pixels the Tools menu is moved up by when it would reach below the screen (1024 rows): with 47 tasks its
     * last row is 1015 (916 without a topology: no segment items below the tasks), each task adds a row of 19 pixels;
     * a menu taller than the screen stays at the screen's top, its first task at row 12 instead of 31.
     */
    static int toolsMenuShift() {
        boolean segments = lastRegion == null || Files.exists(lastRegion.resolve("Config/RegionConfigFiles/Topology.xml"));
        try {
            String explorer = Files.readString(Path.of("src/test/resources/explorer/region/Config/SystemConfigFiles/Explorer.xml"));
            int tasks = explorer.split("<explorerTask name=").length - 1;
            return Math.min(19, Math.max(0, (segments ? 1015 : 916) + 19 * (tasks - 47) - 1023));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** As {@link #toolsMenuTask(int)} for the task of this name (its place among the Explorer.xml tasks). */
    static String[] toolsMenuTask(String name) throws IOException {
        String explorer = Files.readString(Path.of("src/test/resources/explorer/region/Config/SystemConfigFiles/Explorer.xml"));
        int end = explorer.indexOf("<explorerTask name=\"" + name + "\"");
        assertTrue(end > 0, name);
        return toolsMenuTask(explorer.substring(0, end).split("<explorerTask name=").length - 1);
    }
}
