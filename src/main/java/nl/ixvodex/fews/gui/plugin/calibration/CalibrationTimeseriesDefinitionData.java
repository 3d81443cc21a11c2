/*
 * Collects the settings that define a calibration time series. Location, parameter, qualifier set
 * and module instance come from the constructor; time zero, time step, aggregation period, cycle
 * and relative period come through setters. validate names the required fields that are still
 * unset. applyGracePeriod shortens the relative period by a grace period, or returns a message
 * when it cannot.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationTimeseriesDefinitionData {

    /**
     * Zero means unset; validate rejects any value below 1.
     */
    private long timeZero = 0L;
    private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    private Location location = null;
    private Parameter parameter = null;
    private QualifierSet qualfierSet = QualifierSet.NONE;
    private TimeStep timeStep = null;
    /**
     * Aggregation period and cycle start from non-null defaults and are not checked by validate.
     */
    private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
    private TimeSpan cycle = TimeSpan.NONE;
    private RelativePeriod relativePeriod = null;

    public CalibrationTimeseriesDefinitionData(final Location location, final Parameter parameter, final QualifierSet qualfierSet, final ModuleInstanceDescriptor moduleInstanceDescriptor ) {
        this.location = location;
        this.parameter = parameter;
        this.qualfierSet = qualfierSet;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;

    }

    /**
     * Returns the names of the missing fields, each followed by a space, so an unset time step and
     * relative period give "timeStep relativePeriod "; an empty buffer means the data is complete.
     */
    public StringBuffer validate() {
        StringBuffer msg = new StringBuffer();

        if (timeZero < 1L) msg.append("timeZero ");
        if (moduleInstanceDescriptor == null) msg.append("moduleInstanceDescriptor ");
        if (location == null) msg.append("location ");
        if (parameter == null) msg.append("parameter ");
        if (timeStep == null) msg.append("timeStep ");
        if (relativePeriod == null) msg.append("relativePeriod ");

        return msg;
    }


    public void setTimeZero(final long timeZero) {
        this.timeZero = timeZero;
    }

    public void setTimeStep(final TimeStep timeStep) {
        this.timeStep = timeStep;
    }


    public void setAggregationPeriod(final RelativePeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    public void setCycle(final TimeSpan cycle) {
        this.cycle = cycle;
    }

    public void setRelativePeriod(final RelativePeriod relativePeriod) {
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
     * Returns an empty string when nothing needs reporting, otherwise a localized message. The
     * time step is read first, so it must be set even when gracePeriod is zero or less. The
     * relative period is used only when the units match.
     */
    public String applyGracePeriod(final long gracePeriod, TimeUnit timeUnit) {
        TimeSpanComplexType timeStepTimeSpan = CastorUtils.getTimeSpanCastorObject(timeStep.getStepMillis());

        if(gracePeriod <= 0) {
            return "";
        } else if (!timeStepTimeSpan.getUnit().toString().equalsIgnoreCase(timeUnit.getName())) {
            return
                    CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionData.0") + timeStepTimeSpan.getUnit();
        }
        else if(relativePeriod.getDuration() > gracePeriod) {
            // shorten the relative period by the grace period, keeping its end at zero
            final long newRelStartTime = -relativePeriod.getDuration() + gracePeriod;
            // gracePeriod is subtracted directly from getDuration, so both are taken in the same
            // unit; for example a duration of 10 and a grace period of 3 give a period from -7 to
            // 0.
            relativePeriod = new RelativePeriod(newRelStartTime, 0L);
        }
        else {
            // A grace period equal to or longer than the period leaves the period unchanged and
            // returns this message.
            return CalibrationDialog.getLanguage().getString("CalibrationTimeseriesDefinitionData.1");
        }
       return "";
    }
}
