package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Holds the configuration of one accumulation max function: the input and output variables and the
 * name of the implementing class. Castor reads and writes it through
 * AccumulationMaxComplexTypeDescriptor.
 */
public class AccumulationMaxComplexType extends FunctionBaseComplexType implements Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;
    private OutputVariableComplexType _outputVariable;
    /**
     * Default implementing class name. A className element in the XML replaces it on unmarshal.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationMaxFunction";


    //----------------/
    //- Constructors -/
    //----------------/

    public AccumulationMaxComplexType() {
        super();
        // Sets the same name as the field initializer, through the overridden setter, so every new
        // instance starts with this class name.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationMaxFunction");
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'. The field 'className' has
     * the following description: Fully qualified name of the class of
     * the functionModule for the function.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'inputVariable'. The field
     * 'inputVariable' has the following description: Defines the input
     * variable for this transformation function.
     * 
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'outputVariable'. The field
     * 'outputVariable' has the following description: Defines the
     * output variable for this transformation function.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. A runtime exception thrown by
            // validate still reaches the caller.
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'. The field 'className' has
     * the following description: Fully qualified name of the class of
     * the functionModule for the function.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'inputVariable'. The field 'inputVariable'
     * has the following description: Defines the input variable for
     * this transformation function.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'outputVariable'. The field
     * 'outputVariable' has the following description: Defines the
     * output variable for this transformation function.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalAccumulationMaxComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AccumulationMaxComplexType
     */
    public static nl.ixvodex.fews.castor.AccumulationMaxComplexType unmarshalAccumulationMaxComplexType(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because this class is the type passed to unmarshal.
        return (nl.ixvodex.fews.castor.AccumulationMaxComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AccumulationMaxComplexType.class, reader);
    }

    @Override
    public void validate(
    )
    throws ValidationException {
        final Validator validator = new Validator();
        // Rules come from the descriptor. inputVariable and outputVariable must be non-null, and a
        // className must have at least one character.
        validator.validate(this);
    }

}
