/*
 * Reads delimited rows into several time series at once, taking one value per series from its
 * configured column in each row. read gets each row's time either from date/time columns or by
 * stepping on from the start time. initTimeIndices and getTime let a date/time span several
 * columns. Rows between readings can be skipped. Parse and number errors are rethrown with the
 * file and line appended.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CommonReader extends CsvTimeSeriesReader {
	/**
	 * Inclusive range of columns the date/time occupies; set by initTimeIndices before read uses
	 * it.
	 */
	private int startTimeColumn = -1;
	private int endTimeColumn = -1;
	
	
	public CommonReader(File file) throws FileNotFoundException {
		super(file);
	}

	public CommonReader(String path) throws FileNotFoundException {
		super(path);
	}

	public CommonReader(InputStream in) {
		super(in);
	}

	public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) throws IOException, ParseException {
		if (timeSeriesArrays==null){
			throw new NullPointerException("argument timeSeriesArrays");
		}
		if (columnIndices==null){
			throw new NullPointerException("argument columnIndices");
		}
		if (super.getDateTimeColumnIndex() != -1) {
			initTimeIndices();
			// Changes the caller's columnIndices array in place, so reading again with the same
			// array shifts it a second time.
			updateColumnIndices(columnIndices);
		}
		// Taken after the shift, so the column-count check below uses real file columns.
		int maxCol = IntArrayUtils.max(columnIndices);
		// Starts one step before the start time, so the increment on the first row lands exactly
		// on the start time.
		long time = super.getStartTime() - super.getTimeStepMillis();

		try {
			String[] rowItems;
			while ( (rowItems = reader.readLine(columnSeparatorChar, quoteChar)) != null) {
				if (maxCol >= rowItems.length) {
					throw new IOException(maxCol + 1 + " columns required\n" + rowItems.length + " columns found\n" + reader.getFileAndLineNumber());
				}

				if (super.getDateTimeColumnIndex() != -1) {
					time = getTime(rowItems);
				} else {
					time += super.getTimeStepMillis();
				}
				for (int i = 0; i < timeSeriesArrays.length; i++) {
					TimeSeriesArray array = timeSeriesArrays[i];
					final String valueText = rowItems[columnIndices[i]];
					array.putOriginal(time, super.parseValue(valueText));
				}
				// Skips rowStep - 1 lines after each row it uses; for example, rowStep 3 uses rows
				// 1, 4 and 7.
				if (super.getRowStep() > 1) {
					for (int i = 2; i <= super.getRowStep(); i++) {
						reader.readLine();
					}
				}
			}
		} catch (ParseException e) {
			throw new ParseException(e.getMessage() + "\n" + reader.getFileAndLineNumber(), e.getErrorOffset());
		} catch (NumberFormatException e) {
			throw new NumberFormatException(e.getMessage() + "\n" + reader.getFileAndLineNumber());
		}
	}

	// shifts value columns behind a date/time that spans several columns
	private void updateColumnIndices(int[] columnIndices) {
		// For example, date column 0 with pattern yyyy-MM-dd HH:mm and a space separator gives end
		// 1 and diff 1, so value column 1 becomes 2.
		int diff = endTimeColumn - startTimeColumn;
		for (int i = 0; i < columnIndices.length; i++) {
			if (columnIndices[i] >= startTimeColumn) {
				columnIndices[i] += diff;
			}
		}
	}

	private void initTimeIndices() {
		startTimeColumn = super.getDateTimeColumnIndex();
		DateFormat dateTimeFormat = super.getDateTimeFormat();
		if (dateTimeFormat instanceof SimpleDateFormat) {
			SimpleDateFormat simpleDateTimeFormat = (SimpleDateFormat) super.getDateTimeFormat();
			String pattern = simpleDateTimeFormat.toPattern();
			// Splitting the pattern at the column separator shows how many file columns the
			// date/time covers.
			String dateStrings[] = pattern.split(Pattern.quote(String.valueOf(super.getColumnSeparatorChar())));
			endTimeColumn = startTimeColumn + dateStrings.length -1;
		}
		else {
			endTimeColumn = startTimeColumn;
		}
	}

	private long getTime(String[] rowItems) throws ParseException {
		StringBuffer dateTimeText = new StringBuffer();
		// Joins the date/time columns with the separator between them, with the break keeping one
		// off the end, so the text lines up with the pattern.
		for (int i = startTimeColumn; i < endTimeColumn + 1; i++) {
			dateTimeText.append(rowItems[i]);
			if (i == endTimeColumn)
				break;
			dateTimeText.append(super.getColumnSeparatorChar());
		}
		DateFormat dateTimeFormat = super.getDateTimeFormat();
		return dateTimeFormat.parse(dateTimeText.toString()).getTime();
	}

}
