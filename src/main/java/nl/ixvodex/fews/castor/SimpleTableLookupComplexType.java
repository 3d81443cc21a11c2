package nl.ixvodex.fews.castor;

/**
 * Class SimpleTableLookupComplexType.
 */
public class SimpleTableLookupComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _input;

    /**
     * Internal choice value storage
     */
    private nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice _simpleTableLookupComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _output;

    /**
     * Defaults to the implementing function's class name. The constructor assigns the same string
     * again through setClassName.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.SimpleTableLookupFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public SimpleTableLookupComplexType() {
        super();
        // super() runs before field initializers. So any class name the base constructor stores
        // through the overridden setClassName is overwritten by the initializer. This call then
        // sets the same value once more through the setter.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.SimpleTableLookupFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public java.lang.String getClassName() {
        // Reads this class's own field, not any class name kept by
        // FunctionWithCoefficientSetBaseComplexType.
        return this._className;
    } //-- java.lang.String getClassName() 

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInput() {
        // Stays null until setInput is called.
        return this._input;
    } //-- nl.ixvodex.fews.castor.InputVariableComplexType getInput() 

    /**
     * Returns the value of field 'output'.
     * 
     * @return the value of field 'Output'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutput() {
        return this._output;
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexType getOutput() 

    /**
     * Returns the value of field
     * 'simpleTableLookupComplexTypeChoice'. The field
     * 'simpleTableLookupComplexTypeChoice' has the following
     * description: Internal choice value storage
     * 
     * @return the value of field 'SimpleTableLookupComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice getSimpleTableLookupComplexTypeChoice() {
        // Null until set. The choice object holds both the coefficient reference group and the
        // coefficient set list.
        return this._simpleTableLookupComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice getSimpleTableLookupComplexTypeChoice() 

    /**
     * Method isValid
     */
    @Override
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; other exceptions propagate.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    @Override
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(java.lang.String className) {
        // Replaces the default class name. null is accepted and is then what getClassName returns.
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'input'.
     * 
     * @param input the value of field 'input'.
     */
    public void setInput(nl.ixvodex.fews.castor.InputVariableComplexType input) {
        this._input = input;
    } //-- void setInput(nl.ixvodex.fews.castor.InputVariableComplexType) 

    /**
     * Sets the value of field 'output'.
     * 
     * @param output the value of field 'output'.
     */
    public void setOutput(nl.ixvodex.fews.castor.OutputVariableComplexType output) {
        this._output = output;
    } //-- void setOutput(nl.ixvodex.fews.castor.OutputVariableComplexType) 

    /**
     * Sets the value of field
     * 'simpleTableLookupComplexTypeChoice'. The field
     * 'simpleTableLookupComplexTypeChoice' has the following
     * description: Internal choice value storage
     * 
     * @param simpleTableLookupComplexTypeChoice the value of field
     * 'simpleTableLookupComplexTypeChoice'.
     */
    public void setSimpleTableLookupComplexTypeChoice(nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice simpleTableLookupComplexTypeChoice) {
        this._simpleTableLookupComplexTypeChoice = simpleTableLookupComplexTypeChoice;
    } //-- void setSimpleTableLookupComplexTypeChoice(nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SimpleTableLookupComplexType unmarshalSimpleTableLookupComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.SimpleTableLookupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SimpleTableLookupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupComplexType unmarshalSimpleTableLookupComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    @Override
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator per call. A failure reaches the caller as ValidationException.
        validator.validate(this);
    } //-- void validate() 

}
