package nl.ixvodex.fews.castor;

/**
 * Class PanelLayoutComplexTypeChoice.
 */
public class PanelLayoutComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem _panelLayoutComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public PanelLayoutComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panelLayoutComplexTypeChoiceItem'.
     * 
     * @return the value of field 'PanelLayoutComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem getPanelLayoutComplexTypeChoiceItem(
    ) {
        return this._panelLayoutComplexTypeChoiceItem;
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
     * Sets the value of field 'panelLayoutComplexTypeChoiceItem'.
     * 
     * @param panelLayoutComplexTypeChoiceItem the value of field 'panelLayoutComplexTypeChoiceItem'.
     */
    public void setPanelLayoutComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceItem panelLayoutComplexTypeChoiceItem) {
        this._panelLayoutComplexTypeChoiceItem = panelLayoutComplexTypeChoiceItem;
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
