package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoice2Sequence2ChoiceSequence.
 */
public class FilterComplexTypeChoice2Sequence2ChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _relativeViewPeriod;

    private java.util.ArrayList _timeSeriesList;

    private java.lang.String _visibilityControllingFlagSourceColumnId;

    private boolean _editable;

    /**
     * keeps track of state for field: _editable
     */
    private boolean _hasEditable;

    private java.util.ArrayList _locationRelationIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterComplexTypeChoice2Sequence2ChoiceSequence() {
        super();
        this._timeSeriesList = new java.util.ArrayList();
        this._locationRelationIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2ChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationRelationId.
     * 
     * @param vLocationRelationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationRelationId(
            final java.lang.String vLocationRelationId)
    throws java.lang.IndexOutOfBoundsException {
        this._locationRelationIdList.add(vLocationRelationId);
    }

    /**
     * Method addTimeSeries.
     * 
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(
            final java.lang.String vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesList.add(vTimeSeries);
    }

    /**
     */
    public void deleteEditable(
    ) {
        this._hasEditable= false;
    }

    /**
     * Returns the value of field 'editable'.
     * 
     * @return the value of field 'Editable'.
     */
    public boolean getEditable(
    ) {
        return this._editable;
    }

    /**
     * Method getLocationRelationId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getLocationRelationId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationRelationIdList.toArray(array);
    }

    /**
     * Method getLocationRelationIdCount.
     * 
     * @return the size of this collection
     */
    public int getLocationRelationIdCount(
    ) {
        return this._locationRelationIdList.size();
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public java.lang.String getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getTimeSeries(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._timeSeriesList.toArray(array);
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount(
    ) {
        return this._timeSeriesList.size();
    }

    /**
     * Returns the value of field 'visibilityControllingFlagSourceColumnId'.
     * 
     * @return the value of field 'VisibilityControllingFlagSourceColumnId'.
     */
    public java.lang.String getVisibilityControllingFlagSourceColumnId(
    ) {
        return this._visibilityControllingFlagSourceColumnId;
    }

    /**
     * Method hasEditable.
     * 
     * @return true if at least one Editable has been added
     */
    public boolean hasEditable(
    ) {
        return this._hasEditable;
    }

    /**
     * Sets the value of field 'editable'.
     * 
     * @param editable the value of field 'editable'.
     */
    public void setEditable(
            final boolean editable) {
        this._editable = editable;
        this._hasEditable = true;
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final java.lang.String relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'visibilityControllingFlagSourceColumnId'.
     * 
     * @param visibilityControllingFlagSourceColumnId the value of field 'visibilityControllingFlagSourceColumnId'.
     */
    public void setVisibilityControllingFlagSourceColumnId(
            final java.lang.String visibilityControllingFlagSourceColumnId) {
        this._visibilityControllingFlagSourceColumnId = visibilityControllingFlagSourceColumnId;
    }

}
