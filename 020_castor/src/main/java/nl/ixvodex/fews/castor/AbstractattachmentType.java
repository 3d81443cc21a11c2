package nl.ixvodex.fews.castor;

/**
 * Class AbstractattachmentType.
 */
public class AbstractattachmentType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _maxsize;

    /**
     * keeps track of state for field: _maxsize
     */
    private boolean _hasMaxsize;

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
     */
    public void deleteMaxsize(
    ) {
        this._hasMaxsize= false;
    }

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

    /**
     * Method hasMaxsize.
     * 
     * @return true if at least one Maxsize has been added
     */
    public boolean hasMaxsize(
    ) {
        return this._hasMaxsize;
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

    /**
     * Sets the value of field 'maxsize'.
     * 
     * @param maxsize the value of field 'maxsize'.
     */
    public void setMaxsize(
            final int maxsize) {
        this._maxsize = maxsize;
        this._hasMaxsize = true;
    }

}
