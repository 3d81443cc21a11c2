/*
 * Common view of a threshold: an optional id, a name, and up and down integer ids.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

public interface Threshold {

    @Nullable
    String getId();

    String getName();

    int getUpIntId();

    int getDownIntId();

}
