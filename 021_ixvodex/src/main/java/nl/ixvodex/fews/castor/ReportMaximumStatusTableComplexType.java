package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Settings for a maximum status table. Ints and most booleans carry presence flags.
 * suppressNameColumn starts true and singleColumnHeader starts as "Obs.", and the getters return
 * these even when the fields were never set.
 */
public class ReportMaximumStatusTableComplexType implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * Table id (name) used for naming the output files.
     */
    private java.lang.String _id;

    /**
     * Style of the table in the report.
     */
    private nl.ixvodex.fews.castor.types.TableStyleEnumStringType _tableStyle;

    /**
     * Text to be used as a main header text in the table.
     */
    private java.lang.String _mainHeaderText;

    /**
     * Specifies the number of time steps to be shown in the whole
     * table. Tip: show two days for daily summary table.
     */
    private int _timeStepsInTable;

    /**
     * keeps track of state for field: _timeStepsInTable
     */
    private boolean _has_timeStepsInTable;

    /**
     * Specifies the number of time steps to be aggregated in each
     * column cell. Tip: set the interval to 24h for daily summary
     * tables.
     */
    private int _timeStepsAggregation;

    /**
     * keeps track of state for field: _timeStepsAggregation
     */
    private boolean _has_timeStepsAggregation;

    /**
     * Specifies how often the header times should be shown in the
     * table.
     */
    private int _timeHeaderInterval;

    /**
     * keeps track of state for field: _timeHeaderInterval
     */
    private boolean _has_timeHeaderInterval;

    /**
     * Internal class for choice element
     */
    private nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice _reportMaximumStatusTableComplexTypeChoice;

    /**
     * Column with in pixels. 
     */
    private int _colWidth;

    /**
     * keeps track of state for field: _colWidth
     */
    private boolean _has_colWidth;

    /**
     * Summarize the forecasts?
     */
    private boolean _showAsSingleColumn;

    /**
     * keeps track of state for field: _showAsSingleColumn
     */
    private boolean _has_showAsSingleColumn;

    /**
     * Header for the summarized column
     */
    private java.lang.String _singleColumnHeader = "Obs.";

    /**
     * Suppress name column in table?
     */
    private boolean _suppressNameColumn = true;

    /**
     * keeps track of state for field: _suppressNameColumn
     */
    private boolean _has_suppressNameColumn;

    /**
     * Show or hide the warning levels?
     */
    private boolean _showWarningLevelNames = false;

    /**
     * keeps track of state for field: _showWarningLevelNames
     */
    private boolean _has_showWarningLevelNames;

    /**
     * Text to be used in case thresholds are not defined.
     */
    private java.lang.String _noThresholdsDefinedText;

    /**
     * Text to be used in case data is not available.
     */
    private java.lang.String _noDataAvailableText;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMaximumStatusTableComplexType() {
        super();
        // Repeats the field initializer "Obs.". Keep both literals in step when changing the
        // default.
        setSingleColumnHeader("Obs.");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteShowWarningLevelNames
     */
    public void deleteShowWarningLevelNames()
    {
        // Clears only the flag. After setShowWarningLevelNames(true) followed by this call, the
        // getter still returns true, not the initial false.
        this._has_showWarningLevelNames= false;
    } //-- void deleteShowWarningLevelNames() 

    /**
     * Method deleteSuppressNameColumn
     */
    public void deleteSuppressNameColumn()
    {
        // Clears only the flag. After setSuppressNameColumn(false) followed by this call,
        // getSuppressNameColumn() still returns false, not the initial true.
        this._has_suppressNameColumn= false;
    } //-- void deleteSuppressNameColumn() 

    /**
     * Returns the value of field 'colWidth'. The field 'colWidth'
     * has the following description: Column with in pixels.
     * 
     * @return int
     * @return the value of field 'colWidth'.
     */
    public int getColWidth()
    {
        // Returns 0 when unset. Check hasColWidth().
        return this._colWidth;
    } //-- int getColWidth() 

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Table id (name) used for naming the
     * output files.
     * 
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'mainHeaderText'. The field
     * 'mainHeaderText' has the following description: Text to be
     * used as a main header text in the table.
     * 
     * @return String
     * @return the value of field 'mainHeaderText'.
     */
    public java.lang.String getMainHeaderText()
    {
        return this._mainHeaderText;
    } //-- java.lang.String getMainHeaderText() 

    /**
     * Returns the value of field 'noDataAvailableText'. The field
     * 'noDataAvailableText' has the following description: Text to
     * be used in case data is not available.
     * 
     * @return String
     * @return the value of field 'noDataAvailableText'.
     */
    public java.lang.String getNoDataAvailableText()
    {
        return this._noDataAvailableText;
    } //-- java.lang.String getNoDataAvailableText() 

    /**
     * Returns the value of field 'noThresholdsDefinedText'. The
     * field 'noThresholdsDefinedText' has the following
     * description: Text to be used in case thresholds are not
     * defined.
     * 
     * @return String
     * @return the value of field 'noThresholdsDefinedText'.
     */
    public java.lang.String getNoThresholdsDefinedText()
    {
        return this._noThresholdsDefinedText;
    } //-- java.lang.String getNoThresholdsDefinedText() 

    /**
     * Returns the value of field
     * 'reportMaximumStatusTableComplexTypeChoice'. The field
     * 'reportMaximumStatusTableComplexTypeChoice' has the
     * following description: Internal class for choice element
     * 
     * @return ReportMaximumStatusTableComplexTypeChoice
     * @return the value of field
     * 'reportMaximumStatusTableComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice getReportMaximumStatusTableComplexTypeChoice()
    {
        return this._reportMaximumStatusTableComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice getReportMaximumStatusTableComplexTypeChoice() 

    /**
     * Returns the value of field 'showAsSingleColumn'. The field
     * 'showAsSingleColumn' has the following description:
     * Summarize the forecasts?
     * 
     * @return boolean
     * @return the value of field 'showAsSingleColumn'.
     */
    public boolean getShowAsSingleColumn()
    {
        // Returns false when never set. Only hasShowAsSingleColumn() tells that apart from an
        // explicit false.
        return this._showAsSingleColumn;
    } //-- boolean getShowAsSingleColumn() 

    /**
     * Returns the value of field 'showWarningLevelNames'. The
     * field 'showWarningLevelNames' has the following description:
     * Show or hide the warning levels?
     * 
     * @return boolean
     * @return the value of field 'showWarningLevelNames'.
     */
    public boolean getShowWarningLevelNames()
    {
        // Returns the initial false until set. After a delete it keeps the last value set.
        return this._showWarningLevelNames;
    } //-- boolean getShowWarningLevelNames() 

    /**
     * Returns the value of field 'singleColumnHeader'. The field
     * 'singleColumnHeader' has the following description: Header
     * for the summarized column
     * 
     * @return String
     * @return the value of field 'singleColumnHeader'.
     */
    public java.lang.String getSingleColumnHeader()
    {
        // Returns "Obs." unless replaced. Returns null if a caller stored null.
        return this._singleColumnHeader;
    } //-- java.lang.String getSingleColumnHeader() 

    /**
     * Returns the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description:
     * Suppress name column in table?
     * 
     * @return boolean
     * @return the value of field 'suppressNameColumn'.
     */
    public boolean getSuppressNameColumn()
    {
        // Returns true when never set while hasSuppressNameColumn() is false, so the has flag must
        // not be read as the value.
        return this._suppressNameColumn;
    } //-- boolean getSuppressNameColumn() 

    /**
     * Returns the value of field 'tableStyle'. The field
     * 'tableStyle' has the following description: Style of the
     * table in the report.
     * 
     * @return TableStyleEnumStringType
     * @return the value of field 'tableStyle'.
     */
    public nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle()
    {
        return this._tableStyle;
    } //-- nl.ixvodex.fews.castor.types.TableStyleEnumStringType getTableStyle() 

    /**
     * Returns the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description:
     * Specifies how often the header times should be shown in the
     * table.
     * 
     * @return int
     * @return the value of field 'timeHeaderInterval'.
     */
    public int getTimeHeaderInterval()
    {
        // Returns 0 when unset. There is no delete method, so once set, hasTimeHeaderInterval()
        // stays true.
        return this._timeHeaderInterval;
    } //-- int getTimeHeaderInterval() 

    /**
     * Returns the value of field 'timeStepsAggregation'. The field
     * 'timeStepsAggregation' has the following description:
     * Specifies the number of time steps to be aggregated in each
     * column cell. Tip: set the interval to 24h for daily summary
     * tables.
     * 
     * @return int
     * @return the value of field 'timeStepsAggregation'.
     */
    public int getTimeStepsAggregation()
    {
        // Returns 0 when unset. Check hasTimeStepsAggregation() before dividing or looping by it.
        return this._timeStepsAggregation;
    } //-- int getTimeStepsAggregation() 

    /**
     * Returns the value of field 'timeStepsInTable'. The field
     * 'timeStepsInTable' has the following description:
     * Specifies the number of time steps to be shown in the whole
     * table. Tip: show two days for daily summary table.
     * 
     * @return int
     * @return the value of field 'timeStepsInTable'.
     */
    public int getTimeStepsInTable()
    {
        // Returns 0 when unset. Check hasTimeStepsInTable().
        return this._timeStepsInTable;
    } //-- int getTimeStepsInTable() 

    /**
     * Method hasColWidth
     */
    public boolean hasColWidth()
    {
        return this._has_colWidth;
    } //-- boolean hasColWidth() 

    /**
     * Method hasShowAsSingleColumn
     */
    public boolean hasShowAsSingleColumn()
    {
        return this._has_showAsSingleColumn;
    } //-- boolean hasShowAsSingleColumn() 

    /**
     * Method hasShowWarningLevelNames
     */
    public boolean hasShowWarningLevelNames()
    {
        return this._has_showWarningLevelNames;
    } //-- boolean hasShowWarningLevelNames() 

    /**
     * Method hasSuppressNameColumn
     */
    public boolean hasSuppressNameColumn()
    {
        return this._has_suppressNameColumn;
    } //-- boolean hasSuppressNameColumn() 

    /**
     * Method hasTimeHeaderInterval
     */
    public boolean hasTimeHeaderInterval()
    {
        return this._has_timeHeaderInterval;
    } //-- boolean hasTimeHeaderInterval() 

    /**
     * Method hasTimeStepsAggregation
     */
    public boolean hasTimeStepsAggregation()
    {
        return this._has_timeStepsAggregation;
    } //-- boolean hasTimeStepsAggregation() 

    /**
     * Method hasTimeStepsInTable
     */
    public boolean hasTimeStepsInTable()
    {
        return this._has_timeStepsInTable;
    } //-- boolean hasTimeStepsInTable() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its detail is lost. Call validate() to see
            // the reason.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML. A ValidationException can stop the write as well as a
        // MarshalException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'colWidth'. The field 'colWidth' has
     * the following description: Column with in pixels.
     * 
     * @param colWidth the value of field 'colWidth'.
     */
    public void setColWidth(int colWidth)
    {
        this._colWidth = colWidth;
        // No range check is made, so zero or negative widths are stored as present.
        this._has_colWidth = true;
    } //-- void setColWidth(int) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Table id (name) used for naming the
     * output files.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        // The id is used in output file names, but it is stored with no check on characters or
        // null.
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'mainHeaderText'. The field
     * 'mainHeaderText' has the following description: Text to be
     * used as a main header text in the table.
     * 
     * @param mainHeaderText the value of field 'mainHeaderText'.
     */
    public void setMainHeaderText(java.lang.String mainHeaderText)
    {
        // Stored as given. Null leaves the header text unset.
        this._mainHeaderText = mainHeaderText;
    } //-- void setMainHeaderText(java.lang.String) 

    /**
     * Sets the value of field 'noDataAvailableText'. The field
     * 'noDataAvailableText' has the following description: Text to
     * be used in case data is not available.
     * 
     * @param noDataAvailableText the value of field
     * 'noDataAvailableText'.
     */
    public void setNoDataAvailableText(java.lang.String noDataAvailableText)
    {
        // Stored as given. Null leaves this text unset.
        this._noDataAvailableText = noDataAvailableText;
    } //-- void setNoDataAvailableText(java.lang.String) 

    /**
     * Sets the value of field 'noThresholdsDefinedText'. The field
     * 'noThresholdsDefinedText' has the following description: Text
     * to be used in case thresholds are not defined.
     * 
     * @param noThresholdsDefinedText the value of field
     * 'noThresholdsDefinedText'.
     */
    public void setNoThresholdsDefinedText(java.lang.String noThresholdsDefinedText)
    {
        // Stored as given. Null leaves this text unset.
        this._noThresholdsDefinedText = noThresholdsDefinedText;
    } //-- void setNoThresholdsDefinedText(java.lang.String) 

    /**
     * Sets the value of field 'reportMaximumStatusTableComplexTypeChoice'. The field 'reportMaximumStatusTableComplexTypeChoice' has the
     * following description: Internal class for choice element
     * 
     * @param reportMaximumStatusTableComplexTypeChoice the value of
     * field 'reportMaximumStatusTableComplexTypeChoice'.
     */
    public void setReportMaximumStatusTableComplexTypeChoice(nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice reportMaximumStatusTableComplexTypeChoice)
    {
        // Null unsets the choice, and the getter then returns null.
        this._reportMaximumStatusTableComplexTypeChoice = reportMaximumStatusTableComplexTypeChoice;
    } //-- void setReportMaximumStatusTableComplexTypeChoice(nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice) 

    /**
     * Sets the value of field 'showAsSingleColumn'. The field
     * 'showAsSingleColumn' has the following description:
     * Summarize the forecasts?
     * 
     * @param showAsSingleColumn the value of field
     * 'showAsSingleColumn'.
     */
    public void setShowAsSingleColumn(boolean showAsSingleColumn)
    {
        this._showAsSingleColumn = showAsSingleColumn;
        // The flag becomes true together with the value. There is no delete method for this field.
        this._has_showAsSingleColumn = true;
    } //-- void setShowAsSingleColumn(boolean) 

    /**
     * Sets the value of field 'showWarningLevelNames'. The field
     * 'showWarningLevelNames' has the following description: Show
     * or hide the warning levels?
     * 
     * @param showWarningLevelNames the value of field
     * 'showWarningLevelNames'.
     */
    public void setShowWarningLevelNames(boolean showWarningLevelNames)
    {
        this._showWarningLevelNames = showWarningLevelNames;
        // Sets the flag, so a later delete clears only the flag and keeps this value.
        this._has_showWarningLevelNames = true;
    } //-- void setShowWarningLevelNames(boolean) 

    /**
     * Sets the value of field 'singleColumnHeader'. The field
     * 'singleColumnHeader' has the following description: Header
     * for the summarized column
     * 
     * @param singleColumnHeader the value of field
     * 'singleColumnHeader'.
     */
    public void setSingleColumnHeader(java.lang.String singleColumnHeader)
    {
        // This field has no presence flag. An explicit "Obs." cannot be told apart from the
        // default, and null replaces it as given.
        this._singleColumnHeader = singleColumnHeader;
    } //-- void setSingleColumnHeader(java.lang.String) 

    /**
     * Sets the value of field 'suppressNameColumn'. The field
     * 'suppressNameColumn' has the following description:
     * Suppress name column in table?
     * 
     * @param suppressNameColumn the value of field
     * 'suppressNameColumn'.
     */
    public void setSuppressNameColumn(boolean suppressNameColumn)
    {
        this._suppressNameColumn = suppressNameColumn;
        // Sets the flag, so a later delete clears only the flag and keeps this value.
        this._has_suppressNameColumn = true;
    } //-- void setSuppressNameColumn(boolean) 

    /**
     * Sets the value of field 'tableStyle'. The field 'tableStyle'
     * has the following description: Style of the table in the
     * report.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(nl.ixvodex.fews.castor.types.TableStyleEnumStringType tableStyle)
    {
        this._tableStyle = tableStyle;
    } //-- void setTableStyle(nl.ixvodex.fews.castor.types.TableStyleEnumStringType) 

    /**
     * Sets the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description:
     * Specifies how often the header times should be shown in the
     * table.
     * 
     * @param timeHeaderInterval the value of field
     * 'timeHeaderInterval'.
     */
    public void setTimeHeaderInterval(int timeHeaderInterval)
    {
        this._timeHeaderInterval = timeHeaderInterval;
        // Not checked against timeStepsInTable. Any int, zero included, is stored.
        this._has_timeHeaderInterval = true;
    } //-- void setTimeHeaderInterval(int) 

    /**
     * Sets the value of field 'timeStepsAggregation'. The field
     * 'timeStepsAggregation' has the following description:
     * Specifies the number of time steps to be aggregated in each
     * column cell. Tip: set the interval to 24h for daily summary
     * tables.
     * 
     * @param timeStepsAggregation the value of field
     * 'timeStepsAggregation'.
     */
    public void setTimeStepsAggregation(int timeStepsAggregation)
    {
        this._timeStepsAggregation = timeStepsAggregation;
        // Not checked against timeStepsInTable. Zero, or a value larger than the table length, is
        // stored as given.
        this._has_timeStepsAggregation = true;
    } //-- void setTimeStepsAggregation(int) 

    /**
     * Sets the value of field 'timeStepsInTable'. The field
     * 'timeStepsInTable' has the following description: Specifies
     * the number of time steps to be shown in the whole table.
     * Tip: show two days for daily summary table.
     * 
     * @param timeStepsInTable the value of field 'timeStepsInTable'
     * .
     */
    public void setTimeStepsInTable(int timeStepsInTable)
    {
        this._timeStepsInTable = timeStepsInTable;
        // No range check is made. The flag stays true for the life of the object.
        this._has_timeStepsInTable = true;
    } //-- void setTimeStepsInTable(int) 

    /**
     * Method unmarshalReportMaximumStatusTableComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType unmarshalReportMaximumStatusTableComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Elements absent from the XML keep the initial values, including "Obs." and a true
        // suppressNameColumn with its flag false.
        return (nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType unmarshalReportMaximumStatusTableComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is built per call, so no state is kept between calls.
        validator.validate(this);
    } //-- void validate() 

}
