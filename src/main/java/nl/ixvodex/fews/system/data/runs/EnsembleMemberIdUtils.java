/*
 * Packs an ensemble id and a member index or index range into a text id of the form
 * ensembleId$index or ensembleId$first-last. Other methods parse the index range and the ensemble
 * id back out of such an id. A null ensemble id always packs to "main$0", whatever indices are
 * given.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.IntRange;

public class EnsembleMemberIdUtils {
	private EnsembleMemberIdUtils() {
	}
	
	public static String getEnsembleMemberId(final String ensembleId, final int firstEnsembleMemberIndex, final int lastEnsembleMemberIndex) {
		if (ensembleId == null) {
			return "main$0";
		} else if (firstEnsembleMemberIndex == lastEnsembleMemberIndex) {
			return ensembleId + '$' + firstEnsembleMemberIndex;
		} else {
			// For example, "E", 2, 5 gives "E$2-5", while "E", 3, 3 gives "E$3".
			return ensembleId + '$' + firstEnsembleMemberIndex + '-' + lastEnsembleMemberIndex;
		}
	}

	public static IntRange getEnsembleMemberRange(final String ensembleMemberId) {
		// lastIndexOf is used, so an ensemble id that itself contains '$' still splits at the
		// final one.
		int pos = ensembleMemberId.lastIndexOf('$');
		if (pos == -1) {
			throw new IllegalArgumentException("packedIds.lastIndexOf('$') == -1");
		}
		if (pos == ensembleMemberId.length() - 1) {
			throw new IllegalArgumentException("packedIds.lastIndexOf('$') == id.length - 1");
		}
		// The hyphen is searched for only after the '$'. For "E$2-5", pos is 1 and minPos is 3,
		// which gives the range 2..5.
		int minPos = ensembleMemberId.indexOf('-', pos + 1);
		if (minPos == -1) {
			// A non-numeric part throws NumberFormatException.
			final int memberIndex = Integer.parseInt(ensembleMemberId.substring(pos + 1));
			return IntRange.create(memberIndex, memberIndex);
		} else {
			final String ensembleId = ensembleMemberId.substring(0, pos);
			final int firstIndex = Integer.parseInt(ensembleMemberId.substring(pos + 1, minPos));
			final int lastIndex = Integer.parseInt(ensembleMemberId.substring(minPos + 1));
			return IntRange.create(firstIndex, lastIndex);
		}
	}
	public static String getEnsembleId(final String ensembleMemberId) {
		int pos = ensembleMemberId.lastIndexOf('$');
		if (pos == -1) {
			throw new IllegalArgumentException("packedIds.lastIndexOf('$') == -1");
		}
		// Everything before the last '$': "main$0" gives "main".
		return ensembleMemberId.substring(0, pos);
	}

}
