package nl.ixvodex.fews.castor;

/**
 * Class TargetElements.
 */
public class TargetElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TargetVariableComplexType _lowerTargetLimitVariable;

    private nl.ixvodex.fews.castor.TargetVariableComplexType _targetVariable;

    private nl.ixvodex.fews.castor.TargetVariableComplexType _upperTargetLimitVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public TargetElements() {
        super();
    } //-- nl.ixvodex.fews.castor.TargetElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerTargetLimitVariable'.
     * 
     * @return the value of field 'LowerTargetLimitVariable'.
     */
    public nl.ixvodex.fews.castor.TargetVariableComplexType getLowerTargetLimitVariable(
    ) {
        return this._lowerTargetLimitVariable;
    }

    /**
     * Returns the value of field 'targetVariable'.
     * 
     * @return the value of field 'TargetVariable'.
     */
    public nl.ixvodex.fews.castor.TargetVariableComplexType getTargetVariable(
    ) {
        return this._targetVariable;
    }

    /**
     * Returns the value of field 'upperTargetLimitVariable'.
     * 
     * @return the value of field 'UpperTargetLimitVariable'.
     */
    public nl.ixvodex.fews.castor.TargetVariableComplexType getUpperTargetLimitVariable(
    ) {
        return this._upperTargetLimitVariable;
    }

    /**
     * Sets the value of field 'lowerTargetLimitVariable'.
     * 
     * @param lowerTargetLimitVariable the value of field 'lowerTargetLimitVariable'.
     */
    public void setLowerTargetLimitVariable(
            final nl.ixvodex.fews.castor.TargetVariableComplexType lowerTargetLimitVariable) {
        this._lowerTargetLimitVariable = lowerTargetLimitVariable;
    }

    /**
     * Sets the value of field 'targetVariable'.
     * 
     * @param targetVariable the value of field 'targetVariable'.
     */
    public void setTargetVariable(
            final nl.ixvodex.fews.castor.TargetVariableComplexType targetVariable) {
        this._targetVariable = targetVariable;
    }

    /**
     * Sets the value of field 'upperTargetLimitVariable'.
     * 
     * @param upperTargetLimitVariable the value of field 'upperTargetLimitVariable'.
     */
    public void setUpperTargetLimitVariable(
            final nl.ixvodex.fews.castor.TargetVariableComplexType upperTargetLimitVariable) {
        this._upperTargetLimitVariable = upperTargetLimitVariable;
    }

}
