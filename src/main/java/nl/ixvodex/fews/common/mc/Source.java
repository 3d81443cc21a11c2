/*
 * Identifies the sender of a message by a type code plus ids, built through static factories that
 * route to two constructors. The regular constructor derives a task run id from the other ids when
 * none is given. The private constructor marks a pre-login OC sender by storing its address.
 * equals, hashCode and toString all choose their fields by the type code, so two sources of the
 * same type with matching key ids are equal even if other fields differ.
 */
package nl.ixvodex.fews.common.mc;

@Deprecated
public final class Source {
    public static final String SOURCE_TYPE_OC = "OC";
    public static final String SOURCE_TYPE_FS = "FS";
    public static final String SOURCE_TYPE_MC = "MC";
    public static final String SOURCE_TYPE_MEC = "MEC";
    public static final String SOURCE_TYPE_MCPROXY = "MCP";
    public static final String SOURCE_TYPE_ADMIN_INTERFACE = "AI";

    private static final String MSG_PROP_SOURCE_TYPE = "SourceType";
    private static final String MSG_PROP_SOURCE_TASK_RUN_ID = "SourceTaskRunID";
    private static final String MSG_PROP_SOURCE_MC_ID = "SourceMCID";
    private static final String MSG_PROP_SOURCE_FSS_ID = "SourceFSSID";
    private static final String MSG_PROP_SOURCE_CPT_ID = "SourceCptID";

    /**
     * Prefixed to the address to form the task run id of a pre-login source.
     */
    private static final String PRELOGIN_PREFIX = "OC:";

    private final String sourceType;
    private final String taskRunId;
    private final String ocAddress;
    private final String mcId;
    private final String fssId;
    private final String cptId;
    /**
     * Set to 99 by every factory except the four-argument newMCSource.
     */
    private final int databaseIntId;

    @Override
	public String toString() {
    	// Gives the type and a space, then the task run id for OC and FS, or mcId[.fssId].cptId
    	// for MC and MCP; other types end after the space.
    	StringBuilder sb = new StringBuilder();

		sb.append(sourceType).append(" ");
		if (getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS)) {
			sb.append(getTaskRunID());
		} else if (getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
			sb.append(getMCID());
			if (getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
				sb.append(".").append(getFSSID());
			}
			sb.append(".").append(getCptID());
		}
		return sb.toString();
	}

	public Source(String sourceType, String taskRunId, String mcId, String fssId, String cptId, int databaseIntId) {
        this.sourceType = sourceType;
        this.ocAddress = null;
        this.mcId = mcId;
        this.fssId = fssId;
        this.cptId = cptId;
        // Without a task run id one is built from the ids, e.g. mcId "mc1" and cptId "c2" give
        // "mc1:c2", and with fssId "f3" give "mc1:f3:c2".
        if (taskRunId == null) {
            if (fssId == null) {
                this.taskRunId = mcId + ':' + cptId;
            } else {
                this.taskRunId = mcId + ':' + fssId + ':' + cptId;
            }
        } else {
            this.taskRunId = taskRunId;
        }
        this.databaseIntId = databaseIntId;
    }

    private Source(String sourceType, String ocAddress) {
        this.sourceType = sourceType;
        // ocAddress is non-null only from this constructor, which is what isOCPreLoginSource
        // checks.
        this.ocAddress = ocAddress;
        this.mcId = null;
        this.fssId = null;
        this.cptId = null;
        this.taskRunId = PRELOGIN_PREFIX + ocAddress;
        this.databaseIntId = 99;
    }

    public static Source newOCPreLoginSource(String ocAddress) {
        return new Source(SOURCE_TYPE_OC, ocAddress);
    }

    public static Source newOCSource(String taskRunId) {
        return new Source(SOURCE_TYPE_OC, taskRunId, null, null, null, 99);
    }

    /** @deprecated */
	@Deprecated
    public static Source newMCSource(String mcId, String cptId) {
        return new Source(SOURCE_TYPE_MC, null, mcId, null, cptId, 99);
    }

    public static Source newMCSource(String mcId, String cptId, String taskRunId, int dbInt) {
        return new Source(SOURCE_TYPE_MC, taskRunId, mcId, null, cptId, dbInt);
    }

	public static Source newMCSource(String mcId, String cptId, String taskRunId) {
		return new Source(SOURCE_TYPE_MC, taskRunId, mcId, null, cptId, 99);
	}

    public static Source newMCProxySource(String mcId, String taskRunId, String fssId, String cptId) {
        return new Source(SOURCE_TYPE_MCPROXY, taskRunId, mcId, fssId, cptId, 99);
    }

    public static Source newMECSource(String taskRunId) {
        return new Source(SOURCE_TYPE_MEC, taskRunId, null, null, null, 99);
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isOCPreLoginSource() {
        return getSourceType().equals(SOURCE_TYPE_OC) && ocAddress != null;
    }

    /**
     * For MCP the order is cpt.mc.fss, unlike toString's mc.fss.cpt; other types return cptId
     * alone, which is null for OC and MEC sources.
     */
    public String getApplicationName() {
        if (getSourceType().equals(SOURCE_TYPE_MCPROXY))
            return cptId + "." + mcId + "." + fssId;
        return cptId;
    }

    public String getTaskRunID() {
        return taskRunId;
    }

    public String getMCID() {
        return mcId;
    }

    public String getFSSID() {
        return fssId;
    }

    public String getCptID() {
        return cptId;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-Source argument is compared by identity through Object.equals, so the result is
        // false.
        if (!(obj instanceof Source))
            return super.equals(obj);
        Source s = (Source) obj;

        if (!getSourceType().equals(s.getSourceType()))
            return false;

        // For OC and FS only the task run id counts. For MC and MCP the MC and component ids
        // count, plus the FSS id for MCP. Any other type, such as MEC, is equal to every source of
        // the same type. The key ids must be non-null or the comparison throws
        // NullPointerException.
        if (getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS)) {
            if (!getTaskRunID().equals(s.getTaskRunID()))
                return false;
        } else if (getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            if (!getMCID().equals(s.getMCID()))
                return false;
            if (getSourceType().equals(SOURCE_TYPE_MCPROXY) && !getFSSID().equals(s.getFSSID()))
                return false;
            if (!getCptID().equals(s.getCptID()))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // XORs the hashes of the same fields equals compares, so equal sources get equal hashes.
        int hash = sourceType.hashCode();
        if (sourceType.equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS))
            hash ^= getTaskRunID().hashCode();
        else if (getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            hash ^= getMCID().hashCode();
            if (sourceType.equals(SOURCE_TYPE_MCPROXY))
                hash ^= getFSSID().hashCode();
            hash ^= getCptID().hashCode();
        }
        return hash;
    }

    public int getDatabaseIntId() {
        return databaseIntId;
    }


}
