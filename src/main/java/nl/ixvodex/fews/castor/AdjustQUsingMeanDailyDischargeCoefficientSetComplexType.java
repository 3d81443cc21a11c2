package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeCoefficientSetComplexType.
 */
public class AdjustQUsingMeanDailyDischargeCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _errorTolerance;

    private int _maxNumberOfIterations;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'errorTolerance'.
     * 
     * @return the value of field 'ErrorTolerance'.
     */
    public float getErrorTolerance(
    ) {
        return this._errorTolerance;
    }

    /**
     * Returns the value of field 'maxNumberOfIterations'.
     * 
     * @return the value of field 'MaxNumberOfIterations'.
     */
    public int getMaxNumberOfIterations(
    ) {
        return this._maxNumberOfIterations;
    }

    /**
     * Sets the value of field 'errorTolerance'.
     * 
     * @param errorTolerance the value of field 'errorTolerance'.
     */
    public void setErrorTolerance(
            final float errorTolerance) {
        this._errorTolerance = errorTolerance;
    }

    /**
     * Sets the value of field 'maxNumberOfIterations'.
     * 
     * @param maxNumberOfIterations the value of field
     * 'maxNumberOfIterations'.
     */
    public void setMaxNumberOfIterations(
            final int maxNumberOfIterations) {
        this._maxNumberOfIterations = maxNumberOfIterations;
    }

}
