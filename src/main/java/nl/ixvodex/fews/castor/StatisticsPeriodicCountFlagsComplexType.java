package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicCountFlagsComplexType.
 */
public class StatisticsPeriodicCountFlagsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType _reliability;

    private nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType _validationRule;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsPeriodicCountFlagsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsPeriodicCountFlagsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reliability'.
     * 
     * @return the value of field 'Reliability'.
     */
    public nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType getReliability(
    ) {
        return this._reliability;
    }

    /**
     * Returns the value of field 'validationRule'.
     * 
     * @return the value of field 'ValidationRule'.
     */
    public nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType getValidationRule(
    ) {
        return this._validationRule;
    }

    /**
     * Sets the value of field 'reliability'.
     * 
     * @param reliability the value of field 'reliability'.
     */
    public void setReliability(
            final nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType reliability) {
        this._reliability = reliability;
    }

    /**
     * Sets the value of field 'validationRule'.
     * 
     * @param validationRule the value of field 'validationRule'.
     */
    public void setValidationRule(
            final nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType validationRule) {
        this._validationRule = validationRule;
    }

}
