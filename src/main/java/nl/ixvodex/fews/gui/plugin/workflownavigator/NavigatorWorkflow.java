/*
 * Wraps a workflow for display in the navigator, taking its id as both its label and its identity.
 * Two wrappers are equal exactly when their workflows have equal ids, and the hash of that id is
 * cached. There is no tooltip.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.workflow.Workflow;

public class NavigatorWorkflow implements ToolTipProvider {
    private final Workflow workflow;
    /**
     * Zero marks the hash as not yet computed. An id whose computed hash is 0 is simply recomputed
     * each time.
     */
    private transient int cachedHashCode = 0;

    public NavigatorWorkflow(Workflow workflow) {
        if (workflow == null) {
            throw new IllegalArgumentException("workflow == null");
        }
        this.workflow = workflow;
    }

    public String getToolTipText() {
        return null;
    }

    public String toString() {
        return workflow.getId();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Checking the cached hash first gives a fast reject before the id strings are compared.
        if (o == null || hashCode() != o.hashCode()) return false;
        if (!(o instanceof NavigatorWorkflow)) return false;

        NavigatorWorkflow other = (NavigatorWorkflow) o;
        if (!workflow.getId().equals(other.workflow.getId())) return false;
        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if(h != 0) return h;

        h = 29 * h + workflow.getId().hashCode();
        cachedHashCode = h;
        return h;
    }
}
