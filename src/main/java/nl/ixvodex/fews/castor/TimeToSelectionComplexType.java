/*
 * Configures one transformation function from an input variable and an output variable. It extends
 * FunctionBaseComplexType and is marshalled with Castor. Its class name field starts as a fixed
 * implementation class name, and the constructor assigns the same value again through the
 * overridden setter. Both variables must be set before validate or isValid can succeed, because
 * its descriptor marks them required.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class TimeToSelectionComplexType extends FunctionBaseComplexType implements java.io.Serializable {

    /**
     * Holds the implementation class name. getClassName and setClassName are overridden below to
     * use this field.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.TimeToSelectionFunction";

    private InputVariableComplexType _inputVariable;


    private OutputVariableComplexType _outputVariable;


    public TimeToSelectionComplexType() {
        super();
        // setClassName is overridden in this class, so this call writes the field declared here.
        // The field initializer has already set it once.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.TimeToSelectionFunction");
    }

    @Override
    public String getClassName() {
        return _className;
    }

    public InputVariableComplexType getInputVariable() {
        return _inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return _outputVariable;
    }

    @Override
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    @Override
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @Override
    public void setClassName(final String className) {
        _className = className;
    }

    /**
     * Required by the descriptor, so leaving this null makes validate throw.
     */
    public void setInputVariable(final InputVariableComplexType inputVariable) {
        _inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        _outputVariable = outputVariable;
    }

    /**
     * Builds a new instance from the XML read from reader.
     */
    public static TimeToSelectionComplexType unmarshalTimeToSelectionComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (TimeToSelectionComplexType) Unmarshaller.unmarshal(TimeToSelectionComplexType.class, reader);
    }

    @Override
    public void validate() throws ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
