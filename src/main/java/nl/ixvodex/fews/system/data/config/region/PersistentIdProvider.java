/*
 * Declares an identifiable object that may carry a persistent id, possibly null.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.Identifiable;

public interface PersistentIdProvider
    extends Identifiable
{
    @Nullable
    String getPersistentId();
}
