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

    /**
     * Sets the value of field 'expression'.
     * 
     * @param expression the value of field 'expression'.
     */
    public void setExpression(
            final java.lang.String expression) {
        this._expression = expression;
    }

    /**
     * Sets the value of field 'outputComment'.
     * 
     * @param outputComment the value of field 'outputComment'.
     */
    public void setOutputComment(
            final java.lang.String outputComment) {
        this._outputComment = outputComment;
    }

    /**
     * Sets the value of field 'outputFlag'.
     * 
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(
            final nl.ixvodex.fews.castor.types.MergeRelationOutputFlagEnumStringType outputFlag) {
        this._outputFlag = outputFlag;
    }

    /**
     * Sets the value of field 'validPeriod'.
     * 
     * @param validPeriod the value of field 'validPeriod'.
     */
    public void setValidPeriod(
            final nl.ixvodex.fews.castor.PeriodConditionComplexType validPeriod) {
        this._validPeriod = validPeriod;
    }

}
