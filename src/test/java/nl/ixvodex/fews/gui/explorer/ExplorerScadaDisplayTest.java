package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The SCADA display (explorer task "SCADA", Tools menu) of the example region: its panel "Water levels"
 * (ReportImageFiles/Region.svg) shows the last observed level of the three locations, each box in the colour of the
 * highest warning level its last value crosses (Alert at 0.98 m: Upper weir 1.45 m and Town bridge 1.10 m red, River
 * mouth 0.65 m keeps the light grey of the svg file). The display is opened before the observed levels are imported
 * ("Import Observed" on the toolbar) and shows them as they arrive in the data store.
 */
class ExplorerScadaDisplayTest extends ExplorerTestSupport {
    @Test
    void panelShowsTheImportedLevelsInTheirThresholdColours() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("SCADA"));
        Thread.sleep(3000);
        type("CLICK:788,36");
        int red = Integer.parseInt(onDisplay(ExplorerPrtfDisplayTest.Pixels.class, "FF0000", "20000"));
        assertTrue(red > 20000 && red < 30000, "red pixels (two boxes): " + red);
        int grey = Integer.parseInt(onDisplay(ExplorerPrtfDisplayTest.Pixels.class, "D3D3D3", "10000"));
        assertTrue(grey > 10000 && grey < 15000, "light grey pixels (one box): " + grey);
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }
}
