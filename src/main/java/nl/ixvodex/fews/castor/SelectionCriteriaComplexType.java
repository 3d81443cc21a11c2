package nl.ixvodex.fews.castor;

/**
 * Class SelectionCriteriaComplexType.
 */
public class SelectionCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SelectionPeriodComplexType _period;

    private nl.ixvodex.fews.castor.SelectionTagsComplexType _tags;

    private nl.ixvodex.fews.castor.SelectionThresholdComplexType _thresholds;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _travelTimes;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionCriteriaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'period'.
     * 
     * @return the value of field 'Period'.
     */
    public nl.ixvodex.fews.castor.SelectionPeriodComplexType getPeriod(
    ) {
        return this._period;
    }

    /**
     * Returns the value of field 'tags'.
     * 
     * @return the value of field 'Tags'.
     */
    public nl.ixvodex.fews.castor.SelectionTagsComplexType getTags(
    ) {
        return this._tags;
    }

    /**
     * Returns the value of field 'thresholds'.
     * 
     * @return the value of field 'Thresholds'.
     */
    public nl.ixvodex.fews.castor.SelectionThresholdComplexType getThresholds(
    ) {
        return this._thresholds;
    }

    /**
     * Returns the value of field 'travelTimes'.
     * 
     * @return the value of field 'TravelTimes'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getTravelTimes(
    ) {
        return this._travelTimes;
    }

    /**
     * Sets the value of field 'period'.
     * 
     * @param period the value of field 'period'.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.SelectionPeriodComplexType period) {
        this._period = period;
    }

    /**
     * Sets the value of field 'tags'.
     * 
     * @param tags the value of field 'tags'.
     */
    public void setTags(
            final nl.ixvodex.fews.castor.SelectionTagsComplexType tags) {
        this._tags = tags;
    }

    /**
     * Sets the value of field 'thresholds'.
     * 
     * @param thresholds the value of field 'thresholds'.
     */
    public void setThresholds(
            final nl.ixvodex.fews.castor.SelectionThresholdComplexType thresholds) {
        this._thresholds = thresholds;
    }

    /**
     * Sets the value of field 'travelTimes'.
     * 
     * @param travelTimes the value of field 'travelTimes'.
     */
    public void setTravelTimes(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType travelTimes) {
        this._travelTimes = travelTimes;
    }

}
