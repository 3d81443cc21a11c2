/*
 * Holds the settings of one combine-forecast-members ensemble transformation as a Castor-bound
 * bean: an input variable, a forecast count, an optional forecast search period, an output
 * variable and a class name string. Castor reads and writes the fields through these getters and
 * setters, guided by the matching descriptor class, which also holds the rules that validate
 * applies. The int count is paired with a flag so an unset count can be told apart from one that
 * was set.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class CombineForecastMembersEnsembleTransformationComplexType extends FunctionBaseComplexType implements Serializable {
    private InputVariableComplexType _inputVariable;
    /**
     * Only meaningful when hasNumberOfForecasts is true; until then it keeps the int default 0,
     * which the descriptor's minimum of 1 rejects.
     */
    private int _numberOfForecasts;
    private boolean _has_numberOfForecasts;
    private RelativePeriodComplexType _forecastSearchPeriod;
    private OutputVariableComplexType _outputVariable;
    /**
     * Starts as a fully qualified implementation class name, and the constructor assigns the same
     * value again through setClassName.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineForecastMembersFunction";

    public CombineForecastMembersEnsembleTransformationComplexType() {
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineForecastMembersFunction");
    }

    public String getClassName() {
        return _className;
    }

    public RelativePeriodComplexType getForecastSearchPeriod() {
        return _forecastSearchPeriod;
    }

    public InputVariableComplexType getInputVariable() {
        return _inputVariable;
    }

    public int getNumberOfForecasts() {
        return _numberOfForecasts;
    }

    public OutputVariableComplexType getOutputVariable() {
        return _outputVariable;
    }

    public boolean hasNumberOfForecasts() {
        return _has_numberOfForecasts;
    }

    /**
     * Turns a ValidationException from validate into false, so callers get a plain yes or no
     * without the reason.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setClassName(String className) {
        _className = className;
    }

    public void setForecastSearchPeriod(RelativePeriodComplexType forecastSearchPeriod) {
        _forecastSearchPeriod = forecastSearchPeriod;
    }

    public void setInputVariable(InputVariableComplexType inputVariable) {
        _inputVariable = inputVariable;
    }

    /**
     * Also records that a count was given: setNumberOfForecasts(3) makes hasNumberOfForecasts true
     * and passes the minimum of 1, while setNumberOfForecasts(0) sets the flag too but fails
     * validation.
     */
    public void setNumberOfForecasts(int numberOfForecasts) {
        _numberOfForecasts = numberOfForecasts;
        _has_numberOfForecasts = true;
    }

    public void setOutputVariable(OutputVariableComplexType outputVariable) {
        _outputVariable = outputVariable;
    }

    public static CombineForecastMembersEnsembleTransformationComplexType unmarshalCombineForecastMembersEnsembleTransformationComplexType(Reader reader) throws MarshalException, ValidationException {
        return (CombineForecastMembersEnsembleTransformationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType.class, reader);
    }

    /**
     * Runs Castor's Validator over this object, checking it against the required fields and value
     * limits set up in the descriptor.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
