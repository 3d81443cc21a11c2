/*
 * Immutable description of one time series to read from an archive, built only through
 * HeaderRequestBuilder. The private constructor checks location, parameter, module instance and
 * qualifier ids with Arguments.require; every other field falls back to a builder default.
 * Qualifier ids are cloned on setting and on getting, so changing a caller's array afterwards does
 * not change a request. HeaderProvider reads the getters to build the header and to choose a
 * system activity descriptor.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Encapsulates all the necessary information about timeseries in the original archive that need to be read.
 */
public final class HeaderRequest {

    private final String locationId;
    private final String moduleInstanceId;
    private final String parameterId;
    private final String[] qualifiersIds;
    private final TimeSeriesValueType valueType;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    private final String ensembleId;
    private final String ensembleMember;
    /**
     * Long.MIN_VALUE, the builder default, marks the value as unset; HeaderProvider only uses it
     * for external forecasting when it differs from that.
     */
    private final long externalForecastTime;
    /**
     * A null task run id makes HeaderProvider use its fallback descriptor, except for simulated
     * historical requests.
     */
    private final String taskRunId;
    private final String workflowId;

    /**
     * Defaults to Long.MAX_VALUE when the builder never sets it.
     */
    private final long dispatchTime;
    private final String userId;
    /**
     * Defaults to Long.MIN_VALUE; HeaderProvider passes it into the TaskProperties of a newly
     * created forecasting task run.
     */
    private final long timeZero;


    public long getDispatchTime() {
        return dispatchTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimeZero() {
        return timeZero;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public long getExternalForecastTime() {
        return externalForecastTime;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public String getEnsembleMember() {
        return ensembleMember;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getParameterId() {
        return parameterId;
    }

    /**
     * A fresh copy is returned on each call, so callers may modify the array without touching this
     * request.
     */
    public String[] getQualifiersIds() {
        return qualifiersIds.clone();
    }

    public TimeSeriesValueType getValueType() {
        return valueType;
    }

    /**
     * The four required values are checked with Arguments.require before any field is assigned;
     * the other fields are copied as they stand, including nulls.
     */
    private HeaderRequest(HeaderRequestBuilder headerRequestBuilder) {
        Arguments.require
                .notNull(headerRequestBuilder.locationId)
                .notNull(headerRequestBuilder.parameterId)
                .notNull(headerRequestBuilder.moduleInstanceId)
                .notNull(headerRequestBuilder.qualifiersIds);
        this.locationId = headerRequestBuilder.locationId;
        this.moduleInstanceId = headerRequestBuilder.moduleInstanceId;
        this.parameterId = headerRequestBuilder.parameterId;
        this.qualifiersIds = headerRequestBuilder.qualifiersIds;
        this.valueType = headerRequestBuilder.valueType;
        this.timeSeriesType = headerRequestBuilder.timeSeriesType;
        this.timeStep = headerRequestBuilder.timeStep;
        this.ensembleId = headerRequestBuilder.ensembleId;
        this.ensembleMember = headerRequestBuilder.ensembleMember;
        this.externalForecastTime = headerRequestBuilder.externalForecastTime;
        this.taskRunId = headerRequestBuilder.taskRunId;
        this.workflowId = headerRequestBuilder.workflowId;
        this.userId = headerRequestBuilder.userId;
        this.dispatchTime = headerRequestBuilder.dispatchTime;
        this.timeZero = headerRequestBuilder.timeZero;
    }

    /**
     * Mutable builder whose fields start at defaults; a builder can be changed and built again,
     * with each build giving a new request.
     */
    public static final class HeaderRequestBuilder {


        private String locationId = null;
        private String moduleInstanceId = null;
        private String parameterId = null;
        private String[] qualifiersIds = null;
        /**
         * Defaults: scalar values, external historical type, irregular time step and the main
         * ensemble's id, so a request needs only the four required ids.
         */
        private TimeSeriesValueType valueType = TimeSeriesValueType.SCALAR;
        private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        private TimeStep timeStep = IrregularTimeStep.INSTANCE;
        private String ensembleId = EnsembleMember.MAIN.getEnsembleId();
        private String ensembleMember = null;
        private long externalForecastTime = Long.MIN_VALUE;
        private String taskRunId = null;
        private String workflowId = null;
        private String userId = null;
        private long dispatchTime = Long.MAX_VALUE;
        private long timeZero = Long.MIN_VALUE;


        public HeaderRequestBuilder setDispatchTime(long dispTime) {
            this.dispatchTime = dispTime;
            return this;
        }

        public HeaderRequestBuilder setTimeZero(long timeZero) {
            this.timeZero = timeZero;
            return this;
        }

        public HeaderRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }


        public HeaderRequestBuilder setWorkflowId(String workFlowId) {
            this.workflowId = workFlowId;
            return this;
        }


        public HeaderRequestBuilder setExternalForecastTime(long externalForecastTime) {
            this.externalForecastTime = externalForecastTime;
            return this;
        }


        public HeaderRequestBuilder setTaskRunId(String taskRunId) {
            this.taskRunId = taskRunId;
            return this;
        }


        public HeaderRequestBuilder setEnsembleId(String ensembleId) {
            this.ensembleId = ensembleId;
            return this;
        }


        public HeaderRequestBuilder setEnsembleMember(String ensembleMember) {
            this.ensembleMember = ensembleMember;
            return this;
        }

        public HeaderRequestBuilder setModuleInstanceId(String moduleInstanceId) {
            this.moduleInstanceId = moduleInstanceId;
            return this;
        }

        public HeaderRequestBuilder setTimeStep(TimeStep timeStep) {
            this.timeStep = timeStep;
            return this;
        }

        public HeaderRequestBuilder setTimeSeriesType(TimeSeriesType timeSeriesType) {
            this.timeSeriesType = timeSeriesType;
            return this;
        }

        public HeaderRequestBuilder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public HeaderRequestBuilder setParameterId(String parameterId) {
            this.parameterId = parameterId;
            return this;
        }

        /**
         * The array is cloned, so a null argument throws NullPointerException here rather than at
         * build time.
         */
        public HeaderRequestBuilder setQualifiersIds(String[] qualifiersIds) {
            this.qualifiersIds = qualifiersIds.clone();
            return this;
        }

        public HeaderRequestBuilder setValueType(TimeSeriesValueType timeSeriesValueType) {
            this.valueType = timeSeriesValueType;
            return this;
        }

        /**
         * Required fields are checked only now, so a missing one is reported at build time rather
         * than when set.
         */
        public HeaderRequest build() {
            return new HeaderRequest(this);
        }
    }
}
