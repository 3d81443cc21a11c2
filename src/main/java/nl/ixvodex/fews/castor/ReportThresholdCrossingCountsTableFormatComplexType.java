package nl.ixvodex.fews.castor;

/**
 * Format settings for a threshold crossing counts table. Each boolean and int field has a matching
 * _has_ flag so an explicitly set value can be told apart from the default.
 */
public class ReportThresholdCrossingCountsTableFormatComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _thresholdGroupId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    /**
     * Defaults to false. The getter returns this value even while hasCountAllActiveThresholds() is
     * false.
     */
    private boolean _countAllActiveThresholds = false;

    /**
     * keeps track of state for field: _countAllActiveThresholds
     */
    private boolean _has_countAllActiveThresholds;

    /**
     * Defaults to true, unlike the other flag, so an unset field reads as true through the getter.
     */
    private boolean _countWarningAreas = true;

    /**
     * keeps track of state for field: _countWarningAreas
     */
    private boolean _has_countWarningAreas;

    /**
     * The String fields have no _has_ flag; null is what marks them as not set.
     */
    private java.lang.String _noThresholdsDefinedText;

    private java.lang.String _noDataAvailableText;

    private java.lang.String _crossingCountZeroText;

    private java.lang.String _tableHeaderText;

    /**
     * There is no initializer, so this starts at 0. Only hasColumnWidth() tells an unset width
     * from an explicit 0.
     */
    private int _columnWidth;

    /**
     * keeps track of state for field: _columnWidth
     */
    private boolean _has_columnWidth;

    private nl.ixvodex.fews.castor.types.TableStyleEnumStringType _tableStyle;

    private java.lang.String _cellFormat;

    /**
     * Field _scrollableTable.
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;

    public ReportThresholdCrossingCountsTableFormatComplexType() {
        super();
    }

    /**
     * Method deleteCountAllActiveThresholds.
     */
    public void deleteCountAllActiveThresholds(
    ) {
        // Only the flag is cleared and the stored value stays. After
        // setCountAllActiveThresholds(true) and then this call, getCountAllActiveThresholds()
        // still returns true while hasCountAllActiveThresholds() returns false.
        this._has_countAllActiveThresholds= false;
    }

    /**
     * Method deleteCountWarningAreas.
     */
    public void deleteCountWarningAreas(
    ) {
        // This clears the flag but neither resets the value nor restores the default true. After
        // setCountWarningAreas(false) and then this call, getCountWarningAreas() still returns
        // false.
        this._has_countWarningAreas= false;
    }

    /**
     * Returns the value of field 'scrollableTable'.
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable(
    ) {
        return this._scrollableTable;
    }

    /**
     * Method hasScrollableTable.
     * 
     * @return true if at least one ScrollableTable has been added
     */
    public boolean hasScrollableTable(
    ) {
        return this._has_scrollableTable;
    }

    /**
     * Sets the value of field 'scrollableTable'.
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(
            final boolean scrollableTable) {
        this._scrollableTable = scrollableTable;
        this._has_scrollableTable = true;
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
     * Returns the value of field 'columnWidth'.
     * 
     * @return the value of field 'ColumnWidth'.
     */
    public int getColumnWidth(
    ) {
        // Returns the raw field. Check hasColumnWidth() first, since 0 may mean never set.
        return this._columnWidth;
    }

    /**
     * Returns the value of field 'countAllActiveThresholds'.
     * 
     * @return the value of field 'CountAllActiveThresholds'.
     */
    public boolean getCountAllActiveThresholds(
    ) {
        return this._countAllActiveThresholds;
    }

    /**
     * Returns the value of field 'countWarningAreas'.
     * 
     * @return the value of field 'CountWarningAreas'.
     */
    public boolean getCountWarningAreas(
    ) {
        return this._countWarningAreas;
    }

    /**
     * Returns the value of field 'crossingCountZeroText'.
     * 
     * @return the value of field 'CrossingCountZeroText'.
     */
    public java.lang.String getCrossingCountZeroText(
    ) {
        return this._crossingCountZeroText;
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
     * Returns the value of field 'noDataAvailableText'.
     * 
     * @return the value of field 'NoDataAvailableText'.
     */
    public java.lang.String getNoDataAvailableText(
    ) {
        return this._noDataAvailableText;
    }

    /**
     * Returns the value of field 'noThresholdsDefinedText'.
     * 
     * @return the value of field 'NoThresholdsDefinedText'.
     */
    public java.lang.String getNoThresholdsDefinedText(
    ) {
        return this._noThresholdsDefinedText;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'tableHeaderText'.
     * 
     * @return the value of field 'TableHeaderText'.
     */
    public java.lang.String getTableHeaderText(
    ) {
        return this._tableHeaderText;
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

    /**
     * Returns the value of field 'thresholdGroupId'.
     * 
     * @return the value of field 'ThresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId(
    ) {
        return this._thresholdGroupId;
    }

    /**
     * Method hasColumnWidth.
     * 
     * @return true if ColumnWidth has been set
     */
    public boolean hasColumnWidth(
    ) {
        // No delete method exists for columnWidth, so once set this stays true for the life of the
        // object.
        return this._has_columnWidth;
    }

    /**
     * Method hasCountAllActiveThresholds.
     * 
     * @return true if CountAllActiveThresholds has been set
     */
    public boolean hasCountAllActiveThresholds(
    ) {
        return this._has_countAllActiveThresholds;
    }

    /**
     * Method hasCountWarningAreas.
     * 
     * @return true if CountWarningAreas has been set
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
        try {
            // The ValidationException is caught and dropped, so the cause of a failure is lost;
            // call validate() directly to see it.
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
     * Sets the value of field 'columnWidth'.
     * 
     * @param columnWidth the value of field 'columnWidth'.
     */
    public void setColumnWidth(
            final int columnWidth) {
        this._columnWidth = columnWidth;
        // The value and the flag are written together. Assigning only the field would leave
        // hasColumnWidth() reporting it as unset.
        this._has_columnWidth = true;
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
        // The flag is set even when the value equals the default false, so an explicit false stays
        // distinguishable from unset.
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
        // The flag is raised even for true, the default, so hasCountWarningAreas() shows the value
        // was given explicitly.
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'tableHeaderText'.
     * 
     * @param tableHeaderText the value of field 'tableHeaderText'.
     */
    public void setTableHeaderText(
            final java.lang.String tableHeaderText) {
        this._tableHeaderText = tableHeaderText;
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

    /**
     * Sets the value of field 'thresholdGroupId'.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'
     */
    public void setThresholdGroupId(
            final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    /**
     * Method unmarshalReportThresholdCrossingCountsTableFormatComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ReportThresholdCrossingCountsTableFormatComplexType
     */
    public static nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType unmarshalReportThresholdCrossingCountsTableFormatComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The Unmarshaller returns Object and is given this class to build, hence the cast.
        return (nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is made per call, so repeated calls do not share state.
        validator.validate(this);
    }

}
