/*
 * Holds an immutable, ordered list of ensemble members that all share one ensemble id, with an
 * optional integer range used for fast index lookup. Constructors build the member array from an
 * int range, from string ids, from a packed id sequence, from a single member or from a ready
 * array. Each constructor fixes the hash code at that point. indexOf tries the special main case,
 * then a single member, then the range, then a linear or binary search. contains puts an identity
 * cache in front of indexOf; this cache is the only state that changes after construction. Copies
 * and filters build new ensembles, or return this when nothing would change.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class Ensemble implements UnmodifiableList<EnsembleMember>, MemorySizeProvider {

	public static final Clasz<Ensemble> clasz = Clasz.get(Ensemble.class);
	/**
	 * Singleton holding only EnsembleMember.MAIN. It is recognised by identity in indexOf,
	 * toString, getMemorySize, toSelection and the packing utilities.
	 */
	public static final Ensemble ONLY_MAIN = new Ensemble();

	private final String ensembleId;
	private final EnsembleMember[] members;
	/**
	 * May be null. indexOf then skips straight to searching the array.
	 */
	private final IntRange range;
	/**
	 * Computed once, so equals can reject most unequal ensembles with one int comparison.
	 */
	private final int hashCode;

	/** Last member (by identity) for which contains returned true. */
	private EnsembleMember lastContainsTrue = null;
	/** Last member (by identity) for which contains returned false. */
	private EnsembleMember lastContainsFalse = null;

	/**
	 * Builds ONLY_MAIN, with a fixed hash code of 1.
	 */
	private Ensemble() {
		this.members = new EnsembleMember[]{EnsembleMember.MAIN};
		this.ensembleId = "main";
		this.range = IntRange.ZERO_TO_ZERO;
		this.hashCode = 1;
	}

    public Ensemble(final String ensembleId, final IntRange range) {
		// Requires a non-null id that is not "main", not empty and free of special characters, at
		// most 64 bytes in UTF form. The range must be non-null and not IntRange.ANY.
		Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).notEmpty(ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId)).max(64, TextUtils.getUtfLen(ensembleId)).notNullAndNotSame(IntRange.ANY, range);
		this.ensembleId = ensembleId;
		this.members = new EnsembleMember[range.size()];
		int i = 0;
		// Example: range 3 to 5 fills positions 0, 1 and 2 with members 3, 4 and 5.
		for (int j = range.getMinInt(); j <= range.getMaxInt(); j++)
			members[i++] = new EnsembleMember(ensembleId, j);
		this.range = range;
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}

	public Ensemble(final String ensembleId, final int minId, final int maxId) {
		this(ensembleId, IntRange.create(minId, maxId));
	}

	public Ensemble(final String ensembleId, final String... ids) {
		// Unlike the range constructor, this checks neither empty ids nor id length.
		Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
		this.ensembleId = ensembleId;
		this.members = new EnsembleMember[ids.length];
		for (int i = 0; i < ids.length; i++)
			this.members[i] = new EnsembleMember(ensembleId, ids[i]);
		this.range = EnsembleMember.getRange(members);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}

	public Ensemble(final String ensembleId, final CharSequence unpacked) {
		Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
		this.ensembleId = ensembleId;
		// Member count and each member id are read by position from the unpacked sequence.
		this.members = EnsembleMember.clasz.newArray(IdSequence.size(unpacked));
		for (int i = 0; i < members.length; i++)
			members[i] = new EnsembleMember(ensembleId, IdSequence.getString(unpacked, i));
		this.range = EnsembleMember.getRange(members);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}

	public Ensemble(final EnsembleMember ensembleMember) {
		Arguments.require.notNullAndNotSame(EnsembleMember.MAIN, ensembleMember);
		this.ensembleId = ensembleMember.getEnsembleId();
		this.members = new EnsembleMember[]{ensembleMember};
		final int intId = ensembleMember.getIntId();
		// An int id of -1 means the member has no integer id, so the range becomes null.
		this.range = intId == -1 ? null : IntRange.create(intId, intId);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}

	public Ensemble(final String ensembleId, final EnsembleMember[] ensembleMembers) {
		Arguments.require.notNull(ensembleMembers);
		for (final EnsembleMember member : ensembleMembers) {
			// Every member must carry this ensemble id, otherwise an IllegalArgumentException is
			// thrown. The caller's array is kept as the member array, so it must not be changed
			// afterwards.
			if (!member.ensembleIdEquals(ensembleId))
				throw new IllegalArgumentException("!ensembleMembers[i].ensembleIdEquals(ensembleId)");
		}
		this.ensembleId = ensembleId;
		this.members = ensembleMembers;
		this.range = EnsembleMember.getRange(members);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}

	@Override
	public int size() {
		return members.length;
	}

	public String getEnsembleId() {
		return ensembleId;
	}

	@Override
	public EnsembleMember get(final int i) {
		return members[i];
	}

	public int indexOf(final EnsembleMember ensembleMember) {
		if (this == ONLY_MAIN && ensembleMember == EnsembleMember.MAIN)
			return 0;
		if (members.length == 1)
			return ensembleMember.equals(members[0]) ? 0 : -1;
		// A member from another ensemble is rejected before any search.
		if (!TextUtils.equals(ensembleId, ensembleMember.getEnsembleId()))
			return -1;
		final int intId = ensembleMember.getIntId();
		if (range != null) {
			// Example: with range 3 to 5, member 4 gives position 1. This relies on the members
			// being laid out in range order.
			final int search = range.indexOf(intId);
			if (search != -1)
				return search;
		}
		// Fewer than five members are scanned linearly. Larger arrays use binary search, which
		// requires members sorted by their natural order.
		if (members.length < 5)
			return indexOfSearchLinear(members, ensembleMember);
		final int search = ObjectArrayUtils.binarySearch(members, 0, members.length, ensembleMember);
		// A negative insertion point from the binary search becomes -1.
		return search < 0 ? -1 : search;
	}

	private static int indexOfSearchLinear(final EnsembleMember[] l, final EnsembleMember o) {
		for (int i = 0; i < l.length; i++)
			if (l[i].equals(o))
				return i;
		return -1;
	}

	@Override
	public boolean contains(final EnsembleMember o) {
		// Repeated calls with the same member object return without calling indexOf, because the
		// last hit and the last miss are remembered by identity.
		if (o == lastContainsFalse)
			return false;
		if (o == lastContainsTrue)
			return true;
		if (indexOf(o) == -1) {
			lastContainsFalse = o;
			return false;
		}
		lastContainsTrue = o;
		return true;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Comparing hash codes first rejects most other objects cheaply, before the class check.
		if (hashCode() != o.hashCode())
			return false;
		if (Ensemble.class != o.getClass())
			return false;
		return equals((Ensemble) o);
	}

	public boolean equals(final Ensemble that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		if (this.hashCode != that.hashCode)
			return false;
		if (!TextUtils.equals(this.ensembleId, that.ensembleId))
			return false;
		final EnsembleMember[] thisEnsembleMembers = this.members;
		final EnsembleMember[] thatEnsembleMembers = that.members;
		if (thisEnsembleMembers.length != thatEnsembleMembers.length)
			return false;
		// Members are compared by position, so the same members in another order are not equal.
		for (int i = 0; i < thisEnsembleMembers.length; i++) {
			if (!thisEnsembleMembers[i].equals(thatEnsembleMembers[i]))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		if (this == ONLY_MAIN)
			return "main";
		if (members.length == 0)
			return ensembleId;
		// Example: one member "3" in ensemble "ens" gives "ens_3".
		if (members.length == 1)
			return ensembleId + '_' + members[0].getId();
		if (range != null)
			return ensembleId + '_' + range.getMinInt() + '-' + range.getMaxInt();
		final List<String> str = new ArrayList<>();
		int length = 0;
		for (final EnsembleMember member : members) {
			final String id = member.getId();
			length += id.length() + 1;
			// Each id adds its length plus one for the comma. Once the total passes 20, "..." ends
			// the list and the member count is prefixed, as in "[9] ens_a,b,...".
			if (length > 20) {
				str.add("...");
				break;
			}
			str.add(id);
		}
		if (length > 20)
			return '[' + Integer.toString(members.length) + "] " + ensembleId + '_' + TextUtils.join(str, ',', '\0');
		else
			return ensembleId + '_' + TextUtils.join(str, ',', '\0');
	}

	public IntRange getRange() {
		return range;
	}

	@Override
	public long getMemorySize() {
		// The shared ONLY_MAIN singleton is counted as taking no memory.
		if (this == ONLY_MAIN)
			return 0;
		return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(members);
	}

	public Ensemble copyOfRange(final int offset, final int count) {
		return new Ensemble(ensembleId, EnsembleMember.clasz.copyOfArrayRange(members, offset, count));
	}

	public Ensemble copyOfRange(final IntRange range) {
		// The range values are used as array positions, not as member int ids.
		return copyOfRange(range.getMinInt(), range.size());
	}

	public Ensemble filterForPattern(final Pattern pattern) {
		if (members.length == 0) // This never yields new ensemble
			return this;
		if (pattern == TextUtils.MATCH_ALL)
			return this;
		if (pattern == TextUtils.MATCH_NONE)
			return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
		final EnsembleMember[] membersChange = EnsembleMember.clasz.newArray(members.length);
		int j = 0;
		for (final EnsembleMember member : members) {
			// find accepts a match anywhere in the id, not only a match of the whole id.
			if (pattern.matcher(member.getId()).find())
				membersChange[j++] = member;
		}
		// When every member matches, the existing ensemble is returned instead of a copy.
		if (j == membersChange.length)
			return this;
		return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(membersChange, j));
	}

	public Ensemble filterForRange(final IntRange rangeFilter) {
		if (members.length == 0) // This never yields new ensemble
			return this;
		if (rangeFilter == IntRange.ANY)
			return this;
		if (rangeFilter == IntRange.NONE)
			return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
		final EnsembleMember[] membersChange = EnsembleMember.clasz.newArray(members.length);
		int j = 0;
		for (final EnsembleMember member : members) {
			final int intId = member.getIntId();
			// Members without an int id (-1) never pass a range filter.
			if (intId != -1 && rangeFilter.contains(intId))
				membersChange[j++] = member;
		}
		if (j == membersChange.length)
			return this;
		return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(membersChange, j));
	}

	public EnsembleSelection toSelection() {
		if (this == ONLY_MAIN)
			return EnsembleSelection.ONLY_MAIN;
		// The range is recomputed from the members rather than read from the field.
		final IntRange range = EnsembleMember.getRange(this.members);
		if (size() == 0)
			return new EnsembleSelection(ensembleId, Clasz.strings.emptyArray());
		if (range != null)
			return new EnsembleSelection(ensembleId, range);
		// Without a range, the selection lists every member's string id.
		return new EnsembleSelection(ensembleId, Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId));
	}

	public String listMembersAsString() {
		return TextUtils.join(Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId), ',');
	}
}
