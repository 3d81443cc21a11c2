package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The archive module display (explorer task "Archive Module", Tools menu) on the example region with an archive
 * configured at localhost (Archives.xml kept beside the region: with it the grid display would look for the archive
 * too), served by a small archive web service (its name and its configuration zip, as in ArchiveServerTest; no
 * catalogue). The explorer logs in to the archive; the display reads its configuration (DisplayConfigFiles/ArchiveModule.xml),
 * makes its download folders in the region and builds its tabs from the archive's configuration.
 */
class ExplorerArchiveModuleDisplayTest extends ExplorerTestSupport {
    @Test
    void logsInToTheArchiveAndBuildsTheTabsFromItsConfiguration() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("EventTypes.xml"));
            out.write(("<eventTypes xmlns=\"http://www.ixvodex.nl/fews/archive\"><eventType id=\"flood\" name=\"Flood\">"
                    + "<dateType>observed timeseries</dateType></eventType></eventTypes>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("Areas.xml"));
            out.write("<areas xmlns=\"http://www.ixvodex.nl/fews/archive\"><area id=\"A\" name=\"Upper reach\"/></areas>".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("/archive/name") ? "Archive 2026.01".getBytes(StandardCharsets.UTF_8) : path.endsWith("/config") ? zip.toByteArray() : null;
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null && !head) out.write(body);
            }
        });
        service.start();
        try {
            Path region = copyRegion();
            Files.writeString(region.resolve("Config/SystemConfigFiles/Archives.xml"), Files.readString(Path.of("src/test/resources/explorer/archive/Archives.xml"))
                    .replace("8199", String.valueOf(service.getAddress().getPort())));
            start(region);
            waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished") && text.contains("Logged in to archive:Archive 2026.01"));
            Thread.sleep(3000);
            // the status bar's archive field, in the logged-off colour: the catalogue is not served
            assertTrue(Integer.parseInt(onDisplay(ArchiveFieldPixels.class)) > 100);
            type(toolsMenuTask("Archive Module"));
            // the tabs take the archive's configuration (event types, areas) from the service
            waitFor(region.resolve("log.txt"), text -> text.contains("archiveConfig.zip"));
            Thread.sleep(2000);
            for (String folder : new String[] {"work", "observed", "simulated", "historicalEvents", "eventAttachments", "snapshot", "products"})
                assertTrue(Files.isDirectory(region.resolve("Archive/" + folder)), folder);
            String log = Files.readString(region.resolve("log.txt"));
            assertFalse(log.contains("ERROR"), log);
        } finally {
            service.stop(0);
        }
    }

    /** Prints the number of pixels of the explorer's status bar (942 x 776 window) in the archive field's logged-off colour. */
    public static final class ArchiveFieldPixels {
        public static void main(String[] args) throws Exception {
            BufferedImage bar = new Robot().createScreenCapture(new Rectangle(0, 745, 942, 31));
            int count = 0;
            for (int x = 0; x < bar.getWidth(); x++)
                for (int y = 0; y < bar.getHeight(); y++)
                    if ((bar.getRGB(x, y) & 0xFFFFFF) == 0xE77471) count++;
            System.out.println(count);
        }
    }
}
