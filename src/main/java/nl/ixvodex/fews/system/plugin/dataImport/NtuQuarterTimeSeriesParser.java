/*
 * Imports comma-separated readings for one location, where each row has a timestamp followed by
 * ten parameter columns. parse takes the location from the file name, registers the ten parameters
 * as header aliases 0 to 9, and then for each row selects each alias in turn and applies that
 * column's value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NtuQuarterTimeSeriesParser implements TextParser< TimeSeriesContentHandler >
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * The order matters: name i is read from column i + 2 and is also registered as alias i.
	 */
	private static final String[] PARAMETER_NAMES = new String[]{ "level", "channel_level", "velocity", "temperature",
			"conductivity", "ph", "turbidity", "ntu_do", "battery", "flow" };

	private String virtualFileName = null;
	/**
	 * Reused for every alias; only the parameter changes between aliases, and the location is set
	 * once per parse.
	 */
	private DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();

	@Override
	public void parse( LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler ) throws Exception
	{
		this.virtualFileName = virtualFileName;
		reader.setCommentLinePrefix( '#' );

		String[] values;
		parseLocationIdFromFileName();

		// Create aliases of headers with parameters necessary to import the time series
		for( int i = 0; i < PARAMETER_NAMES.length; i++ )
		{
			timeSeriesHeader.setParameterId( PARAMETER_NAMES[ i ] );
			contentHandler.createTimeSeriesHeaderAlias( i, timeSeriesHeader );
		}

		// Twelve columns: the time in column 0, the parameters in columns 2 to 11; column 1 is
		// never read.
		values = new String[ PARAMETER_NAMES.length + 2 ];

		while( reader.readLine( ',', '"', values ) != -1 )
		{
			// Set time
			contentHandler.setTime( contentHandler.getDefaultTimeZone(), "yyyy-MM-dd HH:mm:ss", values[ 0 ] );
			for( int i = 0; i < PARAMETER_NAMES.length; i++ )
			{
				contentHandler.setTimeSeriesHeader( i );
				contentHandler.setValue( '.', values[ i + 2 ] );
				contentHandler.applyCurrentFields();
			}
		}
	}

	/**
	 * For example, "X12_Quarter.csv" gives location X12. A name without '_' throws, while a second
	 * part other than Quarter only logs a warning.
	 */
	private void parseLocationIdFromFileName() throws Exception
	{
		String baseFileName = FileUtils.getNameWithoutExt( virtualFileName );
		String[] names = TextUtils.split( baseFileName, '_' );
		if( names.length < 2 )
		{
			throw new Exception( "File with name cannot be parsed to find location Id" );
		}
		timeSeriesHeader.setLocationId( names[ 0 ] );

		// Check for reader type
		if( !names[ 1 ].equals( "Quarter" ) )
		{ log.warn( "File <" + baseFileName + "> contains unexpected ending <" + names[ 1 ] + "> Expected Quarter" ); }

		if( log.isDebugEnabled() )
		{
			log.debug( "File <" + baseFileName + "> contains data for external locationdId <" + names[ 0 ]
					+ "> and reader type <Quarter>" );
		}
	}
}
