/*
 * Synchronizes one client's root configuration files with the latest config revision set in the
 * central database. run must be called first. It reads the latest revision and its active files
 * and gets the client config XML, locally or from the database. It checks the client type, reads
 * the other root file names and JVM options, requires a global properties file and a patch jar,
 * and downloads the patch. updateRootConfig then deletes files no longer listed and downloads the
 * client config and each listed file. A local file is current when its modification time is within
 * 2000 ms of the database creation time; in test-only mode changes are only recorded in
 * fileChanged.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RootConfig {

    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final File regionHome;
    private final String clientConfigName;
    private final ClientType clientType;

    /**
     * Maps upper-cased file names to (rootConfigFileId, version); key0 also serves as the local
     * file name.
     */
    private Map<String, CompoundKey<String, String>> activeRootConfigFiles = null;
    private String[] otherRootConfigFileNames = null;
    private String[] jvmOptions = null;
    private File patchFile = null;
    private XManifest patchManifest = null;
    private String clientConfigXml = null;
    /**
     * Set when a file was written or deleted, or in test-only mode would have been.
     */
    private boolean fileChanged = false;
    private boolean onlyTest = false;
    private String revisionId = null;

    public RootConfig(final ExtendedDataSource dataSource, final File regionHome, final String clientConfigName, final ClientType clientType) {
        this.dataSource = dataSource;
        this.regionHome = regionHome;
        this.clientConfigName = clientConfigName;
        this.clientType = clientType;
    }

    public void run() throws Exception {
        final ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
        revisionId = configRevisionSetsTable.getLatestRevisionId();
        activeRootConfigFiles = RootConfigUtils.getActiveRootConfigFiles(configRevisionSetsTable, revisionId);
        clientConfigXml = getClientConfigXml();
        if (clientConfigXml == null) {
            throw new Exception("Config.Error:Client config file " + clientConfigName + " not available in central database");
        }
        checkClientType();
        otherRootConfigFileNames = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXml), clientConfigName);
        jvmOptions = RootConfigUtils.getJVMOptions(new StringReader(clientConfigXml), clientConfigName);
        // A null from getFullName means no listed file matches, which is fatal for both global
        // properties and the patch jar.
        if (RootConfigUtils.getFullName(clientConfigName, otherRootConfigFileNames, "global.properties") == null) {
            throw new Exception("Config.Error: No global properties file listed in " + clientConfigName);
        }
        String name = RootConfigUtils.getFullName(clientConfigName, otherRootConfigFileNames, ".jar");
        if (name == null) {
            throw new Exception("Config.Error: No patch listed in " + clientConfigName);
        }
        patchFile = downloadRootConfigFile(name);
        // In test-only mode a changed patch is not downloaded, so patchFile can be null.
        patchManifest = SystemUtils.getManifest(patchFile);
    }

    private void checkClientType() throws Exception {
        // A null expected type skips the check.
        if (clientType == null) return;
        final ClientType clientTypeFromConfig = RootConfigUtils.getClientType(new StringReader(clientConfigXml), clientConfigName);
        if (clientType == clientTypeFromConfig) return;
        // Reached only when the types differ; a type missing from the config gets its own message.
        if ( clientTypeFromConfig == null ) {
            throw new Exception("Config.Error: Client type missing in " + clientConfigName);
        }
        throw new Exception("Config.Error: Client type should be " + clientType + " instead of " + clientTypeFromConfig  + " in " + clientConfigName);
    }

    public XManifest getPatchManifest() {
        return patchManifest;
    }

    private String getClientConfigXml() throws Exception {
        CompoundKey<String, String> clientConfigKey = activeRootConfigFiles.get(clientConfigName.toUpperCase());
        if (clientConfigKey == null) return null;
        long creationTime = getRootConfigFileCreationTime(clientConfigKey);
        // Long.MIN_VALUE is the default that parseSingleRow returns when no row matches.
        if (creationTime == Long.MIN_VALUE) return null;

        File localClientConfigFile = new File(regionHome, clientConfigName);
        // E.g. local 1,001,500 ms against database 1,000,000 ms is a 1,500 ms gap, so the local
        // copy is read instead of downloaded.
        if (Math.abs(localClientConfigFile.lastModified() - creationTime) < 2000) {
            return FileUtils.readText(localClientConfigFile);
        }
        byte[] bytes = RootConfigUtils.downloadRootConfigFile(dataSource, clientConfigKey);
        if (bytes == null) return null;
        return IOUtils.readText(bytes, clientConfigName);
    }

    private File downloadRootConfigFile(final String fileName) throws Exception {
        CompoundKey<String, String> fileKey = activeRootConfigFiles.get(fileName.toUpperCase());
        if (fileKey == null) throw new Exception("Config.Error: " + fileName + " not found in active config revision set");
        long creationTime = getRootConfigFileCreationTime(fileKey);
        if (creationTime == Long.MIN_VALUE)
            throw new Exception("File " + fileName + " in active config revision not in database");
        // The local name comes from the key's file id, not from the requested name.
        File localFile = new File(regionHome, fileKey.getKey0());
        if (Math.abs(localFile.lastModified() - creationTime) < 2000) return localFile;

        //exception: an existing windowLayout.xml is never overwritten
        if (localFile.exists() && localFile.getName().equals("windowLayout.xml")) {
            return localFile;
        }

        // Test-only mode stops before any download and only records the change.
        if (onlyTest) {
            fileChanged = true;
            return null;
        }

        byte[] bytes = RootConfigUtils.downloadRootConfigFile(dataSource, fileKey);
        if (bytes == null) {
            // When no bytes come back, the stale local copy is deleted and null is returned.
            FileUtils.deleteIfExists(localFile);
            return null;
        }
        FileUtils.writeBytes(localFile, bytes);
        // Stamping the database creation time makes the next timestamp check treat this file as
        // current.
        FileUtils.setLastModified(localFile, creationTime);
        fileChanged = true;
        return localFile;
    }

    public boolean isFileChanged() {
        return fileChanged;
    }

    public void setOnlyTest(final boolean onlyTest) {
        this.onlyTest = onlyTest;
    }

    private long getRootConfigFileCreationTime(final CompoundKey<String, String> key) throws Exception {
        return dataSource.parseSingleRow("SELECT creationTime FROM RootConfigFiles WHERE rootConfigFileId=? AND version=?",
                statement -> {
                    statement.setString("rootConfigFileId", key.getKey0());
                    statement.setString("version", key.getKey1());
                },
                rs -> rs.getTimeStampAsMillis("creationTime"),
                Long.MIN_VALUE);
    }

    public File getPatchFile() {
        return patchFile;
    }

    public String[] getJvmOptions() {
        return Clasz.strings.copyOfArray(jvmOptions);
    }

    public void updateRootConfig() throws Exception {
        // Does nothing until run has loaded the client config.
        if (clientConfigXml == null) return;
        // Obsolete files are found by comparing against the old local XML, so this must run before
        // the next line overwrites that file.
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

    private void deleteObsoleteRootConfigFileFiles() throws Exception {
        File localClientConfigFile = new File(regionHome, clientConfigName);
        if (!localClientConfigFile.exists()) return;
        CompoundKey<String, String> key = activeRootConfigFiles.get(clientConfigName.toUpperCase());
        if (key == null) return;
        long creationTime = getRootConfigFileCreationTime(key);
        if (creationTime == Long.MIN_VALUE) return;
        // An up-to-date local config means the file list has not changed.
        if (Math.abs(localClientConfigFile.lastModified() - creationTime) < 2000) return;
        String oldClientConfigXml = FileUtils.readText(localClientConfigFile);
        final Set<String> toBeDeletedRootFileConfig = new HashSet<>();
        CollectionUtils.addAll(toBeDeletedRootFileConfig, RootConfigUtils.getRootConfigFileNames(new StringReader(oldClientConfigXml), clientConfigName));
        // Names listed in the old XML but not in the new one remain; e.g. old {a, b} and new {b,
        // c} leave {a} to delete.
        CollectionUtils.removeAll(toBeDeletedRootFileConfig, RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXml), clientConfigName));
        if (toBeDeletedRootFileConfig.isEmpty()) return;

        fileChanged = true;
        if (onlyTest) return;
        CollectionUtils.forEach(toBeDeletedRootFileConfig, fileName -> FileUtils.deleteIfExists(new File(regionHome, fileName)));
    }
}
