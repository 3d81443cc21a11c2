/*
 * Holds the format settings of a flag counts table as a Castor-bound bean: an id, a table style
 * enumeration value, a hyperlink URL and an optional scrollable-table switch. marshal writes the
 * object as XML, the static unmarshal method builds one from a Reader, and validate or isValid
 * check it with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ReportFlagCountsTableFormatComplexType
		implements Serializable
{

	private String _id;

	private TableStyleEnumStringType _tableStyle;

	private String _hyperlinkUrl;

	/**
	 * Defaults to false, so getScrollableTable returns false until a value is set.
	 */
	private boolean _scrollableTable = false;


	/**
	 * A primitive boolean cannot be null, so this flag records whether scrollableTable was given
	 * at all.
	 */
	private boolean _has_scrollableTable;

	public ReportFlagCountsTableFormatComplexType()
	{
		super();
	}

    public void deleteScrollableTable()
	{
		// Only the presence flag is cleared; _scrollableTable keeps its last value, so
		// getScrollableTable can still return true after this call.
		this._has_scrollableTable= false;
	}

    public String getHyperlinkUrl()
	{
		return this._hyperlinkUrl;
	}

    public String getId()
	{
		return this._id;
	}

    public boolean getScrollableTable()
	{
		return this._scrollableTable;
	}

    public TableStyleEnumStringType getTableStyle()
	{
		return this._tableStyle;
	}

    public boolean hasScrollableTable()
	{
		return this._has_scrollableTable;
	}

    public boolean isValid()
	{
		// Any ValidationException is swallowed and turned into false, so callers who need the
		// reason must call validate directly.
		try
		{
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

    public void setHyperlinkUrl(final String hyperlinkUrl)
	{
		this._hyperlinkUrl = hyperlinkUrl;
	}

    public void setId(final String id)
	{
		this._id = id;
	}

    public void setScrollableTable(final boolean scrollableTable)
	{
		this._scrollableTable = scrollableTable;
		this._has_scrollableTable = true;
	}

    public void setTableStyle(final TableStyleEnumStringType tableStyle)
	{
		this._tableStyle = tableStyle;
	}

    public static ReportFlagCountsTableFormatComplexType unmarshalReportFlagCountsTableFormatComplexType(final Reader reader)
			throws MarshalException, ValidationException
	{
		return (ReportFlagCountsTableFormatComplexType) Unmarshaller.unmarshal(ReportFlagCountsTableFormatComplexType.class, reader);
	}

    public void validate()
			throws ValidationException
	{
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
