package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;

/**
 * Runs the workflow ImportTransformObserved of the test region through WorkflowRunner.runWorkflow
 * in a child JVM (see WorkflowRunnerImportTest): the import of H.obs, the transformation module
 * instance TransformObserved (user simple function: H.avg at H-1001 is the mean of H.obs at the
 * three locations; serial interpolation, extrapolate constant: H.fill, H.avg with its end gap filled;
 * aggregation instantaneous to mean: H.mean, the 3-hour mean of H.obs at H-1001; merge simple:
 * H.merge, H.mean before H.fill) and a PI export of the four.
 */
class WorkflowRunnerTransformationTest {
    @TempDir
    Path tempDir;

    /** Copies the example region (with the given change to the transformation's configuration), runs the workflow; returns the output. */
    private String run(File regionDir, String from, String to) throws Exception {
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformObserved.xml");
        Files.writeString(config, Files.readString(config).replace(from, to));
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        return runner.run(regionDir, "ImportTransformObserved");
    }

    /** Rows of the store: the TimeSeries rows (module instance, packed parameter and location ids), then the task run completion status (A approved, F failed). */
    private List<String> query(File regionDir) throws Exception {
        File store = new File(regionDir, "localDataStore/local.derby");
        List<String> rows = new ArrayList<String>();
        System.setProperty("derby.stream.error.file", new File(tempDir.toFile(), "derby.log").getPath());
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            ResultSet resultSet = connection.createStatement().executeQuery("SELECT moduleInstanceId, parameterId, locationId FROM TimeSeries");
            while (resultSet.next())
                rows.add(resultSet.getString(1) + ' ' + resultSet.getString(2) + ' ' + resultSet.getString(3));
            resultSet = connection.createStatement().executeQuery("SELECT taskRunCompletionStatus FROM TaskRunCompletions");
            while (resultSet.next()) rows.add("status " + resultSet.getString(1));
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        return rows;
    }

    @Test
    void transformationWorkflowStoresTheComputedSeries() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        String out = run(regionDir, "", "");

        // (1.20 + 0.85 + 0.40) / 3 and (1.45 + 1.10 + 0.65) / 3
        String xml = Files.readString(regionDir.toPath().resolve("Export/H_avg_export.xml"));
        assertTrue(xml.contains("<parameterId>H.avg</parameterId>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"0.8166667\" flag=\"0\"/>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.0666667\" flag=\"0\"/>"), xml);
        // H.fill: H.avg with its missing last value extrapolated (flag 2: completed)
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.0666667\" flag=\"2\"/>"), xml);
        // mean of the pair means of 03:00-06:00: (1.375 + 1.425 + 1.45) / 3 (06:00 is missing); at 03:00 the
        // cold state sets the first value equal to the second: (1.25 + 1.275 + 1.325) / 3
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.4166666\" flag=\"0\"/>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"03:00:00\" value=\"1.2833333\" flag=\"0\"/>"), xml);

        // H.merge: H.mean where it has a value (03:00, 06:00), else H.fill (00:00: H.mean is missing there)
        String merge = xml.substring(xml.indexOf("<parameterId>H.merge</parameterId>"));
        merge = merge.substring(0, merge.indexOf("</series>"));
        assertTrue(merge.contains("time=\"03:00:00\" value=\"1.2833333\"") && merge.contains("time=\"04:00:00\" value=\"1.0166667\"")
                && merge.contains("time=\"00:00:00\" value=\"0.8166667\""), merge);

        List<String> rows = query(regionDir);
        // the series of one run are stored together: their parameter ids are packed in one row
        for (String parameterId : new String[] {"H.avg", "H.fill", "H.merge", "H.mean"})
            assertTrue(rows.stream().anyMatch(row -> row.startsWith("TransformObserved ") && IdsCompressUtils.containsId(IdsCompressUtils.expand(row.split(" ")[1], false), parameterId) && row.endsWith(" H-1001")), parameterId + " in " + rows + "\n" + out);
        assertTrue(rows.contains("status A"), rows + "\n" + out);
    }

    /** An unknown location in the transformation's configuration fails the task; the import before it is kept. */
    @Test
    void unknownLocationFailsTheTask() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        String out = run(regionDir, "<locationId>H-1002</locationId>", "<locationId>H-9999</locationId>");
        List<String> rows = query(regionDir);
        assertTrue(rows.contains("status F"), rows + "\n" + out);
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("ImportObserved H.obs")), rows + "\n" + out);
        assertTrue(rows.stream().noneMatch(row -> row.startsWith("TransformObserved")), rows + "\n" + out);
        assertFalse(new File(regionDir, "Export/H_avg_export.xml").exists());
    }

    /**
     * Workflow ImportTransformDischarge: adjustQ (TransformDischarge) adjusts the simulated discharge Q.sim = 10 H - 1 of
     * H-1003 (3.0 ... 5.5) to the observed Q.obs (4.0, 4.5, missing, 5.5 at 00:00-03:00): observed values are taken,
     * the gap at 02:00 gets the ratios on both sides interpolated, after the last observation the difference
     * (5.5 - 4.5) is blended out over 3 steps. The day before (Q.obs 1.0 each hour) is then scaled to the observed day
     * mean 2.0 (ZrxpDay) until it is within the configured tolerance 0.01.
     */
    @Test
    void adjustQTakesTheObservedAndBlendsTheSimulatedDischarge() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformDischarge");

        String xml = Files.readString(regionDir.toPath().resolve("Export/Q_adj_export.xml"));
        String adjusted = xml.substring(xml.indexOf("<parameterId>Q.adj</parameterId>") + 1);
        assertTrue(adjusted.contains("time=\"01:00:00\" value=\"4.5\""), xml + out);
        // 4.0 * (4.5 / 3.5 + 5.5 / 4.5) / 2
        assertTrue(adjusted.contains("time=\"02:00:00\" value=\"5.015873\""), xml);
        assertTrue(adjusted.contains("time=\"03:00:00\" value=\"5.5\""), xml);
        // 5.0 + 2/3 * 1.0 and 5.5 + 1/3 * 1.0
        assertTrue(adjusted.contains("time=\"04:00:00\" value=\"5.6666665\""), xml);
        assertTrue(adjusted.contains("time=\"05:00:00\" value=\"5.8333335\""), xml);
        // day mean of 1.0 each hour and 4.0 at 00:00: 1.0625; x 2/1.0625 (00:00 x the mean of that and 1) gives 1.963,
        // 1.8 % off, so a second round x 2/1.963 gives 1.9989
        assertTrue(adjusted.contains("date=\"2026-01-09\" time=\"12:00:00\" value=\"1.917603\""), xml);
        assertTrue(adjusted.contains("date=\"2026-01-10\" time=\"00:00:00\" value=\"5.818682\""), xml);
    }

    /**
     * Workflow ImportTransformArea: spatial interpolation inputAverageTimesOutputArea (TransformArea) of H.obs at the
     * three gauges onto the polygons of Basin-west (H-1001, H-1002; area 380 km2) and Basin-east (H-1003; 304 km2):
     * per basin the mean level of the gauges inside it times the basin's area (Polygons.xml, dbf attribute AREA).
     */
    @Test
    void inputAverageTimesOutputAreaGivesTheBasinMeanTimesItsArea() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformArea");

        String xml = Files.readString(regionDir.toPath().resolve("Export/H_volume_export.xml"));
        String west = xml.substring(xml.indexOf("<locationId>Basin-west</locationId>"), xml.indexOf("<locationId>Basin-east</locationId>"));
        String east = xml.substring(xml.indexOf("<locationId>Basin-east</locationId>"));
        // (1.20 + 0.85) / 2 * 380e6 and (1.45 + 1.10) / 2 * 380e6
        assertTrue(west.contains("time=\"00:00:00\" value=\"389500000.0\""), xml + out);
        assertTrue(west.contains("time=\"05:00:00\" value=\"484500000.0\""), xml);
        // 0.40 * 304e6
        assertTrue(east.contains("time=\"00:00:00\" value=\"121600000.0\""), xml);
    }


    /** The export file and run output of each workflow run so far on the unchanged region: the methods that read its export share its one run. */
    private static final Map<String, String> exports = new HashMap<String, String>();

    /**
     * Runs the workflow on a copy of the region (the rating workflow with the region's rating curves) and returns its
     * export file and run output; on the unchanged region once for this class, on a copy a test changed each time.
     */
    private String export(String workflowId, String exportFile) throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        boolean changed = regionDir.exists();
        if (!changed && exports.containsKey(workflowId)) return exports.get(workflowId);
        if (!changed) WorkflowRunnerImportTest.copyRegion(regionDir);
        if (workflowId.equals("ImportTransformRating"))
            Files.copy(Path.of("src/test/resources/explorer/RatingCurves.xml"), regionDir.toPath().resolve("Config/RegionConfigFiles/RatingCurves.xml"));
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, workflowId);
        String export = Files.readString(regionDir.toPath().resolve("Export/" + exportFile)) + out;
        if (!changed) exports.put(workflowId, export);
        return export;
    }

    /** Runs workflow ImportTransformReach (TransformReach, ExportReach) and returns the exported series of the location, parameter and time step. */
    private String runReach(String locationId, String parameterId, String timeStep) throws Exception {
        String xml = export("ImportTransformReach", "reach_export.xml");
        for (String series : xml.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>") && series.contains("<parameterId>" + parameterId + "</parameterId>")
                    && series.contains(timeStep)) {
                return series;
            }
        }
        throw new AssertionError(xml);
    }

    /**
     * aggregation meanToMean of the hourly H.obs at H-1001 (1.20, 1.25, ... 1.45 at 00:00-05:00) to 3-hour means: the
     * mean of 01:00-03:00; a period with a missing value (06:00) gives NaN.
     */
    @Test
    void meanToMeanAveragesTheHourlyMeansOfEachPeriod() throws Exception {
        String series = runReach("H-1001", "H.mean", "multiplier=\"10800\"");
        // (1.25 + 1.30 + 1.35) / 3
        assertTrue(series.contains("time=\"03:00:00\" value=\"1.3000001\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"NaN\""), series);
    }

    /**
     * merge mean of Q.obs at H-1003 (4.0, 4.5, missing, 5.5 at 00:00-03:00) and at H-1002 (8.5, 9.0, 9.4 at
     * 00:00-02:00): the gap at 02:00 takes 9.4 of the second input, then the mean of 01:00-03:00.
     */
    @Test
    void mergeMeanFillsTheGapFromTheNextInputAndAverages() throws Exception {
        String series = runReach("H-1003", "Q.obs", "multiplier=\"10800\"");
        // (4.5 + 9.4 + 5.5) / 3
        assertTrue(series.contains("time=\"03:00:00\" value=\"6.466667\""), series);
    }

    /** statisticsSerial count of Q.obs at H-1003 per 6 hours: 01:00 and 03:00 in (00:00, 06:00], the gap not counted. */
    @Test
    void serialCountCountsTheValuesWithoutTheMissingOnes() throws Exception {
        String series = runReach("H-1003", "Q.obs", "multiplier=\"21600\"");
        assertTrue(series.contains("time=\"06:00:00\" value=\"2.0\""), series);
    }

    /** user periodic H1 * 400 in the range 0 to 360: 1.25 m gives 500, shifted by the range width to 140; 1.45 m 580 to 220. */
    @Test
    void userPeriodicShiftsTheExpressionIntoTheOutputRange() throws Exception {
        String series = runReach("H-1001", "H.hourly", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"140.0\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"220.0\""), series);
    }

    /** selection maximum with selectNumberOfHighestMax 2 of H.obs at H-1001: 1.40 at 04:00 and 1.45 at 05:00, non-equidistant. */
    @Test
    void selectionMaximumKeepsTheHighestValuesAtTheirTimes() throws Exception {
        String series = runReach("H-1001", "H.obs", "nonequidistant");
        assertTrue(series.contains("time=\"04:00:00\" value=\"1.4\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.45\""), series);
        assertFalse(series.contains("time=\"03:00:00\""), series);
    }

    /** selection minimum of H.obs at H-1002 (0.85 ... 1.10 at 00:00-05:00): only 0.85 at 00:00. */
    @Test
    void selectionMinimumKeepsTheLowestValue() throws Exception {
        String h1002 = runReach("H-1002", "H.obs", "nonequidistant");
        assertTrue(h1002.contains("time=\"00:00:00\" value=\"0.85\""), h1002);
        assertFalse(h1002.contains("time=\"01:00:00\""), h1002);
    }

    /** precipitation tippingBucket of the irregular tips at H-1001 (1.0 at 00:30, 02:15, 04:45, 05:30) summed per hour. */
    @Test
    void tippingBucketSumsTheTipsOfEachHour() throws Exception {
        String series = runReach("H-1001", "H.avg", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"1.0\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"NaN\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.0\""), series);
    }

    /**
     * Runs the workflow ImportTransformSpatial: H.obs at the three gauges onto Basin-west (polygon holding H-1001 1.20
     * and H-1002 0.85 at 00:00) and Basin-east (H-1003 0.40) by one spatial interpolation kind per output parameter;
     * returns the 00:00 values of the parameter at Basin-west and at Basin-east (those it has).
     */
    private String[] runSpatial(String parameterId) throws Exception {
        String xml = export("ImportTransformSpatial", "H_spatial_export.xml");
        assertTrue(xml.contains("<parameterId>" + parameterId + "<"), xml);
        List<String> values = new ArrayList<String>();
        for (String basin : new String[]{"west", "east"}) {
            int from = xml.indexOf("<locationId>Basin-" + basin + "</locationId>\n            <parameterId>" + parameterId + "<");
            String event = "time=\"00:00:00\" value=\"";
            if (from >= 0) values.add(xml.substring(xml.indexOf(event, from) + event.length()).split("\"")[0]);
        }
        return values.toArray(new String[0]);
    }

    @Test
    void spatialAverageGivesTheMeanOfTheGaugesInTheBasin() throws Exception {
        // (1.20 + 0.85) / 2
        assertArrayEquals(new String[]{"1.0250001", "0.4"}, runSpatial("H.basin.mean"));
    }

    @Test
    void spatialSumGivesTheSumOfTheGaugesInTheBasin() throws Exception {
        // 1.20 + 0.85 (was the average 1.025 before IndexMap.getSumMap)
        assertArrayEquals(new String[]{"2.0500002", "0.4"}, runSpatial("H.basin.sum"));
    }

    @Test
    void spatialMinimumGivesTheLowestGaugeInTheBasin() throws Exception {
        assertArrayEquals(new String[]{"0.85", "0.4"}, runSpatial("H.basin.min"));
    }

    @Test
    void spatialMaximumGivesTheHighestGaugeInTheBasin() throws Exception {
        assertArrayEquals(new String[]{"1.2", "0.4"}, runSpatial("H.basin.max"));
    }

    @Test
    void spatialClosestDistanceGivesTheGaugeClosestToTheBasinPoint() throws Exception {
        // Basin-west point 5.125 E 52.05 N: H-1002 about 5.1 km, H-1001 about 5.8 km
        assertArrayEquals(new String[]{"0.85", "0.4"}, runSpatial("H.closest"));
    }

    @Test
    void spatialInverseDistanceWeighsTheTwoClosestGaugesByOneOverTheSquaredDistance() throws Exception {
        // west: H-1002 (0.85) at 5.126 km, H-1001 (1.20) at 5.813 km; east: H-1003 (0.40) at 5.557 km,
        // H-1002 (0.85) at 10.252 km (the factory's km distance); weights 1 / d^2 (were d^2: 1.0477142)
        assertArrayEquals(new String[]{"1.0030947", "0.50218606"}, runSpatial("H.idw"));
    }

    @Test
    void spatialThiessenPolygonWeighsTheGaugesByTheirPartsOfTheBasin() throws Exception {
        // parts closest to each gauge (counted on a fine grid): west H-1001 0.470, H-1002 0.511, H-1003 0.019
        // gives 1.0058; east H-1002 0.259, H-1003 0.741 gives 0.5166 (the function counts on a 100 x 100 grid)
        assertArrayEquals(new String[]{"1.005915", "0.516685"}, runSpatial("H.thiessen"));
    }

    @Test
    void spatialWeightedGivesTheWeightedMeanOfTheGauges() throws Exception {
        // 0.25 * 1.20 (H-1001) + 0.75 * 0.85 (H-1002), at Basin-west only
        assertArrayEquals(new String[]{"0.93750006"}, runSpatial("H.weighted"));
    }

    /** Export of ImportTransformStripped (run once for the methods below). */
    private static String strippedExport;

    private String runStripped(String locationId, String parameterId, String timeStep) throws Exception {
        if (strippedExport == null) {
            File regionDir = new File(tempDir.toFile(), "region");
            WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
            runner.tempDir = tempDir;
            String out = runner.run(regionDir, "ImportTransformStripped");
            strippedExport = Files.readString(regionDir.toPath().resolve("Export/stripped_export.xml")) + out;
        }
        for (String series : strippedExport.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>") && series.contains("<parameterId>" + parameterId + "</parameterId>")
                    && series.contains(timeStep)) {
                return series;
            }
        }
        throw new AssertionError(strippedExport);
    }

    /**
     * The input of the selections: user periodic H.obs H-1001 (1.20 ... 1.45 at 00:00-05:00) times 1000 in (0, 100]:
     * 100, 50, 100, 50, 100, 50; 06:00 missing.
     */
    @Test
    void selectionPeaksKeepsTheInnerHighPoints() throws Exception {
        String series = runStripped("H-1001", "H.obs", "nonequidistant");
        assertTrue(series.contains("time=\"02:00:00\" value=\"100.0\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"100.0\""), series);
        // the first value has no value before it
        assertFalse(series.contains("time=\"00:00:00\""), series);
    }

    @Test
    void selectionLowsKeepsTheInnerLowPoints() throws Exception {
        String series = runStripped("H-1002", "H.obs", "nonequidistant");
        assertTrue(series.contains("time=\"01:00:00\" value=\"50.0\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"50.0\""), series);
        // 05:00 has no valid value after it
        assertFalse(series.contains("time=\"05:00:00\""), series);
    }

    /** Peaks 2 hours apart with a gap of 7200 s: the first of the equal highest drops the other. */
    @Test
    void selectionIndependentPeaksDropsThePeaksWithinTheGap() throws Exception {
        String series = runStripped("H-1003", "H.obs", "nonequidistant");
        assertTrue(series.contains("time=\"02:00:00\" value=\"100.0\""), series);
        assertFalse(series.contains("time=\"04:00:00\""), series);
    }

    /** Lows sorted highest first and then reversed: of the equal lows 03:00 comes first and drops 01:00. */
    @Test
    void selectionIndependentLowsDropsTheLowsWithinTheGap() throws Exception {
        String series = runStripped("H-1001", "H.mean", "nonequidistant");
        assertTrue(series.contains("time=\"03:00:00\" value=\"50.0\""), series);
        assertFalse(series.contains("time=\"01:00:00\""), series);
    }

    /** peaks with 3 before T0 (06:00), the one just before skipped: only 2 peaks (02:00, 04:00), so 02:00 is kept. */
    @Test
    void selectionPeaksBeforeT0TakesTheAvailablePeaksWhenFewer() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformStripped.xml");
        Files.writeString(config, Files.readString(config).replaceFirst("<totalNumber>2</totalNumber>", "<totalNumberBeforeT0>3</totalNumberBeforeT0>"
                + "<totalNumberAfterT0>0</totalNumberAfterT0><skipJustBeforeT0>1</skipJustBeforeT0><skipJustAfterT0>0</skipJustAfterT0>"));
        String xml = export("ImportTransformStripped", "stripped_export.xml");
        String series = java.util.Arrays.stream(xml.split("<series>")).filter(s -> s.contains("<locationId>H-1001</locationId>")
                && s.contains("<parameterId>H.obs</parameterId>") && s.contains("nonequidistant")).findFirst().orElse("");
        assertTrue(series.contains("time=\"02:00:00\" value=\"100.0\"") && !series.contains("time=\"04:00:00\""), xml);
    }

    /** statisticsSerial of H.obs H-1001 over (00:00, 06:00]: 1.25 ... 1.45, the missing 06:00 left out. */
    @Test
    void serialQuartileInterpolatesTheThirdQuartile() throws Exception {
        String series = runStripped("H-1001", "H.mean", "multiplier=\"21600\"");
        // position 0.75 x 6 = 4.5: 1.40 + 0.5 x 0.05
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.425\""), series);
    }

    @Test
    void serialPercentileExceedenceTakesTheComplementPercentile() throws Exception {
        String series = runStripped("H-1002", "H.mean", "multiplier=\"21600\"");
        // exceeded 20 %: the 80th percentile, position 4.8
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.44\""), series);
    }

    @Test
    void serialPercentileNonExceedenceTakesThePercentile() throws Exception {
        String series = runStripped("H-1003", "H.mean", "multiplier=\"21600\"");
        // position 0.2 x 6 = 1.2
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.26\""), series);
    }

    /** The disaggregations take the 3-hourly H.obs H-1001 (aggregation instantaneous: 1.2 at 00:00, 1.35 at 03:00). */
    @Test
    void disaggregationAccumulativeSpreadsTheSumOverTheHours() throws Exception {
        String series = runStripped("H-1001", "H.avg", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"02:00:00\" value=\"0.45000002\""), series);
    }

    @Test
    void disaggregationMeanToMeanRepeatsTheMean() throws Exception {
        String series = runStripped("H-1002", "H.avg", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"1.35\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"NaN\""), series);
    }

    /** Weights 0.2, 0.3, 0.5 for the hours of each 3-hour step. */
    @Test
    void disaggregationWeightsMultipliesByTheWeightOfTheHour() throws Exception {
        String series = runStripped("H-1003", "H.avg", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.27\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"0.675\""), series);
    }

    @Test
    void disaggregationInstantaneousInterpolatesBetweenTheSteps() throws Exception {
        String series = runStripped("H-1002", "H.hourly", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"1.2500001\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"1.35\""), series);
    }

    /** The last mean has no next one (taken as equal): the step is filled with the mean; nothing before the second mean. */
    @Test
    void disaggregationMeanToInstantaneousFillsTheLastStepWithItsMean() throws Exception {
        String series = runStripped("H-1003", "H.hourly", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"00:00:00\" value=\"NaN\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"1.35\""), series);
    }

    /** timeShift constant backward 2 steps: each hour takes the value of 2 hours later. */
    @Test
    void timeShiftConstantBackwardTakesTheLaterValue() throws Exception {
        String series = runStripped("H-1001", "H.obs", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"00:00:00\" value=\"1.3\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"1.45\""), series);
    }

    /**
     * Runs ImportTransformRating (TransformRating: stageDischarge and dischargeStage by power curve, rating curve and
     * table) on the region (a copy already there, e.g. with a changed configuration, is kept) with the rating curve of
     * H-1001 put in (RatingCurves.xml beside the region: 0.5 m 4 m3/s, 1.0 m 12, 1.5 m 25); returns the hourly exported
     * series of the location and parameter.
     */
    private String runRating(String locationId, String parameterId) throws Exception {
        String xml = export("ImportTransformRating", "rating_export.xml");
        for (String series : xml.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>") && series.contains("<parameterId>" + parameterId + "</parameterId>")) {
                return series;
            }
        }
        throw new AssertionError(xml);
    }

    /** stageDischarge power (a 10, b -0.2, c 2) of H.obs at H-1001: Q = 10 (h - 0.2)^2, 1.25 m gives 11.025, 1.45 m 15.625. */
    @Test
    void stageDischargePowerAppliesThePowerCurve() throws Exception {
        String series = runRating("H-1001", "Q.sim");
        assertTrue(series.contains("time=\"01:00:00\" value=\"11.025\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"14.4\""), series);
    }

    /** stageDischarge ratingCurve without a location: the curve of the input's location H-1001, 1.2 m gives 12 + 0.4 x 13. */
    @Test
    void stageDischargeRatingCurveTakesTheCurveOfTheInputLocation() throws Exception {
        String series = runRating("H-1001", "Q.obs");
        assertTrue(series.contains("time=\"00:00:00\" value=\"17.2\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"23.7\""), series);
    }

    /** stageDischarge table (1.0 m 10, 1.5 m 20, 2.0 m 35, linear): 1.25 m gives 15, 1.4 m 18. */
    @Test
    void stageDischargeTableInterpolatesTheRecords() throws Exception {
        String series = runRating("H-1001", "Q.adj");
        assertTrue(series.contains("time=\"01:00:00\" value=\"15.0\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"18.0\""), series);
    }

    /** simpleTableLookup with its rows in descending order (1.5 50, 1.3 40, 1.0 10): 1.25 m gives 35 (35.000004 in float), 1.4 m 45, as ascending. */
    @Test
    void simpleTableLookupInterpolatesADescendingTable() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformRating.xml");
        Files.writeString(config, Files.readString(config).replace("<lookupTableRow input=\"1.0\" output=\"10\"/>\n\t\t\t\t\t\t<lookupTableRow input=\"1.3\" output=\"40\"/>\n\t\t\t\t\t\t<lookupTableRow input=\"1.5\" output=\"50\"/>",
                "<lookupTableRow input=\"1.5\" output=\"50\"/><lookupTableRow input=\"1.3\" output=\"40\"/><lookupTableRow input=\"1.0\" output=\"10\"/>"));
        assertTrue(Files.readString(config).contains("<lookupTableRow input=\"1.5\" output=\"50\"/><lookupTableRow input=\"1.3\""));
        String series = runRating("H-1001", "H.hourly");
        assertTrue(series.contains("time=\"01:00:00\" value=\"35.000004\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"45.0\""), series);
    }

    /** dischargeStage power (a 4, b 0.5, c 2) of Q.obs at H-1003 (4.0, 4.5, missing, 5.5): h = (Q / 4)^0.5 - 0.5. */
    @Test
    void dischargeStagePowerInvertsThePowerCurve() throws Exception {
        String series = runRating("H-1003", "H.avg");
        assertTrue(series.contains("time=\"00:00:00\" value=\"0.5\""), series);
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.5606602\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"NaN\""), series);
    }

    /** dischargeStage ratingCurve with locationId H-1001 (H-1003 has no curve): 4.5 m3/s gives 0.5 + 0.5 x 0.5 / 8. */
    @Test
    void dischargeStageRatingCurveTakesTheCurveOfTheNamedLocation() throws Exception {
        String series = runRating("H-1003", "H.fill");
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.53125\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"0.59375\""), series);
    }

    /** dischargeStage table (4 m3/s 0.5 m, 6 m3/s 1.0 m): 4.5 gives 0.625; a missing discharge gives a missing stage. */
    @Test
    void dischargeStageTableInterpolatesAndKeepsTheGap() throws Exception {
        String series = runRating("H-1003", "H.merge");
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.625\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"NaN\""), series);
    }

    /** lookup simpleTableLookup of H.obs at H-1001 (rows 1.0 10, 1.3 40, 1.5 50, linear): 1.25 m gives 35, 1.35 m 42.5. */
    @Test
    void simpleTableLookupInterpolatesTheTableRows() throws Exception {
        String series = runRating("H-1001", "H.hourly");
        assertTrue(series.contains("time=\"01:00:00\" value=\"35.000004\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"42.500004\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"NaN\""), series);
    }

    /**
     * lookup multipleTableLookup: rows by H.obs at H-1001 (1.0, 2.0), columns by H.obs at H-1002 (0.0, 2.0), table
     * 0 20 / 10 30, linear: 1.25 m and 0.90 m give 10 x 0.25 + 10 x 0.90.
     */
    @Test
    void multipleTableLookupInterpolatesBetweenRowsAndColumns() throws Exception {
        String series = runRating("H-1001", "H.mean");
        assertTrue(series.contains("time=\"01:00:00\" value=\"11.5\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"15.5\""), series);
    }

    /**
     * lookup twoDimensionalLookup: rows (input1, input2, output) 1.0 0.0 0, 1.0 2.0 20, 2.0 0.0 20, 2.0 2.0 40, of H.obs
     * at H-1001 and H-1002: 1.25 m and 0.90 m give 10 x 0.90 + 20 x 0.25.
     */
    @Test
    void twoDimensionalLookupInterpolatesInTheRowsOfBothInputs() throws Exception {
        String series = runRating("H-1001", "H.volume");
        assertTrue(series.contains("time=\"01:00:00\" value=\"14.0\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"20.0\""), series);
    }

    /** lookup criticalConditionLookup: index 2 (HighWater) where H.obs at H-1001 is above 1.32, else the default index 1. */
    @Test
    void criticalConditionLookupGivesTheIndexOfTheConditionThatHolds() throws Exception {
        String series = runRating("H-1001", "H.avg");
        assertTrue(series.contains("time=\"02:00:00\" value=\"1.0\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"2.0\""), series);
    }

    /** Runs workflow ImportTransformStructure (TransformStructure, ExportStructure) and returns the exported series of the location, parameter and time step. */
    private String runStructure(String locationId, String parameterId, String timeStep) throws Exception {
        String xml = export("ImportTransformStructure", "structure_export.xml");
        for (String series : xml.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>") && series.contains("<parameterId>" + parameterId + "</parameterId>")
                    && series.contains(timeStep)) {
                return series;
            }
        }
        throw new AssertionError(xml);
    }

    /**
     * structure crumpWeir of H.obs at H-1001 with two crests (1.0 m; 1.3 m, 1.0 m wide), width 2, discharge
     * coefficient 1.7, no energy head correction: 1.7 * 2 * (h - 1.0)^1.5 plus 1.7 * 1.0 * (h - 1.3)^1.5 above 1.3 m.
     */
    @Test
    void crumpWeirAddsTheFlowOverBothCrests() throws Exception {
        String series = runStructure("H-1001", "Q.obs", "multiplier=\"3600\"");
        // 3.4 * 0.25^1.5 (the second crest dry)
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.425\""), series);
        // 3.4 * 0.45^1.5 + 1.7 * 0.15^1.5
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.1251166\""), series);
    }

    /** altitude elevationLapse of H.obs at H-1001 with lapse rate 0.6 per 100 m from 100 m to 600 m: h + (100 - 600) * 0.6 / 100. */
    @Test
    void elevationLapseShiftsTheInputByTheRateTimesTheHeightDifference() throws Exception {
        String series = runStructure("H-1001", "H.avg", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"00:00:00\" value=\"-1.8\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"-1.55\""), series);
    }

    /**
     * moisture soilMoisture of brightness temperatures made from H.obs at H-1001 (horizontal 230 + 10 h, vertical
     * 260 + 10 h, soil 280 + 10 h K) with the frequency 6.9 of the coefficient set: the same value as
     * SoilMoisture.calculateSoilMoisture gives for 242, 272, 292 K (0.44 with the default frequency).
     */
    @Test
    void soilMoistureSearchesTheWaterContentOfTheBrightnessTemperatures() throws Exception {
        String series = runStructure("H-1001", "H.merge", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"00:00:00\" value=\"0.42999986\""), series);
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.42999986\""), series);
    }

    /** moisture opticalDepth of the same temperatures and the soil moisture above: SoilMoisture.calculateOpticalDepht of 242, 272 K, 0.43, 292 K. */
    @Test
    void opticalDepthOfTheTemperaturesAndTheSoilMoisture() throws Exception {
        String series = runStructure("H-1001", "H.hourly", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"00:00:00\" value=\"0.27204916\""), series);
    }

    /**
     * structure crumpWeirBackwater, backside model, head H.obs at H-1001, tail H.obs at H-1002, crest 0.8 m: at 05:00
     * (head 1.45, tail 1.10) the free flow 3.4 * 0.65^1.5 times the crest reduction 1.040 * (0.945 - (0.30 / 0.65)^1.5)^0.256;
     * at 01:00 (tail 0.90, ratio below 0.3) the free flow 3.4 * 0.45^1.5.
     */
    @Test
    void crumpWeirBackwaterReducesTheFlowByTheTailLevel() throws Exception {
        String series = runStructure("H-1002", "Q.obs", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"1.0263551\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.6472842\""), series);
    }

    /**
     * structure pumpSpeedDischargeTable, status H.obs at H-1001 (running), speed H.obs at H-1002, table 0.8 to 2.0 and
     * 1.2 to 4.0: each hour takes the discharge of the speed at its start, 0.85 at 00:00 gives 2.25 at 01:00.
     */
    @Test
    void pumpSpeedDischargeTableInterpolatesTheDischargeOfTheSpeed() throws Exception {
        String series = runStructure("H-1003", "Q.obs", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"2.25\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"3.0\""), series);
    }

    /**
     * review stageRev of H.obs at H-1001 against H.obs at H-1002 as the forecast, daily outputs at H-1001: the forecast
     * range 0.85 widened by 0.25 and rounded to 0.5 gives the segment bounds 0.5 ... 1.0 (H.hourly ... H.target); the
     * one pair 1.20 - 0.85 lies in the third segment (H.merge), the other segments take it as their estimate (H.avg).
     */
    @Test
    void stageRevSplitsTheForecastRangeAndAveragesTheBalance() throws Exception {
        String third = runStructure("H-1001", "H.merge", "multiplier=\"86400\"");
        assertTrue(third.contains("time=\"00:00:00\" value=\"0.35000002\""), third);
        String xml = export("ImportTransformStructure", "structure_export.xml");
        String first = xml.substring(xml.indexOf("<parameterId>H.hourly</parameterId>", xml.indexOf("multiplier=\"86400\"")));
        assertTrue(first.contains("time=\"00:00:00\" value=\"0.5\""), xml);
        String end = xml.substring(xml.indexOf("<parameterId>H.target</parameterId>"));
        assertTrue(end.contains("time=\"00:00:00\" value=\"1.0\""), xml);
    }

    /**
     * review tideBalanceReview of an observed tide sin(20 h) of H.obs at H-1001 (high 0.9563758 at 03:00) and a forecast
     * of 0.9 of it: the balance observed - forecast at the high, nothing at the other times.
     */
    @Test
    void tideBalanceReviewTakesTheBalanceAtTheObservedHigh() throws Exception {
        String series = runStructure("H-1001", "H.for", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"03:00:00\" value=\"0.09563756\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"NaN\""), series);
    }

    /**
     * dischargeStage table (4 m3/s 0.5 m, 6 m3/s 1.0 m) made logarithmic: 4.5 m3/s gives
     * exp(ln 0.5 + ln 2 ln(4.5 / 4) / ln 1.5), not the linear 0.625.
     */
    @Test
    void dischargeStageTableInterpolatesLogarithmically() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformRating.xml");
        Files.writeString(config, Files.readString(config).replaceFirst("(flow_to_level</type>\\s*<interpolationType>)linear", "$1logarithmic"));
        String series = runRating("H-1003", "H.merge");
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.61152726\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"0.8617872\""), series);
    }

    /**
     * merge mean with missingValuesNotAllowed (linear, extrapolate end, base 0, recession 0.5): after 5.5 at 03:00 the
     * hourly gap is extrapolated (2.75, 1.375, 0.6875), so 06:00 is their mean instead of NaN.
     */
    @Test
    void mergeMeanMissingValuesNotAllowedExtrapolatesTheEndGap() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformReach.xml");
        Files.writeString(config, Files.readString(config).replace("</outputPreviousRun>", "</outputPreviousRun><missingValuesNotAllowed>"
                + "<interpolationType>linear</interpolationType><extrapolateDirection>end</extrapolateDirection>"
                + "<baseValue>0</baseValue><recessionConstant>0.5</recessionConstant></missingValuesNotAllowed>"));
        String series = runReach("H-1003", "Q.obs", "multiplier=\"10800\"");
        assertTrue(series.contains("time=\"03:00:00\" value=\"6.466667\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.6041666\""), series);
    }

    /**
     * structure flatVWeirBackwater, backside model, head H.obs at H-1001, tail H.obs at H-1002, width 2, cSlope 10:
     * the flat V flow (approach velocity iterated) times the crest reduction 1.078 * (0.909 - (tail / head)^1.5)^0.183;
     * at 01:00 (head 1.25, tail 0.90) 0.8869 of the free flow 6.117965 (which it gave when its init dropped the tail).
     */
    @Test
    void flatVWeirBackwaterReducesTheFlowByTheTailLevel() throws Exception {
        String series = runStructure("H-1002", "Q.sim", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"01:00:00\" value=\"5.1535993\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"6.470596\""), series);
    }

    /**
     * structure pumpFixedDischarge of capacity 2.5, status the observed tide sin(20 h) of H.obs at H-1001 (-0.906,
     * -0.132, 0.763, 0.956, 0.271, -0.664 at 00:00-05:00): each hour pumps while the status at its start is above 0.
     */
    @Test
    void pumpFixedDischargePumpsItsCapacityWhileTheStatusIsOn() throws Exception {
        String series = runStructure("H-1001", "Q.sim", "multiplier=\"3600\"");
        assertTrue(series.contains("time=\"02:00:00\" value=\"0.0\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"2.5\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"0.0\""), series);
    }

    /**
     * statisticsPeriodic quartile 1 of the hourly H.obs at H-1001 over 10 January (workflow ImportTransformStatistics):
     * the season starts after midnight, so 1.25 ... 1.45 at 01:00-05:00 (06:00 missing); position 0.25 x 6 = 1.5 gives
     * 1.275.
     */
    @Test
    void periodicQuartileTakesTheQuartileOfTheSeason() throws Exception {
        String xml = export("ImportTransformStatistics", "statistics_export.xml");
        assertTrue(xml.contains("date=\"2026-01-10\" time=\"00:00:00\" value=\"1.275\""), xml);
    }

    /**
     * statisticsMultipleTime mean of the hourly H.obs at H-1001 over the output's view period (00:00-06:00, 06:00
     * missing), one value at T0 in a nonequidistant series: (1.20 + 1.25 + ... + 1.45) / 6.
     */
    @Test
    void multipleTimeMeanAveragesTheViewPeriodAtT0() throws Exception {
        String xml = export("ImportTransformStatistics", "statistics_export.xml");
        assertTrue(xml.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"1.325\""), xml);
    }

    /**
     * statisticsMultipleTime quartile value="3" of the same six values (1.20 ... 1.45), written at H-1002: position
     * 0.75 x 7 = 5.25 gives 1.40 + 0.25 x 0.05.
     */
    @Test
    void multipleTimeQuartileInterpolatesTheThirdQuartileAtT0() throws Exception {
        String xml = export("ImportTransformStatistics", "statistics_export.xml");
        String series = xml.substring(xml.indexOf("<locationId>H-1002</locationId>"));
        assertTrue(series.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"1.4125\""), xml);
    }

    /** Runs workflow ImportTransformMultipleTimeStats (TransformMultipleTimeStats, ExportMultipleTimeStats) and returns the exported series of the location. */
    private String runMultipleTimeStats(String locationId) throws Exception {
        String xml = export("ImportTransformMultipleTimeStats", "multipletimestats_export.xml");
        for (String series : xml.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>"))
                return series;
        }
        throw new AssertionError(xml);
    }

    /**
     * statisticsMultipleTime percentileExceedence value="20" of H.obs at H-1001 (1.20 ... 1.45, 06:00 missing) at T0:
     * the non-exceedence percentile 80, position 0.80 x 7 = 5.6 gives 1.40 + 0.6 x 0.05.
     */
    @Test
    void multipleTimePercentileExceedenceTakesTheComplementaryPercentileAtT0() throws Exception {
        String series = runMultipleTimeStats("H-1001");
        assertTrue(series.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"1.4300001\""), series);
    }

    /**
     * statisticsMultipleTime percentileNonExceedence value="40" of H.obs at H-1002 (0.85 ... 1.10, 06:00 missing) at
     * T0: position 0.40 x 7 = 2.8 gives 0.90 + 0.8 x 0.05.
     */
    @Test
    void multipleTimePercentileNonExceedenceInterpolatesAtT0() throws Exception {
        String series = runMultipleTimeStats("H-1002");
        assertTrue(series.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"0.94\""), series);
    }

    /** statisticsMultipleTime count with includeMissingValues of H.obs at H-1003 at T0: 00:00-06:00, the missing 06:00 counted. */
    @Test
    void multipleTimeCountWithMissingValuesCountsEveryTimeOfTheViewPeriod() throws Exception {
        String series = runMultipleTimeStats("H-1003");
        assertTrue(series.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"7.0\""), series);
    }

    /** Export of ImportTransformWeirs (run once for the methods below): Q.sim under TransformWeirs. */
    private static String weirsExport;

    private String runWeirs(String locationId) throws Exception {
        if (weirsExport == null) {
            File regionDir = new File(tempDir.toFile(), "region");
            WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
            runner.tempDir = tempDir;
            String out = runner.run(regionDir, "ImportTransformWeirs");
            weirsExport = Files.readString(regionDir.toPath().resolve("Export/weirs_export.xml")) + out;
        }
        for (String series : weirsExport.split("<series>")) {
            if (series.contains("<locationId>" + locationId + "</locationId>")) {
                return series;
            }
        }
        throw new AssertionError(weirsExport);
    }

    /**
     * structure flatVWeir (no tail level), head H.obs at H-1001, width 2, cSlope 10, pUpValue 1, vertical walls: the
     * free flat V flow, 15.534 x (1 - (1 - 0.1 / l)^2.5) x l^2.5 with l = head - 0.0008 plus the iterated approach
     * velocity head; each hour takes the head at its end.
     */
    @Test
    void flatVWeirGivesTheFreeFlowOfTheHead() throws Exception {
        String series = runWeirs("H-1001");
        assertTrue(series.contains("time=\"01:00:00\" value=\"6.117965\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"8.074587\""), series);
    }

    /**
     * structure generalWeirFixedHeight, head H.obs at H-1001, tail H.obs at H-1002 (0.35 lower), crest 0.62, width 2,
     * free flow limit 0.5: free (1.0 x 2 x 2/3 x sqrt(2/3 g) x (head - 0.62)^1.5) while tail - 0.62 < 0.5 (head - 0.62),
     * from head 1.35 drowned (0.8 x 2 x (tail - 0.62) x sqrt(2 g 0.35)).
     */
    @Test
    void generalWeirFixedHeightTurnsFromFreeToDrownedFlow() throws Exception {
        String series = runWeirs("H-1002");
        assertTrue(series.contains("time=\"02:00:00\" value=\"1.9116869\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"1.5929897\""), series);
    }

    /**
     * structure generalWeirVariableHeight as above with the crest height input half the head (user simple H1 / 2) and
     * free flow limit 0.45: free at head 1.25 (crest 0.625), drowned from head 1.30 (crest 0.65).
     */
    @Test
    void generalWeirVariableHeightReadsTheCrestOfEachTime() throws Exception {
        String series = runWeirs("H-1003");
        assertTrue(series.contains("time=\"01:00:00\" value=\"1.6845095\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"1.2576233\""), series);
    }

    /** Runs workflow ImportTransformPumps (TransformPumps, ExportPumps) and returns the exported Q.sim series of the location. */
    private String runPumps(String locationId) throws Exception {
        String xml = export("ImportTransformPumps", "pumps_export.xml");
        int start = xml.indexOf("<locationId>" + locationId + "</locationId>");
        if (start < 0) throw new AssertionError(xml);
        return xml.substring(start, xml.indexOf("</series>", start));
    }

    /**
     * structure pumpHeadDischargeTable, status H.obs at H-1001 (running), head H.obs at H-1002 (0.85 ... 1.10), table
     * 0.9 to 3.0, 1.0 to 2.0, 1.1 to 1.5: each hour takes the discharge of the head at its start, the first table value
     * below the table, 1.75 between 1.0 and 1.1, the held last head at the period end.
     */
    @Test
    void pumpHeadDischargeTableInterpolatesTheDischargeOfTheHead() throws Exception {
        String series = runPumps("H-1001");
        assertTrue(series.contains("time=\"01:00:00\" value=\"3.0\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"2.5\""), series);
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.7500004\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.5\""), series);
    }

    /**
     * structure pumpSpeedHeadDischargeTable, status H.obs at H-1001, speed H.obs at H-1003 (0.40 ... 0.65), head H.obs at
     * H-1002, columns speed 0.4 (head 0.8 to 2.0, 1.2 to 1.0) and 0.6 (0.8 to 4.0, 1.2 to 3.0): at 02:00 speed 0.45 and
     * head 0.90 give 1.75 + 0.25 x (3.75 - 1.75); at 06:00 speed 0.65 above the last column its head 1.10 alone gives 3.25.
     */
    @Test
    void pumpSpeedHeadDischargeTableInterpolatesBetweenTheSpeedColumns() throws Exception {
        String series = runPumps("H-1002");
        assertTrue(series.contains("time=\"02:00:00\" value=\"2.25\""), series);
        assertTrue(series.contains("time=\"04:00:00\" value=\"3.0\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"3.25\""), series);
    }

    /**
     * sample historical (workflow ImportTransformSampleHistorical): the daily H.obs at H-1001 of ImportHistory (1.11,
     * 1.12, 1.13 on 11-13 January 2023, 2.11 ... in 2024, 3.11 ... in 2025) sampled into the daily forecast H.for
     * (11 and 12 January 2026) of three ensemble members from startYear 2023, the first member index 1: member 1 takes
     * 2023, member 2 2024, member 3 2025, each from the output's start date in its year.
     */
    @Test
    void sampleHistoricalGivesOneMemberPerHistoricalYear() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformSampleHistorical");
        String xml = Files.readString(regionDir.toPath().resolve("Export/H_historical_export.xml"));
        String[] series = xml.split("<series>");
        assertTrue(series.length == 4, xml + out);
        for (int member = 1; member <= 3; member++) {
            assertTrue(series[member].contains("<ensembleMemberIndex>" + member + "</ensembleMemberIndex>")
                    && series[member].contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"" + member + ".11\"")
                    && series[member].contains("date=\"2026-01-12\" time=\"00:00:00\" value=\"" + member + ".12\""), xml);
        }
    }

    /**
     * Runs workflow ImportTransformChildStats (statisticsChildrenLocations of the spatial H.basin.mean at Basin-west and
     * Basin-east, the child locations of Balance-1: 1.025 and 0.40 at 00:00, both missing at 06:00) and returns the
     * exported Balance-1 series of each parameter.
     */
    private String[] runChildStats(String... parameterIds) throws Exception {
        String xml = export("ImportTransformChildStats", "child_stats_export.xml");
        String[] res = new String[parameterIds.length];
        for (String series : xml.split("<series>")) {
            for (int i = 0; i < parameterIds.length; i++)
                if (series.contains("<parameterId>" + parameterIds[i] + "</parameterId>")) res[i] = series;
        }
        for (String series : res) if (series == null) throw new AssertionError(xml);
        return res;
    }

    /** Mean of the two child locations: (1.025 + 0.40) / 2; both missing at 06:00 gives NaN. */
    @Test
    void childLocationsMeanAveragesTheChildrenOfTheParent() throws Exception {
        String series = runChildStats("H.basin.mean")[0];
        assertTrue(series.contains("time=\"00:00:00\" value=\"0.71250004\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"NaN\""), series);
    }

    /** Count with includeMissingValues true: the two missing values at 06:00 are counted too. */
    @Test
    void childLocationsCountIncludesTheMissingValuesWhenConfigured() throws Exception {
        String series = runChildStats("H.avg")[0];
        assertTrue(series.contains("time=\"00:00:00\" value=\"2.0\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"2.0\""), series);
    }

    /** Quartile value="2" of {0.40, 1.025}: percentile 50, position 0.5 x 3 = 1.5 gives 0.40 + 0.5 x 0.625. */
    @Test
    void childLocationsQuartileInterpolatesBetweenTheChildren() throws Exception {
        String series = runChildStats("H.basin.max")[0];
        assertTrue(series.contains("time=\"00:00:00\" value=\"0.71250004\""), series);
    }

    /**
     * Percentile non-exceedence 40 of {0.40, 1.025}: position 0.4 x 3 = 1.2 gives 0.525; exceedence 40 is
     * non-exceedence 60: position 1.8 gives 0.90.
     */
    @Test
    void childLocationsPercentilesTakeTheValueOfTheAttribute() throws Exception {
        String[] series = runChildStats("H.basin.min", "H.basin.sum");
        assertTrue(series[0].contains("time=\"00:00:00\" value=\"0.52500004\""), series[0]);
        assertTrue(series[1].contains("time=\"00:00:00\" value=\"0.9000001\""), series[1]);
    }

    /** A root location (no parent) among the input locations is no child of the output: skipped, the mean stays. */
    @Test
    void childLocationsSkipsAnInputLocationWithoutParent() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformChildStats.xml");
        Files.writeString(config, Files.readString(config).replaceFirst("(<locationId>Basin-east</locationId>)", "$1<locationId>H-1001</locationId>"));
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformChildStats");
        String xml = Files.readString(regionDir.toPath().resolve("Export/child_stats_export.xml"));
        assertTrue(xml.contains("time=\"00:00:00\" value=\"0.71250004\""), xml + out);
    }

    /** Runs workflow ImportTransformAltitudeFilter (TransformAltitudeFilter, ExportAltitudeFilter) and returns the exported series of the parameter at H-1001. */
    private String runAltitudeFilter(String parameterId) throws Exception {
        String xml = export("ImportTransformAltitudeFilter", "altitude_filter_export.xml");
        for (String series : xml.split("<series>")) {
            if (series.contains("<locationId>H-1001</locationId>") && series.contains("<parameterId>" + parameterId + "</parameterId>")) {
                return series;
            }
        }
        throw new AssertionError(xml);
    }

    /**
     * altitude zeroDegreeAltitude of the temperatures 0.98 - H.obs at H-1003 (z 10), H-1002 (z 200) and H-1001 (z 500):
     * the height of the first gauge upwards whose temperature is no longer positive (H-1001 until 02:00, H-1002 from
     * 03:00, when 0.98 - 1.00 is below 0).
     */
    @Test
    void zeroDegreeAltitudeTakesTheHeightOfTheFirstGaugeBelowZero() throws Exception {
        String series = runAltitudeFilter("H.avg");
        assertTrue(series.contains("time=\"02:00:00\" value=\"500.0\""), series);
        assertTrue(series.contains("time=\"03:00:00\" value=\"200.0\""), series);
    }

    /**
     * filter lowPass of H.obs at H-1001 (1.20, 1.25, ... 1.45 at 00:00-05:00), b 0.5, 0.25 and a 0.25:
     * y[n] = 0.5 x[n] + 0.25 x[n-1] + 0.25 y[n-1]; the input is read 2 x 25 steps before 00:00 (no H.obs there), so at
     * 00:00 x[n-1] is missing and makes y NaN; a missing y[n-1] is left out.
     */
    @Test
    void lowPassFilterAddsThePreviousInputAndOutput() throws Exception {
        String series = runAltitudeFilter("H.mean");
        assertTrue(series.contains("time=\"00:00:00\" value=\"NaN\""), series);
        // 0.5 * 1.25 + 0.25 * 1.20
        assertTrue(series.contains("time=\"01:00:00\" value=\"0.925\""), series);
        // 0.5 * 1.45 + 0.25 * 1.40 + 0.25 * 1.3621094
        assertTrue(series.contains("time=\"05:00:00\" value=\"1.4155273\""), series);
    }

    /**
     * adjust adjustQUsingMeanDailyDischarge on its own (workflow ImportTransformAdjust2): simulated Q.sim = 1.5 x the
     * hourly ZRXP Q.obs at H-1003 (1.5 every hour of 2026-01-09, 6.0 at 2026-01-10 00:00), observed day mean 2.0 at
     * 2026-01-10 00:00, errorTolerance 0.005: the day mean 1.59375 gives the factor 1.254902 (00:00 half of it), the day
     * mean 1.984069 of that is still 0.8 % off, so a second round (factor 1.00803) leaves it at 1.999434; the hours after
     * the last day mean stay.
     */
    @Test
    void adjustQUsingMeanDailyDischargeScalesTheDayToTheObservedDayMean() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformAdjust2");
        String xml = Files.readString(regionDir.toPath().resolve("Export/adjust2_export.xml"));
        int start = xml.indexOf("<parameterId>Q.adj</parameterId>");
        if (start < 0) throw new AssertionError(xml + out);
        String series = xml.substring(start, xml.indexOf("</series>", start));
        assertTrue(series.contains("date=\"2026-01-09\" time=\"12:00:00\" value=\"1.8974676\""), series);
        assertTrue(series.contains("date=\"2026-01-10\" time=\"00:00:00\" value=\"6.791864\""), series);
        assertTrue(series.contains("date=\"2026-01-10\" time=\"01:00:00\" value=\"6.75\""), series);
    }

    /**
     * profile timeSeries (workflow ImportTransformGeneration): the daily profile 00:00 1.0, 06:00 1.2, 12:00 1.5, 18:00
     * 1.3 repeated on each day of the output's view period (T0 - 24 h .. T0, 6-hourly H.target at H-1001).
     */
    @Test
    void profileTimeSeriesRepeatsTheDailyProfileOverTheViewPeriod() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformGeneration");
        String xml = Files.readString(regionDir.toPath().resolve("Export/generation_export.xml"));
        assertTrue(xml.contains("date=\"2026-01-09\" time=\"06:00:00\" value=\"1.2\""), xml + out);
        assertTrue(xml.contains("date=\"2026-01-09\" time=\"12:00:00\" value=\"1.5\""), xml + out);
        assertTrue(xml.contains("date=\"2026-01-10\" time=\"00:00:00\" value=\"1.0\""), xml + out);
        assertTrue(xml.contains("date=\"2026-01-10\" time=\"06:00:00\" value=\"1.2\""), xml + out);
    }

    /**
     * timeShift constant forward 2 steps of H.obs at H-1001 (1.20 ... 1.45 at 00:00-05:00): the input is read over the
     * view period widened by 2 x 2 hours (from 20:00), so each hour takes the value of 2 hours earlier.
     */
    @Test
    void timeShiftConstantForwardTakesTheEarlierValue() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/TransformStripped.xml");
        Files.writeString(config, Files.readString(config).replace("<direction>backward</direction>", "<direction>forward</direction>"));
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformStripped");
        String xml = Files.readString(regionDir.toPath().resolve("Export/stripped_export.xml"));
        String series = xml.substring(xml.lastIndexOf("<series>"));
        assertTrue(series.contains("<locationId>H-1001</locationId>") && series.contains("<parameterId>H.obs</parameterId>"), xml + out);
        assertTrue(series.contains("time=\"01:00:00\" value=\"NaN\""), series);
        assertTrue(series.contains("time=\"02:00:00\" value=\"1.2\""), series);
        assertTrue(series.contains("time=\"06:00:00\" value=\"1.4\""), series);
    }

    /**
     * Runs workflow ImportTransformEnsembleStats (statisticsEnsemble over the three members 1.11, 2.11, 3.11 on 11 January
     * 2026 and 1.12, 2.12, 3.12 on 12 January of the sampled ensemble Historical) and returns the exported series of
     * each parameter.
     */
    private String[] runEnsembleStats(String... parameterIds) throws Exception {
        String xml = export("ImportTransformEnsembleStats", "ensemble_stats_export.xml");
        String[] res = new String[parameterIds.length];
        for (String series : xml.split("<series>")) {
            for (int i = 0; i < parameterIds.length; i++)
                if (series.contains("<parameterId>" + parameterIds[i] + "</parameterId>")) res[i] = series;
        }
        for (String series : res) if (series == null) throw new AssertionError(xml);
        return res;
    }

    /** Ensemble mean (H.mean) and max (H.basin.mean) of the members at each time. */
    @Test
    void ensembleMeanAndMaxOfTheMembersAtEachTime() throws Exception {
        String[] series = runEnsembleStats("H.mean", "H.basin.mean");
        assertTrue(series[0].contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"2.11\"")
                && series[0].contains("date=\"2026-01-12\" time=\"00:00:00\" value=\"2.12\""), series[0]);
        assertTrue(series[1].contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"3.11\""), series[1]);
    }

    /** Ensemble count (includeMissingValues true) of the three members. */
    @Test
    void ensembleCountCountsTheMembers() throws Exception {
        String series = runEnsembleStats("H.avg")[0];
        assertTrue(series.contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"3.0\""), series);
    }

    /** Ensemble quartile value="1": percentile 25, position 0.25 x 4 = 1 gives the lowest member. */
    @Test
    void ensembleQuartileTakesThePercentileOfTheAttribute() throws Exception {
        String series = runEnsembleStats("H.basin.max")[0];
        assertTrue(series.contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"1.11\""), series);
    }

    /**
     * Ensemble percentile non-exceedence 40: position 0.4 x 4 = 1.6 gives 1.11 + 0.6; exceedence 40 is non-exceedence
     * 60: position 2.4 gives 2.11 + 0.4.
     */
    @Test
    void ensemblePercentilesInterpolateBetweenTheMembers() throws Exception {
        String[] series = runEnsembleStats("H.basin.min", "H.basin.sum");
        assertTrue(series[0].contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"1.7099999\""), series[0]);
        assertTrue(series[1].contains("date=\"2026-01-11\" time=\"00:00:00\" value=\"2.51\""), series[1]);
    }
}
