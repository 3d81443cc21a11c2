package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsComplexType.
 */
public class StatisticsRelatedLocationsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _ignoreMissing;

    private java.lang.String _locationRelationId;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsRelatedLocationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ignoreMissing'.
     * 
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing(
    ) {
        return this._ignoreMissing;
    }

    /**
     * Returns the value of field 'locationRelationId'.
     * 
     * @return the value of field 'LocationRelationId'.
     */
    public java.lang.String getLocationRelationId(
    ) {
        return this._locationRelationId;
    }

    /**
     * Returns the value of field 'validationRulesGroup'.
     * 
     * @return the value of field 'ValidationRulesGroup'.
     */
    public nl.ixvodex.fews.castor.ValidationRulesGroup getValidationRulesGroup(
    ) {
        return this._validationRulesGroup;
    }

}
