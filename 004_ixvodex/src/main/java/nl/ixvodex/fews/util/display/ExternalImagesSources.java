package nl.ixvodex.fews.util.display;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.None;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This class is responsible for finding the external image sources that matches to a specific {@link FewsTimeSeriesHeader}. If there is more than 1 matching
 * external image source the first matching source will be returned.</p>
 * 
 *
 */
public class ExternalImagesSources implements None{
	
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared empty instance, recognised by identity in isNone().
	 */
	public static final ExternalImagesSources NONE = new ExternalImagesSources();
	private final Set<ExternalImagesSource> externalImagesSources;
	
	/** a small cache implementation, to optimalize the requests to this class */
	private FewsTimeSeriesHeader lastCheckedHeader = null;
	/** a small cache implementation, to optimalize the requests to this class */
	private ExternalImagesSource lastFoundExternalImagesSource = null;
	
	/**
	 * Creates the empty NONE instance.
	 */
	private ExternalImagesSources(){
		this.externalImagesSources = new HashSet<ExternalImagesSource>();
	}
	
	/**
	 * Creates an unmodifiable external images sources
	 * @param externalImagesSources set of sources
	 */
	public ExternalImagesSources(Set<ExternalImagesSource> externalImagesSources){
		// Wraps the given set in a read-only view rather than copying it.
		this.externalImagesSources = Collections.unmodifiableSet(externalImagesSources);
	}
	
	/**
	 * Returns null unless the header is a FewsTimeSeriesHeader and the value type is the URL
	 * reference flag source.
	 */
	public ExternalImagesSource tryToFindAMatchingExternalImageSource( final TimeSeriesHeader header, byte valueType ){
		if(!(header instanceof FewsTimeSeriesHeader))
			return null;
		if( valueType != FlagSource.URL_REFERENCE.toByte() ) {
			return null ;
		}
		return getExternalImageSource( (FewsTimeSeriesHeader) header );
	}
	
	/** Formats the url reference of time series data of the selected point of the timeseries.
	 * First, the method creates a string with all the info of the fileURL by combining the static
	 * file url format and the current time. Second, it replaces all the occurrences attributes
	 * with their actual corresponding values.
	 * @param source : Specifies the format for the URL string.
	 * @param header : Represent the timeseries identifier
	 * @param time   : Time used to format the url and to look up the location attributes.
	 * @param intervalAttrDefs : The current attributes.
	 * @return final url
	 */
	public static String formatURL( ExternalImagesSource source, TimeSeriesHeader header, long time, AttributeDefs intervalAttrDefs){
		// Date fields are formatted first, then %attribute% placeholders are replaced. The header
		// must be a FewsTimeSeriesHeader, because of the cast below.
		String amlUrl = formatUrlWithCurrentTime( time, source );
		return replaceAttributesInUrl( amlUrl, (FewsTimeSeriesHeader)header, time, intervalAttrDefs );
	}
	
	private static String formatUrlWithCurrentTime(long time, ExternalImagesSource source) {
		// The base URL is wrapped in single quotes so it is kept as literal text. Only the file
		// URL part acts as a date pattern, joined to the base with "/".
		return FastDateFormat.getInstance( "'" + source.getBaseURL() + "'/" + source.getFileURL() , source.getTimeZone(), Locale.getDefault(), null ).format( time );
	}
	
	private static String getValue( final AttributeDef a, final Attributes locationAttrValues){
		// A DATETIME attribute yields null, so its placeholder stays in the url. Any other
		// unlisted type throws.
		if(a.getType() == AttributeDef.Type.TEXT)
			return locationAttrValues.getText( TaskRunDescriptor.NONE, a );
		else if(a.getType() == AttributeDef.Type.NUMBER)
			return String.valueOf( locationAttrValues.getNumber( TaskRunDescriptor.NONE, a ) );
		else if(a.getType() == AttributeDef.Type.BOOLEAN)
			return String.valueOf( locationAttrValues.getBoolean( TaskRunDescriptor.NONE, a ) );
		else if(a.getType() == AttributeDef.Type.DATETIME){
			log.warn( "Attribute " + a + " is a date/time attribute this attribute type is not supported in url references" );
			return null;
		} else 
			throw new RuntimeException( "This type is not supported yet!" );
	}
	
	private static String replaceAttributesInUrl( String url, final FewsTimeSeriesHeader header, final long time, final AttributeDefs attrDefs){
		// attribute ids are enclosed in % characters
		int index = url.indexOf( '%' );
		while( index != -1 ){
			// For example, in "a/%ID%/b": index 2, index_end 5, so the id looked up is
			// substring(3, 5) = "ID".
			final int index_end = url.indexOf( '%', index + 1 );
			//If there is no closing % 
			if( index_end == -1 )
				return url;
			//searching for the attribute between the % characters
			final AttributeDef a = attrDefs.get( url.substring( index + 1, index_end ) );
			//If the attribute is not found continue the search
			if( a == null || a == AttributeDef.NONE ){
				// Searching resumes after the closing %, so that % is not taken as the start of
				// the next placeholder.
				index = url.indexOf( '%', index_end+1 );
				continue;
			}
			String attribute_value = getValue( a, header.getLocation().getAttributes( time ) );
			//attributes without a usable value are left in the url
			if( attribute_value == null ){
				index = url.indexOf( '%', index_end+1 );
				continue;
			}
			//e.g.: /%DIRECTORY%/running/%STHGLD_TYPE%  -> /C:/FEWS_DOWNLOAD/GIFS_retrieved/running/sobek_hulp -> here the %s are replaced.
			url = url.replace( url.substring( index,  index_end + 1 ), attribute_value );
			index = url.indexOf( '%', index + attribute_value.length() );
		}
		return url;
	}
	
	/**
	 * Get the external image source that matches with the header.
	 * @param header
	 * @return the external image source that matches with the header. Could be null if the external source is not found! 
	 */
	private ExternalImagesSource getExternalImageSource( final FewsTimeSeriesHeader header ){
		// An identical header object returns the cached result without scanning the sources again.
		if( lastCheckedHeader != null && lastCheckedHeader == header)
			return lastFoundExternalImagesSource;
		final Set<ExternalImagesSource> found = new LinkedHashSet<ExternalImagesSource>();
		for(final ExternalImagesSource eis : externalImagesSources){
			if(eis.applies( header ) ){
				found.add( eis );
			}
		}
		if(found.isEmpty()){
			lastCheckedHeader = header;
			lastFoundExternalImagesSource = null;
			return null;
		}
		// The first match in the iteration order of the source set wins; the LinkedHashSet keeps
		// that order.
		final ExternalImagesSource eis = found.iterator().next();
		if(found.size() > 1 ){
			log.warn( "More than 1 applicable external images sources were found, the following source will be used" + eis.getBaseURL() );
			// Every match, including the one used, is logged at error level.
			found.forEach( (a)-> {	log.error( "found external image source:"+ a.getBaseURL() ); } );
		}
		lastCheckedHeader = header;
		lastFoundExternalImagesSource = eis;
		return eis;
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
