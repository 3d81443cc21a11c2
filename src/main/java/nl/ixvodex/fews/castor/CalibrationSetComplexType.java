/*
 * Holds the settings of one calibration set as a serializable bean with no logic of its own. It
 * groups string identifiers and descriptive text, two enum-typed choices, a calibration period, an
 * observed and a simulated time series set, and a stop-criteria object. Each getter returns its
 * field as stored and each setter replaces it, so a pair shares only that field and calls may come
 * in any order. No setter checks its argument, and nothing here enforces which values must be
 * present.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CalibrationSetComplexType.
 * 
 * Bound through CalibrationSetComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class CalibrationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version;

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _calibrationMethod.
     */
    private nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType _calibrationMethod;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _workflowDescriptorId.
     */
    private java.lang.String _workflowDescriptorId;

    /**
     * Field _moduleInstanceDescriptorId.
     */
    private java.lang.String _moduleInstanceDescriptorId;

    /**
     * Field _moduleParameterFileVersion.
     */
    private java.lang.String _moduleParameterFileVersion;

    /**
     * Field _calibrationPeriod.
     */
    private PeriodComplexType _calibrationPeriod;

    /**
     * Field _observedTimeSeriesSet.
     */
    private TimeSeriesSetComplexType _observedTimeSeriesSet;

    /**
     * Field _simulatedTimeSeriesSet.
     */
    private TimeSeriesSetComplexType _simulatedTimeSeriesSet;

    /**
     * Field _performanceIndicator.
     */
    private nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType _performanceIndicator;

    /**
     * Field _stopCriteria.
     */
    private CalibrationStopCriteriaComplexType _stopCriteria;


      //----------------/
     //- Constructors -/
    //----------------/

    public CalibrationSetComplexType() {
        // No field is set here, so every getter returns null on a fresh instance until its setter
        // has run.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType getCalibrationMethod() {
        // Returns the enum-typed object itself rather than its string form, or null if never set.
        return this._calibrationMethod;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public PeriodComplexType getCalibrationPeriod() {
        return this._calibrationPeriod;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getModuleInstanceDescriptorId() {
        return this._moduleInstanceDescriptorId;
    }

    public java.lang.String getModuleParameterFileVersion() {
        return this._moduleParameterFileVersion;
    }

    public java.lang.String getName() {
        return this._name;
    }

    /**
     * The observed and simulated sets share one type and sit in separate fields, so only the
     * getter name tells them apart.
     */
    public TimeSeriesSetComplexType getObservedTimeSeriesSet() {
        return this._observedTimeSeriesSet;
    }

    public nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType getPerformanceIndicator() {
        return this._performanceIndicator;
    }

    public TimeSeriesSetComplexType getSimulatedTimeSeriesSet() {
        return this._simulatedTimeSeriesSet;
    }

    /**
     * The returned criteria keep a has-flag for each of their three limits, so check
     * hasMaxIterations and the like before reading a value that defaults to 0.
     */
    public CalibrationStopCriteriaComplexType getStopCriteria() {
        return this._stopCriteria;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public java.lang.String getWorkflowDescriptorId() {
        return this._workflowDescriptorId;
    }

    /**
     * Null is accepted and clears the method, and no check against allowed values happens here.
     */
    public void setCalibrationMethod(final nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType calibrationMethod) {
        this._calibrationMethod = calibrationMethod;
    }

    public void setCalibrationPeriod(final PeriodComplexType calibrationPeriod) {
        this._calibrationPeriod = calibrationPeriod;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setModuleInstanceDescriptorId(final java.lang.String moduleInstanceDescriptorId) {
        this._moduleInstanceDescriptorId = moduleInstanceDescriptorId;
    }

    public void setModuleParameterFileVersion(final java.lang.String moduleParameterFileVersion) {
        this._moduleParameterFileVersion = moduleParameterFileVersion;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * Stores the given reference without copying it, and null clears the observed set.
     */
    public void setObservedTimeSeriesSet(final TimeSeriesSetComplexType observedTimeSeriesSet) {
        this._observedTimeSeriesSet = observedTimeSeriesSet;
    }

    public void setPerformanceIndicator(final nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType performanceIndicator) {
        this._performanceIndicator = performanceIndicator;
    }

    /**
     * Works like the observed setter, and the two sets are never compared or checked against each
     * other.
     */
    public void setSimulatedTimeSeriesSet(final TimeSeriesSetComplexType simulatedTimeSeriesSet) {
        this._simulatedTimeSeriesSet = simulatedTimeSeriesSet;
    }

    /**
     * Null is accepted and leaves no stop-criteria object at all, which is not the same as
     * criteria whose has-flags are all false.
     */
    public void setStopCriteria(final CalibrationStopCriteriaComplexType stopCriteria) {
        this._stopCriteria = stopCriteria;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

    /**
     * Like every setter here, this overwrites the earlier value without validation, and null is
     * allowed.
     */
    public void setWorkflowDescriptorId(final java.lang.String workflowDescriptorId) {
        this._workflowDescriptorId = workflowDescriptorId;
    }

}
