/*
 * Loads two XML configuration documents and answers lookups against them: one document supplies
 * the database connection and the other serves as the template. The constructor parses both files
 * first. It then resolves the MC ids, output directory, URL, user and encrypted password once and
 * keeps them in final fields. Later lookups query the retained DOM trees, most of them inside a
 * lock on this object. Remote MC ids are gathered from the template's remotemc nodes and can be
 * filtered by their synchronisation setting. forFile lets one file play both roles.
 */
package nl.ixvodex.fews.master.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.common.mc.DeprecatedXMLUtils;
import nl.ixvodex.fews.master.common.root.McFatalException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.ObjIntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FewsMasterMcConfFile {

    private static final Logger log = LogManager.getLogger();
    private final String mcId;
    private final File databaseConnectionFile;
    private final String templateMcId;
    private final File templateFile;
    private final File outputDir;
    private final String url;
    private final String user;
    private final String encryptedPassword;
    private final Document databaseConnectionConfigXML;
    private final Document templateConnectionConfigXML;

    /**
     * Both documents must be parsed before any property is read, because getProperty reads the
     * stored documents. The template MC id comes from the template document, while the own MC id,
     * URL and credentials come from the database connection document. A missing mcid or connection
     * string raises McFatalException.
     */
    public FewsMasterMcConfFile(File databaseConnectionDir, File templateDir, File outputRootDir) throws Exception {
        databaseConnectionConfigXML = readFewsMasterMcConf(databaseConnectionDir);
        templateConnectionConfigXML = readFewsMasterMcConf(templateDir);
        databaseConnectionFile = databaseConnectionDir;
        templateMcId = getProperty("mcid", true);
        templateFile = templateDir;
        mcId = getProperty("mcid", false);
        // Each MC gets its own output subdirectory, for example outputRootDir/mcA when mcid is
        // mcA.
        outputDir = new File(outputRootDir, mcId);
        url = getProperty("database.connection.string", false);
        user = getOptionalProperty("database.connection.userid", false);
        // An already encrypted password takes precedence. A plain password is encrypted here with
        // a fixed key, and if neither attribute is present the password stays null.
        String encryptedPwd = getOptionalProperty("database.connection.encryptedPassword", false);
        if (encryptedPwd == null) {
            String pwd = getOptionalProperty("database.connection.password", false);
            if (pwd != null) {
                encryptedPwd = EncryptionUtils.encrypt(pwd, "PLACEHOLDER_KEY_24_CHARS");
            }
        }
        encryptedPassword = encryptedPwd;
    }

    /**
     * The reader has no explicit charset, so it decodes with the platform default.
     * Try-with-resources closes both streams even when parsing throws.
     */
    private static Document readFewsMasterMcConf(File file) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Parsing the config file" + file);
        try (
            InputStream inputStream = FileUtils.newBufferedInputStream(file);
            Reader reader = new InputStreamReader(inputStream)
        ) {
            return DeprecatedXMLUtils.parseXML(reader);
        } finally {
            if (log.isDebugEnabled())
                log.debug("Finished parsing the config file");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * A single file acts as both connection and template source, and its own directory becomes the
     * output root.
     */
    public static FewsMasterMcConfFile forFile(File fewsMasterMcconf) throws Exception {
        return new FewsMasterMcConfFile(fewsMasterMcconf, fewsMasterMcconf, fewsMasterMcconf.getParentFile());
    }

    /**
     * Each id is passed with its 1-based position, so the first remote MC gets 1. All remotemc
     * entries are included, whatever their synchronisation setting.
     */
    public void forEachRemoteMc(ObjIntConsumer<String, Exception> consumer) throws Exception {
        String[] remoteMcIds = getOptionalRemoteMcIds(false);
        for (int i = 0; i < remoteMcIds.length; i++) {
            consumer.accept(remoteMcIds[i], i + 1);
        }
    }

    public boolean hasRemoteDatabaseConnection() throws Exception {
        // The lambda cannot assign a local variable, so a one-element array holds the flag. Once a
        // remote MC with a connection string is found, the remaining callbacks return at once.
        boolean[] result = {false};
        forEachRemoteMc((remoteMcId, mcNo) -> {
            if (result[0])
                return;
            String remoteDbUrl = getOptionalProperty("remotemc[mcid=" + remoteMcId + "].database.connection.string", false);
            if (remoteDbUrl != null)
                result[0] = true;
        });
        return result[0];
    }

    public String getMcId() {
        return mcId;
    }

    public String getTemplateMcId() {
        return templateMcId;
    }

    public File getDatabaseConnectionFile() {
        return databaseConnectionFile;
    }

    public File getTemplateFile() {
        return templateFile;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public String getLinuxSyslogFacility() {
        return DeprecatedXMLUtils.getElementValue(templateConnectionConfigXML.getDocumentElement(), "", "logging.linuxSyslogFacility.*");
    }

    public boolean isWindowsSystemLoggingEnabled() {
        String windowsEventLogEnabled = DeprecatedXMLUtils.getElementValue(templateConnectionConfigXML.getDocumentElement(), "", "logging.windowsEventLogEnabled.*");
        return "true".equalsIgnoreCase(windowsEventLogEnabled);
    }

    /**
     * The element must exist and have children, and at least one descendant must be named
     * mcSynchronisation. getElementsByTagName searches below the element, not the element itself.
     */
    public boolean isMcSynchAllowedProperty(String remoteMcId) {
        synchronized (this) {
            Element mcSync = DeprecatedXMLUtils.getElement(templateConnectionConfigXML.getDocumentElement(), "remotemc[mcid=" + remoteMcId + "].mcSynchronisation");
            if (mcSync == null || !mcSync.hasChildNodes()) return false;
            return mcSync.getElementsByTagName("mcSynchronisation").getLength() > 0;
        }
    }

    public String getProperty(String key, boolean fromTemplate) throws McFatalException {
        String value = getOptionalProperty(key, fromTemplate);
        // The message names the file that was searched, which depends on fromTemplate.
        if (value == null) throw new McFatalException("No such property: " + key + " In configuration file " + (fromTemplate ? templateFile : databaseConnectionFile));
        return value;
    }

    public String getOptionalProperty(String key, boolean fromTemplate) {
        // fromTemplate selects which of the two parsed documents is queried. The lookup runs while
        // holding the same lock as the other DOM readers.
        Document document = fromTemplate ? templateConnectionConfigXML : databaseConnectionConfigXML;
        synchronized (this) {
            String s = DeprecatedXMLUtils.getAttribute(document.getDocumentElement(), key);
            if (s == null)
                s = DeprecatedXMLUtils.getAttribute(document.getDocumentElement(), key);
            return s;
        }
    }

    public String[] getOptionalElementValuesByPath(String xmlPath) {
        synchronized (this) {
            return DeprecatedXMLUtils.getOptionalElementValuesByPath(templateConnectionConfigXML.getDocumentElement(), xmlPath);
        }
    }

    /**
     * Gathers the childAttributeId values of parentPath nodes in the template. The LinkedHashSet
     * keeps first-seen order and stores each value once.
     */
    public Set<String> getPropertyNodeInstances(String parentPath, String childAttributeId) {
        Set<String> nodeInstances = new LinkedHashSet<>();
        synchronized (this) {
            DeprecatedXMLUtils.getNodeInstances(templateConnectionConfigXML.getDocumentElement(), parentPath, childAttributeId, nodeInstances);
            DeprecatedXMLUtils.getNodeInstances(templateConnectionConfigXML.getDocumentElement(), parentPath, childAttributeId, nodeInstances);
        }
        return nodeInstances;
    }

    public String[] getOptionalRemoteMcIds(boolean onlySynchAllowed) {
        try {
            // With onlySynchAllowed false every id passes the filter. Any exception during the
            // lookup yields an empty array instead of propagating.
            return Clasz.strings.newArrayFromWhere(getPropertyNodeInstances("remotemc", "mcid"), remoteMcId -> !onlySynchAllowed || isMcSynchAllowedProperty((String) remoteMcId));
        } catch (Exception e) {
            return Clasz.strings.emptyArray();
        }
    }

    public void renameMigratedFewsMasterMcConfFile() throws Exception {
        // The new name is the canonical path with .migrated appended, so the file moves beside the
        // original.
        File migratedFewsMasterMcConfFile = new File(databaseConnectionFile.getCanonicalPath() + ".migrated");
        FileUtils.move(databaseConnectionFile, migratedFewsMasterMcConfFile);
    }
}
