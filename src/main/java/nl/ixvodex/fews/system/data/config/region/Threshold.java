/*
 * Common read-only view of a threshold: its id, its name, and the up and down int ids.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface Threshold {
  String getId();

  String getName();

  int getUpIntId();

  int getDownIntId();
}
