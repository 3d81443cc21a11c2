/*
 * Reads CSV rows into time series arrays, where one date/time value may span several adjacent
 * columns joined by the column separator. When a date-time column is set, read first works out how
 * many columns the date format pattern covers, shifts the value column indices past the extra time
 * columns, and then joins and parses those columns on each row. Without a date-time column, each
 * row's time is the previous time plus the time step. After each row, the rows covered by the row
 * step are skipped.
 */
package nl.ixvodex.fews.adapter.sacramento;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SacramentoReader extends CsvTimeSeriesReader {

	/**
	 * Both stay -1 until initTimeIndices runs, and both are inclusive column positions.
	 */
	private int startTimeColumn = -1;
	private int endTimeColumn = -1;
	
	public SacramentoReader(File file) throws IOException {
		super(file);
	}
	
	public SacramentoReader(String fileName) throws IOException {
		super(fileName);
	}
	
	public SacramentoReader(InputStream input) throws IOException {
		super(input);
	}

	
	@Override
	public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) 
		throws IOException, ParseException {

		if (timeSeriesArrays == null) {
			throw new NullPointerException("argument timeSeriesArrays");
		}
		if (columnIndices == null) {
			throw new NullPointerException("argument columnIndices");
		}
		
		//init time indexes
		if (super.getDateTimeColumnIndex() != -1) {
			initTimeIndices();
			// This changes the caller's columnIndices array in place.
			updateColumnIndices(columnIndices);
		}
		
		int maxColumnIndex = IntArrayUtils.max(columnIndices);
		// Starts one step before the start time, so the first increment in the loop lands exactly
		// on the start time.
		long time = super.getStartTime() - super.getTimeStepMillis();
		
        try {
        	String[] elements;
            while ((elements = getCsvReader().readLine(getColumnSeparatorChar(), getQuoteChar())) != null) {
                TextUtils.trimElements(elements);

                if (maxColumnIndex >= elements.length) {
                    throw new IOException(
                        (maxColumnIndex + 1) + " columns required\n" + 
                        elements.length + " columns found\n" +
                        getCsvReader().getFileAndLineNumber());
                }

                if (super.getDateTimeColumnIndex() != -1) {
                    time = getTime(elements);
                } else {
                    time += super.getTimeStepMillis();
                }

                for (int i = 0; i < timeSeriesArrays.length; i++) {
                    timeSeriesArrays[i].putOriginal(time, super.parseValue(elements[columnIndices[i]]));
                }
                
                // With a row step of 3, the inner loop reads and discards two lines, so only every
                // third row is stored.
                if (super.getRowStep() > 1) {
                	for (int i = 2; i <= super.getRowStep(); i++) {
                		getCsvReader().readLine();
                	}
                }
            }
        }
        catch (ParseException exception) {
            // Rethrown with the file name and line number added, so the bad row can be found.
            throw new ParseException(exception.getMessage() + "\n" + getCsvReader().getFileAndLineNumber(), exception.getErrorOffset());
        }
        catch (NumberFormatException exception) {
            throw new NumberFormatException(exception.getMessage() + "\n" + getCsvReader().getFileAndLineNumber());
        }
	}

	private void updateColumnIndices(int[] columnIndices) {
		//update column indices due to extra time columns in csv file
		int diff = endTimeColumn - startTimeColumn;
		for (int i=0; i<columnIndices.length; i++) {
			if (columnIndices[i] >= startTimeColumn) {
				columnIndices[i] = columnIndices[i] + diff;
			}
		}
	}

	/**
	 * Initialise time column indices
	 */
	private void initTimeIndices() {
		//init time indices
		startTimeColumn = super.getDateTimeColumnIndex();
		
		if (super.getDateTimeFormat() instanceof SimpleDateFormat) {
			//determine nr of time columns
			SimpleDateFormat dateFormat = (SimpleDateFormat) super.getDateTimeFormat();
			String pattern = dateFormat.toPattern();
			// Quoting makes a separator such as '|' or '.' split literally, not as a regex.
			String[] split = pattern.split(java.util.regex.Pattern.quote(String.valueOf(super.getColumnSeparatorChar())));
			int nrOfDateParts = split.length;
			this.endTimeColumn = this.startTimeColumn + nrOfDateParts - 1;
		} else {
			this.endTimeColumn = this.startTimeColumn;
		}
	}
	
	/**
	 * Joins the time columns with the column separator and parses the result with the date time format
	 */
	private long getTime(String[] elements) throws ParseException {
		
		//retrieve actual date time
		StringBuffer stringBuffer = new StringBuffer();
		for (int i=startTimeColumn; i<endTimeColumn+1; i++) {
			stringBuffer.append(elements[i]);
			// Stops before adding a separator after the last time column.
			if (i == endTimeColumn) {
				break;
			}
			stringBuffer.append(super.getColumnSeparatorChar());
		}
		String dateTimeString = stringBuffer.toString();
		Date dateTime = super.getDateTimeFormat().parse(dateTimeString);
		return dateTime.getTime();
	}
}
