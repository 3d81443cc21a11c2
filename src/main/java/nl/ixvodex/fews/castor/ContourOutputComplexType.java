package nl.ixvodex.fews.castor;

/**
 * Class ContourOutputComplexType.
 */
public class ContourOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filename;


      //----------------/
     //- Constructors -/
    //----------------/

    public ContourOutputComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ContourOutputComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filename'.
     * 
     * @return the value of field 'Filename'.
     */
    public java.lang.String getFilename(
    ) {
        return this._filename;
    }

    /**
     * Sets the value of field 'filename'.
     * 
     * @param filename the value of field 'filename'.
     */
    public void setFilename(
            final java.lang.String filename) {
        this._filename = filename;
    }

}
