package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSameAttributeValueCountThresholdCrossingsComplexType.
 */
public class StatisticsSameAttributeValueCountThresholdCrossingsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FilterAttributeComplexType _filterAttribute;

    private java.lang.String _matchingAttributeId;

    private java.lang.String _thresholdValueAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSameAttributeValueCountThresholdCrossingsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsSameAttributeValueCountThresholdCrossingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterAttribute'.
     * 
     * @return the value of field 'FilterAttribute'.
     */
    public nl.ixvodex.fews.castor.FilterAttributeComplexType getFilterAttribute(
    ) {
        return this._filterAttribute;
    }

    /**
     * Returns the value of field 'matchingAttributeId'.
     * 
     * @return the value of field 'MatchingAttributeId'.
     */
    public java.lang.String getMatchingAttributeId(
    ) {
        return this._matchingAttributeId;
    }

    /**
     * Returns the value of field 'thresholdValueAttributeId'.
     * 
     * @return the value of field 'ThresholdValueAttributeId'.
     */
    public java.lang.String getThresholdValueAttributeId(
    ) {
        return this._thresholdValueAttributeId;
    }

    /**
     * Sets the value of field 'filterAttribute'.
     * 
     * @param filterAttribute the value of field 'filterAttribute'.
     */
    public void setFilterAttribute(
            final nl.ixvodex.fews.castor.FilterAttributeComplexType filterAttribute) {
        this._filterAttribute = filterAttribute;
    }

    /**
     * Sets the value of field 'matchingAttributeId'.
     * 
     * @param matchingAttributeId the value of field 'matchingAttributeId'.
     */
    public void setMatchingAttributeId(
            final java.lang.String matchingAttributeId) {
        this._matchingAttributeId = matchingAttributeId;
    }

    /**
     * Sets the value of field 'thresholdValueAttributeId'.
     * 
     * @param thresholdValueAttributeId the value of field 'thresholdValueAttributeId'.
     */
    public void setThresholdValueAttributeId(
            final java.lang.String thresholdValueAttributeId) {
        this._thresholdValueAttributeId = thresholdValueAttributeId;
    }

}
