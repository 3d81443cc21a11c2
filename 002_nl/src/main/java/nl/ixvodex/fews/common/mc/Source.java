/*
 * Describes where a message comes from, as one of five source types, built only through static
 * factories that fill the ids relevant to the type and leave the rest null. Every source ends up
 * with a task run id: either supplied, derived from the MC, FSS and component ids, or built from
 * an OC address for a pre-login source. equals, hashCode and toString all use the same identifying
 * fields: the task run id for OC and FS, and the MC, FSS and component ids for MC and MCP. For MEC
 * only the type counts.
 */
package nl.ixvodex.fews.common.mc;

/**
 * Identifies the origin of a message: an OC, FS, MC, MC proxy or MEC source.
 */
public final class Source {

    /** The string "OC". */
    public static final String SOURCE_TYPE_OC = "OC";

    /** The string "FS". */
    public static final String SOURCE_TYPE_FS = "FS";

    /** The string "MC". */
    public static final String SOURCE_TYPE_MC = "MC";

    /** The string "MEC". */
    public static final String SOURCE_TYPE_MEC = "MEC";

    /** The string "MCP". */
    public static final String SOURCE_TYPE_MCPROXY = "MCP";

    private static final String MSG_PROP_SOURCE_TYPE = "SourceType";
    private static final String MSG_PROP_SOURCE_TASK_RUN_ID = "SourceTaskRunID";
    private static final String MSG_PROP_SOURCE_MC_ID = "SourceMCID";
    private static final String MSG_PROP_SOURCE_FSS_ID = "SourceFSSID";
    private static final String MSG_PROP_SOURCE_CPT_ID = "SourceCptID";
    /**
     * Prefix of a pre-login task run id; for example, address host1 gives "OC:host1".
     */
    private static final String PRELOGIN_PREFIX = SOURCE_TYPE_OC + ":";

    private final String sourceType;
    private final String taskRunId;

    private final String ocAddress;
    private final String mcId;
    private final String fssId;
    private final String cptId;
    /**
     * Every factory except the four-argument newMCSource sets this to 99.
     */
    private final int databaseIntId;

    @Override
    public String toString() {
        // Prints the type and then the fields that equals compares. For example, an MCP source
        // with MC m1, FSS f2 and component c3 prints "MCP m1.f2.c3", and a MEC source prints only
        // "MEC ".
        StringBuilder sb = new StringBuilder();
        sb.append(sourceType).append(" ");
        if (this.getSourceType().equals(Source.SOURCE_TYPE_OC) || this.getSourceType().equals(Source.SOURCE_TYPE_FS)) {
            sb.append(this.getTaskRunID());
        } else if (this.getSourceType().equals(Source.SOURCE_TYPE_MC) || this.getSourceType().equals(Source.SOURCE_TYPE_MCPROXY)) {
            sb.append(this.getMCID());
            if (this.getSourceType().equals(Source.SOURCE_TYPE_MCPROXY)) {
                sb.append(".").append(this.getFSSID());
            }
            sb.append(".").append(this.getCptID());
        }
        return sb.toString();
    }

    private Source(String sourceType, String taskRunId, String mcId, String fssId, String cptId, int databaseIntId) {
        this.sourceType = sourceType;
        this.ocAddress = null;
        this.mcId = mcId;
        this.fssId = fssId;
        this.cptId = cptId;
        // With no task run id given, one is derived: MC m1 with component c3 gives "m1:c3", and
        // with FSS f2 gives "m1:f2:c3". A null id is concatenated as the text "null".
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

    /**
     * The only constructor that sets a non-null ocAddress, which is how isOCPreLoginSource tells a
     * pre-login OC source from one made by newOCSource.
     */
    private Source(String sourceType, String ocAddress) {
        this.sourceType = sourceType;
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

    @Deprecated
    public static Source newMCSource(String mcId, String cptId) {
        return new Source(SOURCE_TYPE_MC, null, mcId, null, cptId, 99);
    }

    public static Source newMCSource(String mcId, String cptId, String taskRunId, int databaseIntId) {
        return new Source(SOURCE_TYPE_MC, taskRunId, mcId, null, cptId, databaseIntId);
    }

    public static Source newMCSource(String mcId, String cptId, String taskRunId) {
        return new Source(SOURCE_TYPE_MC, taskRunId, mcId, null, cptId, 99);
    }

    /**
     * The clientId is stored as the FSS id, so it takes part in equals, hashCode, toString and the
     * application name.
     */
    public static Source newMCProxySource(String mcId, String taskRunId, String clientId, String cptId) {
        return new Source(SOURCE_TYPE_MCPROXY, taskRunId, mcId, clientId, cptId, 99);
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
     * For MCP the name joins the component, MC and FSS ids with dots, e.g. c3.m1.f2. For the other
     * types it is the component id alone, which is null for OC and MEC sources.
     */
    public String getApplicationName() {
        if (this.getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            return cptId + '.' + mcId + '.' + fssId;
        }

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
        // A non-Source argument falls through to Object.equals, which compares identity and so
        // returns false.
        if (!(obj instanceof Source)) {
            return super.equals(obj);
        }
        Source src = (Source) obj;
        if (!this.getSourceType().equals(src.getSourceType())) {
            return false;
        }
        if (this.getSourceType().equals(SOURCE_TYPE_OC) || this.getSourceType().equals(SOURCE_TYPE_FS)) {
            if (!this.getTaskRunID().equals(src.getTaskRunID())) {
                return false;
            }
        } else if (this.getSourceType().equals(SOURCE_TYPE_MC) || this.getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            if (!this.getMCID().equals(src.getMCID())) {
                return false;
            }
            if (this.getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
                if (!this.getFSSID().equals(src.getFSSID())) {
                    return false;
                }
            }
            if (!this.getCptID().equals(src.getCptID())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, so equal sources get equal hashes.
        // Because XOR is order-insensitive, swapped values collide, which affects only hash
        // distribution.
        int hc = this.sourceType.hashCode();
        if (this.sourceType.equals(SOURCE_TYPE_OC) || this.getSourceType().equals(SOURCE_TYPE_FS)) {
            hc ^= this.getTaskRunID().hashCode();
        } else if (this.getSourceType().equals(SOURCE_TYPE_MC) || this.getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            hc ^= this.getMCID().hashCode();
            if (this.sourceType.equals(SOURCE_TYPE_MCPROXY)) {
                hc ^= this.getFSSID().hashCode();
            }
            hc ^= this.getCptID().hashCode();
        }
        return hc;
    }

    public int getDatabaseIntId() {
        return databaseIntId;
    }
}
