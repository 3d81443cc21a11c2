package nl.ixvodex.fews.castor;

/**
 * Class SystemInformationComplexTypeChoice.
 */
public class SystemInformationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _systemHelpFile;

    private java.lang.String _systemHelpUrl;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemInformationComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SystemInformationComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'systemHelpFile'.
     * 
     * @return the value of field 'SystemHelpFile'.
     */
    public java.lang.String getSystemHelpFile(
    ) {
        return this._systemHelpFile;
    }

    /**
     * Returns the value of field 'systemHelpUrl'.
     * 
     * @return the value of field 'SystemHelpUrl'.
     */
    public java.lang.String getSystemHelpUrl(
    ) {
        return this._systemHelpUrl;
    }

    /**
     * Sets the value of field 'systemHelpFile'.
     * 
     * @param systemHelpFile the value of field 'systemHelpFile'.
     */
    public void setSystemHelpFile(
            final java.lang.String systemHelpFile) {
        this._systemHelpFile = systemHelpFile;
    }

    /**
     * Sets the value of field 'systemHelpUrl'.
     * 
     * @param systemHelpUrl the value of field 'systemHelpUrl'.
     */
    public void setSystemHelpUrl(
            final java.lang.String systemHelpUrl) {
        this._systemHelpUrl = systemHelpUrl;
    }

}
