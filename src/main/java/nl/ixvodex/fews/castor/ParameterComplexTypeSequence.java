package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ParameterComplexTypeSequence.
 */
@SuppressWarnings("serial")
public class ParameterComplexTypeSequence implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _standardName
     */
    private java.lang.String _standardName;

    /**
     * Field _standardNameModifier
     */
    private nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum _standardNameModifier;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParameterComplexTypeSequence() {
        // Both fields start as null, meaning neither element is present.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'standardName'.
     *
     * @return the value of field 'StandardName'.
     */
    public java.lang.String getStandardName(
    ) {
        return this._standardName;
    }

    /**
     * Returns the value of field 'standardNameModifier'.
     *
     * @return the value of field 'StandardNameModifier'.
     */
    public nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum getStandardNameModifier(
    ) {
        return this._standardNameModifier;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException is turned into false; any other exception propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshals this object on its own, using the descriptor found for this class.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'standardName'.
     *
     * @param standardName the value of field 'standardName'.
     */
    public void setStandardName(
            final java.lang.String standardName) {
        this._standardName = standardName;
    }

    /**
     * Sets the value of field 'standardNameModifier'.
     *
     * @param standardNameModifier the value of field
     * 'standardNameModifier'.
     */
    public void setStandardNameModifier(
            final nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum standardNameModifier) {
        this._standardNameModifier = standardNameModifier;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ParameterComplexTypeSequence
     */
    public static nl.ixvodex.fews.castor.ParameterComplexTypeSequence unmarshalParameterComplexTypeSequence(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class makes the unmarshaller build a ParameterComplexTypeSequence from the
        // reader's root element.
        return (nl.ixvodex.fews.castor.ParameterComplexTypeSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterComplexTypeSequence.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on every call, so no validation state is shared between
        // calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
