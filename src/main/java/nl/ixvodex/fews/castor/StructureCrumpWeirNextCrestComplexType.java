package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirNextCrestComplexType.
 */
public class StructureCrumpWeirNextCrestComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _relativeLevel;

    private float _width;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirNextCrestComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativeLevel'.
     * 
     * @return the value of field 'RelativeLevel'.
     */
    public float getRelativeLevel(
    ) {
        return this._relativeLevel;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public float getWidth(
    ) {
        return this._width;
    }

    /**
     * Sets the value of field 'relativeLevel'.
     * 
     * @param relativeLevel the value of field 'relativeLevel'.
     */
    public void setRelativeLevel(
            final float relativeLevel) {
        this._relativeLevel = relativeLevel;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final float width) {
        this._width = width;
    }

}
