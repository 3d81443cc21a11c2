package nl.ixvodex.fews.castor;

/**
 * Class NetcdfForecastExportActivityComplexTypeChoice.
 */
public class NetcdfForecastExportActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;

    private nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType _workflowTimeSeriesSelection;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfForecastExportActivityComplexTypeChoice() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice()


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
     * Returns the value of field 'workflowTimeSeriesSelection'.
     * 
     * @return the value of field 'WorkflowTimeSeriesSelection'.
     */
    public nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType getWorkflowTimeSeriesSelection(
    ) {
        return this._workflowTimeSeriesSelection;
    }

    /**
     * Sets the value of field 'workflowTimeSeriesSelection'.
     * 
     * @param workflowTimeSeriesSelection the value of field 'workflowTimeSeriesSelection'.
     */
    public void setWorkflowTimeSeriesSelection(
            final nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType workflowTimeSeriesSelection) {
        this._workflowTimeSeriesSelection = workflowTimeSeriesSelection;
    }

}
