/*
 * Resolves %name% property tags in XML attribute values and element text as SAX events pass
 * through to the XMLReaderAdapter superclass. startElement rewrites each attribute value into one
 * reused AttributesHolder. When mcId is set, text chunks that contain '%' are gathered in a char
 * buffer, along with any chunks after them, until endElement. At endElement the buffer is resolved
 * as one string and forwarded. Text with no '%' passes straight through.
 */
package nl.ixvodex.fews.common.mc.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class ResolveEnvXMLReaderAdapter extends XMLReaderAdapter {
	private static final Logger log = LogManager.getLogger();
	/**
	 * When null, text is never buffered or resolved, and FEWS_MC_ID is not replaced. Attribute
	 * values are still resolved.
	 */
	private final String mcId;
	/**
	 * -1 means no database id, so FEWS_DATABASE_INT_ID falls through to the environment lookup.
	 */
	private final int databaseIntId;
	/**
	 * Reused for every element and cleared at each startElement, so it is only valid during that
	 * call.
	 */
	private final AttributesHolder resolvedAttributes = new AttributesHolder();

	private int charactersLength = 0;
	/**
	 * Only the first charactersLength chars hold buffered text.
	 */
	private char[] characters = Clasz.chars.emptyArray();

	ResolveEnvXMLReaderAdapter( String mcId, int databaseIntId ) throws SAXException {
		this.mcId = mcId;
		this.databaseIntId = databaseIntId;
	}

	/**
	 * Lookup order is: empty name, then mcId, then database id, then environment variable. For
	 * example, "%%" gives "%", and an unknown name X gives "%X%" back unchanged.
	 */
	private String propertiesTranslator( String name ) throws ParseException {
		if( name.length() == 0 )
			return "%";
		if( mcId != null && "FEWS_MC_ID".equals( name ) )
			return mcId;
		if( databaseIntId != -1 && "FEWS_DATABASE_INT_ID".equals( name ) )
			return Integer.toString( databaseIntId );
		final String value = SystemUtils.getenv( name );
		if( value != null )
			return value;
		// unknown property: keep the tag unchanged
		return String.format( "%%%s%%", name );
	}

	/**
	 * A value with no '%' is returned as is. On ParseException the unresolved value is kept and a
	 * warning is logged.
	 */
	private String replaceProperties( String value ) {
		if( value.indexOf( '%' ) != -1 )
			try {
				value = TextUtils.replaceTags( value, '%', '%', this::propertiesTranslator );
			} catch( ParseException e ) {
				log.warn( "Could not resolve {}", value );
			}
		return value;
	}

	private static boolean containsProperty( char[] chars, int start, int length ) {
		final int end = start + length;
		for( int i = start; i < end; i++ )
			if( chars[i] == '%' )
				return true;
		return false;
	}

	@Override
	public void characters( char[] chars, int start, int length ) throws SAXException {
		// Once buffering has started, later chunks are buffered even without '%', so a tag split
		// over two calls is joined first.
		if( mcId == null || ( charactersLength == 0 && !containsProperty( chars, start, length ) ) )
			super.characters( chars, start, length );
		else {
			// buffer text until the end of the element so properties split over several calls are resolved
			if( length + charactersLength > characters.length )
				characters = Clasz.chars.ensureCapacity( characters, length + charactersLength );
			CharArrayUtils.arraycopy( chars, start, characters, charactersLength, length );
			charactersLength += length;
		}
	}

	@Override
	public void startElement( String elementUri, String elementLocalName, String elementQName, Attributes attributes ) {
		charactersLength = 0;
		resolvedAttributes.clear();
		int length = attributes.getLength();
		for( int i = 0; i < length; i++ ) {
			String attrQName = attributes.getQName( i );
			String attrLocalName = attributes.getLocalName( i );
			// Drops any prefix, so "xsi:type" becomes "type".
			int indexOf = attrQName.indexOf( ':' );
			if( indexOf != -1 )
				attrQName = attrQName.substring( indexOf + 1 );
			resolvedAttributes.addAttribute( new QualifiedName( null, null, attrLocalName, attrQName ), replaceProperties( attributes.getValue( i ) ) );
		}
		try {
			super.startElement( elementUri, elementLocalName, elementQName, resolvedAttributes );
		} catch( Exception e ) {
			// Wrapped unchecked because this override declares no checked exceptions.
			throw new RuntimeException( String.format( "Cannot resolve attributes for element %s %s %s", elementUri, elementLocalName, elementQName ), e );
		}
	}

	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException {
		if( mcId != null && charactersLength > 0 ) {
			// Resolves the whole buffered text at once, then forwards it as a single characters
			// call.
			final char[] chars = replaceProperties( new String( characters, 0, charactersLength ) ).toCharArray();
			super.characters( chars, 0, chars.length );
			charactersLength = 0;
		}
		super.endElement( uri, localName, qName );
	}
}
