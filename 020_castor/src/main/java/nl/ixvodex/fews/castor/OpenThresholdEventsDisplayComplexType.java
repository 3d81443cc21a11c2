package nl.ixvodex.fews.castor;

/**
 * Class OpenThresholdEventsDisplayComplexType.
 */
public class OpenThresholdEventsDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _iconFile;

    private java.lang.String _title;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenThresholdEventsDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenThresholdEventsDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'iconFile'.
     * 
     * @return the value of field 'IconFile'.
     */
    public java.lang.String getIconFile(
    ) {
        return this._iconFile;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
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
     * Sets the value of field 'iconFile'.
     * 
     * @param iconFile the value of field 'iconFile'.
     */
    public void setIconFile(
            final java.lang.String iconFile) {
        this._iconFile = iconFile;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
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
