/*
 * Holds the settings of one vertical-average statistics function as a Castor-bound bean: two input
 * variables, start and end depth strings, an optional flag, an output variable and the name of the
 * implementing class. Castor fills it through the setters when unmarshalling and reads it through
 * the getters when marshalling, guided by StatisticsVerticalAverageScalarComplexTypeDescriptor.
 * validate and isValid check it against that descriptor's rules. The optional boolean is paired
 * with a presence flag, so a flag that was left out can be told apart from one set to false.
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

public class StatisticsVerticalAverageScalarComplexType extends FunctionBaseComplexType implements Serializable {
    private InputVariableComplexType _input;
    private InputVariableComplexType _waterLevelReference;
    private String _startDepth;
    private String _endDepth;
    /**
     * Defaults to false, so the value alone cannot show whether it was ever given; the presence
     * flag below records that.
     */
    private boolean _startAndEndDepthIndependentOfWaterLevel = false;
    /**
     * Becomes true only through the setter and false again only through
     * deleteStartAndEndDepthIndependentOfWaterLevel.
     */
    private boolean _has_startAndEndDepthIndependentOfWaterLevel;
    private OutputVariableComplexType _outputVariable;
    /**
     * Starts as the implementing class name, so a new instance names its function before any XML
     * is read; a className element read later replaces it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsVerticalAverageScalarFunction";

    /**
     * Leaves every other field at its Java default: references null, both booleans false.
     */
    public StatisticsVerticalAverageScalarComplexType() {
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsVerticalAverageScalarFunction");
    }

    public void deleteStartAndEndDepthIndependentOfWaterLevel() {
        // Clears only the presence flag and keeps the stored value, so after setting true and then
        // calling this, the getter still returns true while the has method returns false.
        this._has_startAndEndDepthIndependentOfWaterLevel = false;
    }

    public String getClassName() {
        return _className;
    }

    public String getEndDepth() {
        return this._endDepth;
    }

    public InputVariableComplexType getInput() {
        return this._input;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public boolean getStartAndEndDepthIndependentOfWaterLevel() {
        return this._startAndEndDepthIndependentOfWaterLevel;
    }

    public String getStartDepth() {
        return this._startDepth;
    }

    public InputVariableComplexType getWaterLevelReference() {
        return this._waterLevelReference;
    }

    public boolean hasStartAndEndDepthIndependentOfWaterLevel() {
        return this._has_startAndEndDepthIndependentOfWaterLevel;
    }

    @Override
    public boolean isValid() {
        // Turns a ValidationException into false; any other exception from validation still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Writes this object as XML text to the writer and may throw ValidationException when the
        // object breaks the descriptor's rules.
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        // Sends the same content to the handler as SAX events instead of text.
        Marshaller.marshal(this, handler);
    }

    public void setClassName(String className) {
        _className = className;
    }

    public void setEndDepth(String endDepth) {
        this._endDepth = endDepth;
    }

    public void setInput(InputVariableComplexType input) {
        this._input = input;
    }

    public void setOutputVariable(OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setStartAndEndDepthIndependentOfWaterLevel(boolean startAndEndDepthIndependentOfWaterLevel) {
        this._startAndEndDepthIndependentOfWaterLevel = startAndEndDepthIndependentOfWaterLevel;
        // Raising the flag here is what makes even a false value count as given.
        this._has_startAndEndDepthIndependentOfWaterLevel = true;
    }

    public void setStartDepth(String startDepth) {
        this._startDepth = startDepth;
    }

    public void setWaterLevelReference(InputVariableComplexType waterLevelReference) {
        this._waterLevelReference = waterLevelReference;
    }

    public static StatisticsVerticalAverageScalarComplexType unmarshalStatisticsVerticalAverageScalarComplexType(Reader reader) throws MarshalException, ValidationException {
        // Parses the whole reader into a new instance; MarshalException covers unreadable XML, and
        // ValidationException covers content that breaks the descriptor's rules.
        return (StatisticsVerticalAverageScalarComplexType) Unmarshaller.unmarshal(StatisticsVerticalAverageScalarComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator on each call, so no state is shared between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
