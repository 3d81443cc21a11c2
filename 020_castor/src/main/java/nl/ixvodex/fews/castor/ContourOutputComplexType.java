package nl.ixvodex.fews.castor;

/**
 * Class ContourOutputComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ContourOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _filename.
     */
    private java.lang.String _filename;


      //----------------/
     //- Constructors -/
    //----------------/

    public ContourOutputComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getFilename() {
        return this._filename;
    }

}
