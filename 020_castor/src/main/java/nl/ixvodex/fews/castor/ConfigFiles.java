package nl.ixvodex.fews.castor;

/**
 * Class ConfigFiles.
 */
public class ConfigFiles implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _hideModuleDataSetFilesPanel;

    private java.lang.String _hideModuleParameterFilesPanel;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFiles() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigFiles()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hideModuleDataSetFilesPanel'.
     * 
     * @return the value of field 'HideModuleDataSetFilesPanel'.
     */
    public java.lang.String getHideModuleDataSetFilesPanel(
    ) {
        return this._hideModuleDataSetFilesPanel;
    }

    /**
     * Returns the value of field 'hideModuleParameterFilesPanel'.
     * 
     * @return the value of field 'HideModuleParameterFilesPanel'.
     */
    public java.lang.String getHideModuleParameterFilesPanel(
    ) {
        return this._hideModuleParameterFilesPanel;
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
     * Sets the value of field 'hideModuleDataSetFilesPanel'.
     * 
     * @param hideModuleDataSetFilesPanel the value of field 'hideModuleDataSetFilesPanel'.
     */
    public void setHideModuleDataSetFilesPanel(
            final java.lang.String hideModuleDataSetFilesPanel) {
        this._hideModuleDataSetFilesPanel = hideModuleDataSetFilesPanel;
    }

    /**
     * Sets the value of field 'hideModuleParameterFilesPanel'.
     * 
     * @param hideModuleParameterFilesPanel the value of field 'hideModuleParameterFilesPanel'.
     */
    public void setHideModuleParameterFilesPanel(
            final java.lang.String hideModuleParameterFilesPanel) {
        this._hideModuleParameterFilesPanel = hideModuleParameterFilesPanel;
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
