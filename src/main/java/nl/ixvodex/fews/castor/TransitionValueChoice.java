package nl.ixvodex.fews.castor;

/**
 * Class TransitionValueChoice.
 */
public class TransitionValueChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _constantValue;

    /**
     * keeps track of state for field: _constantValue
     */
    private boolean _has_constantValue;

    private nl.ixvodex.fews.castor.TransitionValueChoiceSequence _transitionValueChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionValueChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionValueChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteConstantValue(
    ) {
        this._has_constantValue= false;
    }

    /**
     * Returns the value of field 'constantValue'.
     * 
     * @return the value of field 'ConstantValue'.
     */
    public float getConstantValue(
    ) {
        return this._constantValue;
    }

    /**
     * Returns the value of field 'transitionValueChoiceSequence'.
     * 
     * @return the value of field 'TransitionValueChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.TransitionValueChoiceSequence getTransitionValueChoiceSequence(
    ) {
        return this._transitionValueChoiceSequence;
    }

    /**
     * Method hasConstantValue.
     * 
     * @return true if at least one ConstantValue has been added
     */
    public boolean hasConstantValue(
    ) {
        return this._has_constantValue;
    }

    /**
     * Sets the value of field 'constantValue'.
     * 
     * @param constantValue the value of field 'constantValue'.
     */
    public void setConstantValue(
            final float constantValue) {
        this._constantValue = constantValue;
        this._has_constantValue = true;
    }

    /**
     * Sets the value of field 'transitionValueChoiceSequence'.
     * 
     * @param transitionValueChoiceSequence the value of field 'transitionValueChoiceSequence'.
     */
    public void setTransitionValueChoiceSequence(
            final nl.ixvodex.fews.castor.TransitionValueChoiceSequence transitionValueChoiceSequence) {
        this._transitionValueChoiceSequence = transitionValueChoiceSequence;
    }

}
