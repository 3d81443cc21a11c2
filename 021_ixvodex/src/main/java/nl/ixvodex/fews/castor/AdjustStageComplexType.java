/*
 * Configuration of a stage adjustment function, bound to XML with Castor. The inputs are a
 * forecast stage, four average-balance values, four stage-range starts and one end for the fourth
 * range. A single output variable holds the adjusted forecast stage. Each field is a separate
 * reference stored as given by plain getters and setters, and none is checked here against the
 * others; checks happen only when validate or isValid runs the Castor Validator. The class name of
 * the implementing function starts as a constant and can be replaced by setClassName.
 */
package nl.ixvodex.fews.castor;

public class AdjustStageComplexType
        extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType
        implements java.io.Serializable {

    /**
     * Stage input that the adjusted output is paired with; null until set.
     */
    private InputVariableComplexType _forecastStage;

    /**
     * The four average-balance fields follow one naming pattern and are each set independently;
     * any of them may stay null.
     */
    private InputVariableComplexType _averageBalanceFirstSegment;

    private InputVariableComplexType _averageBalanceSecondSegment;

    private InputVariableComplexType _averageBalanceThirdSegment;

    private InputVariableComplexType _averageBalanceFourthSegment;

    /**
     * Four range starts plus a single end for the fourth range make five boundary inputs; nothing
     * in this class checks their order or completeness.
     */
    private InputVariableComplexType _startFirstStageRange;

    private InputVariableComplexType _startSecondStageRange;

    private InputVariableComplexType _startThirdStageRange;

    private InputVariableComplexType _startFourthStageRange;

    private InputVariableComplexType _endFourthStageRange;

    /**
     * The only output variable of this configuration.
     */
    private OutputVariableComplexType _adjustedForecastStage;

    /**
     * Fully qualified class name of the implementing function; the constructor stores the same
     * constant again through setClassName.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustStageFunction";

    public AdjustStageComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustStageFunction");
    }

    public OutputVariableComplexType getAdjustedForecastStage() {
        return this._adjustedForecastStage;
    }

    public InputVariableComplexType getAverageBalanceFirstSegment() {
        return this._averageBalanceFirstSegment;
    }

    public InputVariableComplexType getAverageBalanceFourthSegment() {
        return this._averageBalanceFourthSegment;
    }

    public InputVariableComplexType getAverageBalanceSecondSegment() {
        return this._averageBalanceSecondSegment;
    }

    public InputVariableComplexType getAverageBalanceThirdSegment() {
        return this._averageBalanceThirdSegment;
    }

    @Override
    public String getClassName() {
        // Overridden so that the class-name accessors read and write this class's own field.
        return this._className;
    }

    public InputVariableComplexType getEndFourthStageRange() {
        return this._endFourthStageRange;
    }

    public InputVariableComplexType getForecastStage() {
        return this._forecastStage;
    }

    public InputVariableComplexType getStartFirstStageRange() {
        return this._startFirstStageRange;
    }

    public InputVariableComplexType getStartFourthStageRange() {
        return this._startFourthStageRange;
    }

    public InputVariableComplexType getStartSecondStageRange() {
        return this._startSecondStageRange;
    }

    public InputVariableComplexType getStartThirdStageRange() {
        return this._startThirdStageRange;
    }

    @Override
    public boolean isValid() {
        // Turns a ValidationException into false; other exceptions propagate.
        try {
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
        // Serializes this object and the variable objects it references to the writer through
        // Castor.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAdjustedForecastStage(
        OutputVariableComplexType adjustedForecastStage) {
        this._adjustedForecastStage = adjustedForecastStage;
    }

    public void setAverageBalanceFirstSegment(
        InputVariableComplexType averageBalanceFirstSegment) {
        this._averageBalanceFirstSegment = averageBalanceFirstSegment;
    }

    public void setAverageBalanceFourthSegment(
        InputVariableComplexType averageBalanceFourthSegment) {
        this._averageBalanceFourthSegment = averageBalanceFourthSegment;
    }

    public void setAverageBalanceSecondSegment(
        InputVariableComplexType averageBalanceSecondSegment) {
        this._averageBalanceSecondSegment = averageBalanceSecondSegment;
    }

    public void setAverageBalanceThirdSegment(
        InputVariableComplexType averageBalanceThirdSegment) {
        this._averageBalanceThirdSegment = averageBalanceThirdSegment;
    }

    @Override
    public void setClassName(String className) {
        // Replaces the implementation class name without checking it.
        this._className = className;
    }

    public void setEndFourthStageRange(
        InputVariableComplexType endFourthStageRange) {
        this._endFourthStageRange = endFourthStageRange;
    }

    public void setForecastStage(InputVariableComplexType forecastStage) {
        this._forecastStage = forecastStage;
    }

    public void setStartFirstStageRange(
        InputVariableComplexType startFirstStageRange) {
        this._startFirstStageRange = startFirstStageRange;
    }

    public void setStartFourthStageRange(
        InputVariableComplexType startFourthStageRange) {
        this._startFourthStageRange = startFourthStageRange;
    }

    public void setStartSecondStageRange(
        InputVariableComplexType startSecondStageRange) {
        this._startSecondStageRange = startSecondStageRange;
    }

    public void setStartThirdStageRange(
        InputVariableComplexType startThirdStageRange) {
        this._startThirdStageRange = startThirdStageRange;
    }

    public static AdjustStageComplexType unmarshalAdjustStageComplexType(
        java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Static factory that has Castor build this type from XML; the cast matches the class
        // passed as the target.
        return (AdjustStageComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustStageComplexType.class,
            reader);
    }

    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a fresh Validator on each call; failures surface as ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
