package nl.ixvodex.fews.castor;

/**
 * Class ExportTimeSeriesComplexType.
 */
public class ExportTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportProductComplexType _general;

    private java.util.ArrayList _workflowTimeSeriesList;

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _hasVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportTimeSeriesComplexType() {
        super();
        this._workflowTimeSeriesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExportTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWorkflowTimeSeries.
     * 
     * @param vWorkflowTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowTimeSeries(
            final nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType vWorkflowTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowTimeSeriesList.add(vWorkflowTimeSeries);
    }

    /**
     */
    public void deleteVisible(
    ) {
        this._hasVisible= false;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportProductComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

    /**
     * Method getWorkflowTimeSeries.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType[] getWorkflowTimeSeries(
    ) {
        nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType[] array = new nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType[0];
        return (nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType[]) this._workflowTimeSeriesList.toArray(array);
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._hasVisible;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportProductComplexType general) {
        this._general = general;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._hasVisible = true;
    }

}
