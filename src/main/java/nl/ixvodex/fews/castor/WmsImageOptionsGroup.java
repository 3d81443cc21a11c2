package nl.ixvodex.fews.castor;

/**
 * Class WmsImageOptionsGroup.
 */
public class WmsImageOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.WmsImageFormatStringType _imageFormat;

    private boolean _transparent;

    /**
     * keeps track of state for field: _transparent
     */
    private boolean _has_transparent;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsImageOptionsGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsImageOptionsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTransparent(
    ) {
        this._has_transparent= false;
    }

    /**
     * Returns the value of field 'imageFormat'.
     * 
     * @return the value of field 'ImageFormat'.
     */
    public nl.ixvodex.fews.castor.types.WmsImageFormatStringType getImageFormat(
    ) {
        return this._imageFormat;
    }

    /**
     * Returns the value of field 'transparent'.
     * 
     * @return the value of field 'Transparent'.
     */
    public boolean getTransparent(
    ) {
        return this._transparent;
    }

    /**
     * Method hasTransparent.
     * 
     * @return true if at least one Transparent has been added
     */
    public boolean hasTransparent(
    ) {
        return this._has_transparent;
    }

    /**
     * Sets the value of field 'imageFormat'.
     * 
     * @param imageFormat the value of field 'imageFormat'.
     */
    public void setImageFormat(
            final nl.ixvodex.fews.castor.types.WmsImageFormatStringType imageFormat) {
        this._imageFormat = imageFormat;
    }

    /**
     * Sets the value of field 'transparent'.
     * 
     * @param transparent the value of field 'transparent'.
     */
    public void setTransparent(
            final boolean transparent) {
        this._transparent = transparent;
        this._has_transparent = true;
    }

}
