/*
 * Loads a region's client configuration from the latest config revision in the central database,
 * keeps local copies in the region home directory in step with it, and exposes the JVM options,
 * the patch jar and its manifest. Call run() first: it reads the revision, builds the map of
 * active root config files, obtains the client config XML, checks the client type, reads the
 * listed file names and JVM options, and then fetches the patch. updateRootConfig() relies on that
 * state to delete files that are no longer listed and download the current ones. A local file
 * counts as current when its modification time is within two seconds of the database creation
 * time.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RootConfig {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final File regionHome;
    private final String clientConfigName;
    private final ConfigFile clientConfigFile;
    private final ClientType clientType;
    private final boolean patchRequired;

    /**
     * Keys are upper-cased file names so lookups ignore case; each value holds the name as stored
     * in the revision and its version, in that order.
     */
    private Map<String, CompoundKey<String, String>> activeRootConfigFiles = null;
    private String[] otherRootConfigFileNames = null;
    /**
     * Set through the callback passed to getJVMOptions; true only when the client config has at
     * least one jvmOption element.
     */
    private boolean jvmOptionConfigured = false;
    /**
     * Also holds the default heap option that getJVMOptions appends when no -Xmx option is listed.
     */
    private String[] jvmOptions = null;
    private File patchFile = null;
    private XManifest patchManifest = null;
    private String clientConfigXml = null;
    /**
     * Set when a root config file is written or obsolete files are deleted, and never reset
     * afterwards.
     */
    private boolean fileChanged = false;

    private String revisionId = null;

    public RootConfig(ExtendedDataSource dataSource, File regionHome, String clientConfigName, ClientType clientType, boolean patchRequired) {
        this.dataSource = dataSource;
        this.regionHome = regionHome;
        this.clientConfigName = clientConfigName;
        this.clientConfigFile = FileUtils.toConfigFile(clientConfigName);
        this.clientType = clientType;
        this.patchRequired = patchRequired;
    }

    /**
     * The steps must run in this order: the active file map is needed to find the client config,
     * the client config XML is needed by every parser below, and the file names are needed to
     * locate global.properties and the patch.
     */
    public void run() throws Exception {
        ConfigRevisionSetsTable rs = new ConfigRevisionSetsTable(dataSource);
        this.revisionId = rs.getLatestRevisionId();
        activeRootConfigFiles = RootConfigUtils.getActiveRootConfigFiles(rs, revisionId);
        clientConfigXml = ObjectUtils.requireNonNull(getClientConfigXml(), clientConfigFile.message("Client config file not available in central database"));
        checkClientType();

        otherRootConfigFileNames = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXml), clientConfigName);
        jvmOptions = RootConfigUtils.getJVMOptions(new StringReader(clientConfigXml), clientConfigFile, val -> jvmOptionConfigured = val);

        // getFullName also throws when two listed names end with global.properties.
        if (RootConfigUtils.getFullName(clientConfigName, otherRootConfigFileNames, "global.properties") == null)
            throw clientConfigFile.error("No global properties file listed");

        downloadPatch();
    }

    /**
     * With no jar listed, the patch is optional unless patchRequired is set. In that case it is
     * fetched into patch.jar through CmConfigFilesTable. A listed jar goes through the normal root
     * config download instead. An empty file, or one without a readable manifest, is rejected.
     */
    private void downloadPatch() throws Exception {
        String patchFileName = RootConfigUtils.getFullName(clientConfigName, otherRootConfigFileNames, ".jar");
        if (patchFileName == null && !patchRequired) {
            patchFile = null;
            patchManifest = null;
            return;
        }

        if (patchFileName == null) {
            patchFile = new File(regionHome, "patch.jar");
            if (!new CmConfigFilesTable(dataSource).downloadPatch(patchFile))
                throw new Exception("First upload a patch in the admin interface");
        } else patchFile = downloadRootConfigFile(patchFileName);

        if (patchFile.length() == 0L) throw clientConfigFile.error("Illegal %s uploaded, 0 bytes", patchFileName);

        patchManifest = SystemUtils.getManifest(patchFile);

        if (patchManifest == null) throw clientConfigFile.error("Illegal %s uploaded, not a valid jar file with manifest", patchFileName);
    }

    /**
     * Skipped when no client type was requested. Otherwise the type named in the XML must equal
     * the requested one, and a missing type gets its own error.
     */
    private void checkClientType() throws Exception {
        if (clientType == null) return;
        ClientType clientType = RootConfigUtils.getClientType(new StringReader(clientConfigXml), clientConfigName);
        if (this.clientType == clientType) return;
        if (clientType == null) throw clientConfigFile.error("Client type missing");
        else throw clientConfigFile.error("Client type should be %s instead of %s", this.clientType, clientType);
    }

    public XManifest getPatchManifest() {
        return patchManifest;
    }

    /**
     * Returns null when the client config is not in the active revision or not in the database. A
     * current local copy is read from disk. Otherwise the content is downloaded into memory only,
     * and the local file is written later by updateRootConfig.
     */
    private String getClientConfigXml() throws Exception {
        CompoundKey<String, String> rootConfigKey = activeRootConfigFiles.get(clientConfigName.toUpperCase());
        if (rootConfigKey == null) return null;
        long creationTime = getRootConfigFileCreationTime(rootConfigKey);
        if (creationTime == Long.MIN_VALUE) return null;
        File clientConfigFile = new File(regionHome, clientConfigName);
        // the local copy is current when its modification time is within two seconds of the database creation time
        if (Math.abs(clientConfigFile.lastModified() - creationTime) < 2000L)
            return FileUtils.readText(clientConfigFile);
        byte[] clientConfigXmlBytes = RootConfigUtils.downloadRootConfigFile(dataSource, rootConfigKey, IOUtils::readBytes);
        if (clientConfigXmlBytes == null) return null;
        return IOUtils.readText(clientConfigXmlBytes, clientConfigName);
    }

    /**
     * The local file takes the name stored in the revision (key0), not the case of the requested
     * name. After a download, the file's modification time is set to the database creation time,
     * so the next comparison finds it current, e.g. a difference of 0 ms instead of any older
     * value. A null stream deletes the local copy and returns null.
     */
    private File downloadRootConfigFile(String fileName) throws Exception {
        CompoundKey<String, String> rootConfigKey = ObjectUtils.requireNonNull(activeRootConfigFiles.get(fileName.toUpperCase()),
                ConfigFile.NONE.message("%s not found in active config revision set", fileName));
        long creationTime = getRootConfigFileCreationTime(rootConfigKey);
        if (creationTime == Long.MIN_VALUE) throw new FewsException("File " + fileName + " in active config revision not in database");
        File file = new File(regionHome, rootConfigKey.getKey0());
        if (Math.abs(file.lastModified() - creationTime) < 2000L) return file;
        return RootConfigUtils.downloadRootConfigFile(dataSource, rootConfigKey, stream -> {
            if (stream == null) {
                FileUtils.deleteIfExists(file);
                return null;
            }
            FileUtils.writeBytes(file, stream);
            FileUtils.setLastModified(file, creationTime);
            fileChanged = true;
            return file;
        });
    }

    public boolean isFileChanged() {
        return fileChanged;
    }

    // returns Long.MIN_VALUE when the file is not in the database
    private long getRootConfigFileCreationTime(CompoundKey<String, String> key) throws Exception {
        return dataSource.parseSingleRow("SELECT creationTime FROM RootConfigFiles WHERE rootConfigFileId=? AND version=?",
                s -> {
                    s.setString("rootConfigFileId", key.getKey0());
                    s.setString("version", key.getKey1());
                },
                r -> r.getTimeStampAsMillis("creationTime"), Long.MIN_VALUE);
    }

    public File getPatchFile() {
        return patchFile;
    }

    public boolean isJvmOptionConfigured() {
        return jvmOptionConfigured;
    }

    /**
     * Returns a copy, so callers cannot change the stored options.
     */
    public String[] getJvmOptions() {
        return Clasz.strings.copyOfArray(jvmOptions);
    }

    /**
     * Does nothing if run() did not obtain the client config. Obsolete files must be deleted
     * before the client config is downloaded, because the deletion compares the stale local client
     * config with the new one, and once the new one is written its timestamp matches and the
     * deletion returns early.
     */
    public void updateRootConfig() throws Exception {
        if (clientConfigXml == null) return;
        deleteObsoleteRootConfigFileFiles();
        downloadRootConfigFile(clientConfigName);
        ObjectArrayUtils.forEach(otherRootConfigFileNames, this::downloadRootConfigFile);
    }

    public String[] getOtherRootConfigFileNames() {
        return Clasz.strings.copyOfArray(otherRootConfigFileNames);
    }

    public String getRevisionId() {
        return revisionId;
    }

    /**
     * Returns without deleting when there is no local client config, or when it is not active, not
     * in the database, or already current. Names are compared case-sensitively. For example, if
     * the old file lists a.xml and b.jar and the new one lists b.jar and c.txt, only a.xml is
     * deleted. The current patch file is always kept.
     */
    private void deleteObsoleteRootConfigFileFiles() throws Exception {
        File clientConfigFile = new File(regionHome, clientConfigName);
        if (!clientConfigFile.exists()) return;

        CompoundKey<String, String> clientConfigKey = activeRootConfigFiles.get(clientConfigName.toUpperCase());
        if (clientConfigKey == null) return;

        long clientConfigCreateTime = getRootConfigFileCreationTime(clientConfigKey);
        if (clientConfigCreateTime == Long.MIN_VALUE) return;
        if (Math.abs(clientConfigFile.lastModified() - clientConfigCreateTime) < 2000L) return;

        String clientConfigXmlText = FileUtils.readText(clientConfigFile);

        // files listed by the old local client config but no longer by the new one
        Set<String> candidatesForDeletion = new HashSet<String>();
        CollectionUtils.addAll(candidatesForDeletion, RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXmlText), clientConfigName));
        CollectionUtils.removeAll(candidatesForDeletion, RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXml), clientConfigName));
        if (patchFile != null) candidatesForDeletion.remove(patchFile.getName());

        if (candidatesForDeletion.isEmpty()) return;

        fileChanged = true;
        CollectionUtils.forEach(candidatesForDeletion, s -> FileUtils.deleteIfExists(new File(regionHome, s)));
    }
}
