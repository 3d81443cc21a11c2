/*
 * Concrete immutable implementation of ArchiveDatabaseSettings: six final nullable string fields,
 * set once by the private constructor, which only the nested Builder calls from build. Value
 * semantics come from equals and hashCode over all six fields. toBuilder reopens an instance as a
 * pre-filled Builder, so a modified copy can be built without touching the original.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.Nullable;

final class AutoValue_ArchiveDatabaseSettings extends ArchiveDatabaseSettings {

    private final String pluginDirectory;
    private final String archiveDatabaseURL;
    private final String userName;
    private final String password;
    private final String pluginClass;
    private final String factoryMethod;

    /**
     * Private, so instances come only from Builder.build; no argument is checked, so any setting
     * may be null.
     */
    private AutoValue_ArchiveDatabaseSettings(
            @Nullable String pluginDirectory,
            @Nullable String archiveDatabaseURL,
            @Nullable String userName,
            @Nullable String password,
            @Nullable String pluginClass,
            @Nullable String factoryMethod) {
        this.pluginDirectory = pluginDirectory;
        this.archiveDatabaseURL = archiveDatabaseURL;
        this.userName = userName;
        this.password = password;
        this.pluginClass = pluginClass;
        this.factoryMethod = factoryMethod;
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

    @Override
    public String toString() {
        // Prints every field by name; null fields appear as the text null.
        return "ArchiveDatabaseSettings{"
                + "pluginDirectory=" + pluginDirectory + ", "
                + "archiveDatabaseURL=" + archiveDatabaseURL + ", "
                + "userName=" + userName + ", "
                + "password=" + password + ", "
                + "pluginClass=" + pluginClass + ", "
                + "factoryMethod=" + factoryMethod
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        // The identity check skips the field comparisons when an instance is compared with itself.
        if (o == this) {
            return true;
        }
        // Compares against the accessors of any ArchiveDatabaseSettings, not just this class, and
        // matches null only with null; for example, two instances that differ only in pluginClass,
        // one null and one set, are unequal.
        if (o instanceof ArchiveDatabaseSettings) {
            ArchiveDatabaseSettings that = (ArchiveDatabaseSettings) o;
            return (this.pluginDirectory == null ? that.pluginDirectory() == null : this.pluginDirectory.equals(that.pluginDirectory()))
                    && (this.archiveDatabaseURL == null ? that.archiveDatabaseURL() == null : this.archiveDatabaseURL.equals(that.archiveDatabaseURL()))
                    && (this.userName == null ? that.userName() == null : this.userName.equals(that.userName()))
                    && (this.password == null ? that.password() == null : this.password.equals(that.password()))
                    && (this.pluginClass == null ? that.pluginClass() == null : this.pluginClass.equals(that.pluginClass()))
                    && (this.factoryMethod == null ? that.factoryMethod() == null : this.factoryMethod.equals(that.factoryMethod()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the six fields in declaration order: multiply by 1000003, then xor the field hash,
        // with null adding 0. Starting from 1, the first step gives 1000003 before the
        // pluginDirectory hash is mixed in, and int overflow simply wraps. Objects that are equal
        // under equals give the same value, because both methods use the same fields.
        int h = 1;
        h *= 1000003;
        h ^= (pluginDirectory == null) ? 0 : this.pluginDirectory.hashCode();
        h *= 1000003;
        h ^= (archiveDatabaseURL == null) ? 0 : this.archiveDatabaseURL.hashCode();
        h *= 1000003;
        h ^= (userName == null) ? 0 : this.userName.hashCode();
        h *= 1000003;
        h ^= (password == null) ? 0 : this.password.hashCode();
        h *= 1000003;
        h ^= (pluginClass == null) ? 0 : this.pluginClass.hashCode();
        h *= 1000003;
        h ^= (factoryMethod == null) ? 0 : this.factoryMethod.hashCode();
        return h;
    }

    @Override
    public ArchiveDatabaseSettings.Builder toBuilder() {
        // Copies all current values into a new Builder; changes to that Builder do not affect this
        // instance.
        return new AutoValue_ArchiveDatabaseSettings.Builder(this);
    }

    /**
     * Mutable collector for the six settings; each setter returns the same Builder for chaining,
     * and a later call for the same field overwrites the earlier value.
     */
    static final class Builder extends ArchiveDatabaseSettings.Builder {
        private String pluginDirectory;
        private String archiveDatabaseURL;
        private String userName;
        private String password;
        private String pluginClass;
        private String factoryMethod;

        /**
         * Starts with every field null, so any setting never set builds as null.
         */
        Builder() {
        }

        private Builder(ArchiveDatabaseSettings source) {
            this.pluginDirectory = source.pluginDirectory();
            this.archiveDatabaseURL = source.archiveDatabaseURL();
            this.userName = source.userName();
            this.password = source.password();
            this.pluginClass = source.pluginClass();
            this.factoryMethod = source.factoryMethod();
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
        ArchiveDatabaseSettings build() {
            // Performs no validation, so each build call yields a new instance from whatever
            // values are set, even all null.
            return new AutoValue_ArchiveDatabaseSettings(
                    pluginDirectory,
                    archiveDatabaseURL,
                    userName,
                    password,
                    pluginClass,
                    factoryMethod);
        }
    }

}
