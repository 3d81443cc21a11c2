/*
 * Holds the settings of one stage-review transformation function as a bean that Castor can bind to
 * XML. It has two input variables, nine output variables, an optional float limit and the name of
 * the function class to run. Castor's Marshaller and Unmarshaller read and write an instance
 * through its getters and setters. validate applies the field rules that Castor finds for this
 * class, and isValid turns a failed check into false. The optional float is tracked by a separate
 * flag: setMaxDifference raises it and deleteMaxDifference lowers it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustStageRevComplexType.
 */
public class AdjustStageRevComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

    /**
     * Starts as null and stays null until a setter or the unmarshaller assigns it; none of these
     * setters rejects null, so a missing element is caught only by validation.
     */
    private InputVariableComplexType _observedStage;

    private InputVariableComplexType _forecastStage;

    /**
     * The four average-balance outputs and the five stage-range bounds below follow the same
     * pattern: each holds one OutputVariableComplexType reference and stays null until it is set.
     */
    private OutputVariableComplexType _averageBalanceFirstSegment;

    private OutputVariableComplexType _averageBalanceSecondSegment;

    private OutputVariableComplexType _averageBalanceThirdSegment;

    private OutputVariableComplexType _averageBalanceFourthSegment;

    private OutputVariableComplexType _startFirstStageRange;

    private OutputVariableComplexType _startSecondStageRange;

    private OutputVariableComplexType _startThirdStageRange;

    private OutputVariableComplexType _startFourthStageRange;

    private OutputVariableComplexType _endFourthStageRange;

    /**
     * Because this is a primitive, an unset value reads as 0.0f, the same as an explicit zero;
     * only _has_maxDifference tells the two apart.
     */
    private float _maxDifference;

    /**
     * keeps track of state for field: _maxDifference
     */
    private boolean _has_maxDifference;

    /**
     * Default function class name; the constructor assigns the same string again, and setClassName
     * can replace it, for example when an unmarshalled document supplies its own value.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.StageRevFunction";


    /**
     * Leaves every variable field null and the optional float unset; only the class name gets a
     * value.
     */
    public AdjustStageRevComplexType() {
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.StageRevFunction");
    }

    /**
     * Lowers only the presence flag and leaves _maxDifference as it was, so after
     * setMaxDifference(2.5f) and then this call, getMaxDifference still returns 2.5f while
     * hasMaxDifference returns false.
     */
    public void deleteMaxDifference() {
        _has_maxDifference= false;
    }


    public OutputVariableComplexType getAverageBalanceFirstSegment() {
        return this._averageBalanceFirstSegment;
    }


    public OutputVariableComplexType getAverageBalanceFourthSegment() {
        return this._averageBalanceFourthSegment;
    }


    public OutputVariableComplexType getAverageBalanceSecondSegment() {
        return this._averageBalanceSecondSegment;
    }


    public OutputVariableComplexType getAverageBalanceThirdSegment() {
        return this._averageBalanceThirdSegment;
    }


    @Override
    public String getClassName() {
        return this._className;
    }


    public OutputVariableComplexType getEndFourthStageRange() {
        return this._endFourthStageRange;
    }


    public InputVariableComplexType getForecastStage() {
        return this._forecastStage;
    }


    /**
     * Returns 0.0f if the value was never set and the last stored value after deleteMaxDifference,
     * so check hasMaxDifference before trusting the result.
     */
    public float getMaxDifference() {
        return this._maxDifference;
    }


    public InputVariableComplexType getObservedStage() {
        return this._observedStage;
    }


    public OutputVariableComplexType getStartFirstStageRange() {
        return this._startFirstStageRange;
    }


    public OutputVariableComplexType getStartFourthStageRange() {
        return this._startFourthStageRange;
    }


    public OutputVariableComplexType getStartSecondStageRange() {
        return this._startSecondStageRange;
    }


    public OutputVariableComplexType getStartThirdStageRange() {
        return this._startThirdStageRange;
    }


    /**
     * True only between a setMaxDifference call and the next deleteMaxDifference; a new instance
     * starts as false.
     */
    public boolean hasMaxDifference() {
        return this._has_maxDifference;
    }


    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // Only a ValidationException is turned into false; any other runtime exception thrown
        // during validation passes through to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    /**
     * Method marshal.
     *
     * @param out
     */
    @Override
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds the class mapping at run time and writes each registered field as XML to
        // the writer; a schema violation can surface here as a ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    /**
     * Method marshal.
     *
     * @param handler
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer overload, except that the output goes to a SAX ContentHandler as
        // parse events instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public void setAverageBalanceFirstSegment(final OutputVariableComplexType averageBalanceFirstSegment) {
        this._averageBalanceFirstSegment = averageBalanceFirstSegment;
    }


    public void setAverageBalanceFourthSegment(final OutputVariableComplexType averageBalanceFourthSegment) {
        this._averageBalanceFourthSegment = averageBalanceFourthSegment;
    }


    public void setAverageBalanceSecondSegment(final OutputVariableComplexType averageBalanceSecondSegment) {
        this._averageBalanceSecondSegment = averageBalanceSecondSegment;
    }


    public void setAverageBalanceThirdSegment(final OutputVariableComplexType averageBalanceThirdSegment) {
        this._averageBalanceThirdSegment = averageBalanceThirdSegment;
    }


    @Override
    public void setClassName(final String className) {
        // Overwrites the default given by the field initializer and the constructor; no check is
        // made here, so length rules are enforced only when validate runs.
        this._className = className;
    }


    public void setEndFourthStageRange(final OutputVariableComplexType endFourthStageRange) {
        this._endFourthStageRange = endFourthStageRange;
    }


    public void setForecastStage(final InputVariableComplexType forecastStage) {
        this._forecastStage = forecastStage;
    }


    /**
     * Raises the presence flag in the same step, so any explicit value, including 0.0f, counts as
     * present.
     */
    public void setMaxDifference(final float maxDifference) {
        this._maxDifference = maxDifference;
        this._has_maxDifference = true;
    }


    public void setObservedStage(final InputVariableComplexType observedStage) {
        this._observedStage = observedStage;
    }


    public void setStartFirstStageRange(final OutputVariableComplexType startFirstStageRange) {
        this._startFirstStageRange = startFirstStageRange;
    }


    public void setStartFourthStageRange(final OutputVariableComplexType startFourthStageRange) {
        this._startFourthStageRange = startFourthStageRange;
    }


    public void setStartSecondStageRange(final OutputVariableComplexType startSecondStageRange) {
        this._startSecondStageRange = startSecondStageRange;
    }


    public void setStartThirdStageRange(final OutputVariableComplexType startThirdStageRange) {
        this._startThirdStageRange = startThirdStageRange;
    }


    /**
     * Method unmarshalAdjustStageRevComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AdjustStageRevComplexType
     */
    public static AdjustStageRevComplexType unmarshalAdjustStageRevComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that builds a new instance from XML text; the cast holds because Castor
        // is asked for exactly this class, and malformed or invalid input raises MarshalException
        // or ValidationException instead of returning null.
        return (AdjustStageRevComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustStageRevComplexType.class, reader);
    }


    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is shared between calls
        // or between instances.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
