package nl.ixvodex.fews.castor;

/**
 * Class LinkPropertiesToDataComplexType.
 */
public class LinkPropertiesToDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LinkHeightToDataComplexType _height;

    private nl.ixvodex.fews.castor.LinkWidthToDataComplexType _width;

    private nl.ixvodex.fews.castor.LinkRotationToDataComplexType _rotation;


      //----------------/
     //- Constructors -/
    //----------------/

    public LinkPropertiesToDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'Height'.
     */
    public nl.ixvodex.fews.castor.LinkHeightToDataComplexType getHeight(
    ) {
        return this._height;
    }

    /**
     * Returns the value of field 'rotation'.
     * 
     * @return the value of field 'Rotation'.
     */
    public nl.ixvodex.fews.castor.LinkRotationToDataComplexType getRotation(
    ) {
        return this._rotation;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public nl.ixvodex.fews.castor.LinkWidthToDataComplexType getWidth(
    ) {
        return this._width;
    }

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(
            final nl.ixvodex.fews.castor.LinkHeightToDataComplexType height) {
        this._height = height;
    }

    /**
     * Sets the value of field 'rotation'.
     * 
     * @param rotation the value of field 'rotation'.
     */
    public void setRotation(
            final nl.ixvodex.fews.castor.LinkRotationToDataComplexType rotation) {
        this._rotation = rotation;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final nl.ixvodex.fews.castor.LinkWidthToDataComplexType width) {
        this._width = width;
    }

}
