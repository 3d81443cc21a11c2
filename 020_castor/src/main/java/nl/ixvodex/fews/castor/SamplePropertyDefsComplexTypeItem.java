package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyDefsComplexTypeItem.
 */
public class SamplePropertyDefsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType _propertiesCsvFile;

    private nl.ixvodex.fews.castor.SamplePropertyDefComplexType _property;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyDefsComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertyDefsComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'propertiesCsvFile'.
     * 
     * @return the value of field 'PropertiesCsvFile'.
     */
    public nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType getPropertiesCsvFile(
    ) {
        return this._propertiesCsvFile;
    }

    /**
     * Returns the value of field 'property'.
     * 
     * @return the value of field 'Property'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyDefComplexType getProperty(
    ) {
        return this._property;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'propertiesCsvFile'.
     * 
     * @param propertiesCsvFile the value of field 'propertiesCsvFile'.
     */
    public void setPropertiesCsvFile(
            final nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType propertiesCsvFile) {
        this._propertiesCsvFile = propertiesCsvFile;
    }

    /**
     * Sets the value of field 'property'.
     * 
     * @param property the value of field 'property'.
     */
    public void setProperty(
            final nl.ixvodex.fews.castor.SamplePropertyDefComplexType property) {
        this._property = property;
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
