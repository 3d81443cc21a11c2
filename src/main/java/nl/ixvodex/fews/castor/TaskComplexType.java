package nl.ixvodex.fews.castor;

/**
 * Class TaskComplexType.
 */
public class TaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _mcId;

    private nl.ixvodex.fews.castor.TaskGroup _taskGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'mcId'.
     * 
     * @return the value of field 'McId'.
     */
    public java.lang.String getMcId(
    ) {
        return this._mcId;
    }

    /**
     * Returns the value of field 'taskGroup'.
     * 
     * @return the value of field 'TaskGroup'.
     */
    public nl.ixvodex.fews.castor.TaskGroup getTaskGroup(
    ) {
        return this._taskGroup;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'mcId'.
     * 
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(
            final java.lang.String mcId) {
        this._mcId = mcId;
    }

    /**
     * Sets the value of field 'taskGroup'.
     * 
     * @param taskGroup the value of field 'taskGroup'.
     */
    public void setTaskGroup(
            final nl.ixvodex.fews.castor.TaskGroup taskGroup) {
        this._taskGroup = taskGroup;
    }

}
