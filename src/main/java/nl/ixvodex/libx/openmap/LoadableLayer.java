/*
 * Lets a layer report whether it needs loading, and load itself.
 */
package nl.ixvodex.libx.openmap;

public interface LoadableLayer {
	public boolean isLoadRequired() throws Exception;

	public void load() throws Exception;
}
