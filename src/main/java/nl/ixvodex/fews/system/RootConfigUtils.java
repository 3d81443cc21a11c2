/*
 * Static helpers that read the client configuration XML and root config files stored in the
 * database. Each XML parser opens a new streaming reader, which resolves environment references
 * and closes through try-with-resources, scans events to the first matching element and returns
 * its text. The database helpers turn a config revision into a map from upper-cased file name to
 * name and version, and stream a file's blob to a caller-supplied function. RootConfig combines
 * both, passing the same XML string to several parsers through fresh StringReaders.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.ServerConnectionGroup;
import nl.ixvodex.fews.common.config.ResolveEnvXMLStreamReaderWrapper;
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RootConfigUtils {
    private static final Logger log = LogManager.getLogger();

    private static final String CLIENT_CONFIG_FILE_NAME = "clientConfig.xml";

    private RootConfigUtils() {
    }

    /**
     * Every reader from a Reader is given CLIENT_CONFIG_FILE_NAME as its document name, whatever
     * file the text came from.
     */
    private static ResolveEnvXMLStreamReaderWrapper createReader(Reader reader) throws XMLStreamException {
        return new ResolveEnvXMLStreamReaderWrapper(new nl.ixvodex.util.io.AutoCloseableXMLStreamReader(XmlUtils.createStreamReader(reader, CLIENT_CONFIG_FILE_NAME)));
    }

    private static ResolveEnvXMLStreamReaderWrapper createReader(InputStream inputStream, File file) throws XMLStreamException {
        return new ResolveEnvXMLStreamReaderWrapper(new nl.ixvodex.util.io.AutoCloseableXMLStreamReader(XmlUtils.createStreamReader(inputStream, file.getName())));
    }

    /**
     * Takes the first file in listFiles order whose name ends with clientConfig.xml, ignoring
     * case. listFiles guarantees no order, so with several matches the choice is not fixed. With
     * no match only the default heap option is returned. The configured flag is discarded.
     */
    public static String[] getJvmOptions(File regionHomeDir) throws Exception {
        File[] candidates = regionHomeDir.listFiles(file -> TextUtils.endsWithIgnoreCase(file.getName(), CLIENT_CONFIG_FILE_NAME));
        assert candidates != null;
        if (candidates.length == 0) return new String[]{"-Xmx1024m"};
        String clientConfigXmlText = FileUtils.readText(candidates[0]);
        return getJVMOptions(new StringReader(clientConfigXmlText), FileUtils.toConfigFile(candidates[0]), Consumer.none());
    }

    /**
     * Collects the text of every jvmOption element in document order. An -Xmx value must end in a
     * unit letter, so -Xmx1g passes and -Xmx1024 is rejected. The callback receives whether any
     * option was listed before the default heap option is appended, which happens only when no
     * -Xmx option is present. The catch below reports every failure as invalid XML with the
     * original message, including the invalid option error.
     */
    public static String[] getJVMOptions(Reader reader, ConfigFile clientConfigFile, Consumer<Boolean, Error> isJvmConfigured) throws Exception {
        try (ResolveEnvXMLStreamReaderWrapper stream = createReader(reader)) {
            ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
            boolean hasXmxOption = false;
            for (int eventType; (eventType = stream.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                if (eventType == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(stream.getName().getLocalPart(), "jvmOption")) {
                        String jvmOption = stream.getElementText();
                        builder.add(jvmOption);
                        if (jvmOption.startsWith("-Xmx")) {
                            hasXmxOption = true;
                            if (Character.isDigit(jvmOption.charAt(jvmOption.length() - 1)))
                                throw clientConfigFile.error("Invalid jvm option %s", jvmOption);
                        }
                    }
                }
            }
            isJvmConfigured.accept(!builder.isEmpty());
            if (!hasXmxOption) builder.add("-Xmx1024m");
            return builder.build();
        } catch (Exception e) {
            throw clientConfigFile.error("Invalid xml\n%s'", e.getMessage());
        }
    }

    /**
     * Same as the two-argument form, using the latest revision id.
     */
    public static Map<String, CompoundKey<String, String>> getActiveRootConfigFiles(ExtendedDataSource dataSource) throws Exception {
        ConfigRevisionSetsTable rs = new ConfigRevisionSetsTable(dataSource);
        return getActiveRootConfigFiles(rs, rs.getLatestRevisionId());
    }

    /**
     * Returns null when no listed name ends with the suffix, and throws when more than one does.
     */
    public static File getFile(String clientConfigFileName, String[] otherRootConfigFileNames, File regionHomeDir, String suffix) throws Exception {
        String fileName = getFullName(clientConfigFileName, otherRootConfigFileNames, suffix);
        if (fileName == null) return null;
        return new File(regionHomeDir, fileName);
    }

    /**
     * Matches the suffix case-insensitively and allows at most one match; the result is null when
     * nothing matches. For example, names global.properties and patch.jar with suffix .jar give
     * patch.jar.
     */
    public static String getFullName(String clientConfigFileName, String[] rootConfigFileNames, String suffix) throws Exception {
        String patchFileName = null;
        for (String name : rootConfigFileNames) {
            if (TextUtils.endsWithIgnoreCase(name, suffix)) {
                if (patchFileName != null)
                    throw FileUtils.toConfigFile(new File(clientConfigFileName)).error("File listed twice %s and %s", patchFileName, name);
                patchFileName = name;
            }
        }
        return patchFileName;
    }

    /**
     * Reserves one connection for the current thread during the query and releases it in finally,
     * even when block throws. The blob is wrapped in an OptionalGZIPInputStream before block sees
     * it.
     */
    public static <T> T downloadRootConfigFile(ExtendedDataSource dataSource, CompoundKey<String, String> rootConfigKey, Function<InputStream, T, Exception> block) throws Exception {
        dataSource.allocateConnectionsToCurrentThread(1, true, "download " + rootConfigKey.getKey0());
        try {
            return dataSource.parseBlob("SELECT blob FROM RootConfigFiles WHERE rootConfigFileId=? AND version=?",
                    s -> {
                        s.setString("rootConfigFileId", rootConfigKey.getKey0());
                        s.setString("version", rootConfigKey.getKey1());
                    },
                    (blob) -> block.apply(new OptionalGZIPInputStream(blob)));
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    /**
     * Only revision entries whose key0 equals RootConfigFiles, ignoring case, are used. Each file
     * name in such an entry maps, upper-cased, to its original name paired with the entry's key1,
     * which RootConfig later uses as the version column.
     */
    public static Map<String, CompoundKey<String, String>> getActiveRootConfigFiles(ConfigRevisionSetsTable rs, String revision) throws Exception {
        final Map<CompoundKey<String, String>, TreeSet<String>> rootConfigFiles = rs.getRevision(revision);
        final Map<String, CompoundKey<String, String>> activeRootConfigFiles = new HashMap<String, CompoundKey<String, String>>();
        CollectionUtils.forEachWhere(rootConfigFiles.entrySet(),
                e -> e.getKey().getKey0().equalsIgnoreCase("RootConfigFiles"),
                tree -> tree.getValue().forEach(file -> CollectionUtils.extend(activeRootConfigFiles, file.toUpperCase(),
                        new CompoundKey<>(file, tree.getKey().getKey1()))));
        return activeRootConfigFiles;
    }

    /**
     * Only the first otherRootConfigFiles element is read, and it is read as a run of consecutive
     * name children. The loop stops at the first tag that is not a name, normally the closing tag
     * of the list. An empty array is returned when the element is absent. Only XML stream errors
     * are reported as invalid XML.
     */
    public static String[] getRootConfigFileNames(Reader reader, String clientConfigFileName) throws Exception {
        try (ResolveEnvXMLStreamReaderWrapper stream = createReader(reader)) {
            for (int eventType; (eventType = stream.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                if (eventType == XMLStreamConstants.START_ELEMENT)
                    if (TextUtils.equals(stream.getName().getLocalPart(), "otherRootConfigFiles")) {
                        // Moves to the first child, or to the closing tag of an empty list, which
                        // ends the loop below at once.
                        stream.nextTag();
                        ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
                        while (TextUtils.equals(stream.getName().getLocalPart(), "name")) {
                            String name = stream.getElementText();
                            builder.add(name);
                            stream.nextTag();
                        }
                        return builder.build();
                    }
            }
            return Clasz.strings.emptyArray();
        } catch (XMLStreamException e) {
            throw FileUtils.toConfigFile(new File(clientConfigFileName)).error("Invalid xml %s", e.getMessage());
        }
    }

    /**
     * Returns the type mapped from the first clientType element, or null when there is none.
     */
    public static ClientType getClientType(Reader reader, String clientConfigFileName) throws Exception {
        try (ResolveEnvXMLStreamReaderWrapper stream = createReader(reader)) {
            for (int eventType; (eventType = stream.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                if (eventType == XMLStreamConstants.START_ELEMENT)
                    if (TextUtils.equals(stream.getName().getLocalPart(), "clientType"))
                        return ClientType.getByName(stream.getElementText());
            }
            return null;
        } catch (XMLStreamException e) {
            throw ConfigFile.NONE.error("Invalid xml %s\n%s", clientConfigFileName, e.getMessage());
        }
    }

    /**
     * Returns the text of the first title element anywhere in the document, or null.
     */
    public static String getTitle(Reader reader, String clientConfigFileName) throws Exception {
        try (ResolveEnvXMLStreamReaderWrapper stream = createReader(reader)) {
            for (int eventType; (eventType = stream.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                if (eventType == XMLStreamConstants.START_ELEMENT)
                    if (TextUtils.equals(stream.getName().getLocalPart(), "title"))
                        return stream.getElementText();
            }
            return null;
        } catch (XMLStreamException e) {
            throw ConfigFile.NONE.error("Invalid xml %s\n%s", clientConfigFileName, e.getMessage());
        }
    }

    /**
     * Best effort: a null or missing file and any parse error leave the callers' values untouched,
     * because exceptions are swallowed. debugEnabled can only report true, never false. The text
     * of rollingTotalSizeMB goes to tryParseInt with 5 as the fallback. The && keeps
     * getElementText from being called on other elements, so the reader does not skip past them.
     */
    public static void tryParseLogConfig(File clientLogFile, IntConsumer<Error> setDiagLogSize, Consumer<Boolean, Error> setDiagLogDebug) {
        if (clientLogFile == null) return;
        if (!clientLogFile.exists()) return;
        try (InputStream inputStream = FileUtils.newInputStream(clientLogFile); ResolveEnvXMLStreamReaderWrapper stream = createReader(inputStream, clientLogFile)) {
            for (int eventType; (eventType = stream.next()) != XMLStreamConstants.END_DOCUMENT; ) {
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        if (TextUtils.equals(stream.getName().getLocalPart(), "debugEnabled") &&
                                TextUtils.equals(stream.getElementText(), "true")) setDiagLogDebug.accept(true);
                        if (TextUtils.equals(stream.getName().getLocalPart(), "rollingTotalSizeMB"))
                            setDiagLogSize.accept(TextUtils.tryParseInt(stream.getElementText(), 5));
                        break;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same single-match rule as getFullName, applied to actual files. Returns null when no file
     * has the suffix.
     */
    public static File getSingleRootConfigFile(File[] files, String suffix) throws Exception {
        File patchFile = null;
        for (File file : files) {
            if (TextUtils.endsWithIgnoreCase(file.getName(), suffix)) {
                if (patchFile != null)
                    throw FileUtils.toConfigFile(file).error("Only one root config file allowed with the name  *%s", suffix);
                patchFile = file;
            }
        }
        return patchFile;
    }


    /**
     * True when the top-level server connection group names a JMS server. Otherwise the result
     * depends only on the first connection that has a server connection group, and any later
     * connections are not examined.
     */
    static boolean containsObsoleteJMS(ClientConfigComplexType clientConfig) {
        if (clientConfig == null) return false;
        ConnectionsChoice connectionChoice = clientConfig.getConnectionsChoice();
        if (connectionChoice == null) return false;
        if (connectionChoice.getServerConnectionGroup() != null
                && connectionChoice.getServerConnectionGroup().getJmsServer() != null) return true;
        for (int i = 0, n = connectionChoice.getConnectionCount(); i < n; i++) {
            ServerConnectionGroup storageCoonnection = connectionChoice.getConnection(i).getServerConnectionGroup();
            if (storageCoonnection != null) {
                return storageCoonnection.getJmsServer() != null;
            }
        }
        return false;
    }


}
