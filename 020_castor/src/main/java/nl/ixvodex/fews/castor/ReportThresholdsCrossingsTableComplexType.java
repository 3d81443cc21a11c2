package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ReportThresholdsCrossingsTableComplexType.
 */
@SuppressWarnings("all")
public class ReportThresholdsCrossingsTableComplexType implements java.io.Serializable {

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _tableStyle.
     */
    private nl.ixvodex.fews.castor.types.TableStyleEnumStringType _tableStyle;

    /**
     * Field _thresholdsCrossingsTableCounterHeaderText.
     */
    private java.lang.String _thresholdsCrossingsTableCounterHeaderText;

    /**
     * Field _thresholdsCrossingsTableUpCrossingsHeaderText.
     */
    private java.lang.String _thresholdsCrossingsTableUpCrossingsHeaderText;

    /**
     * Field _thresholdsCrossingsTableDownCrossingsHeaderText.
     */
    private java.lang.String _thresholdsCrossingsTableDownCrossingsHeaderText;

    /**
     * Field _cellFormat.
     */
    private java.lang.String _cellFormat;

    /**
     * Field _topFormat.
     */
    private java.lang.String _topFormat;

    /**
     * Field _colWidth.
     */
    private int _colWidth;

    /**
     * keeps track of state for field: _colWidth
     */
    private boolean _has_colWidth;

    /**
     * Field _missingThresholdsText.
     */
    private nl.ixvodex.fews.castor.types.MissingValueEnumStringType _missingThresholdsText;

    /**
     * Field _noThresholdsCrossedText.
     */
    private nl.ixvodex.fews.castor.types.NullValueEnumStringType _noThresholdsCrossedText;

    /**
     * Field _thresholdTypesList.
     */
    private java.util.ArrayList _thresholdTypesList;

	//----------------/
    //- Constructors -/
    //----------------/

    public ReportThresholdsCrossingsTableComplexType() {
        super();
        // The threshold-type list is created here, so the count starts at 0 and the array getter
        // returns an empty array, not null. All other fields start null, or 0 for colWidth.
        this._thresholdTypesList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addThresholdTypes.
     *
     * @param vThresholdTypes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdTypes(final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given.
        this._thresholdTypesList.add(vThresholdTypes);
    }

    /**
     * Method addThresholdTypes.
     *
     * @param index
     * @param vThresholdTypes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdTypes(final int index, final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        // The index must lie between 0 and the current size, and the size itself appends.
        // Otherwise ArrayList throws IndexOutOfBoundsException. Later entries shift up.
        this._thresholdTypesList.add(index, vThresholdTypes);
    }

    /**
     * Method clearThresholdTypes.
     */
    public void clearThresholdTypes() {
        // Empties only the threshold-type list; the header texts and formats stay set.
        this._thresholdTypesList.clear();
    }

    /**
     * Method enumerateThresholdTypes.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateThresholdTypes() {
        // Walks the live list. Adding or removing entries during the walk makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._thresholdTypesList.iterator());
    }

    /**
     * Returns the value of field 'cellFormat'.
     *
     * @return String
     * @return the value of field 'cellFormat'.
     */
    public java.lang.String getCellFormat() {
        // Null until set; there is no has-flag for this text.
        return this._cellFormat;
    }

    /**
     * Returns the value of field 'colWidth'.
     *
     * @return int
     * @return the value of field 'colWidth'.
     */
    public int getColWidth() {
        // Returns 0 while unset; hasColWidth tells an unset width from an explicit 0.
        return this._colWidth;
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'missingThresholdsText'.
     *
     * @return MissingValueEnumStringType
     * @return the value of field 'missingThresholdsText'.
     */
    public nl.ixvodex.fews.castor.types.MissingValueEnumStringType getMissingThresholdsText() {
        // Null until set; there is no default value for this field.
        return this._missingThresholdsText;
    }

    /**
     * Returns the value of field 'noThresholdsCrossedText'.
     *
     * @return NullValueEnumStringType
     * @return the value of field 'noThresholdsCrossedText'.
     */
    public nl.ixvodex.fews.castor.types.NullValueEnumStringType getNoThresholdsCrossedText() {
        // Null until set; there is no default value for this field.
        return this._noThresholdsCrossedText;
    }

    /**
     * Returns the value of field 'tableStyle'.
     *
     * @return TableStyleEnumStringType
     * @return the value of field 'tableStyle'.
     */
    public nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle() {
        return this._tableStyle;
    }

    /**
     * Method getThresholdTypes.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ThresholdTypesComplexType
     */
    public nl.ixvodex.fews.castor.ThresholdTypesComplexType getThresholdTypes(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._thresholdTypesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because every add and set method takes only ThresholdTypesComplexType.
        return (nl.ixvodex.fews.castor.ThresholdTypesComplexType) _thresholdTypesList.get(index);
    }

    /**
     * Method getThresholdTypes.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     *
     * @return ThresholdTypesComplexType
     */
    public nl.ixvodex.fews.castor.ThresholdTypesComplexType[] getThresholdTypes() {
        nl.ixvodex.fews.castor.ThresholdTypesComplexType[] array = new nl.ixvodex.fews.castor.ThresholdTypesComplexType[0];
        // The zero-length argument makes toArray allocate a new array of exactly the list's
        // length, e.g. two entries give length 2. The array is separate from the list, but its
        // elements are the same objects.
        return (nl.ixvodex.fews.castor.ThresholdTypesComplexType[]) this._thresholdTypesList.toArray(array);
    }

    /**
     * Method getThresholdTypesCount.
     *
     * @return int
     */
    public int getThresholdTypesCount() {
        // The current number of entries, 0 for a new instance.
        return this._thresholdTypesList.size();
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableCounterHeaderText'.
     *
     * @return String
     * @return the value of field
     * 'thresholdsCrossingsTableCounterHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableCounterHeaderText() {
        // Null until set. The three header texts are set independently, so any of them may be null
        // while the others are set.
        return this._thresholdsCrossingsTableCounterHeaderText;
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     *
     * @return String
     * @return the value of field
     * 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableDownCrossingsHeaderText() {
        return this._thresholdsCrossingsTableDownCrossingsHeaderText;
    }

    /**
     * Returns the value of field
     * 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     *
     * @return String
     * @return the value of field
     * 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     */
    public java.lang.String getThresholdsCrossingsTableUpCrossingsHeaderText() {
        return this._thresholdsCrossingsTableUpCrossingsHeaderText;
    }

    /**
     * Returns the value of field 'topFormat'.
     *
     * @return String
     * @return the value of field 'topFormat'.
     */
    public java.lang.String getTopFormat() {
        // Null until set; there is no has-flag for this text.
        return this._topFormat;
    }

    /**
     * Method hasColWidth.
     *
     * @return true if ColWidth has been set
     */
    public boolean hasColWidth() {
        // False until setColWidth runs. Nothing in this class resets it.
        return this._has_colWidth;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Only ValidationException gives false; other exceptions escape to the caller.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer and raises ValidationException when it
        // does not meet the schema.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer variant, except the events go to a SAX ContentHandler, and
        // IOException can also surface.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeThresholdTypes.
     *
     * @param vThresholdTypes
     * @return true if the object was removed from the collection.
     */
    public boolean removeThresholdTypes(final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes) {
        // Matches by equals and removes only the first match. Returns false with no change when
        // none is found.
        boolean removed = _thresholdTypesList.remove(vThresholdTypes);
        return removed;
    }

    /**
     * Sets the value of field 'cellFormat'.
     *
     * @param cellFormat the value of field 'cellFormat'.
     */
    public void setCellFormat(final java.lang.String cellFormat) {
        this._cellFormat = cellFormat;
    }

    /**
     * Sets the value of field 'colWidth'.
     *
     * @param colWidth the value of field 'colWidth'.
     */
    public void setColWidth(final int colWidth) {
        this._colWidth = colWidth;
        // Marks the width as present even when the value is 0 or negative.
        this._has_colWidth = true;
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'missingThresholdsText'.
     *
     * @param missingThresholdsText the value of field
     * 'missingThresholdsText'.
     */
    public void setMissingThresholdsText(final nl.ixvodex.fews.castor.types.MissingValueEnumStringType missingThresholdsText) {
        this._missingThresholdsText = missingThresholdsText;
    }

    /**
     * Sets the value of field 'noThresholdsCrossedText'.
     *
     * @param noThresholdsCrossedText the value of field
     * 'noThresholdsCrossedText'.
     */
    public void setNoThresholdsCrossedText(final nl.ixvodex.fews.castor.types.NullValueEnumStringType noThresholdsCrossedText) {
        // Null is accepted and stored, which makes the field read as unset again.
        this._noThresholdsCrossedText = noThresholdsCrossedText;
    }

    /**
     * Sets the value of field 'tableStyle'.
     *
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(final nl.ixvodex.fews.castor.types.TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdTypes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdTypes(final int index, final nl.ixvodex.fews.castor.ThresholdTypesComplexType vThresholdTypes)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._thresholdTypesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the entry in place; the count does not change.
        this._thresholdTypesList.set(index, vThresholdTypes);
    }

    /**
     * 
     * 
     * @param thresholdTypesArray
     */
    public void setThresholdTypes(final nl.ixvodex.fews.castor.ThresholdTypesComplexType[] thresholdTypesArray) {
        //-- copy array
        _thresholdTypesList.clear();
        
        // The list is cleared before this loop. A null array leaves it empty and then throws
        // NullPointerException.
        for (int i = 0; i < thresholdTypesArray.length; i++) {
            // Elements are added in array order, and null elements are kept.
            this._thresholdTypesList.add(thresholdTypesArray[i]);
        }
    }

    /**
     * Sets the value of field 'thresholdsCrossingsTableCounterHeaderText'.
     *
     * @param thresholdsCrossingsTableCounterHeaderText the value of
     * field 'thresholdsCrossingsTableCounterHeaderText'.
     */
    public void setThresholdsCrossingsTableCounterHeaderText(final java.lang.String thresholdsCrossingsTableCounterHeaderText) {
        this._thresholdsCrossingsTableCounterHeaderText = thresholdsCrossingsTableCounterHeaderText;
    }

    /**
     * Sets the value of field 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     *
     * @param thresholdsCrossingsTableDownCrossingsHeaderText the
     * value of field
     * 'thresholdsCrossingsTableDownCrossingsHeaderText'.
     */
    public void setThresholdsCrossingsTableDownCrossingsHeaderText(final java.lang.String thresholdsCrossingsTableDownCrossingsHeaderText) {
        this._thresholdsCrossingsTableDownCrossingsHeaderText = thresholdsCrossingsTableDownCrossingsHeaderText;
    }

    /**
     * Sets the value of field 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     *
     * @param thresholdsCrossingsTableUpCrossingsHeaderText the
     * value of field
     * 'thresholdsCrossingsTableUpCrossingsHeaderText'.
     */
    public void setThresholdsCrossingsTableUpCrossingsHeaderText(final java.lang.String thresholdsCrossingsTableUpCrossingsHeaderText) {
        this._thresholdsCrossingsTableUpCrossingsHeaderText = thresholdsCrossingsTableUpCrossingsHeaderText;
    }

    /**
     * Sets the value of field 'topFormat'.
     *
     * @param topFormat the value of field 'topFormat'.
     */
    public void setTopFormat(final java.lang.String topFormat) {
        this._topFormat = topFormat;
    }

    /**
     * Method unmarshalReportThresholdsCrossingsTableComplexType.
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
        // Castor builds a new instance from the XML on the reader. Fields the XML leaves out stay
        // null, or 0 with the flag false for colWidth.
        return (nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call to check this object against the schema rules
        // Castor holds for the class.
        validator.validate(this);
    }

}
