package nl.ixvodex.fews.castor;

/**
 * Class EnterValueComplexType.
 */
public class EnterValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _hasMin;

    private float _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _hasMax;

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnterValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnterValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public float getMax(
    ) {
        return this._max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public float getMin(
    ) {
        return this._min;
    }

    /**
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexType getVariable(
    ) {
        return this._variable;
    }

    /**
     * Method hasMax.
     * 
     * @return true if at least one Max has been added
     */
    public boolean hasMax(
    ) {
        return this._hasMax;
    }

    /**
     * Method hasMin.
     * 
     * @return true if at least one Min has been added
     */
    public boolean hasMin(
    ) {
        return this._hasMin;
    }

}
