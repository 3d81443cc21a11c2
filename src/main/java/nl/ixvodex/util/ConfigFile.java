package nl.ixvodex.util;

import java.util.function.Function;

/**
 * A configuration file as the util classes know it: something that can report an error at its
 * own location. The data store's config file (nl.ixvodex.fews.system.data.config.files.ConfigFile)
 * implements it.
 */
public interface ConfigFile {
    /**
     * For code that reads configuration that comes from no file. Its errors carry no file.
     */
    ConfigFile NONE = new ConfigFile() {
        @Override
        public ConfigException error(String message, Object... args) {
            return new ConfigException(format(message, args), null);
        }

        @Override
        public String message(String message, Object... args) {
            return format(message, args);
        }

        @Override
        public boolean isNone() {
            return true;
        }

        @Override
        public String toString() {
            return "NONE";
        }
    };

    /**
     * Creates (does not throw) a ConfigException for this file. message is a String.format pattern
     * for args.
     */
    ConfigException error(String message, Object... args);

    /**
     * The formatted message with this file's location, for messages that are not thrown directly,
     * e.g. the message of a null check.
     */
    String message(String message, Object... args);

    boolean isNone();

    /**
     * Marks that a value of this tabular (csv/dbf) file failed validation; files that keep no such
     * mark ignore it.
     */
    default void markTabularValidationError() {
    }

    /**
     * Looks up id with getter, and throws a config error with the message made by messageFactory
     * for id when nothing is found.
     */
    default <K, T> T ensureNonNull(K id, Function<? super K, T> getter, Function<? super K, String> messageFactory) throws ConfigException {
        final T res = getter.apply(id);
        if (res == null) throw error("%s", messageFactory.apply(id));
        return res;
    }

    /**
     * A format string that does not match its arguments falls back to appending the joined
     * arguments.
     */
    static String format(String message, Object... args) {
        if (args == null || args.length == 0) return message;
        try {
            return String.format(message, args);
        } catch (final Exception e) {
            return message + " " + TextUtils.join(args, " ");
        }
    }

    /** The messages of this config file name the file. */
    static ConfigFile forFilename(String filename) {
        return FileUtils.toConfigFile(new java.io.File(filename));
    }
}
