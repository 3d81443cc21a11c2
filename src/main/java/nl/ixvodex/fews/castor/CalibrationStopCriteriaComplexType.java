package nl.ixvodex.fews.castor;

/**
 * Class CalibrationStopCriteriaComplexType.
 */
public class CalibrationStopCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _maxIterations;

    /**
     * keeps track of state for field: _maxIterations
     */
    private boolean _hasMaxIterations;

    private float _minChangeinPerformance;

    /**
     * keeps track of state for field: _minChangeinPerformance
     */
    private boolean _hasMinChangeinPerformance;

    private float _minChangeinParameterVector;

    /**
     * keeps track of state for field: _minChangeinParameterVector
     */
    private boolean _hasMinChangeinParameterVector;


      //----------------/
     //- Constructors -/
    //----------------/

    public CalibrationStopCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CalibrationStopCriteriaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMaxIterations(
    ) {
        this._hasMaxIterations= false;
    }

    /**
     */
    public void deleteMinChangeinParameterVector(
    ) {
        this._hasMinChangeinParameterVector= false;
    }

    /**
     */
    public void deleteMinChangeinPerformance(
    ) {
        this._hasMinChangeinPerformance= false;
    }

    /**
     * Returns the value of field 'maxIterations'.
     * 
     * @return the value of field 'MaxIterations'.
     */
    public int getMaxIterations(
    ) {
        return this._maxIterations;
    }

    /**
     * Returns the value of field 'minChangeinParameterVector'.
     * 
     * @return the value of field 'MinChangeinParameterVector'.
     */
    public float getMinChangeinParameterVector(
    ) {
        return this._minChangeinParameterVector;
    }

    /**
     * Returns the value of field 'minChangeinPerformance'.
     * 
     * @return the value of field 'MinChangeinPerformance'.
     */
    public float getMinChangeinPerformance(
    ) {
        return this._minChangeinPerformance;
    }

    /**
     * Method hasMaxIterations.
     * 
     * @return true if at least one MaxIterations has been added
     */
    public boolean hasMaxIterations(
    ) {
        return this._hasMaxIterations;
    }

    /**
     * Method hasMinChangeinParameterVector.
     * 
     * @return true if at least one MinChangeinParameterVector has been added
     */
    public boolean hasMinChangeinParameterVector(
    ) {
        return this._hasMinChangeinParameterVector;
    }

    /**
     * Method hasMinChangeinPerformance.
     * 
     * @return true if at least one MinChangeinPerformance has been added
     */
    public boolean hasMinChangeinPerformance(
    ) {
        return this._hasMinChangeinPerformance;
    }

    /**
     * Sets the value of field 'maxIterations'.
     * 
     * @param maxIterations the value of field 'maxIterations'.
     */
    public void setMaxIterations(
            final int maxIterations) {
        this._maxIterations = maxIterations;
        this._hasMaxIterations = true;
    }

    /**
     * Sets the value of field 'minChangeinParameterVector'.
     * 
     * @param minChangeinParameterVector the value of field 'minChangeinParameterVector'.
     */
    public void setMinChangeinParameterVector(
            final float minChangeinParameterVector) {
        this._minChangeinParameterVector = minChangeinParameterVector;
        this._hasMinChangeinParameterVector = true;
    }

    /**
     * Sets the value of field 'minChangeinPerformance'.
     * 
     * @param minChangeinPerformance the value of field 'minChangeinPerformance'.
     */
    public void setMinChangeinPerformance(
            final float minChangeinPerformance) {
        this._minChangeinPerformance = minChangeinPerformance;
        this._hasMinChangeinPerformance = true;
    }

}
