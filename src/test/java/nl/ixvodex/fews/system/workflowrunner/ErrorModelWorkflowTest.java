package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ImportErrorModel at T0 06:00: the error model (auto order method) updates the filled mean level H.fill of H-1001
 * (01:00-06:00) with the observed H.obs of 01:00-04:00; the error (observed - simulated) is constant, so the updated
 * series carries it on to 06:00: 1.45 at 05:00 and 06:00 (the observed level ends at 1.45).
 */
class ErrorModelWorkflowTest extends WorkflowTestSupport {
    @Test
    void errorModelWritesTheUpdatedSeries() throws Exception {
        String out = run("ImportErrorModel");
        assertEquals(List.of("H.obs H-1001 2026-01-10 01:00:00.0 2026-01-10 06:00:00.0 1.45"),
                query("SELECT parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'ErrorModelObserved'"), out);
    }
}
