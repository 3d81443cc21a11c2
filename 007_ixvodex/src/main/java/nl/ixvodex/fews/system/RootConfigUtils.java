/*
 * Reads settings from a client configuration XML and other root config files, and reads root
 * config blobs from the database. The XML readers all scan with a forward-only StAX reader and
 * stop at the first element they look for; XMLStreamExceptions are rethrown with the document name
 * added. getActiveRootConfigFiles builds a map whose values are (rootConfigFileId, version) keys
 * in the form downloadRootConfigFile expects. The filename helpers enforce that at most one file
 * matches a suffix. tryParseLogConfig reports values through callbacks and drops every failure.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.ServerConnectionGroup;
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RootConfigUtils {

    private static final Logger log = LogManager.getLogger();

    private RootConfigUtils() {
    }

    /**
     * Takes the first file in the directory whose name ends with clientConfig.xml, ignoring case,
     * and parses its jvmOption elements through getJVMOptions; the order of listFiles is
     * unspecified, so with several matches the choice is not fixed.
     */
    public static String[] getJvmOptions(final File configDir) throws Exception {
        final File[] rootConfigFiles = configDir.listFiles(file ->
                TextUtils.endsWithIgnoreCase(file.getName(), "clientConfig.xml"));
        // listFiles returns null when configDir is not a readable directory; this check only runs
        // with assertions enabled.
        assert rootConfigFiles != null;
        // With no client config file the JVM still gets a 1024 MB heap ceiling, the same default
        // getJVMOptions appends.
        if (rootConfigFiles.length == 0) return new String[]{"-Xmx1024m"};
        final String clientConfigText = FileUtils.readText(rootConfigFiles[0]);
        return getJVMOptions(new StringReader(clientConfigText), rootConfigFiles[0].getName());
    }

    /**
     * Resolves the active root config files for the newest revision id that the revision sets
     * table reports.
     */
    public static Map<String, CompoundKey<String, String>> getActiveRootConfigFiles(final ExtendedDataSource dataSource) throws Exception {
        final ConfigRevisionSetsTable table = new ConfigRevisionSetsTable(dataSource);
        return getActiveRootConfigFiles(table, table.getLatestRevisionId());
    }

    /**
     * Returns null when no name ends with the suffix, and propagates getFullName's exception when
     * two names do.
     */
    public static File getFile(final String folderName, final String[] fileNames, final File configDir, final String xmlSuffix) throws Exception {
        final String name = getFullName(folderName, fileNames, xmlSuffix);
        if (name == null) return null;
        else return new File(configDir, name);
    }

    /**
     * Suffix matching ignores case. For example, {"a_clientConfig.xml", "b_CLIENTCONFIG.XML"} with
     * suffix "clientConfig.xml" throws on the second name, because both names match.
     */
    public static String getFullName(final String folderName, final String[] fileNames, final String xmlSuffix) throws Exception {
        String fileName = null;
        for (String currentFileName : fileNames) {
            if (TextUtils.endsWithIgnoreCase(currentFileName, xmlSuffix)) {
                if (fileName != null) {
                    throw new Exception("Config.Error. File listed twice " + fileName + " and " + currentFileName + " in " + folderName);
                }
                fileName = currentFileName;
            }
        }
        return fileName;
    }

    public static byte[] downloadRootConfigFile(final ExtendedDataSource dataSource, final CompoundKey<String, String> key) throws Exception {
        // The key's first part binds rootConfigFileId and its second part binds version. The blob
        // stream is wrapped in OptionalGZIPInputStream before all of its bytes are read into
        // memory.
        return dataSource.parseBlob("SELECT blob FROM RootConfigFiles WHERE rootConfigFileId=? AND version=?",
                statement -> {
                    ExtendedPreparedStatement es = (ExtendedPreparedStatement) statement;
                    es.setString("rootConfigFileId", key.getKey0());
                    es.setString("version", key.getKey1());
                },
                stream -> IOUtils.readBytes(new OptionalGZIPInputStream((BlobInputStream) stream))
        );
    }

    /**
     * The revision maps (tableName, version) keys to sets of ids; only entries for the
     * RootConfigFiles table, with the name compared ignoring case, are kept.
     */
    public static Map<String, CompoundKey<String, String>> getActiveRootConfigFiles(final ConfigRevisionSetsTable table, final String revisionId)
            throws Exception {
        final Map<CompoundKey<String, String>, TreeSet<String>> rootConfigRevisions = table.getRevision(revisionId);
        final HashMap<String, CompoundKey<String, String>> list = new HashMap<String, CompoundKey<String, String>>();
        // Each id is keyed in upper case for case-insensitive lookup. Its value pairs the
        // original-case id with the entry's second key part, which downloadRootConfigFile uses as
        // the version.
        CollectionUtils.forEachWhere(rootConfigRevisions.entrySet(), entry -> entry.getKey().getKey0().equalsIgnoreCase("RootConfigFiles"),
                entry -> entry.getValue().forEach(rootConfigFileId ->
                        CollectionUtils.extend(list, rootConfigFileId.toUpperCase(), new CompoundKey<String, String>(rootConfigFileId, entry.getKey().getKey1()))));
        return list;
    }

    /**
     * Only the first otherRootConfigFiles element in the document is read. An empty array means
     * the element is absent or has no name children.
     */
    public static String[] getRootConfigFileNames(Reader reader, String name) throws Exception {
        try {
            final XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "clientConfig.xml");
            int event;
            while ((event = xmlReader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "otherRootConfigFiles")) {
                        // Moves to the first child start tag. For an empty element it lands on the
                        // closing tag, whose name is not "name", so the array stays empty.
                        xmlReader.nextTag();
                        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
                        // getElementText leaves the reader on the name's end tag and nextTag
                        // advances to the next sibling. Reading stops at the first child not
                        // called name, or at the closing tag.
                        while (TextUtils.equals(xmlReader.getName().getLocalPart(), "name")) {
                            builder.add(xmlReader.getElementText());
                            xmlReader.nextTag();
                        }
                        return builder.build();
                    }
                }
            }
            return Clasz.strings.emptyArray();
        } catch (XMLStreamException e) {
            throw new Exception("Invalid xml " + name + "\n" + e.getMessage(), e);
        }
    }

    /**
     * Matches the first clientType element at any depth and returns null when there is none; the
     * text goes to ClientType.getByName.
     */
    public static ClientType getClientType(final Reader reader, final String name) throws Exception {
        try {
            final XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "clientConfig.xml");
            int event;
            while ((event = xmlReader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "clientType"))
                        return ClientType.getByName(xmlReader.getElementText());
                }
            }
            return null;
        } catch (XMLStreamException e) {
            throw new Exception("Invalid xml " + name + "\n" + e.getMessage(), e);
        }
    }

    /**
     * Returns the text of the first title element at any depth, or null if the document has no
     * title element.
     */
    public static String getTitle(final Reader reader, final String name) throws Exception {
        try {
            final XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "clientConfig.xml");
            int event;
            while ((event = xmlReader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "title"))
                        return xmlReader.getElementText();
                }
            }
            return null;
        } catch (XMLStreamException e) {
            throw new Exception("Invalid xml " + name + "\n" + e.getMessage(), e);
        }
    }

    /**
     * Collects every jvmOption text in document order. For example, "-Xms512m" alone yields
     * {"-Xms512m", "-Xmx1024m"}, while "-Xmx2g" suppresses that default.
     */
    public static String[] getJVMOptions(final Reader reader, final String fileName) throws Exception {
        try {
            final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
            final XMLStreamReader xmlReader = XmlUtils.createStreamReader(reader, "clientConfig.xml");
            int event;
            boolean foundXMX = false;
            while ((event = xmlReader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(xmlReader.getName().getLocalPart(), "jvmOption")) {
                        final String option = xmlReader.getElementText();
                        builder.add(option);
                        // "-Xmx2048" is rejected because its last character is a digit, whereas
                        // "-Xmx2048m" passes.
                        if (option.startsWith("-Xmx")) {
                            foundXMX = true;
                            // the heap size needs a unit suffix
                            final char charAt = option.charAt(option.length() - 1);
                            if (Character.isDigit(charAt)) {
                                throw new Exception("Invalid jvm option " + option);
                            }
                        }
                    }
                }
            }
            // The default heap option goes last, after all configured options.
            if (!foundXMX) {
                builder.add("-Xmx1024m");
            }
            return builder.build();
        } catch (Exception e) {
            // This catches every exception, including the invalid-option one above, so that
            // message also arrives prefixed with "Invalid xml" and the file name.
            throw new Exception("Invalid xml " + fileName + "\n" + e.getMessage(), e);
        }
    }

    /**
     * Nothing happens for a null or missing file. debugConsumer is only ever called with true,
     * once per debugEnabled element whose text is exactly "true".
     */
    public static void tryParseLogConfig(final File logConfig,
                                         final IntConsumer<Error> rollingTotalSizeMBConsumer,
                                         final Consumer<Boolean, Error> debugConsumer) {
        if (logConfig == null)
            return;
        if (!logConfig.exists())
            return;
        try {
            try (InputStream stream = FileUtils.newInputStream(logConfig)) {
                final XMLStreamReader reader = XmlUtils.createStreamReader(stream, logConfig.getName());
                try {
                    int event;
                    while ((event = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
                        if (event != XMLStreamConstants.START_ELEMENT)
                            continue;
                        // After getElementText the reader sits on that element's end tag, so the
                        // rollingTotalSizeMB check below fails for the same element.
                        if (TextUtils.equals(reader.getName().getLocalPart(), "debugEnabled")) {
                            if (TextUtils.equals(reader.getElementText(), "true"))
                                debugConsumer.accept(true);
                        }
                        // Every rollingTotalSizeMB element calls the consumer, so a later one
                        // overrides an earlier one; 5 is passed as the parse fallback.
                        if (TextUtils.equals(reader.getName().getLocalPart(), "rollingTotalSizeMB"))
                            rollingTotalSizeMBConsumer.accept(TextUtils.tryParseInt(reader.getElementText(), 5));
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (Exception e) {
            // Any read or parse failure is swallowed. Callbacks already made for earlier elements
            // still stand.
            return;
        }
    }

    /**
     * Like getFullName but over File objects with a case-insensitive suffix. It returns null when
     * nothing matches and throws, naming both files, on a second match.
     */
    public static File getSingleRootConfigFile(File[] configDirFiles, String suffix) throws Exception {
        File result = null;
        for (File file : configDirFiles) {
            if (TextUtils.endsWithIgnoreCase(file.getName(), suffix)) {
                if (result != null) throw new Exception("Only one root config file allowed with the name  *" + suffix + "\n" + result + "\n" + file);
                result = file;
            }
        }
        return result;
    }

    /**
     * A null config or a config without a connections choice counts as containing no JMS server.
     */
    static boolean containsObsoleteJMS(final ClientConfigComplexType clientConfig) {
        if (clientConfig == null)
            return false;

        final ConnectionsChoice connectionsChoice = clientConfig.getConnectionsChoice();
        if (connectionsChoice == null) {
            return false;
        }
        if (connectionsChoice.getServerConnectionGroup() != null
                && connectionsChoice.getServerConnectionGroup().getJmsServer() != null) {
            return true;
        }
        // Only the first connection that has a server connection group decides the result. Later
        // connections are not examined.
        final int cChoice = connectionsChoice.getConnectionCount();
        for (int i = 0; i < cChoice; i++) {
            final ServerConnectionGroup serverConnectionGroup = connectionsChoice.getConnection(i).getServerConnectionGroup();

            if (serverConnectionGroup != null)
                return serverConnectionGroup.getJmsServer() != null;
        }
        return false;
    }
}
