/*
 * Represents an ensemble as a read-only ordered list of members that share the ensemble id. The
 * ONLY_MAIN singleton holds just EnsembleMember.MAIN under the id "main", and most public
 * constructors refuse "main". Members are built from an index range, an index array, text ids, a
 * single member or a given member array. The filters return this when nothing is removed and
 * otherwise return a new ensemble. toSelection produces a range selection when the int ids are
 * contiguous and ascending, and a list of text ids otherwise.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.regex.Pattern;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class Ensemble implements UnmodifiableList<EnsembleMember> {

	/**
	 * Supplies the shallow object size used in getMemorySize.
	 */
	public static final Clasz<Ensemble> clasz = Clasz.get(Ensemble.class);

	/**
	 * Several methods test for this instance with ==, so only this instance is treated as the main
	 * ensemble.
	 */
	public static final Ensemble ONLY_MAIN = new Ensemble();

	private final String ensembleId;
	private final EnsembleMember[] members;

	private Ensemble() {
		this.members = new EnsembleMember[] {EnsembleMember.MAIN};
		this.ensembleId = "main";
	}

	public Ensemble(final String ensembleId, final int minIndex, final int maxIndex) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		// "main" is reserved for ONLY_MAIN.
		if (TextUtils.equals(ensembleId, "main")) {
			throw new IllegalArgumentException("use ONLY-MAIN instead of ensembleId=main");
		}
		if (minIndex < 0) {
			throw new IllegalArgumentException("minIndex < 0");
		}
		if (maxIndex < 0) {
			throw new IllegalArgumentException("maxIndex < 0");
		}
		if (maxIndex < minIndex) {
			throw new IllegalArgumentException("maxIndex < minIndex");
		}
		this.ensembleId = ensembleId;
		// The range is closed: min 3 and max 5 give members 3, 4 and 5. With min 0 and max
		// Integer.MAX_VALUE, the size overflows to a negative number and array creation throws.
		this.members = new EnsembleMember[maxIndex - minIndex + 1];
		int i = 0;
		for (int j = minIndex; j <= maxIndex; j++) {
			this.members[i] = new EnsembleMember(ensembleId, j);
			i++;
		}
	}

	public Ensemble(final String ensembleId, final int[] memberIndices) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		if (TextUtils.equals(ensembleId, "main")) {
			throw new IllegalArgumentException("use ONLY-MAIN instead of ensembleId=main");
		}
		this.ensembleId = ensembleId;
		// Indices keep their given order and duplicates are allowed. A negative index throws
		// partway through the loop.
		this.members = new EnsembleMember[memberIndices.length];
		for (int i = 0; i < memberIndices.length; i++) {
			int memberIndex = memberIndices[i];
			if (memberIndex < 0) {
				throw new IllegalArgumentException("memberIndex < 0, " + memberIndex + " < 0");
			}
			this.members[i] = new EnsembleMember(ensembleId, memberIndex);
		}
	}

	public Ensemble(final EnsembleMember ensembleMember) {
		if (ensembleMember == null) {
			throw new IllegalArgumentException("ensembleMember == null");
		}
		// MAIN must go through ONLY_MAIN, which EnsembleMember.asList returns for it.
		if (ensembleMember == EnsembleMember.MAIN) {
			throw new IllegalArgumentException("ensembleMember == EnsembleMember.MAIN");
		}
		this.ensembleId = ensembleMember.getEnsembleId(); 
		this.members = new EnsembleMember[] {ensembleMember};
	}
	
	/**
	 * Every member must belong to ensembleId. Members keep the given order.
	 */
	public Ensemble(final String ensembleId, final EnsembleMember[] ensembleMembers) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		// An empty array is accepted. This constructor does not reject the id "main".
		for (EnsembleMember ensembleMember : ensembleMembers) {
			if (!ensembleMember.ensembleIdEquals(ensembleId)) {
				throw new IllegalArgumentException("!ensembleMembers[i].ensembleIdEquals(ensembleId)");
			}
		}
		this.ensembleId = ensembleId;
		// Keeps the caller's array without copying it, so later changes to that array show up in
		// this ensemble.
		this.members = ensembleMembers;
	}

	/**
	 * Members with the given text ids, in the given order; valid says the ids were checked.
	 */
	public Ensemble(final String ensembleId, final String[] memberIds, final boolean valid) {
		// The members are built before valid is checked, so invalid ids throw from the delegate
		// before "!valid" is reported.
		this(ensembleId, memberIds);
		if (!valid) {
			throw new IllegalArgumentException("!valid");
		}
	}

	/**
	 * Members with the int ids of a closed range, in ascending order.
	 */
	public Ensemble(final String ensembleId, final IntRange range) {
		// Uses the same closed-range rules as the index constructor.
		this(ensembleId, range.getMinInt(), range.getMaxInt());
	}

	/**
	 * Members with the given text ids, in the given order.
	 */
	public Ensemble(final String ensembleId, final String... memberIds) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		if (TextUtils.equals(ensembleId, "main")) {
			throw new IllegalArgumentException("use ONLY-MAIN instead of ensembleId=main");
		}
		this.ensembleId = ensembleId;
		this.members = new EnsembleMember[memberIds.length];
		for (int i = 0; i < memberIds.length; i++) {
			// An id that is a plain non-negative number becomes an index member; any other id
			// keeps its text with index -1. Empty ids and ids with leading or trailing whitespace
			// throw in the member constructor.
			this.members[i] = new EnsembleMember(ensembleId, memberIds[i], true);
		}
	}

	@Override
	public int size() {
		return members.length;
	}

	public int indexOf(final EnsembleMember member) {
		// ONLY_MAIN contains only MAIN, at position 0.
		if (this == ONLY_MAIN) return member == EnsembleMember.MAIN ? 0 : -1;
		// A member of another ensemble is rejected without scanning.
		if (!member.ensembleIdEquals(ensembleId)) return -1;
		for (int i = 0; i < members.length; i++) {
			if (members[i].equals(member)) return i;
		}
		return -1;
	}

	@Override
	public boolean contains(final EnsembleMember member) {
		return indexOf(member) != -1;
	}

	/**
	 * The members as one contiguous ascending range of int ids, or null when they are not.
	 */
	public IntRange getRange() {
		return EnsembleMember.getRange(members);
	}

	public long getMemorySize() {
		if (this == ONLY_MAIN) return 0;
		// Returns 0 for an ensemble that was already counted, so a shared ensemble is not counted
		// twice. Only the array's shallow size is added, not the members.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(members);
	}

	/**
	 * Keeps the members whose id the pattern finds a match in (anywhere in the id).
	 */
	public Ensemble filterForPattern(final Pattern pattern) {
		// An empty ensemble or the MATCH_ALL pattern cannot remove anything, so this is returned.
		if (members.length == 0) return this;
		if (pattern == TextUtils.MATCH_ALL) return this;
		final EnsembleMember[] filteredMembers = new EnsembleMember[members.length];
		int filteredCount = 0;
		for (EnsembleMember member : members) {
			// Uses find, not matches: the pattern "1" keeps the ids "1", "10" and "21".
			if (pattern.matcher(member.getId()).find()) filteredMembers[filteredCount++] = member;
		}
		// When every member passed, this is returned instead of a copy.
		if (filteredCount == filteredMembers.length) return this;
		return new Ensemble(ensembleId, Arrays.copyOf(filteredMembers, filteredCount));
	}

	/**
	 * Keeps the members whose int id lies in the range; members with text ids never pass.
	 */
	public Ensemble filterForRange(final IntRange range) {
		if (members.length == 0) return this;
		if (range == IntRange.ANY) return this;
		final EnsembleMember[] filteredMembers = new EnsembleMember[members.length];
		int filteredCount = 0;
		for (EnsembleMember member : members) {
			final int intId = member.getIntId();
			// Text-id members have index -1 and never pass, and a NONE range keeps nothing.
			// Members 0..9 with the range 3..5 give a new ensemble of 3, 4 and 5.
			if (intId != -1 && !range.isNone() && range.contains(intId)) filteredMembers[filteredCount++] = member;
		}
		if (filteredCount == filteredMembers.length) return this;
		return new Ensemble(ensembleId, Arrays.copyOf(filteredMembers, filteredCount));
	}

	public EnsembleSelection toSelection() {
		if (this == ONLY_MAIN) return EnsembleSelection.ONLY_MAIN;
		// An empty ensemble becomes a selection with no ids.
		if (members.length == 0) return new EnsembleSelection(ensembleId, new String[0]);
		final IntRange range = getRange();
		// getRange returns null on a gap, a descending step or a text id, which falls through to
		// the id list.
		if (range != null) return new EnsembleSelection(ensembleId, range);
		final String[] ids = new String[members.length];
		for (int i = 0; i < members.length; i++) ids[i] = members[i].getId();
		return new EnsembleSelection(ensembleId, ids);
	}

	public String listMembersAsString() {
		final String[] ids = new String[members.length];
		for (int i = 0; i < members.length; i++) ids[i] = members[i].getId();
		return TextUtils.join(ids, ',');
	}
	
	public String getEnsembleId() {
		return ensembleId;
	}

	@Override
	public EnsembleMember get(final int index) {
		// An index out of bounds throws ArrayIndexOutOfBoundsException.
		return members[index];
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Compares hash codes before the class check as a quick reject.
		if (hashCode() != o.hashCode()) return false;
		if (Ensemble.class != o.getClass()) return false;
		return equals((Ensemble) o);
	}

	public boolean equals(Ensemble o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
		if (!Arrays.equals(members, o.members)) return false;
		return true;
	}


	@Override
	public int hashCode() {
		// The member hash is mixed in twice, once before and once after the ensemble id.
		int h = Arrays.hashCode(members);
		h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
		h = 31 * h + Arrays.hashCode(members);
		return h;
	}
	
	@Override
	public String toString() {
		// Only the first and last member ids are shown: members 0..9 and members 0, 5, 9 of "E"
		// both print "E_0_9".
		if (this == ONLY_MAIN) {
			return "main";
		} else if (members.length == 0) {
			return ensembleId;
		} else if (members.length == 1) {
			return ensembleId + '_' + members[0].getId();
		} else {
			return ensembleId + '_' + members[0].getId() + '_' + members[members.length - 1].getId();
		}
	}
}
