package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Thresholds crossings table settings plus an ordered list of threshold types. The int and boolean
 * fields carry _has_ flags so set values can be told apart from defaults.
 */
public class ReportThresholdsCrossingsTableComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.types.TableStyleEnumStringType _tableStyle;

    private java.lang.String _thresholdsCrossingsTableCounterHeaderText;

    private java.lang.String _thresholdsCrossingsTableUpCrossingsHeaderText;

    private java.lang.String _thresholdsCrossingsTableDownCrossingsHeaderText;

    private java.lang.String _cellFormat;

    private java.lang.String _topFormat;

    /**
     * There is no initializer, so this starts at 0. Only hasColWidth() distinguishes an unset
     * width from an explicit 0.
     */
    private int _colWidth;

    /**
     * keeps track of state for field: _colWidth
     */
    private boolean _has_colWidth;

    /**
     * These two texts are typed as enum string types, not plain Strings. Null means not set.
     */
    private nl.ixvodex.fews.castor.types.MissingValueEnumStringType _missingThresholdsText;

    private nl.ixvodex.fews.castor.types.NullValueEnumStringType _noThresholdsCrossedText;

    /**
     * Defaults to false, and the getter returns it even while hasCountIndividualThresholds() is
     * false.
     */
    private boolean _countIndividualThresholds = false;

    /**
     * keeps track of state for field: _countIndividualThresholds
     */
    private boolean _has_countIndividualThresholds;

    private java.util.ArrayList _thresholdTypesList;

    public ReportThresholdsCrossingsTableComplexType() {
        super();
        // The list is created once here and never reassigned, so no list method checks for null.
        _thresholdTypesList = new ArrayList();
    }

    /**
     * Appends with no checks, so null and duplicate entries are both kept.
     */
    public void addThresholdTypes(
            final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdTypesList.add(vThresholdTypes);
    }

    /**
     * ArrayList.add accepts 0 <= index <= size, and index equal to size appends. With 4 entries,
     * index 4 appends and index 5 throws IndexOutOfBoundsException.
     */
    public void addThresholdTypes(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdTypesList.add(index, vThresholdTypes);
    }

    public void clearThresholdTypes(
    ) {
        _thresholdTypesList.clear();
    }

    /**
     * Method deleteCountIndividualThresholds.
     */
    public void deleteCountIndividualThresholds(
    ) {
        // Only the flag is cleared and the value stays. After setCountIndividualThresholds(true)
        // and then this call, getCountIndividualThresholds() still returns true while
        // hasCountIndividualThresholds() returns false.
        this._has_countIndividualThresholds= false;
    }

    /**
     * Method enumerateThresholdTypes.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateThresholdTypes(
    ) {
        // This wraps the live list's iterator. Modifying the list while enumerating makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdTypesList.iterator());
    }

    /**
     * Returns the value of field 'cellFormat'.
     * 
     * @return the value of field 'CellFormat'.
     */
    public java.lang.String getCellFormat(
    ) {
        return this._cellFormat;
    }

    /**
     * Returns the value of field 'colWidth'.
     * 
     * @return the value of field 'ColWidth'.
     */
    public int getColWidth(
    ) {
        // Returns the raw field whether or not it was set; check hasColWidth() to tell 0 from
        // unset.
        return this._colWidth;
    }

    /**
     * Returns the value of field 'countIndividualThresholds'.
     * 
     * @return the value of field 'CountIndividualThresholds'.
     */
    public boolean getCountIndividualThresholds(
    ) {
        return this._countIndividualThresholds;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'missingThresholdsText'.
     * 
     * @return the value of field 'MissingThresholdsText'.
     */
    public nl.ixvodex.fews.castor.types.MissingValueEnumStringType getMissingThresholdsText(
    ) {
        return this._missingThresholdsText;
    }

    /**
     * Returns the value of field 'noThresholdsCrossedText'.
     * 
     * @return the value of field 'NoThresholdsCrossedText'.
     */
    public nl.ixvodex.fews.castor.types.NullValueEnumStringType getNoThresholdsCrossedText(
    ) {
        return this._noThresholdsCrossedText;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle(
    ) {
        return this._tableStyle;
    }

    public nl.ixvodex.fews.castor.ThresholdTypesComplexType getThresholdTypes(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdTypesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ThresholdTypesComplexType) _thresholdTypesList.get(index);
    }

    /**
     * Method getThresholdTypes.Returns the contents of the
     * collection in an Array.
     * 
     * @return ThresholdTypesComplexType
     */
    public nl.ixvodex.fews.castor.ThresholdTypesComplexType[] getThresholdTypes(
    ) {
        // The empty array only fixes the element type. toArray returns a new array of the exact
        // size, empty rather than null when the list is empty, and edits to it do not touch the
        // list.
        nl.ixvodex.fews.castor.ThresholdTypesComplexType[] mArray = new nl.ixvodex.fews.castor.ThresholdTypesComplexType[0];
        return (nl.ixvodex.fews.castor.ThresholdTypesComplexType[]) this._thresholdTypesList.toArray(mArray);
    }

    /**
     * Method getThresholdTypesCount.
     * 
     * @return int
     */
    public int getThresholdTypesCount(
    ) {
        return this._thresholdTypesList.size();
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableCounterHeaderText'.
     * 
     * @return the value of field
     * 'ThresholdsCrossingsTableCounterHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableCounterHeaderText(
    ) {
        return this._thresholdsCrossingsTableCounterHeaderText;
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     * 
     * @return the value of field
     * 'ThresholdsCrossingsTableDownCrossingsHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableDownCrossingsHeaderText(
    ) {
        return this._thresholdsCrossingsTableDownCrossingsHeaderText;
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     * 
     * @return the value of field
     * 'ThresholdsCrossingsTableUpCrossingsHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableUpCrossingsHeaderText(
    ) {
        return this._thresholdsCrossingsTableUpCrossingsHeaderText;
    }

    /**
     * Returns the value of field 'topFormat'.
     * 
     * @return the value of field 'TopFormat'.
     */
    public java.lang.String getTopFormat(
    ) {
        return this._topFormat;
    }

    /**
     * Method hasColWidth.
     * 
     * @return true if ColWidth has been set
     */
    public boolean hasColWidth(
    ) {
        // No delete method exists for colWidth, so once setColWidth has run this stays true.
        return this._has_colWidth;
    }

    /**
     * Method hasCountIndividualThresholds.
     * 
     * @return true if CountIndividualThresholds has been set
     */
    public boolean hasCountIndividualThresholds(
    ) {
        return this._has_countIndividualThresholds;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException is swallowed, so only the outcome is returned; validate()
            // exposes the reason.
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

    public boolean removeThresholdTypes(
            final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes) {
        // Removes only the first entry equal by equals(). Other equal entries remain, and false
        // means none matched.
        boolean removed = _thresholdTypesList.remove(vThresholdTypes);
        return removed;
    }

    /**
     * Sets the value of field 'cellFormat'.
     * 
     * @param cellFormat the value of field 'cellFormat'.
     */
    public void setCellFormat(
            final java.lang.String cellFormat) {
        this._cellFormat = cellFormat;
    }

    /**
     * Sets the value of field 'colWidth'.
     * 
     * @param colWidth the value of field 'colWidth'.
     */
    public void setColWidth(
            final int colWidth) {
        this._colWidth = colWidth;
        // Writing the flag with the value is what makes hasColWidth() report it. Even an explicit
        // 0 is then marked as set.
        this._has_colWidth = true;
    }

    /**
     * Sets the value of field 'countIndividualThresholds'.
     * 
     * @param countIndividualThresholds the value of field
     * 'countIndividualThresholds'.
     */
    public void setCountIndividualThresholds(
            final boolean countIndividualThresholds) {
        this._countIndividualThresholds = countIndividualThresholds;
        // The flag is set even for false, the default, so an explicit false is distinguishable
        // from unset.
        this._has_countIndividualThresholds = true;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'missingThresholdsText'.
     * 
     * @param missingThresholdsText the value of field
     * 'missingThresholdsText'.
     */
    public void setMissingThresholdsText(
            final nl.ixvodex.fews.castor.types.MissingValueEnumStringType missingThresholdsText) {
        this._missingThresholdsText = missingThresholdsText;
    }

    /**
     * Sets the value of field 'noThresholdsCrossedText'.
     * 
     * @param noThresholdsCrossedText the value of field
     * 'noThresholdsCrossedText'.
     */
    public void setNoThresholdsCrossedText(
            final nl.ixvodex.fews.castor.types.NullValueEnumStringType noThresholdsCrossedText) {
        this._noThresholdsCrossedText = noThresholdsCrossedText;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            final nl.ixvodex.fews.castor.types.TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    public void setThresholdTypes(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdTypesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _thresholdTypesList.set(index, vThresholdTypes);
    }

    /**
     * The old entries are cleared before the array is read. A null array therefore throws
     * NullPointerException and leaves the list empty. The array is not kept, so later changes to
     * it do not affect this object.
     */
    public void setThresholdTypes(
            final nl.ixvodex.fews.castor.ThresholdTypesComplexType[] thresholdTypesArray) {
        //-- copy array
        _thresholdTypesList.clear();

        for (int i = 0; i < thresholdTypesArray.length; i++) {
            _thresholdTypesList.add(thresholdTypesArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'thresholdsCrossingsTableCounterHeaderText'.
     * 
     * @param thresholdsCrossingsTableCounterHeaderText the value of
     * field 'thresholdsCrossingsTableCounterHeaderText'.
     */
    public void setThresholdsCrossingsTableCounterHeaderText(
            final java.lang.String thresholdsCrossingsTableCounterHeaderText) {
        this._thresholdsCrossingsTableCounterHeaderText = thresholdsCrossingsTableCounterHeaderText;
    }

    /**
     * Sets the value of field
     * 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     * 
     * @param thresholdsCrossingsTableDownCrossingsHeaderText the
     * value of field 'thresholdsCrossingsTableDownCrossingsHeaderText
     * '.
     */
    public void setThresholdsCrossingsTableDownCrossingsHeaderText(
            final java.lang.String thresholdsCrossingsTableDownCrossingsHeaderText) {
        this._thresholdsCrossingsTableDownCrossingsHeaderText = thresholdsCrossingsTableDownCrossingsHeaderText;
    }

    /**
     * Sets the value of field
     * 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     * 
     * @param thresholdsCrossingsTableUpCrossingsHeaderText the value
     * of field 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     */
    public void setThresholdsCrossingsTableUpCrossingsHeaderText(
            final java.lang.String thresholdsCrossingsTableUpCrossingsHeaderText) {
        this._thresholdsCrossingsTableUpCrossingsHeaderText = thresholdsCrossingsTableUpCrossingsHeaderText;
    }

    /**
     * Sets the value of field 'topFormat'.
     * 
     * @param topFormat the value of field 'topFormat'.
     */
    public void setTopFormat(
            final java.lang.String topFormat) {
        this._topFormat = topFormat;
    }

    /**
     * Method unmarshalReportThresholdsCrossingsTableComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ReportThresholdsCrossingsTableComplexType
     */
    public static nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType unmarshalReportThresholdsCrossingsTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The Unmarshaller is told which class to build and returns Object, so the cast matches
        // that class.
        return (nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType.class, reader);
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
        // A new Validator is made on every call and nothing is cached between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
