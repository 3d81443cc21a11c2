package nl.ixvodex.fews.castor;

/**
 * Class MergeRelationsRelationComplexType.
 */
public class MergeRelationsRelationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _expression;

    private java.lang.String _outputComment;

    private nl.ixvodex.fews.castor.types.MergeRelationOutputFlagEnumStringType _outputFlag;

    private nl.ixvodex.fews.castor.PeriodConditionComplexType _validPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeRelationsRelationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeRelationsRelationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'expression'.
     * 
     * @return the value of field 'Expression'.
     */
    public java.lang.String getExpression(
    ) {
        return this._expression;
    }

    /**
     * Returns the value of field 'outputComment'.
     * 
     * @return the value of field 'OutputComment'.
     */
    public java.lang.String getOutputComment(
    ) {
        return this._outputComment;
    }

    /**
     * Returns the value of field 'outputFlag'.
     * 
     * @return the value of field 'OutputFlag'.
     */
    public nl.ixvodex.fews.castor.types.MergeRelationOutputFlagEnumStringType getOutputFlag(
    ) {
        return this._outputFlag;
    }

    /**
     * Returns the value of field 'validPeriod'.
     * 
     * @return the value of field 'ValidPeriod'.
     */
    public nl.ixvodex.fews.castor.PeriodConditionComplexType getValidPeriod(
    ) {
        return this._validPeriod;
    }

}
