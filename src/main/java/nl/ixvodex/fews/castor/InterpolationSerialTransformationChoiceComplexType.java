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
 * Class InterpolationSerialTransformationChoiceComplexType.
 */
public class InterpolationSerialTransformationChoiceComplexType implements Serializable {
    private InterpolationSerialExtrapolatePatternWithSmoothingComplexType _extrapolatePatternWithSmoothing;
    private InterpolationSerialLongitudinalProfileToTrackComplexType _longitudinalProfileToTrack;
    private PersistenceTrendComplexType _persistenceTrend;
    private InterpolationSerialTrackToGridComplexType _trackToGrid;

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private InterpolationSerialBlockComplexType _block;

    /**
     * The leading underscore lets the field be named after the keyword 'default'; the setter
     * parameter uses the same name for the same reason.
     */
    private InterpolationSerialDefaultComplexType _default;

    private InterpolationSerialDirectionLinearComplexType _directionLinear;

    private InterpolationSerialExtrapolateBaseComplexType _extrapolateBase;

    private InterpolationSerialExtrapolateConstantComplexType _extrapolateConstant;

    private InterpolationSerialExtrapolateExponentialComplexType _extrapolateExponential;

    /**
     * The setters do not clear one another, so more than one alternative can be set at once;
     * nothing in this class limits the choice to one.
     */
    private InterpolationSerialLinearComplexType _linear;

    //----------------/
    //- Constructors -/
    //----------------/

    public InterpolationSerialTransformationChoiceComplexType() {
        // All alternatives start null.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'block'.
     * 
     * @return the value of field 'block'.
     */
    public InterpolationSerialBlockComplexType getBlock() {
        return this._block;
    }

    /**
     * Returns the value of field 'default'.
     * 
     * @return the value of field 'default'.
     */
    public InterpolationSerialDefaultComplexType getDefault() {
        return this._default;
    }

    /**
     * Returns the value of field 'directionLinear'.
     * 
     * @return the value of field 'directionLinear'.
     */
    public InterpolationSerialDirectionLinearComplexType getDirectionLinear() {
        return this._directionLinear;
    }

    /**
     * Returns the value of field 'extrapolateBase'.
     * 
     * @return the value of field 'extrapolateBase'.
     */
    public InterpolationSerialExtrapolateBaseComplexType getExtrapolateBase() {
        return this._extrapolateBase;
    }

    /**
     * Returns the value of field 'extrapolateConstant'.
     * 
     * @return the value of field 'extrapolateConstant'.
     */
    public InterpolationSerialExtrapolateConstantComplexType getExtrapolateConstant() {
        return this._extrapolateConstant;
    }

    /**
     * Returns the value of field 'extrapolateExponential'.
     * 
     * @return the value of field 'extrapolateExponential'.
     */
    public InterpolationSerialExtrapolateExponentialComplexType getExtrapolateExponential() {
        return this._extrapolateExponential;
    }

    /**
     * Returns the value of field 'linear'.
     * 
     * @return the value of field 'linear'.
     */
    public InterpolationSerialLinearComplexType getLinear() {
        return this._linear;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A failed validation yields false and the exception detail is lost.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        // Marshalling goes through the Castor descriptors for this class; invalid content can
        // abort writing with ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'block'.
     * 
     * @param block the value of field 'block'.
     */
    public void setBlock(final InterpolationSerialBlockComplexType block) {
        // Null is accepted and simply unsets the alternative.
        this._block = block;
    }

    /**
     * Sets the value of field 'default'.
     * 
     * @param _default the value of field 'default'.
     */
    public void setDefault(final InterpolationSerialDefaultComplexType _default) {
        // Assigns the field from the parameter of the same name through this, since the parameter
        // shadows it.
        this._default = _default;
    }

    /**
     * Sets the value of field 'directionLinear'.
     * 
     * @param directionLinear the value of field 'directionLinear'.
     */
    public void setDirectionLinear(final InterpolationSerialDirectionLinearComplexType directionLinear) {
        this._directionLinear = directionLinear;
    }

    /**
     * Sets the value of field 'extrapolateBase'.
     * 
     * @param extrapolateBase the value of field 'extrapolateBase'.
     */
    public void setExtrapolateBase(final InterpolationSerialExtrapolateBaseComplexType extrapolateBase) {
        this._extrapolateBase = extrapolateBase;
    }

    /**
     * Sets the value of field 'extrapolateConstant'.
     * 
     * @param extrapolateConstant the value of field
     * 'extrapolateConstant'.
     */
    public void setExtrapolateConstant(final InterpolationSerialExtrapolateConstantComplexType extrapolateConstant) {
        this._extrapolateConstant = extrapolateConstant;
    }

    /**
     * Sets the value of field 'extrapolateExponential'.
     * 
     * @param extrapolateExponential the value of field
     * 'extrapolateExponential'.
     */
    public void setExtrapolateExponential(final InterpolationSerialExtrapolateExponentialComplexType extrapolateExponential) {
        this._extrapolateExponential = extrapolateExponential;
    }

    /**
     * Sets the value of field 'linear'.
     * 
     * @param linear the value of field 'linear'.
     */
    public void setLinear(final InterpolationSerialLinearComplexType linear) {
        this._linear = linear;
    }

    /**
     * Method unmarshalInterpolationSerialTransformationChoiceComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType unmarshalInterpolationSerialTransformationChoiceComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        // The class is passed as the root type; the cast relies on the unmarshaller returning an
        // instance of it.
        return (nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws ValidationException {
        // A fresh Validator on each call; the rules come from the Castor descriptor for this
        // class, not from code here.
        Validator validator = new Validator();
        validator.validate(this);
    }


    public InterpolationSerialExtrapolatePatternWithSmoothingComplexType getExtrapolatePatternWithSmoothing() {
        return this._extrapolatePatternWithSmoothing;
    }


    public InterpolationSerialLongitudinalProfileToTrackComplexType getLongitudinalProfileToTrack() {
        return this._longitudinalProfileToTrack;
    }


    public PersistenceTrendComplexType getPersistenceTrend() {
        return this._persistenceTrend;
    }


    public InterpolationSerialTrackToGridComplexType getTrackToGrid() {
        return this._trackToGrid;
    }


    public void setExtrapolatePatternWithSmoothing(final InterpolationSerialExtrapolatePatternWithSmoothingComplexType extrapolatePatternWithSmoothing) {
        this._extrapolatePatternWithSmoothing = extrapolatePatternWithSmoothing;
    }


    public void setLongitudinalProfileToTrack(final InterpolationSerialLongitudinalProfileToTrackComplexType longitudinalProfileToTrack) {
        this._longitudinalProfileToTrack = longitudinalProfileToTrack;
    }


    public void setPersistenceTrend(final PersistenceTrendComplexType persistenceTrend) {
        this._persistenceTrend = persistenceTrend;
    }


    public void setTrackToGrid(final InterpolationSerialTrackToGridComplexType trackToGrid) {
        this._trackToGrid = trackToGrid;
    }

}
