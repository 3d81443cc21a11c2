/*
 * Adds an integer status code to the group data. A code of 0 is described as OK and any other
 * value as Failed.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FssGroupStatusData extends FssGroupData
{
    private final int statusCode;

    /**
     * readyCount is a primitive here, so the parent always receives a non-null ready count.
     */
    public FssGroupStatusData(final String fssGroupId,
                              final String fssGroupName,
                              final String description,
                              final Integer priority,
                              final boolean allowUnMapped,
                              final int readyCount,
                              final Integer maxAwakeCount,
                              final int statusCode,
                              final FssGroupHibernate hibernate,
                              final boolean maintenance)
    {
        super(fssGroupId, fssGroupName, description, priority, allowUnMapped, readyCount, maxAwakeCount, hibernate, maintenance);

        this.statusCode = statusCode;
    }

    /**
     * Private no-argument constructor with the parent's defaults and status 0. Passing NONE leaves
     * hibernate null.
     */
    private FssGroupStatusData()
    {
        super(null, null, null, null, true, 0, Integer.MAX_VALUE, FssGroupHibernate.NONE, false);

        this.statusCode = 0;
    }

    public final int getStatusCode()
    {
        return statusCode;
    }

    public final String getStatusDescription()
    {
        return statusCode == 0 ? "OK" : "Failed";
    }
}
