package nl.ixvodex.fews.castor;

/**
 * Class PcrScriptComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class PcrScriptComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _pcrScriptFile.
     */
    private java.lang.String _pcrScriptFile;

    /**
     * Field _pcrScriptXMLFile.
     */
    private java.lang.String _pcrScriptXMLFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrScriptComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getPcrScriptFile() {
        return this._pcrScriptFile;
    }

    public java.lang.String getPcrScriptXMLFile() {
        return this._pcrScriptXMLFile;
    }

    public void setPcrScriptFile(final java.lang.String pcrScriptFile) {
        this._pcrScriptFile = pcrScriptFile;
    }

    public void setPcrScriptXMLFile(final java.lang.String pcrScriptXMLFile) {
        this._pcrScriptXMLFile = pcrScriptXMLFile;
    }

}
