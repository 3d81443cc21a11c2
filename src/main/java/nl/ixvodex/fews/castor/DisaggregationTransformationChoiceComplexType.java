/*
 * Holds one slot for each of eight disaggregation variants: accumulative, accumulative reference
 * pattern, constant, instantaneous, mean to instantaneous, mean to mean, weights and closest
 * timestep. Each slot is a plain reference with its own getter and setter. A new instance has
 * every slot null. Each setter assigns only its own field and leaves the other seven as they are,
 * so the class itself does not check how many slots are filled. A caller finds the variant in use
 * by testing the getters for null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationTransformationChoiceComplexType.
 * 
 * Bound through DisaggregationTransformationChoiceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DisaggregationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _accumulative.
     */
    private DisaggregationAccumulativeComplexType _accumulative;

    /**
     * Field _accumulativeReferencePattern.
     */
    private DisaggregationAccumulativeReferencePatternComplexType _accumulativeReferencePattern;

    /**
     * Field _constant.
     */
    private DisaggregationConstantComplexType _constant;

    /**
     * Field _instantaneous.
     */
    private DisaggregationInstantaneousComplexType _instantaneous;

    /**
     * Field _meanToInstantaneous.
     */
    private DisaggregationMeanToInstantaneousComplexType _meanToInstantaneous;

    /**
     * Field _meanToMean.
     */
    private DisaggregationMeanToMeanComplexType _meanToMean;

    /**
     * Field _weights.
     */
    private DisaggregationWeightsComplexType _weights;

    /**
     * Field _closestTimestep.
     */
    private DisaggregationClosestTimestepComplexType _closestTimestep;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationTransformationChoiceComplexType() {
        // Only the Object constructor runs and no field is initialised, so every getter returns
        // null until its setter has been called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DisaggregationAccumulativeComplexType getAccumulative() {
        // Returns the stored reference itself, not a copy, so changes made through the returned
        // object show in this holder too.
        return this._accumulative;
    }

    public DisaggregationAccumulativeReferencePatternComplexType getAccumulativeReferencePattern() {
        return this._accumulativeReferencePattern;
    }

    public DisaggregationClosestTimestepComplexType getClosestTimestep() {
        return this._closestTimestep;
    }

    public DisaggregationConstantComplexType getConstant() {
        return this._constant;
    }

    public DisaggregationInstantaneousComplexType getInstantaneous() {
        return this._instantaneous;
    }

    public DisaggregationMeanToInstantaneousComplexType getMeanToInstantaneous() {
        return this._meanToInstantaneous;
    }

    public DisaggregationMeanToMeanComplexType getMeanToMean() {
        return this._meanToMean;
    }

    public DisaggregationWeightsComplexType getWeights() {
        return this._weights;
    }

    /**
     * Accepts null, which clears this slot. No other slot is touched, so switching to another
     * variant means clearing the previous slot as well.
     */
    public void setAccumulative(final DisaggregationAccumulativeComplexType accumulative) {
        this._accumulative = accumulative;
    }

    public void setAccumulativeReferencePattern(final DisaggregationAccumulativeReferencePatternComplexType accumulativeReferencePattern) {
        this._accumulativeReferencePattern = accumulativeReferencePattern;
    }

    /**
     * Stores the reference as given, with no copy and no null check.
     */
    public void setClosestTimestep(final DisaggregationClosestTimestepComplexType closestTimestep) {
        this._closestTimestep = closestTimestep;
    }

    public void setConstant(final DisaggregationConstantComplexType constant) {
        this._constant = constant;
    }

    public void setInstantaneous(final DisaggregationInstantaneousComplexType instantaneous) {
        this._instantaneous = instantaneous;
    }

    public void setMeanToInstantaneous(final DisaggregationMeanToInstantaneousComplexType meanToInstantaneous) {
        this._meanToInstantaneous = meanToInstantaneous;
    }

    public void setMeanToMean(final DisaggregationMeanToMeanComplexType meanToMean) {
        this._meanToMean = meanToMean;
    }

    /**
     * Stores the weights object by reference, so later addWeight calls on it are visible through
     * getWeights.
     */
    public void setWeights(final DisaggregationWeightsComplexType weights) {
        this._weights = weights;
    }

}
