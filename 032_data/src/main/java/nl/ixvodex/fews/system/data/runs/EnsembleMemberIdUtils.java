/*
 * Converts an Ensemble to and from a compact packed string, and splits lists of members into
 * ensembles whose packed ids stay within length limits. The main ensemble packs to null, members
 * with an int id range pack as "ensembleId$min-max" or "ensembleId$id", and name-based members
 * pack as "ensembleId#" followed by the sequence built by IdsCompressUtils. getEnsemble parses any
 * of these forms back, and getPackedLength predicts the length of the string pack would return.
 * getMergeable tries both grouping strategies and keeps whichever yields fewer ensembles.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;

public final class EnsembleMemberIdUtils
{
    private EnsembleMemberIdUtils()
    {
    }

    @Nullable
    public static String pack(final Ensemble ensemble, final int maxLength)
    {
        if (ensemble == Ensemble.ONLY_MAIN)
        {
            return null;
        }
        else
        {
            final IntRange range = ensemble.getRange();
            if (range != null)
            {
                assert !range.isNone();
                assert range != IntRange.ANY;
                assert range.getMinInt() >= 0;
                assert range.size() == ensemble.size();
                // A one-member range is written as just that member's id, so "ens$4" rather than
                // "ens$4-4". getEnsemble reads both forms.
                if (range.size() == 1)
                {
                    final EnsembleMember ensembleMember = ensemble.get(0);
                    return ensemble.getEnsembleId() +
                            "$" + ensembleMember.getId();
                }
                return ensemble.getEnsembleId() +
                        "$" + range.getMinInt() +
                        "-" +
                        range.getMaxInt();
            }
            else
            {
                if (ensemble.size() == 1)
                {
                    final EnsembleMember ensembleMember = ensemble.get(0);
                    return ensemble.getEnsembleId() +
                            "#" + ensembleMember.getId();
                }

                // The budget for the merged names is maxLength minus the UTF length of the
                // ensemble id minus one for the '#'. For example, with maxLength 64 and id "ens",
                // 60 characters are left for the merged sequence.
                final CharSequence[] merge = IdsCompressUtils.toSequences(Clasz.strings.newArrayFromMapped(ensemble, EnsembleMember::getId),
                        maxLength - TextUtils.getUtfLen(ensemble.getEnsembleId()) - 1);
                // More than one sequence means the names cannot be expressed within the budget as
                // a single packed id.
                if (merge.length > 1)
                {
                    throw new IllegalArgumentException("Specified ensembleMembers not mergeable");
                }
                return ensemble.getEnsembleId() +
                        "#" + merge[0];
            }
        }
    }

    /**
     * Mirrors pack branch by branch but only counts characters, so callers can size packed ids
     * without building the strings. Each "1 +" is the '$', '#' or '-' separator, and it returns 0
     * where pack returns null.
     */
    static int getPackedLength(final Ensemble ensemble, final int maxLength)
    {
        if (ensemble == Ensemble.ONLY_MAIN)
        {
            return 0;
        }
        else
        {
            final IntRange range = ensemble.getRange();
            if (range != null)
            {
                assert !range.isNone();
                assert range != IntRange.ANY;
                assert range.getMinInt() >= 0;
                assert range.size() == ensemble.size();
                if (range.size() == 1)
                {
                    final EnsembleMember ensembleMember = ensemble.get(0);
                    return ensemble.getEnsembleId().length() +
                            1 +
                            ensembleMember.getId().length();
                }
                // Counts digits instead of formatting the numbers. For the range 3 to 12 with id
                // "ens" this gives 3 + 1 + 1 + 1 + 2 = 8, the length of "ens$3-12".
                return ensemble.getEnsembleId().length() +
                        1 +
                        TextUtils.getNumberOfDigits(range.getMinInt()) +
                        1 +
                        TextUtils.getNumberOfDigits(range.getMaxInt());
            }
            else
            {
                if (ensemble.size() == 1)
                {
                    final EnsembleMember ensembleMember = ensemble.get(0);
                    return ensemble.getEnsembleId().length() +
                            1 +
                            ensembleMember.getId().length();
                }

                final CharSequence[] merge = IdsCompressUtils.toSequences(Clasz.strings.newArrayFromMapped(ensemble, EnsembleMember::getId),
                        maxLength - TextUtils.getUtfLen(ensemble.getEnsembleId()) - 1);
                if (merge.length > 1)
                {
                    throw new IllegalArgumentException("Specified ensembleMembers not mergeable");
                }
                return ensemble.getEnsembleId().length() +
                        1 +
                        merge[0].length();
            }
        }
    }

    /**
     * Inverse of pack. Null, "main" and "main$0" all give the main ensemble. Input with neither
     * '#' nor '$' throws IllegalArgumentException, and a malformed number throws
     * NumberFormatException from Integer.parseInt.
     */
    public static Ensemble getEnsemble(@Nullable final String packedIds)
    {
        if (packedIds == null)
        {
            return Ensemble.ONLY_MAIN;
        }

        if (TextUtils.equals(packedIds, "main$0"))
        {
            return Ensemble.ONLY_MAIN;
        }
        else if (TextUtils.equals(packedIds, "main"))
        {
            return Ensemble.ONLY_MAIN;
        }

        // '#' precedes name based member ids, '$' precedes an int id or int id range
        int strIndex = packedIds.indexOf('#');
        // When a '#' is present, '$' is not searched for, so a name part containing '$' is still
        // read as names.
        int intIndex = strIndex == -1 ? packedIds.indexOf('$') : -1;

        if (strIndex == -1 && intIndex == -1)
        {
            throw new IllegalArgumentException("packedIds.lastIndexOf('#') == -1 && packedIds.lastIndexOf('$') == -1");
        }

        if (intIndex == -1)
        {
            CharSequence packedStrings = IdsCompressUtils.expand(packedIds.substring(strIndex + 1), false);
            assert packedStrings != null;
            String ensembleId = packedIds.substring(0, strIndex);
            return new Ensemble(ensembleId, packedStrings);
        }
        else
        {
            String ensembleId = packedIds.substring(0, intIndex);
            // The search for '-' starts one character after the first digit position, so a '-'
            // directly after '$' stays part of the number. For "ens$3-7", intIndex is 3 and the
            // search starts at 5, finding '-' there, so min is 3 and max is 7. For "ens$3" the
            // length 5 is at most intIndex + 2, so it is read as a single id.
            int rangeIndex = packedIds.length() <= intIndex + 2 ? -1 : packedIds.indexOf('-', intIndex + 2);

            if (rangeIndex == -1)
            {
                int memberId = Integer.parseInt(packedIds.substring(intIndex + 1));
                return new Ensemble(ensembleId, memberId, memberId);
            }
            else
            {
                int minId = Integer.parseInt(packedIds.substring(intIndex + 1, rangeIndex));
                int maxId = Integer.parseInt(packedIds.substring(rangeIndex + 1));
                return new Ensemble(ensembleId, minId, maxId);
            }
        }
    }

    /**
     * The int-id grouping is tried only when every member has an int id. When both groupings are
     * tried, the name grouping wins only if it gives strictly fewer ensembles, so a tie keeps the
     * int ranges.
     */
    static Ensemble[] getMergeable(
            final EnsembleMember[] ensembleMembers,
            final long[] evalLengths,
            final long[] packedLengths,
            final int maxLengthUtf8Ensemble)
    {
        if (!EnsembleMember.isIntIdAvailableForAll(ensembleMembers))
        {
            return getMergeableBasedOnName(ensembleMembers, evalLengths, packedLengths, maxLengthUtf8Ensemble);
        }
        else
        {
            Ensemble[] ensemblesIntIds = getMergeableBasedOnIntId(ensembleMembers, evalLengths, packedLengths);
            Ensemble[] ensemblesStrIds = getMergeableBasedOnName(ensembleMembers, evalLengths, packedLengths, maxLengthUtf8Ensemble);
            return ensemblesStrIds.length < ensemblesIntIds.length ? ensemblesStrIds : ensemblesIntIds;
        }
    }

    private static Ensemble[] getMergeableBasedOnName(
            final EnsembleMember[] ensembleMembers,
            final long[] evalLengths,
            final long[] packedLengths,
            final int maxLengthUtf8Ensemble)
    {
        assert ensembleMembers.length > 1;
        // All resulting ensembles take the ensemble id of the first member.
        String ensembleId = ensembleMembers[0].getEnsembleId();
        // try to merge on name
        final CharSequence[] merge = IdsCompressUtils.toSequences(Clasz.strings.newArrayFromMapped(ensembleMembers, EnsembleMember::getId),
                evalLengths, packedLengths,
                maxLengthUtf8Ensemble - TextUtils.getUtfLen(ensembleId) - 1,
                262144L,
                3407872L);

        return Ensemble.clasz.newArrayFromMapped(merge, sequence -> new Ensemble(ensembleId, sequence));
    }

    /**
     * Walks the members in order and closes the current range whenever the next int id is not
     * exactly one higher, or the lengths summed over the open range reach 262144 or 3407872. For
     * ids 1, 2, 3, 5 with small lengths, it closes 1-3 when 5 follows 3 and then adds 5-5 after
     * the loop.
     */
    private static Ensemble[] getMergeableBasedOnIntId(
            final EnsembleMember[] ensembleMembers,
            final long[] evalLengths,
            final long[] packedLengths)
    {
        assert ensembleMembers.length > 1;
        assert EnsembleMember.isIntIdAvailableForAll(ensembleMembers);
        // try to merge on intId
        int startIntId = ensembleMembers[0].getIntId();
        String ensembleId = ensembleMembers[0].getEnsembleId();
        ArrayBuilder<Ensemble> ensemblesBuilder = Ensemble.clasz.newArrayBuilder();
        long evalLen = evalLengths[0];
        long packLen = packedLengths[0];
        int lastIndex = ensembleMembers.length - 1;
        for (int numMembers = 0; numMembers < lastIndex; numMembers++)
        {
            int id = ensembleMembers[numMembers].getIntId(); // current
            int idNext = ensembleMembers[numMembers + 1].getIntId(); // next
            long evalLenNext = evalLengths[numMembers + 1];
            long packLenNext = packedLengths[numMembers + 1];
            // The sums already include the next member, so a member that would push a range over a
            // limit starts a new range instead.
            evalLen += evalLenNext;
            packLen += packLenNext;
            if (id + 1 != idNext || evalLen >= 262144L || packLen >= 3407872L)
            {
                ensemblesBuilder.add(new Ensemble(ensembleId, startIntId, id));
                startIntId = idNext;
                // The new range begins with only the next member's lengths, which matches
                // startIntId having moved to idNext.
                evalLen = evalLenNext;
                packLen = packLenNext;
            }
        }

        // The last open range is never closed inside the loop, so it is added here and ends at the
        // last member's id.
        ensemblesBuilder.add(new Ensemble(ensembleId, startIntId, ensembleMembers[ensembleMembers.length - 1].getIntId()));
        return ensemblesBuilder.build();
    }

}
