/*
 * Holds one optional slot for each of sixteen summary statistics. Five slots have their own types
 * (count, count flags, percentile exceedence, percentile non-exceedence and quartile). The other
 * eleven, kurtosis, max, mean, median, min, root mean square error, r-squared, skewness, standard
 * deviation, sum and variance, share StatisticsSummaryComplexType, so the field an object sits in
 * is the only thing telling which statistic it configures. Each setter writes only its own field,
 * so setting one slot never clears another and several slots can be non-null at the same time.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSummaryChoiceComplexType.
 * 
 * Bound through StatisticsSummaryChoiceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatisticsSummaryChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _count.
     */
    private StatisticsSummaryCountComplexType _count;

    /**
     * Field _countFlags.
     */
    private StatisticsSummaryCountFlagsComplexType _countFlags;

    /**
     * Field _kurtosis.
     */
    private StatisticsSummaryComplexType _kurtosis;

    /**
     * Field _max.
     */
    private StatisticsSummaryComplexType _max;

    /**
     * Field _mean.
     */
    private StatisticsSummaryComplexType _mean;

    /**
     * Field _median.
     */
    private StatisticsSummaryComplexType _median;

    /**
     * Field _min.
     */
    private StatisticsSummaryComplexType _min;

    /**
     * Field _percentileExceedence.
     */
    private StatisticsSummaryPercentileExceedenceComplexType _percentileExceedence;

    /**
     * Field _percentileNonExceedence.
     */
    private StatisticsSummaryPercentileNonExceedenceComplexType _percentileNonExceedence;

    /**
     * Field _quartile.
     */
    private StatisticsSummaryQuartileComplexType _quartile;

    /**
     * Field _rootMeanSquareError.
     */
    private StatisticsSummaryComplexType _rootMeanSquareError;

    /**
     * Field _rsquared.
     */
    private StatisticsSummaryComplexType _rsquared;

    /**
     * Field _skewness.
     */
    private StatisticsSummaryComplexType _skewness;

    /**
     * Field _standardDeviation.
     */
    private StatisticsSummaryComplexType _standardDeviation;

    /**
     * Field _sum.
     */
    private StatisticsSummaryComplexType _sum;

    /**
     * Field _variance.
     */
    private StatisticsSummaryComplexType _variance;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryChoiceComplexType() {
        // Runs only the implicit Object constructor, so all sixteen slots start out null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public StatisticsSummaryCountComplexType getCount() {
        // Returns the stored reference itself; changes made through it are visible to every other
        // holder of the same object.
        return this._count;
    }

    /**
     * Its type is separate from the plain count slot, so the two can be set independently and both
     * can be present.
     */
    public StatisticsSummaryCountFlagsComplexType getCountFlags() {
        return this._countFlags;
    }

    /**
     * Callers must read the slot, not the object's type, to learn the statistic, because ten other
     * getters return the same type.
     */
    public StatisticsSummaryComplexType getKurtosis() {
        return this._kurtosis;
    }

    public StatisticsSummaryComplexType getMax() {
        return this._max;
    }

    public StatisticsSummaryComplexType getMean() {
        return this._mean;
    }

    public StatisticsSummaryComplexType getMedian() {
        return this._median;
    }

    public StatisticsSummaryComplexType getMin() {
        return this._min;
    }

    /**
     * Returns null until setPercentileExceedence has been called with a non-null value.
     */
    public StatisticsSummaryPercentileExceedenceComplexType getPercentileExceedence() {
        return this._percentileExceedence;
    }

    public StatisticsSummaryPercentileNonExceedenceComplexType getPercentileNonExceedence() {
        return this._percentileNonExceedence;
    }

    /**
     * Returns null until setQuartile has been called with a non-null value.
     */
    public StatisticsSummaryQuartileComplexType getQuartile() {
        return this._quartile;
    }

    /**
     * Shares its return type with the other ten StatisticsSummaryComplexType slots.
     */
    public StatisticsSummaryComplexType getRootMeanSquareError() {
        return this._rootMeanSquareError;
    }

    public StatisticsSummaryComplexType getRsquared() {
        return this._rsquared;
    }

    public StatisticsSummaryComplexType getSkewness() {
        return this._skewness;
    }

    public StatisticsSummaryComplexType getStandardDeviation() {
        return this._standardDeviation;
    }

    public StatisticsSummaryComplexType getSum() {
        return this._sum;
    }

    public StatisticsSummaryComplexType getVariance() {
        return this._variance;
    }

    /**
     * Writes only the count slot; the other fifteen fields keep whatever they held.
     */
    public void setCount(final StatisticsSummaryCountComplexType count) {
        this._count = count;
    }

    /**
     * Replaces any earlier count-flags object; passing null empties the slot again.
     */
    public void setCountFlags(final StatisticsSummaryCountFlagsComplexType countFlags) {
        this._countFlags = countFlags;
    }

    /**
     * No copy is taken; if the same instance is also given to, say, setMean, then getKurtosis and
     * getMean both return that one object, and a change made through either is seen by both.
     */
    public void setKurtosis(final StatisticsSummaryComplexType kurtosis) {
        this._kurtosis = kurtosis;
    }

    public void setMax(final StatisticsSummaryComplexType max) {
        this._max = max;
    }

    /**
     * Writes only the mean slot; setting the median or max slot afterwards leaves this one as it
     * is.
     */
    public void setMean(final StatisticsSummaryComplexType mean) {
        this._mean = mean;
    }

    public void setMedian(final StatisticsSummaryComplexType median) {
        this._median = median;
    }

    public void setMin(final StatisticsSummaryComplexType min) {
        this._min = min;
    }

    /**
     * Stores the reference unchanged, with no null check and no check on what the object holds.
     */
    public void setPercentileExceedence(final StatisticsSummaryPercentileExceedenceComplexType percentileExceedence) {
        this._percentileExceedence = percentileExceedence;
    }

    public void setPercentileNonExceedence(final StatisticsSummaryPercentileNonExceedenceComplexType percentileNonExceedence) {
        this._percentileNonExceedence = percentileNonExceedence;
    }

    public void setQuartile(final StatisticsSummaryQuartileComplexType quartile) {
        this._quartile = quartile;
    }

    /**
     * Writes only the root-mean-square-error slot; a null argument clears it.
     */
    public void setRootMeanSquareError(final StatisticsSummaryComplexType rootMeanSquareError) {
        this._rootMeanSquareError = rootMeanSquareError;
    }

    public void setRsquared(final StatisticsSummaryComplexType rsquared) {
        this._rsquared = rsquared;
    }

    public void setSkewness(final StatisticsSummaryComplexType skewness) {
        this._skewness = skewness;
    }

    public void setStandardDeviation(final StatisticsSummaryComplexType standardDeviation) {
        this._standardDeviation = standardDeviation;
    }

    /**
     * Stores the reference unchanged; passing null empties the sum slot.
     */
    public void setSum(final StatisticsSummaryComplexType sum) {
        this._sum = sum;
    }

    /**
     * The last of the sixteen setters; like the others, it neither checks its argument nor touches
     * any other slot.
     */
    public void setVariance(final StatisticsSummaryComplexType variance) {
        this._variance = variance;
    }

}
