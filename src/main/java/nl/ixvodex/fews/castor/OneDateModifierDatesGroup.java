package nl.ixvodex.fews.castor;

/**
 * Class OneDateModifierDatesGroup.
 */
public class OneDateModifierDatesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType _defaultTime;

    private nl.ixvodex.fews.castor.TimeShiftComplexType _offsetDefaultTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public OneDateModifierDatesGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.OneDateModifierDatesGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultTime'.
     * 
     * @return the value of field 'DefaultTime'.
     */
    public nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType getDefaultTime(
    ) {
        return this._defaultTime;
    }

    /**
     * Returns the value of field 'offsetDefaultTime'.
     * 
     * @return the value of field 'OffsetDefaultTime'.
     */
    public nl.ixvodex.fews.castor.TimeShiftComplexType getOffsetDefaultTime(
    ) {
        return this._offsetDefaultTime;
    }

    /**
     * Sets the value of field 'defaultTime'.
     * 
     * @param defaultTime the value of field 'defaultTime'.
     */
    public void setDefaultTime(
            final nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType defaultTime) {
        this._defaultTime = defaultTime;
    }

    /**
     * Sets the value of field 'offsetDefaultTime'.
     * 
     * @param offsetDefaultTime the value of field 'offsetDefaultTime'.
     */
    public void setOffsetDefaultTime(
            final nl.ixvodex.fews.castor.TimeShiftComplexType offsetDefaultTime) {
        this._offsetDefaultTime = offsetDefaultTime;
    }

}
