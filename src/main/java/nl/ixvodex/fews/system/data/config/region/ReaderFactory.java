/*
 * Supplies a value of type T whose retrieval may throw IOException, reports whether caching is
 * required, and refreshes from a map layers file selection.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;

import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.function.Supplier;

public interface ReaderFactory<T> extends Supplier<T, IOException> {
	boolean isCacheRequired();

	boolean refresh(final ConfigFileSelection<Type.MapLayers> mapLayersFile);
}
