package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the workflow ImportTransformSample of the test region through WorkflowRunner.runWorkflow in a
 * child JVM (see WorkflowRunnerImportTest): the import of H.obs and of irregular readings (H.obs of ImportIrregular), the
 * transformation module instance TransformSample (sample equidistant: H.sample, H.obs at H-1001 taken
 * linearly at the times of irregular readings; sample non-equidistant: H.hourly, H.sample taken linearly back to
 * the hours; serial interpolation default: H.default, H.hourly with its gaps set to 0; statistics
 * periodic: H.mean, a yearly series of 10 January, the mean of H.obs on that day) and a PI export of the four.
 */
class WorkflowRunnerSampleTransformationTest {
    @TempDir
    Path tempDir;

    @Test
    void sampleTransformationsGoToIrregularTimesAndBack() throws Exception {
        File regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        String out = runner.run(regionDir, "ImportTransformSample");

        String xml = Files.readString(regionDir.toPath().resolve("Export/H_sample_export.xml"));
        // 02:15 lies a quarter of the way from 02:00 (1.30) to 03:00 (1.35); 05:30 has no value after it (06:00 is missing)
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"02:15:00\" value=\"1.3125\" flag=\"0\"/>"), xml + out);
        assertTrue(xml.contains("<endDate date=\"2026-01-10\" time=\"04:45:00\"/>"), xml);
        // back to the hours between the samples: 01:00 from 00:30 (1.225) and 02:15 (1.3125)
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"NaN\" flag=\"8\"/>"), xml);
        // the default fills both ends, the values in between stay
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"0.0\" flag=\"8\"/>"), xml);
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"04:00:00\" value=\"1.4\" flag=\"0\"/>"), xml);
        // the season of 10 January starts after midnight (as an aggregation): the mean of 01:00-05:00, 06:00 is missing
        assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"1.35\" flag=\"2\"/>"), xml);
    }
}
