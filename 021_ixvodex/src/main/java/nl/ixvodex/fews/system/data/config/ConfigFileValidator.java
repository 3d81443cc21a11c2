/*
 * Validates configuration XML text against an XSD schema, picked from the document's schema
 * location and read from a schema zip found on the class path or in the application bin directory.
 * A validator is built once per schema file name and reused after a reset. For configuration
 * files, a map from file id to last validated modification time lets unchanged files skip
 * validation. The map is loaded from a binary cache file by the constructor, and close writes it
 * back only if an entry was added, so callers should call close when done.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ConfigFileValidator {

    private static final Logger log = Logger.getLogger(ConfigFileValidator.class);

    /**
     * One factory for the W3C XML Schema language, used by every getValidator call to compile
     * schemas.
     */
    private final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

    private final File schemasZip;
    private final File modifiedTimesCacheFile;
    /**
     * Configuration file id to the modification time, as a Date, at which that file last passed
     * validation.
     */
    private final Map modifiedTimes = new HashMap();
    /**
     * Set whenever an entry is added; close skips writing the cache file while this is false.
     */
    private boolean modifiedTimesChanged = false;

    /**
     * Schema file name to compiled validator; one entry is kept for each distinct schema ever
     * requested.
     */
    private transient Map validatorsCache = new HashMap(10);

    public ConfigFileValidator(final File cacheDir) {
        final File classPathSchemaZipFile = getClassPathSchemaZipFile();
        // A schema zip named on the class path takes precedence over the one in the bin directory.
        schemasZip = classPathSchemaZipFile != null ? classPathSchemaZipFile : new File(App.getBinDir(), "Delft_FEWS_schemas.zip");

        // A null cache directory disables persistence: nothing is read here and close writes
        // nothing.
        modifiedTimesCacheFile = cacheDir == null ? null : new File(cacheDir, "validationModifiedTimes.cbin");
        if (modifiedTimesCacheFile != null && modifiedTimesCacheFile.exists()) {
            boolean success = readModifiedTimesCacheFile();
            // A failed read may have left some entries in the map, so it is emptied and every file
            // is validated again.
            if (!success) modifiedTimes.clear();
        }
    }

    public void close() throws DataStoreException {
        if (modifiedTimesCacheFile == null || !modifiedTimesChanged) return;

        writeModifiedTimesCacheFile();
    }

    private void writeModifiedTimesCacheFile() throws DataStoreException {
        assert !FileUtils.isInUse(modifiedTimesCacheFile);

        // If the cache directory does not exist, the write is silently skipped.
        if (modifiedTimesCacheFile.getParentFile() == null || !modifiedTimesCacheFile.getParentFile().exists()) return;

        try {
            final DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(modifiedTimesCacheFile)));
            try {
                // The layout is header string, version string, entry count, then per entry the id
                // and the time in milliseconds; readModifiedTimesCacheFile expects exactly this
                // order.
                dataOutputStream.writeUTF("ValidationModifiedTimesCache");
                dataOutputStream.writeUTF("1.00");
                dataOutputStream.writeInt(modifiedTimes.size());
                for (final Iterator iterator = modifiedTimes.entrySet().iterator(); iterator.hasNext();) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final Date modifiedTime = (Date) entry.getValue();
                    dataOutputStream.writeUTF(entry.getKey().toString());
                    dataOutputStream.writeLong(modifiedTime.getTime());
                }
            } finally {
                // Closing in finally flushes the buffered stream; without it the tail of the file
                // could be lost.
                dataOutputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException("Can not write " + modifiedTimesCacheFile, e);
        }
    }

    private boolean readModifiedTimesCacheFile() {

        final DataInputStream dataInputStream;
        try {
            dataInputStream =
                    new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(modifiedTimesCacheFile)));
        } catch (FileNotFoundException e) {
            // The file can vanish between the exists check and this open; returning false makes
            // the constructor clear the map.
            return false;
        }

        try {
            try {

                final String header = dataInputStream.readUTF();
                if (!header.equals("ValidationModifiedTimesCache")) {
                    log.warn("LocalDataStore.Warn: Cache file should start with ValidationModifiedTimesCache " +
                            modifiedTimesCacheFile);
                    return false;
                }
                final String version = dataInputStream.readUTF();
                // Any other version is treated as unreadable, so the cache starts empty.
                if (!version.equals("1.00")) return false;
                final int count = dataInputStream.readInt();

                for (int i = 0; i < count; i++) {
                    final String id = dataInputStream.readUTF();
                    final Date date = new Date(dataInputStream.readLong());
                    // Entries are added as they are read, so an IOException midway leaves a
                    // partial map for the caller to clear.
                    modifiedTimes.put(id, date);
                }
                return true;
            } finally {
                dataInputStream.close();
            }

        } catch (IOException e) {
            log.warn("LocalDataStore.Warn: Cache cannot be read " + modifiedTimesCacheFile + " " +
                    modifiedTimesCacheFile, e);
            return false;
        }
    }

    public void validate(final String resource, final String xmlText) throws DataStoreException {
        final String schemaLocationString = XmlUtils.getSchemaLocationString(xmlText);

        if (schemaLocationString == null) {
            throw new DataStoreException("Can not find schema location string, for configuration: " + resource);
        }
        if (!schemaLocationString.endsWith(".xsd")) {
            throw new DataStoreException(
                    "Schema location string schould end with .xsd, configuration: " + resource + " " + schemaLocationString);
        }
        int startPos;
        // Scans backwards from the character before ".xsd" until the preceding character is
        // whitespace, a slash or a backslash, leaving startPos on the first character of the file
        // name. For "a b/Foo.xsd" (length 11) it starts at 6, steps to 5 and then 4, where the
        // character at 3 is '/', so the substring is "Foo.xsd".
        for (startPos = schemaLocationString.length() - ".xsd".length() - 1; startPos != 0; startPos--) {
            final char ch = schemaLocationString.charAt(startPos - 1);
            if (Character.isWhitespace(ch) || ch == '/' || ch == '\\') break;
        }
        String schemaFileName = schemaLocationString.substring(startPos);

        // Change first upper case letter to lowercase.
        char ch = schemaFileName.charAt(0);
        // "Foo.xsd" becomes "foo.xsd"; a first character that is not a letter comes back
        // unchanged.
        if (!Character.isLowerCase(ch)) {
            schemaFileName = Character.toLowerCase(ch) + schemaFileName.substring(1);
        }

        final Validator validator;
        try {
            validator = getValidator(schemaFileName);
        } catch (SAXException e) {
            throw new DataStoreException(e);
        }
        // The resource is passed as the system id so parse errors refer to it.
        final StreamSource source = new StreamSource(new StringReader(xmlText), resource);
        try {
            validator.validate(source);
        } catch (SAXParseException e) {
            String msg = "Xml file " + resource + " is not valid\n" + e.getMessage() + "\n" + "line number = " +
                    e.getLineNumber();
            // A column number of -1 means unknown, so it is left out of the message.
            if (e.getColumnNumber() != -1) msg += "\ncolumn number = " + e.getColumnNumber();
            throw new DataStoreException(msg);
        } catch (IOException e) {
            throw new DataStoreException(e);
        } catch (SAXException e) {
            throw new DataStoreException(e);
        }
    }

    public void validate(ConfigFile configFile, String xmlText) throws DataStoreException {
        final Date modifiedTime = (Date) modifiedTimes.get(configFile.getId());
        // Validation is skipped only when the recorded time equals the file's current modification
        // time exactly; any change, earlier or later, validates again.
        if (modifiedTime != null && modifiedTime.getTime() == configFile.getModifiedTime()) return;

        validate(configFile.getUrl(), xmlText);

        // Reached only when validation did not throw, so files that fail are never recorded and
        // are checked again on every call.
        modifiedTimes.put(configFile.getId(), new Date(configFile.getModifiedTime()));
        modifiedTimesChanged = true;
    }

    private Validator getValidator(final String schemaFileName) throws SAXException {
        Validator res = (Validator) validatorsCache.get(schemaFileName);
        if (res != null) {
            // A cached validator is reset before reuse so no state from the previous validation
            // carries over.
            res.reset();
            return res;
        }

        final Source source;
        // Names starting with "pi_" are read from the pi-schemas folder inside the zip, all others
        // from its root; the jar: URL lets the factory read the entry without unpacking.
        if (schemaFileName.startsWith("pi_")) {
            source = new StreamSource("jar:" + schemasZip.toURI() + "!/pi-schemas/" + schemaFileName);
        } else {
            source = new StreamSource("jar:" + schemasZip.toURI() + "!/" + schemaFileName);
        }
        final Schema schema = schemaFactory.newSchema(source);
        res = schema.newValidator();
        validatorsCache.put(schemaFileName, res);
        return res;
    }

    private File getClassPathSchemaZipFile() {
        final String pathSeparator = System.getProperty("path.separator");
        final String classPath = System.getProperty("java.class.path");
        // The class path is split on the first character of the path separator; the first entry
        // ending in the schema zip name wins, and null is returned if there is none.
        final String[] jars = TextUtils.splitString(classPath, pathSeparator.charAt(0));
        for (int i = 0; i < jars.length; i++) {
            final String path = jars[i].trim();
            if (path.endsWith("Delft_FEWS_schemas.zip")) return new File(path);
        }
        return null;
    }
}
