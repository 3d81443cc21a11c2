/*
 * Defines the backing source of a ConfigFiles collection, a directory or a database as isDatabase
 * tells. ConfigFiles calls getAll and getDefaults during refresh, passing its current files and
 * itself as parent. It calls addAll when adding or importing files. Reading goes through getText
 * or createInputStream. The connection and edit hooks default to doing nothing.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface ConfigFilesStorage<D extends Type> extends MemorySizeProvider {
    /**
     * Returning the same instances for unchanged files lets ConfigFiles detect that nothing
     * changed by comparing references.
     */
    ConfigFile[] getAll(ConfigFile[] currentFiles, ConfigFiles<D> currentParent) throws Exception;

    ConfigFile[] getDefaults(@Nullable String defaultVersion, ConfigFiles<D> currentParent) throws Exception;

    /**
     * ConfigFiles.addFile passes an empty filter map; importDefaults passes the caller's filters.
     */
    void addAll(ConfigFile[] sources, Map<CompoundKey<String, String>, List<String>> typeAndVersionFilters)
            throws Exception;

    @Nullable
    Reader getText(ConfigFile file) throws Exception;

    @Nullable
    FastBufferedInputStream createInputStream(ConfigFile configFile) throws Exception;

    /**
     * By default this only asserts that the caller is not on the event dispatch thread.
     */
    default void allocateConnectionToCurrentThread() throws Exception {
        assert !ThreadUtils.isEventDispatchThread();
    }

    default void deallocateConnectionFromCurrentThread() {
    }

    /**
     * try-with-resources closes the stream even when the action throws; a null stream from
     * createInputStream is passed to the action as is and not closed.
     */
    default <E extends Throwable> void consume(ConfigFile configFile, Consumer<FastBufferedInputStream, E> action)
            throws E, Exception {
        try (FastBufferedInputStream inputStream = createInputStream(configFile)) {
            action.accept(inputStream);
        }
    }

    boolean exists();

    String getUrl();

    @Nullable File getDir();

    @Nullable
    default File getEditDir() {return null;}

    default void markEdited(ConfigFile configFile) {
    }

    default void revertEdited(ConfigFile configFile) throws Exception {
    }

    default void commitEdited(ConfigFile configFile) throws Exception {
    }

    boolean isDatabase();

    ConfigType getConfigType();

    String getName();

    boolean isDataValid();

    ConfigFileCache getConfigFileCache();

    void setPurgeRecordsRunning(boolean b);
}
