package nl.ixvodex.fews.adapter.wtz;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads NOOS tgz archives with non-equidistant time series with location, parameter
 * and time zone information in the header.
 */
public class NoosTimeSeriesParser implements FileParser<TimeSeriesContentHandler>
{
	private static final Logger log = LogManager.getLogger();

	private File noosDir = null;
	private String locationId;
	private String parameterId;
	private String timeZone;
	/**
	 * These flags carry over between entries and archives. Data lines that follow no new header
	 * continue the previous series.
	 */
	boolean readingHeader;
	boolean readingTimeSeries;

	private FastDateFormat dateFormat = null;

	/**
	 * noosDir must be a directory. Every tar entry of every file whose name ends in "tgz" is read.
	 */
	@Override
	public void parse(File noosDir, TimeSeriesContentHandler contentHandler) throws Exception
	{
		this.noosDir = noosDir;

		// Times are parsed in the content handler's default time zone.
		dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);

		// Loop over the files in the directory. Can be multiple tgz archives.
		for( File file : this.noosDir.listFiles() )
		{
			if( file.isDirectory() ) continue;

			if( ! file.getName().endsWith("tgz") ) continue;

			// Input stream reading stops at end of the entry and returns -1 on subsequent read calls.
			TarInputStream tis;
			InputStream fis = null;
			try
			{
				// The gzip header is checked here, so a file that is not gzip is skipped without
				// notice.
				fis = FileUtils.newInputStream(file);
				tis = new TarInputStream(new GZIPInputStream(fis));
			}
			catch(IOException e)
			{
				//skip invalid gzip file
				if( fis != null ) fis.close();
				continue;
			}

			TarEntry tarEntry;
			try
			{
			while( (tarEntry = tis.getNextEntry()) != null )
			{
				// Read the archive file as ASCII data from the tar stream.
				// Contains header info and a variable number of comment lines
				// followed by pairs of time strings and data values.

				BufferedReader reader = new BufferedReader(new InputStreamReader(tis));
				// The reader is not closed, because that would close the tar stream still needed
				// for the next entries.
				String line;

				while((line = reader.readLine()) != null )
				{
					if (line.length() == 0) continue;

					if( line.charAt(0) == '#' )
					{
						// A '#' line after data starts a new header. It clears the collected
						// fields and stops value reading until the next data line.
						if( ! readingHeader )
						{
							initReadingHeader();
						}
						if(line.contains("Location"))
						{
							// The value is the trimmed text between the first and second colon: "#
							// Unit : m" gives "m". A line without a colon throws.
							locationId = line.split(":")[1].trim();
						}
						if(line.contains("Unit"))
						{
							parameterId = line.split(":")[1].trim();
						}
						if(line.contains("Timezone"))
						{
							timeZone = line.split(":")[1].trim();
						}
					}

					// The first non-comment line ends the header and is read as data in the same
					// pass.
					if( line.charAt(0) != '#' && readingHeader )
					{
						finishReadingHeader(contentHandler);
					}

					// Lines before any header are ignored, since readingTimeSeries starts false.
					if( readingTimeSeries )
					{
						readContent(line, contentHandler);
					}
				}
			}
			}
			finally
			{
				tis.close();
			}
		}
	}

	private void finishReadingHeader(TimeSeriesContentHandler contentHandler) throws Exception
	{
		readingHeader = false;

		// Location, unit and time zone are all required; the unit becomes the parameter id.
		if(locationId.equals("") || parameterId.equals("") || timeZone.equals(""))
		{
			String msg = "Invalid header detected while parsing file:" + noosDir;
			log.error(msg);
			throw new Exception(msg);
		}

		// set new header
		DefaultTimeSeriesHeader newTimeSeriesHeader = new DefaultTimeSeriesHeader();
		newTimeSeriesHeader.setLocationId(locationId);
		newTimeSeriesHeader.setParameterId(parameterId);
		readingTimeSeries = true;

		contentHandler.setNewTimeSeriesHeader(newTimeSeriesHeader);
	}

	private void initReadingHeader()
	{
		readingHeader = true;
		readingTimeSeries = false;

		locationId = "";
		parameterId = "";
		timeZone = "";
	}

	/**
	 * read series lines and add values. Expect format 201508110000  0.11
	 * @throws IOException
	 */
	private void readContent(final String line, final TimeSeriesContentHandler contentHandler) throws IOException
	{
		final String[] values = TextUtils.split(line, ' ', '"');

		try
		{
			contentHandler.setTime(dateFormat.parseToMillis(values[0]));
		}
		catch(ParseException e)
		{
			throw createException(line);
		}
		try
		{
			contentHandler.setValue(TextUtils.parseFloat(values[1]));

			//store settings for new timestep and expect next readContent invocation on new timestep to setTime or setValue.
			contentHandler.applyCurrentFields();
		}
		catch(NumberFormatException e)
		{
			throw createException(line);
		}
	}

	private IOException createException(final String line)
	{
		return new IOException("Expected line format 'yyyyMMddHHmm 0.00' and not '" + line + "'");
	}

}
