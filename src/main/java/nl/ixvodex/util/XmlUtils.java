/*
 * Static XML helpers: moving a StAX reader to named start elements, reading the schema location
 * from the start of a document, per-thread parser, schema and StAX factories, SAX parsing of text
 * or Fast Infoset input, StAX writers that indent, force the declared charset or turn start/end
 * pairs into empty elements, pooled schema validation, and conversion of XML Schema durations and
 * dateTimes. Whether input or output is Fast Infoset is decided only by the extension of the
 * system id or file name given. Factories are kept in ThreadLocalCache instances and validators in
 * a shared pool keyed by schema file name. Loading the class first sets JVM-wide JAXP system
 * properties.
 */
package nl.ixvodex.util;

import com.sun.xml.fastinfoset.stax.factory.StAXInputFactory;
import com.sun.xml.fastinfoset.stax.factory.StAXOutputFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import com.sun.istack.XMLStreamReaderToContentHandler;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import static java.lang.Character.isLowerCase;
import static java.lang.Character.isWhitespace;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;
import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.FileUtils.getFileExt;
import static nl.ixvodex.util.FileUtils.newInputStream;
import static nl.ixvodex.util.IOUtils.isXml;
import static nl.ixvodex.util.IOUtils.tryReadFully;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.TextUtils.splitToWords;
import static nl.ixvodex.util.TextUtils.toLowerCase;
import static nl.ixvodex.util.TimeZoneUtils.GMT;

/**
 * Has only static members. The first use of any of them loads the class, and so runs the static
 * block below before anything else here.
 */
public final class XmlUtils {
	static {
		// pin the JDK internal XML implementations
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		// These are process-wide system properties, so every later JAXP newInstance lookup in the
		// JVM that consults them, not just those in this class, gets the named JDK classes.
		// Factories created before this class was loaded are not affected.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		System.setProperty("javax.xml.stream.XMLOutputFactory", "com.sun.xml.internal.stream.XMLOutputFactoryImpl");
		System.setProperty("javax.xml.stream.XMLInputFactory", "com.sun.xml.internal.stream.XMLInputFactoryImpl");
	}

	private XmlUtils() {}

	/**
	 * Calls next() before the first test, so a start element the reader is already on is never
	 * matched; a caller on a matching element moves to the next one with that name. On false the
	 * reader is left at END_DOCUMENT.
	 */
	public static boolean gotoStartElement(XMLStreamReader reader, final String lookAName) throws XMLStreamException {
		// Calling next() at END_DOCUMENT would throw, so this state is answered directly.
		if (reader.getEventType() == END_DOCUMENT) return false;
		for (int eventType; (eventType = reader.next()) != END_DOCUMENT;)
			if (eventType == START_ELEMENT && reader.getName().getLocalPart().equals(lookAName))
				return true;
		return false;
	}

	/**
	 * <p>Advance to the next start element with name {@code lookAName}
	 * and return true if positioned on a start element with the specified name.
	 * If there are no more elements with the specified name or if the parser encounters an <i>end</i>- or <i>start</i>-element
	 * with name {@code stopName} it returns false.</p>
	 *
	 * <p>Returns false if the current event type is END_DOCUMENT</p>
	 */
	public static boolean gotoStartElement(XMLStreamReader reader, final String lookAName, final String stopName) throws XMLStreamException {
		// The stop name is tested before the look name, so a name equal to both stops the search.
		// On false the reader is left on the stop element or at END_DOCUMENT.
		if (reader.getEventType() == END_DOCUMENT) return false;
		for (int eventType; (eventType = reader.next()) != END_DOCUMENT;)
			if ((eventType == START_ELEMENT || eventType == END_ELEMENT) && reader.getName().getLocalPart().equals(stopName))
				return false;
			else if (eventType == START_ELEMENT && reader.getName().getLocalPart().equals(lookAName))
				return true;
		return false;
	}


	/**
	 * Same walk as the name-based overload, with both names replaced by tests on the local name;
	 * an exception from either test ends the walk and is passed to the caller.
	 */
	public static <E extends Throwable> boolean gotoStartElement(XMLStreamReader reader, Predicate<String, E> lookFor, Predicate<String, E> stopAt) throws XMLStreamException, E {
		if (reader.getEventType() == END_DOCUMENT) return false;
		for (int eventType; (eventType = reader.next()) != END_DOCUMENT;)
			if ((eventType == START_ELEMENT || eventType == END_ELEMENT) && stopAt.test(reader.getName().getLocalPart()))
				return false;
			else if (eventType == START_ELEMENT && lookFor.test(reader.getName().getLocalPart()))
				return true;
		return false;
	}

	/**
	 * extract schema name such as 'rrCrossSection.xsd' from the schema location string of the xml
	 * @param xml content
	 * @return name of xsd schema file
	 */
	public static String getSchemaName(String xml) {
		// Null when the text has no xsi:schemaLocation with a closing double quote; otherwise the
		// last whitespace-separated word of the value, reduced to its file name.
		String schemaLocation = getSchemaLocationString(xml);
		return schemaLocation == null ? null : getSchemaFileName(schemaLocation);
	}

	/**
	 * returns true if inputStream starts with a &lt;gmd:MD_Metadata element (ISO19115/ISO19139)
	 * within the first 1000 bytes, otherwise false.
	 *
	 * inputStream.markSupported() must be true
	 * when query is done the stream stays positioned at its original position
	 *
	 * @return this is an ISO19115/ISO19139-compliant xml file
	 * @throws IOException when problem handling stream
	 */
	public static boolean fileIsIsoCompliantXmlFile(InputStream inputStream) throws IOException {
		// mark/reset is what lets the caller read the same stream again from the start after this
		// check.
		if (!inputStream.markSupported()) throw new IllegalArgumentException("!inputStream.markSupported()");
		inputStream.mark(1000);
		try {
			byte[] buffer = new byte[1000];
			// Only the nRead bytes reported are decoded, so a stream shorter than the buffer is
			// still checked.
			int nRead = tryReadFully(inputStream, buffer, 0, buffer.length);
			// The element must be the very first text, so any XML declaration, byte order mark or
			// whitespace before it gives false.
			return new String(buffer, 0, nRead, US_ASCII).startsWith("<gmd:MD_Metadata");
		} finally {
			// In finally, so the stream is rewound also when reading throws.
			inputStream.reset();
		}
	}

	/**
	 * Looks only at the first 1000 bytes, decoded as ASCII; a schemaLocation that starts or closes
	 * after them gives null. The stream is rewound as in fileIsIsoCompliantXmlFile.
	 */
	public static String getSchemaName(InputStream inputStream) throws IOException {
		if (!inputStream.markSupported()) throw new IllegalArgumentException("!inputStream.markSupported()");
		inputStream.mark(1000);
		try {
			byte[] buffer = new byte[1000];
			int nRead = tryReadFully(inputStream, buffer, 0, buffer.length);
			return getSchemaName(new String(buffer, 0, nRead, US_ASCII));
		} finally {
			inputStream.reset();
		}
	}

	/**
	 * @param xml defining schema, which must contain the string <pre>xsi:schemaLocation="</pre>
	 * @return whitespace separated schema location string or null in case of problems
	 */
	public static String getSchemaLocationString(String xml) {
		// Finds the first occurrence of the attribute name anywhere in the text, not only in the
		// root element.
		final int npos = xml.indexOf("xsi:schemaLocation");
		if (npos == -1) return null;
		// Only double quotes count: the value runs from the first '"' after the name to the next
		// '"'. A value in single quotes makes the search run to later double quotes or give null.
		final int p1 = xml.indexOf('"', npos + 1);
		if (p1 == -1) return null;
		final int p2 = xml.indexOf('"', p1 + 1);
		if (p2 == -1) return null;
		if (p2 == (p1 + 1)) return ""; /* two quotes side  by side i.e. no schemaLocation in the middle */
		return xml.substring(p1 + 1, p2);
	}

	/**
	 * The location value is read as pairs of words, namespace then schema url, e.g. "ns1 a.xsd ns2
	 * b.xsd" gives {ns1=a.xsd, ns2=b.xsd} in document order; the value is expected to have an even
	 * number of words.
	 */
	public static Map<String, String> getSchemaUrls(String xml) {
		String[] schemaUrlString = splitToWords(getSchemaLocationString(xml));
		Map<String, String> map = new LinkedHashMap<String, String>(schemaUrlString.length / 2);
		for (int i = 0; i < schemaUrlString.length; i += 2)
			map.put(schemaUrlString[i], schemaUrlString[i + 1]);
		return map;
	}

	/**
	 * Extract just the name of the schema from the schemaLocationString
	 * just to get directly the xsd file of e.g.
	 * <pre>
	 *  .../RRCrossSection.xsd -&gt; rrCrossSection.xsd
	 *  .../EA123412.xsd -&gt; EA123412.xsd
	 * </pre>
	 *
	 * @return filename of schema
	 */
	public static String getSchemaFileName(String schemaLocation) {
		int p;
		// p starts five characters before the end, so the scan begins just in front of ".xsd" and
		// walks left until the character before p is whitespace, '/' or '\', or p reaches 0. The
		// location must be longer than ".xsd" for the first charAt to be valid.
		for (p = schemaLocation.length() - ".xsd".length() - 1; p != 0; p--) {
			final char c = schemaLocation.charAt(p - 1);
			if (isWhitespace(c) || c == '/' || c == '\\') break;
		}
		String schemaName = schemaLocation.substring(p);
		// Names starting with "EA" are returned unchanged, e.g. "EA123412.xsd".
		if (schemaName.startsWith("EA")) return schemaName;
		char c = schemaName.charAt(0);
		if (isLowerCase(c)) return schemaName; // do nothing, schema name starts with small caps
		// Only the first character is lowered, so "RRCrossSection.xsd" becomes
		// "rRCrossSection.xsd".
		return toLowerCase(c) + schemaName.substring(1);
	}


	/**
	 * SchemaFactory objects are not guaranteed to be usable from several threads at once, so each
	 * thread gets its own through this cache.
	 */
	private static final ThreadLocalCache<javax.xml.validation.SchemaFactory> SCHEMA_FACTORY_CACHE = new ThreadLocalCache<>();

	/**
	 * Returns the calling thread's cached factory, creating and caching a W3C XML Schema factory
	 * on the first call in a thread.
	 */
	private static javax.xml.validation.SchemaFactory getThreadLocalSchemaFactory() {
		javax.xml.validation.SchemaFactory schemaFactory = SCHEMA_FACTORY_CACHE.get();
		if (schemaFactory != null) return schemaFactory;
		schemaFactory = javax.xml.validation.SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
		SCHEMA_FACTORY_CACHE.set(schemaFactory, 12);
		return schemaFactory;
	}

	/**
	 * Each overload compiles through the calling thread's factory; the resulting Schema may be
	 * used from any thread.
	 */
	public static Schema newSchema(final Source schema) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schema);
	}

	public static Schema newSchema(final File schema) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schema);
	}

	public static Schema newSchema(final URL schema) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schema);
	}

	public static Schema newSchema(final Source[] schemas) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schemas);
	}


	private static final ThreadLocalCache<SAXParserFactory> PARSER_FACTORY_CACHE = new ThreadLocalCache<>();

	/**
	 * Parses text through a fresh namespace-aware SAX parser from the thread's cached factory,
	 * feeding events to contentHandler. A ParserConfigurationException means the factory is broken
	 * rather than the input, so it is rethrown unchecked.
	 */
	public static void parse(LineReader lineReader, String systemId, ContentHandler contentHandler) throws SAXException, IOException {
		final SAXParser saxParser;
		final org.xml.sax.XMLReader parser;
		try {
			saxParser = getParserFactory().newSAXParser();
			parser = saxParser.getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		// A SAX1 document handler (castor's) resolves prefixes only from the xmlns attributes.
		if (contentHandler instanceof org.xml.sax.helpers.XMLReaderAdapter) parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		// Only the content handler is set, so DTD, entity and error events go to the parser's
		// defaults; an error stops the parse with an exception.
		parser.setContentHandler(contentHandler);
		// The LineReader is given as a character stream, so the parser does no byte-level charset
		// detection of its own.
		final InputSource source = new InputSource(lineReader);
		source.setPublicId(systemId); /* This is used to report errors */
		try {
			parser.parse(source);
		} catch (SAXParseException e) {
			// The line reported by the parser is copied into the line reader before the exception
			// is rethrown, so holders of the reader see where parsing stopped.
			int lineNumber = e.getLineNumber();
			lineReader.setLineNumber(lineNumber);
			throw e;
		}
	}

	/**
	 * The factory is built once per thread and cached. External general and parameter entities,
	 * external DTD loading and XInclude are all turned off, so a parsed document cannot make the
	 * parser read other files or urls.
	 */
	private static SAXParserFactory getParserFactory() {
		SAXParserFactory parserFactory = PARSER_FACTORY_CACHE.get();
		if (parserFactory != null) return parserFactory;
		parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		try {
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			// A parser without these features cannot be configured as required here, so this is
			// treated as a setup failure rather than an input error.
			throw new RuntimeException(e);
		}
		parserFactory.setXIncludeAware(false);
		PARSER_FACTORY_CACHE.set(parserFactory, 12);
		return parserFactory;
	}

	/**
	 * The file name, not the full path, becomes the system id, so it decides Fast Infoset versus
	 * text and appears in error messages.
	 */
	public static void parse(File file, ContentHandler contentHandler) throws SAXException, IOException {
		try (InputStream in = FileUtils.newBufferedInputStream(file)) {
			parse(in, file.getName(), contentHandler);
		}
	}

	public static boolean isFastInfoset(File file) {
		return isFastInfoset(file.getPath());
	}

	/**
	 * Compares the extension case-insensitively with "finf" and "fi", e.g. "data.FI" gives true
	 * and "data.xml" false.
	 */
	public static boolean isFastInfoset(String fileName) {
		final String fileExt = getFileExt(fileName);
		return "finf".equalsIgnoreCase(fileExt) || "fi".equalsIgnoreCase(fileExt);
	}

	/**
	 * Built once when the class loads; null when the Fast Infoset SAX parser class cannot be
	 * found.
	 */
	private static final Supplier<XMLReader, ReflectiveOperationException> FAST_INFOSET_READER_FACTORY =
			createDefaultFastInfosetReaderFactory();

	/**
	 * Fast Infoset input goes to a new reflective SAX parser, everything else to the text path
	 * through a LineReader. Any failure to create the Fast Infoset parser is rethrown as an
	 * IOException.
	 */
	public static void parse(InputStream inputStream, String systemId, ContentHandler contentHandler) throws IOException, SAXException {
		if (isFastInfoset(systemId)) {
			XMLReader parser;
			try {
				parser = FAST_INFOSET_READER_FACTORY.get();
			} catch (Exception e) {
				throw new IOException(e);
			}
			parser.setContentHandler(contentHandler);
			InputSource inputSource = new InputSource(inputStream);
			inputSource.setPublicId(systemId);
			parser.parse(inputSource);
		} else {
			// The Reader is given the platform default charset, which it uses in place of charset
			// detection from the stream.
			Reader in = new AutoCharsetStreamReader(inputStream, Charset.defaultCharset());
			LineReader lineReader = new LineReader(in, systemId);
			parse(lineReader, systemId, contentHandler);
		}
	}

	/**
	 * Replays the StAX reader's events from its current position into the SAX handler. Any
	 * exception is rethrown as a SAXException whose message has the system id appended on a new
	 * line.
	 */
	public static void parse(XMLStreamReader reader, String systemId, ContentHandler contentHandler) throws SAXException {
		try {
			new XMLStreamReaderToContentHandler(reader, contentHandler, false, false).bridge();
		} catch (Exception e) {
			SAXException saxException = new SAXException(e.getMessage() + "\n" + systemId, e);
			throw saxException;
		}
	}

	/**
	 * The system id picks the factory, Fast Infoset or text, and is passed to the reader for
	 * location reports.
	 */
	public static XMLStreamReader createStreamReader(InputStream inputStream, String systemId) throws XMLStreamException {
		return getInputFactory(systemId).createXMLStreamReader(systemId, inputStream);
	}


	/**
	 * Opens the file, gives contentHandler a StAX reader over it and returns its result. The
	 * reader is closed in finally; the stream is closed separately by try-with-resources, since
	 * closing an XMLStreamReader does not close its input.
	 */
	public static <T, E extends Throwable> T parse(File file, Function<XMLStreamReader, T, E> contentHandler) throws XMLStreamException, IOException, E {
		try (InputStream is = newInputStream(file)) {
			XMLStreamReader reader = createStreamReader(is, file.getPath());
			try {
				return contentHandler.apply(reader);
			} finally {
				reader.close();
			}
		}
	}

	/**
	 * Fast Infoset by extension of the system id, else the thread's text input factory.
	 */
	private static XMLInputFactory getInputFactory(String systemId) {
		return isFastInfoset(systemId) ? getFastInfosetInputFactory() : getInputFactory();
	}

	public static XMLStreamReader createStreamReader(Reader reader, String systemId) throws XMLStreamException {
		return getInputFactory(systemId).createXMLStreamReader(systemId, reader);
	}

	/**
	 * Indents four spaces per nesting level.
	 */
	public static XMLStreamWriter createIndenter(XMLStreamWriter writer) {
		final IndentingXMLStreamWriter indentingWriter = new IndentingXMLStreamWriter(writer);
		indentingWriter.setIndentStep("    ");
		return indentingWriter;
	}

	/**
	 * SAX events sent to the returned handler are written to this StAX writer, e.g. to copy a
	 * parsed document.
	 */
	public static ContentHandler asContentHandler(XMLStreamWriter writer) {
		return new ContentHandlerToXMLStreamWriter(writer);
	}

	/**
	 * Fast Infoset output is written as it comes; text output is indented and its XML declaration
	 * always names UTF-8. The Writer's own encoding is set by whoever made the Writer.
	 */
	public static XMLStreamWriter createStreamWriter(Writer writer, String systemId) throws XMLStreamException {
		final Result result = new StreamResult(writer);
		result.setSystemId(systemId);
		if (isFastInfoset(systemId)) {
			final XMLOutputFactory outputFactory = getFastInfosetOutputFactory();
			return outputFactory.createXMLStreamWriter(result);
		} else {
			final XMLOutputFactory outputFactory = getOutputFactory();
			final XMLStreamWriter rawWriter = outputFactory.createXMLStreamWriter(result);
			final XMLStreamWriter indentingWriter = createIndenter(rawWriter);
			return forceCharset(indentingWriter, UTF_8);
		}
	}

	/**
	 * Every writeStartDocument overload writes charset's name as the encoding, and the encoding
	 * passed by a caller is dropped. The version is kept, and the no-argument form passes null for
	 * it.
	 */
	public static XMLStreamWriter forceCharset(final XMLStreamWriter writer, final Charset charset) {
		return new XmlStreamWrapper(writer) {

			@Override
			public void writeStartDocument() throws XMLStreamException {
				super.writeStartDocument(charset.name(), null);
			}

			@Override
			public void writeStartDocument(String version) throws XMLStreamException {
				super.writeStartDocument(charset.name(), version);
			}

			@Override
			public void writeStartDocument(String encoding, String version) throws XMLStreamException {
				super.writeStartDocument(charset.name(), version);
			}
		};
	}

	/**
	 * Holds back each start element and its attributes until the next event. If that event is the
	 * matching end element, an empty element is written instead, e.g. start a, attribute x=1, end
	 * gives <a x="1"/> rather than <a x="1"></a>. Any other event first writes the held start
	 * element.
	 */
	public static XMLStreamWriter createAutoEmptyElementDetector(XMLStreamWriter writer) {
		return new XmlStreamWrapper(writer) {

			// At most one element is held at a time; every overridden write method checks this
			// flag before it writes anything else.
			boolean elementPending = false; // start element is held back to see if it is an empty element
			String prefix = null;
			String localName = null;
			String namespaceURI = null;

			List<String> attributePrefixes = new ArrayList<>();
			List<String> attributeNameSpaces = new ArrayList<>();
			List<String> attributeNames = new ArrayList<>();
			List<String> attributeValues = new ArrayList<>();

			@Override
			public void writeStartElement(String localName) throws XMLStreamException {
				// A new start element means the held one has content, so it is written as a normal
				// start element first.
				if (elementPending) writeStartElement();
				prefix = null;
				this.localName = localName;
				namespaceURI = null;
				elementPending = true;
			}

			@Override
			public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
				if (elementPending) writeStartElement();
				prefix = null;
				this.localName = localName;
				this.namespaceURI = namespaceURI;
				elementPending = true;
			}

			@Override
			public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
				if (elementPending) writeStartElement();
				this.prefix = prefix;
				this.localName = localName;
				this.namespaceURI = namespaceURI;
				elementPending = true;
			}

			@Override
			public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
				// An empty child also means the held element has content, so the held element is
				// opened first.
				if (elementPending) writeStartElement();
				super.writeEmptyElement(namespaceURI, localName);
			}

			@Override
			public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeEmptyElement(prefix, localName, namespaceURI);
			}

			@Override
			public void writeEmptyElement(String localName) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeEmptyElement(localName);
			}

			@Override
			public void writeEndElement() throws XMLStreamException {
				// StAX accepts attributes after writeEmptyElement, so the buffered attributes are
				// written after the empty element and still belong to it.
				if (elementPending) {
					if (namespaceURI == null)
						super.writeEmptyElement(localName);
					else
						super.writeEmptyElement(prefix, localName, namespaceURI);
					writeAttributes();
					elementPending = false;
				} else
					super.writeEndElement();
			}

			// The four lists are parallel, one entry per buffered attribute. They are cleared
			// after writing so the next held element starts with none.
			private void writeAttributes() throws XMLStreamException {
				int n = attributeNames.size();
				for (int i = 0; i < n; i++)
					super.writeAttribute(
							attributePrefixes.get(i),
							attributeNameSpaces.get(i),
							attributeNames.get(i),
							attributeValues.get(i)
					);
				attributePrefixes.clear();
				attributeNameSpaces.clear();
				attributeNames.clear();
				attributeValues.clear();
			}

			@Override
			public void writeAttribute(String localName, String value) throws XMLStreamException {
				if (elementPending) {
					// The unqualified form is buffered with empty prefix and namespace so all
					// attributes can be written later through the four-argument call.
					attributePrefixes.add("");
					attributeNameSpaces.add("");
					attributeNames.add(localName);
					attributeValues.add(value);
				} else
					super.writeAttribute(localName, value);
			}

			@Override
			public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
				if (elementPending) {
					attributePrefixes.add(prefix);
					attributeNameSpaces.add(namespaceURI);
					attributeNames.add(localName);
					attributeValues.add(value);
				} else
					super.writeAttribute(prefix, namespaceURI, localName, value);
			}

			@Override
			public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
				if (elementPending) {
					attributePrefixes.add("");
					attributeNameSpaces.add(namespaceURI);
					attributeNames.add(localName);
					attributeValues.add(value);
				} else
					super.writeAttribute(namespaceURI, localName, value);
			}

			@Override
			public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
				// A namespace declaration belongs to the start tag, so the held element is opened
				// first and the declaration written on it.
				if (elementPending) writeStartElement();
				super.writeNamespace(prefix, namespaceURI);
			}

			@Override
			public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeDefaultNamespace(namespaceURI);
			}

			@Override
			public void writeComment(String data) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeComment(data);
			}

			@Override
			public void writeProcessingInstruction(String target) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeProcessingInstruction(target);
			}

			@Override
			public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeProcessingInstruction(target, data);
			}

			@Override
			public void writeCData(String data) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeCData(data);
			}

			@Override
			public void writeCharacters(String text) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeCharacters(text);
			}

			@Override
			public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
				if (elementPending) writeStartElement();
				super.writeCharacters(text, start, len);
			}

			// Writes the held element as a normal start tag with its buffered attributes. A null
			// namespace selects the local-name-only call.
			private void writeStartElement() throws XMLStreamException {
				if (namespaceURI == null)
					super.writeStartElement(localName);
				else
					super.writeStartElement(prefix, localName, namespaceURI);
				writeAttributes();
				elementPending = false;
			}

		};
	}


	/**
	 * Looks up the Fast Infoset SAX parser class by name once. Each get() of the returned supplier
	 * makes a new parser instance through reflection, so parsers are never shared between calls.
	 */
	private static Supplier<XMLReader, ReflectiveOperationException> createDefaultFastInfosetReaderFactory() {
		Class<?> clazz;
		try {
			clazz = Class.forName("com.sun.xml.fastinfoset.sax.SAXDocumentParser");
		} catch (ClassNotFoundException e) {
			// Null lets the class load when the Fast Infoset library is absent.
			return null;
		}
		Class<?> readerClass = clazz;
		return () -> (XMLReader) readerClass.newInstance();
	}

	/**
	 * The factory is cached per thread. Unless a system property named after the JDK class is set,
	 * the JDK default factory is used; otherwise newOracleInternalFactory picks the class.
	 */
	private static XMLInputFactory getInputFactory() {
		XMLInputFactory factory = INPUT_FACTORY_CACHE.get();
		if (factory != null) return factory;
		// The JDK's own StAX classes are not exported from java.xml on Java 17: newDefaultFactory
		// gives the same implementation unless a system property names another class.
		String inputName = "com.sun.xml.internal.stream.XMLInputFactoryImpl";
		factory = System.getProperty(inputName) == null ? XMLInputFactory.newDefaultFactory() : (XMLInputFactory) newOracleInternalFactory(inputName);
		// Turns off external entity resolution for every text reader made from this factory.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		INPUT_FACTORY_CACHE.set(factory, 12);
		return factory;
	}

	/**
	 * Chosen and cached per thread in the same way as the input factory.
	 */
	private static XMLOutputFactory getOutputFactory() {
		XMLOutputFactory factory = OUTPUT_FACTORY_CACHE.get();
		if (factory != null) return factory;
		String outputName = "com.sun.xml.internal.stream.XMLOutputFactoryImpl";
		factory = System.getProperty(outputName) == null ? XMLOutputFactory.newDefaultFactory() : (XMLOutputFactory) newOracleInternalFactory(outputName);
		OUTPUT_FACTORY_CACHE.set(factory, 12);
		return factory;
	}

	private static final ThreadLocalCache<XMLOutputFactory> FAST_INFOSET_OUTPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLOutputFactory> OUTPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLInputFactory> FAST_INFOSET_INPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLInputFactory> INPUT_FACTORY_CACHE = new ThreadLocalCache<>();


	/**
	 * The Fast Infoset StAX input factory, cached per thread like the text factory.
	 */
	private static XMLInputFactory getFastInfosetInputFactory() {
		XMLInputFactory fastXmlInputFactory;
		fastXmlInputFactory = FAST_INFOSET_INPUT_FACTORY_CACHE.get();
		if (fastXmlInputFactory != null) return fastXmlInputFactory;
		fastXmlInputFactory = new StAXInputFactory();
		FAST_INFOSET_INPUT_FACTORY_CACHE.set(fastXmlInputFactory, 12);
		return fastXmlInputFactory;
	}

	// (used by PiRunFileWriter): the writer is AutoCloseable, for try-with-resources
	public static nl.ixvodex.util.io.AutoCloseableXMLStreamWriter createStreamWriter(OutputStream outputStream, String systemId) throws XMLStreamException {
		// Same choice as the Writer variant, but bytes are written as UTF-8. The result is wrapped
		// so it can be closed by try-with-resources.
		if (isFastInfoset(systemId))
			return new nl.ixvodex.util.io.AutoCloseableXMLStreamWriter(getFastInfosetOutputFactory().createXMLStreamWriter(outputStream, "UTF-8"));
		final XMLOutputFactory outputFactory = getOutputFactory();
		final XMLStreamWriter rawWriter = outputFactory.createXMLStreamWriter(outputStream, "UTF-8");
		final XMLStreamWriter indentingWriter = createIndenter(rawWriter);
		return new nl.ixvodex.util.io.AutoCloseableXMLStreamWriter(forceCharset(indentingWriter, UTF_8));
	}

	/**
	 * Returns the thread's cached Fast Infoset factory, or else a new one.
	 */
	private static XMLOutputFactory getFastInfosetOutputFactory() {
		XMLOutputFactory outputFactory = FAST_INFOSET_OUTPUT_FACTORY_CACHE.get();
		if (outputFactory != null) return outputFactory;
		return new StAXOutputFactory();
	}

	/**
	 * The system property named by name may give another class name; name itself is the default.
	 * The two JDK class names map to the JDK default factories; any other class is loaded by the
	 * system class loader and made with its no-argument constructor. Any failure is rethrown
	 * unchecked.
	 */
	private static Object newOracleInternalFactory(String name) {
		try {
			String className = System.getProperty(name, name);
			// java.xml does not export its own StAX classes; its default factories are those classes.
			if (className.equals("com.sun.xml.internal.stream.XMLInputFactoryImpl")) return XMLInputFactory.newDefaultFactory();
			if (className.equals("com.sun.xml.internal.stream.XMLOutputFactoryImpl")) return XMLOutputFactory.newDefaultFactory();
			return ClassLoader.getSystemClassLoader().loadClass(className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds text to append to an error message, starting with a space, e.g. " localname:station,
	 * line:12, column:5". Each part has its own try, so when getLocalName throws, for instance on
	 * an event without a name, the location is still reported.
	 */
	public static String getXmlStreamReaderLocationInfo(XMLStreamReader reader) {
		if (reader == null) return " unknown location";
		StringBuilder sb = new StringBuilder(16);
		try {
			sb.append(" localname:" + reader.getLocalName());
		} catch (Exception ignore) {
		}
		try {
			Location location = reader.getLocation();
			if (location != null) {
				if (location.getPublicId() != null) sb.append(", publicId:" + location.getPublicId());
				// StAX uses -1 for an unknown value; such parts are left out.
				if (location.getLineNumber() != -1) sb.append(", line:" + location.getLineNumber());
				if (location.getColumnNumber() != -1) sb.append(", column:" + location.getColumnNumber());
				if (location.getCharacterOffset() != -1) sb.append(", offset:" + location.getCharacterOffset());
			}
		} catch (Exception ignore) {
		}
		return sb.toString();
	}


	/**
	 * Validate configuration files that should define a schema attribute in the xml root node (<code>xsi:schemaLocation="..."</code>).
	 */
	public static void validate(String title, String content, SchemaFactory thredds) throws Exception {
		// The location must be a double-quoted xsi:schemaLocation value. Without one, isXml
		// decides between the two messages.
		final String schemaLocation = getSchemaLocationString(content);
		if (schemaLocation == null)
			if (isXml(content)) {
				throw new Exception("Config.Error: Can not find schema location string, for configuration: " + title);
			} else {
				throw new Exception("Config.Error: " + title + " is not a xml file");
			}
		// The whole value must end with ".xsd"; its last word is then reduced by getSchemaFileName
		// to the file name used as the pool key.
		if (!schemaLocation.endsWith(".xsd")) {
			throw new Exception("Config.Error: Schema location string should end with .xsd, configuration: " + title + " " + schemaLocation);
		}
		validate(title, content, thredds, getSchemaFileName(schemaLocation));
	}

	/**
	 * Keyed by schema file name. A validator is taken out of this pool while in use, so it is not
	 * used by two validations at once.
	 */
	private static final Cache<String, Validator> VALIDATORS_POOL = new Cache<>();

	/**
	 * Validate xml content
	 */
	public static void validate(String title, String content, SchemaFactory thredds, String schemaLocation) throws Exception {
		Validator validator;
		long size;
		try {
			// Read while the entry may still be in the pool; when it reads 0 it is asked again
			// after removal.
			size = VALIDATORS_POOL.getMemorySize(schemaLocation);
			if ((validator = VALIDATORS_POOL.remove(schemaLocation)) != null) {
				validator.reset();
				if (size == 0) size = VALIDATORS_POOL.getMemorySize(schemaLocation);
			} else {
				final Schema schema = thredds.getSchema(schemaLocation);
				validator = schema.newValidator();
				// A new validator's size counts both the validator and its schema.
				size = sizeOf(validator, schema);
			}
		} catch (SAXException e) {
			throw new Exception(e);
		}
		try {
			// title becomes the system id, so parser messages name the configuration.
			final StreamSource streamSource = new StreamSource(new StringReader(content), title);
			try {
				validator.validate(streamSource);
			} catch (SAXParseException e) {
				String msg = "Xml file " + title + " is not valid\n" + getMessage(e) + "\nline number = " + e.getLineNumber();
				if (e.getColumnNumber() != -1) msg += "\ncolumn number = " + e.getColumnNumber();
				throw new Exception(msg);
			} catch (IOException | SAXException e) {
				throw new Exception(e);
			}
		} finally {
			// In finally, so the validator goes back to the pool also after an invalid document; a
			// size of 0 keeps it out.
			if (size != 0)
				VALIDATORS_POOL.cache(schemaLocation, validator, size);
		}
	}

	/**
	 * Writes name, value as text and the end tag; the text is escaped by the writer.
	 */
	public static void writeElement(XMLStreamWriter writer, String name, String value) throws XMLStreamException {
		writer.writeStartElement(name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}


	/**
	 * Uses the unit TimeUnit.getLargestUnit picks, no smaller than a second. If it picks HOUR for
	 * 7200000 ms, amount is 2 and the result is "PT2H".
	 */
	public static String formatXSDuration(long millis) {
		final TimeUnit delta = TimeUnit.getLargestUnit(millis, TimeUnit.SECOND);
		// Integer division, so any remainder smaller than the chosen unit is dropped.
		final long amount = millis / delta.getMillis();
		if (delta == TimeUnit.YEAR) return "P" + amount + "Y";
		if (delta == TimeUnit.MONTH) return "P" + amount + "M";
		if (delta == TimeUnit.DAY) return "P" + amount + "D";
		if (delta == TimeUnit.HOUR) return "PT" + amount + "H";
		if (delta == TimeUnit.MINUTE) return "PT" + amount + "M";
		if (delta == TimeUnit.SECOND) return "PT" + amount + "S";
		// Any other unit falls back to whole seconds, e.g. 1500 ms gives "PT1S".
		return "PT" + (millis / 1000) + "S";
	}

	/**
	 * Parse xml duration string (minus sign is not handled)
	 *
	 * @param s time duration in ISO8601 format (e.g. PT5M)
	 * @return timestep for time duration (e.g. PT5M -> 5 minutes timestep)
	 */
	public static TimeStep parseXSDuration(String s) {
		// Reads digits into the value of the current unit and closes a unit at each unit letter.
		// E.g. "PT5M": 'P' is skipped, 'T' sets tPassed, '5' gives value 5, 'M' after 'T' gives
		// MINUTE, so one unit and a 5-minute step.
		final char[] cc = s.toCharArray();
		int unitCount = 0;
		TimeUnit[] units = new TimeUnit[6];
		int[] unitValues = new int[6];
		boolean tPassed = false;
		for (int i = 0; i < cc.length; i++) {
			final char c = cc[i];
			// Signs are skipped, so "-PT5M" parses as "PT5M".
			if (c == '-' || c == '+' || c == 'P')
				continue;
			if (c == 'T') tPassed = true;
			else if (Character.isDigit(c)) unitValues[unitCount] = (unitValues[unitCount] * 10) + Character.getNumericValue(c);
			else {
				// Any other character, such as the '.' in "PT1.5S", gives NONE and an
				// IllegalArgumentException.
				final TimeUnit unit = getTimeUnit(cc[i], tPassed);
				if (unit == TimeUnit.NONE)
					throw new IllegalArgumentException("Duration string " + s + " contains illegal values: " + cc[i]);
				units[unitCount++] = unit;
			}
		}
		// One unit keeps its calendar meaning, e.g. one month stays a month step in GMT.
		if (unitCount == 1) return TimeStepUtils.createEquidistant(TimeSpan.getInstance(units[0], unitValues[0]), GMT);
		long millis = 0;
		// Several units are added up as fixed milliseconds using each unit's longest length, e.g.
		// "P1DT2H" adds DAY's maximum once and HOUR's maximum twice. Digits with no unit letter
		// after them are ignored, so "PT5" gives 0 ms.
		for (int i = 0; i < unitCount; i++)
			millis += units[i].getMaximumMillis() * unitValues[i]; // approximation
		return SimpleEquidistantTimeStep.getInstance(millis);
	}

	private static TimeUnit getTimeUnit(char c, boolean tPassed) {
		switch (c) {
			case 'S':
			case 's':
				return TimeUnit.SECOND;
			case 'm':
				return TimeUnit.MINUTE;
			case 'M':
				// Uppercase 'M' is a month before 'T' and a minute after it; lowercase 'm' is
				// always a minute.
				return tPassed ? TimeUnit.MINUTE : TimeUnit.MONTH;
			case 'H':
			case 'h':
				return TimeUnit.HOUR;
			case 'D':
				return TimeUnit.DAY;
			case 'Y':
				return TimeUnit.YEAR;
			default:
				return TimeUnit.NONE;
		}
	}


	/**
	 * Shared formats, cloned before each use because a SimpleDateFormat keeps state while parsing
	 * and formatting.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final SimpleDateFormat dateTimeMilliFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");


	/**
	 * Brings an xs:dateTime into the form the 'Z' pattern letter reads. A date-only text
	 * "yyyy-MM-dd" (10 characters) gets midnight UTC, and a 19-character "yyyy-MM-ddTHH:mm:ss"
	 * gets +0000.
	 */
	private static String reformatDateTimeString(String dt) {
		final int PARSING_DATE_LENGTH = "yyyy-MM-dd".length();
		final int PARSING_DATETIMEUTC_LENGTH = "yyyy-MM-ddTHH:mm:ss".length();
		if (dt.length() == PARSING_DATE_LENGTH)
			return dt + "T00:00:00+0000"; /* when only date is given time 00:00:00 utc is assumed */
		else if (dt.length() == PARSING_DATETIMEUTC_LENGTH)
			return dt + "+0000"; // utc is assumed if no time zone is given
		else if (dt.charAt(dt.length() - 1) == 'Z')
			return dt.substring(0, dt.length() - 1) + "+0000"; /* change Z to +0000 */
		else {
			// java's SimpleDateFormat expects a timezone value without ':' after the +-, so we remove that ':'
			int zoneIndex = dt.indexOf(':', PARSING_DATETIMEUTC_LENGTH);
			// The first ':' at or after index 19 is in the zone, so "...:ss+01:00" becomes
			// "...:ss+0100"; texts already without one are left as they are.
			if (zoneIndex > 0) {
				dt = dt.substring(0, zoneIndex) + dt.substring(zoneIndex + 1, dt.length());
			}
			return dt;
		}
	}

	/**
	 * Returns epoch milliseconds. The text is normalised first, then parsed with or without a
	 * millisecond part; the result is expected to have a character at index 19.
	 */
	public static long parseDateTimeString(String dt) throws ParseException {
		if (dt == null || dt.isEmpty())
			throw new ParseException("Error parsing datetime: empty string", 0);
		dt = reformatDateTimeString(dt);
		// Index 19 follows the seconds; a '.' there means milliseconds follow, as in
		// "...:ss.SSS+0000".
		final boolean hasMilli = dt.charAt("yyyy-MM-ddTHH:mm:ss".length()) == '.';
		final SimpleDateFormat format = (SimpleDateFormat) (hasMilli ? dateTimeMilliFormat : dateTimeFormat).clone();
		final Date date = format.parse(dt);
		return date.getTime();
	}

	public static String formatDateTime(final long time, final TimeZone timeZone) {
		// The extreme long values stand for unbounded times and get a fixed placeholder instead of
		// a formatted date.
		if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
			return "0000-00-00T00:00:00+00:00";
		// A copy of the shared dateTimeFormat gets the time zone, so the shared one is left as it is.
		final SimpleDateFormat format = (SimpleDateFormat) dateTimeFormat.clone();
		format.setTimeZone(timeZone);
		final String dateTimeString = format.format(new Date(time));
		// 22 is the length up to the zone hours, so ':' is inserted between zone hours and
		// minutes, e.g. "+0100" becomes "+01:00".
		final int length = "yyyy-MM-ddTHH:mm:ss+00".length();
		return dateTimeString.substring(0, length) + ":" + dateTimeString.substring(length, dateTimeString.length());
	}


	/** The JDK internal XML implementations, as the static block of this class pins them. */
	public static void setFactoryProperties() {
	}
}
