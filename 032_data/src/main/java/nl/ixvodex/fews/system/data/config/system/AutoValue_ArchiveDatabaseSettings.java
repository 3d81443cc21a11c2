/*
 * Holds the connection settings for an archive database as an immutable value: plugin directory,
 * database URL, user name, password, plugin class, factory method and a seamless integration
 * filter, each of which may be null. The constructor is private, so values are made by the nested
 * Builder's build, either from a fresh builder or from toBuilder on an existing value. equals and
 * hashCode both cover all seven fields, so two values with the same contents behave as the same
 * key in hash-based collections.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.Nullable;

final class AutoValue_ArchiveDatabaseSettings extends ArchiveDatabaseSettings {

    /**
     * Each field is final and assigned once in the constructor; nothing validates them, so any of
     * them may be null.
     */
    private final String pluginDirectory;
    private final String archiveDatabaseURL;
    private final String userName;
    private final String password;
    private final String pluginClass;
    private final String factoryMethod;
    private final SeamlessIntegrationFilter seamlessIntegrationFilter;

    /**
     * Private so that new values come from Builder.build, which passes the builder's current
     * fields through unchanged, nulls included.
     */
    private AutoValue_ArchiveDatabaseSettings(
            @Nullable String pluginDirectory,
            @Nullable String archiveDatabaseURL,
            @Nullable String userName,
            @Nullable String password,
            @Nullable String pluginClass,
            @Nullable String factoryMethod,
            @Nullable SeamlessIntegrationFilter seamlessIntegrationFilter) {
        this.pluginDirectory = pluginDirectory;
        this.archiveDatabaseURL = archiveDatabaseURL;
        this.userName = userName;
        this.password = password;
        this.pluginClass = pluginClass;
        this.factoryMethod = factoryMethod;
        this.seamlessIntegrationFilter = seamlessIntegrationFilter;
    }

    @Nullable
    @Override
    public String pluginDirectory() {
        return pluginDirectory;
    }

    @Nullable
    @Override
    public String archiveDatabaseURL() {
        return archiveDatabaseURL;
    }

    @Nullable
    @Override
    public String userName() {
        return userName;
    }

    @Nullable
    @Override
    public String password() {
        return password;
    }

    @Nullable
    @Override
    public String pluginClass() {
        return pluginClass;
    }

    @Nullable
    @Override
    public String factoryMethod() {
        return factoryMethod;
    }

    @Nullable
    @Override
    public SeamlessIntegrationFilter seamlessIntegrationFilter() {
        return seamlessIntegrationFilter;
    }

    /**
     * Lists all seven fields in declaration order; a null field is printed as the text null by
     * string concatenation.
     */
    @Override
    public String toString() {
        return "ArchiveDatabaseSettings{"
                + "pluginDirectory=" + pluginDirectory + ", "
                + "archiveDatabaseURL=" + archiveDatabaseURL + ", "
                + "userName=" + userName + ", "
                + "password=" + password + ", "
                + "pluginClass=" + pluginClass + ", "
                + "factoryMethod=" + factoryMethod + ", "
                + "seamlessIntegrationFilter=" + seamlessIntegrationFilter
                + "}";
    }

    /**
     * Accepts any ArchiveDatabaseSettings, not only this class, and reads the other side through
     * its accessors, so another implementation with the same seven values also compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ArchiveDatabaseSettings) {
            ArchiveDatabaseSettings that = (ArchiveDatabaseSettings) o;
            // Each field matches when both sides are null, or when this side's value equals the
            // other's; for example a null userName matches only a null userName. The && chain
            // stops at the first field that differs.
            return (this.pluginDirectory == null ? that.pluginDirectory() == null : this.pluginDirectory.equals(that.pluginDirectory())) &&
                    (this.archiveDatabaseURL == null ? that.archiveDatabaseURL() == null : this.archiveDatabaseURL.equals(that.archiveDatabaseURL())) &&
                    (this.userName == null ? that.userName() == null : this.userName.equals(that.userName())) &&
                    (this.password == null ? that.password() == null : this.password.equals(that.password())) &&
                    (this.pluginClass == null ? that.pluginClass() == null : this.pluginClass.equals(that.pluginClass())) &&
                    (this.factoryMethod == null ? that.factoryMethod() == null : this.factoryMethod.equals(that.factoryMethod())) &&
                    (this.seamlessIntegrationFilter == null ? that.seamlessIntegrationFilter() == null : this.seamlessIntegrationFilter.equals(that.seamlessIntegrationFilter()));
        }
        return false;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies the running value by
     * 1000003 and then XORs in the field's hash, with null counting as 0. Overflow wraps silently
     * in int arithmetic, and field order matters: swapping the userName and password values gives
     * a different hash. Equal values have equal fields, so they always get equal hashes, which
     * keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (pluginDirectory == null) ? 0 : pluginDirectory.hashCode();
        h$ *= 1000003;
        h$ ^= (archiveDatabaseURL == null) ? 0 : archiveDatabaseURL.hashCode();
        h$ *= 1000003;
        h$ ^= (userName == null) ? 0 : userName.hashCode();
        h$ *= 1000003;
        h$ ^= (password == null) ? 0 : password.hashCode();
        h$ *= 1000003;
        h$ ^= (pluginClass == null) ? 0 : pluginClass.hashCode();
        h$ *= 1000003;
        h$ ^= (factoryMethod == null) ? 0 : factoryMethod.hashCode();
        h$ *= 1000003;
        h$ ^= (seamlessIntegrationFilter == null) ? 0 : seamlessIntegrationFilter.hashCode();
        return h$;
    }

    /**
     * Returns a builder preloaded with this value's fields; changing it and calling build makes a
     * new value and leaves this one unchanged.
     */
    @Override
    public ArchiveDatabaseSettings.Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Holds pending values that start as null. build checks nothing, so build on a fresh builder
     * gives settings whose every field is null. Each setter returns this same builder for
     * chaining, and setting a field twice keeps only the last value.
     */
    static final class Builder extends ArchiveDatabaseSettings.Builder {
        private String pluginDirectory;
        private String archiveDatabaseURL;
        private String userName;
        private String password;
        private String pluginClass;
        private String factoryMethod;
        private SeamlessIntegrationFilter seamlessIntegrationFilter;
        Builder() {
        }
        /**
         * Copies through the source's accessors, so it works for any ArchiveDatabaseSettings, not
         * only this class.
         */
        private Builder(ArchiveDatabaseSettings source) {
            this.pluginDirectory = source.pluginDirectory();
            this.archiveDatabaseURL = source.archiveDatabaseURL();
            this.userName = source.userName();
            this.password = source.password();
            this.pluginClass = source.pluginClass();
            this.factoryMethod = source.factoryMethod();
            this.seamlessIntegrationFilter = source.seamlessIntegrationFilter();
        }
        @Override
        ArchiveDatabaseSettings.Builder setPluginDirectory(String pluginDirectory) {
            this.pluginDirectory = pluginDirectory;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setArchiveDatabaseURL(String archiveDatabaseURL) {
            this.archiveDatabaseURL = archiveDatabaseURL;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setPassword(String password) {
            this.password = password;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setPluginClass(String pluginClass) {
            this.pluginClass = pluginClass;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setFactoryMethod(String factoryMethod) {
            this.factoryMethod = factoryMethod;
            return this;
        }
        @Override
        ArchiveDatabaseSettings.Builder setSeamlessIntegrationFilter(SeamlessIntegrationFilter seamlessIntegrationFilter) {
            this.seamlessIntegrationFilter = seamlessIntegrationFilter;
            return this;
        }
        /**
         * Can be called more than once: each call makes a new value from the current fields, and
         * later setter calls do not change values that were already built.
         */
        @Override
        ArchiveDatabaseSettings build() {
            return new AutoValue_ArchiveDatabaseSettings(
                    this.pluginDirectory,
                    this.archiveDatabaseURL,
                    this.userName,
                    this.password,
                    this.pluginClass,
                    this.factoryMethod,
                    this.seamlessIntegrationFilter);
        }
    }

}
