/*
 * Describes one forecasting shell server group for JSON output and edits. Values come in through
 * the constructor, and properties that are null are left out of the serialized JSON. buildNew
 * turns the data back into an FssGroup while keeping the identity of an existing group. Inputs are
 * normalised on the way in and defaults are filled on the way back, so a null priority, ready
 * count and max awake count become 0, 0 and Integer.MAX_VALUE in the rebuilt group.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import com.fasterxml.jackson.annotation.JsonInclude;

import nl.ixvodex.fews.common.mc.FssGroup;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FssGroupData {

    private final String fssGroupId;
    private final String fssGroupName;
    private final String description;
    private final Integer priority;
    private final boolean allowUnMapped;
    private final Integer readyCount;
    private final Integer maxAwakeCount;
    private final String hibernate;
    private final boolean maintenanceRunning;

    public FssGroupData(
        final String fssGroupId,
        final String fssGroupName,
        final String description,
        final Integer priority,
        final boolean allowUnMapped,
        final Integer readyCount,
        final Integer maxAwakeCount,
        final FssGroupHibernate hibernate,
        final Boolean maintenance
    ) {
        this.fssGroupId = fssGroupId;
        this.fssGroupName = fssGroupName;
        this.description = description;
        this.priority = priority;
        this.allowUnMapped = allowUnMapped;
        this.readyCount = readyCount;
        this.maxAwakeCount = maxAwakeCount;
        // NONE and null are both stored as null, so no hibernate property is serialized. Any other
        // value is kept as its code string.
        this.hibernate = (hibernate == FssGroupHibernate.NONE || hibernate == null)? null :  hibernate.getCode();
        // A null maintenance flag counts as not running.
        this.maintenanceRunning = maintenance == null ? false : maintenance.booleanValue();
    }


    public String getFssGroupId() {
        return fssGroupId;
    }

    public String getFssGroupName() {
        return fssGroupName;
    }

    public String getDescription() {
        return description;
    }

    public FssGroup buildNew(FssGroup fssGroup) {
        // A group with no ready count, or a count of 0 or less, gets assignment persistence
        // 300000; any positive count gets Long.MAX_VALUE. Example: readyCount 3 gives
        // Long.MAX_VALUE, while null gives 300000 and a ready count of 0.
        long assignmentPersistence = (readyCount == null || readyCount <= 0) ? 300000L : Long.MAX_VALUE;
        int priority = this.priority == null ? 0 : this.priority;
        int fssGroupFlags = 0;
        if (allowUnMapped) {
            // allow unmapped flag
            fssGroupFlags |= 1;
        }

        // The mc, entry id, id and row id come from the given group. The name, description,
        // counts, flags, priority and maintenance state come from this data.
        return new FssGroup(fssGroup.getMc(), fssGroup.getEntryId(), fssGroup.getId(),
            fssGroupName, description,
            this.readyCount == null ? 0 : this.readyCount,
            this.maxAwakeCount == null ? Integer.MAX_VALUE : this.maxAwakeCount,
            assignmentPersistence,
            0,
            fssGroupFlags,
            priority,
            fssGroup.getRowId(),
            this.maintenanceRunning);
    }

    public Integer getPriority() {return priority;}

    public boolean isAllowUnMapped() {return allowUnMapped;}

    public int getReadyCount() {return readyCount == null ? 0 : readyCount;}

    /**
     * Integer.MAX_VALUE, which buildNew substitutes for a missing max awake count, is reported as
     * null, so it is omitted from JSON.
     */
    public Integer getMaxAwakeCount() {
        if (maxAwakeCount == null) return null;
        if (Integer.MAX_VALUE == maxAwakeCount) return null;
        return maxAwakeCount;
    }

    public String getHibernate()  {return this.hibernate;}

    public boolean getMaintenanceRunning(){ return maintenanceRunning;}

    @Override
    public String toString() {
        return "FssGroupData{" +
            "fssGroupId='" + fssGroupId + '\'' +
            ", fssGroupName='" + fssGroupName + '\'' +
            ", description='" + description + '\'' +
            ", priority=" + priority +
            ", allowUnMapped=" + allowUnMapped +
            ", readyCount=" + readyCount +
            ", maxAwakeCount=" + maxAwakeCount +
            ", maintenanceMod=" + maintenanceRunning +
            ", hibernate=" + hibernate +
            '}';
    }

    /**
     * Private no-argument constructor, reachable only here or by reflection. Its defaults are:
     * unmapped allowed, ready count 0, max awake Integer.MAX_VALUE, and everything else null or
     * false.
     */
    private FssGroupData() {
        fssGroupId = null;
        fssGroupName = null;
        description = null;
        priority = null;
        allowUnMapped = true;
        readyCount = 0;
        maxAwakeCount = Integer.MAX_VALUE;
        hibernate = null;
        maintenanceRunning = false;
    }
}
