package nl.ixvodex.fews.castor;

/**
 * Class PCRasterModelFilesComplexTypeChoice.
 */
public class PCRasterModelFilesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _pcrasterModFile;

    private java.lang.String _pcrasterXMLFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterModelFilesComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PCRasterModelFilesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'pcrasterModFile'.
     * 
     * @return the value of field 'PcrasterModFile'.
     */
    public java.lang.String getPcrasterModFile(
    ) {
        return this._pcrasterModFile;
    }

    /**
     * Returns the value of field 'pcrasterXMLFile'.
     * 
     * @return the value of field 'PcrasterXMLFile'.
     */
    public java.lang.String getPcrasterXMLFile(
    ) {
        return this._pcrasterXMLFile;
    }

    /**
     * Sets the value of field 'pcrasterModFile'.
     * 
     * @param pcrasterModFile the value of field 'pcrasterModFile'.
     */
    public void setPcrasterModFile(
            final java.lang.String pcrasterModFile) {
        this._pcrasterModFile = pcrasterModFile;
    }

    /**
     * Sets the value of field 'pcrasterXMLFile'.
     * 
     * @param pcrasterXMLFile the value of field 'pcrasterXMLFile'.
     */
    public void setPcrasterXMLFile(
            final java.lang.String pcrasterXMLFile) {
        this._pcrasterXMLFile = pcrasterXMLFile;
    }

}
