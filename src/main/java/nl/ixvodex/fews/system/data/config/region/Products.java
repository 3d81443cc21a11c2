/*
 * Read-only list of products that can also report its memory size.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.UnmodifiableList;

public interface Products extends UnmodifiableList<Product>, MemorySizeProvider {
}
