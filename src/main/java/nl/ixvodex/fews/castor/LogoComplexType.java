package nl.ixvodex.fews.castor;

/**
 * Class LogoComplexType.
 */
public class LogoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.PositioningEnumStringType _position;

    private java.lang.String _imageFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogoComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LogoComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'imageFile'.
     * 
     * @return the value of field 'ImageFile'.
     */
    public java.lang.String getImageFile(
    ) {
        return this._imageFile;
    }

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public nl.ixvodex.fews.castor.types.PositioningEnumStringType getPosition(
    ) {
        return this._position;
    }

    /**
     * Sets the value of field 'imageFile'.
     * 
     * @param imageFile the value of field 'imageFile'.
     */
    public void setImageFile(
            final java.lang.String imageFile) {
        this._imageFile = imageFile;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final nl.ixvodex.fews.castor.types.PositioningEnumStringType position) {
        this._position = position;
    }

}
