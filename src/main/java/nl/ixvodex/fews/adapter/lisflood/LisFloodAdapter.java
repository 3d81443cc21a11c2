/*
 * Base class for the LisFlood adapter programs: it reads the command-line arguments, loads the
 * adapter configuration, and offers shared steps for state archives, series-id key files and
 * diagnostics. A subclass's run calls initialize first, which sets rootDir, ensembles and config;
 * every later helper reads these fields. Diagnostics are fetched lazily and cached in one field
 * until writeDiagnostics flushes and clears it. That lets each ensemble member get its own
 * diagnostics object. Failures that cannot reach diagnostics are written to a plain log file in
 * the root directory.
 */
package nl.ixvodex.fews.adapter.lisflood;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LineReader;

public abstract class LisFloodAdapter
{
	private File rootDir;
	private int ensembles = 0;
	private LisFloodAdapterConfiguration config;
	/**
	 * Its contents are placed before the message when initialize logs an AdapterException.
	 */
	private StringBuffer stringBuffer = new StringBuffer();
	private PiDiagnostics diagnostics = null;

	public abstract int run(final String[] args);

	/**
	 * Expects args[0] as the root directory, args[1] as the configuration file path relative to
	 * it, and an optional args[2] as the ensemble count. Configuration is loaded before
	 * cleanFolders and deleteFiles, because subclasses may need config there. An AdapterException
	 * is logged and turned into return level 1. A missing or short array throws instead.
	 */
	protected int initialize(final String[] args)
	{
		int returnLevel = 0;

		if (args == null)
		{
			throw new IllegalArgumentException("Arguments missing");
		}
		if (args.length < 2)
		{
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
		}
		if(!App.isInitialized()) {
			App.init(LisFloodAdapter.class);
		}
		try
		{
			initConfigurationFile(args);

			cleanFolders();

			deleteFiles();

			return returnLevel;
		}
		catch (AdapterException e)
		{
			writeTextLog(stringBuffer + e.getMessage());
			return 1;
		}
	}

	/**
	 * A non-numeric third argument throws NumberFormatException, which initialize does not catch.
	 * Without the third argument, ensembles stays 0, which subclasses treat as a single,
	 * non-ensemble run.
	 */
	private void initConfigurationFile(final String[] args) throws AdapterException
	{
		rootDir = new File(args[0]);
		String configText = args[1];
		if (args.length > 2)
		{
			ensembles = Integer.parseInt(args[2]);
		}

		File configFile = new File(rootDir, configText);
		if (!configFile.exists())
		{
			throw new AdapterException("Configuration file does not exist:" + configFile.getAbsolutePath());
		}
		config = new LisFloodAdapterConfiguration(rootDir, configFile, ensembles);
	}

	public int getEnsembleCount()
	{
		return ensembles;
	}

	/**
	 * Calls deleteFiles first and then overwrites PCRasterAdapter.log in the root directory with
	 * the given text. Any earlier log content is lost, because FileWriter is opened without
	 * append.
	 */
	public void writeTextLog(final String exception)
	{
		deleteFiles();
		File logFile = new File(rootDir, "PCRasterAdapter.log");
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));

			try
			{
				writer.write(exception);
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			// ignore
		}
	}

	protected abstract void cleanFolders();

	protected abstract void deleteFiles();

	/**
	 * Returns 1 if writing the diagnostics failed, else 0. The field is cleared either way, so the
	 * next getDiagnostics call creates a fresh object.
	 */
	protected int writeDiagnostics()
	{

		// Write diagnostics:
		int returnLevel = 0;
		if (diagnostics != null)
		{
			try
			{
				diagnostics.write();
			}
			catch (IOException e)
			{
				writeTextLog(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
			diagnostics = null;
		}
		return returnLevel;
	}

	/**
	 * Unpacks the read-state archive from the configuration into the input directory, wrapping any
	 * IOException in an AdapterException.
	 */
	protected void copyStatesToInputDir() throws AdapterException
	{
		try
		{
			ZipUtils.unzipFiles(config.getReadStateFile(), config.getInputDir());
		}
		catch (IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Moves each end state from output/<ensembleId>/endstates into stateDir/initstates, renamed to
	 * extension .000 (e.g. "x.end" becomes "initstates/x.000"). It then zips those files into that
	 * member's write-state archive. A file that cannot be moved raises an AdapterException.
	 */
	protected void copyStatesFromOutputDir(final int ensembleId) throws AdapterException
	{

		File outputSubDir = new File(config.getOutputDir(), String.valueOf(ensembleId));
		File[] files = FileUtils.searchDirectoryStructure(new File(outputSubDir, "endstates"));
		File[] filesNew = new File[files.length];
		for (int iFile = 0; iFile < files.length; iFile++)
		{
			File file = files[iFile];
			filesNew[iFile] = new File(config.getStateDir(), "initstates/" + FileUtils.getNameWithoutExt(file.getName()) + ".000");
			filesNew[iFile].getParentFile().mkdirs();
			// The old target is deleted first so renameTo can succeed where the platform refuses
			// to overwrite an existing file.
			filesNew[iFile].delete();
			if (!file.renameTo(filesNew[iFile]))
			{
				throw new AdapterException("Could not move state file " + file.getAbsolutePath() + " to " + filesNew[iFile].getAbsolutePath());
			}
		}
		// With no end states, the archive is left untouched. The warning is only recorded if
		// diagnostics were already fetched.
		if (filesNew.length < 1)
		{
			if (diagnostics != null)
			{
				diagnostics.warn("No states found in " + new File(outputSubDir, "endstates").getAbsolutePath() + " archive " + config.getWriteStateFile(ensembleId).getAbsolutePath() + " will not be updated or created.");
			}
		}
		else
		{
			try
			{
				ZipUtils.zipFiles(filesNew, config.getStateDir(), config.getWriteStateFile(ensembleId));
			}
			catch (IOException e)
			{
				throw new AdapterException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Non-ensemble variant of the method above: it reads output/endstates directly and writes the
	 * single write-state archive.
	 */
	protected void copyStatesFromOutputDir() throws AdapterException
	{

		File[] files = FileUtils.searchDirectoryStructure(new File(config.getOutputDir(), "endstates"));
		File[] filesNew = new File[files.length];
		for (int iFile = 0; iFile < files.length; iFile++)
		{
			File file = files[iFile];
			filesNew[iFile] = new File(config.getStateDir(), "initstates/" + FileUtils.getNameWithoutExt(file.getName()) + ".000");
			filesNew[iFile].getParentFile().mkdirs();
			filesNew[iFile].delete();
			if (!file.renameTo(filesNew[iFile]))
			{
				throw new AdapterException("Could not move state file " + file.getAbsolutePath() + " to " + filesNew[iFile].getAbsolutePath());
			}
		}
		if (filesNew.length < 1)
		{
			if (diagnostics != null)
			{
				diagnostics.warn("No states found in " + new File(config.getOutputDir(), "endstates").getAbsolutePath() + " archive " + config.getWriteStateFile().getAbsolutePath() + " will not be updated or created.");
			}
		}
		else
		{
			try
			{
				ZipUtils.zipFiles(filesNew, config.getStateDir(), config.getWriteStateFile());
			}
			catch (IOException e)
			{
				throw new AdapterException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the first comma-separated field of each non-comment line, in file order. Lines
	 * starting with '#' are skipped, and a single quote is passed as the quote character. An
	 * IOException becomes an unchecked RuntimeException.
	 */
	protected String[] getSeriesIds(final File keyFile)
	{
		ArrayList<String> res = new ArrayList<String>();
		try
		{
			LineReader reader = new LineReader(keyFile, Charset.defaultCharset());

			try
			{
				reader.setCommentLinePrefix('#');
				String[] buffer = new String[1];
				while (reader.readLine(',', '\'', buffer) != -1)
					res.add(buffer[0]);
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		return res.toArray(new String[res.size()]);
	}

	protected File getRootDir()
	{
		return rootDir;
	}

	protected LisFloodAdapterConfiguration getConfig()
	{
		return config;
	}

	/**
	 * Caches the first object obtained. Later calls return it unchanged until writeDiagnostics
	 * clears it.
	 */
	protected PiDiagnostics getDiagnostics() throws AdapterException
	{
		if (diagnostics == null)
		{
			diagnostics = config.getDiagnostics();
		}
		return diagnostics;
	}

	/**
	 * If diagnostics are already cached, the ensemble argument is ignored. Callers must clear the
	 * cache with writeDiagnostics before switching members.
	 */
	protected PiDiagnostics getDiagnostics(final int ensemble) throws AdapterException
	{
		if (diagnostics == null)
		{
			diagnostics = config.getDiagnostics(ensemble);
		}
		return diagnostics;
	}
}
