package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The samples display (explorer task "Samples") lists the samples that the workflow ImportSamples imported: WorkflowRunner's
 * main starts the stand-alone explorer and runs the workflow there, so the samples are in the explorer's own store.
 */
class ExplorerSamplesTest extends ExplorerTestSupport {
    @Test
    void samplesDisplayListsTheImportedSamples() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("ColdStates"));
        start("nl.ixvodex.fews.system.workflowrunner.WorkflowRunner", region.toString(), "ImportSamples", Integer.toString(piServicePort), "2026-01-10", "05:00:00");
        waitFor(dir.resolve("log.txt"), text -> text.contains("TaskRun.Completed: Task ImportSamples") && text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the filter "Water quality samples", both its locations and both its parameters, then Tools > Samples
        type("CLICK:108,88", "CLICK:60,176", "CONTROL+A", "CLICK:100,378", "CONTROL+A");
        type(toolsMenuTask("Samples"));
        Thread.sleep(5000);
        // the samples table: time, sample id, location and the property Sampler of the region's SampleMetadataSchema.xml
        // (empty: the import gives the samples no properties)
        type("CLICK:313,237", "CONTROL+A", "CONTROL+C");
        assertEquals("2026-01-09 19:30:00\tWQ-0901\tUpper weir\t\n2026-01-09 21:15:00\tWQ-0902\tTown bridge\t\n"
                + "2026-01-10 03:45:00\tWQ-1001\tUpper weir", clipboard().trim().replace("\r", ""));
    }

    /** Imported in a JVM of its own, the samples are found by the explorer started afterwards: its store's sample series rows. */
    @Test
    void samplesDisplayListsTheSamplesOfTheStore() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportSamples");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type("CLICK:108,88", "CLICK:60,176", "CONTROL+A", "CLICK:100,378", "CONTROL+A");
        type(toolsMenuTask("Samples"));
        Thread.sleep(5000);
        type("CLICK:313,237", "CONTROL+A", "CONTROL+C");
        assertEquals("2026-01-09 19:30:00\tWQ-0901\tUpper weir\t\n2026-01-09 21:15:00\tWQ-0902\tTown bridge\t\n"
                + "2026-01-10 03:45:00\tWQ-1001\tUpper weir", clipboard().trim().replace("\r", ""));
    }

    /**
     * Two samples of the store at the same location and time are shown as one, their ids joined with ';', also where one
     * sample id is the start of the other: here the chloride of WQ-0901 is imported as sample WQ-09.
     */
    @Test
    void samplesOfTheStoreAtOneTimeAndLocationAreMerged() throws Exception {
        Path region = copyRegion();
        Path csv = region.resolve("Import/Samples/samples.csv");
        Files.writeString(csv, Files.readString(csv).replace("WQ-0901;H-1001;river;grab;surface;09-01-2026;19:30:00;0.5;lab;=;41,0",
                "WQ-09;H-1001;river;grab;surface;09-01-2026;19:30:00;0.5;lab;=;41,0"));
        runWorkflow(region, "ImportSamples");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type("CLICK:108,88", "CLICK:60,176", "CONTROL+A", "CLICK:100,378", "CONTROL+A");
        type(toolsMenuTask("Samples"));
        Thread.sleep(5000);
        type("CLICK:313,237", "CONTROL+A", "CONTROL+C");
        assertEquals("2026-01-09 19:30:00\tWQ-0901;WQ-09\tUpper weir\t\n2026-01-09 21:15:00\tWQ-0902\tTown bridge\t\n"
                + "2026-01-10 03:45:00\tWQ-1001\tUpper weir", clipboard().trim().replace("\r", ""));
    }
}
