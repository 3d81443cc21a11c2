/*
 * Holds an input variable, an output variable and a class name string, on top of the fields
 * inherited from FunctionWithModuleParameterBaseComplexType. The class name starts as a fixed
 * default string, and setClassName can overwrite it, including with null.
 * FirstOrderGradientComplexTypeDescriptor marks both variables as required, so validate fails
 * while either is null. marshal, unmarshalFirstOrderGradientComplexType and isValid route through
 * Castor in the same way as the other bound types.
 */
package nl.ixvodex.fews.castor;

public class FirstOrderGradientComplexType extends nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType
implements java.io.Serializable
{
    private InputVariableComplexType _inputVariable;

    private OutputVariableComplexType _outputVariable;

    /**
     * Default value. The constructor stores the same string again through setClassName.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.gradient.FirstOrderGradientFunction";

    public FirstOrderGradientComplexType()
    {
        super();
        // Field initialisers have already run when this executes, so the field ends up with the
        // same string as its initialiser.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.gradient.FirstOrderGradientFunction");
    }

    public java.lang.String getClassName()
    {
        return this._className;
    }

    public InputVariableComplexType getInputVariable()
    {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable()
    {
        return this._outputVariable;
    }

    /**
     * Maps a ValidationException, for example one caused by a null input or output variable, to
     * false.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setClassName(java.lang.String className)
    {
        this._className = className;
    }

    /**
     * Stores the reference without copying it, so later changes to that object show in marshalled
     * output. Null is accepted here but makes validate fail.
     */
    public void setInputVariable(InputVariableComplexType inputVariable)
    {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(OutputVariableComplexType outputVariable)
    {
        this._outputVariable = outputVariable;
    }

    public static nl.ixvodex.fews.castor.FirstOrderGradientComplexType unmarshalFirstOrderGradientComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns a new instance built from reader; the cast matches the class handed to Castor.
        return (nl.ixvodex.fews.castor.FirstOrderGradientComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FirstOrderGradientComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
