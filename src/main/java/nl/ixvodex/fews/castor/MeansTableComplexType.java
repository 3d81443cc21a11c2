package nl.ixvodex.fews.castor;

/**
 * Class MeansTableComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class MeansTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variableId.
     */
    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MeansTableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getVariableId() {
        return this._variableId;
    }

    public void setVariableId(java.lang.String variableId) {
        this._variableId = variableId;
    }

}
