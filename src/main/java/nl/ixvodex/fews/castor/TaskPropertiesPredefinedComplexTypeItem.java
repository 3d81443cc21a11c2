package nl.ixvodex.fews.castor;

/**
 * Class TaskPropertiesPredefinedComplexTypeItem.
 */
public class TaskPropertiesPredefinedComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BatchTaskComplexType _batchTask;

    private nl.ixvodex.fews.castor.TaskPropertiesComplexType _taskProperties;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskPropertiesPredefinedComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'batchTask'.
     * 
     * @return the value of field 'BatchTask'.
     */
    public nl.ixvodex.fews.castor.BatchTaskComplexType getBatchTask(
    ) {
        return this._batchTask;
    }

    /**
     * Returns the value of field 'taskProperties'.
     * 
     * @return the value of field 'TaskProperties'.
     */
    public nl.ixvodex.fews.castor.TaskPropertiesComplexType getTaskProperties(
    ) {
        return this._taskProperties;
    }

    /**
     * Sets the value of field 'batchTask'.
     * 
     * @param batchTask the value of field 'batchTask'.
     */
    public void setBatchTask(
            final nl.ixvodex.fews.castor.BatchTaskComplexType batchTask) {
        this._batchTask = batchTask;
    }

    /**
     * Sets the value of field 'taskProperties'.
     * 
     * @param taskProperties the value of field 'taskProperties'.
     */
    public void setTaskProperties(
            final nl.ixvodex.fews.castor.TaskPropertiesComplexType taskProperties) {
        this._taskProperties = taskProperties;
    }

}
