package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * Explorer task "Ensemble Product Generation": its Calculate button reads the ensemble of C:\test.xml (a file of that
 * name in the working directory), asks the explorer's PI service for the time zone of client "example" and charts the
 * members.
 */
class ExplorerEnsembleProductGenerationTest extends ExplorerTestSupport {
    @Test
    void calculateChartsTheEnsembleMembersInTheTimeZoneOfThePiService() throws Exception {
        Path region = copyRegion();
        Files.writeString(region.resolve("global.properties"), "\nportNumber=" + piServicePort + "\n", StandardOpenOption.APPEND);
        Files.copy(Path.of("src/test/resources/explorer/ensemble/test.xml"), dir.resolve("C:\\test.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Ensemble Product Generation"));
        String[] counts = type("CLICK:968,800", "COLORS").split(" ");
        for (String count : counts) assertTrue(Integer.parseInt(count) > 100, String.join(" ", counts));
        String out = waitFor(dir.resolve("explorer.out"), text -> text.contains("</TimeSeries>"));
        assertTrue(out.contains("<ensembleMemberIndex>4</ensembleMemberIndex>"), out);
        assertTrue(!waitFor(region.resolve("log.txt"), text -> true).contains("ERROR"));
    }
}
