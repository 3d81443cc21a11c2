/*
 * Starts the explorer or WorkflowRunner in a child JVM on a copy of the example region through the
 * ExplorerTestSupport helpers, then judges the run by the text it writes to log.txt or
 * explorer.out, its exit code, screen pixels and the PI REST service it serves. A test that needs
 * data first runs a workflow in a separate JVM, so the store already holds the series when the
 * explorer starts. The error cases press ENTER on the error dialog and then read the exit value.
 * DownloadRequiredInfos runs through onDisplay in a JVM of its own: it builds a DataStore directly
 * on the region and prints a count for the test to check.
 */
package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The explorer's start on the example region, its exit, its start errors and the time series display. */
class ExplorerStartTest extends ExplorerTestSupport {
    @Test
    void opensItsMainWindowOnTheRegion() throws Exception {
        Path region = copyRegion();
        start(region);
        // Polls the log every 100 ms, up to 1200 times, until the startup marker shows; the
        // returned text is the log as it was then.
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        assertTrue(log.contains("Session.Created: Stand-alone system"), log);
        assertTrue(log.contains("Gui.Initialized"), log);
        assertTrue(Files.isDirectory(region.resolve("localDataStore/local.derby")), "no local Derby store");
    }

    @Test
    void exitFromTheFileMenuClosesTheStoreGracefully() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        // Gives the window time to take input after the log line, before any key is typed.
        Thread.sleep(3000);
        type("ALT+F", "E", "ENTER");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "explorer did not exit");
        assertEquals(0, process.exitValue());
        // A second start on the same region shows whether the exit closed the store: its log must
        // not report an unclean disconnect.
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        assertTrue(!log.contains("not disconnected gracefully"), log);
    }

    @Test
    void timeSeriesDisplayShowsTheImportedSeries() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the filter Observed, all its locations, the parameter, then the explorer task "Time Series" on the toolbar
        String[] counts = type("CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376", "CLICK:238,36", "COLORS").split(" ");
        for (String count : counts) assertTrue(Integer.parseInt(count) > 50, "chart lines (red, blue, green pixels): " + String.join(" ", counts));
        // the explorer's start also serves the PI REST service, on the port its log names
        String rest = waitFor(region.resolve("log.txt"), text -> text.contains("Started FewsWebServices: ")).replaceAll("(?s).*Started FewsWebServices: (http://localhost:\\d+/FewsWebServices/).*", "$1");
        assertTrue(new String(java.net.URI.create(rest + "rest/fewspiservice/v1/locations?filterId=Observed").toURL().openStream().readAllBytes()).contains("<shortName>Upper weir</shortName>"));
    }

    @Test
    void workflowRunnerStartsTheExplorerAndRunsTheWorkflowInIt() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("ColdStates"));
        // The arguments are the region, the workflow id, the PI service port and T0 as date and
        // time; the runner works in dir, so its log.txt is there.
        start("nl.ixvodex.fews.system.workflowrunner.WorkflowRunner", region.toString(), "ImportObserved", Integer.toString(piServicePort), "2026-01-10", "05:00:00");
        // the runner configures logging before the region: log.txt in the working directory
        String log = waitFor(dir.resolve("log.txt"), text -> text.contains("TaskRun.Completed") || text.contains("TaskRun.Failed"));
        assertTrue(log.contains("Start workflow ImportObserved in running region"), log);
        assertTrue(log.contains("TaskRun.Completed: Task ImportObserved"), log);
    }

    /**
     * The explorer's refresh of the download state of its time series infos (FewsExplorer.loadTimeSeriesInfos after a blob
     * change without an insert) on the imported series of the filters, where no series needs a download.
     */
    @Test
    void downloadRequiredInfosAreUpdatedWhereNoneIsRequired() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        String out = onDisplay(DownloadRequiredInfos.class, region.toString());
        // endsWith, because the child's output may hold other lines before the count it prints.
        assertTrue(out.endsWith("\n13 infos updated"), out);
    }

    /** Child JVM: region dir; reads the infos of the filters' series as the explorer does, then updates their download state. */
    public static final class DownloadRequiredInfos {
        public static void main(String[] args) throws Exception {
            nl.ixvodex.fews.system.FewsInstance.init(args[0], null, false);
            nl.ixvodex.util.sql.ExtendedDataSource dataSource = nl.ixvodex.fews.system.FewsInstance.createDataSource();
            nl.ixvodex.fews.system.data.LocalIntIdManager ids = new nl.ixvodex.fews.system.data.LocalIntIdManager(dataSource);
            nl.ixvodex.fews.system.data.DataStore dataStore = new nl.ixvodex.fews.system.data.DataStore(new java.io.File(args[0], "Config"),
                    new java.io.File(args[0], "ColdStates"), dataSource, nl.ixvodex.fews.system.FewsInstance.getLocalDataStoreDir(), ids);
            // The view covers the system activity descriptors plus SO, at the given T0 in epoch
            // milliseconds.
            nl.ixvodex.fews.system.data.timeseries.TimeSeriesView view = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors()
                    .add(nl.ixvodex.fews.system.data.runs.SystemActivityType.SO), java.time.Instant.parse("2026-01-10T05:00:00Z").toEpochMilli());
            view.setThresholdsVisible(true);
            nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos infos = view.readInfos(
                    dataStore.getConfig().getDefaultRegionConfig().getFilters().getTimeSeriesSets().getSubTimeSeriesSets());
            view.updateDownloadRequiredInfos(infos);
            System.out.print(infos.size() + " infos updated");
            // runOnDisplay fails the test on a nonzero exit, and System.exit(0) ends the JVM even
            // if store threads are still running.
            System.exit(0);
        }
    }

    @Test
    void unknownRegionEndsInItsErrorDialogAndExitCode() throws Exception {
        // The path does not exist, so there is no region log; the start failure shows up in
        // explorer.out.
        start(dir.resolve("no/such/region"));
        waitFor(dir.resolve("explorer.out"), text -> text.contains("Can not create region because template dir is missing"));
        assertEquals(255, confirmErrorDialog());
    }

    @Test
    void invalidClientConfigEndsInItsErrorDialog() throws Exception {
        Path region = copyRegion();
        // A clientType value that the client configuration schema rejects.
        Files.writeString(region.resolve("clientConfig.xml"), "<clientConfig xmlns=\"http://www.ixvodex.nl/fews\"><clientType>Nobody</clientType></clientConfig>");
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Could not read file for client configuration"));
        assertTrue(log.contains("Nobody is not a valid ClientTypeSimpleType"), log);
        confirmErrorDialog();
        // Reads the whole log (the condition accepts any text) after the explorer has ended:
        // startup must never have finished.
        assertTrue(!waitFor(region.resolve("log.txt"), text -> true).contains("Application.Startup.Finished"));
    }
}
