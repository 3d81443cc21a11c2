/*
 * Prepares a WAVEWATCH III work directory. The constructor does all the work: it reads the PI run
 * file, copies the model directory into the work directory, and fills five .inp templates with the
 * run period. It then reads the first NetCDF input as coverage time series and writes their U and
 * V grids to ww3.wnd. main only constructs the adapter.
 */
package nl.ixvodex.fews.adapter.wavewatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.util.AutoCharsetStreamWriter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UnmodifiableDate;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

@Deprecated
public class PreWWIIIAdapter
{
	private PiRunFileReader runInfoReader = null;
	private final File workDir;
	/**
	 * Kept as a field so the catch in writeMeteoFile can close it after a failure.
	 */
	private LineWriter    writer          = null;

	/**
	 * Any exception from the constructor is rethrown unchecked.
	 */
	public static void main(String[] args)
	{
		try
		{
			new PreWWIIIAdapter(args).run();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void run()
	{
	}

	/**
	 * Requires at least two non-null arguments: the work directory and a run-file name resolved in
	 * workDir/../input. The model copy comes before the templates are filled, because
	 * parseTemplate reads each <name>.template from the work directory.
	 */
	public PreWWIIIAdapter(String[] args) throws Exception
	{
		if (args == null)
			throw new IllegalArgumentException("Arguments missing");

		if (args.length < 2)
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");

		if (args[0] == null)
			throw new IllegalArgumentException("Argument \'working Directory\' missing");

		if (args[1] == null)
			throw new IllegalArgumentException("Argument runfile name missing");

		workDir = new File(args[0]);
		File modelDir = new File(workDir + "/../model");

		// read run definition
		File runFileLocation = new File(workDir, "/../input/" + args[1]);
		runInfoReader = new PiRunFileReader(runFileLocation);

		// process runInfo
		UnmodifiableDate startDate = runInfoReader.getStartDateTime();
		UnmodifiableDate endDate = runInfoReader.getEndDateTime();
		// Only the first file is read. An empty list fails at get(0) inside the try and is
		// rethrown as Exception.
		List<File> netCDFFiles = runInfoReader.getInputNetcdfFiles();

		// copy model directory
		FileUtils.copy(modelDir, workDir);

		// process INP files
		parseTemplate(startDate, endDate, new File(workDir, "ww3_shel.inp"));
		parseTemplate(startDate, endDate, new File(workDir, "ww3_outp_nww3_sp2.inp"));
		parseTemplate(startDate, endDate, new File(workDir, "ww3_outp_nww3.inp"));
		parseTemplate(startDate, endDate, new File(workDir, "ww3_outp_csm.inp"));
		parseTemplate(startDate, endDate, new File(workDir, "gx_outf.inp"));

		// read netcdf file
		SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
		// COVERAGE makes each time step a grid, which writeMeteoFile reads with getCoverage.
		handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);

		NetcdfGridDatasetTimeSeriesParser parser = new NetcdfGridDatasetTimeSeriesParser();
		try
		{
			parser.parse(netCDFFiles.get(0), handler);

			TimeSeriesArrays tsa = handler.getTimeSeriesArrays();
			writeMeteoFile(tsa);
		}
		catch (Exception e)
		{
			throw new Exception(e.getMessage(), e);
		}

	}


	/**
	 * A new parser per file turns, for example, ww3_shel.inp.template into ww3_shel.inp. The paths
	 * differ, so no temp copy is made.
	 */
	private void parseTemplate(UnmodifiableDate startDate, UnmodifiableDate endDate, File fileToWrite) throws IOException
	{
		WW3InputFileParser ww3Parser = new WW3InputFileParser(new Period(startDate, endDate));
		ww3Parser.parse(new File(fileToWrite.getAbsolutePath() + ".template"), fileToWrite);
	}

	/**
	 * For each time step, writes a GMT timestamp line, then the grids of the U series, then those
	 * of the V series, one text line per grid row.
	 */
	private void writeMeteoFile(TimeSeriesArrays tsa) throws Exception
	{
		// Wind Files !!!!!!
		File wndFile = new File(workDir, "ww3.wnd");
		try
		{

			writer = new LineWriter(new AutoCharsetStreamWriter(FileUtils.newOutputStream(wndFile),
			                                                    Charset.defaultCharset()), wndFile.getPath());
		}
		catch (IOException e)
		{
			throw new Exception(e.getMessage(), e);
		}

		try
		{
		Period period = tsa.getPeriod();

		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd HHmmss", TimeZone.getTimeZone("GMT"), Locale.US, null);

		int numTimeSteps = tsa.getTimes(period).length;

		// No series or no times throws, and the catch below closes the writer before rethrowing.
		if ((tsa.size() > 0) && (numTimeSteps > 0))
		{

			// coverages per time
			Coverage coverage = tsa.get(0).getCoverage(0);

			final int width = coverage.getGeometry().getCols();
			final int height = coverage.getGeometry().getRows();
			String line = "";

			int index = 0;
			int valueIndex;

			float[] coverans = new float[width * height];
			for (int i = 0; i < numTimeSteps; i++)
			{
				final long time = tsa.getTimes(period)[i];
				// write time
				writer.writeLine(dateFormat.format(time));

				/*
				 * write U values
				 */

				for (int tsIndex = 0; tsIndex < tsa.size(); tsIndex++)
				{
					TimeSeriesArray timeSeriesArray = tsa.get(tsIndex);
					// Every series whose parameter id contains "U" is written. Several such
					// series, or an id holding both letters, each add a full grid.
					if (timeSeriesArray.getHeader().getParameterId().contains("U"))
					{
						valueIndex = 0;
						timeSeriesArray.getCoverage(i).read(coverans);
						for (int row = 0; row < height; row++)
						{
							for (int col = 0; col < width; col++)
							{
								// %13.5e turns 0.11 into "  1.10000e-01", padded to 13 characters
								// and followed by one space. valueIndex equals row*width+col.
								writer.write(String.format(Locale.US, "%1$13.5e", coverans[valueIndex]) + " ");
								valueIndex++;
							}
							// line is always empty, so this only ends the row.
							writer.writeLine(line);
						}
					}
				}

				/*
				 * write V values
				 */
				for (int tsIndex = 0; tsIndex < tsa.size(); tsIndex++)
				{
					TimeSeriesArray timeSeriesArray = tsa.get(tsIndex);
					if (timeSeriesArray.getHeader().getParameterId().contains("V"))
					{
						valueIndex = 0;
						timeSeriesArray.getCoverage(i).read(coverans);
						for (int row = 0; row < height; row++)
						{
							for (int col = 0; col < width; col++)
							{
								writer.write(String.format(Locale.US, "%1$13.5e", coverans[valueIndex]) + " ");
								valueIndex++;
							}
							writer.writeLine(line);
						}
					}

				}
			}

			// flush and close current stream
			writer.close();

		}
		else
		{
			throw new RuntimeException("Empty input timeseries");
		}
		}
		catch (Exception e)
		{
			writer.close();
			throw e;
		}
	}
}
