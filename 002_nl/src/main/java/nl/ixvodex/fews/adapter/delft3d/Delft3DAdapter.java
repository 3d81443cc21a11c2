/*
 * Abstract base for Delft3D module adapters that picks a netcdf or XML configuration from the
 * configuration file's extension. It gives subclasses helpers to read input state file locations
 * from a PI state descriptor, to read scalar input time series, and to run an external command
 * with a fixed timeout. getConfig narrows the inherited configuration to
 * Delft3DModuleAdapterConfiguration for these helpers. Failures of the external command are
 * recorded through Delft3DUtils.setErrorMessage instead of being thrown.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public abstract class Delft3DAdapter extends ModuleAdapter
{
	@Override
	public final Delft3DModuleAdapterConfiguration getConfig()
	{
		return (Delft3DModuleAdapterConfiguration)super.getConfig();
	}

	protected final ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException
	{
		// A ".nc" file, in any letter case, selects the netcdf run file configuration, and every
		// other extension selects the XML one.
		if ("nc".equalsIgnoreCase(FileUtils.getFileExt(configurationFile)))
		{
			String argumentString = null;
			// The third argument is passed on only if it exists, is not blank and contains no '-',
			// so "scenarioA" is used while "-v" or "  " leave it null.
			if (argumentCount() > 2)
			{
				String argString = getArgument(2);
				if (argString != null && !argString.trim().isEmpty() && ! argString.contains("-"))
				{
					argumentString = argString.trim();
				}
			}
			return new Delft3DAdapterNetcdfRunFileConfiguration(getRootDir(), configurationFile, argumentString);
		}
		else
		{
			return new Delft3DAdapterXmlConfiguration(getRootDir(), configurationFile);
		}
	}

	final File[] readStateXml() throws IOException, AdapterException
	{
		File stateFile = getConfig().getInputStateDescriptionFile();
		// An XML configuration requires an existing state file; the netcdf configuration accepts a
		// missing one, and then the method returns null.
		if (getConfig() instanceof Delft3DAdapterXmlConfiguration)
		{
			if (stateFile == null)
			{
				throw new AdapterException("No 'state' file defined in configuration");
			}
			if (!stateFile.exists())
			{
				throw new AdapterException("State XML file/folder does not exist: " + stateFile.getPath());
			}
		}
		if(stateFile!= null && stateFile.exists())
		{
			final File[] stateFiles = readStateFileLocations(PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT));
			writeInfo("State files retrieved");
			return stateFiles;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns one read location per descriptor location, in descriptor order, and stops with an
	 * exception at the first location whose file is missing.
	 */
	private static File[] readStateFileLocations(final PiStateDescriptor stateDescriptor) throws AdapterException
	{
		final File[] stateFiles = new File[stateDescriptor.getLocationCount()];
		for(int i = 0; i < stateFiles.length; i++)
		{
			stateFiles[i] = stateDescriptor.getLocation(i).getReadLocation();
			if (!stateFiles[i].exists())
			{
				throw new AdapterException("Input state file does not exist: " + stateFiles[i].getAbsolutePath());
			}
		}
		return stateFiles;
	}

	final TimeSeriesArrays readTimeSeries() throws Exception
	{
		final TimeSeriesArrays series = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		final File timeSeriesXmlFile = getConfig().getScalarInputFile();
		if (timeSeriesXmlFile == null)
		{
			throw new AdapterException("No time series files in " + "import directory.");
		}
		// A read error only produces a warning, so the caller gets an empty series instead of an
		// exception.
		try
		{
			final PiTimeSeriesReader timeSeriesReader = new PiTimeSeriesReader(timeSeriesXmlFile);
			try
			{
				series.addAll(timeSeriesReader.read());
			}
			finally
			{
				timeSeriesReader.close();
			}
		}
		catch(IOException e)
		{
			writeWarn(ExceptionUtils.getMessage(e));
		}
		if (series.size() == 0)
		{
			writeWarn("No TimeSeries to load");
		}
		return series;
	}

	static final void runExternalCommand(final String command) throws InterruptedException, IOException
	{
		// Splits on spaces with double quotes grouping, so the first token is the executable and
		// the rest become its arguments.
		final String[] commandStrings = TextUtils.split(command, ' ', '\"');
		final String[] arguments = new String[commandStrings.length - 1];
		for( int i = 1; i < commandStrings.length; i++ )
		{
			arguments[i - 1] = commandStrings[i];
		}
		final File executableFile = new File(commandStrings[0]);

		// Runs in the current working directory; null is passed as the environment argument.
		Process process = SystemUtils.exec(executableFile, arguments, null, new File("."));
		final boolean finished;
		try
		{
			// Waits at most 100000 ms, that is 100 seconds.
			finished = process.waitFor(100000, TimeUnit.MILLISECONDS);
			if(!finished)
			{
				Delft3DUtils.setErrorMessage("Timeout for executable " + executableFile + " reached.");
			}
		}
		finally
		{
			// The process is destroyed in every case, including after a normal exit or an
			// interrupt during the wait.
			process.destroy();
		}
		// After a timeout the exit code is not read, so only the timeout message is recorded.
		if(!finished)
		{
			return;
		}
		final int exitValue = process.exitValue();
		if(exitValue != 0)
		{
			Delft3DUtils.setErrorMessage("Command \"" + command + "\"" + "failed");
		}
	}
}
