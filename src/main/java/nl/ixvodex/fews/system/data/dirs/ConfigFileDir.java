/*
 * Reads and writes configuration files kept in a directory tree. getAll walks the tree recursively
 * and turns each acceptable file name into a ConfigFile keyed by name and version; it logs and
 * skips malformed, duplicate or wrongly typed entries. getDefaults then reduces a list of files to
 * one per name, preferring default-tagged, then versionless, then higher versions. Reads, sizes
 * and streams go straight to the File each ConfigFile points at, and addAll writes new files but
 * refuses to overwrite existing ones. The dataValid flag is reset by each getAll call, so it
 * reflects only the latest scan.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class ConfigFileDir implements ConfigFilesStorage {
    private static final Logger log = Logger.getLogger(ConfigFileDir.class);

    private final File dir;
    private final String requiredFileExtension;
    /**
     * Copied into every ConfigFile built by the scan. addAll instead follows each file's own
     * isBinary flag.
     */
    private final boolean binary;
    /**
     * When true, a name is the first two space-separated parts (the cold-state format) instead of
     * the first part only.
     */
    private final boolean nameContainsSpace;
    private final ConfigFileUnmarshaller configFileUnmarshaller;

    /**
     * Only naming errors clear this flag: leading or trailing spaces, double spaces, or too many
     * parts. Duplicates, missing extensions and wrong extensions are logged but leave it true.
     */
    private boolean dataValid;

    public ConfigFileDir(File dir, String requiredFileExtension, boolean binary, boolean nameContainsSpace, ConfigFileUnmarshaller configFileUnmarshaller) {
        dataValid = true;
        if(configFileUnmarshaller == null) throw new IllegalArgumentException("configFileUnmarshaller == null");

        this.dir = dir;
        this.requiredFileExtension = requiredFileExtension;
        this.binary = binary;
        this.configFileUnmarshaller = configFileUnmarshaller;
        this.nameContainsSpace = nameContainsSpace;
    }

    public ConfigFileDir(File dir, String requiredFileExtension, boolean binary, ConfigFileUnmarshaller configFileUnmarshaller) {
        this(dir, requiredFileExtension, binary,false, configFileUnmarshaller);
    }

    @Override
    public boolean isDataValid() {
        return dataValid;
    }

    @Override
    public ConfigFileUnmarshaller getConfigFileUnmarshaller() {
        return configFileUnmarshaller;
    }

    /**
     * A directory-backed storage holds no database tables, so the answer is false for any set of
     * names.
     */
    @Override
    public boolean containsTable(Set<String> tableNames) {
        return false;
    }

    /**
     * The duplicate map is shared across the whole recursion, so equal names in different
     * subdirectories are caught. The LinkedHashMap keeps the result array in scan order.
     */
    @Override
    public ConfigFile[] getAll() throws DataStoreException {
        if (!dir.exists()) throw new DataStoreException("file not found " + dir);
        dataValid = true;
        Map<FileDescriptor, ConfigFile> res = new LinkedHashMap<FileDescriptor, ConfigFile>(10);
        scanDir(dir, new HashMap<String, File>(), res);
        return res.values().toArray(new ConfigFile[res.size()]);
    }

    private void scanDir(File dir, Map<String, File> fileMap, Map<FileDescriptor, ConfigFile> res) {
        File[] files = dir.listFiles();
        // This is the path relative to the root, or null for the root itself. Identity comparison
        // works because getAll passes this.dir directly. For example, with root "cfg" and current
        // dir "cfg/a/b", the value is "a/b".
        String subDirectory = this.dir == dir ? null : dir.getPath().substring(this.dir.getPath().length() + 1).intern();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Source-control entries are skipped entirely and are not even counted as duplicates.
            if(file.getName().endsWith(".scc") || file.getName().endsWith(".svn")) continue;
            // Used only in log messages; it holds just the parent directory name and the file
            // name, not the full relative path.
            String relPath = dir.getName() + '/' +file.getName();
            String extension = FileUtils.getFileExt(file);
            // A null required extension accepts every extension. When an extension is required, a
            // directory whose own name has that extension is not descended into and is handled
            // below as if it were a file.
            boolean hasRequiredExtension = requiredFileExtension == null || requiredFileExtension.equalsIgnoreCase(extension);
            // Directories are descended into unless they carry a required extension.
            if ((requiredFileExtension == null || !hasRequiredExtension) && file.isDirectory()) {
                scanDir(file, fileMap, res);
                continue;
            }

            // detect duplicated files
            File existing = fileMap.put(file.getName().toLowerCase(), file);
            // Duplicates are matched case-insensitively on the bare file name, before any
            // extension check. The first file seen is the one reported as used, and the later one
            // is skipped.
            if (existing != null) {
                log.error("Config.Error: Duplicate files in directory structure" +
                        '\n' + "ignore:" + file + '\n' + "use:" + existing);
                continue;
            }
            // Files with no extension are skipped with a warning, and the data still counts as
            // valid.
            if (extension == null) {
                log.warn("Config.Warn: A file extension is required for all config files: " + relPath);
                continue;
            }
            if (!hasRequiredExtension) {
                log.warn("Config.Warn: File extension should be " + requiredFileExtension + ": " + relPath);
                continue;
            }
            String nameWithoutExt = FileUtils.getNameWithoutExt(file);
            // Cold-state files are checked here too, so "A B .zip" fails even though
            // nameContainsSpace is set.
            if (TextUtils.startWith(nameWithoutExt, ' ') || TextUtils.endWith(nameWithoutExt, ' ')) {
                log.error("Config.Error: Invalid file name, name should not start or ends with a space: " + relPath);
                dataValid = false;
                continue;
            }
            if (nameWithoutExt.contains("  ")) {
                log.error("Config.Error: Invalid file name, double spaces are not allowed: " + relPath);
                dataValid = false;
                continue;
            }

            // parse file name
            int maxPartCount;
            int minPartCount;
            String name;
            // For example, "Grid 1.00 default" splits into ["Grid", "1.00", "default"].
            String[] parts = TextUtils.split(nameWithoutExt, ' ');
            if (nameContainsSpace) {
                if (parts.length < 2) {
                    log.error("Config.Error:Cold state file name format should be moduleInstanceId + space + groupId  + <optional> space + version </optional> .zip\n" + file);
                    continue;
                }
                // With no required extension, the extension is part of the name, because files of
                // several types may share a base name. For example, "Mod Grp 2 default.zip" with
                // extension "zip" gives "Mod Grp".
                name = requiredFileExtension == null ?  parts[0] + ' ' + parts[1] + '.' + extension : parts[0] + ' ' + parts[1];
                minPartCount = 2;
                maxPartCount = 4;
            } else {
                if (parts.length < 1) {
                    log.error("Config.Error:Cold file name format should be name + <optional> space + version </optional> + <optional> space + default </optional>\n" + file);
                    continue;
                }
                name =  requiredFileExtension == null ? parts[0] + '.' + extension : parts[0];
                minPartCount = 1;
                maxPartCount = 3;
            }
            // The limit is the base parts plus an optional version and an optional default tag: 3
            // parts normally, 4 for cold states. "A 1.0 default x" therefore fails.
            if (parts.length > maxPartCount) {
                log.error("Config.Error: Invalid file name, spaces are only allowed to separate the version number and default tag: " + relPath);
                dataValid = false;
                continue;
            }

            name = name.intern();
            // The default tag only counts after the base parts. For example, "A default" gives a
            // tagged, versionless file, "A 1.0 default" gives version "1.0" with the tag, and "A
            // 1.0" gives version "1.0" without it.
            boolean hasDefaultTag = parts.length > minPartCount && parts[parts.length - 1].equalsIgnoreCase("default");
            boolean hasVersion = hasDefaultTag ? parts.length > (minPartCount + 1) : parts.length > minPartCount;
            // Every version is either the literal "versionless" or an interned string, which is
            // what lets isConfigFileMoreDefault compare it with ==.
            String version = hasVersion ? parts[minPartCount].intern() : "versionless";
            int postFixPos = nameContainsSpace ?  parts[0].length() + 1 + parts[1].length() : parts[0].length();
            // This is the rest of the name after the base parts, with its leading space. "A 1.0
            // default" gives " 1.0 default", and a plain "A" gives null.
            String fileNamePostFix = nameWithoutExt.length() == postFixPos ? null : nameWithoutExt.substring(postFixPos).intern();

            ConfigFile configFile = new ConfigFile(this, subDirectory, name, version,
                    file.lastModified(), binary, fileNamePostFix, null, 0);
            // Holds only when assertions are enabled, and checks that ConfigFile resolves back to
            // the file just scanned.
            assert configFile.getFile().exists();
            FileDescriptor descriptor = new FileDescriptor(name, version);
            // Name and version can repeat under different postfixes, e.g. "A 1.0.xml" and "A 1.0
            // default.xml". For cold states the first one scanned stays. Otherwise the later file
            // replaces the earlier one only when the later one has the default tag.
            ConfigFile existingFile = res.put(descriptor, configFile);
            if (existingFile != null) {
                if(nameContainsSpace || !hasDefaultTag) {// restore the first one or the default
                    res.put(descriptor, existingFile);
                }
            }
        }
    }
    /**
     * Files are ranked by default tag first, read from the URL's ending, then versionless over
     * versioned, then a plain string comparison of versions. That comparison is lexicographic:
     * "9.0" beats "10.0" because '9' > '1'. Equal versions return false, so the existing file
     * stays.
     */
    private static boolean isConfigFileMoreDefault(ConfigFile configFile,  ConfigFile existingConfigFile) {
        assert configFile.getName().equals(existingConfigFile.getName());

        boolean isDefault = TextUtils.endsWithIgnoreCase(FileUtils.getPathWithoutExt(configFile.getUrl()), "default");
        boolean isExistingDefault = TextUtils.endsWithIgnoreCase(FileUtils.getPathWithoutExt(existingConfigFile.getUrl()), "default");
        if(isDefault && !isExistingDefault) return true;
        if(isExistingDefault && !isDefault) return false;

        // we have the same default status lets compare the version

        // a versionless file is preferred over a versioned one
        if(configFile.getVersion() == "versionless") return true;
        if(existingConfigFile.getVersion() == "versionless") return false;

        return configFile.getVersion().compareTo(existingConfigFile.getVersion()) > 0;
    }

    /**
     * Keeps one file per name, letting later entries replace earlier ones only when they rank
     * higher. The result follows HashMap order, not input order, and an empty list gives an empty
     * array.
     */
    @Override
    public ConfigFile[] getDefaults(ConfigFiles configFiles) throws DataStoreException {
        Map<String, ConfigFile> res = new HashMap<String, ConfigFile>();
        for (int i = 0, n = configFiles.size(); i < n; i++) {
            ConfigFile configFile = configFiles.get(i);
            final ConfigFile existingConfigFile = res.put(configFile.getName(), configFile);
            if(existingConfigFile != null && !isConfigFileMoreDefault(configFile, existingConfigFile)) {
                res.put(existingConfigFile.getName(), existingConfigFile);
            }
        }
        return res.values().toArray(new ConfigFile[res.values().size()]);
    }

    /**
     * Files are written one by one, so files written before a failure stay on disk. A file that
     * already exists stops the whole call.
     */
    @Override
    public void addAll(ConfigFile[] configFiles) throws DataStoreException {
        for (int i = 0; i < configFiles.length; i++) {
            ConfigFile configFile = configFiles[i];
            File file = configFile.getFile();
            if (file == null) throw new DataStoreException("File not specified " + configFile);
            if (file.exists()) throw new DataStoreException("File already exists:" + file);
            try {
                if (!configFile.isBinary()) {
                    FileUtils.writeText(file, configFile.getText());
                } else {
                    FileUtils.writeBytes(file, configFile.getBytes());
                }
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }
    }

    @Override
    public String getText(ConfigFile configFile) throws DataStoreException {
        try {
            return FileUtils.readText(configFile.getFile());
        } catch (IOException e) {
            throw new DataStoreException("Can not read file:" + configFile, e);
        }
    }

    @Override
    public byte[] getBytes(ConfigFile configFile) throws DataStoreException {
        try {
            return FileUtils.readBytes(configFile.getFile());
        } catch (IOException e) {
            throw new DataStoreException("Can not read file:" + configFile, e);
        }
    }

    @Override
    public long getSize(ConfigFile configFile) {
        // File.length gives 0 for a missing file rather than throwing.
        return configFile.getFile().length();
    }

    @Override
    public boolean isStreamable() {
        return true;
    }
    @Override
    public InputStream createInputStream(ConfigFile configFile) throws DataStoreException {
        try {
            return new BufferedInputStream(new FileInputStream(configFile.getFile()));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public boolean exists() {
        return dir.exists();
    }

    @Override
    public String getUrl() {
        return dir.getPath();
    }
    @Override
    public File getDir() {
        return dir;
    }

    @Override
    public String getRequiredFileExtension() {
        return requiredFileExtension;
    }

    @Override
    public String getName() {
        return dir.getName();
    }
}
