/*
 * Holds the list of FSS group data as one result. Both the constructor and the getter pass the
 * list through ObjectUtils.unsafe.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.List;

import nl.ixvodex.util.ObjectUtils;

public final class FssGroupsResult {

    private final List<FssGroupData> fssGroups;

    public FssGroupsResult(final List<FssGroupData> fssGroups) {
        this.fssGroups = ObjectUtils.unsafe(fssGroups);
    }

    public List<FssGroupData> getFssGroups() {
        return ObjectUtils.unsafe(fssGroups);
    }

    private FssGroupsResult() {
        fssGroups = null;
    }
}
