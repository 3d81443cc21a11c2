package nl.ixvodex.fews.castor;

/**
 * Class DefaultModifierTimeComplexType.
 */
public class DefaultModifierTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeShiftComplexType _offset;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public DefaultModifierTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DefaultModifierTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'offset'.
     * 
     * @return the value of field 'Offset'.
     */
    public nl.ixvodex.fews.castor.TimeShiftComplexType getOffset(
    ) {
        return this._offset;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Sets the value of field 'offset'.
     * 
     * @param offset the value of field 'offset'.
     */
    public void setOffset(
            final nl.ixvodex.fews.castor.TimeShiftComplexType offset) {
        this._offset = offset;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
