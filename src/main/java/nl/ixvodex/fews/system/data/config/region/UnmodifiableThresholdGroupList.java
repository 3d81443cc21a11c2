/*
 * An immutable list of threshold groups that can be looked up by position or by id. The array
 * constructor rejects any two groups that share an index. It keeps the collected index set only
 * for ten or more groups, and contains falls back to a reference scan when no set is kept.
 * Equality compares elements with equals, behind a cached hash code check.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class UnmodifiableThresholdGroupList extends CachedHashCode<UnmodifiableThresholdGroupList> implements ThresholdGroupList {

	private final ThresholdGroup[] array;
	private final @Nullable IntSet indices;

	public UnmodifiableThresholdGroupList(final ThresholdGroup thresholdGroup) {
		Arguments.require.notNull(thresholdGroup);
		array = new ThresholdGroup[]{thresholdGroup};
		// A single group needs no index set; contains scans the one-element array.
		indices = null;
	}

	public UnmodifiableThresholdGroupList(final ThresholdGroup[] thresholdGroups) {
		Arguments.require.notNull(thresholdGroups);
		this.array = ObjectUtils.unsafe(thresholdGroups);

		// Check duplicates
		final IntSet indices = new IntSet();
		for (final ThresholdGroup thresholdGroup : thresholdGroups) {
			try {
				// extend throws DuplicateException when the index is already present; this is
				// rethrown as an IllegalArgumentException naming the group.
				indices.extend(thresholdGroup.getIndex());
			} catch (DuplicateException e) {
				throw new IllegalArgumentException(String.format(
						"Duplicate ThresholdGroup %s found in argument thresholdGroups",
						thresholdGroup));
			}
		}
		// Small lists drop the set, since a linear scan of under ten entries is enough.
		this.indices = indices.size() < 10 ? null : indices;
	}


	@Override
	public ThresholdGroup get(final String id) {
		// Linear search by id; returns null when no group matches.
		for (int i = 0, n = size(); i < n; i++) {
			final ThresholdGroup group = get(i);
			if (group.getId().equals(id)) return group;
		}
		return null;
	}

	public boolean containsId(final String id) {
		return get(id) != null;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public ThresholdGroup get(final int i) {
		return array[i];
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean contains(final ThresholdGroup thresholdGroup) {
		if (indices == null) return ObjectArrayUtils.containsReference(array, thresholdGroup);
		return indices.contains(thresholdGroup.getIndex());
	}

	@Override
	public boolean fastEquals(@Nullable final UnmodifiableThresholdGroupList o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		return Arrays.equals(array, o.array);
	}

	protected int calculateHashCode() {
		return Arrays.hashCode(array);
	}

	@Override
	public String toString() {
		return TextUtils.join(array," ; ");
	}
}
