/*
 * Holds seventeen optional ensemble-statistic slots, each a nested object with its own getter and
 * setter. Eleven slots share StatisticsEnsembleComplexType, while count, eventProbability,
 * memberIndexOfMax, percentileExceedence, percentileNonExceedence and quartile each have their own
 * type. Every field is null after construction, and each setter replaces only its own field.
 * Nothing here keeps the slots mutually exclusive, so several may be non-null at once. Objects
 * passed in are stored by reference, not copied.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsembleChoiceComplexType.
 * 
 * Bound through StatisticsEnsembleChoiceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatisticsEnsembleChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _count.
     */
    private StatisticsEnsembleCountComplexType _count;

    /**
     * Field _eventProbability.
     */
    private StatisticsEnsembleEventProbabilityComplexType _eventProbability;

    /**
     * Field _kurtosis.
     */
    private StatisticsEnsembleComplexType _kurtosis;

    /**
     * Field _max.
     */
    private StatisticsEnsembleComplexType _max;

    /**
     * Field _mean.
     */
    private StatisticsEnsembleComplexType _mean;

    /**
     * Field _median.
     */
    private StatisticsEnsembleComplexType _median;

    /**
     * Field _memberIndexOfMax.
     */
    private StatisticsEnsembleMemberIndexOfMaxComplexType _memberIndexOfMax;

    /**
     * Field _min.
     */
    private StatisticsEnsembleComplexType _min;

    /**
     * Field _percentileExceedence.
     */
    private StatisticsEnsemblePercentileExceedenceComplexType _percentileExceedence;

    /**
     * Field _percentileNonExceedence.
     */
    private StatisticsEnsemblePercentileNonExceedenceComplexType _percentileNonExceedence;

    /**
     * Field _quartile.
     */
    private StatisticsEnsembleQuartileComplexType _quartile;

    /**
     * Field _rootMeanSquareError.
     */
    private StatisticsEnsembleComplexType _rootMeanSquareError;

    /**
     * Field _rsquared.
     */
    private StatisticsEnsembleComplexType _rsquared;

    /**
     * Field _skewness.
     */
    private StatisticsEnsembleComplexType _skewness;

    /**
     * Field _standardDeviation.
     */
    private StatisticsEnsembleComplexType _standardDeviation;

    /**
     * Field _sum.
     */
    private StatisticsEnsembleComplexType _sum;

    /**
     * Field _variance.
     */
    private StatisticsEnsembleComplexType _variance;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleChoiceComplexType() {
        // Only Object's constructor runs and no slot is initialised, so each getter returns null
        // until its setter is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public StatisticsEnsembleCountComplexType getCount() {
        // Returns the stored reference itself, so changes made to the returned object are seen
        // through this holder too.
        return this._count;
    }

    public StatisticsEnsembleEventProbabilityComplexType getEventProbability() {
        // eventProbability has its own type, so a StatisticsEnsembleComplexType cannot be stored
        // in this slot.
        return this._eventProbability;
    }

    public StatisticsEnsembleComplexType getKurtosis() {
        return this._kurtosis;
    }

    public StatisticsEnsembleComplexType getMax() {
        return this._max;
    }

    public StatisticsEnsembleComplexType getMean() {
        return this._mean;
    }

    public StatisticsEnsembleComplexType getMedian() {
        return this._median;
    }

    public StatisticsEnsembleMemberIndexOfMaxComplexType getMemberIndexOfMax() {
        // Unlike the shared-type slots, this one uses
        // StatisticsEnsembleMemberIndexOfMaxComplexType.
        return this._memberIndexOfMax;
    }

    public StatisticsEnsembleComplexType getMin() {
        return this._min;
    }

    public StatisticsEnsemblePercentileExceedenceComplexType getPercentileExceedence() {
        // The exceedence and non-exceedence slots are separate fields of separate types; reading
        // one says nothing about the other.
        return this._percentileExceedence;
    }

    public StatisticsEnsemblePercentileNonExceedenceComplexType getPercentileNonExceedence() {
        return this._percentileNonExceedence;
    }

    public StatisticsEnsembleQuartileComplexType getQuartile() {
        // The quartile slot has its own type, distinct from the one used by min, max and the other
        // shared slots.
        return this._quartile;
    }

    public StatisticsEnsembleComplexType getRootMeanSquareError() {
        // rootMeanSquareError, rsquared and the slots after them use the same
        // StatisticsEnsembleComplexType as min or mean, so one instance can be placed in several
        // slots at once.
        return this._rootMeanSquareError;
    }

    public StatisticsEnsembleComplexType getRsquared() {
        return this._rsquared;
    }

    public StatisticsEnsembleComplexType getSkewness() {
        return this._skewness;
    }

    public StatisticsEnsembleComplexType getStandardDeviation() {
        return this._standardDeviation;
    }

    public StatisticsEnsembleComplexType getSum() {
        return this._sum;
    }

    public StatisticsEnsembleComplexType getVariance() {
        return this._variance;
    }

    public void setCount(final StatisticsEnsembleCountComplexType count) {
        // Stores the argument as given; passing null empties the slot, and no other slot is
        // touched.
        this._count = count;
    }

    public void setEventProbability(final StatisticsEnsembleEventProbabilityComplexType eventProbability) {
        this._eventProbability = eventProbability;
    }

    public void setKurtosis(final StatisticsEnsembleComplexType kurtosis) {
        this._kurtosis = kurtosis;
    }

    public void setMax(final StatisticsEnsembleComplexType max) {
        this._max = max;
    }

    public void setMean(final StatisticsEnsembleComplexType mean) {
        this._mean = mean;
    }

    public void setMedian(final StatisticsEnsembleComplexType median) {
        this._median = median;
    }

    public void setMemberIndexOfMax(final StatisticsEnsembleMemberIndexOfMaxComplexType memberIndexOfMax) {
        this._memberIndexOfMax = memberIndexOfMax;
    }

    public void setMin(final StatisticsEnsembleComplexType min) {
        this._min = min;
    }

    public void setPercentileExceedence(final StatisticsEnsemblePercentileExceedenceComplexType percentileExceedence) {
        // Does not clear percentileNonExceedence, so both percentile slots can be set together.
        this._percentileExceedence = percentileExceedence;
    }

    public void setPercentileNonExceedence(final StatisticsEnsemblePercentileNonExceedenceComplexType percentileNonExceedence) {
        this._percentileNonExceedence = percentileNonExceedence;
    }

    public void setQuartile(final StatisticsEnsembleQuartileComplexType quartile) {
        // Replaces only the quartile slot; any previous object is simply dropped from this holder.
        this._quartile = quartile;
    }

    public void setRootMeanSquareError(final StatisticsEnsembleComplexType rootMeanSquareError) {
        // The same StatisticsEnsembleComplexType type is accepted here as in the other shared
        // slots, with no check of which statistic it was built for.
        this._rootMeanSquareError = rootMeanSquareError;
    }

    public void setRsquared(final StatisticsEnsembleComplexType rsquared) {
        this._rsquared = rsquared;
    }

    public void setSkewness(final StatisticsEnsembleComplexType skewness) {
        this._skewness = skewness;
    }

    public void setStandardDeviation(final StatisticsEnsembleComplexType standardDeviation) {
        this._standardDeviation = standardDeviation;
    }

    public void setSum(final StatisticsEnsembleComplexType sum) {
        this._sum = sum;
    }

    public void setVariance(final StatisticsEnsembleComplexType variance) {
        // Like the other setters, this neither copies nor validates its argument.
        this._variance = variance;
    }

}
