/*
 * Holds the connection and plugin settings for an archive database as an AutoValue value type,
 * with every property nullable and a shared NONE built with nothing set. Instances come from the
 * builder reached through the clasz helper, or from toBuilder on an existing value.
 */
package nl.ixvodex.fews.system.data.config.system;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

@AutoValue
public abstract class ArchiveDatabaseSettings implements None
{
    /**
     * Gives access to the generated builder; NONE below is made through it.
     */
    public static final Clasz.AutoValue<ArchiveDatabaseSettings, Builder> clasz = Clasz.get(ArchiveDatabaseSettings.class, Builder.class);
    /**
     * Calling build with no setters leaves all properties null.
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

    /**
     * Returns a builder preset with this value's properties, for making changed copies; a copy
     * built from NONE is a new instance and so is not none.
     */
    public abstract Builder toBuilder();

    @Nullable
    public abstract SeamlessIntegrationFilter seamlessIntegrationFilter();


    public final boolean isNone()
    {
        return this == NONE;
    }

    @AutoValue.Builder
    abstract static class Builder
    {
        abstract ArchiveDatabaseSettings build();

        abstract Builder setPluginDirectory(final String value);

        abstract Builder setArchiveDatabaseURL(final String value);

        abstract Builder setUserName(final String value);

        abstract Builder setPassword(final String value);

        abstract Builder setSeamlessIntegrationFilter(SeamlessIntegrationFilter value);

        abstract Builder setPluginClass(final String value);

        abstract Builder setFactoryMethod(final String value);
    }
}
