package nl.ixvodex.fews.castor;

/**
 * Class GridFileOutputComplexType.
 */
public class GridFileOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filename;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFileOutputComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridFileOutputComplexType()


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

}
