package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeCoefficientSetComplexType.
 */
public class AdjustQUsingMeanDailyDischargeCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _errorTolerance;

    /**
     * keeps track of state for field: _errorTolerance
     */
    private boolean _has_errorTolerance;

    private int _maxNumberOfIterations;

    /**
     * keeps track of state for field: _maxNumberOfIterations
     */
    private boolean _has_maxNumberOfIterations;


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
     * Method hasErrorTolerance.
     * 
     * @return true if at least one ErrorTolerance has been added
     */
    public boolean hasErrorTolerance(
    ) {
        return this._has_errorTolerance;
    }

    /**
     * Method hasMaxNumberOfIterations.
     * 
     * @return true if at least one MaxNumberOfIterations has been
     * added
     */
    public boolean hasMaxNumberOfIterations(
    ) {
        return this._has_maxNumberOfIterations;
    }

    /**
     * Sets the value of field 'errorTolerance'.
     * 
     * @param errorTolerance the value of field 'errorTolerance'.
     */
    public void setErrorTolerance(
            final float errorTolerance) {
        this._errorTolerance = errorTolerance;
        this._has_errorTolerance = true;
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
        this._has_maxNumberOfIterations = true;
    }

}
