package nl.ixvodex.fews.castor;

/**
 * Class MarkerElementsChoice.
 */
public class MarkerElementsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

    private java.lang.String _markerText;


      //----------------/
     //- Constructors -/
    //----------------/

    public MarkerElementsChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MarkerElementsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'markerStyle'.
     * 
     * @return the value of field 'MarkerStyle'.
     */
    public nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle(
    ) {
        return this._markerStyle;
    }

    /**
     * Returns the value of field 'markerText'.
     * 
     * @return the value of field 'MarkerText'.
     */
    public java.lang.String getMarkerText(
    ) {
        return this._markerText;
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
     * Sets the value of field 'markerStyle'.
     * 
     * @param markerStyle the value of field 'markerStyle'.
     */
    public void setMarkerStyle(
            final nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType markerStyle) {
        this._markerStyle = markerStyle;
    }

    /**
     * Sets the value of field 'markerText'.
     * 
     * @param markerText the value of field 'markerText'.
     */
    public void setMarkerText(
            final java.lang.String markerText) {
        this._markerText = markerText;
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
