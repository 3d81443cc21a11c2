package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogFlowchartComplexType.
 */
public class TaskRunDialogFlowchartComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _scale;

    private java.lang.String _taskSize;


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
    public java.lang.String getTaskSize(
    ) {
        return this._taskSize;
    }

}
