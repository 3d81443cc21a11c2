/*
 * Represents a versioned configuration file whose content comes either from an inline string or
 * from a ConfigFilesTable, never both. Each factory passes null for the other source and stamps
 * the creation time with the current clock. The config type decides at construction whether the
 * content is binary, and that flag routes every read: text files go through readText, while binary
 * files stream straight from the table or the string's bytes. Names default to the id and
 * descriptions to an empty string.
 */
package nl.ixvodex.fews.common.mc;

import java.io.Reader;

import nl.ixvodex.fews.common.tables.ConfigFilesTable;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class CommonConfigFile implements ConfigFile {
    public static final Clasz<CommonConfigFile> clasz = Clasz.get(CommonConfigFile.class);

    private final String configType;
    private final ConfigFilesTable table;
    private final String data;
    private final boolean isBinary;
    private final String id;
    private final String version;
    private final String name;
    private final String description;
    private final long creationTime;
    private final String creationUserID;
    private final boolean defaultVersion;

    private CommonConfigFile(String configType,
                             String id, String version, long creationTime, String creationUserID,
                             ConfigFilesTable table, String data,
                             String name, String description, boolean defaultVersion) {
        this.configType = configType;
        // lob type 0 denotes binary content
        this.isBinary = ConfigFileDetails.getLobType(configType) == 0;
        this.id = id;
        this.version = version;
        this.creationTime = creationTime;
        this.creationUserID = creationUserID;
        this.table = table;
        this.data = data;
        // These defaults mean getName and getDescription never return null and getSummary always
        // has a description to print, e.g. type Foo, no description and version 2 give "Foo, , 2".
        this.name = name == null ? id : name;
        this.description = description == null ? "" : description;
        this.defaultVersion = defaultVersion;
    }

    public static CommonConfigFile newConfigFile(String configType, String id, String name, String description,
                                                 String creationUserId, String version, String data, boolean defaultVersion) {
        return new CommonConfigFile(configType, id, version, System.currentTimeMillis(), creationUserId, null,
                data, name, description, defaultVersion);
    }

    public static CommonConfigFile newConfigFile(String configType, String id, String name, String description,
                                                 String creationUserID, String version, ConfigFilesTable table, boolean defaultVersion) {
        return new CommonConfigFile(configType, id, version, System.currentTimeMillis(), creationUserID, table,
                null, name, description, defaultVersion);
    }

    public String getSummary() {
        return String.format("%s, %s, %s", configType, description, version);
    }

    @Override
    public String toString() {
        return getSummary();
    }

    public String getConfigType() {
        return configType;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean isNone() {
        return false;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getCreationUserID() {
        return creationUserID;
    }

    public boolean isDefaultVersion() {
        return defaultVersion;
    }

    /**
     * Text content is read as a whole string and rewritten into a chunked in-memory stream, so
     * even table-backed text passes through readText. Binary content prefers the table, then the
     * inline string's bytes, and returns null when neither source is set.
     */
    public FastBufferedInputStream getRawStream() throws Exception {
        if (!isBinary) {
            // Read from CLOB data
            String txt = readText();
            try (ChunkedByteArrayOutputStream baos = new ChunkedByteArrayOutputStream(name)) {
                IOUtils.writeText(baos, txt);
                return baos.toInputStream();
            }
        }

        if (table != null)
            return table.createInputStream(this);
        if (data != null)
            return new FastByteArrayInputStream(data.getBytes());
        return null;
    }

    public String readText() throws Exception {
        // Binary content has to be read through getRawStream instead.
        if (isBinary)
            throw new IllegalStateException("Do not call getText() for a binary config file: " + this);

        if (table != null) {
            // The reader from the table is closed after its whole content has been read into a
            // string.
            try (Reader r = table.getText(this)) {
                return IOUtils.readText(r);
            }
        }

        // Without a table the inline string is returned, which may be null when the file was
        // created with no data.
        return data;
    }

    @Override
    public ConfigException error(String message, Object... args) {
        // Message placeholders must follow String.format syntax, and the resulting exception
        // carries this file.
        return new ConfigException(String.format(message, args), this);
    }

    @Override
    public String message(String message, Object... args) {
        // Appends a newline and getSummary's text after the formatted message.
        return ConfigFile.format(message, args) + '\n' + this;
    }
}
