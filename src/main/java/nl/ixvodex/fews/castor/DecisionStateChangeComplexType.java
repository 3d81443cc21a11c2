package nl.ixvodex.fews.castor;

/**
 * Class DecisionStateChangeComplexType.
 */
public class DecisionStateChangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _decisionTreeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DecisionStateChangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DecisionStateChangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'decisionTreeId'.
     * 
     * @return the value of field 'DecisionTreeId'.
     */
    public java.lang.String getDecisionTreeId(
    ) {
        return this._decisionTreeId;
    }

    /**
     * Sets the value of field 'decisionTreeId'.
     * 
     * @param decisionTreeId the value of field 'decisionTreeId'.
     */
    public void setDecisionTreeId(
            final java.lang.String decisionTreeId) {
        this._decisionTreeId = decisionTreeId;
    }

}
