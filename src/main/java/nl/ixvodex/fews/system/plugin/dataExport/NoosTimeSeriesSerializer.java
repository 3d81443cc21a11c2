/*
 * Writes each time series to its own text file inside a directory, after removing any earlier
 * `.txt` files there or creating the directory. `serialize` sets the shared `content` cursor to
 * each series in turn, and `write` reads the header and values from whichever series the cursor is
 * on. Each file starts with a block of ten `#` header lines, followed by one "time value" line per
 * available time point, with times in GMT.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class NoosTimeSeriesSerializer implements FileSerializer<TimeSeriesContent>
{
	private final SimpleDateFormat forecastTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * Shared between `serialize` and `write`; `write` relies on the series index that `serialize`
	 * has just set.
	 */
	private TimeSeriesContent content = null;

	@Override
	public void serialize(TimeSeriesContent content, File file) throws Exception
	{
		this.content = content;

		if (file.exists())
		{
			// Only files ending in `.txt` are deleted. Other files in the directory are left in
			// place, and a failed delete stops the export.
			for (File outputFile : file.listFiles())
			{
				if (outputFile.getName().endsWith(".txt"))
				{
					final boolean successful = outputFile.delete();
					if (!successful)
						throw new IOException("Can not delete " + outputFile);
				}
			}
		}
		else if (!file.mkdir())
			throw new IOException("Cannot create directory " + file);

		// Create a text file for each time series.
		int n = content.getTimeSeriesCount();
		for (int i = 0; i < n; i++)
		{
			content.setTimeSeriesIndex(i);
			final TimeSeriesHeader header = content.getTimeSeriesHeader();
			final String locationName = header.getLocationId();
			final String unit = header.getParameterId();
			// Files are named locationId_parameterId.txt. A later series with the same two ids
			// truncates and replaces the earlier file.
			final File outputFile = new File(file.getAbsolutePath(),locationName + '_' + unit + ".txt");
			final LineWriter writer = new LineWriter(new FileWriter(outputFile), outputFile.getPath());
			try
			{
				// An empty series still leaves an empty file, because the writer was opened above.
				if (!content.isTimeSeriesEmpty())
					write(writer);
			}
			finally
			{
				// Closing in `finally` releases the file even when writing fails.
				writer.close();
			}
		}
	}

	private void write(LineWriter writer) throws IOException
	{
		//get unit from header
		final TimeSeriesHeader header = content.getTimeSeriesHeader();
		final String locationName = header.getLocationId();
		final String unit = header.getParameterId();
		String[] headerString = new String[10];

		long forecastTime = header.getForecastTime();
		// Used when the forecast time is `Long.MIN_VALUE`, which marks it as absent.
		String analyseTimeString = "197001010000";
		forecastTimeDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (forecastTime != Long.MIN_VALUE)
			analyseTimeString = forecastTimeDateFormat.format(new Date(forecastTime));


		headerString[0] = "#------------------------------------------------------";
		headerString[1] = "# created at " + new java.util.Date();
		headerString[2] = "#------------------------------------------------------";
		headerString[3] = "# Location:" + locationName;
		headerString[4] = "# Position:";
		headerString[5] = "# Source:FEWS";
		// The "Unit" header line receives the parameter id, not a unit.
		headerString[6] = "# Unit:" + unit;
		headerString[7] = "# Analyse time:"+analyseTimeString;
		headerString[8] = "# Timezone:GMT";
		headerString[9] = "#------------------------------------------------------";

		for(int pos = 0; pos < headerString.length; pos++)
			writer.writeLine(headerString[pos]);
		
		// Extract time series.
		int m = content.getContentTimeCount();
		for (int j = 0; j < m; j++)
		{
			content.setContentTimeIndex(j);
			// Only points with an available time are written, with the time in GMT
			// and '.' as the decimal separator.
			if (content.isTimeAvailable())
				writer.writeLine(content.getTime(TimeZone.getTimeZone("GMT"),"yyyyMMddHHmm") + ' ' + content.getValue('.'));
		}
	}
}
