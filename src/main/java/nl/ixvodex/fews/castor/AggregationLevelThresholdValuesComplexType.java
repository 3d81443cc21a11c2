package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Definition of the threshold values on an aggregation level (single valued AggregationThresholdValuesComplexType)
 */
public class AggregationLevelThresholdValuesComplexType implements 
java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of threshold level.
     */
    private java.lang.String _levelThresholdId;

    /**
     * Short description of threshold level.
     */
    private java.lang.String _description;

    /**
     * First choice group of this element. It is null until set or unmarshalled, and the getter
     * returns the held object itself.
     */
    private nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice _aggregationLevelThresholdValuesComplexTypeChoice;

    /**
     * Second choice group, independent of the first. It also stays null unless set.
     */
    private nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2 _aggregationLevelThresholdValuesComplexTypeChoice2;

    /**
     * Tool tip description of threshold level.
     */
    private java.lang.String _toolTip;

    /**
     * Plain list of warning area strings. It is created in the constructor, so it is never null,
     * and it keeps insertion order and duplicates.
     */
    private java.util.ArrayList _warningAreaList;

    /**
     * Id of the log event type for this level when
     * the warningLevel is exceeded going up.
     */
    private java.lang.String _upActionLogEventTypeId;

    /**
     * Id of the log event type for this level when
     * the warningLevel is exceeded going down.
     */
    private java.lang.String _downActionLogEventTypeId;

    /**
     * Flag indicating whether the high low level paramater should be 
     * displayed in the events display.
     */
    private boolean _visibleInEventsDisplay = true;

    /**
     * keeps track of state for field: _visibleInEventsDisplay
     */
    private boolean _has_visibleInEventsDisplay;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationLevelThresholdValuesComplexType() {
        super();
        // Creating the list here lets add, count, clear and the array copy run without null
        // checks. A new object has zero warning areas.
        this._warningAreaList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vWarningArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWarningArea(final java.lang.String vWarningArea)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given.
        this._warningAreaList.add(vWarningArea);
    }

    /**
     * 
     * 
     * @param index
     * @param vWarningArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWarningArea(final int index, final java.lang.String vWarningArea)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. The list accepts 0 to size inclusive, so index
        // size appends and any other index throws IndexOutOfBoundsException.
        this._warningAreaList.add(index, vWarningArea);
    }

    /**
     * Method clearWarningArea.
     */
    public void clearWarningArea() {
        // Empties the list in place. The list object itself is kept, so later adds go into the
        // same list.
        this._warningAreaList.clear();
    }

    /**
     * Method deleteVisibleInEventsDisplay.
     */
    public void deleteVisibleInEventsDisplay() {
        // Only the has-flag is cleared. The stored value stays, so getVisibleInEventsDisplay still
        // returns the last value set, or true on a new object.
        this._has_visibleInEventsDisplay= false;
    }

    /**
     * Method enumerateWarningArea.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateWarningArea() {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._warningAreaList.iterator());
    }

    /**
     * Returns the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice'.
     * 
     * @return AggregationLevelThresholdValuesComplexTypeChoice
     * @return the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice getAggregationLevelThresholdValuesComplexTypeChoice() {
        return this._aggregationLevelThresholdValuesComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice2'.
     * 
     * @return AggregationLevelThresholdValuesComplexTypeChoice2
     * @return the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2 getAggregationLevelThresholdValuesComplexTypeChoice2() {
        return this._aggregationLevelThresholdValuesComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Short
     * description of threshold level.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'downActionLogEventTypeId'.
     * The field 'downActionLogEventTypeId' has the following
     * description: Id of the log event type for this
     * level when the warningLevel is exceeded
     * going down.
     * 
     * @return String
     * @return the value of field 'downActionLogEventTypeId'.
     */
    public java.lang.String getDownActionLogEventTypeId() {
        return this._downActionLogEventTypeId;
    }

    /**
     * Returns the value of field 'levelThresholdId'. The field
     * 'levelThresholdId' has the following description: Id of
     * threshold level.
     * 
     * @return String
     * @return the value of field 'levelThresholdId'.
     */
    public java.lang.String getLevelThresholdId() {
        return this._levelThresholdId;
    }

    /**
     * Returns the value of field 'toolTip'. The field 'toolTip'
     * has the following description: Tool tip description of
     * threshold level.
     * 
     * @return String
     * @return the value of field 'toolTip'.
     */
    public java.lang.String getToolTip() {
        return this._toolTip;
    }

    /**
     * Returns the value of field 'upActionLogEventTypeId'. The
     * field 'upActionLogEventTypeId' has the following
     * description: Id of the log event type for this
     * level when the warningLevel is exceeded
     * going up.
     * 
     * @return String
     * @return the value of field 'upActionLogEventTypeId'.
     */
    public java.lang.String getUpActionLogEventTypeId() {
        return this._upActionLogEventTypeId;
    }

    /**
     * Returns the value of field 'visibleInEventsDisplay'. The
     * field 'visibleInEventsDisplay' has the following
     * description: Flag indicating whether the high low level
     * paramater should be  displayed in the events display.
     * 
     * @return boolean
     * @return the value of field 'visibleInEventsDisplay'.
     */
    public boolean getVisibleInEventsDisplay() {
        // Returns true on a new object even though hasVisibleInEventsDisplay is false. Check the
        // has-flag to tell the default from an explicit value.
        return this._visibleInEventsDisplay;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given
     * index
     */
    public java.lang.String getWarningArea(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._warningAreaList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as only Strings are put in the list, which is all the add and set
        // methods of this class accept.
        return (java.lang.String) _warningAreaList.get(index);
    }

    /**
     * Method getWarningArea.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getWarningArea() {
        // Copies into a new array sized to the list. An empty list gives a zero-length array,
        // never null, and changing the array does not change the list.
        int size = this._warningAreaList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._warningAreaList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWarningAreaCount.
     * 
     * @return the size of this collection
     */
    public int getWarningAreaCount() {
        return this._warningAreaList.size();
    }

    /**
     * Method hasVisibleInEventsDisplay.
     * 
     * @return true if the field VisibleInEventsDisplay has been set
     */
    public boolean hasVisibleInEventsDisplay() {
        // False on a new object and after deleteVisibleInEventsDisplay. True only after
        // setVisibleInEventsDisplay has been called.
        return this._has_visibleInEventsDisplay;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception thrown during
            // validation propagates to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vWarningArea
     */
    public boolean removeWarningArea(final java.lang.String vWarningArea) {
        // Removes only the first equal entry. Returns false when nothing matched, and the list is
        // then unchanged.
        boolean removed = _warningAreaList.remove(vWarningArea);
        return removed;
    }

    /**
     * Sets the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice'.
     * 
     * @param aggregationLevelThresholdValuesComplexTypeChoice the
     * value of field 'aggregationLevelThresholdValuesComplexType
     * Choice'.
     */
    public void setAggregationLevelThresholdValuesComplexTypeChoice(final nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice aggregationLevelThresholdValuesComplexTypeChoice) {
        this._aggregationLevelThresholdValuesComplexTypeChoice = aggregationLevelThresholdValuesComplexTypeChoice;
    }

    /**
     * Sets the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice2'.
     * 
     * @param aggregationLevelThresholdValuesComplexTypeChoice2
     * the value of field
     * 'aggregationLevelThresholdValuesComplexTypeChoice2'.
     */
    public void setAggregationLevelThresholdValuesComplexTypeChoice2(final nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2 aggregationLevelThresholdValuesComplexTypeChoice2) {
        this._aggregationLevelThresholdValuesComplexTypeChoice2 = aggregationLevelThresholdValuesComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Short
     * description of threshold level.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'downActionLogEventTypeId'. The
     * field 'downActionLogEventTypeId' has the following
     * description: Id of the log event type for this
     * level when the warningLevel is exceeded
     * going down.
     * 
     * @param downActionLogEventTypeId the value of field
     * 'downActionLogEventTypeId'.
     */
    public void setDownActionLogEventTypeId(final java.lang.String downActionLogEventTypeId) {
        this._downActionLogEventTypeId = downActionLogEventTypeId;
    }

    /**
     * Sets the value of field 'levelThresholdId'. The field
     * 'levelThresholdId' has the following description: Id of
     * threshold level.
     * 
     * @param levelThresholdId the value of field 'levelThresholdId'.
     */
    public void setLevelThresholdId(final java.lang.String levelThresholdId) {
        this._levelThresholdId = levelThresholdId;
    }

    /**
     * Sets the value of field 'toolTip'. The field 'toolTip' has
     * the following description: Tool tip description of
     * threshold level.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(final java.lang.String toolTip) {
        this._toolTip = toolTip;
    }

    /**
     * Sets the value of field 'upActionLogEventTypeId'. The
     * field 'upActionLogEventTypeId' has the following
     * description: Id of the log event type for this
     * level when the warningLevel is exceeded
     * going up.
     * 
     * @param upActionLogEventTypeId the value of field
     * 'upActionLogEventTypeId'.
     */
    public void setUpActionLogEventTypeId(final java.lang.String upActionLogEventTypeId) {
        this._upActionLogEventTypeId = upActionLogEventTypeId;
    }

    /**
     * Sets the value of field 'visibleInEventsDisplay'. The field
     * 'visibleInEventsDisplay' has the following description:
     * Flag indicating whether the high low level paramater should
     * be  displayed in the events display.
     * 
     * @param visibleInEventsDisplay the value of field
     * 'visibleInEventsDisplay'.
     */
    public void setVisibleInEventsDisplay(final boolean visibleInEventsDisplay) {
        this._visibleInEventsDisplay = visibleInEventsDisplay;
        // Marking the field as set is what separates an explicit true from the default true.
        this._has_visibleInEventsDisplay = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vWarningArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWarningArea(final int index, final java.lang.String vWarningArea)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._warningAreaList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the number of warning areas stays the same.
        this._warningAreaList.set(index, vWarningArea);
    }

    /**
     * 
     * 
     * @param vWarningAreaArray
     */
    public void setWarningArea(final java.lang.String[] vWarningAreaArray) {
        //-- copy array
        _warningAreaList.clear();

        // The list is emptied first. A null array therefore leaves it empty when reading length
        // throws NullPointerException, and a zero-length array simply clears it.
        for (int i = 0; i < vWarningAreaArray.length; i++) {
                this._warningAreaList.add(vWarningAreaArray[i]);
        }
    }

    /**
     * Method unmarshalAggregationLevelThresholdValuesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType
     */
    public static nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType unmarshalAggregationLevelThresholdValuesComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that builds a new instance from the reader rather than filling an
        // existing one.
        return (nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // The checks come from the class descriptor Castor finds for this class, not from code in
        // this method.
        validator.validate(this);
    }

}
