package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValueEnumerationsComplexTypeItem.
 */
public class TimeSeriesValueEnumerationsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType _enumeration;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValueEnumerationsComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enumeration'.
     * 
     * @return the value of field 'Enumeration'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType getEnumeration(
    ) {
        return this._enumeration;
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
     * Sets the value of field 'enumeration'.
     * 
     * @param enumeration the value of field 'enumeration'.
     */
    public void setEnumeration(
            final nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType enumeration) {
        this._enumeration = enumeration;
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
