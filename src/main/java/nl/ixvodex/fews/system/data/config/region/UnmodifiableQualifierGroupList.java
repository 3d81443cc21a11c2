/*
 * An immutable list of qualifier groups that answers membership questions cheaply. The constructor
 * records the lowest and highest group index, so contains can reject out-of-range groups without
 * scanning. Lists under ten entries are then searched by reference, while larger lists build an
 * index set on the first query and reuse it afterwards.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

@Immutable
public final class UnmodifiableQualifierGroupList implements QualifierGroups, nl.ixvodex.util.MemorySizeProvider {

	public static final Clasz<UnmodifiableQualifierGroupList> clasz = Clasz.get(UnmodifiableQualifierGroupList.class);

	private final int minIndex;
	private final int maxIndex;
	private final QualifierGroup[] array;
	/**
	 * Built lazily by contains for lists of ten or more groups; stays null otherwise and while no
	 * such query has run.
	 */
	private volatile @Nullable IntSet cachedIndexSet = null;

	public UnmodifiableQualifierGroupList(final QualifierGroup[] array) {
		this.array = ObjectUtils.unsafe(array);
		// With an empty array the bounds stay inverted (MAX_VALUE above MIN_VALUE), so contains
		// returns false for every group.
		int minTmpIndex = Integer.MAX_VALUE;
		int maxTmpIndex = Integer.MIN_VALUE;
		for (final QualifierGroup group : array) {
			final int index = group.getIndex();
			minTmpIndex = Math.min(minTmpIndex, index);
			maxTmpIndex = Math.max(maxTmpIndex, index);
		}
		minIndex = minTmpIndex;
		maxIndex = maxTmpIndex;
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean contains(final QualifierGroup group) {
		final int index = group.getIndex();
		if (index < minIndex) return false;
		if (index > maxIndex) return false;
		if (array.length < 10) return ObjectArrayUtils.containsReference(array, group);
		final IntSet cached = cachedIndexSet;
		if (cached != null) return cached.contains(index);
		// Concurrent first calls may each build a set; every such set has the same contents, so
		// whichever write lands last is harmless.
		final IntSet indexSet = new IntSet(array.length);
		for (final QualifierGroup qualifierGroup : array) indexSet.add(qualifierGroup.getIndex());
		cachedIndexSet = indexSet;
		return indexSet.contains(index);
	}

	@Override
	public QualifierGroup get(final int i) {
		return array[i];
	}

	@Override
	public long getMemorySize() {
		// Includes the cached index set only when it has already been built.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		return clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(cachedIndexSet) +
				MemorySizeUtils.getShallowSizeOf(array);
	}

	@Override
	public int getMaxIndex() {
		return maxIndex;
	}

	@Override
	public <E extends Throwable> void forEach(final Consumer<? super QualifierGroup, E> consumer) throws E {
		for (final QualifierGroup group : array) consumer.accept(group);
	}
}
