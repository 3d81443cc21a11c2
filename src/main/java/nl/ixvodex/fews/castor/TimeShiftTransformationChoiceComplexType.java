package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.ValidationException;

/**
 * Holds one of four alternatives (constant, referenceDateTime, length, variable), described by a
 * choice compositor. The setters do not clear the other alternatives, so setting a second one
 * leaves both set. The choice rule is only checked by validate() and marshalling.
 */
public class TimeShiftTransformationChoiceComplexType implements java.io.Serializable {

    private TimeShiftConstantComplexType _constant;

    private TimeShiftReferenceDateTimeComplexType _referenceDateTime;

    private TimeShiftLengthComplexType _length;

    private TimeShiftVariableComplexType _variable;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeShiftTransformationChoiceComplexType() {
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**

     @return the value of field 'constant'.
     */
    public TimeShiftConstantComplexType getConstant() {
        return this._constant;
    }

    /**

     @return the value of field 'length'.
     */
    public TimeShiftLengthComplexType getLength() {
        return this._length;
    }

    /**

     @return the value of field 'referenceDateTime'.
     */
    public TimeShiftReferenceDateTimeComplexType getReferenceDateTime() {
        return this._referenceDateTime;
    }

    /**

     @return the value of field 'variable'.
     */
    public TimeShiftVariableComplexType getVariable() {
        return this._variable;
    }

    /**
     Method isValid.

     @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException is swallowed and its message lost. Call validate() directly to
        // learn why an object is rejected.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     Method marshal.

     @param out

     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As documented above, marshalling rejects an invalid instance, for example one where no
        // choice or more than one choice is set.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     Method marshal.

     @param handler

     @throws java.io.IOException  if an IOException occurs during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**

     @param constant the value of field 'constant'.
     */
    public void setConstant(final TimeShiftConstantComplexType constant) {
        this._constant = constant;
    }

    /**

     @param length the value of field 'length'.
     */
    public void setLength(final TimeShiftLengthComplexType length) {
        this._length = length;
    }

    /**

     @param referenceDateTime the value of field 'referenceDateTime'.
     */
    public void setReferenceDateTime(final TimeShiftReferenceDateTimeComplexType referenceDateTime) {
        this._referenceDateTime = referenceDateTime;
    }

    /**

     @param variable the value of field 'variable'.
     */
    public void setVariable(final TimeShiftVariableComplexType variable) {
        this._variable = variable;
    }

    /**
     Method unmarshalTimeShiftTransformationChoiceComplexType.

     @param reader

     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     @return the unmarshaled nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType unmarshalTimeShiftTransformationChoiceComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. The class argument
        // selects this type's descriptor.
        return (nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType.class, reader);
    }

    /**
     Method validate.

     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
