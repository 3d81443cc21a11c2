/*
 * Binds a stage-adjustment function's settings to XML through Castor: ten input-variable
 * references, one output reference and the implementing class name, on top of the coefficient-set
 * base type it extends. The accessors are plain field reads and writes with no checks, so any
 * reference stays null until its setter runs. The class name starts as a fixed implementation
 * name, which getClassName reports unless setClassName replaces it. isValid, validate, the two
 * marshal overloads and the static unmarshal method follow the same Castor pattern as
 * AdjustShapeByDraggingComplexType.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class AdjustStageComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

    /**
     * Ten input references and one output reference follow; each is null until set, and nothing in
     * this class checks them for presence.
     */
    private InputVariableComplexType _forecastStage;
    private InputVariableComplexType _averageBalanceFirstSegment;
    private InputVariableComplexType _averageBalanceSecondSegment;
    private InputVariableComplexType _averageBalanceThirdSegment;
    private InputVariableComplexType _averageBalanceFourthSegment;
    private InputVariableComplexType _startFirstStageRange;
    private InputVariableComplexType _startSecondStageRange;
    private InputVariableComplexType _startThirdStageRange;
    private InputVariableComplexType _startFourthStageRange;
    private InputVariableComplexType _endFourthStageRange;
    private OutputVariableComplexType _adjustedForecastStage;
    /**
     * The overridden class-name accessors read and write this field; the initializer and the
     * constructor give it the same value.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustStageFunction";

    public AdjustStageComplexType() {
        super();
        // Goes through the overridable setter, so a subclass that overrides setClassName sees this
        // call during construction.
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

    /**
     * Returns this class's field, which holds the fixed implementation name unless setClassName
     * changed it.
     */
    @Override
    public java.lang.String getClassName() {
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

    /**
     * Turns a ValidationException from validate into false; other runtime exceptions still
     * propagate.
     */
    @Override
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    @Override
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML through Castor's Marshaller, declaring a ValidationException
        // for content that fails its constraints.
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer overload, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    public void setAdjustedForecastStage(OutputVariableComplexType adjustedForecastStage) {
        this._adjustedForecastStage = adjustedForecastStage;
    }

    public void setAverageBalanceFirstSegment(InputVariableComplexType _averageBalanceFirstSegment) {
        this._averageBalanceFirstSegment = _averageBalanceFirstSegment;
    }

    public void setAverageBalanceFourthSegment(InputVariableComplexType _averageBalanceFourthSegment) {
        this._averageBalanceFourthSegment = _averageBalanceFourthSegment;
    }

    public void setAverageBalanceSecondSegment(InputVariableComplexType _averageBalanceSecondSegment) {
        this._averageBalanceSecondSegment = _averageBalanceSecondSegment;
    }

    public void setAverageBalanceThirdSegment(InputVariableComplexType _averageBalanceThirdSegment) {
        this._averageBalanceThirdSegment = _averageBalanceThirdSegment;
    }

    @Override
    public void setClassName(java.lang.String className) {
        // Stores any value, including null, with no check; getClassName then returns it as given.
        this._className = className;
    }

    public void setEndFourthStageRange(InputVariableComplexType _endFourthStageRange) {
        this._endFourthStageRange = _endFourthStageRange;
    }

    public void setForecastStage(InputVariableComplexType forecastStage) {
        this._forecastStage = forecastStage;
    }

    public void setStartFirstStageRange(InputVariableComplexType startFirstStageRange) {
        this._startFirstStageRange = startFirstStageRange;
    }

    public void setStartFourthStageRange(InputVariableComplexType startFourthStageRange) {
        this._startFourthStageRange = startFourthStageRange;
    }

    public void setStartSecondStageRange(InputVariableComplexType _startSecondStageRange) {
        this._startSecondStageRange = _startSecondStageRange;
    }

    public void setStartThirdStageRange(InputVariableComplexType _startThirdStageRange) {
        this._startThirdStageRange = _startThirdStageRange;
    }

    public static AdjustStageComplexType unmarshalAdjustStageComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses XML from the reader into a new instance; passing the class explicitly makes the
        // cast hold.
        return (AdjustStageComplexType) Unmarshaller.unmarshal(AdjustStageComplexType.class, reader);
    }

    @Override
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on each call and checks this object.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
