/*
 * Sits between a SAX parser and the handler of its superclass, replacing $key$ property
 * references, and the three %NAME% forms it recognises, in attribute values and element text
 * before passing them on. init must be called before each file is parsed; it sets the region and
 * workflow that properties are looked up against and resets all per-file state. Text that may hold
 * a reference is buffered until the next start or end tag, so a reference split over several
 * characters calls is still replaced as a whole. Each key that resolved is recorded and can be
 * copied out with readFoundProperties after parsing.
 */
package nl.ixvodex.fews.system.data.config;

import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class ResolvePropertiesXMLReaderAdapter extends XMLReaderAdapter {

	private static final Logger log = Logger.getLogger(ResolvePropertiesXMLReaderAdapter.class);

	/**
	 * Keys resolved in the current file with their values; cleared by init.
	 */
	private Map<String, String> foundProperties = new HashMap<String, String>();

	private ConfigFile configFile = null;
	private WorkflowDescriptor workflowDescriptor = null;
	private RegionConfig regionConfig = null;

	// buffer to collect character data
	private char[] characters = CharArrayUtils.EMPTY_ARRAY;
	/**
	 * Number of valid chars in characters; zero means nothing is buffered and new chunks may pass
	 * straight through.
	 */
	private int charactersLength = 0;

	// re-used in startElement
	private AttributesHolder resolvedAttributes = new AttributesHolder();

	public ResolvePropertiesXMLReaderAdapter() throws SAXException {
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public void init(ConfigFile configFile, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) {

		this.configFile = configFile;
		this.workflowDescriptor = workflowDescriptor;
		this.regionConfig = regionConfig;
		foundProperties.clear();
		charactersLength = 0;
	}

	/**
	 * Replaces the contents of the given map instead of merging into it.
	 */
	public void readFoundProperties(Map<String, String> properties) {
		properties.clear();
		properties.putAll(foundProperties);
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
		// Buffered text belongs before this element, so it is flushed first to keep the text in
		// document order.
		if (charactersLength > 0) {
			char[] newChars = replaceProperties(new String(characters, 0, charactersLength)).toCharArray();
			super.characters(newChars, 0, newChars.length);
		}
		charactersLength = 0;
		// The cast requires the parser to deliver its attributes as an AttributesHolder; any other
		// Attributes type throws ClassCastException.
		resolveAttributes((AttributesHolder) atts);
		super.startElement(uri, localName, qName, resolvedAttributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (charactersLength > 0) {
			String text = new String(characters, 0, charactersLength);
			char[] newChars = replaceProperties(text).toCharArray();
			super.characters(newChars, 0, newChars.length);
			charactersLength = 0;
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text with no '$' or '%' passes straight through. Once buffering has started, every later
		// chunk is buffered until the next start or end tag.
		if (charactersLength == 0 && !containsProperty(ch, start, length)) {
			super.characters(ch, start, length);
			return;
		}

		if (length + charactersLength > characters.length)
			characters = CharArrayUtils.ensureCapacity(characters, length + charactersLength);
		CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
		charactersLength += length;
	}

	private void resolveAttributes(AttributesHolder atts) throws SAXException {

		resolvedAttributes.clear();

		int n = atts.getLength();
		for (int i = 0; i < n; i++)
			resolvedAttributes.addAttribute(atts.getQualifiedName(i), replaceProperties(atts.getValue(i)));
	}

	/**
	 * Runs the $ pass first, then the % pass, so a value produced by the first pass that contains
	 * % is also checked by the second. With ROOT resolving to /data, "$ROOT$/in" becomes
	 * "/data/in"; an unknown key is left as written.
	 */
	private String replaceProperties(String text) throws SAXException {

		if (text.indexOf('$') != -1) {
			try {
				log.debug("Processing variables in config file " + configFile.getName());
				text = TextUtils.replaceVariables(text, '$', '$', propertiesTranslator);
			} catch (ParseException e) {
				throw new SAXException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}
		}

		if (text.indexOf('%') != -1) {
			try {
				text = TextUtils.replaceVariables(text, '%', '%', obsoletePercentagePropertiesTranslator);
			} catch (ParseException e) {
				throw new SAXException(e);
			}
		}
		return text;
	}

	private final Translator propertiesTranslator = new Translator() {
		@Override
		public String translate(String text) throws ParseException {
			// The text includes its delimiters, so "$ROOT$" yields key "ROOT" and "%FEWSDIR%"
			// yields "FEWSDIR".
			String key = text.substring(1, text.length() - 1);

			// activeTaskRunId, in any letter case, is kept literally and never looked up.
			if (key.equalsIgnoreCase("activeTaskRunId")) return text;

			final String res = ConfigFileUnmarshaller.getProperty(key, regionConfig, workflowDescriptor);
			if (res != null)
				foundProperties.put(key, res);

			if (res == null) {
				return text;
			}

			if (log.isDebugEnabled())
				log.debug("Replaced global property: " + key + " -> " + res);

			return res;
		}

	};

	private Translator obsoletePercentagePropertiesTranslator = new Translator() {
		@Override
		public String translate(String text) throws ParseException {
			// Only the three names below are resolved; any other %...% text is returned unchanged.
			if (!isObsoletePercentageProperty(text))
				return text;
			return propertiesTranslator.translate(text);
		}
	};

	private static boolean isObsoletePercentageProperty(String text) {
		if (text.equals("%REGION_HOME%"))
			return true;
		if (text.equals("%FEWSDIR%"))
			return true;
		if (text.equals("%APP_HOME%"))
			return true;
		return false;
	}

	/**
	 * Any $ or % counts, even one that starts no reference, such as the one in "50%"; this only
	 * causes buffering, not replacement.
	 */
	private static boolean containsProperty(final char[] ch, final int start, final int length) {
		int n = start + length;
		for (int i = start; i < n; i++) {
			char c = ch[i];
			if (c == '$')
				return true;
			if (c == '%')
				return true;
		}
		return false;
	}
}
