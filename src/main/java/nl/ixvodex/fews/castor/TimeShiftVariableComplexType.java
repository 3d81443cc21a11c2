package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor binding for the time shift function that takes its shift values from a variable.
 */
@SuppressWarnings("all")
public class TimeShiftVariableComplexType extends FunctionBaseComplexType implements java.io.Serializable {
    /**
     * Instance field initializers run after super() returns and before this call, so _className
     * already holds the same literal here. This call writes it again through the overridable
     * setter. Keep both literals equal: for a new instance, this constructor's value is the one
     * that remains.
     */
    public TimeShiftVariableComplexType(){
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftVariableFunction");
    }


    //-- java.lang.String _className
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftVariableFunction";

    //-- nl.ixvodex.fews.castor.InputVariableComplexType _shiftValuesVariable
    private nl.ixvodex.fews.castor.InputVariableComplexType _shiftValuesVariable;

    //-- nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable
    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    //-- nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable
    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Method getClassName.
     * 
     * @return the value of field 'className'.
     */
    @Override
    public java.lang.String getClassName(){
        // Returns this class's own _className field. It starts as the timeshift function class
        // name and changes only through setClassName.
        return this._className;
    }

    /**
     * Method getInputVariable.
     * 
     * @return the value of field 'inputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(){
        return this._inputVariable;
    }

    /**
     * Method getOutputVariable.
     * 
     * @return the value of field 'outputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(){
        return this._outputVariable;
    }

    /**
     * Method getShiftValuesVariable.
     * 
     * @return the value of field 'shiftValuesVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getShiftValuesVariable(){
        return this._shiftValuesVariable;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(){
        // Only ValidationException is turned into false; any other exception thrown from
        // validate() reaches the caller.
        try {
            this.validate();
        }catch(org.exolab.castor.xml.ValidationException vex ) {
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
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException{
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException{
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(final java.lang.String className){
        this._className = className;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable){
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable){
        this._outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'shiftValuesVariable'.
     * 
     * @param shiftValuesVariable the value of field
     * 'shiftValuesVariable'.
     */
    public void setShiftValuesVariable(final nl.ixvodex.fews.castor.InputVariableComplexType shiftValuesVariable){
        // Takes an InputVariableComplexType, the same type as inputVariable, but each has its own
        // field and setter.
        this._shiftValuesVariable = shiftValuesVariable;
    }

    /**
     * Method unmarshalTimeShiftVariableComplexType.
     * 
     * @param reader
     * @return the unmarshaled TimeShiftVariableComplexType
     */
    public static TimeShiftVariableComplexType unmarshalTimeShiftVariableComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException{
        // Castor is asked for a TimeShiftVariableComplexType, which is what the cast expects.
        // Parse and schema errors surface as MarshalException or ValidationException.
        return (TimeShiftVariableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeShiftVariableComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    @Override
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks this object against the rules Castor holds for the
        // class, such as the required inputVariable, shiftValuesVariable and outputVariable
        // elements.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
