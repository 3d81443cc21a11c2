package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds one serial-default interpolation function. Defaults: extrapolateDirection "both" and the
 * InterpolationSerialDefaultFunction class name. The setters do no checking; the schema rules
 * apply only in validate().
 */
public class InterpolationSerialDefaultComplexType
extends FunctionBaseComplexType
implements java.io.Serializable
{

      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialDefaultComplexType() {
        super();
        // Field initializers run after super() and before this line. Both set the same defaults,
        // so a new instance has extrapolateDirection "both" and the default function class name.
        // Keep the two in agreement.
        setExtrapolateDirection(ExtrapolateDirectionEnumStringType.valueOf("both"));
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialDefaultFunction");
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
     * Returns the value of field 'extrapolateDirection'.
     * 
     * @return the value of field 'ExtrapolateDirection'.
     */
    public ExtrapolateDirectionEnumStringType getExtrapolateDirection()
    {
        return this._extrapolateDirection;
    } //-- ExtrapolateDirectionEnumStringType getExtrapolateDirection() 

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
     * Returns the value of field
     * 'interpolationSerialDefaultComplexTypeChoice'.
     * 
     * @return the value of field
     * 'InterpolationSerialDefaultComplexTypeChoice'.
     */
    public InterpolationSerialDefaultComplexTypeChoice getInterpolationSerialDefaultComplexTypeChoice()
    {
        return this._interpolationSerialDefaultComplexTypeChoice;
    } //-- InterpolationSerialDefaultComplexTypeChoice getInterpolationSerialDefaultComplexTypeChoice() 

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
        // Accepts null or an empty string. Either one is only caught by validate(): empty fails
        // the minimum length of 1, while null passes because the field is optional.
        this._className = className;
    } //-- void setClassName(java.lang.String) 

    /**
     * Sets the value of field 'extrapolateDirection'.
     * 
     * @param extrapolateDirection the value of field
     * 'extrapolateDirection'.
     */
    public void setExtrapolateDirection(ExtrapolateDirectionEnumStringType extrapolateDirection)
    {
        // Passing null removes the "both" default; nothing here restores it.
        this._extrapolateDirection = extrapolateDirection;
    } //-- void setExtrapolateDirection(ExtrapolateDirectionEnumStringType) 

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
     * Sets the value of field
     * 'interpolationSerialDefaultComplexTypeChoice'.
     * 
     * @param interpolationSerialDefaultComplexTypeChoice the value
     * of field 'interpolationSerialDefaultComplexTypeChoice'.
     */
    public void setInterpolationSerialDefaultComplexTypeChoice(InterpolationSerialDefaultComplexTypeChoice interpolationSerialDefaultComplexTypeChoice)
    {
        // The choice object is a container, so its elements are written directly inside this
        // element without a wrapper.
        this._interpolationSerialDefaultComplexTypeChoice = interpolationSerialDefaultComplexTypeChoice;
    } //-- void setInterpolationSerialDefaultComplexTypeChoice(InterpolationSerialDefaultComplexTypeChoice) 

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
     * Method unmarshalInterpolationSerialDefaultComplexType
     * 
     * @param reader
     * @return the unmarshaled InterpolationSerialDefaultComplexType
     */
    public static nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType unmarshalInterpolationSerialDefaultComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast matches the class handed to the unmarshaller. Malformed or invalid input
        // surfaces as the declared exceptions.
        return (nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType unmarshalInterpolationSerialDefaultComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call, so no state carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

    private InputVariableComplexType _inputVariable;

    private String _maxGapLength;

    private InterpolationSerialDefaultComplexTypeChoice _interpolationSerialDefaultComplexTypeChoice;

    /**
     * Same default that the constructor sets; changing one without the other gives instances that
     * depend on which path set the value.
     */
    private ExtrapolateDirectionEnumStringType _extrapolateDirection = ExtrapolateDirectionEnumStringType.valueOf("both");

    private OutputVariableComplexType _outputVariable;

    /**
     * Must match the class name set in the constructor.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialDefaultFunction";

    private String _outputComment;

}
