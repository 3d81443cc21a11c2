package nl.ixvodex.fews.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;

/**
 * For tests that run a program's main in a second JVM on an Xvfb display of their own: starts the
 * display, copies the explorer's test region, runs a driver main on the display, and (in the
 * driver) finds windows and components and presses buttons as a user does.
 */
public final class GuiDriver {
    private GuiDriver() {
    }

    /**
     * Starts Xvfb with the given screen (e.g. "1280x1024x24"); returns the process, display in name[0]. Xvfb chooses a free
     * display itself and writes its number (-displayfd 1), so test classes running side by side never share a display.
     */
    public static Process startXvfb(String screen, String[] name) throws Exception {
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", screen, "-nolisten", "tcp")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        name[0] = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
        return xvfb;
    }

    public static Path copyRegion(Path dir) throws Exception {
        Path source = Path.of("src/test/resources/explorer/region");
        Path region = dir.resolve("region");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, region.resolve(source.relativize(file).toString()));
        }
        return region;
    }

    /** Runs driver.main(args) in a JVM of its own on the display; returns its output and exit code ("exit N"). */
    public static String run(Class<?> driver, String display, Path dir, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = driver.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Path output = Files.createTempFile("driver", ".out");
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(output.toFile());
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // a driver that hangs (a window that never shows, a JVM that does not end) is ended after eight minutes
        if (!p.waitFor(8, java.util.concurrent.TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
        String out = Files.readString(output, StandardCharsets.ISO_8859_1);
        Files.delete(output);
        return out + "\nexit " + p.exitValue();
    }

    // ---- in the driver's JVM ----

    public static void click(Container c, String text) throws Exception {
        AbstractButton button = find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
        if (button == null) fail("no button " + text + " in " + c);
        onEdt(button::doClick);
    }

    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> condition) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && condition.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T res = find((Container) child, type, condition);
                if (res != null) return res;
            }
        }
        return null;
    }

    public static Window waitForWindow(Predicate<Window> condition) throws Exception {
        AtomicReference<Window> res = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (w.isShowing() && condition.test(w)) res.set(w);
            return res.get() != null;
        });
        Thread.sleep(500);
        return res.get();
    }

    public interface Check {
        boolean test() throws Exception;
    }

    /** Waits up to two minutes; ends the driver with exit code 1 when the condition never holds. */
    public static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (check.test()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }

    public static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeLater(r);
        EventQueue.invokeAndWait(() -> { });
    }

    public static void fail(String message) {
        new Throwable(message).printStackTrace(System.out);
        System.exit(1);
    }
}
