/*
 * Holds one row-definition record as a plain serializable bean with three
 * ColumnDisplayNameAnnotatedIdType references (id, name, parentLocationId), seven free-text
 * strings and one LocationSetTableSequence1Choice holder. Each getter returns its field and each
 * setter overwrites it, with no validation, copying or cross-field checks, so values come back
 * exactly as given. An absent value is shown only by null, since no field is primitive and none
 * has a has-flag.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableSequence1.
 * 
 * Bound through LocationSetTableSequence1Descriptor; fields and XML names follow the descriptor.
 */
public class LocationSetTableSequence1 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private ColumnDisplayNameAnnotatedIdType _id;

    /**
     * Field _name.
     */
    private ColumnDisplayNameAnnotatedIdType _name;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _shortName.
     */
    private java.lang.String _shortName;

    /**
     * Field _iconName.
     */
    private java.lang.String _iconName;

    /**
     * Field _label.
     */
    private java.lang.String _label;

    /**
     * Field _toolTip.
     */
    private java.lang.String _toolTip;

    /**
     * Field _parentLocationId.
     */
    private ColumnDisplayNameAnnotatedIdType _parentLocationId;

    /**
     * Field _timeZoneOffset.
     */
    private java.lang.String _timeZoneOffset;

    /**
     * Field _dateTimePattern.
     */
    private java.lang.String _dateTimePattern;

    /**
     * Field _locationSetTableSequence1Choice.
     */
    private LocationSetTableSequence1Choice _locationSetTableSequence1Choice;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableSequence1() {
        // Leaves every field null, so a fresh instance reports every value as absent until a
        // setter or the unmarshaller fills it.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDateTimePattern() {
        // The pattern is kept as an unparsed string, and nothing here checks that it is a valid
        // date-time format.
        return this._dateTimePattern;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getIconName() {
        return this._iconName;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this record.
     */
    public ColumnDisplayNameAnnotatedIdType getId() {
        return this._id;
    }

    public java.lang.String getLabel() {
        return this._label;
    }

    /**
     * The holder carries two alternative sub-sequences, start/end date times or visibility
     * start/end times. Their setters are independent, so this record can hold either one, both or
     * neither.
     */
    public LocationSetTableSequence1Choice getLocationSetTableSequence1Choice() {
        return this._locationSetTableSequence1Choice;
    }

    public ColumnDisplayNameAnnotatedIdType getName() {
        return this._name;
    }

    public ColumnDisplayNameAnnotatedIdType getParentLocationId() {
        return this._parentLocationId;
    }

    public java.lang.String getShortName() {
        return this._shortName;
    }

    /**
     * Returned exactly as set, with no numeric reading or range check in this class.
     */
    public java.lang.String getTimeZoneOffset() {
        return this._timeZoneOffset;
    }

    public java.lang.String getToolTip() {
        return this._toolTip;
    }

    /**
     * Passing null clears the field, and the same holds for every setter below.
     */
    public void setDateTimePattern(final java.lang.String dateTimePattern) {
        this._dateTimePattern = dateTimePattern;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setIconName(final java.lang.String iconName) {
        this._iconName = iconName;
    }

    public void setId(final ColumnDisplayNameAnnotatedIdType id) {
        this._id = id;
    }

    public void setLabel(final java.lang.String label) {
        this._label = label;
    }

    /**
     * Replaces the whole holder rather than merging into the one already stored.
     */
    public void setLocationSetTableSequence1Choice(final LocationSetTableSequence1Choice locationSetTableSequence1Choice) {
        this._locationSetTableSequence1Choice = locationSetTableSequence1Choice;
    }

    public void setName(final ColumnDisplayNameAnnotatedIdType name) {
        this._name = name;
    }

    public void setParentLocationId(final ColumnDisplayNameAnnotatedIdType parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    public void setShortName(final java.lang.String shortName) {
        this._shortName = shortName;
    }

    public void setTimeZoneOffset(final java.lang.String timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
    }

    public void setToolTip(final java.lang.String toolTip) {
        // Only the latest call counts, because each call overwrites the previous tool tip.
        this._toolTip = toolTip;
    }

}
