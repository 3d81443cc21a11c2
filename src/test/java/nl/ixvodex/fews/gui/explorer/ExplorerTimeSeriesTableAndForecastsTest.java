package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The time series display in table mode (explorer task "Time Series Table": edits saved to the data store, the
 * descriptive statistics of the selected series) and the forecast displays (manual forecast, forecast dialog), opened
 * from the explorer's toolbar on the example region; the support stations module's dialogs in a manual forecast.
 */
class ExplorerTimeSeriesTableAndForecastsTest extends ExplorerTestSupport {
    /** Filter, all its locations, the parameter, then the toolbar task at x. */
    private static final String[] SELECT_SERIES = {"CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376"};

    /**
     * The example region without its PI service ports: ExplorerStartTest's workflow runner, which may run at the same
     * time, looks for its own region on the first port.
     */
    private Path region() throws Exception {
        Path region = copyRegion();
        Path explorer = region.resolve("Config/SystemConfigFiles/Explorer.xml");
        Files.writeString(explorer, Files.readString(explorer).replaceAll("\\s*<piServicePortRange[^>]*/>", ""));
        return region;
    }

    private Path startOnImportedSeries() throws Exception {
        Path region = region();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        return region;
    }

    /** The table's rows are shown: its T0 row is green. */
    private static final String TABLE_SHOWN = "WAIT:258,370,390,750,00FF00";
    /** The chart beside the table draws River mouth (blue) above 0.68 m, where only the value 0.777 puts it. */
    private static final String EDIT_DRAWN = "WAIT:731,536,825,585,0000FF";

    /**
     * Types 0.777 into River mouth at 2026-01-10 02:00 of the table and applies it (Yes), then types applied (keys that wait
     * until the edit is seen; none: two seconds); returns the series that the region then exports.
     */
    private String editAndExport(Path region, String... applied) throws Exception {
        type(SELECT_SERIES);
        type("CLICK:375,36", TABLE_SHOWN, "CLICK:434,514", "F2", "CONTROL+A", "0", "PERIOD", "7", "7", "7", "ENTER", "CLICK:340,251", "ENTER");
        if (applied.length > 0) type(applied); else Thread.sleep(2000);
        process.destroy();
        process.waitFor();
        Files.deleteIfExists(region.resolve("running"));
        runWorkflow(region, "ImportExportObserved");
        return Files.readString(region.resolve("Export/H_obs_export.xml"));
    }

    @Test
    void tableEditIsSavedToTheDataStore() throws Exception {
        String export = editAndExport(startOnImportedSeries(), EDIT_DRAWN);
        assertTrue(export.contains("time=\"02:00:00\" value=\"0.777\""), export);
    }

    @Test
    void readOnlySetRefusesTableEdits() throws Exception {
        Path region = region();
        Path filters = region.resolve("Config/RegionConfigFiles/Filters.xml");
        Files.writeString(filters, Files.readString(filters).replace("editing visible to all future task runs", "read only"));
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        String export = editAndExport(region);
        assertTrue(export.contains("time=\"02:00:00\" value=\"0.5\""), export);
    }

    @Test
    void descriptiveStatisticsOfTheSelectedSeries() throws Exception {
        startOnImportedSeries();
        type(SELECT_SERIES);
        // the table, its statistics button (the fourth: the region's display groups add one before it), a cell of River mouth; the statistics table copied
        type("CLICK:375,36", "CLICK:355,222", "CLICK:434,480", "CLICK:731,313", "CONTROL+A", "CONTROL+C");
        String statistics = clipboard();
        assertTrue(statistics.contains("Min\t0.4 "), statistics);
        assertTrue(statistics.contains("Max\t0.65 "), statistics);
        assertTrue(statistics.contains("Mean\t0.525\t"), statistics);
    }

    @Test
    void movingAverageIsShownWhenFirstChosen() throws Exception {
        startOnImportedSeries();
        type(SELECT_SERIES);
        // the table, Statistics: Moving average (3 hours in the region's TimeSeriesDisplayConfig.xml), its first column shown
        // (aquamarine header), a date cell; the table copied
        type("CLICK:375,36", TABLE_SHOWN, "CLICK:960,222", "CLICK:970,261", "WAIT:600,270,660,290,7FFFD4", "CLICK:324,519", "CONTROL+A", "CONTROL+C");
        String table = clipboard();
        assertTrue(table.contains("2026-01-10 02:00:00\t0.500\t0.950\t1.300\t0.450\t0.900\t1.250"), table);
    }

    /** Starts the workflow ImportObserved by the clicks given; returns the workflow of the first task run in the forecast dialog. */
    private String runAndListInTheForecastDialog(String... clicks) throws Exception {
        Path region = region();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(clicks);
        waitFor(region.resolve("log.txt"), text -> text.contains("Workflow ImportObserved Completed"));
        // Forecasts, its first task run listed (dark text in the Workflow cell): the workflow copied from its cell
        type("CLICK:507,36", "WAIT:470,500,580,512,333333", "CLICK:500,506", "CONTROL+A", "CONTROL+C");
        return clipboard();
    }

    @Test
    void manualForecastRunIsListedInTheForecastDialog() throws Exception {
        // Manual Forecast (workflow ImportObserved), Run
        String run = runAndListInTheForecastDialog("CLICK:634,36", "CLICK:763,786");
        assertTrue(run.contains("Import observed"), run);
    }

    @Test
    void singleTaskDispatcherRunIsListedInTheForecastDialog() throws Exception {
        // the explorer task Import Observed (SingleTaskDispatcher, argument ImportObserved)
        String run = runAndListInTheForecastDialog("CLICK:788,36");
        assertTrue(run.contains("Import observed"), run);
    }

    @Test
    void taskRunDialogRunIsListedInTheForecastDialog() throws Exception {
        // the explorer task Task Runs (display instance TaskRuns: task Import observed, shown chosen), Run
        String run = runAndListInTheForecastDialog("CLICK:905,36", "WAIT:368,418,472,434,B8CFE5", "CLICK:683,614");
        assertTrue(run.contains("Import observed"), run);
    }

    /**
     * Manual Forecast of workflow FillSupportStations: its import leaves H-1001 and H-1002 without a value at 02:00, so the
     * support stations module shows its message (OK) and then its dialog of the support station series (H.obs at H-1003 of
     * module instance SupportStations); 0.777 typed in its 02:00 row and the dialog closed, the series is in the store.
     */
    @Test
    void supportStationValueTypedInTheDialogIsStored() throws Exception {
        Path region = region();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Manual Forecast, its workflow list: the one starting with G, Run
        type("CLICK:634,36", "CLICK:590,260", "G", "ENTER", "CLICK:763,786");
        waitFor(region.resolve("log.txt"), text -> text.contains("Started Activity SupportStations"));
        Thread.sleep(3000);
        // the message's OK, then the dialog's 02:00 cell, Close
        type("ENTER");
        Thread.sleep(2000);
        type("CLICK:352,344", "F2", "CONTROL+A", "0", "PERIOD", "7", "7", "7", "ENTER", "CLICK:960,722");
        waitFor(region.resolve("log.txt"), text -> text.contains("Workflow FillSupportStations Completed"));
        process.destroyForcibly();
        process.waitFor();

        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        String url = "jdbc:derby:" + region.resolve("localDataStore/local.derby");
        String row;
        try (Connection connection = DriverManager.getConnection(url);
             PreparedStatement statement = connection.prepareStatement("SELECT beginTime, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = ? AND locationId = ?")) {
            statement.setString(1, "SupportStations");
            statement.setString(2, "H-1003");
            try (ResultSet resultSet = statement.executeQuery()) {
                assertTrue(resultSet.next());
                row = resultSet.getString(1) + ' ' + resultSet.getString(2) + ' ' + resultSet.getFloat(3);
            }
        } finally {
            try {
                DriverManager.getConnection(url + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        assertEquals("2026-01-10 02:00:00.0 2026-01-10 02:00:00.0 0.777", row);
    }
}
