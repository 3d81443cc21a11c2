package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The hymos transfer plugin, opened from its explorer task in the Tools menu: it refreshes import/HymosTransfer from the mdb
 * templates, asks for the period and opens each mdb through MS Access, which is Windows only; without the import folder it
 * ends at once.
 */
class ExplorerHymosTransferTest extends ExplorerTestSupport {
    @Test
    void hymosTransferRefreshesItsImportFolderAndStopsAtTheAccessDatabaseOrAtAMissingImportFolder() throws Exception {
        Path region = copyRegion();
        Path importDir = Files.createDirectories(region.resolve("import/HymosTransfer"));
        Files.writeString(importDir.resolve("old.txt"), "old");
        Files.writeString(Files.createDirectories(region.resolve("config/HymosTransferTemplateFiles")).resolve("transfer.mdb"), "mdb");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Hymos Transfer"));
        // start and end time prompts (defaults: a day ago, now), then the transfer database is opened
        type("ENTER", "ENTER");
        waitFor(region.resolve("log.txt"), text -> text.contains("MSAccess is only supported for windows caused by "
                + "nl.ixvodex.lib.hymos.transferdb.HymosTransferDb.openConnection"));
        assertArrayEquals(new String[] {"transfer.mdb"}, importDir.toFile().list());
        // the error dialog asks whether to quit: closed, the explorer goes on
        Thread.sleep(2000);
        type("ESCAPE");
        Files.delete(importDir.resolve("transfer.mdb"));
        Files.delete(importDir);
        type(toolsMenuTask("Hymos Transfer"));
        waitFor(region.resolve("log.txt"), text -> text.contains("Can not find " + importDir));
    }
}
