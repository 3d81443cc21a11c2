/*
 * Reads space-separated rows of location, time, parameter, qualifier, value and an optional offset
 * in hours, with one value per row. Within a run of rows, the forecast time stays fixed. A new run
 * starts when the offset, location or parameter changes from the previous row, and its forecast
 * time is that row's time minus the offset. A change of qualifier alone does not start a new run.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class OfsdeTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
	private FastDateFormat dateFormat = null;

	@Override
	public void parse( LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler ) throws Exception
	{
		dateFormat = FastDateFormat.getInstance( "yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat );

		DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
		long prevTimeOffset, timeOffset, forecastTime;
		prevTimeOffset = 0;
		forecastTime = 0;
		String prevParam, prevLoc;
		prevParam = prevLoc = "";
		// Seven columns are read; column 5 is not used.
		String[] values = new String[7];

		while( reader.readLine( ' ', '\"', values ) != -1 )
		{
			timeSeriesHeader.setLocationId( values[ 0 ] );
			timeSeriesHeader.setParameterId( values[ 2 ] );
			timeSeriesHeader.setQualifierIds( new String[]{ values[ 3 ] } );
			long date = dateFormat.parse( values[1] ).getTime();
			timeOffset = 0;

			// offset in hours
			if( TextUtils.trimToNull( values[6] ) != null )
			{ timeOffset = Long.parseLong( values[6] ) * 3600000L; }

			// Rows without an offset get 0. This equals the initial prevTimeOffset, so a first row
			// with no offset starts a run only because its location or parameter differs from the
			// empty start values.
			if( ( prevTimeOffset != timeOffset )
					|| ( !prevLoc.equals( values[ 0 ] ) )
					|| ( !prevParam.equals( values[ 2 ] ) ) )
			{
				forecastTime = date - timeOffset;
				prevTimeOffset = timeOffset;
				prevLoc = values[ 0 ];
				prevParam = values[ 2 ];
			}

			//For values with a timeOffset set forecastTime to analysis time
			timeSeriesHeader.setForecastTime( forecastTime );
			contentHandler.setTimeSeriesHeader( timeSeriesHeader );

			contentHandler.setTime( date );
			contentHandler.setValue( '.', values[ 4 ] );
			contentHandler.applyCurrentFields();
		}
	}
}
