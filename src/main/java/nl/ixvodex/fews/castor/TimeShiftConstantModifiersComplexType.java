package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftConstantModifiersComplexType.
 */
public class TimeShiftConstantModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType _timeShiftModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftConstantModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeShiftConstantModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeShiftModifier'.
     * 
     * @return the value of field 'TimeShiftModifier'.
     */
    public nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType getTimeShiftModifier(
    ) {
        return this._timeShiftModifier;
    }

    /**
     * Sets the value of field 'timeShiftModifier'.
     * 
     * @param timeShiftModifier the value of field 'timeShiftModifier'.
     */
    public void setTimeShiftModifier(
            final nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType timeShiftModifier) {
        this._timeShiftModifier = timeShiftModifier;
    }

}
