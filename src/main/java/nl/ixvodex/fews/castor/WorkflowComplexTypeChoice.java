package nl.ixvodex.fews.castor;

/**
 * Class WorkflowComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class WorkflowComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workflowComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.WorkflowComplexTypeChoiceItem _workflowComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.WorkflowComplexTypeChoiceItem getWorkflowComplexTypeChoiceItem() {
        return this._workflowComplexTypeChoiceItem;
    }

}
