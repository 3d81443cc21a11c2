/*
 * Holds the two alternatives of a script's choice, a Stories object or a list of scheduled
 * workflows, as a plain bean that Castor fills through the setter and the adder. Nothing in this
 * class stops both alternatives from being set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScriptTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ScriptTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stories.
     */
    private nl.ixvodex.fews.castor.Stories _stories;

    /**
     * Field _workflowList.
     */
    private java.util.ArrayList _workflowList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScriptTypeChoice() {
        super();
        // Created up front so addWorkflow always has a list to append to, and so getWorkflow on a
        // fresh object returns an empty array.
        this._workflowList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.Stories getStories() {
        return this._stories;
    }

    public nl.ixvodex.fews.castor.ScheduledWorkflowComplexType[] getWorkflow() {
        nl.ixvodex.fews.castor.ScheduledWorkflowComplexType[] array = new nl.ixvodex.fews.castor.ScheduledWorkflowComplexType[0];
        // toArray copies the items into a new array, so changing the returned array leaves the
        // list untouched.
        return (nl.ixvodex.fews.castor.ScheduledWorkflowComplexType[]) this._workflowList.toArray(array);
    }

    public void addWorkflow(final nl.ixvodex.fews.castor.ScheduledWorkflowComplexType vWorkflow) {
        // Appends in call order; duplicates and null are kept as they are.
        this._workflowList.add(vWorkflow);
    }

    public void setStories(final nl.ixvodex.fews.castor.Stories stories) {
        this._stories = stories;
    }

}
