/*
 * Builds the INI control file for a Midlands run. The constructor seeds the Forecast, Timeseries
 * and State keys with empty values, each write method overwrites one key with a number or a file
 * path, and close saves the file. Inflows go into numbered sections Inflow_1 to Inflow_6. The
 * section and key names for time_0, backhours, forchours and outname must match the literals
 * MidlandsDataReader reads, or the round trip between writer and reader breaks.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsDataWriter
{
	private IniFile iniFile;

	protected static final String FORECAST = "Forecast";
	protected static final String TIMESERIES = "Timeseries";
	protected static final String STATE = "State";
	protected static final String INFLOW_ = "Inflow_";
	protected static final String BACKHOURS = "backhours";
	protected static final String FORHOURS = "forchours";
	protected static final String TIME_0 = "time_0";
	protected static final String LOGFILE = "logfilelocation";
	protected static final String IN_HINDCASTFILE = "hindcast";
	protected static final String IN_FORECASTFILE = "forecast";
	protected static final String OUT_HINDCASTFILE = "outhindcast";
	protected static final String OUT_FORECASTFILE = "outforecast";
	protected static final String IN_STATEFILE = "inname";
	protected static final String OUT_STATEFILE = "outname";
	protected static final String LOCATION = "location";
	protected static final String TYPE = "type";
	protected static final String INFLOWNAME = "inflowname";
	protected static final String INFLOWFORECAST = "inflowforecast";
	protected static final String INFLOWHINDCAST = "inflowhindcast";
	protected static final String PROPORTION = "proportion";

	public MidlandsDataWriter(File file) throws MidlandsException
	{
		if(file == null)
			throw new NullPointerException("argument 'aFile'");

		iniFile = new IniFile(file);

		// Seeding runs right after the IniFile is created. time_0 and the inflow sections are not
		// seeded, so they appear only once writeTime_0 or writeInflow is called.
		initialize();
	}

	public MidlandsDataWriter(String path) throws MidlandsException
	{
		this(new File(path));
	}

	/**
	 * Persists through IniFile.saveFile. No other method in this class calls it.
	 */
	public void close() throws MidlandsException
	{
		iniFile.saveFile();
	}

	private void initialize()
	{
		iniFile.setValue(FORECAST, BACKHOURS, "");
		iniFile.setValue(FORECAST, FORHOURS, "");
		iniFile.setValue(FORECAST, LOGFILE, "");
		iniFile.setValue(TIMESERIES, IN_HINDCASTFILE, "");
		iniFile.setValue(TIMESERIES, IN_FORECASTFILE, "");
		iniFile.setValue(TIMESERIES, OUT_HINDCASTFILE, "");
		iniFile.setValue(TIMESERIES, OUT_FORECASTFILE, "");
		iniFile.setValue(STATE, IN_STATEFILE, "");
		iniFile.setValue(STATE, OUT_STATEFILE, "");
	}

	public void writeBackhours(int hours)
	{
		iniFile.setValue(FORECAST, BACKHOURS, String.valueOf(hours));
	}

	public void writeForecasthours(int hours)
	{
		iniFile.setValue(FORECAST, FORHOURS, String.valueOf(hours));
	}

	public void writeLogFile(File file)
	{
		// getPath keeps the path exactly as given, so a relative File is written as a relative
		// path.
		iniFile.setValue(FORECAST, LOGFILE, file.getPath());
	}

	public void writeInputHindcastFile(File file)
	{
		iniFile.setValue(TIMESERIES, IN_HINDCASTFILE, file.getPath());
	}

	public void writeInputForecastFile(File file)
	{
		iniFile.setValue(TIMESERIES, IN_FORECASTFILE, file.getPath());
	}

	public void writeOutputHindcastFile(File file)
	{
		iniFile.setValue(TIMESERIES, OUT_HINDCASTFILE, file.getPath());
	}

	public void writeOutputForecastFile(File file)
	{
		iniFile.setValue(TIMESERIES, OUT_FORECASTFILE, file.getPath());
	}

	public void writeInputStateFile(File file)
	{
		iniFile.setValue(STATE, IN_STATEFILE, file.getPath());
	}

	public void writeOutputStateFile(File file)
	{
		iniFile.setValue(STATE, OUT_STATEFILE, file.getPath());
	}

	public void writeTime_0(long time)
	{
		iniFile.setValue(FORECAST, TIME_0, String.valueOf(time));
	}

	/**
	 * Each call fills all six keys of one section, with the proportion written via String.valueOf,
	 * so 0.5f becomes "0.5".
	 */
	public void writeInflow(int index, String location, String type, String inflowName, File forecastFile, File hindcastFile, float proportion) throws MidlandsException
	{
		// Checked before any key is set, so an index of 0 or 7 leaves the file unchanged.
		if(index < 1 || index > 6)
			throw new MidlandsException("Only inflows between 1 and 6 allowed");

		// Index 3 gives section name "Inflow_3".
		String inflow = INFLOW_.concat(String.valueOf(index));

		iniFile.setValue(inflow, LOCATION, location);
		iniFile.setValue(inflow, TYPE, type);
		iniFile.setValue(inflow, INFLOWNAME, inflowName);
		iniFile.setValue(inflow, INFLOWHINDCAST, hindcastFile.getPath());
		iniFile.setValue(inflow, INFLOWFORECAST, forecastFile.getPath());
		iniFile.setValue(inflow, PROPORTION, String.valueOf(proportion));
	}

}
