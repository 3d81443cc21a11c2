package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;

/**
 * Header of the main IPF file. Column indexes are 0-based, and -1 means the column is absent.
 */
public class IPFHeader
{
	public static final String X_COORDINATE_FIELD = "X-COORDINATE";
	public static final String Y_COORDINATE_FIELD = "Y-COORDINATE";
	public static final String Z_COORDINATE_FIELD = "Z-COORDINATE";
	public static final String LOCATION_ID_FIELD = "LOCATION-ID";
	
	
	private int numberOfRecords;
	private int numberOfFields;
	private IPFField[] fields;
	private int additionalFileColumn;
	private String additionalFileExtension;
	private int xColumn;
	private int yColumn;
	private int zColumn;
	private int locationIDColumn;

	private IPFHeader()
	{
	}

	/**
	 * Loads an IPFHeader from a reader. The current position will be at the first data line after this method has been
	 * ran. Thus, it will be one line after the additional file line.
	 *
	 * Throws an exception if the line reader is not at the points in the stream where the header is defined.
	 */
	public static IPFHeader Create(LineReader reader) throws IOException, IllegalArgumentException
	{
		IPFHeader header = new IPFHeader();
		// Each count stands on its own line; non-numeric text throws NumberFormatException.
		header.numberOfRecords = Integer.parseInt(reader.readLine());
		header.numberOfFields = Integer.parseInt(reader.readLine());

		// Read in Fields. The unit, if any, is not extracted here.
		header.fields = new IPFField[header.getNumberOfFields()];
		for (int i = 0; i < header.getNumberOfFields(); i++)
		{
			// The whole line becomes the field name, so the names must match the column constants
			// exactly. No missing value is known here, so NaN is used.
			header.fields[i] = new IPFField(i, reader.readLine(), Float.NaN);
		}

		header.determineColumns();

		String[] additionalFileLine = reader.readLine().split(",");
		if (additionalFileLine.length != 2)
		{
			throw new IllegalArgumentException(
					"Addition file line should be of form [integer],[extension], @ line " + reader.getLineNumber() + ", but it is "
					+ reader.getCurrentLine());
		}

		// The file gives a 1-based column, so "3,txt" gives column 2 and extension "txt". A 0
		// gives -1, meaning no additional files are used.
		header.additionalFileColumn = Integer.parseInt(additionalFileLine[0]) - 1;
		header.additionalFileExtension = additionalFileLine[1];

		return header;
	}

	private void determineColumns()
	{
		xColumn = getIndexFromField(X_COORDINATE_FIELD);
		yColumn = getIndexFromField(Y_COORDINATE_FIELD);
		zColumn = getIndexFromField(Z_COORDINATE_FIELD);
		locationIDColumn = getIndexFromField(LOCATION_ID_FIELD);
		
		// A location needs both X and Y, a LOCATION-ID, or both. Z is always optional.
		if (!(hasXColumn() && hasYColumn()) && !hasLocationIDColumn())
		{
			throw new IllegalStateException("An IPF file must have (1) an X-COORDINATE and Y-COORDINATE column, AND/OR (2) a " + LOCATION_ID_FIELD + " column."
					+ " This file has neither.");
		}
	}

	private int getIndexFromField(String fieldName)
	{
		IPFField field = getField(fieldName);
		return field == null ? -1 : field.index;
	}

	/**
	 * Returns true if the IPF time series uses addition files.
	 */
	public boolean areAdditionalFilesUsed()
	{
		return additionalFileColumn > -1;
	}

	public int getNumberOfRecords()
	{
		return numberOfRecords;
	}

	public int getNumberOfFields()
	{
		return numberOfFields;
	}

	public int getAdditionalFileColumn()
	{
		return additionalFileColumn;
	}

	public String getAdditionalFileExtension()
	{
		return additionalFileExtension;
	}

	public IPFField getField(int index)
	{
		return IPFUtils.getField(fields, index);
	}

	public IPFField getField(String fieldName)
	{
		return IPFUtils.getField(fields, fieldName);
	}

	/**
	 * Returns the name of the additional file for this record.
	 *
	 * @param record An IPF record with at least as many entries as there are columns.
	 */
	public String getAdditionalFile(String[] record)
	{
		// Only valid when additional files are used; with column -1 the array access throws. For
		// example, a record holding "well1" in that column with extension "txt" gives "well1.txt".
		return record[getAdditionalFileColumn()] + "."
				+ getAdditionalFileExtension();
	}

	public int getXColumnIndex()
	{
		return xColumn;
	}

	public int getYColumnIndex()
	{
		return yColumn;
	}

	public int getZColumnIndex()
	{
		return zColumn;
	}
	
	public int getLocationIDColumnIndex()
	{
		return locationIDColumn;
	}
	
	public boolean hasLocationIDColumn()
	{
		return getLocationIDColumnIndex() >= 0;
	}

	public boolean hasXColumn()
	{
		return getXColumnIndex() >= 0;
	}

	public boolean hasYColumn()
	{
		return getYColumnIndex() >= 0;
	}

	public boolean hasZColumn()
	{
		return getZColumnIndex() >= 0;
	}
}
