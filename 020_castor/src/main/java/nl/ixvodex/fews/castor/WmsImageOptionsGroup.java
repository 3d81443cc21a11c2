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

}
