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

}
