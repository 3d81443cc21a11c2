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

/**
 * Configuration of the pattern extrapolation with smoothing function. It holds input and output
 * variables and two time spans, and is marshalled through Castor.
 */
public class InterpolationSerialExtrapolatePatternWithSmoothingComplexType extends FunctionBaseComplexType implements Serializable
{

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * Both periods share TimeSpanComplexType. Nothing in this class checks whether they are set or
     * how they relate to each other.
     */
    private TimeSpanComplexType _matchingPeriod;

    private TimeSpanComplexType _smoothingPeriod;

    private OutputVariableComplexType _outputVariable;

    /**
     * Fully qualified Java class name of the transformation
     * method.
     */
    private String _className =
    "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolatePatternWithSmoothingFunction";

    private String _outputComment;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialExtrapolatePatternWithSmoothingComplexType() {
        super();
        // This repeats the field initializer for _className. Keep both strings the same when
        // renaming the function class.
        this.setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolatePatternWithSmoothingFunction");
    }

      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public String getClassName(
    ) {
        return this._className;
    }

    public InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    public TimeSpanComplexType getMatchingPeriod(
    ) {
        return this._matchingPeriod;
    }

    public String getOutputComment(
    ) {
        return this._outputComment;
    }

    public OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    public TimeSpanComplexType getSmoothingPeriod(
    ) {
        return this._smoothingPeriod;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is lost. Use validate() to get the
        // reason.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(
            final Writer out)
    throws MarshalException, ValidationException {
        // Writes this object as XML. An invalid object can fail with ValidationException instead
        // of producing output.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @Override
    public void setClassName(
            final String className) {
        this._className = className;
    }

    public void setInputVariable(
            final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMatchingPeriod(
            final TimeSpanComplexType matchingPeriod) {
        this._matchingPeriod = matchingPeriod;
    }

    public void setOutputComment(
            final String outputComment) {
        this._outputComment = outputComment;
    }

    public void setOutputVariable(
            final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setSmoothingPeriod(
            final TimeSpanComplexType smoothingPeriod) {
        this._smoothingPeriod = smoothingPeriod;
    }

    /**
     * Method unmarshalInterpolationSerialExtrapolatePatternWithSmoothingComplexType
     * 
     * @param reader
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @return InterpolationSerialExtrapolatePatternWithSmoothingComplexType
     */
    public static InterpolationSerialExtrapolatePatternWithSmoothingComplexType unmarshalInterpolationSerialExtrapolatePatternWithSmoothingComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this class. Bad input is thrown
        // rather than returned as null.
        return (InterpolationSerialExtrapolatePatternWithSmoothingComplexType) Unmarshaller.unmarshal(InterpolationSerialExtrapolatePatternWithSmoothingComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
            throws ValidationException {
        // A new Validator is created per call. It checks the object against its descriptor's
        // rules.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
