package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Data about a maximum status table
 */
public class ReportMaximumStatusTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of the table
     */
    private java.lang.String _id;

    /**
     * Unlike the int and boolean fields, this reference has no has-flag. Null is the only sign
     * that no style was given.
     */
    private TableStyleEnumStringType _tableStyle;

    /**
     * Main title of the table
     */
    private java.lang.String _mainHeaderText;

    /**
     * Number of timesteps for which data would be shown in
     * the table.
     */
    private int _timeStepsInTable;

    /**
     * keeps track of state for field: _timeStepsInTable
     */
    private boolean _has_timeStepsInTable;

    /**
     * If one or more than one row(s) in the table
     * represents several timesteps - rename to timeStepsPerRow?
     */
    private int _timeStepsAggregation;

    /**
     * keeps track of state for field: _timeStepsAggregation
     */
    private boolean _has_timeStepsAggregation;

    /**
     * Time header interval
     */
    private int _timeHeaderInterval;

    /**
     * keeps track of state for field: _timeHeaderInterval
     */
    private boolean _has_timeHeaderInterval;

    /**
     * Holds the chosen branch of the choice. It stays null until set, and nothing in this class
     * creates it.
     */
    private ReportMaximumStatusTableComplexTypeChoice _reportMaximumStatusTableComplexTypeChoice;

    /**
     * table column width
     */
    private int _colWidth;

    /**
     * keeps track of state for field: _colWidth
     */
    private boolean _has_colWidth;

    /**
     * if true the columns with time step aggregation will be
     * shown as only one column (one number), rather than - as
     * many as the aggregation number shows
     */
    private boolean _showAsSingleColumn;

    /**
     * keeps track of state for field: _showAsSingleColumn
     */
    private boolean _has_showAsSingleColumn;

    /**
     * single column header
     */
    private java.lang.String _singleColumnHeader = "Obs.";

    /**
     * rename to hideNameColumn?
     */
    private boolean _suppressNameColumn = true;

    /**
     * keeps track of state for field: _suppressNameColumn
     */
    private boolean _has_suppressNameColumn;

    /**
     * show warinig level names in graph
     */
    private boolean _showWarningLevelNames = false;

    /**
     * keeps track of state for field: _showWarningLevelNames
     */
    private boolean _has_showWarningLevelNames;

    /**
     * no threhsold are defined at visualization
     */
    private java.lang.String _noThresholdsDefinedText;

    /**
     * there is no data at vidualisation
     */
    private java.lang.String _noDataAvailableText;

    /**
     * Same as the choice field: it is null until set, and this class never creates it.
     */
    private ReportMaximumStatusTableComplexTypeSequence _reportMaximumStatusTableComplexTypeSequence;

    /**
     * add scrollbar to the table in case the table length
     * reaches the end of the main panel height.
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMaximumStatusTableComplexType() {
        super();
        // Field initializers run before this body, so this call sets the starting header. The
        // initializer and this call both use "Obs."; change them together or the setter value
        // wins.
        setSingleColumnHeader("Obs.");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteScrollableTable()
    {
        // Clears only the presence flag. _scrollableTable keeps its last value, so
        // getScrollableTable can still return true afterwards; check hasScrollableTable first.
        this._has_scrollableTable= false;
    }

    /**
     * Clears only the presence flag. The stored value stays, so the getter keeps returning
     * whatever was last set (false if never set).
     */
    public void deleteShowWarningLevelNames()
    {
        this._has_showWarningLevelNames= false;
    }

    /**
     * Clears only the presence flag. The getter keeps returning the last value, which is true if
     * the setter was never called.
     */
    public void deleteSuppressNameColumn()
    {
        this._has_suppressNameColumn= false;
    }

    /**
     * Returns the value of field 'colWidth'. The field
     * 'colWidth' has the following description: table column
     * width
     *
     * @return the value of field 'ColWidth'.
     */
    public int getColWidth()
    {
        // Returns 0 both when unset and when set to 0. Use hasColWidth to tell them apart.
        return this._colWidth;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Id of the table
     *
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'mainHeaderText'. The field
     * 'mainHeaderText' has the following description: Main title
     * of the table
     *
     * @return the value of field 'MainHeaderText'.
     */
    public java.lang.String getMainHeaderText()
    {
        return this._mainHeaderText;
    }

    /**
     * Returns the value of field 'noDataAvailableText'. The field
     * 'noDataAvailableText' has the following description: there
     * is no data at vidualisation
     *
     * @return the value of field 'NoDataAvailableText'.
     */
    public java.lang.String getNoDataAvailableText()
    {
        return this._noDataAvailableText;
    }

    /**
     * Returns the value of field 'noThresholdsDefinedText'. The
     * field 'noThresholdsDefinedText' has the following
     * description: no threhsold are defined at visualization
     *
     * @return the value of field 'NoThresholdsDefinedText'.
     */
    public java.lang.String getNoThresholdsDefinedText()
    {
        return this._noThresholdsDefinedText;
    }

    /**
     * Returns the value of field
     * 'reportMaximumStatusTableComplexTypeChoice'.
     *
     * @return the value of field
     * 'ReportMaximumStatusTableComplexTypeChoice'.
     */
    public ReportMaximumStatusTableComplexTypeChoice getReportMaximumStatusTableComplexTypeChoice()
    {
        return this._reportMaximumStatusTableComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'reportMaximumStatusTableComplexTypeSequence'.
     *
     * @return the value of field
     * 'ReportMaximumStatusTableComplexTypeSequence'.
     */
    public ReportMaximumStatusTableComplexTypeSequence getReportMaximumStatusTableComplexTypeSequence()
    {
        return this._reportMaximumStatusTableComplexTypeSequence;
    }

    /**
     * Returns the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the table length reaches the
     * end of the main panel height.
     *
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable()
    {
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'showAsSingleColumn'. The field
     * 'showAsSingleColumn' has the following description: if true
     * the columns with time step aggregation will be shown as
     * only one column (one number), rather than - as many as the
     * aggregation number shows
     *
     * @return the value of field 'ShowAsSingleColumn'.
     */
    public boolean getShowAsSingleColumn()
    {
        return this._showAsSingleColumn;
    }

    /**
     * Returns the value of field 'showWarningLevelNames'. The
     * field 'showWarningLevelNames' has the following description:
     * show warinig level names in graph
     *
     * @return the value of field 'ShowWarningLevelNames'.
     */
    public boolean getShowWarningLevelNames()
    {
        // Starts as false because of the field initializer, even while hasShowWarningLevelNames is
        // false.
        return this._showWarningLevelNames;
    }

    /**
     * Returns the value of field 'singleColumnHeader'. The field
     * 'singleColumnHeader' has the following description: single
     * column header
     *
     * @return the value of field 'SingleColumnHeader'.
     */
    public java.lang.String getSingleColumnHeader()
    {
        // Starts as "Obs." from the constructor. It can still be null if the setter is given null.
        return this._singleColumnHeader;
    }

    /**
     * Returns the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description: rename
     * to hideNameColumn?
     *
     * @return the value of field 'SuppressNameColumn'.
     */
    public boolean getSuppressNameColumn()
    {
        // Starts as true even though hasSuppressNameColumn starts as false. A true result alone
        // does not mean it was configured.
        return this._suppressNameColumn;
    }

    /**
     * Returns the value of field 'tableStyle'.
     *
     * @return the value of field 'TableStyle'.
     */
    public TableStyleEnumStringType getTableStyle()
    {
        return this._tableStyle;
    }

    /**
     * Returns the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description: Time
     * header interval
     *
     * @return the value of field 'TimeHeaderInterval'.
     */
    public int getTimeHeaderInterval()
    {
        // Returns 0 when never set; hasTimeHeaderInterval tells an explicit 0 from an absent
        // value.
        return this._timeHeaderInterval;
    }

    /**
     * Returns the value of field 'timeStepsAggregation'. The field
     * 'timeStepsAggregation' has the following description: If one
     * or more than one row(s) in the table represents several
     * timesteps - rename to timeStepsPerRow?
     *
     * @return the value of field 'TimeStepsAggregation'.
     */
    public int getTimeStepsAggregation()
    {
        // Returns 0 when never set; hasTimeStepsAggregation tells an explicit 0 from an absent
        // value.
        return this._timeStepsAggregation;
    }

    /**
     * Returns the value of field 'timeStepsInTable'. The field
     * 'timeStepsInTable' has the following description: Number of
     * timesteps for which data would be shown in the table.
     *
     * @return the value of field 'TimeStepsInTable'.
     */
    public int getTimeStepsInTable()
    {
        // Returns 0 when never set; hasTimeStepsInTable tells an explicit 0 from an absent value.
        return this._timeStepsInTable;
    }

    /**
     * Method hasColWidth
     *
     *
     * @return true if at least one ColWidth has been added
     */
    public boolean hasColWidth()
    {
        // Only setColWidth sets this flag, and nothing in this class clears it again.
        return this._has_colWidth;
    }

    /**
     * Method hasScrollableTable
     *
     *
     * @return true if at least one ScrollableTable has been added
     */
    public boolean hasScrollableTable()
    {
        return this._has_scrollableTable;
    }

    /**
     * Method hasShowAsSingleColumn
     *
     *
     * @return true if at least one ShowAsSingleColumn has been
     * added
     */
    public boolean hasShowAsSingleColumn()
    {
        return this._has_showAsSingleColumn;
    }

    /**
     * Method hasShowWarningLevelNames
     *
     *
     * @return true if at least one ShowWarningLevelNames has been
     * added
     */
    public boolean hasShowWarningLevelNames()
    {
        return this._has_showWarningLevelNames;
    }

    /**
     * Method hasSuppressNameColumn
     *
     *
     * @return true if at least one SuppressNameColumn has been
     * added
     */
    public boolean hasSuppressNameColumn()
    {
        return this._has_suppressNameColumn;
    }

    /**
     * Method hasTimeHeaderInterval
     *
     *
     * @return true if at least one TimeHeaderInterval has been
     * added
     */
    public boolean hasTimeHeaderInterval()
    {
        return this._has_timeHeaderInterval;
    }

    /**
     * Method hasTimeStepsAggregation
     *
     *
     * @return true if at least one TimeStepsAggregation has been
     * added
     */
    public boolean hasTimeStepsAggregation()
    {
        return this._has_timeStepsAggregation;
    }

    /**
     * Method hasTimeStepsInTable
     *
     *
     * @return true if at least one TimeStepsInTable has been added
     */
    public boolean hasTimeStepsInTable()
    {
        // Becomes true on the first setTimeStepsInTable call and stays true. Nothing here resets
        // it.
        return this._has_timeStepsInTable;
    }

    /**
     * Method isValid
     *
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // The ValidationException is swallowed, so the reason is lost. Call validate directly to
        // get the message.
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML following its class descriptor. Declared exceptions
        // come from the Marshaller.
        Marshaller.marshal(this, out);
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'colWidth'. The field 'colWidth' has
     * the following description: table column width
     * 
     * @param colWidth the value of field 'colWidth'.
     */
    public void setColWidth(
            int colWidth)
    {
        this._colWidth = colWidth;
        // The flag is set whatever the value, so setColWidth(0) counts as present.
        this._has_colWidth = true;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Id of the table
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'mainHeaderText'. The field
     * 'mainHeaderText' has the following description: Main title
     * of the table
     * 
     * @param mainHeaderText the value of field 'mainHeaderText'.
     */
    public void setMainHeaderText(
            java.lang.String mainHeaderText)
    {
        this._mainHeaderText = mainHeaderText;
    }

    /**
     * Sets the value of field 'noDataAvailableText'. The field
     * 'noDataAvailableText' has the following description: there
     * is no data at vidualisation
     * 
     * @param noDataAvailableText the value of field
     * 'noDataAvailableText'.
     */
    public void setNoDataAvailableText(
            java.lang.String noDataAvailableText)
    {
        this._noDataAvailableText = noDataAvailableText;
    }

    /**
     * Sets the value of field 'noThresholdsDefinedText'. The field
     * 'noThresholdsDefinedText' has the following description: no
     * threhsold are defined at visualization
     * 
     * @param noThresholdsDefinedText the value of field
     * 'noThresholdsDefinedText'.
     */
    public void setNoThresholdsDefinedText(
            java.lang.String noThresholdsDefinedText)
    {
        this._noThresholdsDefinedText = noThresholdsDefinedText;
    }

    /**
     * Sets the value of field
     * 'reportMaximumStatusTableComplexTypeChoice'.
     * 
     * @param reportMaximumStatusTableComplexTypeChoice the value
     * of field 'reportMaximumStatusTableComplexTypeChoice'.
     */
    public void setReportMaximumStatusTableComplexTypeChoice(
            ReportMaximumStatusTableComplexTypeChoice reportMaximumStatusTableComplexTypeChoice)
    {
        this._reportMaximumStatusTableComplexTypeChoice = reportMaximumStatusTableComplexTypeChoice;
    }

    /**
     * Sets the value of field
     * 'reportMaximumStatusTableComplexTypeSequence'.
     * 
     * @param reportMaximumStatusTableComplexTypeSequence the value
     * of field 'reportMaximumStatusTableComplexTypeSequence'.
     */
    public void setReportMaximumStatusTableComplexTypeSequence(
            ReportMaximumStatusTableComplexTypeSequence reportMaximumStatusTableComplexTypeSequence)
    {
        this._reportMaximumStatusTableComplexTypeSequence = reportMaximumStatusTableComplexTypeSequence;
    }

    /**
     * Sets the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the table length reaches the
     * end of the main panel height.
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(
            boolean scrollableTable)
    {
        this._scrollableTable = scrollableTable;
        // Marks the field present even when false, the same value as the default, is passed.
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'showAsSingleColumn'. The field
     * 'showAsSingleColumn' has the following description: if true
     * the columns with time step aggregation will be shown as
     * only one column (one number), rather than - as many as the
     * aggregation number shows
     * 
     * @param showAsSingleColumn the value of field
     * 'showAsSingleColumn'.
     */
    public void setShowAsSingleColumn(
            boolean showAsSingleColumn)
    {
        this._showAsSingleColumn = showAsSingleColumn;
        // Marks the field present for either boolean, so hasShowAsSingleColumn is true after
        // setShowAsSingleColumn(false).
        this._has_showAsSingleColumn = true;
    }

    /**
     * Sets the value of field 'showWarningLevelNames'. The field
     * 'showWarningLevelNames' has the following description: show
     * warinig level names in graph
     * 
     * @param showWarningLevelNames the value of field
     * 'showWarningLevelNames'.
     */
    public void setShowWarningLevelNames(
            boolean showWarningLevelNames)
    {
        this._showWarningLevelNames = showWarningLevelNames;
        this._has_showWarningLevelNames = true;
    }

    /**
     * Sets the value of field 'singleColumnHeader'. The field
     * 'singleColumnHeader' has the following description: single
     * column header
     * 
     * @param singleColumnHeader the value of field
     * 'singleColumnHeader'.
     */
    public void setSingleColumnHeader(
            java.lang.String singleColumnHeader)
    {
        this._singleColumnHeader = singleColumnHeader;
    }

    /**
     * Sets the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description: rename
     * to hideNameColumn?
     * 
     * @param suppressNameColumn the value of field
     * 'suppressNameColumn'.
     */
    public void setSuppressNameColumn(
            boolean suppressNameColumn)
    {
        this._suppressNameColumn = suppressNameColumn;
        // Passing true, the default, still turns the has-flag on.
        this._has_suppressNameColumn = true;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            TableStyleEnumStringType tableStyle)
    {
        this._tableStyle = tableStyle;
    }

    /**
     * Sets the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description: Time
     * header interval
     * 
     * @param timeHeaderInterval the value of field
     * 'timeHeaderInterval'.
     */
    public void setTimeHeaderInterval(
            int timeHeaderInterval)
    {
        this._timeHeaderInterval = timeHeaderInterval;
        // Any int, including 0 or negative values, is stored. No range is checked here.
        this._has_timeHeaderInterval = true;
    }

    /**
     * Sets the value of field 'timeStepsAggregation'. The field
     * 'timeStepsAggregation' has the following description: If one
     * or more than one row(s) in the table represents several
     * timesteps - rename to timeStepsPerRow?
     * 
     * @param timeStepsAggregation the value of field
     * 'timeStepsAggregation'.
     */
    public void setTimeStepsAggregation(
            int timeStepsAggregation)
    {
        this._timeStepsAggregation = timeStepsAggregation;
        // No range check here; 0 or negative counts are stored and flagged as present.
        this._has_timeStepsAggregation = true;
    }

    /**
     * Sets the value of field 'timeStepsInTable'. The field
     * 'timeStepsInTable' has the following description: Number of
     * timesteps for which data would be shown in the table.
     * 
     * @param timeStepsInTable the value of field 'timeStepsInTable'.
     */
    public void setTimeStepsInTable(
            int timeStepsInTable)
    {
        this._timeStepsInTable = timeStepsInTable;
        this._has_timeStepsInTable = true;
    }

    /**
     * Method unmarshalReportMaximumStatusTableComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType
     */
    public static nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType unmarshalReportMaximumStatusTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to Unmarshaller.unmarshal.
        return (nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType.class, reader);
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
        // A new Validator is built for each call. It checks this object against the rules in its
        // Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
