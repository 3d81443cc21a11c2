package nl.ixvodex.fews.castor;

/**
 * Class OpenTaskRunDialogComplexType.
 */
public class OpenTaskRunDialogComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskRunDialogFile;

    private java.lang.String _title;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenTaskRunDialogComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenTaskRunDialogComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunDialogFile'.
     * 
     * @return the value of field 'TaskRunDialogFile'.
     */
    public java.lang.String getTaskRunDialogFile(
    ) {
        return this._taskRunDialogFile;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    /**
     * Sets the value of field 'taskRunDialogFile'.
     * 
     * @param taskRunDialogFile the value of field 'taskRunDialogFile'.
     */
    public void setTaskRunDialogFile(
            final java.lang.String taskRunDialogFile) {
        this._taskRunDialogFile = taskRunDialogFile;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

}
