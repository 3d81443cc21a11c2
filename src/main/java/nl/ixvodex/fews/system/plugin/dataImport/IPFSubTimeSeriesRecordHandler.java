package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Handles IPF sub records holding a time series: the first column is the time, every further column is a value of the
 * parameter of the corresponding field.
 */
class IPFSubTimeSeriesRecordHandler extends IPFSubRecordHandler
{
	private final static char DECIMAL_SEPARATOR = '.';

	private float[] missingValues;

	public IPFSubTimeSeriesRecordHandler()
	{
	}

	public IPFSubTimeSeriesRecordHandler(TimeSeriesContentHandler contentHandler)
	{
		super(contentHandler);
	}

	/**
	 * Called before any records are being processed; collects the missing value of each field.
	 */
	protected void preProcess()
	{
		// Indexed like the fields; entry 0 belongs to the time column and is never used.
		this.missingValues = new float[getFields().length];
		for (int i = 0; i < this.missingValues.length; i++)
		{
			IPFField field = getField(i);
			missingValues[i] = field.missingValue;
		}
	}

	/**
	 * Process the current recourd
	 *
	 * @param record
	 */
	public void process(String[] record)
	{
		getContentHandler().setTime(getContentHandler().getDefaultTimeZone(), getTimePattern(record[0].length()),
				record[0]);

		for (int i = 1; i < record.length; i++)
		{
			// Alias i must already exist; IPFAdditionalFileParser creates aliases 1..n-1 for the n
			// fields.
			getContentHandler().setTimeSeriesHeader(i);
			// The field's missing value is registered before its value is set, so that value is
			// recognised as missing.
			getContentHandler().addMissingValue(this.missingValues[i]);
			getContentHandler().setValue(DECIMAL_SEPARATOR, record[i]);
			getContentHandler().applyCurrentFields();
		}
	}

	private static String getTimePattern(int length)
	{
		// The pattern is chosen from the text length, so a 6-character time is read as yyyyMM. Any
		// length not listed falls back to yyyyMMddHHmmss.
		switch (length)
		{
			case 4:
				return "yyyy";
			case 6:
				return "yyyyMM";
			case 8:
				return "yyyyMMdd";
			case 12:
				return "yyyyMMddHHmm";
			default:
				return "yyyyMMddHHmmss";
		}
	}
}
