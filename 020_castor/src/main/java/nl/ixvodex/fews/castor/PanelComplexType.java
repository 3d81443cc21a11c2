package nl.ixvodex.fews.castor;

/**
 * Class PanelComplexType.
 */
public class PanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _panelId;

    private nl.ixvodex.fews.castor.PanelLayoutGroupComplexType _panelLayoutGroupComplexType;

    private nl.ixvodex.fews.castor.Position _position;


      //----------------/
     //- Constructors -/
    //----------------/

    public PanelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PanelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panelId'.
     * 
     * @return the value of field 'PanelId'.
     */
    public java.lang.String getPanelId(
    ) {
        return this._panelId;
    }

    /**
     * Returns the value of field 'panelLayoutGroupComplexType'.
     * 
     * @return the value of field 'PanelLayoutGroupComplexType'.
     */
    public nl.ixvodex.fews.castor.PanelLayoutGroupComplexType getPanelLayoutGroupComplexType(
    ) {
        return this._panelLayoutGroupComplexType;
    }

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public nl.ixvodex.fews.castor.Position getPosition(
    ) {
        return this._position;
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
     * Sets the value of field 'panelId'.
     * 
     * @param panelId the value of field 'panelId'.
     */
    public void setPanelId(
            final java.lang.String panelId) {
        this._panelId = panelId;
    }

    /**
     * Sets the value of field 'panelLayoutGroupComplexType'.
     * 
     * @param panelLayoutGroupComplexType the value of field 'panelLayoutGroupComplexType'.
     */
    public void setPanelLayoutGroupComplexType(
            final nl.ixvodex.fews.castor.PanelLayoutGroupComplexType panelLayoutGroupComplexType) {
        this._panelLayoutGroupComplexType = panelLayoutGroupComplexType;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final nl.ixvodex.fews.castor.Position position) {
        this._position = position;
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
