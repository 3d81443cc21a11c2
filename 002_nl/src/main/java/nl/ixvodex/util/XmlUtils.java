/*
 * Static helpers for XML work: finding the schema location in the first bytes or text of a
 * document, building schemas and pooled validators, SAX and StAX reading and writing, and
 * converting between millisecond times and xs:dateTime or xs:duration strings. Schema, SAX, StAX
 * input and StAX output factories are created lazily per thread and kept in ThreadLocalCache
 * instances, so later calls on the same thread reuse them. The file extension of the system id
 * decides between the Fast Infoset binary path and plain text XML; text parsing goes through a
 * LineReader so parse errors can report their line. The two SimpleDateFormat fields are shared by
 * all threads, so every use locks on the instance.
 */
package nl.ixvodex.util;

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

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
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

/**
 * Only static members; the private constructor prevents instantiation.
 */
@SuppressWarnings("ClassWithTooManyMethods")
public final class XmlUtils {
	/**
	 * Shared pattern for xs:dateTime without fractional seconds, used after reformatDateTimeString
	 * has turned the zone into the +hhmm form that "Z" accepts; SimpleDateFormat keeps mutable
	 * state, so each use synchronizes on this instance.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Same as above but with three millisecond digits; parseDateTimeString picks it when a '.'
	 * follows the seconds.
	 */
	private static final SimpleDateFormat dateTimeMilliFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * Resolved once at class load; it holds null when the Fast Infoset parser class cannot be
	 * loaded.
	 */
	private static final Supplier<XMLReader, ReflectiveOperationException> FAST_INFOSET_READER_FACTORY = createDefaultFastInfosetReaderFactory();
	/**
	 * Each cache below holds one factory per thread, filled on the first request from that thread
	 * and stored with MemorySizeUtils.OBJECT_HEADER_SIZE as its size.
	 */
	private static final ThreadLocalCache<javax.xml.validation.SchemaFactory> SCHEMA_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLOutputFactory> FAST_INFOSET_OUTPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLOutputFactory> OUTPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLInputFactory> FAST_INFOSET_INPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<XMLInputFactory> INPUT_FACTORY_CACHE = new ThreadLocalCache<>();
	private static final ThreadLocalCache<SAXParserFactory> PARSER_FACTORY_CACHE = new ThreadLocalCache<>();

	static {
		// on Oracle JVMs the JDK-internal XML implementations are selected through system properties
		if (SystemUtils.ORACLE_JVM) {
			// Setting these properties makes the standard JAXP and StAX newInstance lookups
			// anywhere in the JVM choose the JDK-internal implementations; the static block runs
			// before any factory getter in this class.
			System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
			System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
			System.setProperty("javax.xml.stream.XMLOutputFactory", "com.sun.xml.internal.stream.XMLOutputFactoryImpl");
			System.setProperty("javax.xml.stream.XMLInputFactory", "com.sun.xml.internal.stream.XMLInputFactoryImpl");
		}
	}

	/**
	 * Not instantiable.
	 */
	private XmlUtils() {
	}

	/**
	 * Advances the reader until it rests on a start element whose local name differs from
	 * localName, or until the stream has no more events. If the reader is already on such an
	 * element, it returns without moving. Start elements named localName are passed over like any
	 * other event, so nested elements with that name are skipped as well.
	 */
	public static void skip(final String localName, final XMLStreamReader reader) throws XMLStreamException {
		while (true) {
			if (reader.isStartElement() && !TextUtils.equals(reader.getLocalName(), localName)) {
				return;
			}
			if (!reader.hasNext()) {
				break;
			}
			reader.next();
		}
	}

	/**
	 * Takes the last word of the schemaLocation value, because getSchemaFileName scans back only
	 * to whitespace or a slash, and lowercases its first letter; returns null when no location
	 * string is found.
	 */
	public static String getSchemaName(final String fileContents) {
		final String schemaURLs = getSchemaLocationString(fileContents);
		return schemaURLs == null ? null : getSchemaFileName(schemaURLs);
	}

	/**
	 * Looks at up to the first 1000 bytes and resets the stream, so the caller still reads from
	 * the original position; this needs mark support. The result is true only when the bytes begin
	 * with that element literally, with nothing such as an XML declaration in front of it.
	 */
	public static boolean fileIsIsoCompliantXmlFile(final InputStream inputStream) throws IOException {
		if (!inputStream.markSupported()) {
			throw new IllegalArgumentException("!inputStream.markSupported()");
		}
		inputStream.mark(1000);
		try {
			final byte[] bytes = new byte[1000];
			// n is the number of bytes actually read, which is below 1000 for short streams; only
			// those bytes are decoded.
			final int n = IOUtils.tryReadFully(inputStream, bytes, 0, bytes.length);
			//IMPROVE try to fix this beter
			return (new String(bytes, 0, n, IOUtils.ASCII_CHARSET)).startsWith("<gmd:MD_Metadata");
		} finally {
			inputStream.reset();
		}
	}

	/**
	 * Same peek-and-reset as above, so a schemaLocation attribute that starts beyond the first
	 * 1000 bytes is not found and the result is null.
	 */
	public static String getSchemaName(final InputStream inputStream) throws IOException {
		if (!inputStream.markSupported()) {
			throw new IllegalArgumentException("!inputStream.markSupported()");
		}
		inputStream.mark(1000);
		try {
			final byte[] bytes = new byte[1000];
			final int n = IOUtils.tryReadFully(inputStream, bytes, 0, bytes.length);
			return getSchemaName(new String(bytes, 0, n, IOUtils.ASCII_CHARSET));
		} finally {
			inputStream.reset();
		}
	}

	/**
	 * Finds the first occurrence of the text xsi:schemaLocation anywhere, comments included, and
	 * returns what lies between the next two double quotes; for xsi:schemaLocation="ns a.xsd" the
	 * result is "ns a.xsd". Returns null when the text or either quote is missing. A single-quoted
	 * value is not recognized as such, because only double quotes are searched for.
	 */
	public static String getSchemaLocationString(final String fileContents) {
		final int i = fileContents.indexOf("xsi:schemaLocation");
		if (i == -1) {
			return null;
		}
		final int j = fileContents.indexOf('\"', i + 1);
		if (j == -1) {
			return null;
		}
		final int k = fileContents.indexOf('\"', j + 1);
		if (k == -1) {
			return null;
		}
		if (k == j + 1) {
			return ""; // actually empty quote denotes a schemaless file
		}
		return fileContents.substring(j + 1, k);
	}

	/**
	 * Pairs the words of the location string as namespace to schema location; the LinkedHashMap
	 * keeps the order of the document, and its capacity is half the word count.
	 */
	public static Map<String, String> getSchemaUrls(final String fileContents) {
		final String[] strings = TextUtils.splitToWords(getSchemaLocationString(fileContents));
		final LinkedHashMap<String, String> result = new LinkedHashMap<>(strings.length / 2);
		for (int i = 0; i < strings.length; i += 2) {
			result.put(strings[i], strings[i + 1]);
		}
		return result;
	}

	/**
	 * Tries to extract file name from <code>fileNameOrURL</code>, which is assumed to end with ".xsd".
	 */
	public static String getSchemaFileName(final String fileNameOrURL) {
		int start = fileNameOrURL.length() - ".xsd".length() - 1;
		while (start != 0) {
			final char currentChar = fileNameOrURL.charAt(start - 1);
			if (Character.isWhitespace(currentChar) || currentChar == '/' || currentChar == '\\') {
				break;
			}
			--start;
		}
		final String fileName = fileNameOrURL.substring(start);
		// The lowercased name is the key used by validate for the validator pool and for
		// SchemaFactory.getSchema.
		final char firstChar = fileName.charAt(0);
		if (Character.isLowerCase(firstChar)) {
			return fileName;
		}
		return TextUtils.toLowerCase(firstChar) + fileName.substring(1);
	}

	/**
	 * JAXP SchemaFactory instances are not thread-safe, so each thread gets its own W3C XML Schema
	 * factory.
	 */
	private static javax.xml.validation.SchemaFactory getThreadLocalSchemaFactory() {
		final javax.xml.validation.SchemaFactory cachedInstance = SCHEMA_FACTORY_CACHE.get();
		if (cachedInstance != null) {
			return cachedInstance;
		}
		final javax.xml.validation.SchemaFactory newInstance = javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		SCHEMA_FACTORY_CACHE.set(newInstance, MemorySizeUtils.OBJECT_HEADER_SIZE);
		return newInstance;
	}

	/**
	 * Each newSchema overload hands its argument unchanged to the thread's schema factory.
	 */
	public static Schema newSchema(final Source source) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(source);
	}

	public static Schema newSchema(final File schemaFile) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schemaFile);
	}

	public static Schema newSchema(final URL schemaURL) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schemaURL);
	}

	public static Schema newSchema(final Source[] schemas) throws SAXException {
		return getThreadLocalSchemaFactory().newSchema(schemas);
	}

	/**
	 * Builds a new SAX reader from the thread's cached factory on each call. When a
	 * SAXParseException is thrown, its line number is copied into the LineReader before the
	 * exception is rethrown, so code that reads the reader's line number afterwards sees the
	 * failing line. The public id is passed on so the parser's locator and errors carry it.
	 */
	public static void parse(final LineReader reader, final String publicId, final ContentHandler contentHandler) throws SAXException, IOException {
		final XMLReader parser;
		try {
			parser = getParserFactory().newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e); // Should never happen.
		}
		parser.setContentHandler(contentHandler);
		final InputSource inputSource = new InputSource(reader);
		inputSource.setPublicId(publicId);
		try {
			parser.parse(inputSource);
		} catch (SAXParseException e) {
			reader.setLineNumber(e.getLineNumber());
			throw e;
		}
	}

	/**
	 * Configured once per thread: namespace aware, with external general and external parameter
	 * entities turned off. Failing to set either of those is fatal. External DTD loading is turned
	 * off only where the implementation supports that feature.
	 */
	private static SAXParserFactory getParserFactory() {
		final SAXParserFactory cachedFactory = PARSER_FACTORY_CACHE.get();
		if (cachedFactory != null) {
			return cachedFactory;
		}
		final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			throw new RuntimeException(e);
		}
		trySetParserFeature(saxParserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		PARSER_FACTORY_CACHE.set(saxParserFactory, MemorySizeUtils.OBJECT_HEADER_SIZE);
		return saxParserFactory;
	}

	/**
	 * Ignoring the failure lets a feature of one specific parser be requested on any SAX
	 * implementation.
	 */
	private static void trySetParserFeature(final SAXParserFactory factory, final String feature, final boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException | SAXException e) {
			// feature not available on this parser implementation
		}
	}

	/**
	 * The stream is closed by try-with-resources. The file name serves as system id, so names
	 * ending in .fi or .finf take the Fast Infoset branch.
	 */
	public static void parse(final File file, final ContentHandler contentHandler) throws SAXException, IOException {
		try (InputStream inputStream = FileUtils.newBufferedInputStream(file)) {
			parse(inputStream, file.getName(), contentHandler);
		}
	}

	public static boolean isFastInfoset(final File file) {
		return isFastInfoset(file.getPath());
	}


	/**
	 * Decided by extension alone, ignoring case: "data.FI" and "data.finf" are true, "data.xml" is
	 * false. The contents are never inspected.
	 */
	public static boolean isFastInfoset(final String path) {
		final String extension = FileUtils.getFileExt(path);
		return  "finf".equalsIgnoreCase(extension) ||"fi".equalsIgnoreCase(extension);
	}

	/**
	 * The Fast Infoset branch makes a new reader per call, and reflection failures are wrapped in
	 * IOException. Any other input is decoded by AutoCharsetStreamReader, given the platform
	 * default charset, and wrapped in a LineReader named by systemId, so the LineReader overload
	 * can record the line of a parse error.
	 */
	public static void parse(final InputStream inputStream, final String systemId, final ContentHandler contentHandler) throws IOException, SAXException {
		if (isFastInfoset(systemId)) {
			final XMLReader fastInfosetReader;
			try {
				fastInfosetReader = FAST_INFOSET_READER_FACTORY.get();
			} catch (Exception e) {
				throw new IOException(e);
			}
			fastInfosetReader.setContentHandler(contentHandler);
			final InputSource inputSource = new InputSource(inputStream);
			inputSource.setPublicId(systemId);
			fastInfosetReader.parse(inputSource);
		} else {
			parse(new LineReader(new AutoCharsetStreamReader(inputStream, Charset.defaultCharset()), systemId), systemId, contentHandler);
		}
	}

	/**
	 * Replays the StAX events as SAX calls. Any failure becomes a SAXException whose message ends
	 * with the bridge name on its own line, so the source can be identified.
	 */
	public static void parse(final XMLStreamReader xmlStreamReader, final String bridgeName, final ContentHandler contentHandler) throws SAXException {
		try {
			new XMLStreamReaderToContentHandler(xmlStreamReader, contentHandler, false, false).bridge();
		} catch (Exception e) {
			throw new SAXException(e.getMessage() + '\n' + bridgeName, e);
		}
	}

	/**
	 * bridgeName is both the system id and the extension test that chooses the Fast Infoset or the
	 * text input factory.
	 */
	public static XMLStreamReader createStreamReader(final InputStream inputStream, final String bridgeName) throws XMLStreamException {
		return getInputFactory(bridgeName).createXMLStreamReader(bridgeName, inputStream);
	}

	private static XMLInputFactory getInputFactory(final String systemId) {
		return isFastInfoset(systemId) ? getFastInfosetInputFactory() : getInputFactory();
	}

	public static XMLStreamReader createStreamReader(final Reader reader, final String bridgeName) throws XMLStreamException {
		return getInputFactory(bridgeName).createXMLStreamReader(bridgeName, reader);
	}

	/**
	 * Wraps the writer so that nested elements are indented four spaces per level.
	 */
	public static XMLStreamWriter createIndenter(final XMLStreamWriter xmlStreamWriter) {
		final IndentingXMLStreamWriter indentingXMLStreamWriter = new IndentingXMLStreamWriter(xmlStreamWriter);
		indentingXMLStreamWriter.setIndentStep("    "); // Option not implemented on XML stream writer.
		return indentingXMLStreamWriter;
	}

	/**
	 * Sends SAX events into a StAX writer, the reverse of parse(XMLStreamReader, ...).
	 */
	public static ContentHandler asContentHandler(final XMLStreamWriter xmlStreamWriter) {
		return new ContentHandlerToXMLStreamWriter(xmlStreamWriter);
	}

	/**
	 * Text output is indented and always declares UTF-8 in its start document. Fast Infoset
	 * writers are returned without either wrapper.
	 */
	public static XMLStreamWriter createStreamWriter(final Writer writer, final String systemId) throws XMLStreamException {
		final Result result = new StreamResult(writer);
		result.setSystemId(systemId);
		if (isFastInfoset(systemId)) {
			return getFastInfosetOutputFactory().createXMLStreamWriter(result);
		} else {
			return forceCharset(createIndenter(getOutputFactory().createXMLStreamWriter(result)), IOUtils.UTF8_CHARSET);
		}
	}

	/**
	 * Every writeStartDocument overload is rerouted to the (encoding, version) form with the given
	 * charset's name, so an encoding passed by the caller is discarded. The no-argument form
	 * passes a null version.
	 */
	public static XMLStreamWriter forceCharset(final XMLStreamWriter streamWriter, final Charset charset) {
		return new XmlStreamWrapper(streamWriter) {
			@Override public void writeStartDocument() throws XMLStreamException {
				super.writeStartDocument(charset.name(), null);
			}

			@Override public void writeStartDocument(final String version) throws XMLStreamException {
				super.writeStartDocument(charset.name(), version);
			}

			@Override public void writeStartDocument(final String encoding, final String version) throws XMLStreamException {
				super.writeStartDocument(charset.name(), version);
			}
		};
	}

	/**
	 * Holds back each start element and its attributes until the next event shows whether the
	 * element has content. If that event is writeEndElement, a single empty element such as <x/>
	 * is written instead of <x></x>. At most one element is pending at any time, and any other
	 * event flushes it first as a real start tag. Attributes are kept in four parallel lists that
	 * share one index per attribute.
	 */
	public static XMLStreamWriter createAutoEmptyElementDetector(final XMLStreamWriter streamWriter) {
		return new XmlStreamWrapper(streamWriter) {
			// While elementPending is true, prefix, localName and namespaceURI describe the held
			// element. A null namespaceURI means it came from the local-name-only overload; a null
			// prefix with a namespace means the two-argument overload.
			boolean elementPending = false;
			String prefix = null;
			String localName = null;
			String namespaceURI = null;
			List<String> attributePrefixes = new ArrayList<>();
			List<String> attributeNameSpaces = new ArrayList<>();
			List<String> attributeNames = new ArrayList<>();
			List<String> attributeValues = new ArrayList<>();

			@Override
			public void writeStartElement(final String localName) throws XMLStreamException {
				// The held element is the parent of the new one, so it must be written as a real
				// start tag before the new one is held.
				if (elementPending) {
					writeStartElement();
				}
				this.prefix = null;
				this.localName = localName;
				namespaceURI = null;
				elementPending = true;
			}

			@Override
			public void writeStartElement(final String namespaceURI, final String localName) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				this.prefix = null;
				this.localName = localName;
				this.namespaceURI = namespaceURI;
				elementPending = true;
			}

			@Override
			public void writeStartElement(final String prefix, final String localName, final String namespaceURI) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				this.prefix = prefix;
				this.localName = localName;
				this.namespaceURI = namespaceURI;
				elementPending = true;
			}

			// Empty elements are not held, because they need no detection, but they still force
			// the pending parent out first.
			@Override
			public void writeEmptyElement(final String namespaceURI, final String localName) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeEmptyElement(namespaceURI, localName);
			}

			@Override
			public void writeEmptyElement(final String prefix, final String localName, final String namespaceURI) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeEmptyElement(prefix, localName, namespaceURI);
			}

			@Override
			public void writeEmptyElement(final String localName) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeEmptyElement(localName);
			}

			// Uses the overload that matches how the start was recorded. Attributes follow
			// writeEmptyElement because StAX attaches attributes to the most recently written
			// start or empty element.
			@Override
			public void writeEndElement() throws XMLStreamException {
				if (elementPending) {
					if (namespaceURI == null) {
						super.writeEmptyElement(localName);
					} else if (prefix == null) {
						super.writeEmptyElement(namespaceURI, localName);
					} else {
						super.writeEmptyElement(prefix, localName, namespaceURI);
					}
					writeAttributes();
					elementPending = false;
				} else {
					super.writeEndElement();
				}
			}

			// Writes every held attribute through the four-argument form, with "" where no prefix
			// or namespace was given, then clears the lists for the next element.
			private void writeAttributes() throws XMLStreamException {
				final int nAttributes = attributeNames.size();
				for (int i = 0; i < nAttributes; i++) {
					super.writeAttribute(attributePrefixes.get(i), attributeNameSpaces.get(i), attributeNames.get(i), attributeValues.get(i));
				}
				attributePrefixes.clear();
				attributeNameSpaces.clear();
				attributeNames.clear();
				attributeValues.clear();
			}

			// While an element is held, attributes are stored for the flush; once it has been
			// flushed, for example by a namespace declaration, they pass straight through.
			@Override
			public void writeAttribute(final String localName, final String value) throws XMLStreamException {
				if (elementPending) {
					attributePrefixes.add("");
					attributeNameSpaces.add("");
					attributeNames.add(localName);
					attributeValues.add(value);
				} else {
					super.writeAttribute(localName, value);
				}
			}

			@Override
			public void  writeAttribute(final String prefix, final String namespaceURI, final String localName, final String value) throws XMLStreamException {
				if (elementPending) {
					attributePrefixes.add(prefix);
					attributeNameSpaces.add(namespaceURI);
					attributeNames.add(localName);
					attributeValues.add(value);
				} else {
					super.writeAttribute(prefix, namespaceURI, localName, value);
				}
			}

			@Override
			public void  writeAttribute(final String namespaceURI, final String localName, final String value) throws XMLStreamException {
				if (elementPending) {
					attributePrefixes.add("");
					attributeNameSpaces.add(namespaceURI);
					attributeNames.add(localName);
					attributeValues.add(value);
				} else {
					super.writeAttribute(namespaceURI, localName, value);
				}
			}

			// A namespace declaration forces the start tag out, so an element that declares a
			// namespace is never collapsed: its end is written as a separate end tag even if it
			// has no content.
			@Override
			public void writeNamespace(final String prefix, final String namespaceURI) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeNamespace(prefix, namespaceURI);
			}

			@Override
			public void writeDefaultNamespace(final String namespaceURI) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeDefaultNamespace(namespaceURI);
			}

			@Override
			public void writeComment(final String data) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeComment(data);
			}

			@Override
			public void writeProcessingInstruction(final String target) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeProcessingInstruction(target);
			}

			@Override
			public void writeProcessingInstruction(final String target, final String data) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeProcessingInstruction(target, data);
			}

			@Override
			public void writeCData(final String data) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeCData(data);
			}

			@Override
			public void writeCharacters(final String text) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeCharacters(text);
			}

			@Override
			public void writeCharacters(final char[] text, final int start, final int len) throws XMLStreamException {
				if (elementPending) {
					writeStartElement();
				}
				super.writeCharacters(text, start, len);
			}

			// Flushes the held element with the same overload choice as writeEndElement, then
			// writes its attributes and ends the pending state.
			private void writeStartElement() throws XMLStreamException {
				if (namespaceURI == null) {
					super.writeStartElement(localName);
				} else if (prefix == null) {
					super.writeStartElement(namespaceURI, localName);
				} else {
					super.writeStartElement(prefix, localName, namespaceURI);
				}
				writeAttributes();
				elementPending = false;
			}
		};
	}

	/**
	 * Loads the JDK-internal Fast Infoset parser on Oracle JVMs and the standalone one otherwise.
	 * The class is loaded once, and the returned supplier makes a new instance through the
	 * no-argument constructor on each call. Returns null when the class is absent.
	 */
	private static Supplier<XMLReader, ReflectiveOperationException> createDefaultFastInfosetReaderFactory() {
		final String readerClassName;
		if (SystemUtils.ORACLE_JVM) {
			readerClassName = "com.sun.xml.internal.fastinfoset.sax.SAXDocumentParser";
		} else {
			readerClassName = "com.sun.xml.fastinfoset.sax.SAXDocumentParser";
		}
		final Class<?> readerClass;
		try {
			readerClass = Class.forName(readerClassName);
		} catch (ClassNotFoundException e) {
			return null;
		}
		return () -> (XMLReader) readerClass.newInstance();
	}

	/**
	 * Per-thread StAX input factory with support for external entities switched off.
	 */
	private static XMLInputFactory getInputFactory() {
		final XMLInputFactory factory = INPUT_FACTORY_CACHE.get();
		if (factory != null) {
			return factory;
		}
		final XMLInputFactory newFactory;
		if (SystemUtils.ORACLE_JVM) {
			newFactory = (XMLInputFactory) newOracleInternalFactory("com.sun.xml.internal.stream.XMLInputFactoryImpl");
		} else {
			newFactory = XMLInputFactory.newFactory();
		}
		newFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		INPUT_FACTORY_CACHE.set(newFactory, MemorySizeUtils.OBJECT_HEADER_SIZE);
		return newFactory;
	}

	/**
	 * Per-thread StAX output factory, from the JDK-internal class on Oracle JVMs and otherwise
	 * from the standard lookup.
	 */
	private static XMLOutputFactory getOutputFactory() {
		final XMLOutputFactory factory = OUTPUT_FACTORY_CACHE.get();
		if (factory != null) {
			return factory;
		}
		final XMLOutputFactory newFactory;
		if (SystemUtils.ORACLE_JVM) {
			newFactory = (XMLOutputFactory) newOracleInternalFactory("com.sun.xml.internal.stream.XMLOutputFactoryImpl");
		} else {
			newFactory = XMLOutputFactory.newFactory();
		}
		OUTPUT_FACTORY_CACHE.set(newFactory, MemorySizeUtils.OBJECT_HEADER_SIZE);
		return newFactory;
	}

	/**
	 * Outside Oracle JVMs the standalone Fast Infoset factory is looked up by its factory id
	 * through the system class loader.
	 */
	private static XMLInputFactory getFastInfosetInputFactory() {
		final XMLInputFactory cachedFactory = FAST_INFOSET_INPUT_FACTORY_CACHE.get();
		if (cachedFactory != null) {
			return  cachedFactory;
		}
		final XMLInputFactory newFactory;
		if (SystemUtils.ORACLE_JVM) {
			newFactory = (XMLInputFactory) newOracleInternalFactory("com.sun.xml.internal.fastinfoset.stax.factory.StAXInputFactory");
		} else {
			newFactory = XMLInputFactory.newFactory("com.sun.xml.fastinfoset.stax.factory.StAXInputFactory", ClassLoader.getSystemClassLoader());
		}
		FAST_INFOSET_INPUT_FACTORY_CACHE.set(newFactory, MemorySizeUtils.OBJECT_HEADER_SIZE);
		return newFactory;
	}

	/**
	 * The stream variant passes UTF-8 to the factory, matching the declaration that forceCharset
	 * writes.
	 */
	public static XMLStreamWriter createStreamWriter(final OutputStream outputStream, final String systemId) throws XMLStreamException {
		if (isFastInfoset(systemId)) {
			return getFastInfosetOutputFactory().createXMLStreamWriter(outputStream, "UTF-8");
		} else {
			return forceCharset(createIndenter(getOutputFactory().createXMLStreamWriter(outputStream, "UTF-8")), IOUtils.UTF8_CHARSET);	// TODO: Why UTF-8?
		}
	}

	/**
	 * Returns the thread's cached factory if there is one; otherwise it creates one from the
	 * JDK-internal class on Oracle JVMs or the standalone class elsewhere.
	 */
	private static XMLOutputFactory getFastInfosetOutputFactory() {
		final XMLOutputFactory cachedFactory = FAST_INFOSET_OUTPUT_FACTORY_CACHE.get();
		if (cachedFactory != null) {
			return  cachedFactory;
		}
		final XMLOutputFactory newFactory;
		if (SystemUtils.ORACLE_JVM) {
			newFactory = (XMLOutputFactory) newOracleInternalFactory("com.sun.xml.internal.fastinfoset.stax.factory.StAXOutputFactory");
		} else {
			newFactory = XMLOutputFactory.newFactory("com.sun.xml.fastinfoset.stax.factory.StAXOutputFactory", ClassLoader.getSystemClassLoader());
		}
		return newFactory;
	}

	/**
	 * The argument serves both as the property key and as its default, so the named class is
	 * loaded unless a system property with that exact name gives another class. Any failure
	 * becomes an unchecked exception.
	 */
	private static Object newOracleInternalFactory(final String propertyName) {
		try {
			final String className = System.getProperty(propertyName, propertyName);
			return ClassLoader.getSystemClassLoader().loadClass(className).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a diagnostic suffix that starts with a space, such as " localname:item, line:12,
	 * column:5". Each part is added only when the reader can supply it. Exceptions from
	 * getLocalName, which throws on events without a name, and from the location calls are
	 * swallowed. Values of -1 mean unknown and are left out.
	 */
	public static String getXmlStreamReaderLocationInfo(final XMLStreamReader reader) {
		if (reader == null) {
			return " unknown location";
		}
		final StringBuilder builder = new StringBuilder(16);
		try {
			builder.append(" localname:" + reader.getLocalName());
		} catch (Exception e) {
		}
		try {
			final Location location = reader.getLocation();
			if (location != null) {
				if (location.getPublicId() != null) {
					builder.append(", publicId:" + location.getPublicId());
				}
				if (location.getLineNumber() != -1) {
					builder.append(", line:" + location.getLineNumber());
				}
				if (location.getColumnNumber() != -1) {
					builder.append(", column:" + location.getColumnNumber());
				}
				if (location.getCharacterOffset() != -1) {
					builder.append(", offset:" + location.getCharacterOffset());
				}
			}
		} catch (Exception e) {
		}
		return builder.toString();
	}

	/**
	 * Validators are keyed by schema file name and removed while in use, so a concurrent caller
	 * for the same schema finds no entry and builds its own.
	 */
	private static final Cache<String, Validator> VALIDATORS_POOL = new Cache<>();

	/**
	 * The validator is taken from the pool, or built from the program's own SchemaFactory type
	 * (not the javax one) when absent. It is returned in the finally block, so it is reused after
	 * both valid and invalid documents. It goes back into the pool only when its recorded size is
	 * nonzero. SAX setup errors are wrapped in a plain Exception.
	 */
	public static void validate(final String name, final String xmlContent, final SchemaFactory schemaFactory, final String schemaFileName) throws Exception {
		long validatorSize;
		final Validator validator;
		try {
			validatorSize = VALIDATORS_POOL.getMemorySize(schemaFileName);
			final Validator cachedValidator = VALIDATORS_POOL.remove(schemaFileName);
			if (cachedValidator != null) {
				validator = cachedValidator;
				// reset returns the reused validator to its original configuration before the next
				// document.
				validator.reset();
				if (validatorSize == 0) {
					validatorSize = VALIDATORS_POOL.getMemorySize(schemaFileName);
				}
			} else {
				final Schema schema = schemaFactory.getSchema(schemaFileName);
				validator = schema.newValidator();
				// The size is measured over the validator together with its schema, for the pool's
				// memory accounting.
				validatorSize = MemorySizeUtils.sizeOf(validator, schema);
			}
		} catch (SAXException e) {
			throw new Exception(e);
		}

		try {
			// name serves as the system id, so errors and relative references resolve against it.
			final StreamSource source = new StreamSource(new StringReader(xmlContent), name);
			try {
				validator.validate(source);
			} catch (SAXParseException ex) {
				String errorMessage =
												"Xml file " + name + " is not valid\n"
																				+ ExceptionUtils.getMessage(ex) + '\n'
																				+ "line number = " + ex.getLineNumber();
				if (ex.getColumnNumber() != -1) {
					errorMessage += "\ncolumn number = " + ex.getColumnNumber();
				}
				throw new Exception(errorMessage);

			} catch (IOException | SAXException e) {
				throw new Exception(e);
			}
		} finally {
			if (validatorSize != 0) {
				VALIDATORS_POOL.cache(schemaFileName, validator, validatorSize);
			}
		}
	}

	public static void validate(final String name, final String xmlContent, final SchemaFactory factory) throws Exception {
		final String schemaLocationString = getSchemaLocationString(xmlContent);
		if (schemaLocationString == null) {
			throw new Exception("Config.Error: Can not find schema location string, for configuration: " + name);
		}
		if (!schemaLocationString.endsWith(".xsd")) {
			throw new Exception("Config.Error: Schema location string should end with .xsd, configuration: " + name + ' ' + schemaLocationString);
		}
		validate(name, xmlContent, factory, getSchemaFileName(schemaLocationString));
	}

	/**
	 * @param millis duration in milliseconds.
	 * @return formatted xs:duration string.
	 */
	public static String formatXSDuration(final long millis) {
		// Divides by the millisecond length of the unit chosen by TimeUnit.getLargestUnit, so any
		// remainder is truncated. If HOUR is chosen for 7200000 ms, the result is "PT2H". Any unit
		// not listed below falls back to whole seconds, so 1500 ms gives "PT1S".
		final TimeUnit unit = TimeUnit.getLargestUnit(millis, TimeUnit.SECOND);
		final long number = millis / unit.getMillis();
		if (unit == TimeUnit.YEAR) {
			return "P" + number + 'Y';
		}
		if (unit == TimeUnit.MONTH) {
			return "P" + number + 'M';
		}
		if (unit == TimeUnit.DAY) {
			return "P" + number + 'D';
		}
		if (unit == TimeUnit.HOUR) {
			return "PT" + number + 'H';
		}
		if (unit == TimeUnit.MINUTE) {
			return "PT" + number + 'M';
		}
		if (unit == TimeUnit.SECOND) {
			return "PT" + number + 'S';
		}
		final long s = millis / 1000L;
		return "PT" + s + 'S';
	}

	/**
	 * Scans one character at a time. Signs and 'P' are ignored, and 'T' makes a later 'M' mean
	 * minutes. Digits build up the count of the current slot, and each unit letter closes that
	 * slot. A single unit gives a calendar-aware step in GMT, so "P1M" is one month. Several units
	 * are summed with each unit's maximum length, so "PT1H30M" is 1 hour plus 30 maximum minutes
	 * in milliseconds. A sign has no effect, and a '.' is rejected as an illegal unit.
	 */
	public static TimeStep parseXSDuration(final String xsDurationString) {
		final char[] chars = xsDurationString.toCharArray();
		int nUnits = 0;
		final TimeUnit[] units = new TimeUnit[6];
		final int[] counts = new int[6];
		boolean inTime = false;
		for (int i = 0; i < chars.length; i++) {
			final char currentChar = chars[i];
			if (currentChar == '-' || currentChar == '+' || currentChar == 'P') {
				// Do nothing.
			} else if (currentChar == 'T') {
				inTime = true;
			} else if (Character.isDigit(currentChar)) {
				// Character.getNumericValue gives the digit's value, for example 7 for '7', so
				// "30" builds 3 and then 30.
				counts[nUnits] = counts[nUnits] * 10 + Character.getNumericValue(currentChar);
			} else {
				final TimeUnit unit = getTimeUnit(chars[i], inTime);
				if (unit == TimeUnit.NONE) {
					throw new IllegalArgumentException("Duration string " + xsDurationString + " contains illegal values: " + chars[i]);
				}
				units[nUnits] = unit;
				nUnits++;
			}
		}
		if (nUnits == 1) {
			return TimeStepUtils.createEquidistant(TimeSpan.getInstance(units[0], counts[0]), TimeZoneUtils.GMT);
		} else {
			long millis = 0;
			for (int i = 0; i < nUnits; i++) {
				millis += units[i].getMaximumMillis() * counts[i];
			}
			return SimpleEquidistantTimeStep.getInstance(millis);
		}
	}

	/**
	 * Besides the xs:duration letters, lowercase 'm', 'h' and 's' are accepted. A lowercase 'm'
	 * means minutes whether or not it follows 'T'.
	 */
	private static TimeUnit getTimeUnit(final char unitSpecifier, final boolean inTime) {
		switch (unitSpecifier) {
			case 'Y':
				return TimeUnit.YEAR;
			case 'M':
				return inTime ? TimeUnit.MINUTE : TimeUnit.MONTH;
			case 'm':
				return TimeUnit.MINUTE;
			case 'D':
				return TimeUnit.DAY;
			case 'h':
			case 'H':
				return TimeUnit.HOUR;
			case 'S':
			case 's':
				return TimeUnit.SECOND;
		}
		return TimeUnit.NONE;
	}

	/**
	 * Turns the input into the shape the "Z" pattern parses. A date-only string of 10 characters
	 * gets "T00:00:00+0000". A 19-character date-time gets "+0000". A trailing 'Z' becomes
	 * "+0000". Otherwise the first colon at or after index 19 is removed, so an offset "+01:00"
	 * becomes "+0100", with or without milliseconds before it.
	 */
	private static String reformatDateTimeString(String dateTimeString) {
		final int minDateLength = "yyyy-MM-dd".length();
		if (dateTimeString.length() == minDateLength) {
			dateTimeString += "T00:00:00+0000";
		} else {
			final int minDateTimeLength = "yyyy-MM-ddTHH:mm:ss".length();
			if (dateTimeString.length() == minDateTimeLength) {
				dateTimeString += "+0000";
			} else {
				if (dateTimeString.charAt(dateTimeString.length() - 1) == 'Z') {
					dateTimeString = dateTimeString.substring(0, dateTimeString.length() - 1) + "+0000";
				} else {
					// Starting the search at index 19 passes over the colons of the time itself,
					// so only the colon in the offset is found.
					final int i = dateTimeString.indexOf(':', minDateTimeLength);
					if (i > 0) {
						dateTimeString = dateTimeString.substring(0, i) + dateTimeString.substring(i + 1, dateTimeString.length());
					}
				}
			}
		}
		return dateTimeString;
	}

	/**
	 * After reformatting, index 19 holds either '.' for a fractional part or the zone sign, and
	 * that character selects the pattern. Null or empty input is rejected with offset 0.
	 */
	public static long parseDateTimeString(final String dateTimeString) throws ParseException {
		if (dateTimeString == null || dateTimeString.isEmpty()) {
			throw new ParseException("Error parsing datetime: empty string", 0);
		}
		final String reformattedDateTimeString = reformatDateTimeString(dateTimeString);
		if (reformattedDateTimeString.charAt("yyyy-MM-ddTHH:mm:ss".length()) == '.') {
			synchronized (dateTimeMilliFormat) {
				return dateTimeMilliFormat.parse(reformattedDateTimeString).getTime();
			}
		} else {
			synchronized (dateTimeFormat) {
				return dateTimeFormat.parse(reformattedDateTimeString).getTime();
			}
		}
	}

	/**
	 * Long.MIN_VALUE and Long.MAX_VALUE are treated as markers and get a fixed zero placeholder.
	 * Otherwise the shared format is set to the requested zone under its lock. A colon is then
	 * inserted after the 22nd character, turning an offset "+0100" into "+01:00" as xs:dateTime
	 * writes it.
	 */
	public static String formatDateTime(final long time, final TimeZone timeZone) {
		if (time == Long.MIN_VALUE || time == Long.MAX_VALUE) {
			return "0000-00-00T00:00:00+00:00";
		} else {
			final String formattedDateTime;
			synchronized (dateTimeFormat) {
				dateTimeFormat.setTimeZone(timeZone);
				formattedDateTime = dateTimeFormat.format(new Date(time));
			}
			final int endOfFirstSixDigits = "yyyy-MM-ddTHH:mm:ss+00".length();
			return formattedDateTime.substring(0, endOfFirstSixDigits) + ':' + formattedDateTime.substring(endOfFirstSixDigits, formattedDateTime.length());
		}
	}
}
