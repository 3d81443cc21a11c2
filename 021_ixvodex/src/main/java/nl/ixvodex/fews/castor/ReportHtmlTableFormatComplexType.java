package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * HTML table layout settings. Reference fields start null. The single boolean option has a
 * separate presence flag, so an unset option can be told apart from false.
 */
public class ReportHtmlTableFormatComplexType implements java.io.Serializable {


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
     * What table axis goes in columns
     */
    private nl.ixvodex.fews.castor.types.TableAxisEnumStringType _column;

    /**
     * What table axis goes in rows
     */
    private nl.ixvodex.fews.castor.types.TableAxisEnumStringType _row;

    /**
     * Relative samples table axis only: do not print the first
     * column for include samples before or equal to time zero
     * (which does not match a normal choice format area).
     */
    private boolean _includeBeforeOrEqualToTimeZeroInChoiceFormat;

    /**
     * keeps track of state for field:
     * _includeBeforeOrEqualToTimeZeroInChoiceFormat
     */
    private boolean _has_includeBeforeOrEqualToTimeZeroInChoiceFormat;

    /**
     * Relative period.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeWholePeriod;

    /**
     * Top left corner text. Set to 'auto' to show based on
     * current table content.
     */
    private java.lang.String _topLeftText;

    /**
     * Cell format.
     */
    private java.lang.String _cellFormat;

    /**
     * Top (header row) format.
     */
    private java.lang.String _topFormat;

    /**
     * Left (leading col) format.
     */
    private java.lang.String _leftFormat;

    /**
     * Value to be printed instead of missing value. Specify empty
     * string for empty text. Specify dash for hyphen text.
     */
    private nl.ixvodex.fews.castor.types.MissingValueEnumStringType _missingValueText;

    /**
     * Value to be printed instead of null value. Specify empty
     * string for empty text. Specify dash for hyphen text.
     */
    private nl.ixvodex.fews.castor.types.NullValueEnumStringType _nullValueText;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportHtmlTableFormatComplexType() {
        // No defaults are assigned here. Every reference is null and the boolean option reads as
        // unset.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat
     */
    public void deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // Clears only the presence flag. The stored boolean keeps its last value, so the getter
        // can still return true after this call. Test
        // hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat() first.
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat= false;
    } //-- void deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat() 

    /**
     * Returns the value of field 'cellFormat'. The field
     * 'cellFormat' has the following description: Cell format.
     * 
     * @return String
     * @return the value of field 'cellFormat'.
     */
    public java.lang.String getCellFormat()
    {
        return this._cellFormat;
    } //-- java.lang.String getCellFormat() 

    /**
     * Returns the value of field 'column'. The field 'column' has
     * the following description: What table axis goes in columns
     * 
     * @return TableAxisEnumStringType
     * @return the value of field 'column'.
     */
    public nl.ixvodex.fews.castor.types.TableAxisEnumStringType getColumn()
    {
        return this._column;
    } //-- nl.ixvodex.fews.castor.types.TableAxisEnumStringType getColumn() 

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
     * Returns the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'. The field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat' has the
     * following description: Relative samples table axis only: do
     * not print the first column for include samples before or
     * equal to time zero (which does not match a normal choice
     * format area).
     * 
     * @return boolean
     * @return the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'.
     */
    public boolean getIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // Returns false both when set to false and when never set. Only the has method tells the
        // two apart.
        return this._includeBeforeOrEqualToTimeZeroInChoiceFormat;
    } //-- boolean getIncludeBeforeOrEqualToTimeZeroInChoiceFormat() 

    /**
     * Returns the value of field 'leftFormat'. The field
     * 'leftFormat' has the following description: Left (leading
     * col) format.
     * 
     * @return String
     * @return the value of field 'leftFormat'.
     */
    public java.lang.String getLeftFormat()
    {
        return this._leftFormat;
    } //-- java.lang.String getLeftFormat() 

    /**
     * Returns the value of field 'missingValueText'. The field
     * 'missingValueText' has the following description: Value to
     * be printed instead of missing value. Specify empty string
     * for empty text. Specify dash for hyphen text.
     * 
     * @return MissingValueEnumStringType
     * @return the value of field 'missingValueText'.
     */
    public nl.ixvodex.fews.castor.types.MissingValueEnumStringType getMissingValueText()
    {
        return this._missingValueText;
    } //-- nl.ixvodex.fews.castor.types.MissingValueEnumStringType getMissingValueText() 

    /**
     * Returns the value of field 'nullValueText'. The field
     * 'nullValueText' has the following description: Value to be
     * printed instead of null value. Specify empty string for
     * empty text. Specify dash for hyphen text.
     * 
     * @return NullValueEnumStringType
     * @return the value of field 'nullValueText'.
     */
    public nl.ixvodex.fews.castor.types.NullValueEnumStringType getNullValueText()
    {
        return this._nullValueText;
    } //-- nl.ixvodex.fews.castor.types.NullValueEnumStringType getNullValueText() 

    /**
     * Returns the value of field 'relativeWholePeriod'. The field
     * 'relativeWholePeriod' has the following description:
     * Relative period.
     * 
     * @return RelativePeriodComplexType
     * @return the value of field 'relativeWholePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeWholePeriod()
    {
        return this._relativeWholePeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeWholePeriod() 

    /**
     * Returns the value of field 'row'. The field 'row' has the
     * following description: What table axis goes in rows
     * 
     * @return TableAxisEnumStringType
     * @return the value of field 'row'.
     */
    public nl.ixvodex.fews.castor.types.TableAxisEnumStringType getRow()
    {
        return this._row;
    } //-- nl.ixvodex.fews.castor.types.TableAxisEnumStringType getRow() 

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
     * Returns the value of field 'topFormat'. The field
     * 'topFormat' has the following description: Top (header row)
     * format.
     * 
     * @return String
     * @return the value of field 'topFormat'.
     */
    public java.lang.String getTopFormat()
    {
        return this._topFormat;
    } //-- java.lang.String getTopFormat() 

    /**
     * Returns the value of field 'topLeftText'. The field
     * 'topLeftText' has the following description: Top left
     * corner text. Set to 'auto' to show based on current table
     * content.
     * 
     * @return String
     * @return the value of field 'topLeftText'.
     */
    public java.lang.String getTopLeftText()
    {
        return this._topLeftText;
    } //-- java.lang.String getTopLeftText() 

    /**
     * Method hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat
     */
    public boolean hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
    {
        // True only after the setter has run and before any later delete call.
        return this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat;
    } //-- boolean hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat() 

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
     * Sets the value of field 'cellFormat'. The field 'cellFormat'
     * has the following description: Cell format.
     * 
     * @param cellFormat the value of field 'cellFormat'.
     */
    public void setCellFormat(java.lang.String cellFormat)
    {
        // Format text is stored unparsed. No syntax check is made here.
        this._cellFormat = cellFormat;
    } //-- void setCellFormat(java.lang.String) 

    /**
     * Sets the value of field 'column'. The field 'column' has the
     * following description: What table axis goes in columns
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(nl.ixvodex.fews.castor.types.TableAxisEnumStringType column)
    {
        // Column and row take the same axis type. Nothing here stops both from naming the same
        // axis.
        this._column = column;
    } //-- void setColumn(nl.ixvodex.fews.castor.types.TableAxisEnumStringType) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Table id (name) used for naming the
     * output files.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        // The id is used in output file names, but it is stored as given, with no check on its
        // characters or on null.
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat'. The field
     * 'includeBeforeOrEqualToTimeZeroInChoiceFormat' has the
     * following description: Relative samples table axis only: do
     * not print the first column for include samples before or
     * equal to time zero (which does not match a normal choice
     * format area).
     * 
     * @param includeBeforeOrEqualToTimeZeroInChoiceFormat the
     * value of field 'includeBeforeOrEqualToTimeZeroInChoiceForma
     * t'.
     */
    public void setIncludeBeforeOrEqualToTimeZeroInChoiceFormat(boolean includeBeforeOrEqualToTimeZeroInChoiceFormat)
    {
        // The value and the flag must always be updated together, or has and get will disagree.
        this._includeBeforeOrEqualToTimeZeroInChoiceFormat = includeBeforeOrEqualToTimeZeroInChoiceFormat;
        this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat = true;
    } //-- void setIncludeBeforeOrEqualToTimeZeroInChoiceFormat(boolean) 

    /**
     * Sets the value of field 'leftFormat'. The field 'leftFormat'
     * has the following description: Left (leading col) format.
     * 
     * @param leftFormat the value of field 'leftFormat'.
     */
    public void setLeftFormat(java.lang.String leftFormat)
    {
        // Stored unparsed, like the cell format. Null leaves the leading column format unset.
        this._leftFormat = leftFormat;
    } //-- void setLeftFormat(java.lang.String) 

    /**
     * Sets the value of field 'missingValueText'. The field
     * 'missingValueText' has the following description: Value to
     * be printed instead of missing value. Specify empty string
     * for empty text. Specify dash for hyphen text.
     * 
     * @param missingValueText the value of field 'missingValueText'
     * .
     */
    public void setMissingValueText(nl.ixvodex.fews.castor.types.MissingValueEnumStringType missingValueText)
    {
        // Null leaves the field unset, which is not the same as the enum value for empty text.
        this._missingValueText = missingValueText;
    } //-- void setMissingValueText(nl.ixvodex.fews.castor.types.MissingValueEnumStringType) 

    /**
     * Sets the value of field 'nullValueText'. The field
     * 'nullValueText' has the following description: Value to be
     * printed instead of null value. Specify empty string for
     * empty text. Specify dash for hyphen text.
     * 
     * @param nullValueText the value of field 'nullValueText'.
     */
    public void setNullValueText(nl.ixvodex.fews.castor.types.NullValueEnumStringType nullValueText)
    {
        // As with missingValueText, null means unset and differs from the empty-text enum value.
        this._nullValueText = nullValueText;
    } //-- void setNullValueText(nl.ixvodex.fews.castor.types.NullValueEnumStringType) 

    /**
     * Sets the value of field 'relativeWholePeriod'. The field
     * 'relativeWholePeriod' has the following description: Relative
     * period.
     * 
     * @param relativeWholePeriod the value of field
     * 'relativeWholePeriod'.
     */
    public void setRelativeWholePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType relativeWholePeriod)
    {
        // Null unsets the period. Nothing here ties it to the chosen axes.
        this._relativeWholePeriod = relativeWholePeriod;
    } //-- void setRelativeWholePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * Sets the value of field 'row'. The field 'row' has the
     * following description: What table axis goes in rows
     * 
     * @param row the value of field 'row'.
     */
    public void setRow(nl.ixvodex.fews.castor.types.TableAxisEnumStringType row)
    {
        // No cross-check against the column axis is made on this side either.
        this._row = row;
    } //-- void setRow(nl.ixvodex.fews.castor.types.TableAxisEnumStringType) 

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
     * Sets the value of field 'topFormat'. The field 'topFormat'
     * has the following description: Top (header row) format.
     * 
     * @param topFormat the value of field 'topFormat'.
     */
    public void setTopFormat(java.lang.String topFormat)
    {
        // Stored unparsed. Null leaves the header row format unset.
        this._topFormat = topFormat;
    } //-- void setTopFormat(java.lang.String) 

    /**
     * Sets the value of field 'topLeftText'. The field
     * 'topLeftText' has the following description: Top left corner
     * text. Set to 'auto' to show based on current table content.
     * 
     * @param topLeftText the value of field 'topLeftText'.
     */
    public void setTopLeftText(java.lang.String topLeftText)
    {
        // The special value 'auto' is kept as plain text here. This class does not interpret it.
        this._topLeftText = topLeftText;
    } //-- void setTopLeftText(java.lang.String) 

    /**
     * Method unmarshalReportHtmlTableFormatComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType unmarshalReportHtmlTableFormatComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Elements absent from the XML leave null references and an unset boolean flag.
        return (nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType unmarshalReportHtmlTableFormatComplexType(java.io.Reader) 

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
