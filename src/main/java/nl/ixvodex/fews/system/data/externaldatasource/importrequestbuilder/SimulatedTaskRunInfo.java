/*
 * Holds a task run's workflow id, run id, time zero and dispatch time.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

public record SimulatedTaskRunInfo(
    String workflowId, 
    String taskRunId,
    long timeZero,
    long dispatchTime) {
}
