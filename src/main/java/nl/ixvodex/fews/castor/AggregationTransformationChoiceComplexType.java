package nl.ixvodex.fews.castor;

/**
 * Class AggregationTransformationChoiceComplexType.
 */
public class AggregationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AggregationAccumulativeComplexType _accumulative;

    private nl.ixvodex.fews.castor.AggregationInstantaneousComplexType _instantaneous;

    private nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType _instantaneousToMean;

    private nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType _meanToMean;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'accumulative'.
     * 
     * @return the value of field 'Accumulative'.
     */
    public nl.ixvodex.fews.castor.AggregationAccumulativeComplexType getAccumulative(
    ) {
        return this._accumulative;
    } //-- nl.ixvodex.fews.castor.AggregationAccumulativeComplexType getAccumulative() 

    /**
     * Sets the value of field 'accumulative'.
     * 
     * @param accumulative the value of field 'accumulative'.
     */
    public void setAccumulative(
            final nl.ixvodex.fews.castor.AggregationAccumulativeComplexType accumulative) {
        this._accumulative = accumulative;
    } //-- void setAccumulative(nl.ixvodex.fews.castor.AggregationAccumulativeComplexType) 

    /**
     * Returns the value of field 'instantaneous'.
     * 
     * @return the value of field 'Instantaneous'.
     */
    public nl.ixvodex.fews.castor.AggregationInstantaneousComplexType getInstantaneous(
    ) {
        return this._instantaneous;
    } //-- nl.ixvodex.fews.castor.AggregationInstantaneousComplexType getInstantaneous() 

    /**
     * Sets the value of field 'instantaneous'.
     * 
     * @param instantaneous the value of field 'instantaneous'.
     */
    public void setInstantaneous(
            final nl.ixvodex.fews.castor.AggregationInstantaneousComplexType instantaneous) {
        this._instantaneous = instantaneous;
    } //-- void setInstantaneous(nl.ixvodex.fews.castor.AggregationInstantaneousComplexType) 

    /**
     * Returns the value of field 'instantaneousToMean'.
     * 
     * @return the value of field 'InstantaneousToMean'.
     */
    public nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType getInstantaneousToMean(
    ) {
        return this._instantaneousToMean;
    } //-- nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType getInstantaneousToMean() 

    /**
     * Sets the value of field 'instantaneousToMean'.
     * 
     * @param instantaneousToMean the value of field 'instantaneousToMean'.
     */
    public void setInstantaneousToMean(
            final nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType instantaneousToMean) {
        this._instantaneousToMean = instantaneousToMean;
    } //-- void setInstantaneousToMean(nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType) 

    /**
     * Returns the value of field 'meanToMean'.
     * 
     * @return the value of field 'MeanToMean'.
     */
    public nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType getMeanToMean(
    ) {
        return this._meanToMean;
    } //-- nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType getMeanToMean() 

    /**
     * Sets the value of field 'meanToMean'.
     * 
     * @param meanToMean the value of field 'meanToMean'.
     */
    public void setMeanToMean(
            final nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType meanToMean) {
        this._meanToMean = meanToMean;
    } //-- void setMeanToMean(nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType) 

}
