/*
 * Wraps a workflow plugin activity for the navigator, using its id as both its label and its
 * identity. Equality compares the activity ids, and hashCode caches a hash derived from the id
 * alone, so the two stay consistent. The wrapper supplies no tooltip text.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.dispatcher.local.WorkflowPluginActivity;

public class NavigatorWorkflowPluginActivity implements ToolTipProvider {
    private final WorkflowPluginActivity activity;
    /**
     * Zero means not yet computed, so an id whose hash works out to 0 is hashed again on every
     * call.
     */
    private transient int cachedHashCode = 0;

    public NavigatorWorkflowPluginActivity(WorkflowPluginActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        this.activity = activity;
    }

    public String getToolTipText() {
        return null;
    }

    public String toString() {
        return activity.getId();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // A hash mismatch rules out equality before the instanceof check and the id comparison.
        if (o == null || hashCode() != o.hashCode()) return false;
        if (!(o instanceof NavigatorWorkflowPluginActivity)) return false;

        NavigatorWorkflowPluginActivity other = (NavigatorWorkflowPluginActivity) o;
        if (!activity.getId().equals(other.activity.getId())) return false;
        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if(h != 0) return h;

        h = 29 * h + activity.getId().hashCode();
        cachedHashCode = h;
        return h;
    }
}
