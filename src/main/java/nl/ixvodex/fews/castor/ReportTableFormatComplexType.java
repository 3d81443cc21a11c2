package nl.ixvodex.fews.castor;

/**
 * Describes the tabel format
 */
public class ReportTableFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * identifier of format definition
     */
    private java.lang.String _id;

    /**
     * column
     */
    private nl.ixvodex.fews.castor.types.TableAxisEnumStringType _column;

    /**
     * row
     */
    private nl.ixvodex.fews.castor.types.TableAxisEnumStringType _row;

    /**
     * HTML or FormCalc statement before the whole table is
     * displayed.
     */
    private java.lang.String _tableStart;

    /**
     * HTML or FormCalc statement after the whole table is
     * displayed.
     */
    private java.lang.String _tableEnd;

    /**
     * HTML or FormCalc statement before a table row is displayed.
     */
    private java.lang.String _rowStart;

    /**
     * HTML or FormCalc statement after a table row is displayed.
     */
    private java.lang.String _rowEnd;

    /**
     * HTML or FormCalc statement before the top row (with column
     * titles) is displayed.
     */
    private java.lang.String _topRowStart;

    /**
     * HTML or FormCalc statement after the top row (with column
     * titles) is displayed.
     */
    private java.lang.String _topRowEnd;

    /**
     * HTML or FormCalc statement before a column of the table is
     * displayed.
     */
    private java.lang.String _columnStart;

    /**
     * HTML or FormCalc statement after a column of the table is
     * displayed.
     */
    private java.lang.String _columnEnd;

    /**
     * HTML or FormCalc statement before the left column (with row
     * titles) is displayed.
     */
    private java.lang.String _leftColumnStart;

    /**
     * HTML or FormCalc statement after the left column (with row
     * titles) is displayed.
     */
    private java.lang.String _leftColumnEnd;

    /**
     * Width of one column in characters (pixels for HTML).
     */
    private int _colWidth;

    /**
     * keeps track of state for field: _colWidth
     */
    private boolean _has_colWidth;

    /**
     * Text for the top left cell.
     */
    private java.lang.String _topLeftText;

    /**
     * Text for cells with missing data.
     */
    private java.lang.String _missingValueText;

    /**
     * Text for cells with null values (i.e. if name related data is
     * not available).
     */
    private java.lang.String _nullValueText;

    /**
     * HTML or FormCalc statement.
     */
    private java.lang.String _cellFormat;

    /**
     * If true replace in choiceFormat the statement \tt
     * \text{(\textless) } \; by \verb /<=/ . This is necessary if
     * the choice statement is used to conditionally select values
     * before or at time zero of the moment.
     */
    private boolean _includeBeforeOrEqualToTimeZeroInChoiceFormat;

    /**
     * keeps track of state for field:
     * _includeBeforeOrEqualToTimeZeroInChoiceFormat
     */
    private boolean _has_includeBeforeOrEqualToTimeZeroInChoiceFormat;

    /**
     * Formatstring for reporting number of threshold crossings in a
     * certain period. Use the following pattern: {1}{2}{3:\#\#0}{4}
     * the threshold level will be added in {1} and the total number
     * of times the specific threshold has been crossed in the given
     * period will be added in {2}.
     */
    private java.lang.String _thresholdFormat;

    /**
     * Formatstring for the locations with a threshold level
     * crossing which exceeds a specified number of times in a
     * certain period. This is used for the warning called to more
     * actions at the same time.
     */
    private java.lang.String _warningFormat;

    /**
     * HTML or FormCalc statement.
     */
    private java.lang.String _topFormat;

    /**
     * HTML or FormCalc statement.
     */
    private java.lang.String _leftFormat;

    /**
     * The period which is displayed and contained in the table body
     * can be typically longer than the display period. With this
     * command the relative overall period can be specified
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeWholePeriod;

    /**
     * If true then a scrollable html table will be made (i.e. if a
     * table2 element overflows).
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableFormatComplexType() {
        // Leaves every field at its Java default: references are null, colWidth is 0 and both
        // has-flags are false. scrollableTable is also false from its initializer, so a new
        // instance reports every optional field as not set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Marks the field 'colWidth' as not set.
     */
    public void deleteColWidth()
    {
        // Only the has-flag is cleared. _colWidth keeps its last value, so getColWidth() still
        // returns it afterwards; callers must check hasColWidth() before trusting the width.
        this._has_colWidth= false;
    }

    /**
     * Marks the field 'includeBeforeOrEqualToTimeZeroInChoiceFormat'
     * as not set.
     */
    public void deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // Clears only the has-flag. The boolean value is left as it was and the getter keeps
        // returning it, so check hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat() to tell an
        // explicit false from an absent setting.
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat= false;
    }

    /**
     * Marks the field 'scrollableTable' as not set.
     */
    public void deleteScrollableTable()
    {
        // Same rule as the other delete methods: the stored value survives and only
        // hasScrollableTable() turns false.
        this._has_scrollableTable= false;
    }

    /**
     * Returns the value of field 'cellFormat'. The field
     * 'cellFormat' has the following description: HTML or FormCalc
     * statement.
     * 
     * @return the value of field 'CellFormat'.
     */
    public java.lang.String getCellFormat()
    {
        return this._cellFormat;
    }

    /**
     * Returns the value of field 'colWidth'. The field 'colWidth'
     * has the following description: Width of one column in
     * characters (pixels for HTML).
     * 
     * @return the value of field 'ColWidth'.
     */
    public int getColWidth()
    {
        // Returns 0 when the width was never set. Only hasColWidth() can tell that apart from an
        // explicit width of 0. A width of 12 means 12 characters, or 12 pixels for HTML output.
        return this._colWidth;
    }

    /**
     * Returns the value of field 'column'. The field 'column' has
     * the following description: column
     * 
     * @return the value of field 'Column'.
     */
    public nl.ixvodex.fews.castor.types.TableAxisEnumStringType getColumn()
    {
        // The enum object is returned as held, not copied. It is null when no column axis was
        // given.
        return this._column;
    }

    /**
     * Returns the value of field 'columnEnd'. The field 'columnEnd'
     * has the following description: HTML or FormCalc statement
     * after a column of the table is displayed.
     * 
     * @return the value of field 'ColumnEnd'.
     */
    public java.lang.String getColumnEnd()
    {
        return this._columnEnd;
    }

    /**
     * Returns the value of field 'columnStart'. The field
     * 'columnStart' has the following description: HTML or FormCalc
     * statement before a column of the table is displayed.
     * 
     * @return the value of field 'ColumnStart'.
     */
    public java.lang.String getColumnStart()
    {
        return this._columnStart;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: identifier of format definition
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'. The field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat' has the
     * following description: If true replace in choiceFormat the
     * statement \tt \text{(\textless) } \; by \verb /<=/ . This is
     * necessary if the choice statement is used to conditionally
     * select values before or at time zero of the moment.
     * 
     * @return the value of field
     * 'IncludeBeforeOrEqualToTimeZeroInChoiceFormat'.
     */
    public boolean getIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // Returns false both when the option was never set and when it was set to false;
        // hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat() separates the two cases.
        return this._includeBeforeOrEqualToTimeZeroInChoiceFormat;
    }

    /**
     * Returns the value of field 'leftColumnEnd'. The field
     * 'leftColumnEnd' has the following description: HTML or
     * FormCalc statement after the left column (with row titles) is
     * displayed.
     * 
     * @return the value of field 'LeftColumnEnd'.
     */
    public java.lang.String getLeftColumnEnd()
    {
        return this._leftColumnEnd;
    }

    /**
     * Returns the value of field 'leftColumnStart'. The field
     * 'leftColumnStart' has the following description: HTML or
     * FormCalc statement before the left column (with row titles)
     * is displayed.
     * 
     * @return the value of field 'LeftColumnStart'.
     */
    public java.lang.String getLeftColumnStart()
    {
        return this._leftColumnStart;
    }

    /**
     * Returns the value of field 'leftFormat'. The field
     * 'leftFormat' has the following description: HTML or FormCalc
     * statement.
     * 
     * @return the value of field 'LeftFormat'.
     */
    public java.lang.String getLeftFormat()
    {
        return this._leftFormat;
    }

    /**
     * Returns the value of field 'missingValueText'. The field
     * 'missingValueText' has the following description: Text for
     * cells with missing data.
     * 
     * @return the value of field 'MissingValueText'.
     */
    public java.lang.String getMissingValueText()
    {
        return this._missingValueText;
    }

    /**
     * Returns the value of field 'nullValueText'. The field
     * 'nullValueText' has the following description: Text for cells
     * with null values (i.e. if name related data is not available).
     * 
     * @return the value of field 'NullValueText'.
     */
    public java.lang.String getNullValueText()
    {
        return this._nullValueText;
    }

    /**
     * Returns the value of field 'relativeWholePeriod'. The field
     * 'relativeWholePeriod' has the following description: The
     * period which is displayed and contained in the table body can
     * be typically longer than the display period. With this
     * command the relative overall period can be specified
     * 
     * @return the value of field 'RelativeWholePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeWholePeriod()
    {
        // Returns the stored period object itself, so changes a caller makes through it show up in
        // this format definition. It is null when no whole period was set.
        return this._relativeWholePeriod;
    }

    /**
     * Returns the value of field 'row'. The field 'row' has the
     * following description: row
     * 
     * @return the value of field 'Row'.
     */
    public nl.ixvodex.fews.castor.types.TableAxisEnumStringType getRow()
    {
        return this._row;
    }

    /**
     * Returns the value of field 'rowEnd'. The field 'rowEnd' has
     * the following description: HTML or FormCalc statement after a
     * table row is displayed.
     * 
     * @return the value of field 'RowEnd'.
     */
    public java.lang.String getRowEnd()
    {
        return this._rowEnd;
    }

    /**
     * Returns the value of field 'rowStart'. The field 'rowStart'
     * has the following description: HTML or FormCalc statement
     * before a table row is displayed.
     * 
     * @return the value of field 'RowStart'.
     */
    public java.lang.String getRowStart()
    {
        return this._rowStart;
    }

    /**
     * Returns the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: If true then
     * a scrollable html table will be made (i.e. if a table2 element
     * overflows).
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable()
    {
        // Defaults to false from the field initializer, so an unset flag and an explicit false
        // read the same here.
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'tableEnd'. The field 'tableEnd'
     * has the following description: HTML or FormCalc statement
     * after the whole table is displayed.
     * 
     * @return the value of field 'TableEnd'.
     */
    public java.lang.String getTableEnd()
    {
        return this._tableEnd;
    }

    /**
     * Returns the value of field 'tableStart'. The field
     * 'tableStart' has the following description: HTML or FormCalc
     * statement before the whole table is displayed.
     * 
     * @return the value of field 'TableStart'.
     */
    public java.lang.String getTableStart()
    {
        return this._tableStart;
    }

    /**
     * Returns the value of field 'thresholdFormat'. The field
     * 'thresholdFormat' has the following description: Formatstring
     * for reporting number of threshold crossings in a certain
     * period. Use the following pattern: {1}{2}{3:\#\#0}{4} the
     * threshold level will be added in {1} and the total number of
     * times the specific threshold has been crossed in the given
     * period will be added in {2}.
     * 
     * @return the value of field 'ThresholdFormat'.
     */
    public java.lang.String getThresholdFormat()
    {
        return this._thresholdFormat;
    }

    /**
     * Returns the value of field 'topFormat'. The field 'topFormat'
     * has the following description: HTML or FormCalc statement.
     * 
     * @return the value of field 'TopFormat'.
     */
    public java.lang.String getTopFormat()
    {
        return this._topFormat;
    }

    /**
     * Returns the value of field 'topLeftText'. The field
     * 'topLeftText' has the following description: Text for the top
     * left cell.
     * 
     * @return the value of field 'TopLeftText'.
     */
    public java.lang.String getTopLeftText()
    {
        return this._topLeftText;
    }

    /**
     * Returns the value of field 'topRowEnd'. The field 'topRowEnd'
     * has the following description: HTML or FormCalc statement
     * after the top row (with column titles) is displayed.
     * 
     * @return the value of field 'TopRowEnd'.
     */
    public java.lang.String getTopRowEnd()
    {
        return this._topRowEnd;
    }

    /**
     * Returns the value of field 'topRowStart'. The field
     * 'topRowStart' has the following description: HTML or FormCalc
     * statement before the top row (with column titles) is
     * displayed.
     * 
     * @return the value of field 'TopRowStart'.
     */
    public java.lang.String getTopRowStart()
    {
        return this._topRowStart;
    }

    /**
     * Returns the value of field 'warningFormat'. The field
     * 'warningFormat' has the following description: Formatstring
     * for the locations with a threshold level crossing which
     * exceeds a specified number of times in a certain period. This
     * is used for the warning called to more actions at the same
     * time.
     * 
     * @return the value of field 'WarningFormat'.
     */
    public java.lang.String getWarningFormat()
    {
        return this._warningFormat;
    }

    /**
     * Method hasColWidth
     * 
     * 
     * 
     * @return true if ColWidth has been set
     */
    public boolean hasColWidth()
    {
        // True only after setColWidth() and until deleteColWidth(); the stored width itself is not
        // consulted.
        return this._has_colWidth;
    }

    /**
     * Method hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat
     * 
     * 
     * 
     * @return true if IncludeBeforeOrEqualToTimeZeroInChoiceFormat
     * has been set
     */
    public boolean hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // True only between a call to the setter and the next call to the delete method.
        return this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat;
    }

    /**
     * Method hasScrollableTable
     * 
     * 
     * 
     * @return true if ScrollableTable has been set
     */
    public boolean hasScrollableTable()
    {
        // Reflects calls to setScrollableTable() only; the false default from the initializer does
        // not count as set.
        return this._has_scrollableTable;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Runs the full schema validation. Any ValidationException is turned into false and
            // its message is lost, so call validate() directly to learn which constraint failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        // Reached only when validate() returned without throwing.
        return true;
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Writes this object as XML through Castor's static Marshaller. The signature allows
        // ValidationException, so an object that does not satisfy the schema may be refused
        // instead of written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same as the Writer variant, but emits SAX events to the given handler; IOException is
        // declared on this path as well.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'cellFormat'. The field 'cellFormat'
     * has the following description: HTML or FormCalc statement.
     * 
     * @param cellFormat the value of field 'cellFormat'.
     */
    public void setCellFormat(final java.lang.String cellFormat)
    {
        this._cellFormat = cellFormat;
    }

    /**
     * Sets the value of field 'colWidth'. The field 'colWidth' has
     * the following description: Width of one column in characters
     * (pixels for HTML).
     * 
     * @param colWidth the value of field 'colWidth'.
     */
    public void setColWidth(final int colWidth)
    {
        this._colWidth = colWidth;
        // Setting the width also marks it as present, so even setColWidth(0) makes hasColWidth()
        // return true. Keep both assignments together: setting the value alone would leave the
        // width reported as absent.
        this._has_colWidth = true;
    }

    /**
     * Sets the value of field 'column'. The field 'column' has the
     * following description: column
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(final nl.ixvodex.fews.castor.types.TableAxisEnumStringType column)
    {
        // Stores the reference as given. A null leaves the column axis unset.
        this._column = column;
    }

    /**
     * Sets the value of field 'columnEnd'. The field 'columnEnd' has
     * the following description: HTML or FormCalc statement after a
     * column of the table is displayed.
     * 
     * @param columnEnd the value of field 'columnEnd'.
     */
    public void setColumnEnd(final java.lang.String columnEnd)
    {
        this._columnEnd = columnEnd;
    }

    /**
     * Sets the value of field 'columnStart'. The field
     * 'columnStart' has the following description: HTML or FormCalc
     * statement before a column of the table is displayed.
     * 
     * @param columnStart the value of field 'columnStart'.
     */
    public void setColumnStart(final java.lang.String columnStart)
    {
        this._columnStart = columnStart;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: identifier of format definition
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'. The field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat' has the
     * following description: If true replace in choiceFormat the
     * statement \tt \text{(\textless) } \; by \verb /<=/ . This is
     * necessary if the choice statement is used to conditionally
     * select values before or at time zero of the moment.
     * 
     * @param includeBeforeOrEqualToTimeZeroInChoiceFormat the value
     * of field 'includeBeforeOrEqualToTimeZeroInChoiceFormat'.
     */
    public void setIncludeBeforeOrEqualToTimeZeroInChoiceFormat(final boolean includeBeforeOrEqualToTimeZeroInChoiceFormat)
    {
        this._includeBeforeOrEqualToTimeZeroInChoiceFormat = includeBeforeOrEqualToTimeZeroInChoiceFormat;
        // Any call, including one with false, marks the option as present.
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat = true;
    }

    /**
     * Sets the value of field 'leftColumnEnd'. The field
     * 'leftColumnEnd' has the following description: HTML or
     * FormCalc statement after the left column (with row titles) is
     * displayed.
     * 
     * @param leftColumnEnd the value of field 'leftColumnEnd'.
     */
    public void setLeftColumnEnd(final java.lang.String leftColumnEnd)
    {
        this._leftColumnEnd = leftColumnEnd;
    }

    /**
     * Sets the value of field 'leftColumnStart'. The field
     * 'leftColumnStart' has the following description: HTML or
     * FormCalc statement before the left column (with row titles) is
     * displayed.
     * 
     * @param leftColumnStart the value of field 'leftColumnStart'.
     */
    public void setLeftColumnStart(final java.lang.String leftColumnStart)
    {
        this._leftColumnStart = leftColumnStart;
    }

    /**
     * Sets the value of field 'leftFormat'. The field 'leftFormat'
     * has the following description: HTML or FormCalc statement.
     * 
     * @param leftFormat the value of field 'leftFormat'.
     */
    public void setLeftFormat(final java.lang.String leftFormat)
    {
        this._leftFormat = leftFormat;
    }

    /**
     * Sets the value of field 'missingValueText'. The field
     * 'missingValueText' has the following description: Text for
     * cells with missing data.
     * 
     * @param missingValueText the value of field
     * 'missingValueText'.
     */
    public void setMissingValueText(final java.lang.String missingValueText)
    {
        this._missingValueText = missingValueText;
    }

    /**
     * Sets the value of field 'nullValueText'. The field
     * 'nullValueText' has the following description: Text for cells
     * with null values (i.e. if name related data is not available).
     * 
     * @param nullValueText the value of field 'nullValueText'.
     */
    public void setNullValueText(final java.lang.String nullValueText)
    {
        this._nullValueText = nullValueText;
    }

    /**
     * Sets the value of field 'relativeWholePeriod'. The field
     * 'relativeWholePeriod' has the following description: The
     * period which is displayed and contained in the table body can
     * be typically longer than the display period. With this
     * command the relative overall period can be specified
     * 
     * @param relativeWholePeriod the value of field
     * 'relativeWholePeriod'.
     */
    public void setRelativeWholePeriod(final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeWholePeriod)
    {
        // The period is kept by reference, not copied, so later changes to the passed object
        // change this definition.
        this._relativeWholePeriod = relativeWholePeriod;
    }

    /**
     * Sets the value of field 'row'. The field 'row' has the
     * following description: row
     * 
     * @param row the value of field 'row'.
     */
    public void setRow(final nl.ixvodex.fews.castor.types.TableAxisEnumStringType row)
    {
        this._row = row;
    }

    /**
     * Sets the value of field 'rowEnd'. The field 'rowEnd' has the
     * following description: HTML or FormCalc statement after a
     * table row is displayed.
     * 
     * @param rowEnd the value of field 'rowEnd'.
     */
    public void setRowEnd(final java.lang.String rowEnd)
    {
        this._rowEnd = rowEnd;
    }

    /**
     * Sets the value of field 'rowStart'. The field 'rowStart' has
     * the following description: HTML or FormCalc statement before a
     * table row is displayed.
     * 
     * @param rowStart the value of field 'rowStart'.
     */
    public void setRowStart(final java.lang.String rowStart)
    {
        this._rowStart = rowStart;
    }

    /**
     * Sets the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: If true then
     * a scrollable html table will be made (i.e. if a table2 element
     * overflows).
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(final boolean scrollableTable)
    {
        this._scrollableTable = scrollableTable;
        // Marks the flag as present even when the value is false. This is what distinguishes an
        // explicit false from the false default.
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'tableEnd'. The field 'tableEnd' has
     * the following description: HTML or FormCalc statement after
     * the whole table is displayed.
     * 
     * @param tableEnd the value of field 'tableEnd'.
     */
    public void setTableEnd(final java.lang.String tableEnd)
    {
        this._tableEnd = tableEnd;
    }

    /**
     * Sets the value of field 'tableStart'. The field 'tableStart'
     * has the following description: HTML or FormCalc statement
     * before the whole table is displayed.
     * 
     * @param tableStart the value of field 'tableStart'.
     */
    public void setTableStart(final java.lang.String tableStart)
    {
        this._tableStart = tableStart;
    }

    /**
     * Sets the value of field 'thresholdFormat'. The field
     * 'thresholdFormat' has the following description: Formatstring
     * for reporting number of threshold crossings in a certain
     * period. Use the following pattern: {1}{2}{3:\#\#0}{4} the
     * threshold level will be added in {1} and the total number of
     * times the specific threshold has been crossed in the given
     * period will be added in {2}.
     * 
     * @param thresholdFormat the value of field 'thresholdFormat'.
     */
    public void setThresholdFormat(final java.lang.String thresholdFormat)
    {
        this._thresholdFormat = thresholdFormat;
    }

    /**
     * Sets the value of field 'topFormat'. The field 'topFormat' has
     * the following description: HTML or FormCalc statement.
     * 
     * @param topFormat the value of field 'topFormat'.
     */
    public void setTopFormat(final java.lang.String topFormat)
    {
        this._topFormat = topFormat;
    }

    /**
     * Sets the value of field 'topLeftText'. The field
     * 'topLeftText' has the following description: Text for the top
     * left cell.
     * 
     * @param topLeftText the value of field 'topLeftText'.
     */
    public void setTopLeftText(final java.lang.String topLeftText)
    {
        this._topLeftText = topLeftText;
    }

    /**
     * Sets the value of field 'topRowEnd'. The field 'topRowEnd'
     * has the following description: HTML or FormCalc statement
     * after the top row (with column titles) is displayed.
     * 
     * @param topRowEnd the value of field 'topRowEnd'.
     */
    public void setTopRowEnd(final java.lang.String topRowEnd)
    {
        this._topRowEnd = topRowEnd;
    }

    /**
     * Sets the value of field 'topRowStart'. The field
     * 'topRowStart' has the following description: HTML or FormCalc
     * statement before the top row (with column titles) is
     * displayed.
     * 
     * @param topRowStart the value of field 'topRowStart'.
     */
    public void setTopRowStart(final java.lang.String topRowStart)
    {
        this._topRowStart = topRowStart;
    }

    /**
     * Sets the value of field 'warningFormat'. The field
     * 'warningFormat' has the following description: Formatstring
     * for the locations with a threshold level crossing which
     * exceeds a specified number of times in a certain period. This
     * is used for the warning called to more actions at the same
     * time.
     * 
     * @param warningFormat the value of field 'warningFormat'.
     */
    public void setWarningFormat(final java.lang.String warningFormat)
    {
        this._warningFormat = warningFormat;
    }

    /**
     * Method unmarshalReportTableFormatComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled instance
     */
    public static nl.ixvodex.fews.castor.ReportTableFormatComplexType unmarshalReportTableFormatComplexType(
            final java.io.Reader reader
    )
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory. The class argument tells Castor which type to build, so the cast matches
        // what the Unmarshaller returns. Malformed XML surfaces as MarshalException and schema
        // violations as ValidationException.
        return (nl.ixvodex.fews.castor.ReportTableFormatComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportTableFormatComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws on a schema violation and returns normally when the object conforms.
        validator.validate(this);
    }

}
