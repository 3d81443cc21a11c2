/*
 * Immutable mapping of one workflowId, with an allowFailover flag, to an ordered sequence of
 * FssGroup values. The groups are exposed read-only through UnmodifiableList's size, get and
 * contains, and compareTo orders mappings for sorting.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class WorkflowToFssGroupsMapping implements UnmodifiableList<FssGroup>, Comparable<WorkflowToFssGroupsMapping> {

    public static final Clasz<WorkflowToFssGroupsMapping> clasz = Clasz.get(WorkflowToFssGroupsMapping.class);

    private final String workflowId;
    private final boolean allowFailover;
    private final FssGroup[] fssGroups;

    public WorkflowToFssGroupsMapping(String workflowId, boolean allowFailover, final FssGroup... fssGroups) {
        Arguments.require.notNull(workflowId).notNullAndNotEmpty(fssGroups);
        this.workflowId = workflowId;
        this.allowFailover = allowFailover;
        this.fssGroups = ObjectUtils.unsafe(fssGroups);
    }

    @Override
    public int size() {
        return fssGroups.length;
    }

    @Override
    public FssGroup get(int index) {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException from the array
        // access.
        return fssGroups[index];
    }

    @Override
    public boolean contains(final FssGroup fssGroup) {
        return ObjectArrayUtils.contains(fssGroups, fssGroup);
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public boolean isAllowFailover() {
        return allowFailover;
    }

    @Override
    public String toString() {
        // Renders workflowId, the flag, and the groups joined with commas, separated by single
        // spaces.
        return String.format("%s %s %s", workflowId, allowFailover, TextUtils.join(fssGroups, ','));
    }

    @Override
    public int compareTo(WorkflowToFssGroupsMapping mapping) {
        // Identity shortcut; otherwise sorts by workflowId, then allowFailover with false first,
        // and only then by the group arrays through ObjectArrayUtils.compare.
        if(mapping == this) return 0;
        int value;
        value = workflowId.compareTo(mapping.workflowId);
        if (value != 0) return value;
        value = Boolean.compare(allowFailover, mapping.allowFailover);
        if (value != 0) return value;
        return ObjectArrayUtils.compare(fssGroups, mapping.fssGroups);
    }
}
