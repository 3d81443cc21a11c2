/*
 * An immutable list of qualifiers with fast membership tests built on the minimum and maximum
 * qualifier index found at construction. contains tries the cheapest test that settles the answer,
 * in order: bounds, a dense index range, a linear reference scan for small lists, and finally a
 * bit set. The bit set lives in the shared static BIT_SETS cache, keyed by this instance's
 * identityKey, rather than in a field. containsAll and containsAny reuse contains, and containsAny
 * also treats qualifiers flagged isNonOfGroup specially.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

@Immutable
public final class UnmodifiableQualifierList extends CachedHashCode<UnmodifiableQualifierList> implements Qualifiers {

	public static final Clasz<UnmodifiableQualifierList> clasz = Clasz.get(UnmodifiableQualifierList.class);

	/**
	 * Shared across all instances; entries are looked up by each list's identityKey and built by
	 * computeBitSet on first use.
	 */
	private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();

	private final long identityKey = IdentityKey.next();
	private final int minIndex;
	private final int maxIndex;
	private final Qualifier[] array;
	/**
	 * True when at least one qualifier reports isNonOfGroup; containsAny and fastEquals rely on
	 * it.
	 */
	private boolean containsNonOfGroup = false;

	UnmodifiableQualifierList(final Qualifier[] array) {
		this.array = ObjectUtils.unsafe(array);
		int minIndexTmp = Integer.MAX_VALUE;
		int maxIndexTmp = Integer.MIN_VALUE;
		boolean containsNonOfGroupTmp = false;
		for (Qualifier qualifier : array) {
			final int index = qualifier.getIndex();
			minIndexTmp = Math.min(minIndexTmp, index);
			maxIndexTmp = Math.max(maxIndexTmp, index);
			if (qualifier.isNonOfGroup()) {
				containsNonOfGroupTmp = true;
			}
		}
		containsNonOfGroup = containsNonOfGroupTmp;
		minIndex = minIndexTmp;
		maxIndex = maxIndexTmp;
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean contains(final Qualifier qualifier) {

		// Check index bounds first
		final int index = qualifier.getIndex();
		if (index < minIndex) return false;
		if (index > maxIndex) return false;

		// Dense index range: every index within the bounds is present
		if (maxIndex - minIndex + 1 == array.length) return true;

		// Small arrays: linear search
		if (array.length < 10) return ObjectArrayUtils.containsReference(array, qualifier);

		// Use bit set
		long[] bitSet = BIT_SETS.get(identityKey);
		// The first lookup is done without the compute path; the last argument supplies the size
		// of the stored bit set.
		if (bitSet == null) bitSet = BIT_SETS.computeIfAbsent(
				identityKey,
				given -> given.computeBitSet(),
				this,
				given -> MemorySizeUtils.sizeOf(given));
		// Bits are offset by minIndex, so bit 0 stands for the lowest qualifier index.
		return BinaryUtils.isBitSet(bitSet, qualifier.getIndex() - minIndex);
	}

	private long[] computeBitSet() {
		// Subtraction binds before the shift; for minIndex 100 and maxIndex 227 this gives (127 >>
		// 6) + 1 = 2 longs, holding 128 bits.
		final long[] bitSet = new long[(maxIndex - minIndex >> 6) + 1];
		for (final Qualifier qualifier : array) BinaryUtils.setBit(bitSet, qualifier.getIndex() - minIndex);
		return bitSet;
	}

	@Override
	public boolean fastEquals(@Nullable final UnmodifiableQualifierList o) {
		if (this == o) return true;
		if (o == null) return false;
		// Cheap checks come first; the element-by-element reference comparison runs only when
		// hash, bounds and flag all match.
		if (hashCode() != o.hashCode()) return false;
		if (minIndex != o.minIndex) return false;
		if (maxIndex != o.maxIndex) return false;
		if (containsNonOfGroup != o.containsNonOfGroup) return false;

		return ObjectArrayUtils.referencesEquals(array, o.array);
	}

	protected int calculateHashCode() {
		return Arrays.hashCode(array);
	}

	@Override
	public Qualifier get(final int i) {
		return array[i];
	}

	@Override
	public Qualifiers getSubSet(final Constraint<Qualifier> qualifierConstraint) {
		// The buffer grows through ensureCapacity as matches are found, and only the first length
		// entries end up in the result.
		Qualifier[] selectionQualifiers = new Qualifier[10];
		int length = 0;
		for (final Qualifier outerQualifier : array) {
			if (qualifierConstraint.isValid(outerQualifier, Long.MAX_VALUE)) {
				selectionQualifiers = Qualifier.clasz.ensureCapacity(selectionQualifiers, length + 1);
				selectionQualifiers[length++] = outerQualifier;
			}
		}

		return QualifierUtils.asList(selectionQualifiers, 0, length);
	}

	@Override
	public boolean containsAll(final QualifierSet innerParameterSet) {
		final int minIndex = this.minIndex;
		final int maxIndex = this.maxIndex;
		final int size = innerParameterSet.size();
		for (int i = 0; i < size; i++) {
			final Qualifier qualifier = innerParameterSet.get(i);

			// Check whether we can bail out early
			final int index = qualifier.getIndex();
			if (index < minIndex) return false;
			if (index > maxIndex) return false;
			// An empty inner set skips the loop and yields true.
			if (!contains(qualifier)) return false;
		}
		return true;
	}

	@Override
	public boolean containsAny(final Qualifier[] qualifiers) {
		final int minIndex = this.minIndex;
		final int maxIndex = this.maxIndex;
		for (Qualifier qualifier : qualifiers) {
			// Check whether we can bail out early
			final int index = qualifier.getIndex();
			if (index < minIndex || index > maxIndex) continue;
			if (contains(qualifier)) return true;
		}
		// No direct match was found; a qualifier flagged isNonOfGroup still counts as a hit when
		// its group is absent from the given qualifiers.
		if (!containsNonOfGroup) return false;
		for (Qualifier qualifier : array) {
			if (qualifier.isNonOfGroup()) {
				if (!Qualifier.containsGroup(qualifiers, qualifier.getGroup())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addTo(final long[] indices) {
		for (final Qualifier qualifier : array) qualifier.addTo(indices);
	}

	@Override
	public long getMemorySize() {
		// The cached bit set is not counted here, because it is held in BIT_SETS instead of in
		// this object.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		return clasz.getShallowMemorySize() +
				MemorySizeUtils.getShallowSizeOf(array);
	}

	@Override
	public <E extends Throwable> void forEach(final Consumer<? super Qualifier, E> consumer) throws E {
		for (final Qualifier qualifier : array) consumer.accept(qualifier);
	}
}
