package nl.ixvodex.fews.castor;

/**
 * Class ScaleRange.
 */
public class ScaleRange implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maxScale;

    private java.lang.String _minScale;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScaleRange() {
        super();
    } //-- nl.ixvodex.fews.castor.ScaleRange()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxScale'.
     * 
     * @return the value of field 'MaxScale'.
     */
    public java.lang.String getMaxScale(
    ) {
        return this._maxScale;
    }

    /**
     * Returns the value of field 'minScale'.
     * 
     * @return the value of field 'MinScale'.
     */
    public java.lang.String getMinScale(
    ) {
        return this._minScale;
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
     * Sets the value of field 'maxScale'.
     * 
     * @param maxScale the value of field 'maxScale'.
     */
    public void setMaxScale(
            final java.lang.String maxScale) {
        this._maxScale = maxScale;
    }

    /**
     * Sets the value of field 'minScale'.
     * 
     * @param minScale the value of field 'minScale'.
     */
    public void setMinScale(
            final java.lang.String minScale) {
        this._minScale = minScale;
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
