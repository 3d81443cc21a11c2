package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads one additional IPF file: the record count, then a field count and a file type, one
 * name/missing-value line per field, and then the records. Once the header has been read, later
 * files only skip it, so they must have the same layout.
 */
class IPFAdditionalFileParser
{
	private LineReader reader;
	private TimeSeriesContentHandler contentHandler;
	private DefaultTimeSeriesHeader header;
	private boolean parsed = false;
	private boolean headerRead = false;
	private int nrOfRecords;
	private int nrOfFields;
	private int fileType;
	private IPFField[] fields;
	
	/**
	 * Runs the parser to read the IPF Time series and add it to the contentHandler. 
	 * 
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void parse() throws IllegalStateException, IOException, IllegalStateException
	{
		// The reader is closed and the parser marked as parsed even when parsing fails. Parsing
		// again needs a new setLineReader call.
		checkParsePreconditions();
		try{
			doParse();
		} finally{
			reader.close();			
			parsed = true;
		}
	}
	
	private void checkParsePreconditions() throws IllegalStateException{		
		if(parsed) throw new IllegalStateException("already parsed");
		if(contentHandler == null) throw new IllegalStateException("no content handler set");
		if(reader == null) throw new IllegalStateException("no line reader set");
		if(header == null) throw new IllegalStateException("no time series header set");
	}
	
	private void doParse() throws NumberFormatException, IOException, IllegalStateException
	{
		readHeader();
		parseRecords();
		checkFileIsCompletyRead();
	}
	
	private void checkFileIsCompletyRead() throws IOException
	{
		String line = reader.readLine();
		if(null != line){
			// Any line after the declared number of records fails the import.
			throw new IllegalArgumentException("not reached end of file when all records have been read");
		}		
	}
	
	private void parseRecords() throws IOException, IllegalStateException
	{
		IPFSubRecordHandler handler = IPFUtils.getHandler(fileType, contentHandler);
		handler.setFields(fields);
		handler.preProcess();
		handler.parseRecords(reader, nrOfRecords);
	}
	
	private void readHeader() throws IOException
	{
		String line;
		line = reader.readLine();
		// The record count is read from every file; the field count and file type only from the
		// first.
		nrOfRecords = Integer.parseInt(line);
		if(headerRead)
		{
			// Header was already read by parser. 
			// We need to skip it only, so that we can read the records. 
			reader.skipLines(1 + fields.length);
			return;
		}
		
		String[] recordHeader = IPFUtils.parseRecord(reader, 2);		
		nrOfFields = Integer.parseInt(recordHeader[0]);
		fileType = Integer.parseInt(recordHeader[1]);

		readFields();

		// Set before the aliases are created so that a later setTimeSeriesHeader recreates them.
		headerRead = true;
		initializeTimeSeriesHeaders();
	}
	
	private void readFields() throws IOException
	{
		fields = new IPFField[nrOfFields];

		for (int i = 0; i < nrOfFields; i++) {
			String[] record = IPFUtils.parseRecord(reader, 2);
			// A non-numeric missing value throws NumberFormatException.
			fields[i] = new IPFField(i, record[0], Float.parseFloat(record[1]));
		}
	}
	
	private void initializeTimeSeriesHeaders()
	{
		// Starts at 1 because field 0 is the time. The alias number equals the field index, which
		// matches the setTimeSeriesHeader(i) call in IPFSubTimeSeriesRecordHandler.
		for(int i=1; i<getFields().length;i++)
		{
			header.setParameterId(fields[i].name);
			contentHandler.createTimeSeriesHeaderAlias(i, header);
		}		
	}
	
	/**
	 * Sets the content handler where time series values are sent to
	 * 
	 * @param contentHandler
	 */
	public void setContentHandler(TimeSeriesContentHandler contentHandler)
	{
		this.contentHandler = contentHandler;
	}
	
	/**
	 * Sets the text reader that should be parsed.
	 * 
	 * @param reader
	 */
	public void setLineReader(LineReader reader)
	{
		this.reader = reader;
		// Resetting the flag allows the same parser to read the next file.
		parsed = false;
	}
	
	/**
	 * Sets the TimeSeriesHeader where the values of the file correspond to. 
	 * The parameterIds that are set on the TimeSeriesHeader will be overwritten.
	 */
	public void setTimeSeriesHeader(DefaultTimeSeriesHeader header)
	{
		this.header = header;
		if(headerRead){
			initializeTimeSeriesHeaders();
		}
	}

	/**
	 * @return True if the additional file has been parsed
	 */
	public boolean hasParsed()
	{
		return parsed;
	}
	
	/**
	 * @return True if the header of the additional file has been read
	 */
	public boolean hasReadHeader()
	{
		return headerRead;
	}
	
	/**
	 * @return The number of records in the file. 
	 */
	public int getNumberOfRecords() {
		return nrOfRecords;
	}

	/**
	 * @return The number of parameters for the values. The first parameter is assumed to be the time parameter. 
	 */	
	public int getNumberOfFields() {
		return nrOfFields;
	}

	/**
	 * @return Type of the IPF file. 
	 */
	public int getFileType()
	{
		return fileType;
	}

	/**
	 * @return The fields/parameters of the file. 
	 */
	public IPFField[] getFields()
	{
		return fields;
	}

}
