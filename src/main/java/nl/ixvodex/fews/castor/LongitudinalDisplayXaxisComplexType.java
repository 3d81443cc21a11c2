package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayXaxisComplexType: the x axis (chainage) of a longitudinal display.
 */
public class LongitudinalDisplayXaxisComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType _units;


      //----------------/
     //- Constructors -/
    //----------------/

    public LongitudinalDisplayXaxisComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'units'.
     * 
     * @return the value of field 'Units'.
     */
    public nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType getUnits(
    ) {
        return this._units;
    }

    /**
     * Sets the value of field 'units'.
     * 
     * @param units the value of field 'units'.
     */
    public void setUnits(
            final nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType units) {
        this._units = units;
    }

}
