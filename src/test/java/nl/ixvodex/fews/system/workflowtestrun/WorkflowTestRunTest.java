package nl.ixvodex.fews.system.workflowtestrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs WorkflowTestRun.main (a JVM of its own: it ends with System.exit) on a copy of the example region with a test
 * run configuration as a user writes it: the region's ImportObserved workflow, an export of one imported series and a
 * compare of that export with an expected file. A differing expected value fails the run with the Diff report.
 */
class WorkflowTestRunTest {
    @TempDir
    Path dir;

    @Test
    void runsTheWorkflowExportsAndComparesWithTheExpectedFile() throws Exception {
        String expected = Files.readString(Path.of("src/test/resources/workflowtestrun/H_obs_expected.xml"));
        Files.writeString(dir.resolve("expected.xml"), expected);
        String out = run("expected.xml");
        assertTrue(out.endsWith("exit 0") && out.contains("Files are identical"), out);
        assertTrue(Files.readString(dir.resolve("out/H_obs.xml")).contains("time=\"02:00:00\" value=\"1.3\""));

        Files.writeString(dir.resolve("other.xml"), expected.replace("value=\"1.3\"", "value=\"1.31\""));
        out = run("other.xml");
        assertTrue(out.endsWith("exit 1") && out.contains("CHANGED TO") && out.contains("are not identical"), out);
    }

    /** A copy activity whose source is a bare file name (no directory part) copies it from the working directory. */
    @Test
    void copyActivityCopiesABareSourceNameFromTheWorkingDirectory() throws Exception {
        new CopyActivity("pom.xml", dir.toString()).run();
        assertEquals(Files.readString(Path.of("pom.xml")), Files.readString(dir.resolve("pom.xml")));
    }

    /** A purge activity whose filter is a bare file pattern (no directory part) purges in the working directory. */
    @Test
    void purgeActivityPurgesABarePatternInTheWorkingDirectory() throws Exception {
        File file = new File("wftr-purge-" + System.nanoTime() + ".tmp");
        try {
            Files.writeString(file.toPath(), "x");
            new PurgeActivity("wftr-purge-*.tmp").run();
            assertFalse(file.exists());
        } finally {
            file.delete();
        }
    }

    private String run(String expectedFile) throws Exception {
        Path region = dir.resolve("region-" + expectedFile);
        Path source = Path.of("src/test/resources/explorer/region");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) Files.copy(path, region.resolve(source.relativize(path).toString()));
        }
        Files.createDirectories(region.resolve("ColdStates"));
        Path config = dir.resolve("test.xml");
        Files.writeString(config, "<workflowTestRun xmlns=\"http://www.ixvodex.nl/fews\"><general><description>import</description>"
                + "<dirDefinition refName=\"out\" dir=\"" + dir.resolve("out") + "\"/><systemTime date=\"2026-01-10\" time=\"05:00:00\"/></general>"
                + "<activities><workflowActivity><workflowId>ImportObserved</workflowId></workflowActivity>"
                + "<exportTimeSeriesActivity><exportFile>%out%/H_obs.xml</exportFile><timeSeriesSets><timeSeriesSet>"
                + "<moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType><parameterId>H.obs</parameterId>"
                + "<locationId>H-1001</locationId><timeSeriesType>external historical</timeSeriesType><timeStep unit=\"hour\"/>"
                + "<relativeViewPeriod unit=\"hour\" start=\"-6\" end=\"0\"/><readWriteMode>read only</readWriteMode></timeSeriesSet>"
                + "</timeSeriesSets></exportTimeSeriesActivity>"
                + "<compareActivity><compareFile>" + dir.resolve(expectedFile) + "</compareFile><exportFile>%out%/H_obs.xml</exportFile></compareActivity>"
                + "</activities></workflowTestRun>");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                WorkflowTestRun.class.getName(), region.toString(), config.toString()).directory(region.toFile()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        return out + "\nexit " + process.waitFor();
    }
}
