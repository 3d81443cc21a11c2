package nl.ixvodex.fews.castor;

/**
 * Class OpenDatabaseObservedExportActivityComplexTypeChoice.
 */
public class OpenDatabaseObservedExportActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private java.util.List<nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType> _workflowTimeSeriesSelectionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenDatabaseObservedExportActivityComplexTypeChoice() {
        super();
        this._workflowTimeSeriesSelectionList = new java.util.ArrayList<nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType>();
    } //-- nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowTimeSeriesSelection.
     * 
     * @param vWorkflowTimeSeriesSelection
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowTimeSeriesSelection(
            final nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType vWorkflowTimeSeriesSelection)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowTimeSeriesSelectionList.add(vWorkflowTimeSeriesSelection);
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Method getWorkflowTimeSeriesSelection.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType[] getWorkflowTimeSeriesSelection(
    ) {
        nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType[] array = new nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType[0];
        return this._workflowTimeSeriesSelectionList.toArray(array);
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

}
