package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicChoiceComplexType.
 */
public class StatisticsPeriodicChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _mean;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _max;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _min;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _sum;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _median;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _standardDeviation;

    private nl.ixvodex.fews.castor.StatisticsPeriodicComplexType _variance;

    private nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType _quartile;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsPeriodicChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'mean'.
     * 
     * @return the value of field 'Mean'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getMean(
    ) {
        return this._mean;
    }

    /**
     * Sets the value of field 'mean'.
     * 
     * @param mean the value of field 'mean'.
     */
    public void setMean(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType mean) {
        this._mean = mean;
    }

    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getMax(
    ) {
        return this._max;
    }

    /**
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType max) {
        this._max = max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getMin(
    ) {
        return this._min;
    }

    /**
     * Sets the value of field 'min'.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType min) {
        this._min = min;
    }

    /**
     * Returns the value of field 'sum'.
     * 
     * @return the value of field 'Sum'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getSum(
    ) {
        return this._sum;
    }

    /**
     * Sets the value of field 'sum'.
     * 
     * @param sum the value of field 'sum'.
     */
    public void setSum(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType sum) {
        this._sum = sum;
    }

    /**
     * Returns the value of field 'median'.
     * 
     * @return the value of field 'Median'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getMedian(
    ) {
        return this._median;
    }

    /**
     * Sets the value of field 'median'.
     * 
     * @param median the value of field 'median'.
     */
    public void setMedian(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType median) {
        this._median = median;
    }

    /**
     * Returns the value of field 'standardDeviation'.
     * 
     * @return the value of field 'StandardDeviation'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getStandardDeviation(
    ) {
        return this._standardDeviation;
    }

    /**
     * Sets the value of field 'standardDeviation'.
     * 
     * @param standardDeviation the value of field 'standardDeviation'.
     */
    public void setStandardDeviation(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType standardDeviation) {
        this._standardDeviation = standardDeviation;
    }

    /**
     * Returns the value of field 'variance'.
     * 
     * @return the value of field 'Variance'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicComplexType getVariance(
    ) {
        return this._variance;
    }

    /**
     * Sets the value of field 'variance'.
     * 
     * @param variance the value of field 'variance'.
     */
    public void setVariance(
            final nl.ixvodex.fews.castor.StatisticsPeriodicComplexType variance) {
        this._variance = variance;
    }

    /**
     * Returns the value of field 'quartile'.
     * 
     * @return the value of field 'Quartile'.
     */
    public nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType getQuartile(
    ) {
        return this._quartile;
    }

    /**
     * Sets the value of field 'quartile'.
     * 
     * @param quartile the value of field 'quartile'.
     */
    public void setQuartile(
            final nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType quartile) {
        this._quartile = quartile;
    }

}
