/*
 * Identifiable type with only a private constructor, whose getId always throws
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Identifiable;

@Immutable
public final class DisplayInstanceDescriptor implements Identifiable {

    private DisplayInstanceDescriptor() {}

    @Override
    public String getId() { throw new UnsupportedOperationException(); }
}
