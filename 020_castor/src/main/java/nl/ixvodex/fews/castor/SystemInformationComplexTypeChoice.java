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

}
