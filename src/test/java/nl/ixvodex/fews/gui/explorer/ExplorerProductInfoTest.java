package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The forecast product info panel, opened from its explorer task in the Tools menu, on the local store of the example region.
 */
class ExplorerProductInfoTest extends ExplorerTestSupport {
    @Test
    void productInfoPanelOpensAndReadsTheProductInfoTableOfTheLocalStore() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Forecast Product Info"));
        // its tool bar: the selected filter button shows its icon (16x16, grey 200,200,200), the others are disabled
        int icon = Integer.parseInt(onDisplay(ExplorerPrtfDisplayTest.Pixels.class, "C8C8C8", "255"));
        assertTrue(icon >= 256, "icon pixels: " + icon);
        // filter off: its update thread reads all rows of the (empty) ProductInfo table through the newer SQL layer; no error
        // on the console (where the panel logs a failed read) or in the log
        type("CLICK:271,235");
        Thread.sleep(3000);
        assertFalse(Files.readString(dir.resolve("explorer.out")).contains(" ERROR "));
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }
}
