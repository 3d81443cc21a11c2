package nl.ixvodex.fews.castor;

/**
 * Class AbstractattachmentType.
 */
public class AbstractattachmentType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _maxsize;

    private java.lang.String _filename;


      //----------------/
     //- Constructors -/
    //----------------/

    public AbstractattachmentType() {
        super();
    } //-- nl.ixvodex.fews.castor.AbstractattachmentType()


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
     * Returns the value of field 'maxsize'.
     * 
     * @return the value of field 'Maxsize'.
     */
    public int getMaxsize(
    ) {
        return this._maxsize;
    }

}
