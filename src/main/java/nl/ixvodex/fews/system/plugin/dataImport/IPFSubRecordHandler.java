package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Class for processing a sub (type 2) IPF record. The implementation determines the meaning of the data depending on the
 * fields. It can also be used to read in (type 1) IPF files, as these are essentially the same, but the record is not
 * seen as a sub record.
 *
 */
abstract class IPFSubRecordHandler
{
	private TimeSeriesContentHandler contentHandler;
	private IPFField[] fields;

	public IPFSubRecordHandler()
	{
	}

	public IPFSubRecordHandler(TimeSeriesContentHandler contentHandler)
	{
		setContentHandler(contentHandler);
	}

	/**
	 * Parses the record from the stream, and calls the process() method for each recourd. Subclasses or callers should
	 * have set the content handler and fields using #setContentHandler() and #setFields() before
	 * calling this method.
	 */
	public void parseRecords(LineReader reader, int nrOfRecords) throws IOException, IllegalStateException
	{
		// Only the fields are checked; a missing content handler fails later, in process.
		if (fields == null)
		{
			throw new IllegalStateException("fields have not been set");
		}

		for (int i = 0; i < nrOfRecords; i++)
		{
			// Every record is split into exactly as many entries as there are fields.
			process(IPFUtils.parseRecord(reader, this.fields.length));
		}
	}

	public void setContentHandler(TimeSeriesContentHandler contentHandler)
	{
		this.contentHandler = contentHandler;
	}

	public void setFields(IPFField[] fields)
	{
		this.fields = fields;
	}

	protected IPFField[] getFields()
	{
		return fields;
	}

	/**
	 * The index is the 0-based field position.
	 */
	protected String getFieldName(int index)
	{
		return getFields()[index].name;
	}

	protected TimeSeriesContentHandler getContentHandler()
	{
		return contentHandler;
	}

	protected IPFField getField(int index)
	{
		return getFields()[index];
	}

	protected IPFField getField(String fieldName)
	{
		return IPFUtils.getField(this.fields, fieldName);
	}

	/**
	 * This is called before any records are being processed, for initialisation.
	 */
	protected abstract void preProcess();

	/**
	 * Process the current recourd
	 */
	protected abstract void process(String[] record) throws IOException;
}
