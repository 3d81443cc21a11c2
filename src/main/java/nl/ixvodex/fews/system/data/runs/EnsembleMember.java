package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;

/**
 * One ensemble member, identified by ensemble id and index. MAIN is id "main" with index 0.
 */
public final class EnsembleMember implements Comparable<EnsembleMember> {

	public static final Clasz<EnsembleMember> clasz = Clasz.get(EnsembleMember.class);

	public static final EnsembleMember MAIN = new EnsembleMember();

	private final String ensembleId;
	private final int index;
	/**
	 * Text id of a member whose id is not a plain non-negative number; null for members identified
	 * by their index (the index is then -1 only for text ids).
	 */
	private String stringId = null;

	private EnsembleMember() {
		this.ensembleId = "main";
		this.index = 0;
	}

	public EnsembleMember(final String ensembleId, final int index) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		// The index is not range-checked here; the Ensemble constructors reject negative indices.
		this.ensembleId = ensembleId;
		this.index = index;
	}

	/**
	 * A member with a text id. An id that is a plain non-negative number gives the same member as
	 * the index constructor; any other id gets index -1 and is compared as text.
	 */
	public EnsembleMember(final String ensembleId, final String id, final boolean valid) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("id == null || id.isEmpty()");
		}
		if (!valid) {
			throw new IllegalArgumentException("!valid");
		}
		if (Character.isWhitespace(id.charAt(0)) || Character.isWhitespace(id.charAt(id.length() - 1))) {
			throw new IllegalArgumentException("Character.isWhitespace(firstChar) || Character.isWhitespace(lastChar)");
		}
		this.ensembleId = ensembleId;
		final int intId = TimeSeriesHeaderUtils.getEnsembleMemberIntId(id);
		this.index = intId < 0 ? -1 : intId;
		if (this.index == -1) this.stringId = id;
	}

	public EnsembleMember(final String ensembleId, final String id) {
		this(TextUtils.intern(ensembleId), TextUtils.intern(id), true);
	}

	public String getEnsembleId() {
		return ensembleId;
	}

	public int getMemberIndex() {
		return index;
	}

	/**
	 * The member id is the decimal text of the member index, "0" for MAIN.
	 */
	public String getId() {
		if (stringId != null) return stringId;
		return Integer.toString(index);
	}

	public Object getIdAsIntegerOrString() {
		return stringId == null ? (Object) index : stringId;
	}

	public boolean memberEquals(EnsembleMember other) {
		return index == other.index && TextUtils.equals(stringId, other.stringId);
	}

	public EnsembleSelection toSelection() {
		if (this == MAIN) return EnsembleSelection.ONLY_MAIN;
		if (stringId == null) return new EnsembleSelection(ensembleId, IntRange.create(index, index));
		return new EnsembleSelection(ensembleId, stringId);
	}

	/**
	 * The members as one contiguous ascending range of int ids, IntRange.NONE for no members, or
	 * null when a member has a text id, the order is not ascending or there is a gap.
	 */
	public static IntRange getRange(EnsembleMember[] members) {
		if (members.length == 0) return IntRange.NONE;
		for (int i = 0; i < members.length; i++) {
			if (members[i].stringId != null || members[i].index < 0) return null;
			if (i > 0 && members[i].index != members[i - 1].index + 1) return null;
		}
		return IntRange.create(members[0].index, members[members.length - 1].index);
	}

	/**
	 * The int ids in non-descending order, or null when a member has a text id or the order
	 * decreases.
	 */
	static int[] getIntIds(EnsembleMember[] members) {
		final int[] result = new int[members.length];
		for (int i = 0; i < members.length; i++) {
			if (members[i].stringId != null || members[i].index < 0) return null;
			if (i > 0 && members[i].index < members[i - 1].index) return null;
			result[i] = members[i].index;
		}
		return result;
	}

	public long getMemorySize() {
		if (this == MAIN) return 0;
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() + (stringId == null ? 0 : MemorySizeUtils.sizeOf(stringId));
	}

	public int getIntId() {
		return index;
	}

	public boolean ensembleIdEquals(String ensembleId) {
		return TextUtils.equals(this.ensembleId, ensembleId);
	}

	/**
	 * Orders by ensemble id, then by member index.
	 */
	@Override
	public int compareTo(EnsembleMember o) {
		int res = ensembleId.compareTo(o.ensembleId);
		if (res != 0) return res;
		// Text ids compare as text; number ids by value, so 9 sorts before 10, and before any text id.
		if (stringId != null && o.stringId != null) return stringId.compareTo(o.stringId);
		if (stringId != null || o.stringId != null) return stringId == null ? -1 : 1;
		return Integer.compare(index, o.index);
	}

	public boolean fastEquals(EnsembleMember o) {
		return equals(o);
	}

	/**
	 * The ensemble with only this member.
	 */
	public Ensemble asList() {
		if (this == MAIN) return Ensemble.ONLY_MAIN;
		return new Ensemble(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (EnsembleMember.class != o.getClass()) return false;
		return equals((EnsembleMember) o);
	}

	public boolean equals(EnsembleMember o) {
		if (this == o) return true;
		if (o == null) return false;
		if (index != o.index) return false;
		if (!TextUtils.equals(stringId, o.stringId)) return false;
		if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
		return true;
	}

	@Override
	public String toString() {
		// "ens" with index 2 gives "ens$2", the same form getEnsembleMemberId builds for a single
		// member.
		return ensembleId + '$' + getId();
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping hash and equality consistent.
		return ensembleId.hashCode() + 31 * index + (stringId == null ? 0 : stringId.hashCode());
	}
}
