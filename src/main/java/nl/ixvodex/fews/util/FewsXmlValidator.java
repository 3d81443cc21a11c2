/*
 * Validates XML text against the XSD named in the text's own schema location, and picks the
 * classpath folder from the file name's prefix. Validators are pooled per schema file name in a
 * shared cache. Each validate call takes one out, or builds one from the schema, uses it, and puts
 * it back in a finally block. Parse errors become FewsException messages that include the resource
 * name, line and column.
 */
package nl.ixvodex.fews.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.util.Cache;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.XmlUtils;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class FewsXmlValidator {
	private static final Cache<String, Validator> validatorsPool = new Cache<>();
	private static ClasspathSchemaFactory fewsSchemaFactory = new ClasspathSchemaFactory(FewsXmlValidator.class, "/");
	private static ClasspathSchemaFactory piSchemaFactory = new ClasspathSchemaFactory(FewsXmlValidator.class, "/pi-schemas/");

	private FewsXmlValidator() {
	}

	public static void validate(final String resource, final String xmlText) throws FewsException {
		final String schemaLocationString = XmlUtils.getSchemaLocationString(xmlText);
		if (schemaLocationString == null) throw new FewsException("Can not find schema location string, for configuration: " + resource);
		// The file name is cut from this string, so anything that does not end in an XSD is
		// refused before any schema lookup.
		if (!schemaLocationString.endsWith(".xsd")) throw new FewsException("Schema location string schould end with .xsd, configuration: " + resource + ' ' + schemaLocationString);
		final String schemaFileName = XmlUtils.getSchemaFileName(schemaLocationString);
		Validator validator;
		try {
			validator = getValidator(schemaFileName);
		} catch (final SAXException e) {
			throw new FewsException(e);
		}
		try {
			final StreamSource source = new StreamSource(new StringReader(xmlText), resource);
			try {
				validator.validate(source);
			} catch (final SAXParseException e) {
				String msg = "Xml file " + resource + " is not valid\n" + ExceptionUtils.getMessage(e) + '\n' + "line number = " + e.getLineNumber();
				// SAX reports -1 when the column is unknown, so the column line is left out in
				// that case.
				if (e.getColumnNumber() != -1) msg += "\ncolumn number = " + e.getColumnNumber();
				throw new FewsException(msg);
			} catch (final IOException e) {
				throw new FewsException(e);
			} catch (final SAXException e) {
				throw new FewsException(e);
			}
		} finally {
			// The validator goes back into the pool even after a failed validation, and
			// getValidator resets it before reuse.
			validatorsPool.cache(schemaFileName, validator);
		}
	}

	private static Validator getValidator(final String schemaFileName) throws SAXException {
		// Removing rather than reading keeps the validator out of the pool while this caller uses
		// it.
		Validator res = validatorsPool.remove(schemaFileName);
		if (res != null) {
			res.reset();
			return res;
		}
		Schema schema = getSchema(schemaFileName);
		return schema.newValidator();
	}

	private static Schema getSchema(final String schemaFileName) throws SAXException {
		// A name such as "pi_timeseries.xsd" resolves under /pi-schemas/, and any other name
		// resolves under the classpath root.
		if (schemaFileName.startsWith("pi_")) return piSchemaFactory.getSchema(schemaFileName);
		else return fewsSchemaFactory.getSchema(schemaFileName);
	}
}
