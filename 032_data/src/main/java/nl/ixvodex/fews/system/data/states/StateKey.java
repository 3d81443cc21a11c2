/*
 * Immutable key that pairs a system activity descriptor with an integer state id, for use in
 * hashed collections. Its equality compares the descriptor by identity, not by equals. It can
 * report its own memory size.
 */
package nl.ixvodex.fews.system.data.states;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public final class StateKey implements MemorySizeProvider {
    public static final Clasz<StateKey> clasz = Clasz.get(StateKey.class);

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int stateId;

    public StateKey(SystemActivityDescriptor systemActivityDescriptor, int stateId) {
        Arguments.require.notNull(systemActivityDescriptor);
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.stateId = stateId;
    }

    @Override
    public boolean equals(Object o) {
        // The hashCode check comes first as a cheap reject before the type check and the field
        // comparisons.
        if (this==o) return true;
        if (o==null) return false;
        if (hashCode()!=o.hashCode()) return false;
        if (!(o instanceof StateKey)) return false;
        final StateKey key = (StateKey) o;
        if (this.stateId!=key.stateId) return false;
        // Identity comparison: two distinct descriptor objects that are equal by equals still give
        // unequal keys.
        return systemActivityDescriptor==key.systemActivityDescriptor;
    }

    @Override
    public int hashCode() {
        // For example a descriptor hash of 5 and state id 3 give 163.
        return 32 * systemActivityDescriptor.hashCode() + stateId;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public int getStateId() {
        return stateId;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance already counted, so a shared key is counted once; otherwise it
        // gives the shallow size only, without the descriptor.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize();
    }
}
