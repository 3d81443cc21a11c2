/*
 * Holds the settings of one CSV table import activity: charset, description, import file, display
 * name, table metadata and the onFailWarnAndContinue flag. Castor sets and reads the fields
 * through the getters and setters when marshalling and unmarshalling. validate checks the object
 * against the limits declared in ImportCsvModuleRunTablesActivityComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ImportCsvModuleRunTablesActivityComplexType implements Serializable
{
	/**
	 * Defaults to ISO-8859-1, so an activity read without a charset element keeps that charset.
	 */
	private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");
	private String _description;
	private String _importFile;
	private String _displayName;
	private CsvTableMetadataComplexType _table;
	private boolean _onFailWarnAndContinue;
	/**
	 * True only once setOnFailWarnAndContinue has run; deleteOnFailWarnAndContinue clears it but
	 * leaves the stored boolean as it was.
	 */
	private boolean _has_onFailWarnAndContinue;

	public ImportCsvModuleRunTablesActivityComplexType()
	{
		setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
	}

	public void deleteOnFailWarnAndContinue()
	{
		_has_onFailWarnAndContinue = false;
	}

	public CharsetEnumStringType getCharset()
	{
		return _charset;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getDisplayName()
	{
		return _displayName;
	}

	public String getImportFile()
	{
		return _importFile;
	}

	public boolean getOnFailWarnAndContinue()
	{
		// Returns the stored value even when hasOnFailWarnAndContinue is false; if the setter
		// never ran, that is the field default, false.
		return _onFailWarnAndContinue;
	}

	public CsvTableMetadataComplexType getTable()
	{
		return _table;
	}

	public boolean hasOnFailWarnAndContinue()
	{
		return _has_onFailWarnAndContinue;
	}

	public boolean isValid()
	{
		try
		{
			// A ValidationException from validate becomes false; any other exception still
			// propagates to the caller.
			validate();
			return true;
		}
		catch (ValidationException e)
		{
			return false;
		}
	}

	public void marshal(Writer out) throws MarshalException, ValidationException
	{
        Marshaller.marshal(this, out);
    }

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException
	{
        Marshaller.marshal(this, handler);
    }

	public void setCharset(CharsetEnumStringType charset)
	{
		_charset = charset;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public void setDisplayName(String displayName)
	{
		_displayName = displayName;
	}

	public void setImportFile(String importFile)
	{
		 _importFile = importFile;
	}

	public void setOnFailWarnAndContinue(boolean onFailWarnAndContinue)
	{
		_onFailWarnAndContinue = onFailWarnAndContinue;
		_has_onFailWarnAndContinue = true;
	}

	public void setTable(CsvTableMetadataComplexType table)
	{
		_table = table;
	}

	public static ImportCsvModuleRunTablesActivityComplexType
		unmarshalImportCsvModuleRunTablesActivityComplexType(Reader in)
			throws MarshalException, ValidationException
	{
        // Castor builds the instance from the reader using the matching descriptor; the cast is
        // needed because unmarshal returns Object.
        return (ImportCsvModuleRunTablesActivityComplexType)
				Unmarshaller.unmarshal(ImportCsvModuleRunTablesActivityComplexType.class, in);
    }

	public void validate() throws ValidationException
	{
        Validator validator = new Validator();
        validator.validate(this);
    }
}
