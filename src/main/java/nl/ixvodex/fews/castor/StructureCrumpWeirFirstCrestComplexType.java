package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirFirstCrestComplexType.
 */
public class StructureCrumpWeirFirstCrestComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _relativeLevel;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirFirstCrestComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType()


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
     * Sets the value of field 'relativeLevel'.
     * 
     * @param relativeLevel the value of field 'relativeLevel'.
     */
    public void setRelativeLevel(
            final float relativeLevel) {
        this._relativeLevel = relativeLevel;
    }

}
