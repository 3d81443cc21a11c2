/*
 * Configuration of a stage review function, bound to XML with Castor. Observed stage and forecast
 * stage are its only inputs. The four average-balance fields and the five stage-range boundary
 * fields carry the same names as in the stage adjustment configuration but are declared here as
 * output variables. The optional float maximum difference is paired with a separate presence flag,
 * because a primitive cannot be null. The class name of the implementing function starts as a
 * constant, and validation and marshalling go through Castor.
 */
package nl.ixvodex.fews.castor;

public class AdjustStageRevComplexType
        extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType
        implements java.io.Serializable {

    /**
     * The two input variables of this configuration; each is null until set.
     */
    private InputVariableComplexType _observedStage;

    private InputVariableComplexType _forecastStage;

    /**
     * The segment balance values are declared as output variables here, not inputs.
     */
    private OutputVariableComplexType _averageBalanceFirstSegment;

    private OutputVariableComplexType _averageBalanceSecondSegment;

    private OutputVariableComplexType _averageBalanceThirdSegment;

    private OutputVariableComplexType _averageBalanceFourthSegment;

    /**
     * Range boundaries are also outputs: four starts and one end for the fourth range.
     */
    private OutputVariableComplexType _startFirstStageRange;

    private OutputVariableComplexType _startSecondStageRange;

    private OutputVariableComplexType _startThirdStageRange;

    private OutputVariableComplexType _startFourthStageRange;

    private OutputVariableComplexType _endFourthStageRange;

    /**
     * Primitive value of the optional maximum difference; it defaults to 0.0f and is meaningful
     * only while _has_maxDifference is true.
     */
    private float _maxDifference;

    /**
     * Presence flag for _maxDifference. setMaxDifference raises it and deleteMaxDifference clears
     * it, so callers test hasMaxDifference before reading the value.
     */
    private boolean _has_maxDifference;

    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.StageRevFunction";

    public AdjustStageRevComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.StageRevFunction");
    }

    public void deleteMaxDifference() {
        // Clears only the flag; the old float stays in _maxDifference. For example, after
        // setMaxDifference(2.5f) and then this call, getMaxDifference still returns 2.5f.
        this._has_maxDifference = false;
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
        // Overridden so that the class name is read from this class's own field.
        return this._className;
    }

    public OutputVariableComplexType getEndFourthStageRange() {
        return this._endFourthStageRange;
    }

    public InputVariableComplexType getForecastStage() {
        return this._forecastStage;
    }

    public float getMaxDifference() {
        // Returns the stored value whether or not it is marked present; check hasMaxDifference
        // first.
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

    public boolean hasMaxDifference() {
        return this._has_maxDifference;
    }

    @Override
    public boolean isValid() {
        try {
            // Only a ValidationException maps to false; other exceptions pass through.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to the writer through Castor.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAverageBalanceFirstSegment(
        OutputVariableComplexType averageBalanceFirstSegment) {
        this._averageBalanceFirstSegment = averageBalanceFirstSegment;
    }

    public void setAverageBalanceFourthSegment(
        OutputVariableComplexType averageBalanceFourthSegment) {
        this._averageBalanceFourthSegment = averageBalanceFourthSegment;
    }

    public void setAverageBalanceSecondSegment(
        OutputVariableComplexType averageBalanceSecondSegment) {
        this._averageBalanceSecondSegment = averageBalanceSecondSegment;
    }

    public void setAverageBalanceThirdSegment(
        OutputVariableComplexType averageBalanceThirdSegment) {
        this._averageBalanceThirdSegment = averageBalanceThirdSegment;
    }

    @Override
    public void setClassName(String className) {
        // Replaces the implementation class name; nothing here checks the string.
        this._className = className;
    }

    public void setEndFourthStageRange(
        OutputVariableComplexType endFourthStageRange) {
        this._endFourthStageRange = endFourthStageRange;
    }

    public void setForecastStage(InputVariableComplexType forecastStage) {
        this._forecastStage = forecastStage;
    }

    public void setMaxDifference(float maxDifference) {
        // Storing the value and raising the flag together keeps the two fields in step; setting
        // 0.0f still counts as present.
        this._maxDifference = maxDifference;
        this._has_maxDifference = true;
    }

    public void setObservedStage(InputVariableComplexType observedStage) {
        this._observedStage = observedStage;
    }

    public void setStartFirstStageRange(
        OutputVariableComplexType startFirstStageRange) {
        this._startFirstStageRange = startFirstStageRange;
    }

    public void setStartFourthStageRange(
        OutputVariableComplexType startFourthStageRange) {
        this._startFourthStageRange = startFourthStageRange;
    }

    public void setStartSecondStageRange(
        OutputVariableComplexType startSecondStageRange) {
        this._startSecondStageRange = startSecondStageRange;
    }

    public void setStartThirdStageRange(
        OutputVariableComplexType startThirdStageRange) {
        this._startThirdStageRange = startThirdStageRange;
    }

    public static AdjustStageRevComplexType unmarshalAdjustStageRevComplexType(
        java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds this type from the reader's XML, and the cast matches the class passed as
        // the target.
        return (AdjustStageRevComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustStageRevComplexType.class,
            reader);
    }

    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator on each call; failures surface as ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
