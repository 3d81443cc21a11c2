/*
 * Defines read-only metadata for one time series: location, parameter, unit, time step, ensemble
 * member, forecast and creation times, version and a statistics marker. It also provides a shared
 * NONE instance that stands for "no header". A caller given NONE gets null or sentinel answers
 * instead of a null reference.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.coverage.Geometry;

/**
 * Time series metadata.
 */
public interface TimeSeriesHeader {
    String getLocationId();
    boolean locationIdEquals(String locationId);
    String getLocationName();
    String getLocationDescription();
    Geometry getGeometry();
    String getParameterId();
    String getParameterName();
    boolean parameterIdEquals(String parameterId);
    String getParameterQualifier();
    ParameterType getParameterType();
    String getUnit();
    TimeStep getTimeStep();
    String getEnsembleId();
    int getEnsembleMemberIndex();
    long getForecastTime();
    long getCreationTime();
    int getVersion();
    boolean isStatisticsResult();

    /**
     * Null-object header: every object getter returns null, numeric getters return fixed markers,
     * and there is a single instance, so callers can test for it with ==.
     */
    TimeSeriesHeader NONE = new TimeSeriesHeader() {
        public String getLocationId() {
            return null;
        }

        public boolean locationIdEquals(String locationId) {
            // Only a null id matches here, which agrees with getLocationId returning null; any
            // real id gives false. parameterIdEquals below follows the same rule.
            return locationId == null;
        }

        public String getLocationName() {
            return null;
        }

        public String getLocationDescription() {
            return null;
        }

        public Geometry getGeometry() {
            return null;
        }

        public String getParameterId() {
            return null;
        }

        public String getParameterName() {
            return null;
        }

        public boolean parameterIdEquals(String parameterId) {
            return parameterId == null;
        }

        public String getParameterQualifier() {
            return null;
        }

        public ParameterType getParameterType() {
            return null;
        }

        public String getUnit() {
            return null;
        }

        public TimeStep getTimeStep() {
            return null;
        }

        public String getEnsembleId() {
            return null;
        }

        public int getEnsembleMemberIndex() {
            // -1 for the member index, and Long.MIN_VALUE for both times below, are what a caller
            // sees for this empty header. Code comparing real headers against NONE should not
            // treat these values as real data.
            return -1;
        }

        public long getForecastTime() {
            return Long.MIN_VALUE;
        }

        public long getCreationTime() {
            return Long.MIN_VALUE;
        }

        public int getVersion() {
            return 0;
        }

        public boolean isStatisticsResult() {
            return false;
        }

        @Override
        public String toString() {
            return "NO_HEADER";
        }

    };
}
