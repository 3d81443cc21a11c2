package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TableAxisEnumStringType;

/**
 * Class ReportTableFormatComplexType.
 */
public class ReportTableFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Column and row axes are separate fields. Nothing in this class checks that they differ, and
     * both are null until set.
     */
    private TableAxisEnumStringType _column;

    private TableAxisEnumStringType _row;

    /**
     * This and the following start and end strings all start as null. Each one is read and written
     * independently of its partner.
     */
    private java.lang.String _tableStart;

    private java.lang.String _tableEnd;

    private java.lang.String _rowStart;

    private java.lang.String _rowEnd;

    private java.lang.String _topRowStart;

    private java.lang.String _topRowEnd;

    private java.lang.String _columnStart;

    private java.lang.String _columnEnd;

    private java.lang.String _leftColumnStart;

    private java.lang.String _leftColumnEnd;

    /**
     * Starts at 0 with _has_colWidth false, so getColWidth returns 0 until a width is set. Check
     * hasColWidth before relying on the value.
     */
    private int _colWidth;

    private boolean _has_colWidth;

    private java.lang.String _topLeftText;

    private java.lang.String _missingValueText;

    private java.lang.String _nullValueText;

    private java.lang.String _cellFormat;

    /**
     * Starts as false, and hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat reports whether that
     * false was given explicitly.
     */
    private boolean _includeBeforeOrEqualToTimeZeroInChoiceFormat;

    private boolean _has_includeBeforeOrEqualToTimeZeroInChoiceFormat;

    private java.lang.String _thresholdFormat;

    private java.lang.String _warningFormat;

    private java.lang.String _topFormat;

    private java.lang.String _leftFormat;

    /**
     * The setter stores the given reference, so later changes made to that
     * RelativePeriodComplexType object show up through this instance.
     */
    private RelativePeriodComplexType _relativeWholePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableFormatComplexType() {
        // This class has no list, so every object field starts null and every primitive starts at
        // its Java default.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteColWidth() {
        // Clears only the flag. getColWidth still returns the last width set, so readers must
        // check hasColWidth rather than test the value.
        this._has_colWidth= false;
    }

    public void deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat() {
        // Clears only the flag. The getter keeps returning the last boolean set until
        // setIncludeBeforeOrEqualToTimeZeroInChoiceFormat runs again.
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat= false;
    }

    /**
     * Returns the value of field 'cellFormat'.
     * 
     * @return the value of field 'CellFormat'.
     */
    public java.lang.String getCellFormat() {
        return this._cellFormat;
    }

    /**
     * Returns the value of field 'colWidth'.
     * 
     * @return the value of field 'ColWidth'.
     */
    public int getColWidth() {
        return this._colWidth;
    }

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public TableAxisEnumStringType getColumn() {
        return this._column;
    }

    /**
     * Returns the value of field 'columnEnd'.
     * 
     * @return the value of field 'ColumnEnd'.
     */
    public java.lang.String getColumnEnd() {
        return this._columnEnd;
    }

    /**
     * Returns the value of field 'columnStart'.
     * 
     * @return the value of field 'ColumnStart'.
     */
    public java.lang.String getColumnStart() {
        return this._columnStart;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'.
     * 
     * @return the value of field
     * 'IncludeBeforeOrEqualToTimeZeroInChoiceFormat'.
     */
    public boolean getIncludeBeforeOrEqualToTimeZeroInChoiceFormat() {
        return this._includeBeforeOrEqualToTimeZeroInChoiceFormat;
    }

    /**
     * Returns the value of field 'leftColumnEnd'.
     * 
     * @return the value of field 'LeftColumnEnd'.
     */
    public java.lang.String getLeftColumnEnd() {
        return this._leftColumnEnd;
    }

    /**
     * Returns the value of field 'leftColumnStart'.
     * 
     * @return the value of field 'LeftColumnStart'.
     */
    public java.lang.String getLeftColumnStart() {
        return this._leftColumnStart;
    }

    /**
     * Returns the value of field 'leftFormat'.
     * 
     * @return the value of field 'LeftFormat'.
     */
    public java.lang.String getLeftFormat() {
        return this._leftFormat;
    }

    /**
     * Returns the value of field 'missingValueText'.
     * 
     * @return the value of field 'MissingValueText'.
     */
    public java.lang.String getMissingValueText() {
        return this._missingValueText;
    }

    /**
     * Returns the value of field 'nullValueText'.
     * 
     * @return the value of field 'NullValueText'.
     */
    public java.lang.String getNullValueText() {
        return this._nullValueText;
    }

    /**
     * Returns the value of field 'relativeWholePeriod'.
     * 
     * @return the value of field 'RelativeWholePeriod'.
     */
    public RelativePeriodComplexType getRelativeWholePeriod() {
        return this._relativeWholePeriod;
    }

    /**
     * Returns the value of field 'row'.
     * 
     * @return the value of field 'Row'.
     */
    public TableAxisEnumStringType getRow() {
        return this._row;
    }

    /**
     * Returns the value of field 'rowEnd'.
     * 
     * @return the value of field 'RowEnd'.
     */
    public java.lang.String getRowEnd() {
        return this._rowEnd;
    }

    /**
     * Returns the value of field 'rowStart'.
     * 
     * @return the value of field 'RowStart'.
     */
    public java.lang.String getRowStart() {
        return this._rowStart;
    }

    /**
     * Returns the value of field 'tableEnd'.
     * 
     * @return the value of field 'TableEnd'.
     */
    public java.lang.String getTableEnd() {
        return this._tableEnd;
    }

    /**
     * Returns the value of field 'tableStart'.
     * 
     * @return the value of field 'TableStart'.
     */
    public java.lang.String getTableStart() {
        return this._tableStart;
    }

    /**
     * Returns the value of field 'thresholdFormat'.
     * 
     * @return the value of field 'ThresholdFormat'.
     */
    public java.lang.String getThresholdFormat() {
        return this._thresholdFormat;
    }

    /**
     * Returns the value of field 'topFormat'.
     * 
     * @return the value of field 'TopFormat'.
     */
    public java.lang.String getTopFormat() {
        return this._topFormat;
    }

    /**
     * Returns the value of field 'topLeftText'.
     * 
     * @return the value of field 'TopLeftText'.
     */
    public java.lang.String getTopLeftText() {
        return this._topLeftText;
    }

    /**
     * Returns the value of field 'topRowEnd'.
     * 
     * @return the value of field 'TopRowEnd'.
     */
    public java.lang.String getTopRowEnd() {
        return this._topRowEnd;
    }

    /**
     * Returns the value of field 'topRowStart'.
     * 
     * @return the value of field 'TopRowStart'.
     */
    public java.lang.String getTopRowStart() {
        return this._topRowStart;
    }

    /**
     * Returns the value of field 'warningFormat'.
     * 
     * @return the value of field 'WarningFormat'.
     */
    public java.lang.String getWarningFormat() {
        return this._warningFormat;
    }

    /**
     * Method hasColWidth.
     * 
     * @return true if ColWidth has been set
     */
    public boolean hasColWidth() {
        return this._has_colWidth;
    }

    /**
     * Method hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat.
     * 
     * @return true if
     * IncludeBeforeOrEqualToTimeZeroInChoiceFormat has been set
     */
    public boolean hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat() {
        return this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false. Other exceptions pass through.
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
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
        // Setting 0 still marks the width as present, so hasColWidth returns true even though the
        // value equals the unset default.
        this._has_colWidth = true;
    }

    /**
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(final TableAxisEnumStringType column) {
        this._column = column;
    }

    /**
     * Sets the value of field 'columnEnd'.
     * 
     * @param columnEnd the value of field 'columnEnd'.
     */
    public void setColumnEnd(final java.lang.String columnEnd) {
        this._columnEnd = columnEnd;
    }

    /**
     * Sets the value of field 'columnStart'.
     * 
     * @param columnStart the value of field 'columnStart'.
     */
    public void setColumnStart(final java.lang.String columnStart) {
        this._columnStart = columnStart;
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
     * Sets the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'.
     * 
     * @param includeBeforeOrEqualToTimeZeroInChoiceFormat the
     * value of field 'includeBeforeOrEqualToTimeZeroInChoiceFormat'.
     */
    public void setIncludeBeforeOrEqualToTimeZeroInChoiceFormat(final boolean includeBeforeOrEqualToTimeZeroInChoiceFormat) {
        this._includeBeforeOrEqualToTimeZeroInChoiceFormat = includeBeforeOrEqualToTimeZeroInChoiceFormat;
        // The flag is set even for false, which lets a caller tell an explicit false from one that
        // was never set.
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat = true;
    }

    /**
     * Sets the value of field 'leftColumnEnd'.
     * 
     * @param leftColumnEnd the value of field 'leftColumnEnd'.
     */
    public void setLeftColumnEnd(final java.lang.String leftColumnEnd) {
        this._leftColumnEnd = leftColumnEnd;
    }

    /**
     * Sets the value of field 'leftColumnStart'.
     * 
     * @param leftColumnStart the value of field 'leftColumnStart'.
     */
    public void setLeftColumnStart(final java.lang.String leftColumnStart) {
        this._leftColumnStart = leftColumnStart;
    }

    /**
     * Sets the value of field 'leftFormat'.
     * 
     * @param leftFormat the value of field 'leftFormat'.
     */
    public void setLeftFormat(final java.lang.String leftFormat) {
        this._leftFormat = leftFormat;
    }

    /**
     * Sets the value of field 'missingValueText'.
     * 
     * @param missingValueText the value of field 'missingValueText'
     * .
     */
    public void setMissingValueText(final java.lang.String missingValueText) {
        this._missingValueText = missingValueText;
    }

    /**
     * Sets the value of field 'nullValueText'.
     * 
     * @param nullValueText the value of field 'nullValueText'.
     */
    public void setNullValueText(final java.lang.String nullValueText) {
        this._nullValueText = nullValueText;
    }

    /**
     * Sets the value of field 'relativeWholePeriod'.
     * 
     * @param relativeWholePeriod the value of field
     * 'relativeWholePeriod'.
     */
    public void setRelativeWholePeriod(final RelativePeriodComplexType relativeWholePeriod) {
        this._relativeWholePeriod = relativeWholePeriod;
    }

    /**
     * Sets the value of field 'row'.
     * 
     * @param row the value of field 'row'.
     */
    public void setRow(final TableAxisEnumStringType row) {
        this._row = row;
    }

    /**
     * Sets the value of field 'rowEnd'.
     * 
     * @param rowEnd the value of field 'rowEnd'.
     */
    public void setRowEnd(final java.lang.String rowEnd) {
        this._rowEnd = rowEnd;
    }

    /**
     * Sets the value of field 'rowStart'.
     * 
     * @param rowStart the value of field 'rowStart'.
     */
    public void setRowStart(final java.lang.String rowStart) {
        this._rowStart = rowStart;
    }

    /**
     * Sets the value of field 'tableEnd'.
     * 
     * @param tableEnd the value of field 'tableEnd'.
     */
    public void setTableEnd(final java.lang.String tableEnd) {
        this._tableEnd = tableEnd;
    }

    /**
     * Sets the value of field 'tableStart'.
     * 
     * @param tableStart the value of field 'tableStart'.
     */
    public void setTableStart(final java.lang.String tableStart) {
        this._tableStart = tableStart;
    }

    /**
     * Sets the value of field 'thresholdFormat'.
     * 
     * @param thresholdFormat the value of field 'thresholdFormat'.
     */
    public void setThresholdFormat(final java.lang.String thresholdFormat) {
        this._thresholdFormat = thresholdFormat;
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
     * Sets the value of field 'topLeftText'.
     * 
     * @param topLeftText the value of field 'topLeftText'.
     */
    public void setTopLeftText(final java.lang.String topLeftText) {
        this._topLeftText = topLeftText;
    }

    /**
     * Sets the value of field 'topRowEnd'.
     * 
     * @param topRowEnd the value of field 'topRowEnd'.
     */
    public void setTopRowEnd(final java.lang.String topRowEnd) {
        this._topRowEnd = topRowEnd;
    }

    /**
     * Sets the value of field 'topRowStart'.
     * 
     * @param topRowStart the value of field 'topRowStart'.
     */
    public void setTopRowStart(final java.lang.String topRowStart) {
        this._topRowStart = topRowStart;
    }

    /**
     * Sets the value of field 'warningFormat'.
     * 
     * @param warningFormat the value of field 'warningFormat'.
     */
    public void setWarningFormat(final java.lang.String warningFormat) {
        this._warningFormat = warningFormat;
    }

    /**
     * Method unmarshalReportTableFormatComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ReportTableFormatComplexType
     */
    public static ReportTableFormatComplexType unmarshalReportTableFormatComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportTableFormatComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportTableFormatComplexType.class, reader);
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
        validator.validate(this);
    }

}
