/*
 * Runs the program's main class in a second JVM on a shared Xvfb display, against a region built
 * in a temporary folder from test resources. The tests check its exit code, its merged output and
 * the image it writes. region copies the grid and cell configuration and one forecast file into
 * config and lma, then adds an icon and an empty gif folder; run starts the program with the given
 * arguments. Each test gets its own temporary folder, so a file deleted by one test does not
 * affect the other.
 */
package nl.ixvodex.visalmo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.ixvodex.fews.gui.GuiDriver;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ViSaLMo in batch mode (/b) under its own Xvfb display: the SMA forecast of
 * src/test/resources/visalmo on a 3 x 3 grid with two regions becomes the report GIF.
 */
class ViSaLMoTest {
    private static Process xvfb;
    private static String display;

    @TempDir
    Path dir;

    @BeforeAll
    static void startXvfb() throws Exception {
        // The display name comes back in the one element array.
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("1024x768x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    private Path region() throws Exception {
        Path root = dir.resolve("root");
        // Each resource is looked up by file name alone under /visalmo, while the copy keeps the
        // subfolder given here.
        for (String name : new String[]{"config/grids.xml", "config/VISALMoCells.dat", "lma/lm.pri2005010100"}) {
            Path target = root.resolve(name);
            Files.createDirectories(target.getParent());
            Files.copy(Path.of(ViSaLMoTest.class.getResource("/visalmo/" + target.getFileName()).toURI()), target);
        }
        Files.createDirectories(root.resolve("Icons"));
        // Creates Icons/wl.gif as a plain 16 x 16 image, and an empty gif output folder.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", root.resolve("Icons/wl.gif").toFile());
        Files.createDirectories(root.resolve("gif"));
        return root;
    }

    private int run(StringBuilder out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ViSaLMo.class.getName()));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // All output is read before waitFor so the child cannot stall on a full pipe; the exit
        // code goes back to the test.
        out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return p.waitFor();
    }

    @Test
    void batchModeWritesTheForecastGif() throws Exception {
        Path root = region();
        StringBuilder out = new StringBuilder();
        // The arguments are the region root, the data folder, the output folder and the batch
        // switch. The expected GIF name carries the same digits as the forecast file.
        assertEquals(0, run(out, root.toString(), "lma", "gif", "/b"), out.toString());
        BufferedImage gif = ImageIO.read(root.resolve("gif/aLMo_2005010100.gif").toFile());
        // Only the size is checked, over 100 pixels each way, not the content.
        assertTrue(gif.getWidth() > 100 && gif.getHeight() > 100, out.toString());
    }

    @Test
    void aDataFolderWithoutForecastFileIsRefused() throws Exception {
        Path root = region();
        Files.delete(root.resolve("lma/lm.pri2005010100"));
        StringBuilder out = new StringBuilder();
        // Without the forecast file the program exits with 1 and reports that no data file was
        // found.
        assertEquals(1, run(out, root.toString(), "lma", "gif", "/b"));
        assertTrue(out.toString().contains("No LM data File found"), out.toString());
    }
}
