package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The annotations display (explorer task "Annotations", Tools menu) of the example region: an annotation created for a
 * location is kept in the data store, so the display of a new explorer on the same region lists it again.
 */
class ExplorerAnnotationsDisplayTest extends ExplorerTestSupport {
    @Test
    void createdAnnotationIsListedAfterARestart() throws Exception {
        Path region = copyRegion();
        process = openAnnotations(region);
        // Create annotation, the annotation text, its cause (the property of the region's AnnotationMetadataSchema.xml), Apply
        type("CLICK:337,806", "CLICK:839,660", "SHIFT+N", "O", "T", "E", "CLICK:839,683", "I", "C", "E", "CLICK:786,722");
        Thread.sleep(8000);
        process.destroy();
        process.waitFor();
        Files.delete(region.resolve("log.txt"));
        process = openAnnotations(region);
        // the table's rows (a cell of the user column) to the clipboard
        type("CLICK:458,232", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertTrue(rows.contains("Note") && rows.contains("Balance area") && rows.contains("ice"), rows);
    }

    private Process openAnnotations(Path region) throws Exception {
        Process explorer = start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Annotations"));
        Thread.sleep(3000);
        return explorer;
    }
}
