package nl.ixvodex.fews.castor;

/**
 * Class DecisionStateChangeComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DecisionStateChangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _decisionTreeId.
     */
    private java.lang.Object _decisionTreeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DecisionStateChangeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getDecisionTreeId() {
        return this._decisionTreeId;
    }

}
