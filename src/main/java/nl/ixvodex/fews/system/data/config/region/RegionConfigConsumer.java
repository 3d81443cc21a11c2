/*
 * Receives a RegionConfig through a single setter callback.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface RegionConfigConsumer {
	void setRegionConfig(RegionConfig regionConfig);
}
