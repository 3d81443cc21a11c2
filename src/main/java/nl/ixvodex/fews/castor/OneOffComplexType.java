package nl.ixvodex.fews.castor;

/**
 * Class OneOffComplexType.
 */
public class OneOffComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CardinalTimeStepComplexType _cardinalTimeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public OneOffComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OneOffComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cardinalTimeStep'.
     * 
     * @return the value of field 'CardinalTimeStep'.
     */
    public nl.ixvodex.fews.castor.CardinalTimeStepComplexType getCardinalTimeStep(
    ) {
        return this._cardinalTimeStep;
    }

    /**
     * Sets the value of field 'cardinalTimeStep'.
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'.
     */
    public void setCardinalTimeStep(
            final nl.ixvodex.fews.castor.CardinalTimeStepComplexType cardinalTimeStep) {
        this._cardinalTimeStep = cardinalTimeStep;
    }

}
