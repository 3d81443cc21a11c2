package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * LoopTransformObserved (after ImportObserved): the workflow loop runner runs the workflow TransformObserved for the
 * period in which H.obs of H-1001 is at or above 1.35 (03:00-05:00); with a trigger value no level reaches, it runs
 * nothing.
 */
class WorkflowLoopRunnerTest extends WorkflowTestSupport {
    /** The region after ImportObserved on the unchanged region (kept once for this class: the untriggered run starts from it too). */
    private static File imported;

    /** Runs ImportObserved on the unchanged region: the first method on its copy (keeping a copy of the region after it), the later ones copy that. */
    private void importObserved() throws Exception {
        if (imported != null) {
            FileUtils.deleteDirectory(regionDir);
            FileUtils.copyDirectory(imported, regionDir);
            return;
        }
        run("ImportObserved");
        File after = Files.createTempDirectory("WorkflowLoopRunnerTest").toFile();
        FileUtils.copyDirectory(regionDir, after);
        imported = after;
    }

    @AfterAll
    static void deleteImported() throws Exception {
        if (imported != null) FileUtils.deleteDirectory(imported);
        // a failed method runs once more after the class (surefire): it then imports afresh
        imported = null;
    }

    @Test
    void loopRunnerRunsTheWorkflowOnlyForTriggeredPeriods() throws Exception {
        importObserved();
        String out = run("LoopTransformObserved");
        assertEquals(List.of("TransformObserved H.mean"), query("SELECT moduleInstanceId, parameterId FROM TimeSeries WHERE parameterId = 'H.mean'"), out);

        regionDir = tempDir.resolve("untriggered").toFile();
        importObserved();
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/LoopTransformObserved.xml");
        Files.writeString(config, Files.readString(config).replace("<value>1.35</value>", "<value>5</value>"));
        out = run("LoopTransformObserved");
        assertEquals(List.of("ImportObserved"), query("SELECT moduleInstanceId FROM TimeSeries"), out);
    }
}
