package nl.ixvodex.fews.gui.plugin.calibration;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds the choices for one calibration time series. Location, parameter, qualifier set and module
 * instance are fixed at construction, and the rest is set afterwards.
 */
public class CalibrationTimeseriesDefinitionData {

    private long timeZero = 0;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    private Location location = null;
    private Parameter parameter = null;
    private QualifierSet qualfierSet = QualifierSet.NONE;
    private TimeStep timeStep = null;
    private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
    private TimeSpan cycle = TimeSpan.NONE;
    private RelativePeriod relativePeriod = null;


    public CalibrationTimeseriesDefinitionData(Location location, Parameter parameter, QualifierSet qualifierSet, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        this.location = location;
        this.parameter = parameter;
        this.qualfierSet = qualifierSet;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    /**
     * Returns the names of unset fields, each followed by a space. An empty buffer means valid. A
     * timeZero below 1, including the default 0, counts as unset. The qualifier set, aggregation
     * period and cycle have non-null defaults and are not checked.
     */
    public StringBuffer validate() {
        StringBuffer errorMessage = new StringBuffer();
        if (timeZero < 1) {
            errorMessage.append("timeZero ");
        }

        if (moduleInstanceDescriptor == null) {
            errorMessage.append("moduleInstanceDescriptor ");
        }

        if (location == null) {
            errorMessage.append("location ");
        }

        if (parameter == null) {
            errorMessage.append("parameter ");
        }

        if (timeStep == null) {
            errorMessage.append("timeStep ");
        }

        if (relativePeriod == null) {
            errorMessage.append("relativePeriod ");
        }
        return errorMessage;
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    public void setTimeStep(TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    public void setAggregationPeriod(RelativePeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    public void setCycle(TimeSpan cycle) {
        this.cycle = cycle;
    }

    public void setRelativePeriod(RelativePeriod relativePeriod) {
        this.relativePeriod = relativePeriod;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public long getTimeZero() {
        return timeZero;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public TimeSpan getCycle() {
        return cycle;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public QualifierSet getQualifierSet() {
        return qualfierSet;
    }

    public Location getLocation() {
        return location;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    /**
     * We need to adjust the calibration time series if a grace period is added. The time unit of the
     * grace period and the model time step may not be different.
     * The begin date of the model is extended with this grace period i.e. here the relative period of the
     * calibration time series is shortened by the grace period.
     *
     * @param gracePeriod length of the grace period
     * @param timeUnit time unit of the grace period
     * @return the error message string
     */
    public String applyGracePeriod(long gracePeriod, TimeUnit timeUnit){
        String message = "";
        // timeStep is read before the gracePeriod check. It must therefore be set even when the
        // grace period is zero or negative.
        TimeSpanComplexType timeStepCastor = CastorUtils.getTimeSpanCastorObject(timeStep.getStepMillis());
        // A zero or negative grace period leaves the relative period untouched and returns the
        // empty message.
        if (gracePeriod <= 0) {
            return message;
        }

        // The model time step's unit name is compared case-insensitively with the grace period
        // unit name. On a mismatch, the message names the time step unit and nothing changes.
        if (!timeStepCastor.getUnit().toString().equalsIgnoreCase(timeUnit.getName())) {
             message = CalibrationDialog.getLanguage().getString(
                "CalibrationTimeseriesDefinitionData.0") +
                 timeStepCastor.getUnit();
        } else {
            //the absolute duration of the offset in the relativeperiod must > 0 and
            // > duration grace period
            if (relativePeriod.getDuration() > gracePeriod) {
                // Example: duration 240 and grace period 48 give a new period (-192, 0). The end
                // is always reset to 0. Each call shortens the current period again, so calling
                // twice subtracts the grace period twice.
                long offSet = -relativePeriod.getDuration() + gracePeriod;
                relativePeriod = new RelativePeriod(offSet, 0);
            } else {
                // A duration equal to or shorter than the grace period leaves relativePeriod
                // unchanged. relativePeriod must be set before this call.
                message = CalibrationDialog.getLanguage().getString(
                    "CalibrationTimeseriesDefinitionData.1");
            }
        }
        // An empty string means the grace period was applied or was not needed.
        return message;
    }
}
