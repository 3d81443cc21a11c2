/*
 * Reads a comma-separated threshold history file and turns each row into a
 * ThresholdSkillScoreEvent. The LineReader splits each row on commas. createThresholdEvent parses
 * the fields into a ThresholdEvent, and createThresholdSkillScoreEvent then matches its location,
 * parameter and threshold against the configuration given to the constructor. A row that fails
 * either step is skipped and raises the warning flag and message, while a row with fewer than 20
 * fields stops the read with null and an error message. The reader is closed and cleared when read
 * finishes, so each instance reads its file once.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.log4j.Logger;

/**
 * This class parses the custom History file imported to the ThresholdSkillScore Panel
 * and returns the resultant ThresholdSkillScoreEvent objects.
 */
public class ThresholdsFileReader
{
	private static final Logger log = Logger.getLogger(ThresholdsFileReader.class);
	/**
	 * Value that parseDate returns when text cannot be parsed; callers compare against it to
	 * reject the row.
	 */
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;
	private static final NumberFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

	private SimpleDateFormat dateTimeFormat;
	private Locations locations;
	private Parameters parameters;
	private ThresholdGroups thresholdGroups;
	private LineReader reader;
	/**
	 * Only ever set to true, so after read it tells whether any row in the whole file was skipped.
	 */
	private boolean warning = false;
	/**
	 * Overwritten by each failure, so only the latest message is kept; parseDate sets it even when
	 * the failure only skips one row.
	 */
	private String lastErrorMessage = "";
	private String lastWarningMessage = "";

	/**
	 * 
	 * @param file
	 *            In the format: <TaskRunId, IcId, ValueSetId, PICode, Location, ThresholdType, ROC, Unit, ThresholdId,
	 *            Phase?, ThresholdDateTime, ThresholdValue, ThresholdAction, ExceedanceType, ThresholdEventCreationTime, Reason,
	 *            Description, TriggeredValue, TaskRunIdTimeZero (Multiple Headings separated by ",")
	 */
	public ThresholdsFileReader(File file, SimpleDateFormat dateTimeFormat,
	                            ThresholdGroups thresholdGroups,
	                            Locations locations, Parameters parameters)
		throws FileNotFoundException
	{
		if (file == null)
		{
			throw new IllegalArgumentException("Argument 'file' is null.");
		}
		if (dateTimeFormat == null)
		{
			throw new IllegalArgumentException("Argument 'dateTimeFormat' is null.");
		}
		if (thresholdGroups == null)
		{
			throw new IllegalArgumentException("Argument 'thresholdGroups' is null.");
		}
		if (locations == null)
		{
			throw new IllegalArgumentException("Argument 'locations' is null.");
		}
		if (parameters == null)
		{
			throw new IllegalArgumentException("Argument 'parameters' is null.");
		}
		this.dateTimeFormat = dateTimeFormat;
		this.thresholdGroups = thresholdGroups;
		this.locations = locations;
		this.parameters = parameters;
		this.reader = new LineReader(file);
		this.reader.setCommentLinePrefix('#');
	}

	/**
	 * Reads the threshold events from the file and closes the reader
	 * @throws java.io.IOException
	 */
	public ThresholdSkillScoreEvent[] read() throws IOException
	{
		try
		{
			ThresholdSkillScoreEvent[] thresholdEvents = readThresholds();
			return thresholdEvents;
		}
		finally
		{
			// Runs even when parsing throws; because the field is nulled afterwards, a later
			// close() call does nothing.
			reader.close();
			reader = null;
		}
	}

	public boolean isWarning()
	{
		return warning;
	}

	public String getLastErrorMessage()
	{
		return lastErrorMessage;
	}
	
	public String getLastWarningMessage()
	{
		return lastWarningMessage;
	}

	/**
	 * Parses the threshold file into ThresholdSkillScoreEvents, null if a row lacks TaskRunIdTimeZero
	 * @throws IOException
	 */
	private ThresholdSkillScoreEvent[] readThresholds() throws IOException
	{
		String[] rowItems;
		int rowNumber = 0;
		ArrayList events = new ArrayList();
		// Each call returns the next row's fields, or null at end of input, which ends the loop.
		while ((rowItems = reader.readLine(',')) != null)
		{
			TextUtils.trimElements(rowItems);
			// Index 19 is the highest column used, so 20 fields are needed; a short row ends the
			// whole read with null, dropping events already collected.
			if (rowItems.length < 20)
			{
				lastErrorMessage = "File does not contain TaskRunIdTimeZero";
				return null;
			}
			// Counts the rows handed back by the reader and is used only to label messages.
			rowNumber++;
			ThresholdEvent fileEvent = createThresholdEvent(rowNumber, rowItems);
			if (fileEvent != null)
			{
				ThresholdSkillScoreEvent event = createThresholdSkillScoreEvent(rowNumber, fileEvent);
				if (event != null)
					events.add(event);
			}
			else
			{
				// Overwritten for each bad row, so only the last bad row number is reported.
				warning = true;
				lastWarningMessage = "Error while reading threshold from line " + rowNumber;
			}
		}
		// The list is raw, so the cast to the typed array is needed.
		return (ThresholdSkillScoreEvent[]) events.toArray(new ThresholdSkillScoreEvent[events.size()]);
	}

	/**
	 * Creates ThresholdEvent from the rowItems
	 * @param rowNumber current line number of the threshold file
	 * @param rowItems
	 * @return created ThresholdEvent, null if one of the item is invalid
	 */
	private ThresholdEvent createThresholdEvent(int rowNumber, String[] rowItems)
	{
		// Index 0 and indexes 16 to 18 are not read; every field is taken from its fixed position.
		String taskRunId = rowItems[1];
		String moduleInstanceId = rowItems[2];
		String thresholdValueSetId = rowItems[3];
		String parameterId = rowItems[4];
		String locationId = rowItems[5];
		String thresholdId = rowItems[6];
		String rateOfChange = rowItems[7];
		String unitFromTimeStep = rowItems[8];
		// Integer.MIN_VALUE marks a failed parse, so a row whose value is literally that number is
		// rejected too.
		int thresholdIntId = parseInteger(rowItems[9]);
		if (thresholdIntId == Integer.MIN_VALUE)
		{
			return null;
		}
		String timeSeriesTypeId = rowItems[10];
		long eventTime = parseDate(rowNumber, rowItems[11]);
		if (eventTime == TIME_UNDEFINED)
		{
			return null;
		}
		float eventValue = parseFloat(rowItems[12]);
		// NaN marks empty or unparseable text.
		if (Float.isNaN(eventValue))
		{
			return null;
		}
		String eventActionId = rowItems[13];
		// A blank action column is stored as null rather than an empty id.
		if (eventActionId.trim().length() < 1)
		{
			eventActionId = null;
		}
		int intIssued = parseInteger(rowItems[14]);
		if (intIssued == Integer.MIN_VALUE)
		{
			return null;
		}
		boolean issued;
		// Any nonzero value counts as issued, for example "2" gives true and "0" gives false.
		if (intIssued != 0)
			issued = true;
		else
			issued = false;
		TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeId);
		long creationTime = parseDate(rowNumber, rowItems[15]);
		if (creationTime ==  TIME_UNDEFINED)
		{
			return null;
		}
		// The last required column; parsing it is what demands 20 fields per row.
		long taskRunTimeZero = parseDate(rowNumber, rowItems[19]);
		if (taskRunTimeZero ==  TIME_UNDEFINED)
		{
			return null;
		}
		try
		{
			return new ThresholdEvent(taskRunId, moduleInstanceId,
				thresholdValueSetId, parameterId, locationId, thresholdId,
				rateOfChange, unitFromTimeStep, thresholdIntId,
				timeSeriesType, eventTime,
				taskRunTimeZero, creationTime,
				eventValue, eventActionId,
				issued, thresholdGroups);
		}
		catch (ThresholdEvent.OldThresholdEventException e)
		{
			// An event the constructor refuses with this exception is logged and the row skipped,
			// not failed.
			log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage(), e);
			return null;
		}
	}

	private long parseDate(int rowNumber, String dateTimeText)
	{
		long date;
		try
		{
			date = dateTimeFormat.parse(dateTimeText).getTime();
		}
		catch (ParseException ex)
		{
			// The caller only sees TIME_UNDEFINED and returns null, so readThresholds also records
			// a warning for this row.
			lastErrorMessage = "Row " + rowNumber + ": cannot parse date/time " + dateTimeText;
			date = TIME_UNDEFINED;
		}
		return date;
	}

	/**
	 * Creates ThresholdSkillScoreEvent from the previously created ThresholdEvent
	 * @param rowNumber current line number of the threshold file
	 * @param fileEvent previously created event based on the threshold file 
	 * @return created ThresholdSkillScoreEvent, null if location, parameter, threshold or taskRunTimeZero is invalid
	 */
	private ThresholdSkillScoreEvent createThresholdSkillScoreEvent(int rowNumber, ThresholdEvent fileEvent)
	{
		Location loc = locations.get(fileEvent.getLocationId());
		Parameter par = parameters.get(fileEvent.getParameterId());
		// The threshold is looked up by both id and type, so a known id with a different type is
		// not found.
		Threshold threshold = thresholdGroups.getThreshold(fileEvent.getThresholdId(), fileEvent.getThresholdType());
		ThresholdSkillScoreEvent event;
		// Any missing lookup rejects the row; names are only read from loc and par after both are
		// known to be non-null.
		if (loc == null || par == null || fileEvent.getTaskRunTimeZero() == TIME_UNDEFINED
		    || threshold == null)
		{
			event = null;
			warning = true;
			lastWarningMessage = "Row " + rowNumber + " contains invalid location Id and/or parameter Id and/or thresholdId and/or taskRunTimeZero is missing.";
		}
		else
		{
			event = new ThresholdSkillScoreEvent(fileEvent,
				threshold, loc.getName(), par.getName());
		}
		return event;
	}

	/**
	 * Returns Integer.MIN_VALUE for null, empty or non-integer text; for example "12" gives 12
	 * while "1.5" or " 3" gives MIN_VALUE, the latter not occurring here since readThresholds
	 * trims fields first.
	 */
	private int parseInteger(String valueText)
	{
		int value = Integer.MIN_VALUE;
		if (valueText != null && valueText.length() > 0)
		{
			try
			{
				value = Integer.parseInt(valueText);
			}
			catch (NumberFormatException e)
			{
				value = Integer.MIN_VALUE;
			}
		}
		return value;
	}

	private float parseFloat(String valueText)
	{
		// Returns NaN for null or empty text and for text that TextUtils.parseFloat rejects with
		// NumberFormatException.
		float value = Float.NaN;
		if (valueText != null && valueText.length() > 0)
		{
			try
			{
				value = TextUtils.parseFloat(valueText);
			}
			catch (NumberFormatException e)
			{
				value = Float.NaN;
			}
		}
		return value;
	}

	public void close() throws IOException
	{
		// After read the field is null, so this only closes a reader that read was never called
		// on.
		if (reader != null)
			reader.close();
	}
}
