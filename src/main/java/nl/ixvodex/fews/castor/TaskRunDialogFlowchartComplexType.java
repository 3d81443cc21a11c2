package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogFlowchartComplexType.
 */
public class TaskRunDialogFlowchartComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _scale;

    private nl.ixvodex.fews.castor.TaskSize _taskSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogFlowchartComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scale'.
     * 
     * @return the value of field 'Scale'.
     */
    public int getScale(
    ) {
        return this._scale;
    }

    /**
     * Returns the value of field 'taskSize'.
     * 
     * @return the value of field 'TaskSize'.
     */
    public nl.ixvodex.fews.castor.TaskSize getTaskSize(
    ) {
        return this._taskSize;
    }

    /**
     * Sets the value of field 'scale'.
     * 
     * @param scale the value of field 'scale'.
     */
    public void setScale(
            final int scale) {
        this._scale = scale;
    }

    /**
     * Sets the value of field 'taskSize'.
     * 
     * @param taskSize the value of field 'taskSize'.
     */
    public void setTaskSize(
            final nl.ixvodex.fews.castor.TaskSize taskSize) {
        this._taskSize = taskSize;
    }

}
