/*
 * Immutable value type with the settings needed to reach an archive database through a plugin:
 * directory, URL, credentials, plugin class and factory method. Instances are made only through
 * the generated builder from clasz; every property may be null.
 */
package nl.ixvodex.fews.system.data.config.system;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

@AutoValue
public abstract class ArchiveDatabaseSettings implements None {
	public static final Clasz.AutoValue<ArchiveDatabaseSettings,Builder> clasz = Clasz.get(ArchiveDatabaseSettings.class, Builder.class);
	/**
	 * Building with nothing set succeeds because every property is nullable. isNone compares
	 * identity, so another instance with all-null values is not NONE.
	 */
	public static final ArchiveDatabaseSettings NONE = clasz.newBuilder().build();

	public abstract @Nullable String pluginDirectory();

	public abstract @Nullable String archiveDatabaseURL();

	public abstract @Nullable String userName();

	public abstract @Nullable String password();

	public abstract @Nullable String pluginClass();

	public abstract @Nullable String factoryMethod();

	public abstract Builder toBuilder();

	@Override
	public boolean isNone() {
		return this == NONE;
	}

	/**
	 * Setters return the builder so calls can be chained before build.
	 */
	@AutoValue.Builder
	static abstract class Builder {
		abstract ArchiveDatabaseSettings build();

		abstract Builder setPluginDirectory(String pluginDirectory);

		abstract Builder setArchiveDatabaseURL(String archiveDatabaseURL);

		abstract Builder setUserName(String userName);

		abstract Builder setPassword(String password);

		abstract Builder setPluginClass(String pluginClass);

		abstract Builder setFactoryMethod(String factoryMethod);
	}
}
