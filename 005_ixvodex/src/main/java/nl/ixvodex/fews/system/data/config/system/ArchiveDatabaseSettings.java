/*
 * Holds six optional string settings for reaching an archive database through a plugin, as an
 * immutable value made with the nested Builder. Archives fills one from the archive config, and
 * NONE means no such database is configured.
 */
package nl.ixvodex.fews.system.data.config.system;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

@AutoValue
public abstract class ArchiveDatabaseSettings implements None {
    public static final Clasz.AutoValue<ArchiveDatabaseSettings, Builder> clasz = Clasz.get(ArchiveDatabaseSettings.class, Builder.class);
    /**
     * NONE is built with every setting left null. isNone tests identity, so another instance with
     * all nulls still equals NONE under equals but reports isNone false.
     */
    public static final ArchiveDatabaseSettings NONE = clasz.newBuilder().build();

    @Nullable
    public abstract String pluginDirectory();

    @Nullable
    public abstract String archiveDatabaseURL();

    @Nullable
    public abstract String userName();

    @Nullable
    public abstract String password();

    @Nullable
    public abstract String pluginClass();

    @Nullable
    public abstract String factoryMethod();

    public abstract Builder toBuilder();

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @AutoValue.Builder
    static abstract class Builder {

        abstract ArchiveDatabaseSettings build();

        abstract Builder setPluginDirectory(String pluginPanelDirectory);

        abstract Builder setArchiveDatabaseURL(String archiveDatabaseURL);

        abstract Builder setUserName(String userName);

        abstract Builder setPassword(String password);

        abstract Builder setPluginClass(String pluginClass);

        abstract Builder setFactoryMethod(String factoryMethod);

    }

}
