/*
 * Holds one calibration set definition and converts it to and from the castor
 * CalibrationSetComplexType. createFromCastor reads each field from a complex type. It copies the
 * stop criteria into a new CalibrationStopCriteria and turns the calibration method and
 * performance indicator into strings with toString. The public constructor builds the same state
 * from GUI-side values: a Period and TimeSeriesSet objects, which are turned into castor time
 * series sets. getCalibrationSetCastorObject goes the other way, writing the current state into a
 * complex type that it creates once and then keeps and reuses on later calls.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.util.Date;

import nl.ixvodex.fews.adapter.calibration.CalibrationStopCriteria;
import nl.ixvodex.fews.castor.CalibrationSetComplexType;
import nl.ixvodex.fews.castor.CalibrationStopCriteriaComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.Period;

public class CalibrationSet {

    private String id;
    private String name;
   private String description;
    private String workFlowDescriptorId;
    private String moduleInstanceDescriptorId;
    private String moduleParameterFileVersion;
    private Date startDate;
    private Date endDate;
    private CalibrationStopCriteria stopCriteria;
    /**
     * Held as a string so it can be edited freely; getCalibrationSetCastorObject turns it back
     * with ModulePerformanceEnumStringType.valueOf, so it must hold a value that enum type knows,
     * such as the toString result read in createFromCastor.
     */
    private String performanceIndicatorType;
    /**
     * Same string rule as the performance indicator, converted back with
     * CalibrationMethodEnumStringType.valueOf.
     */
    private String calibrationMethod;
    private TimeSeriesSetComplexType observedTimeSeriesSet;
    private TimeSeriesSetComplexType simulatedTimeSeriesSet;
    /**
     * Stays null until getCalibrationSetCastorObject first runs; createFromCastor does not store
     * its argument here.
     */
    private CalibrationSetComplexType calibrationSetComplexType = null;

    /**
     * The calibration period, stop criteria, calibration method and performance indicator of the
     * argument are dereferenced directly, so each must be non-null or a NullPointerException is
     * thrown.
     */
    public static CalibrationSet createFromCastor(CalibrationSetComplexType calibrationSetComplexType) {
        String description = calibrationSetComplexType.getDescription();
        String id = calibrationSetComplexType.getId();
        String name = calibrationSetComplexType.getName();
        TimeSeriesSetComplexType observedTimeSeriesSet = calibrationSetComplexType.getObservedTimeSeriesSet();
        TimeSeriesSetComplexType simulatedTimeSeriesSet = calibrationSetComplexType.getSimulatedTimeSeriesSet();
        String moduleInstanceDescriptorId = calibrationSetComplexType.getModuleInstanceDescriptorId();
        String workFlowDescriptorId = calibrationSetComplexType.getWorkflowDescriptorId();
        String moduleParameterFileVersion = calibrationSetComplexType.getModuleParameterFileVersion();
        Date startDate = calibrationSetComplexType.getCalibrationPeriod().getStartDate();
        Date endDate = calibrationSetComplexType.getCalibrationPeriod().getEndDate();
        // The castor stop criteria are copied field by field into a separate adapter object, with
        // max iterations becoming max number of runs, so later edits to one do not reach the
        // other.
        CalibrationStopCriteria stopCriteria = new CalibrationStopCriteria();
        stopCriteria.setMaxNumberofRuns(calibrationSetComplexType.getStopCriteria().getMaxIterations());
        stopCriteria.setMinChangeinPerformance(calibrationSetComplexType.getStopCriteria().getMinChangeinPerformance());
        stopCriteria.setMinChangeinParameterVector(calibrationSetComplexType.getStopCriteria().getMinChangeinParameterVector());
        String calibrationType = calibrationSetComplexType.getCalibrationMethod().toString();
        String performanceIndicatorType = calibrationSetComplexType.getPerformanceIndicator().toString();

        CalibrationSet calibrationSet = new CalibrationSet(
                id,
                name,
                description,
                workFlowDescriptorId,
                moduleInstanceDescriptorId,
                moduleParameterFileVersion,
                startDate,
                endDate,
                calibrationType,
                stopCriteria,
                performanceIndicatorType,
                observedTimeSeriesSet,
                simulatedTimeSeriesSet);
        return calibrationSet;
    }

    /**
     * Takes the castor time series sets and the start and end dates unchanged; calibrationType is
     * stored as calibrationMethod.
     */
    protected CalibrationSet(String id, String name, String description,
                             String workFlowDescriptorId,
                             String moduleInstanceDescriptorId,
                             String moduleParameterFileVersion,
                             Date startDate,
                             Date endDate,
                             String calibrationType,
                             CalibrationStopCriteria stopCriteria,
                             String performanceIndicatorType,
                             TimeSeriesSetComplexType observedTimeSeriesSet,
                             TimeSeriesSetComplexType simulatedTimeSeriesSet) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.workFlowDescriptorId = workFlowDescriptorId;
        this.moduleInstanceDescriptorId = moduleInstanceDescriptorId;
        this.observedTimeSeriesSet = observedTimeSeriesSet;
        this.simulatedTimeSeriesSet = simulatedTimeSeriesSet;
        this.moduleParameterFileVersion = moduleParameterFileVersion;
        this.startDate = startDate;
        this.endDate = endDate;
        this.calibrationMethod = calibrationType;
        this.stopCriteria = stopCriteria;
        this.performanceIndicatorType = performanceIndicatorType;
    }

    /**
     * GUI-side constructor: period must be non-null and is split into start and end dates, and
     * both TimeSeriesSet values are converted with TimeSeriesSet.getCastorObject.
     */
    public CalibrationSet(String id, String name, String description,
                          String workFlowDescriptorId, String moduleInstanceDescriptorId,
                          String moduleParameterFileVersion,
                          Period period, String calibrationType,
                          CalibrationStopCriteria stopCriteria,
                          String performanceIndicatorType,
                          TimeSeriesSet observedTimeSeriesSet,
                          TimeSeriesSet simulatedTimeSeriesSet) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.workFlowDescriptorId = workFlowDescriptorId;
        this.moduleInstanceDescriptorId = moduleInstanceDescriptorId;
        this.observedTimeSeriesSet = TimeSeriesSet.getCastorObject(observedTimeSeriesSet);
        this.simulatedTimeSeriesSet = TimeSeriesSet.getCastorObject(simulatedTimeSeriesSet);
        this.moduleParameterFileVersion = moduleParameterFileVersion;
        this.startDate = period.getStartDate();
        this.endDate = period.getEndDate();
        this.calibrationMethod = calibrationType;
        this.stopCriteria = stopCriteria;
        this.performanceIndicatorType = performanceIndicatorType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getWorkFlowDescriptorId() {
        return workFlowDescriptorId;
    }

    public String getModuleInstanceDescriptorId() {
        return moduleInstanceDescriptorId;
    }

    public TimeSeriesSetComplexType getObservedTimeSeriesSet() {
        return observedTimeSeriesSet;
    }

    public TimeSeriesSetComplexType getSimulatedTimeSeriesSet() {
        return simulatedTimeSeriesSet;
    }

    /**
     * Returns the cached object as last filled by getCalibrationSetCastorObject, or null if that
     * was never called; it does not refresh it.
     */
    public CalibrationSetComplexType getCalibrationSetComplexType() {
        return calibrationSetComplexType;
    }
   public String getModuleParameterFileVersion() {
        return moduleParameterFileVersion;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public CalibrationStopCriteria getStopCriteria() {
        return stopCriteria;
    }


    public String getPerformanceIndicatorType() {
        return performanceIndicatorType;
    }

    public String getCalibrationMethod() {
        return calibrationMethod;
    }

    /**
     * Each call overwrites every field of the same cached instance from the current state, so
     * callers that kept an earlier result see the new values too.
     */
    public CalibrationSetComplexType getCalibrationSetCastorObject() {
        if (calibrationSetComplexType == null) {
            calibrationSetComplexType = new CalibrationSetComplexType();
        }
        calibrationSetComplexType.setId(id);
        calibrationSetComplexType.setDescription(description);
        calibrationSetComplexType.setWorkflowDescriptorId(workFlowDescriptorId);
        calibrationSetComplexType.setModuleInstanceDescriptorId(moduleInstanceDescriptorId);
        calibrationSetComplexType.setName(name);
        calibrationSetComplexType.setObservedTimeSeriesSet(observedTimeSeriesSet);
        calibrationSetComplexType.setSimulatedTimeSeriesSet(simulatedTimeSeriesSet);

        calibrationSetComplexType.setModuleParameterFileVersion(moduleParameterFileVersion);

        // A fresh period object is built on each call instead of editing the previous one.
        PeriodComplexType periodComplexType = new PeriodComplexType();
        periodComplexType.setStartDate(startDate);
        periodComplexType.setEndDate(endDate);
        calibrationSetComplexType.setCalibrationPeriod(periodComplexType);

        // This conversion runs after the fields above are already written, so the cached object is
        // partly updated if it does not succeed.
        calibrationSetComplexType.setCalibrationMethod(CalibrationMethodEnumStringType.valueOf(calibrationMethod));

        CalibrationStopCriteriaComplexType calibrationStopCriteriaComplexType = new CalibrationStopCriteriaComplexType();
        // Max number of runs maps back to max iterations, the reverse of createFromCastor.
        calibrationStopCriteriaComplexType.setMaxIterations(stopCriteria.getMaxNumberofRuns());
        // Both change thresholds are cast to float for the castor type, so any precision beyond
        // float is lost on a round trip.
        calibrationStopCriteriaComplexType.setMinChangeinPerformance((float) stopCriteria.getMinChangeinPerformance());
        calibrationStopCriteriaComplexType.setMinChangeinParameterVector((float) stopCriteria.getMinChangeinParameterVector());
        calibrationSetComplexType.setStopCriteria(calibrationStopCriteriaComplexType);

        calibrationSetComplexType.setPerformanceIndicator(ModulePerformanceEnumStringType.valueOf(performanceIndicatorType));

        return calibrationSetComplexType;
    }

}
