package nl.ixvodex.fews.castor;

/**
 * Class IncrementYValueComplexType.
 */
public class IncrementYValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private float _increment;

    /**
     * keeps track of state for field: _increment
     */
    private boolean _hasIncrement;


      //----------------/
     //- Constructors -/
    //----------------/

    public IncrementYValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IncrementYValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIncrement(
    ) {
        this._hasIncrement= false;
    }

    /**
     * Returns the value of field 'increment'.
     * 
     * @return the value of field 'Increment'.
     */
    public float getIncrement(
    ) {
        return this._increment;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Method hasIncrement.
     * 
     * @return true if at least one Increment has been added
     */
    public boolean hasIncrement(
    ) {
        return this._hasIncrement;
    }

    /**
     * Sets the value of field 'increment'.
     * 
     * @param increment the value of field 'increment'.
     */
    public void setIncrement(
            final float increment) {
        this._increment = increment;
        this._hasIncrement = true;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
