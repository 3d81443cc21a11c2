package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType;

/**
 * Class ThresholdOverviewCrossingCountsTabComplexType.
 */
public class ThresholdOverviewCrossingCountsTabComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _tabName.
     */
    private java.lang.String _tabName;

    /**
     * Field _thresholdGroupId.
     */
    private java.lang.String _thresholdGroupId;

    /**
     * Field _relativePeriodList.
     */
    private java.util.ArrayList _relativePeriodList;

    /**
     * Field _countAllActiveThresholds.
     */
    private boolean _countAllActiveThresholds = false;

    /**
     * keeps track of state for field: _countAllActiveThresholds
     */
    private boolean _has_countAllActiveThresholds;

    /**
     * Field _countWarningAreas.
     */
    private boolean _countWarningAreas = true;

    /**
     * keeps track of state for field: _countWarningAreas
     */
    private boolean _has_countWarningAreas;

    /**
     * Field _multipleTimeSeriesHandlingType.
     */
    private MultipleTimeSeriesHandlingTypeEnumStringType _multipleTimeSeriesHandlingType;

    /**
     * Field _noThresholdsDefinedText.
     */
    private java.lang.String _noThresholdsDefinedText;

    /**
     * Field _noDataAvailableText.
     */
    private java.lang.String _noDataAvailableText;

    /**
     * Field _crossingCountZeroText.
     */
    private java.lang.String _crossingCountZeroText;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewCrossingCountsTabComplexType() {
        // The list is created here and never replaced, so the collection accessors below never
        // meet a null list. A new object starts with zero periods.
        super();
        this._relativePeriodList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRelativePeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null argument is accepted and stored as an element, because
        // ArrayList allows null.
        this._relativePeriodList.add(vRelativePeriod);
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativePeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativePeriod(
            final int index,
            final nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive. Inserting at size appends, and
        // the elements after the index move one place right. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        this._relativePeriodList.add(index, vRelativePeriod);
    }

    /**
     * Method clearRelativePeriod.
     */
    public void clearRelativePeriod() {
        // Empties the list in place. Arrays returned earlier by getRelativePeriod() keep their
        // elements.
        this._relativePeriodList.clear();
    }

    /**
     * Method deleteCountAllActiveThresholds.
     */
    public void deleteCountAllActiveThresholds() {
        // Only the presence flag is reset and the stored value stays.
        // getCountAllActiveThresholds() keeps returning the last value set, or false if none was
        // ever set.
        this._has_countAllActiveThresholds= false;
    }

    /**
     * Method deleteCountWarningAreas.
     */
    public void deleteCountWarningAreas() {
        // Only the presence flag is reset. getCountWarningAreas() still returns the last value
        // set, or the default true.
        this._has_countWarningAreas= false;
    }

    /**
     * Method enumerateRelativePeriod.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.RelativePeriodComplexType elements
     */
    public java.util.Enumeration enumerateRelativePeriod(
    ) {
        // The enumeration reads the live list through its iterator. Adding or removing periods
        // while enumerating makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._relativePeriodList.iterator());
    }

    /**
     * Returns the value of field 'countAllActiveThresholds'.
     * 
     * @return boolean
     * @return the value of field 'countAllActiveThresholds'.
     */
    public boolean getCountAllActiveThresholds(
    ) {
        // An unset field reads false, the same as an explicit false. hasCountAllActiveThresholds()
        // tells the two apart.
        return this._countAllActiveThresholds;
    }

    /**
     * Returns the value of field 'countWarningAreas'.
     * 
     * @return boolean
     * @return the value of field 'countWarningAreas'.
     */
    public boolean getCountWarningAreas(
    ) {
        // The default is true, not false, so an unset flag reads true. hasCountWarningAreas()
        // shows whether it was set.
        return this._countWarningAreas;
    }

    /**
     * Returns the value of field 'crossingCountZeroText'.
     * 
     * @return String
     * @return the value of field 'crossingCountZeroText'.
     */
    public java.lang.String getCrossingCountZeroText(
    ) {
        return this._crossingCountZeroText;
    }

    /**
     * Returns the value of field 'multipleTimeSeriesHandlingType'.
     * 
     * @return MultipleTimeSeriesHandlingTypeEnumStringType
     * @return the value of field 'multipleTimeSeriesHandlingType'.
     */
    public nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType getMultipleTimeSeriesHandlingType(
    ) {
        return this._multipleTimeSeriesHandlingType;
    }

    /**
     * Returns the value of field 'noDataAvailableText'.
     * 
     * @return String
     * @return the value of field 'noDataAvailableText'.
     */
    public java.lang.String getNoDataAvailableText(
    ) {
        return this._noDataAvailableText;
    }

    /**
     * Returns the value of field 'noThresholdsDefinedText'.
     * 
     * @return String
     * @return the value of field 'noThresholdsDefinedText'.
     */
    public java.lang.String getNoThresholdsDefinedText(
    ) {
        return this._noThresholdsDefinedText;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the RelativePeriodComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._relativePeriodList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.RelativePeriodComplexType) _relativePeriodList.get(index);
    }

    /**
     * Method getRelativePeriod.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType[] getRelativePeriod(
    ) {
        // A new array is built on each call, and an empty list gives a zero-length array, never
        // null. Changing the array leaves the list alone, but its elements are the same objects
        // the list holds.
        final int size = this._relativePeriodList.size();
        nl.ixvodex.fews.castor.RelativePeriodComplexType[] array = new nl.ixvodex.fews.castor.RelativePeriodComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.RelativePeriodComplexType) this._relativePeriodList.get(index);
        }
        return array;
    }

    /**
     * Method getRelativePeriodCount.
     * 
     * @return the size of this collection
     */
    public int getRelativePeriodCount(
    ) {
        return this._relativePeriodList.size();
    }

    /**
     * Returns the value of field 'tabName'.
     * 
     * @return String
     * @return the value of field 'tabName'.
     */
    public java.lang.String getTabName(
    ) {
        return this._tabName;
    }

    /**
     * Returns the value of field 'thresholdGroupId'.
     * 
     * @return String
     * @return the value of field 'thresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId(
    ) {
        return this._thresholdGroupId;
    }

    /**
     * Method hasCountAllActiveThresholds.
     * 
     * @return true if field 'countAllActiveThresholds' has been
     * set
     */
    public boolean hasCountAllActiveThresholds(
    ) {
        // True only between a setter call and the next delete call. The constructor leaves it
        // false.
        return this._has_countAllActiveThresholds;
    }

    /**
     * Method hasCountWarningAreas.
     * 
     * @return true if field 'countWarningAreas' has been set
     */
    public boolean hasCountWarningAreas(
    ) {
        return this._has_countWarningAreas;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any validation failure becomes false and its exception is dropped. Call validate() to
        // see which constraint failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's static marshaller writes this object together with its relative period list to
        // the writer.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vRelativePeriod
     * @return true if the object is removed from the collection.
     */
    public boolean removeRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod) {
        // Removes only the first element that equals the argument. Returns false and leaves the
        // list unchanged when nothing matches.
        final boolean removed = _relativePeriodList.remove(vRelativePeriod);
        return removed;
    }

    /**
     * Sets the value of field 'countAllActiveThresholds'.
     * 
     * @param countAllActiveThresholds the value of field
     * 'countAllActiveThresholds'.
     */
    public void setCountAllActiveThresholds(
            final boolean countAllActiveThresholds) {
        this._countAllActiveThresholds = countAllActiveThresholds;
        // Setting the flag marks it present even when the value equals the default false.
        this._has_countAllActiveThresholds = true;
    }

    /**
     * Sets the value of field 'countWarningAreas'.
     * 
     * @param countWarningAreas the value of field
     * 'countWarningAreas'.
     */
    public void setCountWarningAreas(
            final boolean countWarningAreas) {
        this._countWarningAreas = countWarningAreas;
        // Setting the flag marks it present even when the value equals the default true.
        this._has_countWarningAreas = true;
    }

    /**
     * Sets the value of field 'crossingCountZeroText'.
     * 
     * @param crossingCountZeroText the value of field
     * 'crossingCountZeroText'.
     */
    public void setCrossingCountZeroText(
            final java.lang.String crossingCountZeroText) {
        this._crossingCountZeroText = crossingCountZeroText;
    }

    /**
     * Sets the value of field 'multipleTimeSeriesHandlingType'.
     * 
     * @param multipleTimeSeriesHandlingType the value of field
     * 'multipleTimeSeriesHandlingType'.
     */
    public void setMultipleTimeSeriesHandlingType(
            final nl.ixvodex.fews.castor.types.MultipleTimeSeriesHandlingTypeEnumStringType multipleTimeSeriesHandlingType) {
        this._multipleTimeSeriesHandlingType = multipleTimeSeriesHandlingType;
    }

    /**
     * Sets the value of field 'noDataAvailableText'.
     * 
     * @param noDataAvailableText the value of field
     * 'noDataAvailableText'.
     */
    public void setNoDataAvailableText(
            final java.lang.String noDataAvailableText) {
        this._noDataAvailableText = noDataAvailableText;
    }

    /**
     * Sets the value of field 'noThresholdsDefinedText'.
     * 
     * @param noThresholdsDefinedText the value of field
     * 'noThresholdsDefinedText'.
     */
    public void setNoThresholdsDefinedText(
            final java.lang.String noThresholdsDefinedText) {
        this._noThresholdsDefinedText = noThresholdsDefinedText;
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativePeriod
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRelativePeriod(
            final int index,
            final nl.ixvodex.fews.castor.RelativePeriodComplexType vRelativePeriod)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._relativePeriodList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size does not change.
        this._relativePeriodList.set(index, vRelativePeriod);
    }

    /**
     * 
     * 
     * @param relativePeriodArray
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType[] relativePeriodArray) {
        //-- copy array
        _relativePeriodList.clear();

        // The old contents are cleared before the array is read. A null array therefore throws
        // NullPointerException with the list already empty. The array itself is not kept, but its
        // elements are stored as the same references.
        for (int i = 0; i < relativePeriodArray.length; i++) {
            this._relativePeriodList.add(relativePeriodArray[i]);
        }
    }

    /**
     * Sets the value of field 'tabName'.
     * 
     * @param tabName the value of field 'tabName'.
     */
    public void setTabName(
            final java.lang.String tabName) {
        this._tabName = tabName;
    }

    /**
     * Sets the value of field 'thresholdGroupId'.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'.
     */
    public void setThresholdGroupId(
            final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    /**
     * Method unmarshalThresholdOverviewCrossingCountsTabComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType unmarshalThresholdOverviewCrossingCountsTabComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of this class from the reader. The cast matches the class
        // passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
