package nl.ixvodex.fews.castor;

/**
 * Serializable data holder for SampleYearsModifierComplexType. It declares no fields of its own,
 * so all content and validation rules come from ModifierBaseComplexType and the matching
 * descriptor.
 */
@SuppressWarnings({"java:S1948"})
public class SampleYearsModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType
implements java.io.Serializable
{


      //----------------/
      //- Constructors -/
      //----------------/

    public SampleYearsModifierComplexType() {
        super();
    }


      //-----------/
      //- Methods -/
      //-----------/

    /**
     * Method isValid.
     * 
     * @return true if this object is valid
     * according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Any other runtime exception thrown
            // during validation still propagates to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling validates first, so an invalid instance throws ValidationException and no
        // document is written for it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if any
     * SAXException is thrown during unmarshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SampleYearsModifierComplexType
     */
    public static nl.ixvodex.fews.castor.SampleYearsModifierComplexType unmarshalSampleYearsModifierComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller. Validation
        // failures while reading surface as ValidationException.
        return (nl.ixvodex.fews.castor.SampleYearsModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SampleYearsModifierComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on every call, so nothing is carried over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
