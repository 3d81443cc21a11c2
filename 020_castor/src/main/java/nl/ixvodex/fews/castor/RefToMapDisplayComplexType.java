package nl.ixvodex.fews.castor;

/**
 * Class RefToMapDisplayComplexType.
 */
public class RefToMapDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoMapId;

    private java.lang.String _mapCaption;


      //----------------/
     //- Constructors -/
    //----------------/

    public RefToMapDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RefToMapDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoMapId'.
     * 
     * @return the value of field 'GeoMapId'.
     */
    public java.lang.String getGeoMapId(
    ) {
        return this._geoMapId;
    }

    /**
     * Returns the value of field 'mapCaption'.
     * 
     * @return the value of field 'MapCaption'.
     */
    public java.lang.String getMapCaption(
    ) {
        return this._mapCaption;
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
     * Sets the value of field 'geoMapId'.
     * 
     * @param geoMapId the value of field 'geoMapId'.
     */
    public void setGeoMapId(
            final java.lang.String geoMapId) {
        this._geoMapId = geoMapId;
    }

    /**
     * Sets the value of field 'mapCaption'.
     * 
     * @param mapCaption the value of field 'mapCaption'.
     */
    public void setMapCaption(
            final java.lang.String mapCaption) {
        this._mapCaption = mapCaption;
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
