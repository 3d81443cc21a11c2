/*
 * Describes one transformation function as a Castor-bound bean made of an input variable, an
 * output variable, a choice object that carries its coefficients, and the name of an implementing
 * class. Callers populate it through setters or the static unmarshal method and write it with
 * either marshal overload, while validate and isValid run a Castor Validator over the object. The
 * class name starts out as a fixed fully qualified name, so an instance holds it before any setter
 * is called, and setClassName can replace it.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * 
 * class GenerationRecessionMeanComplexType
 * 
 *
 */
public class GenerationRecessionMeanComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {
      
    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;
    /**
     * Holds the coefficients indirectly: the choice object owns the reference group, the list of
     * coefficient sets and the functions-form set.
     */
    private nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice _generationRecessionMeanComplexTypeChoice;
    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;
    /**
     * The field initializer and the constructor assign the same string, so a new instance starts
     * with it; only setClassName changes it afterwards.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation.GenerationRecessionMeanFunction";

    public GenerationRecessionMeanComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation.GenerationRecessionMeanFunction");
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanComplexType()

    public java.lang.String getClassName(){
        return this._className;
    } //-- java.lang.String getClassName() 

    public nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice getGenerationRecessionMeanComplexTypeChoice(){
        return this._generationRecessionMeanComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice getGenerationRecessionMeanComplexTypeChoice() 

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(){
        return this._inputVariable;
    } //-- nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() 

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(){
        return this._outputVariable;
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() 

    /**
     * Reports a ValidationException as false instead of throwing; other runtime exceptions still
     * reach the caller.
     */
    public boolean isValid(){
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Accepts any string, including null, without checking that it names a loadable class.
     */
    public void setClassName(java.lang.String className){
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    public void setGenerationRecessionMeanComplexTypeChoice(nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice generationRecessionMeanComplexTypeChoice){
        this._generationRecessionMeanComplexTypeChoice = generationRecessionMeanComplexTypeChoice;
    } //-- void setGenerationRecessionMeanComplexTypeChoice(nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice) 

    public void setInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType inputVariable){
        this._inputVariable = inputVariable;
    } //-- void setInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType) 

    public void setOutputVariable(nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable){
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(nl.ixvodex.fews.castor.OutputVariableComplexType) 

    /**
     * Builds a new instance from the reader's XML, so the default class name set in the
     * constructor stays unless the document supplies its own.
     */
    public static nl.ixvodex.fews.castor.GenerationRecessionMeanComplexType unmarshalGenerationRecessionMeanComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationRecessionMeanComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanComplexType unmarshalGenerationRecessionMeanComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
