package nl.ixvodex.fews.castor;

/**
 * Class TaskSelectionComplexType.
 */
public class TaskSelectionComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _singleTask.
     */
    private nl.ixvodex.fews.castor.SingleTaskComplexType _singleTask;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'singleTask'.
     * 
     * @return the value of field 'SingleTask'.
     */
    public nl.ixvodex.fews.castor.SingleTaskComplexType getSingleTask() {
        return this._singleTask;
    }

    /**
     * Sets the value of field 'singleTask'.
     * 
     * @param singleTask the value of field 'singleTask'.
     */
    public void setSingleTask(final nl.ixvodex.fews.castor.SingleTaskComplexType singleTask) {
        this._singleTask = singleTask;
    }

}
