/*
 * Holds one status shape file setting: an id, an ordered list of SummaryTimeSeriesComplexType
 * entries, three strings and four optional booleans. Each boolean pairs a value with a has-flag
 * that its setter raises, so callers can tell an explicit false from a value never set. Only
 * addMinValue and addMaxValue have delete methods that lower that flag again. The time series list
 * is created in the constructor and grows only through addTimeSeries.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatusShapeFileComplexType.
 * 
 * Bound through StatusShapeFileComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatusShapeFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _timeSeriesList.
     */
    private java.util.ArrayList _timeSeriesList;

    /**
     * Field _addLocationId.
     */
    private boolean _addLocationId;

    /**
     * keeps track of state for field: _addLocationId
     */
    private boolean _has_addLocationId;

    /**
     * Field _addDescription.
     */
    private boolean _addDescription;

    /**
     * keeps track of state for field: _addDescription
     */
    private boolean _has_addDescription;

    /**
     * Field _addMinValue.
     */
    private boolean _addMinValue;

    /**
     * keeps track of state for field: _addMinValue
     */
    private boolean _has_addMinValue;

    /**
     * Field _addMaxValue.
     */
    private boolean _addMaxValue;

    /**
     * keeps track of state for field: _addMaxValue
     */
    private boolean _has_addMaxValue;

    /**
     * Field _statusField.
     */
    private java.lang.String _statusField;

    /**
     * Field _hyperLinkField.
     */
    private java.lang.String _hyperLinkField;

    /**
     * Field _hyperLinkText.
     */
    private java.lang.String _hyperLinkText;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatusShapeFileComplexType() {
        super();
        // Created up front so a new object is usable at once: getTimeSeriesCount returns 0 and
        // getTimeSeries() returns an empty array.
        this._timeSeriesList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeries(final SummaryTimeSeriesComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; the list accepts null, and that null is later returned as is by the
        // getters.
        this._timeSeriesList.add(vTimeSeries);
    }

    /**
     * Clears only the presence flag; the last value stays in the field, so getAddMaxValue can
     * still return true after a delete.
     */
    public void deleteAddMaxValue() {
        this._has_addMaxValue= false;
    }

    /**
     * Same as deleteAddMaxValue, for the minimum flag.
     */
    public void deleteAddMinValue() {
        this._has_addMinValue= false;
    }

    /**
     * Returns false, the boolean default, when the value was never set; check hasAddDescription to
     * tell that case apart from an explicit false.
     */
    public boolean getAddDescription() {
        return this._addDescription;
    }

    public boolean getAddLocationId() {
        return this._addLocationId;
    }

    public boolean getAddMaxValue() {
        return this._addMaxValue;
    }

    public boolean getAddMinValue() {
        return this._addMinValue;
    }

    public java.lang.String getHyperLinkField() {
        return this._hyperLinkField;
    }

    public java.lang.String getHyperLinkText() {
        return this._hyperLinkText;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getStatusField() {
        return this._statusField;
    }

    public SummaryTimeSeriesComplexType[] getTimeSeries() {
        SummaryTimeSeriesComplexType[] array = new SummaryTimeSeriesComplexType[0];
        // The zero-length array gives toArray the runtime element type; an empty list returns that
        // array itself, otherwise a new array of exactly the list's size is allocated.
        return (SummaryTimeSeriesComplexType[]) this._timeSeriesList.toArray(array);
    }

    public SummaryTimeSeriesComplexType getTimeSeries(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesList.size()) {
            // With an empty list the message reads range [0..-1]; index 3 on a two-entry list
            // fails with range [0..1].
            throw new IndexOutOfBoundsException("getTimeSeries: Index value '" + index + "' not in range [0.." + (this._timeSeriesList.size() - 1) + "]");
        }
        // The cast holds because addTimeSeries is the only way entries are added, and it accepts
        // only this type.
        return (SummaryTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    public int getTimeSeriesCount() {
        return this._timeSeriesList.size();
    }

    public boolean hasAddDescription() {
        return this._has_addDescription;
    }

    public boolean hasAddLocationId() {
        return this._has_addLocationId;
    }

    public boolean hasAddMaxValue() {
        return this._has_addMaxValue;
    }

    public boolean hasAddMinValue() {
        return this._has_addMinValue;
    }

    /**
     * Every optional-flag setter raises its has-flag, even when the value set is false.
     */
    public void setAddDescription(final boolean addDescription) {
        this._addDescription = addDescription;
        this._has_addDescription = true;
    }

    public void setAddLocationId(final boolean addLocationId) {
        this._addLocationId = addLocationId;
        this._has_addLocationId = true;
    }

    public void setAddMaxValue(final boolean addMaxValue) {
        this._addMaxValue = addMaxValue;
        this._has_addMaxValue = true;
    }

    public void setAddMinValue(final boolean addMinValue) {
        this._addMinValue = addMinValue;
        this._has_addMinValue = true;
    }

    public void setHyperLinkField(final java.lang.String hyperLinkField) {
        this._hyperLinkField = hyperLinkField;
    }

    public void setHyperLinkText(final java.lang.String hyperLinkText) {
        this._hyperLinkText = hyperLinkText;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setStatusField(final java.lang.String statusField) {
        this._statusField = statusField;
    }

}
