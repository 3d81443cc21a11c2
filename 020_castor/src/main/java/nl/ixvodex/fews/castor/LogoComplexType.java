package nl.ixvodex.fews.castor;

/**
 * Class LogoComplexType.
 */
public class LogoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.PositioningEnumStringType _position;

    private int _imageFile;

    /**
     * keeps track of state for field: _imageFile
     */
    private boolean _hasImageFile;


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
     */
    public void deleteImageFile(
    ) {
        this._hasImageFile= false;
    }

    /**
     * Returns the value of field 'imageFile'.
     * 
     * @return the value of field 'ImageFile'.
     */
    public int getImageFile(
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
     * Method hasImageFile.
     * 
     * @return true if at least one ImageFile has been added
     */
    public boolean hasImageFile(
    ) {
        return this._hasImageFile;
    }

    /**
     * Sets the value of field 'imageFile'.
     * 
     * @param imageFile the value of field 'imageFile'.
     */
    public void setImageFile(
            final int imageFile) {
        this._imageFile = imageFile;
        this._hasImageFile = true;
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
