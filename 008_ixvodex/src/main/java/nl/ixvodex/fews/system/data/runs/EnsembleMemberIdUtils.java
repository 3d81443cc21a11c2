/*
 * Converts ensembles to and from compact strings. "id$n" and "id$min-max" encode int ranges,
 * "id#..." encodes string ids compressed by IdsCompressUtils, and null encodes ONLY_MAIN.
 * getPackedLength follows the same branches as pack but only counts the length. getEnsemble parses
 * these forms back into an Ensemble. getMergeable splits a member list into as few ensembles as
 * possible, each within the size limits.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;

public final class EnsembleMemberIdUtils {

	private EnsembleMemberIdUtils() {
	}

	/**
	 * remaining is a length budget. The ensemble id and its separator are subtracted from it
	 * before the ids are compressed.
	 */
	public static String pack(final Ensemble ensemble, final int remaining) {

		if (ensemble == Ensemble.ONLY_MAIN)
			return null;
		final IntRange range = ensemble.getRange();
		if (range != null) {
			assert range != IntRange.NONE;
			assert range != IntRange.ANY;
			assert range.getMinInt() >= 0;
			assert range.size() == ensemble.size();

			// Example: a range of one member 7 in "ens" packs as "ens$7".
			if (range.size() == 1)
				return ensemble.getEnsembleId() + '$' + ensemble.get(0).getId();

			// Example: "ens$3-5".
			return ensemble.getEnsembleId() + '$' + range.getMinInt() + '-' + range.getMaxInt();
		}

		if (ensemble.size() == 1)
			return ensemble.getEnsembleId() + '#' + ensemble.get(0).getId();

		final CharSequence[] packedIds = IdsCompressUtils.toSequences(
						Clasz.strings.newArrayFromMapped(ensemble, EnsembleMember::getId),
						remaining - TextUtils.getUtfLen(ensemble.getEnsembleId()) - 1);

		// pack must yield a single string, so ids that compress into more than one sequence throw
		// an exception.
		if (packedIds.length > 1)
			throw new IllegalArgumentException("Specified ensembleMembers not mergeable");

		return ensemble.getEnsembleId() + '#' + packedIds[0];
	}

	public static int getPackedLength(final Ensemble ensemble, final int remaining) {
		if (ensemble == Ensemble.ONLY_MAIN)
			return 0;
		final IntRange range = ensemble.getRange();
		if (range != null) {
			assert range != IntRange.NONE;
			assert range != IntRange.ANY;
			assert range.getMinInt() >= 0;
			assert range.size() == ensemble.size();
			if (range.size() == 1)

				return ensemble.getEnsembleId().length() + 1 +

								ensemble.get(0).getId().length();
			// Example: "ens$3-12" counts 3 + 1 + 1 + 1 + 2 = 8.
			return ensemble.getEnsembleId().length() + 1 +

							TextUtils.getNumberOfDigits(range.getMinInt()) + 1 +
							TextUtils.getNumberOfDigits(range.getMaxInt());
		}
		if (ensemble.size() == 1) {
			return ensemble.getEnsembleId().length() + 1 +

							ensemble.get(0).getId().length();
		}

		final CharSequence[] packedIds = IdsCompressUtils.toSequences(
						Clasz.strings.newArrayFromMapped(ensemble, EnsembleMember::getId),
						remaining - TextUtils.getUtfLen(ensemble.getEnsembleId()) - 1);

		if (packedIds.length > 1) {
			throw new IllegalArgumentException("Specified ensembleMembers not mergeable");
		}

		return ensemble.getEnsembleId().length() + 1 +

						IdsCompressUtils.getPackedLength(packedIds[0]);
	}

	/**
	 * Null, "main$0" and "main" all decode to ONLY_MAIN.
	 */
	public static Ensemble getEnsemble(final String packedIds) {
		if (packedIds == null)
			return Ensemble.ONLY_MAIN;

        if (TextUtils.equals(packedIds, "main$0"))
			return Ensemble.ONLY_MAIN;

		if (TextUtils.equals(packedIds, "main"))
			return Ensemble.ONLY_MAIN;

		final int posHash = packedIds.indexOf('#');

		// '$' is only searched for when there is no '#'.
		final int posDollar = posHash == -1 ? packedIds.indexOf('$') : -1;

		if (posHash == -1 && posDollar == -1)
			throw new IllegalArgumentException("packedIds.lastIndexOf('#') == -1 && packedIds.lastIndexOf('$') == -1");

		// Hash is preferred over dollar
		if (posDollar == -1) {
			final String ensembleId = packedIds.substring(0, posHash);
			final CharSequence unpacked = IdsCompressUtils.expand(packedIds.substring(posHash + 1), false);
			return new Ensemble(ensembleId, unpacked);
		}
		else {
			final String ensembleId = packedIds.substring(0, posDollar);
			// The dash search starts two characters after '$', so a dash directly after '$' is not
			// taken as the separator. Example: "ens$3-5" splits into 3 and 5, while "ens$7" has no
			// dash and gives a range of 7 to 7.
			final int posDash = packedIds.length() <= posDollar + 2 ? -1 : packedIds.indexOf('-', posDollar + 2);
			if (posDash == -1) {
				final int i = Integer.parseInt(packedIds.substring(posDollar + 1));
				return new Ensemble(ensembleId, i, i);
			}
			else {
				final int first = Integer.parseInt(packedIds.substring(posDollar + 1, posDash));
				final int last = Integer.parseInt(packedIds.substring(posDash + 1));
				return new Ensemble(ensembleId, first, last);
			}
		}
	}

	/**
	 * Merges the ensembleMembers based on their string ids and, when all members have an intId, also based on
	 * their int ids. Returns the result with the fewest ensembles.
	 */
	public static Ensemble[] getMergeable(final EnsembleMember[] ensembleMembers, final int[] rawLen, final int[] utfLen, final int remaining) {

		// Members without int ids for all can only be merged by name.
		if (!EnsembleMember.isIntIdAvailableForAll(ensembleMembers))
			return getMergeableBasedOnName(ensembleMembers, rawLen, utfLen, remaining);

		final Ensemble[] basedOnIntId = getMergeableBasedOnIntId(ensembleMembers, rawLen, utfLen);
		final Ensemble[] basedOnName = getMergeableBasedOnName(ensembleMembers, rawLen, utfLen, remaining);
		// When both give the same count, the int-id result is kept.
		return basedOnName.length < basedOnIntId.length ? basedOnName : basedOnIntId;
	}

	private static Ensemble[] getMergeableBasedOnName(final EnsembleMember[] ensembleMembers, final int[] rawLen, final int[] utfLen, final int remaining) {
		assert ensembleMembers.length > 1;

		final String ensembleId = ensembleMembers[0].getEnsembleId();

		// Uses the same character and byte total limits as getMergeableBasedOnIntId.
		final CharSequence[] ids = IdsCompressUtils.toSequences(
						Clasz.strings.newArrayFromMapped(ensembleMembers, EnsembleMember::getId),
						rawLen,
						utfLen,
						remaining - TextUtils.getUtfLen(ensembleId) - 1,
						262144,
						3407872);

		// Each compressed sequence becomes one Ensemble through the CharSequence constructor.
		return Ensemble.clasz.newArrayFromMapped(ids, id -> new Ensemble(ensembleId, id));
	}

	/*
	 * Only applicable when all members do have an intId.
	 */
	private static Ensemble[] getMergeableBasedOnIntId(final EnsembleMember[] ensembleMembers, final int[] rawLen, final int[] utfLen) {

		assert ensembleMembers.length > 1;
		assert EnsembleMember.isIntIdAvailableForAll(ensembleMembers);

		int first = ensembleMembers[0].getIntId();
		final String ensembleId = ensembleMembers[0].getEnsembleId();

		final ArrayBuilder<Ensemble> ensembles = Ensemble.clasz.newArrayBuilder();

		// The running totals start with the first member's lengths.
		int sumChar = rawLen[0];
		int sumByte = utfLen[0];

		for (int i = 0, n = ensembleMembers.length - 1; i < n; i++) {
			final int last = ensembleMembers[i].getIntId();
			final int next = ensembleMembers[i + 1].getIntId();
			final int currChar = rawLen[i + 1];
			final int currByte = utfLen[i + 1];
			sumChar += currChar;
			sumByte += currByte;

			// Continue the range while ids are consecutive and the size limits are not reached
			if (last + 1 == next && sumChar < 262144 && sumByte < 3407872)
				continue;

			// The current range closes at a gap in int ids or when a limit is reached. Example:
			// ids 1, 2, 3, 7, 8 give ensembles 1-3 and 7-8.
			ensembles.add(new Ensemble(ensembleId, first, last));
			first = next;
			// The totals restart from the member that opens the new range.
			sumChar = currChar;
			sumByte = currByte;
		}
		// The last open range is always added, so the result is never empty.
		ensembles.add(new Ensemble(ensembleId, first, ensembleMembers[ensembleMembers.length - 1].getIntId()));
		return ensembles.build();
	}
}
