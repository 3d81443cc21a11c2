/*
 * Holds the key of one time series: location, parameter, module instance, time step, qualifiers
 * and ensemble, plus an ensemble member id for states. Fields are set only through the full
 * constructor and are read-only afterwards.
 */
package nl.ixvodex.archive.util.metadata.timeseries;

public class TimeSeriesRecord {

    public static final String EMPTY_FIELD = "none";

    // Logical key
    private String locationId;
    private String parameterId;
    private String moduleInstanceId;
    private String timeStepId;
    private String qualifierIds;
    private String ensembleId;

    // State ensemble key
    private String ensembleMemberId;

    /**
     * Leaves every field null, so each getter returns null.
     */
    public TimeSeriesRecord() {
    }

    public TimeSeriesRecord(String locationId, String parameterId, String moduleInstanceId, String timeStepId, String qualifierIds, String ensembleId, String ensembleMemberId) {
        this.locationId = locationId;
        this.parameterId = parameterId;
        this.moduleInstanceId = moduleInstanceId;
        this.timeStepId = timeStepId;
        this.qualifierIds = qualifierIds;
        this.ensembleId = ensembleId;

        this.ensembleMemberId = ensembleMemberId;

        // These calls throw NullPointerException if locationId, parameterId, moduleInstanceId or
        // ensembleId is null; timeStepId, qualifierIds and ensembleMemberId may be null.
        locationId.intern();
        parameterId.intern();
        moduleInstanceId.intern();
        ensembleId.intern();
    }

    public String getLocationId() {
        return locationId;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getTimeStepId() {
        return timeStepId;
    }

    public String getQualifierIds() {
        return qualifierIds;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

}
