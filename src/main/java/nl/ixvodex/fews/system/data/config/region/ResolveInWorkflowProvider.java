/*
 * Exposes whether an object is resolved in a workflow.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface ResolveInWorkflowProvider {
    boolean resolveInWorkflow();
}
