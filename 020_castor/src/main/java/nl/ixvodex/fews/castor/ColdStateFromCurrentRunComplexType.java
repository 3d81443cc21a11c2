package nl.ixvodex.fews.castor;

/**
 * Class ColdStateFromCurrentRunComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ColdStateFromCurrentRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _coldState.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _coldState;

    /**
     * Field _workflowId.
     */
    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColdStateFromCurrentRunComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.TimeSpanComplexType getColdState() {
        return this._coldState;
    }

    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

}
