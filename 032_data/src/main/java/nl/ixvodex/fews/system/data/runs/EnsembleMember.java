package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;

/**
 * Members of Ensemble. EnsembleMember can exists independently from ensemble definition.<p>
 *
 * Members have internally ensembleId.<p>
 *
 * Members have optionally intId value. If id does not follow integer representation,
 * the memberId is used for comparison instead.
 *
 */
@Immutable
public final class EnsembleMember implements FastComparable<EnsembleMember>, MemorySizeProvider {
    public static final Clasz<EnsembleMember> clasz = Clasz.get(EnsembleMember.class);

    /**
     * Lazily filled cache of decimal id strings for int ids 0 to 9999, so common members reuse one
     * interned string.
     */
    private static final String[] INTEGER_IDS = new String[10000];

    public static final EnsembleMember MAIN = new EnsembleMember();

    private final String ensembleId;
    private final String id;
    private final int intId;
    private final int hashCode;
    /**
     * Single-member Ensemble built on the first asList call and reused afterwards.
     */
    private @Nullable Ensemble cachedMembers = null;

    private EnsembleMember() {
        ensembleId = TextUtils.intern("main");
        id = TextUtils.intern("0");
        intId = 0;
        hashCode = 31 * ensembleId.hashCode() + id.hashCode();
    }

    public EnsembleMember(String ensembleId, int intId) {
        // The full id (ensembleId, one separator, the digits and a minus sign if negative) must
        // fit in 64 UTF bytes. Example: "abc" with -12 gives 3+1+2+1 = 7.
        Arguments.require.notNullAndNotEmpty(ensembleId).
                not(TextUtils.getUtfLen(ensembleId) + 1 + TextUtils.getNumberOfDigits(intId) + (intId < 0 ? 1 : 0) > 64).
                not(IdsCompressUtils.containsSpecialChar(ensembleId));
        ensembleId = TextUtils.intern(ensembleId);
        this.ensembleId = ensembleId;

         if (intId >= 0 && intId < 10000 ) {
            String id = INTEGER_IDS[intId];
            if (id == null) {
                id = TextUtils.intern(TextUtils.toString(intId));
                INTEGER_IDS[intId] = id;
            }
            this.id = id;
        } else {
            this.id = TextUtils.intern(TextUtils.toString(intId));
        }
        // A negative id keeps its text, e.g. "-12", but is stored as -1, meaning no int id, so
        // comparisons fall back to the string.
        this.intId = intId < 0 ? -1 : intId;
        hashCode = 31 * ensembleId.hashCode() + id.hashCode();
    }

    public EnsembleMember(String ensembleId, String id) {
        // Interns both strings; the three-argument constructor uses them as given.
        this(TextUtils.intern(ensembleId), TextUtils.intern(id), true);
    }

    public EnsembleMember(String ensembleId, String id, boolean valid) {
        Arguments.require.notNullAndNotEmpty(ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId)) .
                notNullAndNotEmpty(id).not(IdsCompressUtils.containsSpecialChar(id)).isTrue(valid).
                not(TextUtils.getUtfLen(ensembleId) + 1 + TextUtils.getUtfLen(id)  > 64);
        // The non-empty check above guarantees charAt cannot fail. Leading or trailing whitespace
        // is refused.
        final char firstChar = id.charAt(0);
        final char lastChar = id.charAt(id.length() - 1);
        if (Character.isWhitespace(firstChar) || Character.isWhitespace(lastChar))
            throw new IllegalArgumentException("Character.isWhitespace(firstChar) || Character.isWhitespace(lastChar)");

        this.ensembleId = ensembleId;
        this.id = id;
        // Throughout this class, -1 means the id has no int form.
        this.intId = TimeSeriesHeaderUtils.getEnsembleMemberIntId(id);
        this.hashCode = 31 * ensembleId.hashCode() + id.hashCode();

    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public boolean ensembleIdEquals(String ensembleId) {
        //noinspection StringEquality
        return TextUtils.equals(this.ensembleId, ensembleId);
    }

    public String getId() {
        return id;
    }

    public int getIntId() {
        return intId;
    }

    public Object getIdAsIntegerOrString() {
        return intId != -1 ? intId : id;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof EnsembleMember && fastEquals((EnsembleMember) obj);
    }

    @Override
    public boolean fastEquals(@Nullable EnsembleMember obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // A cheap rejection before comparing strings. The ensembleId is compared last because
        // compared members mostly share it.
        if (this.hashCode != obj.hashCode) return false;
        if (!memberEquals(obj)) return false;
        // ensembleId is compared last
        return TextUtils.internEquals(this.ensembleId, obj.ensembleId);
    }

    public boolean memberEquals(EnsembleMember other) {
        return TextUtils.internEquals(this.id, other.id);
    }

    /**
     * MAIN maps to the shared ONLY_MAIN. Other members reuse the ensemble cached by the first
     * call.
     */
    public Ensemble asList() {
        if (this == MAIN) return Ensemble.ONLY_MAIN;
        final Ensemble cached = this.cachedMembers;
        if (cached != null) return cached;
        final Ensemble members = new Ensemble(this);
        this.cachedMembers = members;
        return members;
    }

    @Override
    public String toString() {
        return String.format("%s$%s", ensembleId, id);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public int compareTo(EnsembleMember other) {
        if (this == other) return 0;
        if (!TextUtils.internEquals(this.ensembleId, other.ensembleId))
            return this.ensembleId.compareTo(other.ensembleId);

        // If either member lacks an int id, the ids compare as text. Otherwise they compare by
        // value, so 9 sorts before 10.
        if (intId == -1 || other.intId == -1)
            return this.id.compareTo(other.id);

        return Integer.compare(this.intId, other.intId);
    }

    /**
     * Returns true for an empty array.
     */
    static boolean isIntIdAvailableForAll(EnsembleMember[] members) {
        for (final EnsembleMember member: members) {
            if (member.intId == -1) return false;
        }
        return true;
    }


    public EnsembleSelection toSelection() {
        // main
        if (this == MAIN) return EnsembleSelection.ONLY_MAIN;
        // int ids
        if (intId != -1) return new EnsembleSelection(ensembleId, IntRange.create(intId));
        // general
        return new EnsembleSelection(ensembleId, id);
    }

    /**
     * Compress the specified members into a range of integers.
     * Null is returned in case a range cannot be created.
     * An empty array gives {@code IntRange.NONE}.
     *
     * A range cannot be created from:
     * * an array containing entries that have no intId
     * * an array that is not ordered
     * * an array that has gaps
     */
    public static @Nullable IntRange getRange(EnsembleMember[] members) {
        // empty
        if (members.length == 0) return IntRange.NONE;

        // intId check
        int minId = members[0].intId;
        if (minId == -1) return null;

        // single
        if (members.length == 1) return IntRange.create(minId, minId);

        // intSequence
        int maxIntId = minId;
        for (int i = 1; i < members.length; i++) {
            final int intId = members[i].intId;
            if (intId == -1) return null;
            // Ids must be strictly consecutive and ascending. Example: 3,4,5 gives 3..5; 3,5 or
            // 4,3 give null.
            if (intId <= maxIntId) return null;
            if (intId != maxIntId + 1) return null;
            maxIntId = intId;
        }
        return IntRange.create(members[0].intId, members[members.length - 1].intId);
    }

    /**
     * Returns the int ids of the specified members.
     * Null is returned in case an array of int ids cannot be created.
     * An empty array gives an empty result.
     *
     * Int ids cannot be created from:
     * * an array containing entries that have no intId
     * * an array that is not in ascending order
     */
    static @Nullable int[] getIntIds(EnsembleMember[] members) {
        // empty
        if (members.length == 0) return Clasz.ints.emptyArray();

        // intId check
        int minId = members[0].intId;
        if (minId == -1) return null;

        // single
        if (members.length == 1) return new int[]{minId};

        // intSequence
        final int[] result =Clasz.ints.newArray(members.length);
        result[0] = minId;
        int i = 1;
        for (int lastId = minId; i < members.length; i++) {
            final int intId = members[i].intId;
            if (intId == -1) return null;
            // Only a decrease is rejected and equal neighbours are kept. Example: 2,2,7 gives
            // [2,2,7]; 5,2 gives null.
            if (intId < lastId) return null;
            result[i] = intId;
            lastId = intId;

        }
        return result;
    }

    @Override
    public long getMemorySize() {
        if (this == MAIN) return 0;
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(id); // ensembleId is intern
    }

}
