package nl.ixvodex.fews.castor;

/**
 * Class UserPeriodicOutputRangeComplexType.
 */
public class UserPeriodicOutputRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _lowerLimit;

    private float _upperLimit;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserPeriodicOutputRangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerLimit'.
     * 
     * @return the value of field 'LowerLimit'.
     */
    public float getLowerLimit(
    ) {
        return this._lowerLimit;
    }

    /**
     * Returns the value of field 'upperLimit'.
     * 
     * @return the value of field 'UpperLimit'.
     */
    public float getUpperLimit(
    ) {
        return this._upperLimit;
    }

    /**
     * Sets the value of field 'lowerLimit'.
     * 
     * @param lowerLimit the value of field 'lowerLimit'.
     */
    public void setLowerLimit(
            final float lowerLimit) {
        this._lowerLimit = lowerLimit;
    }

    /**
     * Sets the value of field 'upperLimit'.
     * 
     * @param upperLimit the value of field 'upperLimit'.
     */
    public void setUpperLimit(
            final float upperLimit) {
        this._upperLimit = upperLimit;
    }

}
