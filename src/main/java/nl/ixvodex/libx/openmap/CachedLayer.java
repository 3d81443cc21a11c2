/*
 * Layer whose cache can be checked for staleness and refreshed.
 */
package nl.ixvodex.libx.openmap;

public interface CachedLayer {

	boolean isUpdateCacheRequired() throws Exception;

	void updateCache() throws Exception;
}
