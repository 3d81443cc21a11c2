package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftConstantComplexTypeSequence.
 */
public class TimeShiftConstantComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _direction;

    private int _numberOfTimeSteps;

    /**
     * keeps track of state for field: _numberOfTimeSteps
     */
    private boolean _has_numberOfTimeSteps;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftConstantComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeShiftConstantComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteNumberOfTimeSteps(
    ) {
        this._has_numberOfTimeSteps= false;
    }

    /**
     * Returns the value of field 'direction'.
     * 
     * @return the value of field 'Direction'.
     */
    public java.lang.String getDirection(
    ) {
        return this._direction;
    }

    /**
     * Returns the value of field 'numberOfTimeSteps'.
     * 
     * @return the value of field 'NumberOfTimeSteps'.
     */
    public int getNumberOfTimeSteps(
    ) {
        return this._numberOfTimeSteps;
    }

    /**
     * Method hasNumberOfTimeSteps.
     * 
     * @return true if at least one NumberOfTimeSteps has been added
     */
    public boolean hasNumberOfTimeSteps(
    ) {
        return this._has_numberOfTimeSteps;
    }

    /**
     * Sets the value of field 'direction'.
     * 
     * @param direction the value of field 'direction'.
     */
    public void setDirection(
            final java.lang.String direction) {
        this._direction = direction;
    }

    /**
     * Sets the value of field 'numberOfTimeSteps'.
     * 
     * @param numberOfTimeSteps the value of field 'numberOfTimeSteps'.
     */
    public void setNumberOfTimeSteps(
            final int numberOfTimeSteps) {
        this._numberOfTimeSteps = numberOfTimeSteps;
        this._has_numberOfTimeSteps = true;
    }

}
