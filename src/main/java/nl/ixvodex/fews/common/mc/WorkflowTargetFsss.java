/*
 * Immutable entry tying a workflowId to an fssGroupId under one mcId, plus an allowFailover flag
 * and an entryId. Its two equality helpers and compareTo all look only at mcId, workflowId,
 * fssGroupId and allowFailover, so entries that differ just in entryId count as equal and sort
 * together.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public final class WorkflowTargetFsss implements Comparable<WorkflowTargetFsss>{

    public static final Clasz<WorkflowTargetFsss> clasz = Clasz.get(WorkflowTargetFsss.class);

    private final String mcId;
    private final long entryId;
    private final String workflowId;
    private final String fssGroupId;
    private final boolean allowFailover;

    public WorkflowTargetFsss(final String mcId, final long entryId, final String workflowId, final String fssGroupId, final boolean allowFailover) {
        this.mcId = mcId;
        this.entryId = entryId;
        this.workflowId = workflowId;
        this.fssGroupId = fssGroupId;
        this.allowFailover = allowFailover;
    }

    @Override
    public String toString() {
        return String.format("mcId: %s entryId: %d workflowId: %s fssGroupId: %s allowFailover: %s", mcId, entryId, workflowId, fssGroupId, allowFailover);
    }

    public String getMcId() {
        return mcId;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getFssGroupId() {
        return fssGroupId;
    }

    public boolean isAllowFailover() {
        return allowFailover;
    }

    /** Compares two workflow entities on their ids, ignoring the entryId. */
    public boolean idEquals(final WorkflowTargetFsss fsss) {
        // Unlike compareTo, the string fields go through TextUtils.equals rather than String
        // methods; the argument itself must be non-null, since its fields are read directly.
        if (!TextUtils.equals(mcId, fsss.mcId)) return false;
        if (!TextUtils.equals(workflowId, fsss.workflowId)) return false;
        if (!TextUtils.equals(fssGroupId, fsss.fssGroupId)) return false;
        if (allowFailover != fsss.allowFailover) return false;
        return true;
    }

    /** Compares the content of the two entities but ignores the entryId. */
    public boolean contentEquals(final WorkflowTargetFsss fsss) {
        if (!TextUtils.equals(mcId, fsss.mcId)) return false;
        if (!TextUtils.equals(workflowId, fsss.workflowId)) return false;
        if (!TextUtils.equals(fssGroupId, fsss.fssGroupId)) return false;
        if (allowFailover != fsss.allowFailover) return false;
        return true;
    }

    @Override
    public int compareTo(final WorkflowTargetFsss fsss) {
        // Orders by mcId, then workflowId, then fssGroupId, stopping at the first difference; each
        // String.compareTo throws NullPointerException if this entry's field or the other's is
        // null.
        int value;
        value = mcId.compareTo(fsss.mcId);
        if(value != 0) return value;
        value = workflowId.compareTo(fsss.workflowId);
        if(value != 0) return value;
        value = fssGroupId.compareTo(fsss.fssGroupId);
        if(value != 0) return value;
        // Boolean.compare puts false before true, so two entries equal in all ids sort with
        // allowFailover false first.
        return Boolean.compare(allowFailover, fsss.allowFailover);
    }
}
