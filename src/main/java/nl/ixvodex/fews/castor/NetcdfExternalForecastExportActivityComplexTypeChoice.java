package nl.ixvodex.fews.castor;

/**
 * Class NetcdfExternalForecastExportActivityComplexTypeChoice.
 */
public class NetcdfExternalForecastExportActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;

    private java.util.List<nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType> _workflowTimeSeriesSelectionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfExternalForecastExportActivityComplexTypeChoice() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
        this._workflowTimeSeriesSelectionList = new java.util.ArrayList<nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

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
     * Method getTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return this._timeSeriesSetList.toArray(array);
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

}
