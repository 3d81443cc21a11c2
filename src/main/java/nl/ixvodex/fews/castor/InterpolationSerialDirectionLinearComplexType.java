package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds one linear serial-direction interpolation function. Unlike the default variant, it has a
 * directionRange and no extrapolateDirection. The only default is the
 * InterpolationSerialDirectionLinearFunction class name.
 */
public class InterpolationSerialDirectionLinearComplexType
extends FunctionBaseComplexType
implements java.io.Serializable
{

      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialDirectionLinearComplexType() {
        super();
        // Field initializers run after super() and before this line, and both set the same class
        // name. A new instance therefore names InterpolationSerialDirectionLinearFunction; keep
        // the two in agreement.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialDirectionLinearFunction");
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public String getClassName()
    {
        return this._className;
    } //-- java.lang.String getClassName() 

    /**
     * Returns the value of field 'directionRange'.
     * 
     * @return the value of field 'DirectionRange'.
     */
    public InterpolationSerialDirectionLinearDirectionRangeComplexType getDirectionRange()
    {
        // Returns null until a direction range has been set or read from XML.
        return this._directionRange;
    } //-- InterpolationSerialDirectionLinearDirectionRangeComplexType getDirectionRange() 

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable()
    {
        return this._inputVariable;
    } //-- InputVariableComplexType getInputVariable() 

    /**
     * Returns the value of field 'maxGapLength'.
     * 
     * @return the value of field 'MaxGapLength'.
     */
    public String getMaxGapLength()
    {
        return this._maxGapLength;
    } //-- java.lang.String getMaxGapLength() 

    /**
     * Returns the value of field 'outputComment'.
     * 
     * @return the value of field 'OutputComment'.
     */
    public String getOutputComment()
    {
        return this._outputComment;
    } //-- java.lang.String getOutputComment() 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable()
    {
        return this._outputVariable;
    } //-- OutputVariableComplexType getOutputVariable() 

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException is turned into false. Runtime exceptions from validation still
        // propagate to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Declares ValidationException, so an object that breaks the schema rules can fail here
        // rather than produce XML.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(String className)
    {
        // Accepts null or an empty string without complaint. Any check happens only in validate().
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'directionRange'.
     * 
     * @param directionRange the value of field 'directionRange'.
     */
    public void setDirectionRange(InterpolationSerialDirectionLinearDirectionRangeComplexType directionRange)
    {
        // Accepts null, which clears the range; no check is made here.
        this._directionRange = directionRange;
    } //-- void setDirectionRange(InterpolationSerialDirectionLinearDirectionRangeComplexType) 

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(InputVariableComplexType inputVariable)
    {
        this._inputVariable = inputVariable;
    } //-- void setInputVariable(InputVariableComplexType) 

    /**
     * Sets the value of field 'maxGapLength'.
     * 
     * @param maxGapLength the value of field 'maxGapLength'.
     */
    public void setMaxGapLength(String maxGapLength)
    {
        this._maxGapLength = maxGapLength;
    } //-- void setMaxGapLength(java.lang.String) 

    /**
     * Sets the value of field 'outputComment'.
     * 
     * @param outputComment the value of field 'outputComment'.
     */
    public void setOutputComment(String outputComment)
    {
        this._outputComment = outputComment;
    } //-- void setOutputComment(java.lang.String) 

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(OutputVariableComplexType outputVariable)
    {
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(OutputVariableComplexType) 

    /**
     * Method unmarshalInterpolationSerialDirectionLinearComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * InterpolationSerialDirectionLinearComplexType
     */
    public static nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType unmarshalInterpolationSerialDirectionLinearComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast matches the class handed to the unmarshaller. Malformed or invalid input
        // surfaces as the declared exceptions.
        return (nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType unmarshalInterpolationSerialDirectionLinearComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call. This is the only place the field rules are
        // enforced, since the setters accept any value.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

    private InputVariableComplexType _inputVariable;

    private InterpolationSerialDirectionLinearDirectionRangeComplexType _directionRange;

    private String _maxGapLength;

    private OutputVariableComplexType _outputVariable;

    /**
     * Must match the class name set in the constructor.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialDirectionLinearFunction";

    private String _outputComment;


    public boolean hasMaxGapLength() {
        return this._maxGapLength != null;
    }

}
