/*
 * An unmodifiable list of threshold groups; a single ThresholdGroup implements it for itself.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.UnmodifiableList;

public interface ThresholdGroupList extends UnmodifiableList<ThresholdGroup> {
}
