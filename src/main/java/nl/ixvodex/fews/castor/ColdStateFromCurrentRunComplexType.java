package nl.ixvodex.fews.castor;

/**
 * Class ColdStateFromCurrentRunComplexType.
 */
public class ColdStateFromCurrentRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workflowId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _coldState;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColdStateFromCurrentRunComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColdStateFromCurrentRunComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coldState'.
     * 
     * @return the value of field 'ColdState'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getColdState(
    ) {
        return this._coldState;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Sets the value of field 'coldState'.
     * 
     * @param coldState the value of field 'coldState'.
     */
    public void setColdState(
            final nl.ixvodex.fews.castor.TimeSpanComplexType coldState) {
        this._coldState = coldState;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
