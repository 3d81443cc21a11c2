package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesTableTabComplexType.
 */
public class TimeSeriesTableTabComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType> _columnList;

    private java.lang.String _locationGroupingAttributeId;

    private java.lang.String _locationLabelAttributeId;

    private java.lang.String _locationOrderingAttributeId;

    private boolean _showThresholdColors;

    /**
     * keeps track of state for field: _showThresholdColors
     */
    private boolean _has_showThresholdColors;

    private boolean _showValues;

    /**
     * keeps track of state for field: _showValues
     */
    private boolean _has_showValues;

    private java.lang.String _thresholdGroupIdId;

    private java.lang.String _title;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesTableTabComplexType() {
        super();
        this._columnList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesTableTabComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumn.
     * 
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._columnList.add(vColumn);
    }

    /**
     */
    public void deleteShowThresholdColors(
    ) {
        this._has_showThresholdColors= false;
    }

    /**
     */
    public void deleteShowValues(
    ) {
        this._has_showValues= false;
    }

    /**
     * Method getColumn.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType getColumn(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._columnList.size()) {
            throw new IndexOutOfBoundsException("getColumn: Index value '" + index + "' not in range [0.." + (this._columnList.size() - 1) + "]");
        }

        return this._columnList.get(index);
    }

    /**
     * Method getColumn.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType[] getColumn(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesTableDisplayColumnComplexType[0];
        return this._columnList.toArray(array);
    }

    /**
     * Method getColumnCount.
     * 
     * @return the size of this collection
     */
    public int getColumnCount(
    ) {
        return this._columnList.size();
    }

    /**
     * Returns the value of field 'locationGroupingAttributeId'.
     * 
     * @return the value of field 'LocationGroupingAttributeId'.
     */
    public java.lang.String getLocationGroupingAttributeId(
    ) {
        return this._locationGroupingAttributeId;
    }

    /**
     * Returns the value of field 'locationLabelAttributeId'.
     * 
     * @return the value of field 'LocationLabelAttributeId'.
     */
    public java.lang.String getLocationLabelAttributeId(
    ) {
        return this._locationLabelAttributeId;
    }

    /**
     * Returns the value of field 'locationOrderingAttributeId'.
     * 
     * @return the value of field 'LocationOrderingAttributeId'.
     */
    public java.lang.String getLocationOrderingAttributeId(
    ) {
        return this._locationOrderingAttributeId;
    }

    /**
     * Returns the value of field 'showThresholdColors'.
     * 
     * @return the value of field 'ShowThresholdColors'.
     */
    public boolean getShowThresholdColors(
    ) {
        return this._showThresholdColors;
    }

    /**
     * Returns the value of field 'showValues'.
     * 
     * @return the value of field 'ShowValues'.
     */
    public boolean getShowValues(
    ) {
        return this._showValues;
    }

    /**
     * Returns the value of field 'thresholdGroupIdId'.
     * 
     * @return the value of field 'ThresholdGroupIdId'.
     */
    public java.lang.String getThresholdGroupIdId(
    ) {
        return this._thresholdGroupIdId;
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
     * Method hasShowThresholdColors.
     * 
     * @return true if at least one ShowThresholdColors has been added
     */
    public boolean hasShowThresholdColors(
    ) {
        return this._has_showThresholdColors;
    }

    /**
     * Method hasShowValues.
     * 
     * @return true if at least one ShowValues has been added
     */
    public boolean hasShowValues(
    ) {
        return this._has_showValues;
    }

    /**
     * Sets the value of field 'locationGroupingAttributeId'.
     * 
     * @param locationGroupingAttributeId the value of field 'locationGroupingAttributeId'.
     */
    public void setLocationGroupingAttributeId(
            final java.lang.String locationGroupingAttributeId) {
        this._locationGroupingAttributeId = locationGroupingAttributeId;
    }

    /**
     * Sets the value of field 'locationLabelAttributeId'.
     * 
     * @param locationLabelAttributeId the value of field 'locationLabelAttributeId'.
     */
    public void setLocationLabelAttributeId(
            final java.lang.String locationLabelAttributeId) {
        this._locationLabelAttributeId = locationLabelAttributeId;
    }

    /**
     * Sets the value of field 'locationOrderingAttributeId'.
     * 
     * @param locationOrderingAttributeId the value of field 'locationOrderingAttributeId'.
     */
    public void setLocationOrderingAttributeId(
            final java.lang.String locationOrderingAttributeId) {
        this._locationOrderingAttributeId = locationOrderingAttributeId;
    }

    /**
     * Sets the value of field 'showThresholdColors'.
     * 
     * @param showThresholdColors the value of field 'showThresholdColors'.
     */
    public void setShowThresholdColors(
            final boolean showThresholdColors) {
        this._showThresholdColors = showThresholdColors;
        this._has_showThresholdColors = true;
    }

    /**
     * Sets the value of field 'showValues'.
     * 
     * @param showValues the value of field 'showValues'.
     */
    public void setShowValues(
            final boolean showValues) {
        this._showValues = showValues;
        this._has_showValues = true;
    }

    /**
     * Sets the value of field 'thresholdGroupIdId'.
     * 
     * @param thresholdGroupIdId the value of field 'thresholdGroupIdId'.
     */
    public void setThresholdGroupIdId(
            final java.lang.String thresholdGroupIdId) {
        this._thresholdGroupIdId = thresholdGroupIdId;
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
