/*
 * Holds the layout settings of an HTML report table as a Castor-bound bean. It stores the table
 * style, which axis goes on the columns and which on the rows, text and format strings for cells
 * and headers, replacement texts for missing and null values, background colours, a relative whole
 * period, a choice object and four optional boolean switches. Object fields stay null until set.
 * Each boolean is paired with a presence flag that its setter sets and its delete method clears,
 * since a primitive cannot show absence. marshal, the static unmarshal method and validate connect
 * the bean to XML through Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.MissingValueEnumStringType;
import nl.ixvodex.fews.castor.types.NullValueEnumStringType;
import nl.ixvodex.fews.castor.types.TableAxisEnumStringType;
import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ReportHtmlTableFormatComplexType
		implements Serializable
{
    /**
     * Declared with its fully qualified type. Its accessors are at the end of the class and, like
     * the others, store and return the reference as given.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeWholePeriod;


	private String _id;

	private TableStyleEnumStringType _tableStyle;

	/**
	 * Column and row share one enumeration type, so any axis value can be placed on either side of
	 * the table.
	 */
	private TableAxisEnumStringType _column;

	private TableAxisEnumStringType _row;

	/**
	 * This field has no initializer, so Java's default of false applies, which is the same value
	 * the other three switches set explicitly.
	 */
	private boolean _includeBeforeOrEqualToTimeZeroInChoiceFormat;


	/**
	 * True only between a call to setIncludeBeforeOrEqualToTimeZeroInChoiceFormat and the next
	 * call to deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat.
	 */
	private boolean _has_includeBeforeOrEqualToTimeZeroInChoiceFormat;

	private ReportHtmlTableFormatComplexTypeChoice _reportHtmlTableFormatComplexTypeChoice;

	private boolean _trimViewPeriodToLastNonMissingAfterTime0 = false;


	private boolean _has_trimViewPeriodToLastNonMissingAfterTime0;

	private String _topLeftText;

	/**
	 * cellFormat, topFormat and leftFormat are plain strings stored as given; nothing in this
	 * class checks their content.
	 */
	private String _cellFormat;

	private String _topFormat;

	private String _leftFormat;

	private MissingValueEnumStringType _missingValueText;

	private NullValueEnumStringType _nullValueText;

	private boolean _timesInDescendingOrder = false;


	private boolean _has_timesInDescendingOrder;

	private boolean _scrollableTable = false;


	private boolean _has_scrollableTable;

	private TableBackgroundColorsComplexType _tableBackgroundColors;

	public ReportHtmlTableFormatComplexType()
	{
		super();
	}

    public void deleteIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
	{
		// Only the flag is cleared; the boolean keeps its last value, so the getter can still
		// return true.
		this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat= false;
	}

    public void deleteScrollableTable()
	{
		this._has_scrollableTable= false;
	}

    public void deleteTimesInDescendingOrder()
	{
		this._has_timesInDescendingOrder= false;
	}

    public void deleteTrimViewPeriodToLastNonMissingAfterTime0()
	{
		// As with the other delete methods, hasTrimViewPeriodToLastNonMissingAfterTime0 becomes
		// false while the stored value stays unchanged.
		this._has_trimViewPeriodToLastNonMissingAfterTime0= false;
	}

    public String getCellFormat()
	{
		return this._cellFormat;
	}

    public TableAxisEnumStringType getColumn()
	{
		return this._column;
	}

    public String getId()
	{
		return this._id;
	}

    public boolean getIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
	{
		// Returns the stored value whether or not it was ever set, so use
		// hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat to tell an explicit false from no value.
		return this._includeBeforeOrEqualToTimeZeroInChoiceFormat;
	}

    public String getLeftFormat()
	{
		return this._leftFormat;
	}

    public MissingValueEnumStringType getMissingValueText()
	{
		return this._missingValueText;
	}

    public NullValueEnumStringType getNullValueText()
	{
		return this._nullValueText;
	}

    public ReportHtmlTableFormatComplexTypeChoice getReportHtmlTableFormatComplexTypeChoice()
	{
		return this._reportHtmlTableFormatComplexTypeChoice;
	}

    public TableAxisEnumStringType getRow()
	{
		return this._row;
	}

    public boolean getScrollableTable()
	{
		return this._scrollableTable;
	}

    public TableBackgroundColorsComplexType getTableBackgroundColors()
	{
		return this._tableBackgroundColors;
	}

    public TableStyleEnumStringType getTableStyle()
	{
		return this._tableStyle;
	}

    public boolean getTimesInDescendingOrder()
	{
		return this._timesInDescendingOrder;
	}

    public String getTopFormat()
	{
		return this._topFormat;
	}

    public String getTopLeftText()
	{
		return this._topLeftText;
	}

    public boolean getTrimViewPeriodToLastNonMissingAfterTime0()
	{
		return this._trimViewPeriodToLastNonMissingAfterTime0;
	}

    public boolean hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat()
	{
		return this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat;
	}

    public boolean hasScrollableTable()
	{
		return this._has_scrollableTable;
	}

    public boolean hasTimesInDescendingOrder()
	{
		return this._has_timesInDescendingOrder;
	}

    public boolean hasTrimViewPeriodToLastNonMissingAfterTime0()
	{
		return this._has_trimViewPeriodToLastNonMissingAfterTime0;
	}

    public boolean isValid()
	{
		try
		{
			// Any ValidationException becomes false, so the failing rule is lost; call validate to
			// see it.
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}
		return true;
	}

    public void marshal(final Writer out)
			throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

    public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

    public void setCellFormat(final String cellFormat)
	{
		this._cellFormat = cellFormat;
	}

    public void setColumn(final TableAxisEnumStringType column)
	{
		this._column = column;
	}

    public void setId(final String id)
	{
		this._id = id;
	}

    public void setIncludeBeforeOrEqualToTimeZeroInChoiceFormat(final boolean includeBeforeOrEqualToTimeZeroInChoiceFormat)
	{
		this._includeBeforeOrEqualToTimeZeroInChoiceFormat = includeBeforeOrEqualToTimeZeroInChoiceFormat;
		// Setting the value also marks it present, even when the value is false, so the flag
		// distinguishes an explicit false from no value.
		this._has_includeBeforeOrEqualToTimeZeroInChoiceFormat = true;
	}

    public void setLeftFormat(final String leftFormat)
	{
		this._leftFormat = leftFormat;
	}

    public void setMissingValueText(final MissingValueEnumStringType missingValueText)
	{
		this._missingValueText = missingValueText;
	}

    public void setNullValueText(final NullValueEnumStringType nullValueText)
	{
		this._nullValueText = nullValueText;
	}

    public void setReportHtmlTableFormatComplexTypeChoice(final ReportHtmlTableFormatComplexTypeChoice reportHtmlTableFormatComplexTypeChoice)
	{
		this._reportHtmlTableFormatComplexTypeChoice = reportHtmlTableFormatComplexTypeChoice;
	}

    public void setRow(final TableAxisEnumStringType row)
	{
		this._row = row;
	}

    public void setScrollableTable(final boolean scrollableTable)
	{
		this._scrollableTable = scrollableTable;
		this._has_scrollableTable = true;
	}

    public void setTableBackgroundColors(final TableBackgroundColorsComplexType tableBackgroundColors)
	{
		this._tableBackgroundColors = tableBackgroundColors;
	}

    public void setTableStyle(final TableStyleEnumStringType tableStyle)
	{
		this._tableStyle = tableStyle;
	}

    public void setTimesInDescendingOrder(final boolean timesInDescendingOrder)
	{
		this._timesInDescendingOrder = timesInDescendingOrder;
		// Like the other switch setters, this sets both the value and the presence flag, so
		// hasTimesInDescendingOrder returns true afterwards.
		this._has_timesInDescendingOrder = true;
	}

    public void setTopFormat(final String topFormat)
	{
		this._topFormat = topFormat;
	}

    public void setTopLeftText(final String topLeftText)
	{
		this._topLeftText = topLeftText;
	}

    public void setTrimViewPeriodToLastNonMissingAfterTime0(final boolean trimViewPeriodToLastNonMissingAfterTime0)
	{
		this._trimViewPeriodToLastNonMissingAfterTime0 = trimViewPeriodToLastNonMissingAfterTime0;
		this._has_trimViewPeriodToLastNonMissingAfterTime0 = true;
	}

    public static ReportHtmlTableFormatComplexType unmarshalReportHtmlTableFormatComplexType(final Reader reader)
			throws MarshalException, ValidationException
	{
		// Builds a new instance from the XML read from reader; the cast is needed because Castor
		// returns Object.
		return (ReportHtmlTableFormatComplexType) Unmarshaller.unmarshal(ReportHtmlTableFormatComplexType.class, reader);
	}

    public void validate()
			throws ValidationException
	{
		final Validator validator = new Validator();
		// A fresh Castor Validator is created on every call.
		validator.validate(this);
	}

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
    }

    /**
     * Sets the value of field 'relativeWholePeriod'. The field
     * 'relativeWholePeriod' has the following description:
     * Relative period.
     * 
     * @param relativeWholePeriod the value of field
     * 'relativeWholePeriod'.
     */
    public void setRelativeWholePeriod(final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeWholePeriod)
    {
        // Stores the reference as given; passing null clears the period.
        this._relativeWholePeriod = relativeWholePeriod;
    }

}
