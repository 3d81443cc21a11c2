package nl.ixvodex.fews.castor;

/**
 * Class FlagComplexType.
 */
public class FlagComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FlagComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValue(
    ) {
        this._hasValue= false;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue(
    ) {
        return this._value;
    }

    /**
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._hasValue;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
        this._hasValue = true;
    }

}
