/*
 * Checks an XML string against the XSD named in its own schema location and reuses validators
 * through a shared pool keyed by schema file name. validate reads the schema file name from the
 * text, takes a validator from the pool or builds one from the matching schema, and runs it. In a
 * finally block it puts the validator back under the same name, whether validation passed or
 * failed. Parse errors become an Exception that names the resource and gives the line and, when
 * known, the column.
 */
package nl.ixvodex.fews.system.data.config;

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

    /**
     * Each pooled validator is charged a nominal 1024 in the cache's memory accounting: it is
     * added when cache stores the validator and subtracted when getValidator takes it out.
     */
    private static final Cache<String, Validator> validatorsPool = new Cache<String, Validator>();
    /**
     * Schema file names that start with "pi_" are loaded from /pi-schemas/ on the classpath, and
     * all other names from the classpath root.
     */
    private static ClasspathSchemaFactory fewsSchemaFactory = new ClasspathSchemaFactory(FewsXmlValidator.class, "/");
    private static ClasspathSchemaFactory piSchemaFactory = new ClasspathSchemaFactory(FewsXmlValidator.class, "/pi-schemas/");

    private FewsXmlValidator() {
    }

    /**
     * Method checks if the xml text is withing schema defined in xsi:schemaLocation attribute
     */
    public static void validate(final String resource,
                                final String xmlText) throws Exception {
        // A missing schema location, or one that does not end in .xsd, fails here, before any
        // validator is taken from the pool.
        String schemaLocationString = XmlUtils.getSchemaLocationString(xmlText);
        if (schemaLocationString == null)
            throw new Exception("Can not find schema location string, for configuration: " + resource);
        if (!schemaLocationString.endsWith(".xsd"))
            throw new Exception("Schema location string schould end with .xsd, configuration: " + resource + ' ' + schemaLocationString);

        String schemaFileName = XmlUtils.getSchemaFileName(schemaLocationString);

        Validator validator;
        try {
            validator = getValidator(schemaFileName);
        } catch (SAXException e) {
            throw new Exception(e);
        }
        try {
            // The resource is passed as the system id, so the validator's errors refer to it by
            // that name.
            StreamSource source = new StreamSource(new StringReader(xmlText), resource);
            try {
                validator.validate(source);
            } catch (SAXParseException e) {
                String msg = "Xml file " + resource + " is not valid\n" +
                        ExceptionUtils.getMessage(e) + '\n' +
                        "line number = " + e.getLineNumber();
                // SAXParseException uses -1 for an unknown column, so the column is added only
                // when it is known; the line number is always added.
                if (e.getColumnNumber() != -1)
                    msg += "\ncolumn number = " + e.getColumnNumber();
                throw new Exception(msg);
            } catch (IOException e) {
                throw new Exception(e);
            } catch (SAXException e) {
                throw new Exception(e);
            }
        } finally {
            // This runs whether validation passed or failed. It is not reached when getValidator
            // throws, because that happens before this try.
            validatorsPool.cache(schemaFileName, validator, 1024L);
        }
    }

    private static Validator getValidator(String schemaFileName) throws SAXException {
        // The validator is removed, not just read, so two calls never hold the same instance;
        // reset clears any state left from its previous document.
        Validator res = validatorsPool.remove(schemaFileName);
        if (res != null) {
            validatorsPool.decrementMemorySize(1024L);
            res.reset();
            return res;
        }
        Schema schema = getSchema(schemaFileName);
        return schema.newValidator();
    }

    private static Schema getSchema(String schemaFileName) throws SAXException {
        if (schemaFileName.startsWith("pi_"))
            return piSchemaFactory.getSchema(schemaFileName);
        return fewsSchemaFactory.getSchema(schemaFileName);
    }
}
