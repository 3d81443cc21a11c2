package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LoopTransformObserved (after ImportObserved): the workflow loop runner runs the workflow TransformObserved for the
 * period in which H.obs of H-1001 is at or above 1.35 (03:00-05:00); with a trigger value no level reaches, it runs
 * nothing.
 */
class WorkflowLoopRunnerTest extends WorkflowTestSupport {
    @Test
    void loopRunnerRunsTheWorkflowOnlyForTriggeredPeriods() throws Exception {
        run("ImportObserved");
        String out = run("LoopTransformObserved");
        assertEquals(List.of("TransformObserved H.mean"), query("SELECT moduleInstanceId, parameterId FROM TimeSeries WHERE parameterId = 'H.mean'"), out);

        regionDir = tempDir.resolve("untriggered").toFile();
        WorkflowRunnerImportTest.copyRegion(regionDir);
        Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/LoopTransformObserved.xml");
        Files.writeString(config, Files.readString(config).replace("<value>1.35</value>", "<value>5</value>"));
        run("ImportObserved");
        out = run("LoopTransformObserved");
        assertEquals(List.of("ImportObserved"), query("SELECT moduleInstanceId FROM TimeSeries"), out);
    }
}
