/*
 * Reads a Pi run file and turns the Pi time series files it names into fixed-width SSARR input
 * files in the run's work directory. main starts the diagnostics log from the run file, then calls
 * either prepareGsampInput, when the second argument is "prepare", or run. run handles the update
 * series first, then the optional forecast, modifier and analysis series, and writes a group of
 * files for each. The fields dateFormat, dateFormatNext, timeStart and timeStop are shared between
 * steps: run and several writers overwrite them, and later writers format and match times with
 * whatever the earlier step left.
 */
package nl.ixvodex.fews.adapter.ssarr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiDiagnosticsLogAppender;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Pi adapter converting data from PiTimeSeries format to SSARR run files.
 */
public class SsarrPreAdapter
{
	/**
	 * Names of the arguments of the main method.
	 */
	public static final String[] ARG_NAMES = { "updateFile", "forecastFile", "diagnosticsFile", "outputDirectory" };

	private static final Logger log = LogManager.getLogger();

	/**
	 * Supplies the work directory, properties, run times and time zone to every step.
	 */
	private final PiRunFileReader piRunFile;

	/**
	 * Reassigned by writeSsarrTimeSeriesFiles, writeSsarrFlowUpdateFile and
	 * writeSsarrModifierFile. The snow and analysis writers log with whichever pattern was set
	 * last, which is the modifier pattern when they run from run.
	 */
	private FastDateFormat dateFormat = null;
	/**
	 * Day-month pattern used for the four-character time codes that continue a distribution card
	 * after its first day.
	 */
	private FastDateFormat dateFormatNext = null;

	/**
	 * Selects the output file names (METOBS.UPDATE or METOBS.FORECAST, CRDT1.PRN or CRDT2.PRN) and
	 * which six-hourly distribution writer is used.
	 */
	private final int SERIES_UPDATE   = 1;
	private final int SERIES_FORECAST = 2;

	/**
	 * Divisor that turns step and period lengths into hours. The three-hour value marks a series
	 * as 3-hourly when choosing a distribution writer.
	 */
	private final long HOURS_IN_MILLIS        = (long) (60*60*1000);
	private final long THREE_HOURS_IN_MILLIS  = (long) (3*60*60*1000);

	/**
	 * Time window of the current pass. run sets it from start to time0 for the update pass and
	 * from time0 to end for the forecast pass. The period file writes these times, and the
	 * modifier and snow writers match series times exactly against them.
	 */
	private long timeStart;
	private long timeStop;

	public static void main(String[] args) throws Exception
	{
		// args[0] must be the Pi run file. A missing file throws before the diagnostics log is
		// started.
		File file = new File(args[0]);
		if (!file.exists())
			throw new Exception("Can not find pi run file specified as argument " + file);

		final PiRunFileReader piRunFileReader = new PiRunFileReader(file);

		// The appender is closed in the finally block, so diagnostics are flushed even when the
		// adapter throws.
		PiDiagnosticsLogAppender.start(piRunFileReader.getOutputDiagnosticFile() , piRunFileReader.getLogLevel());
		try
		{
			log.info("SsarrPreAdapter started");

			log.debug("Create SsarrPreAdapter instance");
			final SsarrPreAdapter adapter = new SsarrPreAdapter(piRunFileReader);
			
			// Exactly two arguments with "prepare" as the second select GSAMP preparation. Any
			// other argument count, including more than two, runs the normal conversion.
			if (args.length == 2 && args[1].compareTo("prepare") == 0 )
			{
				adapter.prepareGsampInput();
			}
			else
			{
				adapter.run();
			}
			log.info("SsarrPreAdapter run finished without exception");
		}
		finally
		{
			PiDiagnosticsLogAppender.close();
		}
	}

	/**
	 * Only stores the reader. No file is read until run or prepareGsampInput is called.
	 */
	public SsarrPreAdapter(PiRunFileReader piRunFile) throws Exception
	{
		this.piRunFile = piRunFile;
	}

	private void run() throws Exception
	{
		try
		{
		    // An empty forecast path skips the forecast pass. A modifier or analysis property that
		    // is absent returns null and skips its pass. The update file defaults to update.xml in
		    // the work directory.
		    String forecastFile = piRunFile.getStringProperty("forecastfile","");
		    String updateFile   = piRunFile.getStringProperty("updatefile", piRunFile.getWorkDir()+"/update.xml");
		    String modifierFile = piRunFile.getStringProperty("modifierfile", null);
		    String analysisFile = piRunFile.getStringProperty("analysisfile", null);

		    // The update pass covers the period from the run start up to time0.
		    timeStart = piRunFile.getStartDateTime().getTime();
		    timeStop  = piRunFile.getTime0().getTime();
			final TimeSeriesArrays piTimeSeries = getPiTimeSeries(updateFile);

			final TimeZone timeZone = piRunFile.getTimeZone();

		    // This call must come first because it sets dateFormat, which the period and flow
		    // update writers use.
		    writeSsarrTimeSeriesFiles(piTimeSeries,timeZone,SERIES_UPDATE);
		    writeSsarrPeriodFile(piTimeSeries,timeZone,SERIES_UPDATE);
		    writeSsarrFlowUpdateFile(piTimeSeries,timeZone);

		    
		    if ( ! forecastFile.equals("") )
		    {
			    // Replaces the update window. Modifier and snow output then match against time0
			    // and end when a forecast file is given, and against start and time0 when it is
			    // not.
			    timeStart = piRunFile.getTime0().getTime();
			    timeStop  = piRunFile.getEndDateTime().getTime();
			    final TimeSeriesArrays piTimeSeriesForecast = getPiTimeSeries(forecastFile);

			    writeSsarrTimeSeriesFiles(piTimeSeriesForecast,timeZone,SERIES_FORECAST);
			    writeSsarrPeriodFile(piTimeSeriesForecast,timeZone,SERIES_FORECAST);
		    }

		    if ( modifierFile != null)
		    {
				final TimeSeriesArrays piTimeSeriesModif = getPiTimeSeries(modifierFile);
			    writeSsarrModifierFile(piTimeSeriesModif,timeZone);
			    writeSsarrSnowUpdateFile(piTimeSeriesModif);
			}
		    
		    if ( analysisFile != null)
		    {
				final TimeSeriesArrays piTimeSeriesAnalysis = getPiTimeSeries(analysisFile);
			    writeSsarrAnalysisFile(piTimeSeriesAnalysis);
			}
		}
		catch (Exception e)
		{
			// Logs and rethrows the same exception, so main's finally still closes the log and the
			// failure reaches the caller.
			log.error(e);
			throw e;
		}
	}

	/**
	 * Writes METOBS.UPDATE or METOBS.FORECAST, with the cards for each series in input order,
	 * after resetting both date formats to the given time zone.
	 */
	void writeSsarrTimeSeriesFiles(final TimeSeriesArrays pts, final TimeZone timeZone, final int kind) throws Exception
	{
		new SimpleTimeSeriesContent(pts).setDefaultTimeZone(timeZone);

		// Nine characters: two-digit hour, a literal 0, day, month and two-digit year. The %9s and
		// %9.9s fields in the cards depend on this width.
		dateFormat =     FastDateFormat.getInstance("HH0ddMMyy",timeZone,Locale.US,null);
		dateFormatNext = FastDateFormat.getInstance("ddMM",timeZone,Locale.US,null);

		String fileName = "METOBS.FORECAST";
		if ( kind == SERIES_UPDATE ) fileName = "METOBS.UPDATE";
		log.debug("SSARR adapter - write timeseries to " + fileName);
		final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), fileName));

		// Every series is passed on. writeArrayToSsarTimeSeriesFile decides which ones produce
		// output.
		for (int iarray = 0; iarray < pts.size(); iarray++)
		{
			writeArrayToSsarTimeSeriesFile(writer,pts.get(iarray),kind);
		}
		writer.close();
	}

	/** Write the period file.
	 */
	void writeSsarrPeriodFile(final TimeSeriesArrays pts, final TimeZone timeZone, final int kind) throws Exception
	{
		// The step defaults to 4 hours and is written as tenths of an hour in three digits, e.g. 4
		// becomes "040" and 6 becomes "060".
		final int stepHrs = piRunFile.getIntProperty("simulationStepInHours", 4);
		final String timeStep = String.format("%03d", 10*stepHrs);

		// Run length in whole hours by integer division. For example, a five-day window gives 120,
		// right-aligned in 4 columns after 33 spaces, followed by 1 in a 15-wide field.
		final String runLen = String.format("%33s%4d%15d", " ",(timeStop-timeStart)/HOURS_IN_MILLIS,1);
		String fileName = "CRDT2.PRN";
		if ( kind == SERIES_UPDATE ) fileName = "CRDT1.PRN";

		final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), fileName));
		// A single T card with start time, step and stop time. It relies on dateFormat having been
		// set by writeSsarrTimeSeriesFiles beforehand.
		writer.write(String.format("T   %9s%s%9s%s%s\r\n",
								dateFormat.format(timeStart),
								timeStep,
								dateFormat.format(timeStop),
								"   ",
								runLen));
		writer.close();
	}

	/**
	 * Maps a parameter ID to an SSARR code, with several IDs sharing a code (PP and FMAP give 3,
	 * TA and FMAT give 4, PDIST and DDP give PD). An unknown ID logs a warning and returns "?",
	 * which callers treat as "write nothing".
	 */
	String parameterCode(final TimeSeriesArray array)
	{
		final String paraId = array.getHeader().getParameterId();

		if ( paraId.equals("PP")    ) return  "3";
		if ( paraId.equals("FMAP")  ) return  "3";
		if ( paraId.equals("TA")    ) return  "4";
		if ( paraId.equals("FMAT")  ) return  "4";
		if ( paraId.equals("S")     ) return  "2";
		if ( paraId.equals("QINR")  ) return  "Q3R01";
		if ( paraId.equals("QINE")  ) return  "Q";
		if ( paraId.equals("RQIE")  ) return  "RQ";
		if ( paraId.equals("PDIST") ) return  "PD";
		if ( paraId.equals("DDP")   ) return  "PD";

		log.warn("SSARR adapter - unknown parameter: " + paraId);
		return "?";
	}

	/**
	 * Formats with whichever pattern dateFormat holds at the time of the call, so the result
	 * changes with the step that set it last.
	 */
	String formattedFirstTime(final TimeSeriesArray array, final int index)
	{
		final long   millis = array.getTime(index);

		return dateFormat.format(millis);
	}
	
	String formattedNextTime(final TimeSeriesArray array, final int index)
	{
		final long   millis = array.getTime(index);
		return dateFormatNext.format(millis);
	}	

	void writeArrayToSsarTimeSeriesFile(final FileWriter writer, final TimeSeriesArray array, final int kind)
	{
		// The step in tenths of an hour, e.g. a 6-hour step is printed as " 60". This mirrors the
		// encoding used in the period file.
		final long   dtInMillis = array.getTimeStep().getStepMillis();

		final String stepCode = String.format("%3d",10*dtInMillis/HOURS_IN_MILLIS);
		// Only codes 2, 3, 4 and PD produce output here. The flow codes Q, Q3R01 and RQ are
		// written by writeSsarrFlowUpdateFile instead.
		final String code   = parameterCode(array);
		final String stat   = array.getHeader().getLocationId();
		float factor = 1f;

		// Converts values to integers in tenths (level, temperature) or hundredths (precipitation)
		// for the card fields.
		if ( code.equals("2")    ) factor = 10f;  // level
		if ( code.equals("3")    ) factor = 100f; // precipitation
		if ( code.equals("4")    ) factor = 10f;  // temperature
		if ( code.equals("Q")    ) return;
		if ( code.equals("RQ")   ) return;
		if ( code.equals("?")    ) return;
		if ( code.equals("Q3R01")) return;
		try
		{
			if ( ! code.equals("PD") )
			{
				int iFrom = 0;
				final String parameterId = array.getHeader().getParameterId();
				// FMAT and FMAP series skip their first value. Their cards start at index 1.
				if ( parameterId.equals("FMAT")  ) iFrom = 1;
				if ( parameterId.equals("FMAP")  ) iFrom = 1;

				// Each 4D card holds up to 14 values, and its header carries the time of its first
				// value. For example, 30 values from index 0 give cards at 0, 14 and 28 with 14,
				// 14 and 2 values. %4.4s pads or cuts the station to four characters.
				for (int i = iFrom; i < array.size(); i+=14)
				{
					final int index0 = i+0;
					final String timeCode = formattedFirstTime(array,index0);
					String cardLine = String.format("4D  %s  %4.4s %s%s",stepCode,stat,timeCode,code);
					for (int j = i; j < Math.min(i+14,array.size()); j++)
					{
					   // Rounds by adding 0.5 and truncating, e.g. 1.237 × 100 + 0.5 = 124.2 gives
					   // 124. Truncation goes toward zero, so -2.3 × 10 + 0.5 = -22.5 gives -22. A
					   // NaN value casts to 0.
					   final int ival = (int) (factor * array.getValue(j) + 0.5f);
					   cardLine = cardLine+ String.format("%4d",ival);
					}
					writer.write(cardLine+"\r\n");
				}
			}
			else
				writeDailyDistributionCard(writer,array,kind);
		}
		catch (IOException e)
		{
			log.error("SSARR adapter - error writing to file: "+e.getMessage(),e);
			// Wrapped because the method declares no checked exceptions. It still propagates out
			// of run.
			throw new UncheckedIOException(e);
		}
	}

	void writeDailyDistributionCard(final FileWriter writer, final TimeSeriesArray array, final int kind) throws IOException
	{
		// Any 3-hourly series uses the 3-hour writer whatever its kind. Other steps use the 6-hour
		// writer for update series and the forecast writer for forecast series.
		if ( array.getTimeStep().getStepMillis() == THREE_HOURS_IN_MILLIS )
			writeDailyDistributionCard3H(writer,array);
		else
			if (kind == SERIES_UPDATE)
				writeDailyDistributionCard6H(writer,array);
			else
				writeDailyDistributionCardForecast(writer,array);
	}

	void writeDailyDistributionCard3H(final FileWriter writer, final TimeSeriesArray array) throws IOException
	{
		// Writes one line of type-5 cards covering up to the last three days (24 three-hourly
		// values), with 8 percentages per day. The value before the first day supplies the card's
		// start time.
		final String stat = array.getHeader().getLocationId();

		int iStep = 8*3;
		// Starts no earlier than index 1 so that iFrom-1 is a valid index. If the first chosen
		// value lies in another year than the last, the start moves one day (8 values) forward, at
		// most twice. For example, size 30 gives 6, then possibly 14, then 22.
		int iFrom = Math.max(array.size()-iStep,1);
		if ( array.size() > 8 )
		{
			final Date dateFrom = new Date(array.getTime(iFrom));
			final Date dateTo   = new Date(array.getTime(array.size()-1));
			if ( dateFrom.getYear() != dateTo.getYear() )
			{
				iFrom = iFrom +8;
				if ( array.size() > 2*8 )
				{
					final Date dateFrom1 = new Date(array.getTime(iFrom));
					if ( dateFrom1.getYear() != dateTo.getYear() )
						iFrom = iFrom +8;
				}
			}
		}
	
		String cardLine = null;
		for (int i = iFrom; i < array.size(); i+=8)
		{
			final int[] percent = new int[8];
			int totPercent = 0;
			float totValue = 0f;

			// The first day opens the card with the station (11 characters) and the start time.
			// Each later day appends its four-character ddMM code to the same line.
			if ( i == iFrom )
			{
				final int index0 = iFrom-1;
				final String timeCode = formattedFirstTime(array,index0);
				cardLine = String.format("5 %11.11s %9.9s1",stat,timeCode);
			}
			else
			{
				final String timeCode = formattedNextTime(array,i);
				cardLine = cardLine + String.format("%4.4s",timeCode);
			}
			for (int j = i; j < Math.min(i+8,array.size()); j++)
			{
				totValue = totValue + array.getValue(j);
				percent[j-i] = 0;
			}
			if ( totValue != 0f)
			{
				// Each share is truncated to a whole percent. A share of 100 or more is lowered by
				// one and one is given to a neighbour: the next slot, or the previous slot for the
				// last one. For example, all rain in slot 0 gives 99 there and 1 in slot 1.
				for (int j = i; j < Math.min(i+8,array.size()); j++)
				{
					percent[j-i] = percent[j-i] + (int) (100*array.getValue(j) / totValue);
					if ( percent[j-i] >= 100 )
					{
						if ( j-i < 7 )
							percent[j-i+1] = 1;
						else
							percent[j-i-1] = percent[j-i-1]+1;

						percent[j-i] = percent[j-i] - 1;
					}
					totPercent = totPercent + percent[j-i];
				}
			}
			else
			{
				// With a zero total the day is spread evenly: 13 in the even slots and 12 in the
				// odd slots, which adds up to 100.
				for (int j = 0; j < 8; j++)
				{
					percent[j] = 100/8;
				}
				percent[0] = 100/8 + 1;
				percent[2] = 100/8 + 1;
				percent[4] = 100/8 + 1;
				percent[6] = 100/8 + 1;
				totPercent = 100;
			}
			
			int diff=100-totPercent;
			boolean done=true;
			// Walks the slots adding or removing one percent at a time until the total is exactly
			// 100. For example, eight equal values truncate to 12 each (96), and the walk raises
			// slots 0 to 3 to 13.
			while (done)
			{
				for (int j = i; j < Math.min(i+8,array.size()); j++)
				{
					if ( totPercent == 100)
					{
						done=false;
						break;
					}
					else if ( totPercent > 100)
					{
						percent[j-i] = percent[j-i] - 1;
						totPercent--;
					}
					if ( totPercent < 100)
					{
						percent[j-i] = percent[j-i] + 1;
						totPercent++;
					}
				}
			}
			for (int j = i; j < Math.min(i+8,array.size()); j++)
			{
				cardLine = cardLine + String.format("%2d",percent[j-i]);
			}
		}
		// All days go on one line, written once after the loop.
		writer.write(cardLine+"\r\n");
	}
	
	// Slightly different from writeDailyDistributionCard6H(...).
	void writeDailyDistributionCardForecast(final FileWriter writer, final TimeSeriesArray array) throws IOException
	{
		// Forecast variant. It starts at index 0 and steps through four six-hourly values per day.
		// Each value fills two equal half-day slots, and the value at the block's first index only
		// supplies the time label. The shares come from values i+1 to i+4.
		final String stat = array.getHeader().getLocationId();
			String cardLine = null;
			for (int i = 0; i < array.size()-1; i=i+4)
			{
				final int[] percent = new int[8];
				int totPercent = 0;
				float totValue = 0f;
				
				// A new card header starts at block 0 and again at block 12, because the card is
				// split after block 8. The first line therefore holds three days.
				if ( i == 0 || i == 12)
				{
					final String timeCode = formattedFirstTime(array,i);
					cardLine = String.format("5 %11.11s %9.9s1",stat,timeCode);
				}
				else
				{
					final String timeCode = formattedNextTime(array,i);
					cardLine = cardLine + String.format("%4.4s",timeCode);
				}
				for (int j = i; j < Math.min(i+4,array.size()-1); j=j+1)
				{
					totValue = totValue + array.getValue(j+1);
					percent[2*(j-i)] = 0;
					percent[2*(j-i)+1] = 0;
				}

				if ( totValue != 0f)
				{
					for (int j = i; j < Math.min(i+4,array.size()-1); j=j+1)
					{
						// Rounds to the nearest half percent: tenths of a percent plus 5, divided
						// by 20. No step forces the total to 100; for example, four equal values
						// give 12 per slot, 96 in all.
						percent[2*(j-i)] = (int) ((1000*array.getValue(j+1) / totValue+5) / 20);
						percent[2*(j-i)+1] = percent[2*(j-i)];
					}
				}
				else
				{
					for (int j = 0; j < 8; j++)
					{
						percent[j] = 100/8;
					}
					percent[0] = 100/8 + 1;
					percent[2] = 100/8 + 1;
					percent[4] = 100/8 + 1;
					percent[6] = 100/8 + 1;
				}
				for (int j = 0; j < 8; j++)
				{
					cardLine = cardLine + String.format("%2d",percent[j]);
				}
				
				// Split the card into two lines after the third block.
				if ( i == 8)  
				{
					cardLine = cardLine + "\r\n";
					writer.write(cardLine);  // write the first part
					cardLine = ""; // start the second part
				}
			}
			
			cardLine = cardLine + "\r\n";
			writer.write(cardLine);
	}

	void writeDailyDistributionCard6H(final FileWriter writer, final TimeSeriesArray array) throws IOException
	{
		// Writes a six-hourly update card for up to the last three days (12 values). Each value
		// fills two adjacent slots of the 8 per day, and the start moves forward by whole days (4
		// values) when the years differ, like the 3-hour writer.
		final String stat = array.getHeader().getLocationId();

		int iStep = 4*3;
		int iFrom = Math.max(array.size()-iStep,1);
		if ( array.size() > 4 )
		{
			final Date dateFrom = new Date(array.getTime(iFrom));
			final Date dateTo   = new Date(array.getTime(array.size()-1));
			if ( dateFrom.getYear() != dateTo.getYear() )
			{
				iFrom = iFrom +4;
				if ( array.size() > 2*4 )
				{
					// Check if the distribution is for the current year
					final Date dateFrom1 = new Date(array.getTime(iFrom));
					if ( dateFrom1.getYear() != dateTo.getYear() )
						iFrom = iFrom +4;
				}
			}
		}

		String cardLine = null;
		for (int i = iFrom; i < array.size(); i=i+4)
		{
			final int[] percent = new int[8];
			int totPercent = 0;
			float totValue = 0f;

			if ( i == iFrom )
			{
				final int index0 = iFrom-1;
				final String timeCode = formattedFirstTime(array,index0);
				cardLine = String.format("5 %11.11s %9.9s1",stat,timeCode);
			}
			else
			{
				final String timeCode = formattedNextTime(array,i);
				cardLine = cardLine + String.format("%4.4s",timeCode);
			}
			for (int j = i; j < Math.min(i+4,array.size()); j++)
			{
				// NaN values are left out of the total and count as zero when shares are computed.
				float value = array.getValue(j);
				if ( ! Float.isNaN(value) )
					totValue = totValue + value;

				percent[2*(j-i)] = 0;
				percent[2*(j-i)+1] = 0;
			}

			if ( totValue != 0f)
			{
				for (int j = i; j < Math.min(i+4,array.size()); j++)
				{
					float value = array.getValue(j);
					if ( Float.isNaN(value) )
						value = 0;

					// Each half slot gets the truncated 50·value/total. For example, four equal
					// values give 12 per slot, 96 in all, and the balancing loop below then raises
					// the first four slots to 13.
					percent[2*(j-i)] = percent[2*(j-i)] + (int) (50*value / totValue);
					percent[2*(j-i)+1] = percent[2*(j-i)+1] + (int) (50*value / totValue);

					totPercent = totPercent + percent[2*(j-i)] + percent[2*(j-i)+1];
				}
			}
			else
			{
				// With a zero total each value gets the pair 12 and 13, so the day sums to 100.
				for (int j = 0; j < 4; j++)
				{
					percent[2*j]   = 12;
					percent[2*j+1] = 13;
				}
				totPercent = 100;
			}
			
			int diff=100-totPercent;
			boolean done=true;
			int loopHi=2*Math.min(i+4,array.size());
			while (done)
			{
				for (int j=0 ; j<loopHi; j++)
				{
					if ( totPercent == 100)
					{
						done=false;
						break;
					}
					else if ( totPercent > 100)
					{
						percent[j] = percent[j] - 1;
						totPercent--;
					}
					if ( totPercent < 100)
					{
						percent[j] = percent[j] + 1;
						totPercent++;
					}
				}
			}
			for (int j = i; j < Math.min(i+4,array.size()); j++)
			{
				// Prints each value's pair as two two-digit fields.
				cardLine = cardLine + String.format("%2d%2d",percent[2*(j-i)],percent[2*(j-i)+1]);
			}
		}
		writer.write(cardLine+"\r\n");
	}

	
	/**
	 * Parses the whole file into memory. An empty result throws with the file name, so callers can
	 * rely on at least one series.
	 */
	TimeSeriesArrays getPiTimeSeries(String fileName) throws Exception
	{
		log.debug("read pi file from " + fileName);

		final SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
		FileUtils.parse(new File(fileName),new PiTimeSeriesParser(),handler);

		final TimeSeriesArrays arrays = handler.getTimeSeriesArrays();
		if (arrays.size() == 0)
			throw new Exception("No time series found in file " + fileName);

		log.debug(arrays.size()+" time series read from pi file");
		return arrays;
	}

	void writeSsarrFlowUpdateFile(final TimeSeriesArrays pts,final TimeZone timeZone) throws IOException
	{
		// Resets dateFormat to the nine-character pattern in the given zone, so this method does
		// not depend on the call that came before it.
		dateFormat = FastDateFormat.getInstance("HH0ddMMyy",timeZone,Locale.US,null);

		// This local time0 shadows the timeStart field for the flow records.
		final long timeStart = piRunFile.getTime0().getTime();

		String fileName = "FLOWINPUT";
		log.debug("SSARR adapter - write timeseries (flow update) to " + fileName);
		try ( final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), fileName)) )
		{
			for (int iarray = 0; iarray < pts.size(); iarray++)
			{
				boolean writeTseries = false;
				boolean writeSwitch = false;
				long t0=0;
				final TimeSeriesArray array = pts.get(iarray);
				// Q and Q3R01 series produce one record at time0. Q3R01 also switches the record
				// type to 3R01.
				if ( parameterCode(array).equals("Q") )
				{
					writeTseries = true;
					t0=timeStart;
				}
				if ( parameterCode(array).equals("Q3R01") )
				{
					writeTseries = true;
					writeSwitch = true;
					t0=timeStart;
				}
				if ( writeTseries )
				{
					long timePrev;
					long time;
					for (int j = 0; j < array.size(); j++)
					{
						time = array.getTime(j);
						if ( j > 0 )
							timePrev = array.getTime(j-1);
						else
							timePrev = time-1;

						// Picks the first value at or after time0 whose predecessor lies before
						// time0. For index 0 the predecessor is set to time-1, so the first value
						// qualifies only if it falls exactly on time0. For example, times 0, 6, 12
						// with time0 = 6 select index 1.
						if ( time >= t0 && timePrev < t0 )
							writeFlowUpdateRecord(writer,array.getHeader().getLocationId(),time,array.getValue(j),writeSwitch);
					}
				}
				// Regulation series write all their values as a single 6D record.
				if ( parameterCode(array).equals("RQ") )
				{
					writeFlowRegulationRecord(writer,array.getHeader().getLocationId(),array);
				}
			}
			writer.close();
		}
	}

	void writeFlowUpdateRecord(final FileWriter writer,final String stat, final long time, final float value,
	                                                                                                final boolean writeSwitch)
	throws IOException
	{
		// 3R01 records put the value right after the time. 3B00 records put 50 blank columns
		// before it. The value is truncated toward zero, and the station is padded or cut to eight
		// characters.
		if ( writeSwitch )
			writer.write(String.format("%4.4s %8.8s %s %7d\r\n","3R01",stat,dateFormat.format(time),(int) value));
		else
			writer.write(String.format("%4.4s %8.8s %s%50.50s%7d\r\n","3B00",stat,dateFormat.format(time),"",(int) value));

	}
	
	void writeFlowRegulationRecord(final FileWriter writer,
			final String locationId, final TimeSeriesArray array) 
	throws IOException
	{
		// The header carries the number of values and the time of the first value.
		writer.write(String.format("%4.4s %8.8s%1d%s1","6D  ",locationId,array.size(),dateFormat.format(array.getTime(0))));
		for (int index = 0; index < array.size(); index++)
		{
			float value = array.getValue(index);
			// The -999 missing value is written as 0. A NaN value also casts to 0.
			if ( value == -999f )
				value = 0f;
	      writer.write(String.format("%7d",(int) value));
		}
		writer.write("\r\n");
	}

	/**
	 * Creates the files to run the SSARR initial state update commands
	 * INPUT files for SSARR: UPDATEINPUT and INSPECT
	 */
	void writeSsarrModifierFile(final TimeSeriesArrays modif, final TimeZone timeZone) throws IOException
	{
		// Pattern with a literal "T " prefix and ".0 " between hour and day. It replaces
		// dateFormat, so later log lines in the snow and analysis writers use this form.
		dateFormat = FastDateFormat.getInstance("'T 'HH'.0 'ddMMyy",timeZone,Locale.US,null);
		String modStartString;

		String modifyFileName = "UPDATEINPUT";
		String inspectFileName = "INSPECT";
		// Both files are created before the null check. A null input therefore still leaves both
		// files containing only the closing "by".
		final FileWriter writerMod  = new FileWriter(new File(piRunFile.getWorkDir(), modifyFileName));
		final FileWriter writerInsp = new FileWriter(new File(piRunFile.getWorkDir(), inspectFileName));

		if ( modif == null )
		{
			log.debug("SSARR adapter - no update commands written");
		}
		else
		{
			log.debug("SSARR adapter - write update commands to " + modifyFileName);
			log.debug("Start time: "+dateFormat.format(timeStart));
			log.debug("Stop time:  "+dateFormat.format(timeStop));
			// Both files open with the IA and IC command lines.
			writerMod.write("IA\r\n");
			writerMod.write("IC\r\n");
			writerInsp.write("IA\r\n");
			writerInsp.write("IC\r\n");
			final long timeStartDr = piRunFile.getTime0().getTime();
			// INSPECT gets an extra time line at time0 before the per-series commands.
			writerInsp.write(dateFormat.format(timeStartDr)+"\r\n");
			for (int iarray = 0; iarray < modif.size(); iarray++)
			{
				final TimeSeriesArray array = modif.get(iarray);
				for (int j = 0; j < array.size(); j++)
				{
					// Only values exactly at the window start or end are used. The window is the
					// forecast window when a forecast file was given.
					if ( (array.getTime(j) == timeStart || array.getTime(j) == timeStop) )
					{
						// Missing values give no modify command, but are still inspected
						if ( Float.isNaN(array.getValue(j)))
						{
							//Ignore this modifying command
						}
						else
						{
							writerMod.write(dateFormat.format(array.getTime(j))+"\r\n");
							// A modify command naming location and parameter with flag C, followed
							// by a line of 0.0 and the value, each printed by %f with six
							// decimals.
							modStartString = String.format("IC 0000%s %s C\r\n%f %f\r\n",
									array.getHeader().getLocationId(),
									array.getHeader().getParameterId(),
									0.0, array.getValue(j));
							writerMod.write(modStartString);
						}
						// Inspect commands use flag L and are written for every matched time,
						// including NaN values.
						writerInsp.write(dateFormat.format(array.getTime(j))+"\r\n");
						modStartString = String.format("IC 0000%s %s L\r\n",
								array.getHeader().getLocationId(),
								array.getHeader().getParameterId());
						writerInsp.write(modStartString);
					}
				}
			}
		}
		// Both files end with "by", whatever was written before.
		writerMod.write("by\r\n");
		writerInsp.write("by\r\n");
		writerMod.close();
		writerInsp.close();
	}

	void writeSsarrSnowUpdateFile(final TimeSeriesArrays modif) throws IOException
	{
		final String fileName = "SNOW.CSV";
		final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), fileName));

		log.debug("SSARR adapter - export snow information to " + fileName);
		log.debug("Start time: "+dateFormat.format(timeStart));
		log.debug("Stop time:  "+dateFormat.format(timeStop));

		// SNOW.CSV has one row per station and three columns, stored flat in dataValues at index
		// parameter + 3 × station.
		final int nPara = 3;
		String[] stats = Clasz.strings.emptyArray();
		for (int iarray = 0; iarray < modif.size(); iarray++)
		{
			final TimeSeriesArray array = modif.get(iarray);
			final String stat = array.getHeader().getLocationId();
			// The station list comes from MLAR series only, in first-seen order, with duplicates
			// skipped.
			if ( array.getHeader().getParameterId().equals("MLAR") )
			{
				boolean isNewStat = true;
				for (int ista = 0; ista < stats.length; ista++)
				if (stat.equals(stats[ista]) )  isNewStat = false;

				if ( isNewStat )
				{
					String[] copy_of_stats = new String[stats.length + 1];
						for (int ista = 0; ista < stats.length; ista++)
							copy_of_stats[ista] = stats[ista];
						copy_of_stats[stats.length] = stat;
						stats = copy_of_stats;
					}
			}
		}
		final float[] dataValues = new float[stats.length*nPara];


		for (int iarray = 0; iarray < modif.size(); iarray++)
		{
			final TimeSeriesArray array = modif.get(iarray);

			final String stat = array.getHeader().getLocationId();
			String para = array.getHeader().getParameterId();
			int index = -1;
			if ( para.equals("MLAR"))         index = 0;
			if ( para.equals("SRO") )         index = 1;
			if ( para.equals("SNWE") )        index = 2;


			if (index >= 0)
			{
				int ista = -1;
				for (int k = 0; k < stats.length; k++)
				{
					// A series matches a station either exactly or when it equals "3" followed by
					// the station ID minus its first character, e.g. station 1ABC also matches
					// 3ABC. A later matching station overrides an earlier one.
					if ( stat.equals(stats[k]) )
						ista = k;
					else if ( stat.equals("3"+stats[k].substring(1)) )
						ista = k;
				}

				if ( ista >= 0)
				{
					for (int j = 0; j < array.size(); j++)
					{
						// Only the value at timeStart is taken, and NaN becomes 0. A station with
						// no value at that time keeps the array's initial 0.
						if ( array.getTime(j) == timeStart )
						{
							dataValues[index+nPara*ista] = 0f;
							if ( ! Float.isNaN(array.getValue(j)) )
							dataValues[index+nPara*ista] = array.getValue(j);
						}
					}
				}
			}
		}
		
		writer.write("Station,MLAR,SRO,SNWE\r\n");
		for (int k = 0; k < stats.length; k++)
		{
			writer.write(String.format("%s,%f,%f,%f\r\n",
					stats[k],
					dataValues[0+nPara*k],
					dataValues[1+nPara*k],
					dataValues[2+nPara*k]));
		}
		writer.close();
	}

	/**
	 * Writes the last value of each RQIE or QINE series as station and number, with NaN written as
	 * 0.
	 */
	void writeSsarrAnalysisFile(final TimeSeriesArrays ana) throws IOException
	{
		final String fileName = "ANALYSIS.CSV";
		final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), fileName));

		log.debug("SSARR adapter - analysis information to " + fileName);
		log.debug("Start time: "+dateFormat.format(timeStart));
		log.debug("Stop time:  "+dateFormat.format(timeStop));

		writer.write("Station,Flowrate\r\n");
		for (int iarray = 0; iarray < ana.size(); iarray++)
		{
			final TimeSeriesArray array = ana.get(iarray);

			final String stat = array.getHeader().getLocationId();
			final String para = array.getHeader().getParameterId();

			if ( para.equals("RQIE") || para.equals("QINE") )
			{
				float value = array.getValue(array.size()-1);
				if ( Float.isNaN(value) )
					value = 0f;
				writer.write(stat+","+value+"\r\n");
			}
		}
		writer.close();
	}

	/**
	 * Linear search for the first series with the given parameter and location. It returns that
	 * series' value at index, or NaN when no series matches.
	 */
	float getValue(final TimeSeriesArrays pts, final int index, final String stat, final String para)
	{
		float value = Float.NaN;
		for (int k = 0; k < pts.size(); k++)
		{
			final String statn = pts.get(k).getHeader().getLocationId();
			final String paran = pts.get(k).getHeader().getParameterId();
			if ( paran.equals(para) )
			{
				if ( statn.equals(stat) )
				{
					value = pts.get(k).getValue(index);
					break;
				}
			}
		}
		return value;
	}

	void prepareGsampInput() throws Exception
	{
		// Marker for missing values. The later test against -90 recognises it.
		float missingValue = -99.9f;


		final FastDateFormat getMonthFormat = FastDateFormat.getInstance("yyyyMM", piRunFile.getTimeZone(), Locale.US, null);
		final FastDateFormat getDateFormat = FastDateFormat.getInstance("ddMMyy", piRunFile.getTimeZone(), Locale.US, null);
		final FastDateFormat getDateHeaderFormat = FastDateFormat.getInstance(" dd MM yyyy", piRunFile.getTimeZone(), Locale.US, null);

		// The gsampfile property has no default here.
		final TimeSeriesArrays inputTimeSeriesArray = getPiTimeSeries(piRunFile.getStringProperty("gsampfile"));

		final FileWriter writer = new FileWriter(new File(piRunFile.getWorkDir(), "GSMPINPT"));

		int nMissUnit = 0;
		// Integer division assumes three series per station and takes station IDs from the first
		// nUnits series, e.g. 10 series give 3 stations. The day count comes from the first
		// series.
		final int nUnits = inputTimeSeriesArray.size()/3;
		final int nDays  = inputTimeSeriesArray.get(0).size();

		final float[] dataValues = new float[5];
		// File header followed by the format line for the first block.
		writer.write("    0    0   66    2    1 150.\r\n(I3,I4,I3,I2,5F6.1)\r\n");


		for (int daySeq = 0; daySeq < nDays; daySeq++)
		{
			for (int unitSeq = 0; unitSeq < nUnits; unitSeq++)
			{

				String stat = inputTimeSeriesArray.get(unitSeq).getHeader().getLocationId();
				dataValues[0] = getValue(inputTimeSeriesArray, daySeq, stat, "TAMX");
				dataValues[1] = getValue(inputTimeSeriesArray, daySeq, stat, "TAMN");
				dataValues[2] = getValue(inputTimeSeriesArray, daySeq, stat, "PP");
				dataValues[3] = 0f;

				int nValMiss=0;
				// Replace missing values and count them; zero precipitation counts as missing too
				for (int k=0;k<=3;k++)
				{
					if ( Float.isNaN(dataValues[k]) )
					{
						dataValues[k] = missingValue;
						nValMiss++;
					}
				}
				// Zero precipitation adds one more to the count. dataValues[3] is set to 0 and is
				// never NaN, so the count is at most 4.
				if (dataValues[2] == 0d)
					nValMiss++;

				// Three or more gives no row for that station and day. For example, both
				// temperatures NaN and PP of 0 gives 3 and the row is skipped.
				if (nValMiss >= 3)
				{
					nMissUnit++;
				}
				else
				{
					// The total is PP plus the zero fourth value, or -99.9 when PP was missing.
					// Once the total is set to missing, adding 0 keeps it at -99.9.
					dataValues[4] = 0f;
					for (int k=2;k<=3;k++)
					{
						if ( dataValues[k] >= -90 )
							dataValues[4] = dataValues[4] + dataValues[k];
						else
							dataValues[4] = missingValue;
					}

					stat = inputTimeSeriesArray.get(unitSeq).getHeader().getLocationId();
					// yyyyMM with its first digit dropped leaves five characters: the last three
					// digits of the year and the month.
					final String timeCode = getMonthFormat.format(inputTimeSeriesArray.get(0).getTime(daySeq)).substring(1);
					writer.write(String.format("  %s%5.5s%6.1f%6.1f%6.1f%6.1f%6.1f",stat,timeCode,dataValues[0],dataValues[1],dataValues[2],dataValues[3],dataValues[4])+"\r\n");
				}
			}
			// Ends each day's block with a separator line and a date header line.
			writer.write("999999999999999999999999999999999999999999999999999999999999999999999999\r\n");
			final String timecodeDate = String.format("%-20.20s","DATE: "+getDateHeaderFormat.format(inputTimeSeriesArray.get(0).getTime(daySeq)));

			writer.write(timecodeDate+"    3   12    2   5.   2.   0.   0\r\n");
			// The last day closes with FINISH and the first day's date. Every other day writes
			// NEWM with the current day's date and repeats the format line.
			if (daySeq == nDays-1)
			{
				writer.write(String.format("%-50.50s","FINISH")+getDateFormat.format(inputTimeSeriesArray.get(0).getTime(0))+"\r\n");
			}
			else
			{
				writer.write(String.format("%-50.50s","NEWM")+getDateFormat.format(inputTimeSeriesArray.get(0).getTime(daySeq))+"\r\n");
				// Format line for the next block
				writer.write("(I3,I4,I3,I2,5F6.1)\r\n");
			}
		}

		// The count covers all station-day pairs skipped over the whole run.
		if (nMissUnit != 0)
			log.debug("Number of stations with missing data for all parameters: "+ nMissUnit);

		writer.close();
	}
}
