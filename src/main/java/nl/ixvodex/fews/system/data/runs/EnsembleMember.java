package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.TextUtils;

/**
 * One ensemble member, identified by ensemble id and index. MAIN is id "main" with index 0.
 */
public final class EnsembleMember {

	public static final EnsembleMember MAIN = new EnsembleMember();

	private final String ensembleId;
	private final int index;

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

	public String getEnsembleId() {
		return ensembleId;
	}

	public int getMemberIndex() {
		return index;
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
		if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
		return true;
	}

	@Override
	public String toString() {
		// "ens" with index 2 gives "ens$2", the same form getEnsembleMemberId builds for a single
		// member.
		return ensembleId + '$' + index;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping hash and equality consistent.
		return ensembleId.hashCode() + 31 * index;
	}
}
