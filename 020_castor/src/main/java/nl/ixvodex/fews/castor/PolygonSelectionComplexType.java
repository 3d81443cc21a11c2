package nl.ixvodex.fews.castor;

/**
 * Class PolygonSelectionComplexType.
 */
public class PolygonSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaSelectionShapeFileBase64;


      //----------------/
     //- Constructors -/
    //----------------/

    public PolygonSelectionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PolygonSelectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaSelectionShapeFileBase64'.
     * 
     * @return the value of field 'AreaSelectionShapeFileBase64'.
     */
    public java.lang.String getAreaSelectionShapeFileBase64(
    ) {
        return this._areaSelectionShapeFileBase64;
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
     * Sets the value of field 'areaSelectionShapeFileBase64'.
     * 
     * @param areaSelectionShapeFileBase64 the value of field 'areaSelectionShapeFileBase64'.
     */
    public void setAreaSelectionShapeFileBase64(
            final java.lang.String areaSelectionShapeFileBase64) {
        this._areaSelectionShapeFileBase64 = areaSelectionShapeFileBase64;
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
