package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogOperatorTaskComplexTypeItem.
 */
public class TaskRunDialogOperatorTaskComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.Panel _panel;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogOperatorTaskComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panel'.
     * 
     * @return the value of field 'Panel'.
     */
    public nl.ixvodex.fews.castor.Panel getPanel(
    ) {
        return this._panel;
    }

    /**
     * Sets the value of field 'panel'.
     * 
     * @param panel the value of field 'panel'.
     */
    public void setPanel(
            final nl.ixvodex.fews.castor.Panel panel) {
        this._panel = panel;
    }

}
