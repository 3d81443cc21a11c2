/*
 * Lets a component receive a Metadata object through a single setter.
 */
package nl.ixvodex.netcdf;

public interface MetadataConsumer {
	void setMetadata(Metadata metadata);
}
