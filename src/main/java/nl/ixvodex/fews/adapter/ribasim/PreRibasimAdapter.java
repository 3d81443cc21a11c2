/*
 * Prepares a Ribasim run. After the base class initializes the configuration, it unzips any saved
 * state into the input directory and walks the configured input files in order. Each "tms" entry
 * is read as a PI time series, written in the Ribasim time-series format, and its period becomes
 * the shared run period. Each "par" entry is a template whose date placeholders are filled from
 * that period. A "par" entry therefore needs a "tms" entry before it in the configuration;
 * otherwise the run stops with return code 1.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Preprocessor of the Ribasim adapter: unpacks the states and converts the
 * configured input files for a Ribasim run.
 *
 */
public class PreRibasimAdapter extends RibasimAdapter {

	/**
	 * Period of the most recently loaded time series. It is null until a "tms" entry is processed,
	 * and it is replaced by its week-aligned form when the timestep is weekly.
	 */
	private Period runPeriod = null;


	/**
	 * A nonzero return code from run surfaces as an exception, so the caller sees the failure
	 * without reading the code.
	 */
	public static void main(String[] args) throws Exception {
		if (new PreRibasimAdapter().run(args) != 0)
            throw new Exception("PreRibasimAdapter failed");
	}

	public int run(String[] args) {

		setDebugLevel(2);

		int rc = super.initialize(getClass().getCanonicalName(), args);
		if (rc != 0)
			return close(rc);

		try {

			writeMsg( "INFO\t" + "Started Ribasim Adapter Preprocessor run " + (new Date()).toString());

			copyStatesToInputDir();

			for (int i = 0; i< getConfig().getInputFileCount(); i++) {
				RibasimAdapterConfiguration.RibasimFile rFile = getConfig().getInputFile(i);
				if ( rFile.getFileType().equalsIgnoreCase("tms")) {
					TimeSeriesArrays ts = loadTimeSeries(rFile.getFileIn());

					// Each "tms" entry overwrites the period, so a "par" entry uses the period of
					// the last "tms" entry before it.
					runPeriod  = ts.getPeriod();

					writeTMSDat(rFile.fileIn.getAbsolutePath(), rFile.getFileOut(),  ts ,rFile.getHeader(), rFile.getUnit());

				} else if ( rFile.getFileType().equalsIgnoreCase("par")) {

					if (runPeriod == null) {
						writeError("No Runperiod found - Check Ribasim ModelConfiguration.");
						rc = 1;
						// Skips the remaining entries; the completion message is still written and
						// close receives code 1.
						break;
					}

					// Start moves to the next Monday and end back to the previous Sunday. Later
					// "par" entries repeat this call, which leaves an already aligned period
					// unchanged.
					if (getConfig().getSimulationTimestep() == RibasimAdapterConfiguration.SIMULATION_TIMESTEP_WEEK)
						runPeriod = getWeekPeriod(runPeriod);

					writeParFile(rFile.getFileIn(), rFile.getFileOut(), runPeriod);
				}
			}

 			writeMsg( "INFO\t" + "Completed Ribasim Adapter Preprocessor run " + (new Date()).toString());

		} catch (Exception e) {
			writeError( ExceptionUtils.getMessage(e));
			rc = 1;
		}

		return close(rc);
	}

	/**
	 * Removes only the diagnostics file, and only when it is configured and exists; a null
	 * configuration is ignored.
	 */
	protected void deleteFiles(ModuleAdapterConfiguration configuration) {

		if (configuration == null)
			return;

		if (configuration.getDiagnosticsFile() != null && configuration.getDiagnosticsFile().exists())
			configuration.getDiagnosticsFile().delete();

	}

	protected void cleanFolders() {
	}

	/**
	 * Reads all series from a PI file, with -999 marking missing values. A null or empty result
	 * and any reader error both come back as AdapterException, and the reader is closed in every
	 * case.
	 */
	private TimeSeriesArrays loadTimeSeries(File tmsFile) throws AdapterException {

		try {
			PiTimeSeriesReader piTmsReader = new PiTimeSeriesReader(tmsFile);

			try {
				piTmsReader.setMissingVal(MISSING);
				TimeSeriesArrays tSeries = piTmsReader.read();
				if (tSeries == null || tSeries.size() == 0)
					throw new AdapterException("No TimeSeries to load");

			return tSeries;

			} finally {
				piTmsReader.close();
			}

		} catch (Exception e){
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the series using the configured timestep, Ribasim version, header text and unit. A
	 * missing output file is refused up front. A write failure is reported with the output path
	 * and the cause's text, after the writer has been closed.
	 */
	private void writeTMSDat(String fromFile, File outFile, TimeSeriesArrays tSeries , String header, int unit) throws AdapterException {

		if ( outFile == null)
			throw new AdapterException("Cannot convert " + fromFile + ", fileOut is not configured !");

		try {
			TmsFileWriter oWriter = new TmsFileWriter(outFile, getConfig().getSimulationTimestep(),getConfig().getRibasimVersion(), header, unit);
			try {
				oWriter.write(tSeries);
			} finally  {
				oWriter.close();
			}
		}

		catch (Exception e) {
			throw new AdapterException("failed to create " + outFile + "\n" + e.toString());
		}
	}



	/**
	 * Does nothing when the state descriptor gave no read location; otherwise the zip at that path
	 * is extracted into the input directory.
	 */
	private void copyStatesToInputDir() throws AdapterException {
		if (getConfig().getReadStateFile() == null)
			return;

		try {
			ZipUtils.unzipFiles(getConfig().getReadStateFile(), getConfig().getInputDir());
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}


	/**
	 * This null check gives a message naming the template, ahead of the IllegalArgumentException
	 * RibasimParFile would throw for a null output.
	 */
	private void writeParFile(File parFile, File outFile, Period parRunPeriod) throws AdapterException {

		if ( outFile == null)
			throw new AdapterException("Cannot convert " + parFile.getAbsolutePath() + ", fileOut is not configured !");

		RibasimParFile oWriter = new RibasimParFile(parFile, outFile, getConfig().getSimulationTimestep());
		try {
			oWriter.write( parRunPeriod);
		} catch (AdapterException e){
			throw new AdapterException(e.getMessage(), e);
		}


	}

// debug functions
	private void debugPeriod(Period pPeriod, TimeStep pTimeStep, TimeSeriesArrays tArrays) {

		// Prints the period bounds and every time of the series in GMT, to show which times a run
		// covers.
		FastDateFormat fdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

		System.out.println("Start date " + fdf.format(pPeriod.getStartTime()) );
		System.out.println("End date   " + fdf.format(pPeriod.getEndTime()) );
		System.out.println("=================================================" );
		long[] allTimes = tArrays.toAllTimesArray();

		for (int i=0; i< allTimes.length; i++ ) {
			System.out.println(fdf.format(allTimes[i]));
		}


	}

	/**
	 * Shrinks a period to whole Monday-to-Sunday weeks in GMT, changing only the day and keeping
	 * the time of day. Example: a Wednesday-to-Wednesday period becomes the following Monday to
	 * the preceding Sunday.
	 */
	private Period getWeekPeriod(Period sourcePeriod) {

		FastGregorianCalendar g = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);

		g.setFirstDayOfWeek(Calendar.MONDAY);

		long oStart = 0;
		long oEnd = 0;

		g.setTimeInMillis(sourcePeriod.getStartTime());

		int year = g.get(g.YEAR);
		int week = g.get(g.WEEK_OF_YEAR);
		int dow = g.get(g.DAY_OF_WEEK);
		int doy = g.get(g.DAY_OF_YEAR);

		// Moves the start forward by (9 - DAY_OF_WEEK) % 7 days. For example, a Wednesday (4) gains 5
		// days and lands on the next Monday.
		if ( dow != Calendar.MONDAY) {
			doy += (8 - (dow - 1)) % 7;
			g.set(g.DAY_OF_YEAR, doy);
		}
		oStart = g.getTimeInMillis();

		g.setTimeInMillis(sourcePeriod.getEndTime());

		dow = g.get(g.DAY_OF_WEEK);
		doy = g.get(g.DAY_OF_YEAR);

		// Moves back DAY_OF_WEEK - 1 days, with Sunday = 1. For example, a Wednesday (4) loses 3
		// days and a Saturday (7) loses 6, both landing on Sunday.
		if ( dow != Calendar.SUNDAY) {
			doy -=  (dow - 1);
			g.set(g.DAY_OF_YEAR, doy);
		}

		oEnd = g.getTimeInMillis();

		return new Period(oStart, oEnd);
	}


}
