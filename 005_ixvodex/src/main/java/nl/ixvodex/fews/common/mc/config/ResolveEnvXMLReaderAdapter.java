/*
 * SAX filter that substitutes %name% placeholders in element text and attribute values before
 * XMLReaderAdapter forwards the events to its SAX1 document handler. A name is looked up in the
 * supplied map first, then in the environment, and otherwise stays as written. Once a text chunk
 * contains '%', text is buffered until the next startElement or endElement and then resolved as a
 * whole. A placeholder split across several characters callbacks is therefore still replaced.
 */
package nl.ixvodex.fews.common.mc.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;
import java.util.Map;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

public class ResolveEnvXMLReaderAdapter extends XMLReaderAdapter {
	private static final Logger log = LogManager.getLogger();
	private final Map<String, String> map;
	private final AttributesHolder resolvedAttributes = new AttributesHolder();
	private int charactersLength = 0;
	private char[] characters = Clasz.chars.emptyArray();

	public ResolveEnvXMLReaderAdapter(final XMLReader parser, final Map<String, String> map) throws SAXException {
		super(parser);
		this.map = map;
	}

	/**
	 * An empty name yields a literal '%'. With map {dir -> /data}, 'dir' gives '/data'. A name
	 * found in neither the map nor the environment, say 'foo', comes back as '%foo%'.
	 */
	private String propertiesTranslator(final String p) throws ParseException {
		if (p.isEmpty()) {
			return "%";
		}
		final String value = map.get(p);
		if (value != null) {
			return value;
		}
		final String env = SystemUtils.getenv(p);
		if (env != null) {
			return env;
		}
		return String.format("%%%s%%", p);
	}

	/**
	 * Strings without '%' skip parsing. If parsing fails, a warning is logged and the original
	 * text is kept.
	 */
	private String replaceProperties(final String s) {
		if (s.indexOf('%') != -1) {
			try {
				return TextUtils.replaceTags(s, '%', '%', this::propertiesTranslator);
			} catch (final ParseException e) {
				log.warn("Could not resolve {}", s);
			}
		}
		return s;
	}

	/**
	 * The third argument is a count, not an end index: the scan covers ch[start, start + end).
	 */
	private static boolean containsProperty(final char[] ch, final int start, final int end) {
		for (int i = start, len = start + end; i < len; i++) {
			if (ch[i] == '%') {
				return true;
			}
		}
		return false;
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		// Text passes straight through when nothing is buffered and this chunk has no '%'. Once
		// buffering has started, every later chunk is appended as well, which keeps the text in
		// order.
		if (map == null || (charactersLength == 0 && !containsProperty(ch, start, length))) {
			super.characters(ch, start, length);
			return;
		}
		if (length + charactersLength > characters.length) {
			characters = Clasz.chars.ensureCapacity(characters, length + charactersLength);
		}
		CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
		charactersLength += length;
	}

	@Override
	public void startElement(final String uri, final String localName, final String name, final Attributes atts)
		throws SAXException {
		if (map != null && charactersLength > 0) {
			// Buffered text is resolved and flushed before the new element starts, so it stays
			// ahead of the start tag.
			final String s = replaceProperties(new String(characters, 0, charactersLength));
			final char[] chars = s.toCharArray();
			super.characters(chars, 0, chars.length);
		}
		charactersLength = 0;
		resolvedAttributes.clear();
		for (int i = 0, len = atts.getLength(); i < len; i++) {
			final String qName = atts.getQName(i);
			final String atLocalName = atts.getLocalName(i);
			final QualifiedName atName = new QualifiedName(null, null, atLocalName, qName);
			// Names are rebuilt with no prefix or namespace, keeping only the local and qualified
			// names, and each value is resolved.
			resolvedAttributes.addAttribute(atName, replaceProperties(atts.getValue(i)));
		}
		try {
			super.startElement(uri, localName, name, resolvedAttributes);
		} catch (Exception exception) {
			log.error(String.format("Cannot resolve attributes for element %s %s %s", uri, localName, name),
				exception);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String name)
		throws SAXException {
		// Buffered text inside this element is resolved and flushed before its end tag.
		if (map != null && charactersLength > 0) {
			final String s = replaceProperties(new String(characters, 0, charactersLength));
			final char[] chars = s.toCharArray();
			super.characters(chars, 0, chars.length);
			charactersLength = 0;
		}
		super.endElement(uri, localName, name);
	}
}
