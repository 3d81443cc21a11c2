/*
 * Backing store of the config files of one config type, read by ConfigFiles. getAll and
 * getDefaults supply the file list and the defaults on each refresh, addAll writes new files, and
 * the remaining methods give access to a file's content, size and location. Allocating a
 * connection per thread is optional, since the default methods do nothing.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.function.Consumer;

public interface ConfigFilesStorage {
    ConfigFile[] getAll(final ConfigFile[] exclude, final ConfigFiles files) throws Exception;

    ConfigFile[] getDefaults(final String dir, final ConfigFiles files) throws Exception;

    void addAll(final ConfigFile[] files, final Map<CompoundKey<String, String>, List<String>> legacyVersionDuplicates) throws Exception;

    Reader getText(final ConfigFile file) throws Exception;

    long getSize(final ConfigFile fileName) throws Exception;

    InputStream createInputStream(final ConfigFile file) throws Exception;

    default void allocateConnectionToCurrentThread() throws Exception {
    }

    default void deallocateConnectionFromCurrentThread() {
    }

    /**
     * Opens the file's stream, hands it to the consumer and closes it in every case, including
     * when the consumer throws.
     */
    default<E extends Throwable> void consume(final ConfigFile file, final Consumer<InputStream,E> consumer) throws E, Exception {
        try (final InputStream is = createInputStream(file)) {
            consumer.accept(is);
        }
    }

    boolean exists();

    String getUrl();

    File getDir();

    boolean isDatabase();

    ConfigType getConfigType();

    String getName();

    boolean isDataValid();

    ConfigFileCache getConfigFileCache();

    void setPurgeRecordsRunning(boolean running);
}
