package nl.ixvodex.util;

/**
 * An error in a configuration file. The file is null when it is not known. setLocation adds where in
 * the file the error was found (for instance "modifier %s") and returns the exception for logging.
 */
public class ConfigException extends Exception {
    private final ConfigFile configFile;
    private String location = null;

    public ConfigException(String message, ConfigFile configFile) {
        super(message);
        this.configFile = configFile;
    }

    /** file: the ConfigFile, or what names the file. */
    public ConfigException(String message, Object file) {
        this(message, file == null || file instanceof ConfigFile ? (ConfigFile) file : ConfigFile.forFilename(file.toString()));
    }

    public ConfigException(String message, ConfigFile configFile, Throwable cause) {
        super(message, cause);
        this.configFile = configFile;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public String getLocation() {
        return location;
    }

    /**
     * location is a String.format pattern for args. An earlier location is kept as the inner one.
     */
    public ConfigException setLocation(String location, Object... args) {
        String s = args == null || args.length == 0 ? location : String.format(location, args);
        this.location = this.location == null ? s : s + ", " + this.location;
        return this;
    }

    /**
     * For any exception caught while reading a configuration: a ConfigException gets the location,
     * any other exception is wrapped in a ConfigException (without file) that names the location.
     */
    public static ConfigException setLocation(Throwable e, String location, Object... args) {
        if (e instanceof ConfigException) return ((ConfigException) e).setLocation(location, args);
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        return new ConfigException(message, null, e).setLocation(location, args);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (location != null) message = message + " (" + location + ')';
        if (configFile != null && !configFile.isNone()) message = message + " in " + configFile;
        return message;
    }
}
