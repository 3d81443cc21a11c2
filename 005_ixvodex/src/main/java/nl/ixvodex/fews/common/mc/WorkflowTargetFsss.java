/*
 * Immutable record of one workflow mapping row. Its key is an MC id, a workflow id and an FSS
 * group id, and it also carries an entry id and a pending run status. idEquals and contentEquals
 * each compare only the three key strings. compareTo orders by the same keys in the same order
 * (mcId, then workflowId, then fssGroupId), so sorting and matching agree on a row's identity. The
 * static clasz constant is a typed helper for arrays of this type.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public class WorkflowTargetFsss implements Comparable<WorkflowTargetFsss> {
	public static final Clasz<WorkflowTargetFsss> clasz = Clasz.get(WorkflowTargetFsss.class);

	private final String mcId;
	private final long entryId;
	private final String workflowId;
	private final String fssGroupId;
	private final int fssPendingRunStatus;

	public WorkflowTargetFsss(final String mcId, final long entryId, final String workflowId,
							  final String fssGroupId, final int fssPendingRunStatus) {
		this.mcId = mcId;
		this.entryId = entryId;
		this.workflowId = workflowId;
		this.fssGroupId = fssGroupId;
		this.fssPendingRunStatus = fssPendingRunStatus;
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

	public int getFssPendingRunStatus() {
		return fssPendingRunStatus;
	}

	public boolean idEquals(final WorkflowTargetFsss other) {
		if (!TextUtils.equals(mcId, other.mcId)) {
			return false;
		}
		if (!TextUtils.equals(workflowId, other.workflowId)) {
			return false;
		}
		if (!TextUtils.equals(fssGroupId, other.fssGroupId)) {
			return false;
		}
		return true;
	}

	public boolean contentEquals(final WorkflowTargetFsss other) {
		if (!TextUtils.equals(mcId, other.mcId)) {
			return false;
		}
		if (!TextUtils.equals(workflowId, other.workflowId)) {
			return false;
		}
		if (!TextUtils.equals(fssGroupId, other.fssGroupId)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(final WorkflowTargetFsss other) {
		// All three key fields must be non-null on both rows, because String.compareTo throws
		// NullPointerException when it meets null.
		int c = mcId.compareTo(other.mcId);
		if (c != 0) {
			return c;
		}
		c = workflowId.compareTo(other.workflowId);
		if (c != 0) {
			return c;
		}
		c = fssGroupId.compareTo(other.fssGroupId);
		return c;
	}
}
