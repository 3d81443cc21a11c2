/*
 * Imports a space-separated HIMS text file as a single time series whose location and parameter
 * ids come from the file name. parse checks its arguments, wraps the reader in a CsvReader and
 * sets the date format's zone, then calls read, which configures the separator and comment prefix,
 * derives the ids and runs readFile to set the header and stream rows. If readFile reports a
 * problem, an error goes to the handler, isValid stays false and parse throws an IOException after
 * rows that were already accepted have been passed on. The reader is closed in all cases.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

public class HimsTimeSeriesParser implements TimeSeriesTextParser
{
	public static final String readerType = "HIMS";

	/**
	 * Date is taken from column 0, time from column 2, value from column 3 and flag from column 4.
	 */
	private static final int DATE_COLUMN_INT = 0;
	private static final int TIME_COLUMN_INT = 2;
	private static final int VALUE_COLUMN_INT = 3;
	private static final int FLAG1_COLUMN_INT = 4;
	private static final int FLAG2_COLUMN_INT = 5;
	private static final String DUMMY_PARAMETER = "none";

	private char columnSeparatorChar = ' ';
	private String commentLinePrefix = "#";
	/**
	 * Separates location and parameter ids in the file name.
	 */
	private char fileNameToken = '_';

	private TimeSeriesContentHandler contentHandler;
	private CsvReader reader = null;
	private String filename = null;
	/**
	 * Returned by parseValue for empty or unparseable values.
	 */
	private float missingValue = Float.NaN;
	/**
	 * Per-instance format whose time zone is reset to the handler's default zone on every parse.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * Set only by read on success or by readFile when the header is not wanted; parse throws when
	 * it is still false.
	 */
	private boolean isValid = false;

	private String externalParameterId = null;
	private String externalLocationId = null;


	public void parse(final Reader reader,
						 final String fileName,
						 final TimeSeriesContentHandler contentHandler) throws IOException
	{
		if (reader == null)
			throw new IllegalArgumentException("reader == null");
		if (fileName == null)
			throw new IllegalArgumentException("url == null");
		if (contentHandler == null)
			throw new IllegalArgumentException("contentHandler == null");

		this.filename = fileName;
		this.reader = new CsvReader(reader);
		this.contentHandler = contentHandler;
		// Dates are interpreted in the handler's default time zone, so the same text gives
		// different instants for different handlers.
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		try {
			read();
			if (!isValid)
				throw new IOException("Error parsing: " + fileName);
		} finally {
			// The caller's reader is closed here, even when reading throws.
			reader.close();
		}
	}

	/**
	 * Read time series from the file
	 *
	 * @throws IOException
	 */
	public void read() throws IOException
	{
		reader.setColumnSeparatorChar(columnSeparatorChar);
		reader.setCommentLinePrefix(commentLinePrefix);
		// The ids are derived from the name passed to parse, not from the file the CsvReader
		// reports.
		parseParameterLocationId(reader.getFile());
		contentHandler.debug(" File name " + reader.getFile() + " is parsed inot location Id "+ externalLocationId+ " and Parameter Id " + externalParameterId );
		// A false result from readFile leaves isValid false, which makes parse throw.
		if (!readFile())
			contentHandler.error("The file " + filename + " has unknown format.");
		else
			isValid = true;
	}

	/**
	 * check external parameter id and location id
	 *
	 * @param file
	 */
	private void parseParameterLocationId(final File file)
	{
		// With the token, "STATION1_Q.txt" gives location "STATION1" and parameter "Q"; without
		// it, "ABC7" gives location "ABC" and parameter "7".
		final String fileName = FileUtils.getNameWithoutExt(this.filename);
		// The filename must have only one token i.e. nnnnn_nnnn, if it has more the extra fields are ignored
		String[] fileNameParts = TextUtils.splitString(fileName, this.fileNameToken);

		if (fileNameParts.length >= 2) {
			externalLocationId = fileNameParts[0];
			externalParameterId = fileNameParts[1];
		} else {
			// without a token the last character is the parameter id
			externalLocationId = fileName.substring(0, fileName.length()-1);
			externalParameterId = fileName.substring(fileName.length()-1);
		}
	}

	/**
	 * Read through rows of CSV file
	 *
	 * @throws IOException
	 */
	private boolean readFile() throws IOException
	{
		// Any bad row turns this false, but reading continues so the remaining rows are still
		// imported.
		boolean success = true;
		String[] items;
		int lineNum = 0;
		// Ensures that only the first invalid date in the file is reported as an error; later ones
		// are skipped silently.
		boolean parseException = false;

		final DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
		timeSeriesHeader.setLocationId(this.externalLocationId);
		timeSeriesHeader.setParameterId(this.externalParameterId);
		contentHandler.setTimeSeriesHeader(timeSeriesHeader);
		// When the handler rejects the header, the file counts as valid without reading any rows.
		if (!contentHandler.isHeaderWanted()) {
			isValid = true;
			return success;
		}

		while ((items = reader.readCSVLineTrimElements()) != null)
		{
			++lineNum;

			// Rows without a time column (fewer than three items) are warned about and skipped.
			if (((items.length - 1) < TIME_COLUMN_INT))
			{
				contentHandler.warn("Line <" + lineNum + "> in file <" + filename + "> has less than <" + TIME_COLUMN_INT + "> Columns - Data in file not imported");
				success = false;
				continue;
			}
			// parse date time
			long time;
			try {
				final String strTime = items[TIME_COLUMN_INT];
				final String strDate = items[DATE_COLUMN_INT];
				// Date and time are joined with a space to match the dd/MM/yyyy HH:mm:ss pattern.
				time = this.dateFormat.parse(strDate + " " + strTime).getTime();
			}
			catch (final ParseException e)	{
				if (!parseException) {
					contentHandler.error("File <" + filename + "> contains invalid date/time on Line <" + lineNum + "> : " + e.getMessage(), e);
					parseException = true;
				}
				success = false;
				continue;
			}
			// Values are written only for rows with at least five columns. Shorter rows with a
			// valid date are skipped silently and column 1 is never read.
			if (items.length-1 >= FLAG1_COLUMN_INT) {
				// read values and flags
				final float value = parseValue(items[VALUE_COLUMN_INT]);
				// The flag text is passed through as is; it is not converted by parseFlag.
				final String inFlag = items[FLAG1_COLUMN_INT];
				// read time series object
				contentHandler.setTime(time);
				contentHandler.setFlag(inFlag);
				contentHandler.putValue(value);
			}
		}

		return success;
	}

	/**
	 * Parse and return float
	 *
	 * @param valueText
	 * @return float
	 */
	private float parseValue(
			final String valueText)
	{
		// Null or empty text yields the missing value NaN; unparseable text is reported as an
		// error and also yields NaN, so the row is still written.
		float value = this.missingValue;

		if ((valueText != null) && (valueText.length() > 0))
			try	{
				value = Float.parseFloat(valueText);
			}
			catch (NumberFormatException e)	{
				contentHandler.error("Cannot parse value " + valueText, e);
			}

		return value;
	}


	/**
	 * Parse and return int
	 *
	 * @param flagText
	 * @return value
	 */
	private int parseFlag(final String flagText)
	{
		// Returns 0 for null or non-integer text, reporting the latter as an error.
		int flag = 0;

		if (flagText != null)
			try	{
				flag = Integer.parseInt(flagText);
			}
			catch (NumberFormatException e) {
				contentHandler.error("Cannot parse flag " + flagText +  ", flag should be an integer !", e);
			}

		return flag;
	}

}
