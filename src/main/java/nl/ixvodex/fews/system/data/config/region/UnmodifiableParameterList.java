/*
 * Holds a fixed array of two or more parameters and answers membership by each parameter's integer
 * index. It follows the module instance list's scheme: a range check on the smallest and largest
 * index, a direct answer for gap-free ranges, a reference scan below 10 entries, and otherwise a
 * per-list bit set kept in a static cache under the identity key. It also filters by a constraint,
 * reports positions, passes each parameter to a caller's bit set and joins ids into text.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

@Unmodifiable
final class UnmodifiableParameterList extends CachedHashCode<UnmodifiableParameterList> implements Parameters, IdentityKeyProvider {
    public static final Clasz<UnmodifiableParameterList> clasz = Clasz.get(UnmodifiableParameterList.class);
    /**
     * Shared by all instances and keyed by each list's identity key.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();

    private final long identityKey = IdentityKey.next();
    private final int minIndex;
    private final int maxIndex;
    private final Parameter[] array;

    UnmodifiableParameterList(final Parameter[] parameters) {
        // Only the array is checked; each element must be non-null because the loop below calls
        // getIndex on it.
        Arguments.require.notNull(parameters);
        assert parameters.length > 1;
        array = ObjectUtils.unsafe(parameters);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (final Parameter parameter : parameters) {
            final int index = parameter.getIndex();
            min = Math.min(min, index);
            max = Math.max(max, index);
        }
        minIndex = min;
        maxIndex = max;
    }

    public int size() {
        return array.length;
    }

    @Deprecated
    public Parameter get(final int index) {
        return array[index];
    }

    @Override
    public boolean fastEquals(final @Nullable UnmodifiableParameterList parameters) {
        if (this == parameters) return true;
        if (parameters == null) return false;
        return hashCode() == parameters.hashCode()
                && Arrays.equals(array, parameters.array);
    }

    @Override
    protected int calculateHashCode() {
        return Arrays.hashCode(array);
    }

    @Override
    public boolean contains(final Parameter parameter) {
        final int index = parameter.getIndex();
        if (index < minIndex) return false;
        if (index > maxIndex) return false;

        // A gap-free range with one entry per index, e.g. 10 to 19 with 10 entries, holds every
        // in-range index.
        if (maxIndex - minIndex + 1 == array.length) return true;

        if (array.length < 10) return ObjectArrayUtils.containsReference(array, parameter);

        // A plain get first; computeIfAbsent runs only on a miss.
        long[] bitSet = BIT_SETS.get(identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableParameterList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        return BinaryUtils.isBitSet(bitSet, parameter.getIndex() - minIndex);
    }

    private long[] computeBitSet() {
        // The word count is (maxIndex - minIndex) / 64 + 1, e.g. a span of 0 to 63 needs one word
        // and 0 to 64 needs two.
        final long[] bitSet = new long[(maxIndex - minIndex >> 6) + 1];
        for (final Parameter parameter : array) {
            final int index = parameter.getIndex();
            BinaryUtils.setBit(bitSet, index - minIndex);
        }
        return bitSet;
    }

    /**
     * Finds the position by reference identity, not by equals.
     */
    public int indexOf(final Parameter parameter) {
        return ObjectArrayUtils.indexOfReference(array, parameter);
    }

    /**
     * Collects the parameters the constraint accepts, evaluated with Long.MAX_VALUE as the time
     * argument, into a buffer that starts at 10 slots and grows through ensureCapacity; only the
     * first n entries go into the result, in array order.
     */
    public Parameters getSubSet(final Constraint<Parameter> constraint) {
        Parameter[] parameters = new Parameter[10];
        int n = 0;
        for (final Parameter parameter : array) {
            if (constraint.isValid(parameter, Long.MAX_VALUE)) {
                parameters = Parameter.clasz.ensureCapacity(parameters, n + 1);
                parameters[n++] = parameter;
            }
        }
        return ParameterUtils.asList(parameters, 0, n);
    }

    /**
     * Hands the same bit set to each parameter in array order, so it ends up with the bits of all
     * of them.
     */
    public void addTo(final long[] bitSet) {
        for (final Parameter parameter : array) {
            parameter.addTo(bitSet);
        }
    }

    public String toString() {
        // Joins parameter ids with ';', e.g. ids A and B give "A;B".
        return TextUtils.join(Clasz.strings.newArrayFromMapped(array, Parameter::getId), ';');
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when already counted; the bit set is sized by the static cache, not here.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(array);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public <E extends Throwable> void forEach(final Consumer<? super Parameter, E> consumer) throws E {
        for (final Parameter parameter : array) {
            consumer.accept(parameter);
        }
    }
}
