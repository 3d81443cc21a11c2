package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import nl.ixvodex.archive.catalogueserver.ArchiveCatalogueServer;

import org.junit.jupiter.api.Test;

/**
 * The archive module display (explorer task "Archive Module", Tools menu) on the example region with an archive
 * configured at localhost (Archives.xml kept beside the region: with it the grid display would look for the archive
 * too), served by a small archive web service (its name and its configuration zip, as in ArchiveServerTest) and the
 * catalogue stand-in (ArchiveCatalogueServer) with three observed data sets of area A. The explorer logs in to the archive;
 * the display reads its configuration (DisplayConfigFiles/ArchiveModule.xml), makes its download folders in the region and
 * builds its tabs from the archive's configuration (event types, areas, sources); its data set search lists the two observed data sets of the default
 * period (the ten days before T0 2026-01-10 05:00), not the one of November 2025.
 */
class ExplorerArchiveModuleDisplayTest extends ExplorerTestSupport {
    @Test
    void logsInToTheArchiveBuildsTheTabsAndSearchesTheCatalogue() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("EventTypes.xml"));
            out.write(("<eventTypes xmlns=\"http://www.ixvodex.nl/fews/archive\"><eventType id=\"flood\" name=\"Flood\">"
                    + "<dateType>observed timeseries</dateType></eventType></eventTypes>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("Areas.xml"));
            out.write("<areas xmlns=\"http://www.ixvodex.nl/fews/archive\"><area id=\"A\" name=\"Upper reach\"/></areas>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("Sources.xml"));
            out.write("<sources xmlns=\"http://www.ixvodex.nl/fews/archive\"><source id=\"gauges\" name=\"River gauges\"/></sources>".getBytes(StandardCharsets.UTF_8));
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
        Path documents = Files.createDirectories(dir.resolve("catalogue/observedmetadata/search"));
        long day = 86400000L;
        for (long start : new long[] {1761955200000L, 1767830400000L, 1767916800000L})
            Files.writeString(documents.resolve(start + ".json"), "{\"areaId\":\"A\",\"sourceId\":\"gauges\",\"relativePathMetaDataFile\":\"A/observed/" + start
                    + "/metadata.xml\",\"relativePathNetcdfFile\":\"A/observed/" + start + "/H_obs.nc\",\"startTime\":" + start + ",\"endTime\":" + (start + day)
                    + ",\"creationTime\":" + (start + day) + ",\"archiveTime\":" + (start + day) + ",\"fileSize\":2048,\"thresholdCrossings\":[]}");
        HttpServer catalogue = ArchiveCatalogueServer.start(dir.resolve("catalogue").toFile(), 0);
        try {
            Path region = copyRegion();
            Files.writeString(region.resolve("Config/SystemConfigFiles/Archives.xml"), Files.readString(Path.of("src/test/resources/explorer/archive/Archives.xml"))
                    .replace("localhost:8199/elasticsearch", "localhost:" + catalogue.getAddress().getPort() + "/elasticsearch")
                    .replace("8199", String.valueOf(service.getAddress().getPort())));
            start(region);
            waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished") && text.contains("Logged in to archive:Archive 2026.01"));
            Thread.sleep(3000);
            // the status bar's archive field, connected to an archive of another version (2026.01): the failover colour
            assertTrue(Integer.parseInt(onDisplay(ArchiveFieldPixels.class)) > 100);
            type(toolsMenuTask("Archive Module"));
            // the tabs take the archive's configuration (event types, areas) from the service
            waitFor(region.resolve("log.txt"), text -> text.contains("archiveConfig.zip"));
            Thread.sleep(2000);
            for (String folder : new String[] {"work", "observed", "simulated", "historicalEvents", "eventAttachments", "snapshot", "products"})
                assertTrue(Files.isDirectory(region.resolve("Archive/" + folder)), folder);
            // the frame (768x614 at 256,205): the search button of the tab "Data sets", then all rows of the table copied (the
            // source column names the source of Sources.xml)
            type("CLICK:275,245");
            Thread.sleep(2000);
            type("CLICK:500,366", "CONTROL+A", "CONTROL+C");
            assertEquals("H_obs.nc;metadata.xml\tUpper reach\tRiver gauges\t1767916800000\t-9223372036854775808\t1767830400000\t1767916800000\t0\n"
                    + "H_obs.nc;metadata.xml\tUpper reach\tRiver gauges\t1768003200000\t-9223372036854775808\t1767916800000\t1768003200000\t0", clipboard());
            String log = Files.readString(region.resolve("log.txt"));
            assertFalse(log.contains("ERROR"), log);
        } finally {
            catalogue.stop(0);
            service.stop(0);
        }
    }

    /** Prints the number of pixels of the explorer's status bar (942 x 776 window) in the archive field's failover colour. */
    public static final class ArchiveFieldPixels {
        public static void main(String[] args) throws Exception {
            BufferedImage bar = new Robot().createScreenCapture(new Rectangle(0, 745, 942, 31));
            int count = 0;
            for (int x = 0; x < bar.getWidth(); x++)
                for (int y = 0; y < bar.getHeight(); y++)
                    if ((bar.getRGB(x, y) & 0xFFFFFF) == 0xFFC800) count++;
            System.out.println(count);
        }
    }
}
