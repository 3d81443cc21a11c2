/*
 * Represents one configuration file whose content either lives in memory as a string or is read on
 * demand from a ConfigFilesTable. The first factory passes only in-memory data and the second only
 * a table, and each read method checks the table first and the data second. Whether content is
 * binary is fixed at construction from the config type's lob type. Binary content is streamed as
 * is, while text content goes through readText and is then encoded into an in-memory buffer to
 * give a stream.
 */
package nl.ixvodex.fews.common.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import nl.ixvodex.fews.common.tables.ConfigFilesTable;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class McConfigFile implements ConfigFile {

    public static final Clasz<McConfigFile> clasz = Clasz.get(McConfigFile.class);
    private static final Logger log = LogManager.getLogger();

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


    private McConfigFile(String configType, String id, String version, long creationTime,
                         String creationUserID, ConfigFilesTable table, String data, String name,
                         String description, boolean defaultVersion) {
        this.configType = configType;
        // lob type 0 denotes binary content
        this.isBinary = ConfigFileDetails.getLobType(configType) == 0;
        this.id = id;
        this.version = version;
        this.creationTime = creationTime;
        this.creationUserID = creationUserID;
        this.table = table;
        this.data = data;
        // A null name falls back to the id, and a null description to an empty string, so
        // getSummary shows an empty field rather than "null" for a missing description.
        this.name = name == null ? id : name;
        this.description = description == null ? "" : description;
        this.defaultVersion = defaultVersion;
    }

    public static McConfigFile newConfigFile(String configType, String id, String name, String description, String creationUserID, String version, String data, boolean defaultVersion) {
        // The creation time is the current clock at the moment of the call, not a stored value;
        // the table is null, so every read uses the given data string.
        return new McConfigFile(configType, id, version, System.currentTimeMillis(), creationUserID, null, data, name, description, defaultVersion);
    }

    public static McConfigFile newConfigFile(String configType, String id, String name, String description, String creationUserID, String version, ConfigFilesTable table, boolean defaultVersion) {
        // The data is null here, so all content is fetched from the table on each read.
        return new McConfigFile(configType, id, version, System.currentTimeMillis(), creationUserID, table, null, name, description, defaultVersion);
    }

    public String getSummary() {
        // For example, type "A", an empty description and version "2" give "A, , 2".
        return String.format("%s, %s, %s", configType, description, version);
    }

    @Override
    public String toString() {
        return this.getSummary();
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

    public <E extends Throwable> void consumeRaw(Consumer<InputStream, E> consumer) throws E, IOException {
        // In-memory data is passed on directly. For a table-backed file the content is read
        // through getRawStream.
        if (table != null) {
            // Checked exceptions other than IOException from getRawStream are wrapped in an
            // IOException, so this method only declares IOException and the consumer's own type E.
            InputStream in;
            try {
                in = getRawStream();
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
            // The table stream is closed after the consumer returns or throws.
            try (InputStream stream = in) {
                consumer.accept(stream);
            }
            return;
        }
        // The in-memory path passes the bytes of data directly, whatever isBinary says; if both
        // table and data are null, the consumer is never called.
        if (data != null)
            consumer.accept(new FastByteArrayInputStream(data.getBytes()));
    }

    public InputStream getRawStream() throws Exception {
        if (isBinary) {
            // Binary content prefers the table over the data and gives null when neither is set.
            if (table != null)
                return table.createInputStream(this);
            else if (data != null)
                return new FastByteArrayInputStream(data.getBytes());
            return null;
        }
        // Text content is read in full and then written into a chunked memory buffer, so the whole
        // file is held in memory.
        String text = readText();
        try (ChunkedByteArrayOutputStream mem = new ChunkedByteArrayOutputStream()) {
            IOUtils.writeText(mem, text);
            return mem.toInputStream();
        }
    }

    public String readText() throws Exception {
        // Binary files must be read through getRawStream or consumeRaw instead.
        if (isBinary) throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
        if (table != null) {
            try (Reader reader = table.getText(this)) {
                return IOUtils.readText(reader);
            }
        }
        // Returns the in-memory string, which may be null when no data was given.
        return data;
    }

    @Override
    public ConfigException error(String message, Object... args) {
        // The message is a String.format pattern, so a literal percent sign must be written as %%.
        return new ConfigException(String.format(message, args), this);
    }
}
