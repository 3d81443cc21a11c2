/*
 * Read-only task with id, workflow id, description and what-if scenario id.
 */
package nl.ixvodex.fews.openapi;

public interface TaskDescriptor {

    String getId();

    String getWorkflowId();

    String getDescription();

    String getWhatIfScenarioId();
}
