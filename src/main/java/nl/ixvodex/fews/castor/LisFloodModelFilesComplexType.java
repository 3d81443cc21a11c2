package nl.ixvodex.fews.castor;

/**
 * Class LisFloodModelFilesComplexType.
 */
public class LisFloodModelFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _lisFloodModFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public LisFloodModelFilesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LisFloodModelFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lisFloodModFile'.
     * 
     * @return the value of field 'LisFloodModFile'.
     */
    public java.lang.String getLisFloodModFile(
    ) {
        return this._lisFloodModFile;
    }

    /**
     * Sets the value of field 'lisFloodModFile'.
     * 
     * @param lisFloodModFile the value of field 'lisFloodModFile'.
     */
    public void setLisFloodModFile(
            final java.lang.String lisFloodModFile) {
        this._lisFloodModFile = lisFloodModFile;
    }

}
