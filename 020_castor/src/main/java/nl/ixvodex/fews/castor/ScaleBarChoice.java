package nl.ixvodex.fews.castor;

/**
 * Class ScaleBarChoice.
 */
public class ScaleBarChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScaleBar _scaleBar;

    private boolean _scaleBarVisible;

    /**
     * keeps track of state for field: _scaleBarVisible
     */
    private boolean _has_scaleBarVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScaleBarChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ScaleBarChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteScaleBarVisible(
    ) {
        this._has_scaleBarVisible= false;
    }

    /**
     * Returns the value of field 'scaleBar'.
     * 
     * @return the value of field 'ScaleBar'.
     */
    public nl.ixvodex.fews.castor.ScaleBar getScaleBar(
    ) {
        return this._scaleBar;
    }

    /**
     * Returns the value of field 'scaleBarVisible'.
     * 
     * @return the value of field 'ScaleBarVisible'.
     */
    public boolean getScaleBarVisible(
    ) {
        return this._scaleBarVisible;
    }

    /**
     * Method hasScaleBarVisible.
     * 
     * @return true if at least one ScaleBarVisible has been added
     */
    public boolean hasScaleBarVisible(
    ) {
        return this._has_scaleBarVisible;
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
     * Sets the value of field 'scaleBar'.
     * 
     * @param scaleBar the value of field 'scaleBar'.
     */
    public void setScaleBar(
            final nl.ixvodex.fews.castor.ScaleBar scaleBar) {
        this._scaleBar = scaleBar;
    }

    /**
     * Sets the value of field 'scaleBarVisible'.
     * 
     * @param scaleBarVisible the value of field 'scaleBarVisible'.
     */
    public void setScaleBarVisible(
            final boolean scaleBarVisible) {
        this._scaleBarVisible = scaleBarVisible;
        this._has_scaleBarVisible = true;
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
