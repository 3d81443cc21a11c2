package nl.ixvodex.fews.castor;

/**
 * Class TimeUnitComplexType.
 */
public class TimeUnitComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _milliseconds;

    private nl.ixvodex.fews.castor.types.UnitEnumStringType _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeUnitComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeUnitComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'milliseconds'.
     * 
     * @return the value of field 'Milliseconds'.
     */
    public boolean getMilliseconds(
    ) {
        return this._milliseconds;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public nl.ixvodex.fews.castor.types.UnitEnumStringType getUnit(
    ) {
        return this._unit;
    }

}
