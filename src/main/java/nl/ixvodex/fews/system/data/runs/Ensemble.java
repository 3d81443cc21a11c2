package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import nl.ixvodex.util.TextUtils;

/**
 * An ensemble id with its members. ONLY_MAIN is the one-member "main" ensemble and the only
 * instance allowed that id.
 */
public final class Ensemble {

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
		// "main" is reserved for ONLY_MAIN, so main can be recognised by identity, as toString
		// does.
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
		// Members are consecutive indices: minIndex 3 and maxIndex 5 give three members with
		// indices 3, 4 and 5.
		this.members = new EnsembleMember[maxIndex - minIndex + 1];
		int i = 0;
		for (int j = minIndex; j <= maxIndex; j++) {
			this.members[i] = new EnsembleMember(ensembleId, j);
			i++;
		}
	}

	/**
	 * Indices keep the given order. Duplicates are not rejected, and an empty array gives an
	 * ensemble with no members.
	 */
	public Ensemble(final String ensembleId, final int[] memberIndices) {
		if (ensembleId == null) {
			throw new IllegalArgumentException("ensembleId == null");
		}
		if (TextUtils.equals(ensembleId, "main")) {
			throw new IllegalArgumentException("use ONLY-MAIN instead of ensembleId=main");
		}
		this.ensembleId = ensembleId;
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
		// MAIN is rejected so that ONLY_MAIN stays the only ensemble with id "main".
		if (ensembleMember == EnsembleMember.MAIN) {
			throw new IllegalArgumentException("ensembleMember == EnsembleMember.MAIN");
		}
		this.ensembleId = ensembleMember.getEnsembleId(); 
		this.members = new EnsembleMember[] {ensembleMember};
	}
	
	public int size() {
		return members.length;
	}
	
	public String getEnsembleId() {
		return ensembleId;
	}

	public EnsembleMember get(final int index) {
		return members[index];
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Equal ensembles need the same id and the same members in the same order.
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
		int h = Arrays.hashCode(members);
		h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
		h = 31 * h + Arrays.hashCode(members);
		return h;
	}
	
	@Override
	public String toString() {
		// Gives "id" with no members, "id_index" with one, and "id_first_last" otherwise. It uses
		// the first and last array elements, so indices 2, 7, 4 give "id_2_4".
		if (this == ONLY_MAIN) {
			return "main";
		} else if (members.length == 0) {
			return ensembleId;
		} else if (members.length == 1) {
			return ensembleId + '_' + members[0].getMemberIndex();
		} else {
			return ensembleId + '_' + members[0].getMemberIndex() + '_' + members[members.length - 1].getMemberIndex();
		}
	}
}
