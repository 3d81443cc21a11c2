package nl.ixvodex.fews.castor;

/**
 * Class RankingVariable.
 */
public class RankingVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexTypeSequence _inputVariableComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public RankingVariable() {
        super();
    } //-- nl.ixvodex.fews.castor.RankingVariable()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputVariableComplexTypeSequence'.
     * 
     * @return the value of field 'InputVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexTypeSequence getInputVariableComplexTypeSequence(
    ) {
        return this._inputVariableComplexTypeSequence;
    }

    /**
     * Sets the value of field 'inputVariableComplexTypeSequence'.
     * 
     * @param inputVariableComplexTypeSequence the value of field 'inputVariableComplexTypeSequence'.
     */
    public void setInputVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.InputVariableComplexTypeSequence inputVariableComplexTypeSequence) {
        this._inputVariableComplexTypeSequence = inputVariableComplexTypeSequence;
    }

}
