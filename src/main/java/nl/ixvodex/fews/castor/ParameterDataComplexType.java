package nl.ixvodex.fews.castor;

/**
 * Class ParameterDataComplexType.
 */
public class ParameterDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BooleanData _booleanData;

    private nl.ixvodex.fews.castor.DoubleData _doubleData;

    private nl.ixvodex.fews.castor.IntData _intData;

    private java.lang.String _stringData;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'booleanData'.
     * 
     * @return the value of field 'BooleanData'.
     */
    public nl.ixvodex.fews.castor.BooleanData getBooleanData(
    ) {
        return this._booleanData;
    }

    /**
     * Returns the value of field 'doubleData'.
     * 
     * @return the value of field 'DoubleData'.
     */
    public nl.ixvodex.fews.castor.DoubleData getDoubleData(
    ) {
        return this._doubleData;
    }

    /**
     * Returns the value of field 'intData'.
     * 
     * @return the value of field 'IntData'.
     */
    public nl.ixvodex.fews.castor.IntData getIntData(
    ) {
        return this._intData;
    }

    /**
     * Returns the value of field 'stringData'.
     * 
     * @return the value of field 'StringData'.
     */
    public java.lang.String getStringData(
    ) {
        return this._stringData;
    }

    /**
     * Sets the value of field 'booleanData'.
     * 
     * @param booleanData the value of field 'booleanData'.
     */
    public void setBooleanData(
            final nl.ixvodex.fews.castor.BooleanData booleanData) {
        this._booleanData = booleanData;
    }

    /**
     * Sets the value of field 'doubleData'.
     * 
     * @param doubleData the value of field 'doubleData'.
     */
    public void setDoubleData(
            final nl.ixvodex.fews.castor.DoubleData doubleData) {
        this._doubleData = doubleData;
    }

    /**
     * Sets the value of field 'intData'.
     * 
     * @param intData the value of field 'intData'.
     */
    public void setIntData(
            final nl.ixvodex.fews.castor.IntData intData) {
        this._intData = intData;
    }

    /**
     * Sets the value of field 'stringData'.
     * 
     * @param stringData the value of field 'stringData'.
     */
    public void setStringData(
            final java.lang.String stringData) {
        this._stringData = stringData;
    }

}
