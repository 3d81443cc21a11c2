package nl.ixvodex.fews.adapter.lisflood;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class PreLisFloodAdapter extends LisFloodAdapter
{
	/**
	 * Runs the PreLisFlood adapter with the given arguments.
	 * 
	 * @param args  The arguments passed on the command line.
	 * @throws Exception  If the adapter returns a non-zero return code.
	 */
	public static void main(String[] args) throws Exception
	{
		PreLisFloodAdapter adapter = new PreLisFloodAdapter();
		int returnCode = adapter.run(args);
		if(returnCode != 0)
		{
			// An exception thrown from main ends the JVM with a non-zero exit status.
			throw new Exception("PreLisFloodAdapter failed") ;
		}
	}

	/**
	 * Run the adapter and return the returnCode.
	 * 
	 * @param args              PiService arguments
	 * @return returnCode       0 if successful
	 */
	@Override
	public int run(String[] args)
	{
		// An initialization failure stops the run before any files are touched.
		int returnLevel = initialize(args);
		if(returnLevel != 0)
			return returnLevel;

		if(getEnsembleCount() > 0)
		{
			return runEnsembles();
		}
		return run();
	}

	private int run()
	{
		int returnLevel = 0;
		// Create a diagnostic writer
		PiDiagnostics diagnostics = null;
		try
		{
			diagnostics = getDiagnostics();
		}
		catch(AdapterException e)
		{
			writeTextLog(ExceptionUtils.getMessage(e));
			// The run continues after a failure, so the diagnostics are still written and the
			// level stays 1.
			returnLevel = 1;
		}
		if(diagnostics != null)
			diagnostics.info("Started Run of PreLisFLood Adapter ");

		try
		{
			// copy previous saved states to the inputState folder
			copyStatesToInputDir();

			// update the LisFlood script file
			prepareLisFloodscript(getConfig().getLisFloodScriptFile(), null);
		}
		catch(Exception e)
		{
			if(diagnostics != null)
				diagnostics.error(e);
			else
				writeTextLog(ExceptionUtils.getMessage(e));
			returnLevel = 1;
		}


		// write the log and diagnostic
		try
		{
			writeDiagnostics();
		}
		catch(Exception e)
		{
			writeTextLog(ExceptionUtils.getMessage(e));
			returnLevel = 1;
		}

		// done
		return returnLevel;
	}

	private int runEnsembles()
	{
		int returnLevel = 0;

		// transfer states from fews into the working folder
		Exception exception = null;
		try
		{
			// copy previous saved states to the inputState folder
			copyStatesToInputDir();
		}
		catch(AdapterException e)
		{
			// handle this during the loop over the ensemble members
			exception = e;
			returnLevel = 1;

		}

		int n = getEnsembleCount();

		for(int i = 0; i < n; i++)
		{
			PiDiagnostics diagnostics = null;
			try
			{ //  allow access to a diagnostics files for each ensemble
				diagnostics = getDiagnostics(i);
			}
			catch(AdapterException e)
			{
				writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
			if(diagnostics != null)
				diagnostics.info("Started Run of PreLisFLood Adapter for Ensemble member: " + String.valueOf(i));
			// A state copy failure is reported in every member's diagnostics. Without diagnostics
			// it goes to the text log once and is then cleared.
			if(exception != null)
			{
				if(diagnostics != null)
					diagnostics.error(exception);
				else
				{
					writeTextLog(exception.getMessage());
					exception = null;
				}
			}

			// update the LisFlood script file
			try
			{
				prepareLisFloodscript(getConfig().getLisFloodScriptFile(),
						String.valueOf(i));
			}
			catch(RuntimeException e)
			{
				if(diagnostics != null)
					diagnostics.error(e);
				else
					writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}

			// mkdir creates a single level, so the member folder must exist before its endstates
			// folder.
			File anEnsembleMemberOutputDir = new File(getConfig().getOutputDir(), String.valueOf(i));
			if(!anEnsembleMemberOutputDir.exists())
				anEnsembleMemberOutputDir.mkdir();

			File anEnsembleMemberEndstateDir = new File(anEnsembleMemberOutputDir, "endstates");
			if(!anEnsembleMemberEndstateDir.exists())
				anEnsembleMemberEndstateDir.mkdir();

			// write the log and diagnostic
			try
			{
				writeDiagnostics();
			}
			catch(Exception e)
			{
				writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
		}

		return returnLevel;
	}

	/**
	 * This adapter leaves existing folders in place.
	 */
	@Override
	protected void cleanFolders()
	{
		// nothing to do
	}

	/**
	 * Existing files are kept.
	 */
	@Override
	protected void deleteFiles()
	{
		// nothing to do
	}

	/**
	 * Updates the LisFloodScript with values coming out of FEWS-Core
	 */
	@SuppressWarnings("deprecation")
	private void prepareLisFloodscript(File scriptfile, String ensembleId)
	{

		String[] args = new String[10];

		File tmpscriptfile;
		if(ensembleId != null)
		{
			// use a different file for each ensemble
			File subDir = new File(getConfig().getSettingsDir(), ensembleId);
			if(!subDir.exists())
				subDir.mkdir();

			// Each member gets its own settings file in a subfolder named by its index.
			tmpscriptfile = new File(subDir, "settingsDemo.xml");
		}
		else
			tmpscriptfile = new File(getConfig().getSettingsDir(), "settingsDemo.xml");
		try
		{
			// The old settings file is removed first. A failed update is reported, and this
			// keeps a stale file from passing as current.
			FileUtils.deleteIfExists(tmpscriptfile);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		args[0] = tmpscriptfile.getAbsolutePath();
		args[1] = scriptfile.getAbsolutePath();
		args[2] = getConfig().getWorkingDir().getAbsolutePath();

		// timestep and period
		TimeStep timeStep = getConfig().getTimeStep();
		Period period = getConfig().getPeriod();

		// number of timesteps
		args[3] = String.valueOf(timeStep.getNrOfTimesInPeriod(period) - 1);

		// convert to lisflood types
		args[4] = getDaysPerDecade(period, timeStep);
		args[5] = getDaysPerMonth(period, timeStep);
		args[6] = getTimeShiftSince1Oct1990(period, timeStep);

		// convert millisecs to sec
		args[7] = String.valueOf(timeStep.getStepMillis() / 1000);

		args[8] = getStartTimeinDayofYear(period);

		// lastarg
		args[9] = ensembleId;

		try
		{
			updateScriptFile(tmpscriptfile, args, getConfig().getPiParameters());
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private String getTimeShiftSince1Oct1990(Period period, TimeStep timestep)
	{
		// The shift is counted in steps from 1 Oct 1990 up to the period start.
		Period periodnew = new Period(DateUtils.getTime(1990, 10, 1, 0, 0), period.getStartTime());
		return String.valueOf(timestep.getNrOfTimesInPeriod(periodnew) - 1);
	}

	/**
	 * Builds the comma separated list of timestep counts at which a new month starts in the specified period.
	 */
	private String getDaysPerMonth(Period period, TimeStep timestep)
	{
		// Months are read in GMT, so the breaks do not shift with the local time zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// loop to get the days in the next month
		calendar.setTimeInMillis(timestep.nextTime(period.getStartTime()));

		int daysCounter = 0;
		int currentMonth = calendar.get(Calendar.MONTH);

		StringBuffer s = new StringBuffer();

		do
		{
			// Retrieve the fields of the current Calendar
			int month = calendar.get(Calendar.MONTH);

			// update counter with number of days
			daysCounter++;

			// increase one timestep as long as revised period is in the period
			calendar.setTimeInMillis(timestep.nextTime(calendar.getTimeInMillis()));

			// check if first day of the month
			if(currentMonth != month)
			{
				// update month
				currentMonth = month;

				// The appended value is the zero-based index of the first step in the new month.
				// Daily example from 30 Jan to 3 Feb: the steps are 31 Jan, 1 Feb and 2 Feb,
				// giving "1, 4".
				if(s.length() > 0)
				{
					// when starting at the beginning add first date of month if not already added
					s.append(", " + String.valueOf(daysCounter - 1));
				}

				// add first day of new month
				if(s.length() == 0)
				{
					// if existing period starts at the beginning of the month special case
					s.append(String.valueOf(daysCounter - 1));
				}
			}

			// loop till the end
		} while (calendar.getTime().before(period.getEndDate()));

		if(s.length() > 0)
		{
			// last one is last day +1 to indicate the latest date of the period
			s.append(", ");
		}

		// The closing entry is the step count plus one, marking the end of the period.
		s.append(String.valueOf(daysCounter + 1));

		return s.toString();
	}

	private String getStartTimeinDayofYear(Period period)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(period.getStartDate());

		// This is one-based, so 1 Jan gives 1.
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		StringBuffer s = new StringBuffer();
		s.append(String.valueOf(dayOfYear));

		return s.toString();
	}

	/**
	 * Calculate the decades in the specified period.
	 */
	private String getDaysPerDecade(Period period, TimeStep timestep)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// loop to get the days in the next decade
		calendar.setTimeInMillis(timestep.nextTime(period.getStartTime()));

		int daysCounter = 0;
		int currentMonth = calendar.get(Calendar.MONTH);

		StringBuffer s = new StringBuffer();

		do
		{
			// Retrieve the fields of the current Calendar
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);

			// update counter with number of days
			daysCounter++;

			int days;
			// extract only 1-10,11-20 or 21-end
			// the last decade only ends at the change of month
			if(dayofmonth > 20)
				days = 1;
			else if(dayofmonth > 10)
				days = dayofmonth - 10;

			else
				days = dayofmonth;

			// increase one timestep as long as revised period is in the period
			calendar.setTimeInMillis(timestep.nextTime(calendar.getTimeInMillis()));

			// check if first day of the decade (or month)
			// first, check if mod 10 of num days is 0
			if((days % 10) == 0 || currentMonth != month)
			{
				// On day 10 or 20 the counter is already the zero-based index of the next step
				// (day 11 or 21). After a month change it is one past the first step of the new
				// month, hence the minus one.
				int printDays = daysCounter;
				// adjust when a month has changed.
				if(currentMonth != month)
				{
					printDays= printDays - 1;
				}
				// is was the last day so change month
				currentMonth = month;

				if(s.length() > 0)
				{
					// when starting at the beginning add first date of month if not already added
					s.append(", " + String.valueOf(printDays));
				}

				// add first day of new month
				if(s.length() == 0)
				{
					// if existing period starts at the beginning of the month special case
					s.append(String.valueOf(printDays));
				}
			}

			// loop till the end
		} while (calendar.getTime().before(period.getEndDate()));

		if(s.length() > 0)
		{
			// last one is last day +1 to indicate the latest date of the period
			s.append(", ");
		}

		s.append(String.valueOf(daysCounter + 1));

		return s.toString();
	}

	private void updateScriptFile(File updatedScriptFile, String[] args, PiParameters piParameters)
			throws IOException
	{
		// The template at args[1] is only read. The result goes to a separate file, so the
		// template keeps its placeholders.
		File scriptfile = new File(args[1]);

		String s = FileUtils.readText(scriptfile);
		s = TextUtils.replaceAll(s, "$path", args[2]);
		s = TextUtils.replaceAll(s, "$endtime", args[3]);
		s = TextUtils.replaceAll(s, "$tendayrep", args[4]);
		s = TextUtils.replaceAll(s, "$monthrep", args[5]);
		s = TextUtils.replaceAll(s, "$timeshift", args[6]);
		s = TextUtils.replaceAll(s, "$timestepinsec", args[7]);
		s = TextUtils.replaceAll(s, "$starttimeasdayofyear", args[8]);
		s = TextUtils.replaceAll(s, "$ensembleid", args[9]);

		FileUtils.writeText(updatedScriptFile, s);

	}
}
