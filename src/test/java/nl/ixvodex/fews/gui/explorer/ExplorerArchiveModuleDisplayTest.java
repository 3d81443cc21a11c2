package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The archive module display (explorer task "Archive Module", Tools menu) on the example region with an archive
 * configured at localhost (Archives.xml kept beside the region: with it the grid display would look for the archive
 * too). The display reads its configuration (DisplayConfigFiles/ArchiveModule.xml) and makes its download folders in
 * the region; the explorer never logs in to the archive, so the display shows that the archive is not connected.
 */
class ExplorerArchiveModuleDisplayTest extends ExplorerTestSupport {
    @Test
    void opensWithItsDownloadFoldersAndNoArchiveConnection() throws Exception {
        Path region = copyRegion();
        Files.copy(Path.of("src/test/resources/explorer/archive/Archives.xml"), region.resolve("Config/SystemConfigFiles/Archives.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Archive Module"));
        for (int i = 0; i < 20 && !Files.isDirectory(region.resolve("Archive/products")); i++) Thread.sleep(500);
        for (String folder : new String[] {"work", "observed", "simulated", "historicalEvents", "eventAttachments", "snapshot", "products"})
            assertTrue(Files.isDirectory(region.resolve("Archive/" + folder)), folder);
        String log = Files.readString(region.resolve("log.txt"));
        assertFalse(log.contains("ERROR"), log);
    }
}
