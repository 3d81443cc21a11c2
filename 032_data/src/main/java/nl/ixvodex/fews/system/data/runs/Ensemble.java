/*
 * Represents one ensemble as a fixed, ordered list of members that all share one ensemble id, plus
 * the shared ONLY_MAIN instance for the main member. Each constructor derives, once, several
 * lookup aids from the members: a contiguous int range packed into a long, the member id strings,
 * a single-member id, ascending int ids and a sorted flag. indexOf uses these to pick the cheapest
 * lookup, and contains puts a one-entry hit and miss memory in front of indexOf. Filtering,
 * selection conversion and string output rebuild or read the member array and leave this instance
 * unchanged.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Immutable list of {@code EnsembleMember}s belonging to same ensemble.
 */
@Immutable
public final class Ensemble implements UnmodifiableList<EnsembleMember>, MemorySizeProvider, FastEquals<Ensemble> {
    public static final Clasz<Ensemble> clasz = Clasz.get(Ensemble.class);

    /**
     * Shared instance holding only EnsembleMember.MAIN; several methods test for it by reference
     * before doing any other work.
     */
    public static final Ensemble ONLY_MAIN = new Ensemble();

    private final EnsembleMember[] members;
    private final String ensembleId;

    /**
     * Set only when the member int ids form one gap-free ascending run; it is null when any member
     * lacks an int id or the ids have gaps or are out of order.
     */
    private @Nullable final IntRange range;
    /**
     * The range packed as min in the upper 32 bits and max in the lower 32 bits, or -1 when range
     * is null; indexOf tests this value instead of the range object.
     */
    private final long fastRange;
    private final String[] memberIds;
    private @Nullable final String singleMemberId;
    /**
     * Ascending int ids, filled only when range is null and every member has an int id in
     * non-decreasing order; indexOf binary-searches it.
     */
    @Nullable private final int[] intIds;
    private final int hashCode;
    /**
     * Chooses between binary search and linear scan in the last step of indexOf.
     */
    private final boolean sorted;

    /**
     * One-entry memory of the last member instance that contains answered true; it is matched by
     * reference only.
     */
    private @Nullable EnsembleMember lastContainsTrue = null;
    private @Nullable EnsembleMember lastContainsFalse = null;

    private Ensemble() {
        members = new EnsembleMember[]{EnsembleMember.MAIN};
        ensembleId = "main";
        range = IntRange.ZERO_TO_ZERO;
        fastRange = encodeRange(range);
        memberIds = new String[]{EnsembleMember.MAIN.getId()};
        singleMemberId = EnsembleMember.MAIN.getId();
        intIds = null;
        hashCode = 1;
        sorted = true;
    }

    /**
     * Builds one member per integer from min to max inclusive, so range 1..3 gives the three
     * members with ids 1, 2 and 3, in that order.
     */
    public Ensemble(String ensembleId, IntRange range) {
        // Rejects a null, empty or "main" id, special characters, ids over 64 UTF units, and a
        // null or unlimited range.
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).notEmpty(ensembleId).
                not(IdsCompressUtils.containsSpecialChar(ensembleId)).
                max(64, TextUtils.getUtfLen(ensembleId)).
                notNullAndNotSame(IntRange.ANY, range); // disallow unlimited

        ensembleId = TextUtils.intern(ensembleId);
        this.ensembleId = ensembleId;

        // Both arrays have the size of the range, so the loop below fills them fully, one member
        // per int id.
        members = new EnsembleMember[range.size()];
        memberIds = new String[range.size()];

        int i = 0;
        for (int id = range.getMinInt(); id <= range.getMaxInt(); ++id) {
            final EnsembleMember member = new EnsembleMember(ensembleId, id);
            members[i] = member;
            memberIds[i] = member.getId();
            ++i;
        }
        singleMemberId = memberIds.length == 1 ? memberIds[0] : null;
        this.range = range;
        fastRange = encodeRange(range);
        intIds = null;
        // Members are created in ascending int order, so they count as sorted, and intIds stays
        // null because the range path always answers first.
        sorted = true;
        // Order-sensitive: the same members in a different order give another hash code and, in
        // fastEquals, a different ensemble.
        hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
    }

    public Ensemble(String ensembleId, int fromId, int toId) {
        this(ensembleId, IntRange.create(fromId, toId));
    }

    /**
     * Interns every member id, so the reference comparisons in indexOf and contains can match
     * members built elsewhere from interned ids.
     */
    public Ensemble(String ensembleId, String... memberIds) {
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        ensembleId = TextUtils.intern(ensembleId);
        this.ensembleId = ensembleId;

        this.members = new EnsembleMember[memberIds.length];
        this.memberIds = new String[memberIds.length];

        for (int i = 0; i < memberIds.length; i++) {
            final EnsembleMember member = new EnsembleMember(ensembleId, TextUtils.intern(memberIds[i]), true);
            this.members[i] = member;
            this.memberIds[i] = member.getId();
        }
        sorted = ObjectArrayUtils.isSorted(this.members);
        singleMemberId = this.memberIds.length == 1 ? this.memberIds[0] : null;
        range = EnsembleMember.getRange(members);
        fastRange = encodeRange(range);
        // Int ids are kept only when no range exists; when the range is set, fastRange already
        // answers every lookup.
        intIds = range == null ? EnsembleMember.getIntIds(members) : null;
        hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
    }

    /**
     * Unlike the varargs constructor, this one passes the ensemble id and the member ids on as
     * given, without TextUtils.intern.
     */
    public Ensemble(String ensembleId, String[] memberIds, boolean valid) {
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).isTrue(valid).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        this.ensembleId = ensembleId;

        this.members = new EnsembleMember[memberIds.length];
        this.memberIds = new String[memberIds.length];
        for (int i = 0; i < memberIds.length; i++) {
            final EnsembleMember member = new EnsembleMember(ensembleId, memberIds[i], true);
            this.members[i] = member;
            this.memberIds[i] = member.getId();
        }
        sorted = ObjectArrayUtils.isSorted(this.members);
        singleMemberId = this.memberIds.length == 1 ? this.memberIds[0] : null;
        range = EnsembleMember.getRange(members);
        fastRange = encodeRange(range);
        intIds = range == null ? EnsembleMember.getIntIds(members) : null;
        hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
    }

    public Ensemble(String ensembleId, CharSequence memberIds) {
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        ensembleId = TextUtils.intern(ensembleId);
        this.ensembleId = ensembleId;

        // IdSequence splits the character sequence into member ids; its size fixes both array
        // lengths before they are filled.
        final int size = IdSequence.size(memberIds);
        this.members = EnsembleMember.clasz.newArray(size);
        this.memberIds = new String[size];
        for (int i = 0; i < members.length; ++i) {
            final EnsembleMember member = new EnsembleMember(ensembleId, TextUtils.intern(IdSequence.getString(memberIds, i)), true);
            this.members[i] = member;
            this.memberIds[i] = member.getId();
        }
        sorted = ObjectArrayUtils.isSorted(this.members);
        singleMemberId = this.memberIds.length == 1 ? this.memberIds[0] : null;
        range = EnsembleMember.getRange(members);
        fastRange = encodeRange(range);
        intIds = range == null ? EnsembleMember.getIntIds(members) : null;
        hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
    }

    public Ensemble(EnsembleMember member) {
        Arguments.require.notNullAndNotSame(EnsembleMember.MAIN, member);
        this.ensembleId = member.getEnsembleId();
        this.members = new EnsembleMember[]{member};
        final int intId = member.getIntId();
        // A member without an int id (-1) gets no range and no int ids, so lookups fall back to
        // comparing its id string.
        this.range = intId == -1 ? null : IntRange.create(intId, intId);
        fastRange = encodeRange(range);
        this.intIds = intId == -1 ? null : new int[]{intId};
        memberIds = new String[]{member.getId()};
        singleMemberId =  member.getId();
        sorted = true;
        hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
    }

    public Ensemble(String ensembleId, EnsembleMember[] ensembleMembers) {
        Arguments.require.notNull(ensembleMembers);
        for (final EnsembleMember ensembleMember : ensembleMembers) {
            // Every member must belong to the given ensemble id; the first one that does not
            // aborts construction with an exception.
            if (!ensembleMember.ensembleIdEquals(ensembleId)) {
                throw new IllegalArgumentException("!ensembleMembers[i].ensembleIdEquals(ensembleId)");
            }
        }
        this.ensembleId = TextUtils.intern(ensembleId);
        // The array returned by ObjectUtils.unsafe becomes the member array, and the range, ids,
        // sorted flag and int ids below are derived from it.
        this.members = ObjectUtils.unsafe(ensembleMembers);
        range = EnsembleMember.getRange(members);
        fastRange = encodeRange(range);
        memberIds = new String[ensembleMembers.length];
        for (int i = 0; i < ensembleMembers.length; i++) {
            memberIds[i] = ensembleMembers[i].getId();
        }
        sorted = ObjectArrayUtils.isSorted(this.members);
        singleMemberId = memberIds.length == 1 ? memberIds[0] : null;
        intIds = range == null ? EnsembleMember.getIntIds(members) : null;
        hashCode = 31 * ensembleId.hashCode() + java.util.Arrays.hashCode(members);
    }

    @Override
    public int size() {
        return members.length;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    @Override
    public EnsembleMember get(int index) {
        return members[index];
    }

    /**
     * Takes the cheapest lookup the derived fields allow: range arithmetic, then the single-id
     * check, a reference scan for fewer than five members, a binary search on int ids, and finally
     * a binary search or scan chosen by the sorted flag.
     */
    public int indexOf(EnsembleMember member) {
        // fast path
        if (this == ONLY_MAIN) return member == EnsembleMember.MAIN ? 0 : -1;

        // ensembleId
        if (!TextUtils.internEquals(ensembleId, member.getEnsembleId())) return -1;

        // 1. contiguous int range
        final long fastRange = this.fastRange;
        // With range 3..7, a member with int id 5 yields 5 - 3 = 2 without touching any array; ids
        // outside 3..7 yield -1.
        if (fastRange != -1) return fastRangeContains(fastRange, member.getIntId());

        // fast path for single member
        if (singleMemberId != null) return TextUtils.internEquals(singleMemberId, member.getId()) ? 0 : -1;

        final int length = members.length;

        // 2. small arrays: linear search by reference
        if (length < 5) {
            // Compares id strings by reference, so it finds a member only when its id is the same
            // String instance as the stored one.
            return ObjectArrayUtils.indexOfReference(memberIds, member.getId());
        }

        // 3. int ids
        if (intIds != null) {
            final int intId = member.getIntId();
            // A member without an int id cannot occur among members that all have int ids.
            if (intId == -1) return -1;
            final int index = Arrays.binarySearch(intIds, intId);
            // A negative binarySearch result (the encoded insertion point) is turned into a plain
            // -1 here and in the step below.
            if (index < 0) return -1;
            return index;
        }

        // 4. generic containment
        final int index = sorted ?
        ObjectArrayUtils.binarySearch(members, 0, length, member) :
        ObjectArrayUtils.indexOfReference(memberIds, member.getId());
        if (index < 0) return -1;
        return index;
    }

    /**
     * Checks the ensemble id and the single-member id before the cached answers, so only
     * multi-member ensembles use or update the cache.
     */
    @Override
    public boolean contains(EnsembleMember member) {
        // fast check of ensembleId
        if (this == ONLY_MAIN)
            return member == EnsembleMember.MAIN;
        if (!TextUtils.internEquals(ensembleId, member.getEnsembleId()))
            return false;
        if (singleMemberId != null)
            return TextUtils.internEquals(singleMemberId, member.getId());

        if (member == lastContainsFalse) return false;
        if (member == lastContainsTrue) return true;
        // full search
        if (indexOf(member) == -1) {
            // Remembers the last miss and the last hit, so asking again with the same member
            // instance skips indexOf.
            lastContainsFalse = member;
            return false;
        }
        lastContainsTrue = member;
        return true;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof Ensemble && fastEquals((Ensemble) obj);
    }

    @Override
    public boolean fastEquals(@Nullable Ensemble obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Cached hash codes reject most unequal ensembles before the ensemble ids or members are
        // compared.
        if (this.hashCode != obj.hashCode) return false;
        if (!TextUtils.equals(this.ensembleId, obj.ensembleId)) return false;
        final EnsembleMember[] thisMembers = this.members;
        final EnsembleMember[] otherMembers = obj.members;
        if (thisMembers.length != otherMembers.length) return false;
        // Members are compared position by position, so equal member sets in different orders are
        // not equal.
        for (int i = 0; i < thisMembers.length; i++) if (!thisMembers[i].fastEquals(otherMembers[i])) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        // main
        if (this == ONLY_MAIN) return "main";
        // empty
        if (members.length == 0) return ensembleId;
        // direct
        if (members.length == 1) return String.format("%s_%s", ensembleId, members[0].getId());
        // range
        if (range != null) return String.format("%s_%d-%d", ensembleId, range.getMinInt(), range.getMaxInt());
        // truncated
        final StringJoiner joiner = StringJoiner.newSkipMissing(",");
        // Counts each id plus one separator; for five-character ids the running totals are 6, 12,
        // 18 and 24, so three ids print, followed by "...".
        int totalLength = 0;
        for (final EnsembleMember member : members) {
            final String memberId = member.getId();
            totalLength += memberId.length() + 1;
            if (totalLength > 20) {
                joiner.add("...");
                break;
            } else {
                joiner.add(memberId);
            }
        }
        return String.format("%s_%s", ensembleId, joiner);
    }

    public @Nullable IntRange getRange() {
        return range;
    }

    @Override
    public long getMemorySize() {
        // ONLY_MAIN and instances already counted by MemorySizeUtils add nothing, which keeps
        // shared objects from being counted twice.
        if (this == ONLY_MAIN) return 0;
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Counts the shallow size of the member and id arrays, not of the member objects they
        // point to.
        return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(members) + MemorySizeUtils.getShallowSizeOf(memberIds) + MemorySizeUtils.sizeOf(intIds);
    }


    /**
     * Keeps members whose id contains a match anywhere, since find is used rather than matches; if
     * every member matches, this same instance is returned.
     */
    public Ensemble filterForPattern(Pattern pattern) {
        if (members.length == 0) return this;
        if (pattern == TextUtils.MATCH_ALL) return this;
        // MATCH_ALL and MATCH_NONE are recognised by reference, so both skip the per-member
        // matching.
        if (pattern == TextUtils.MATCH_NONE) return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
        final EnsembleMember[] filteredMembers = EnsembleMember.clasz.newArray(members.length);
        int filteredCount = 0;
        for (final EnsembleMember member : members) {
            if (pattern.matcher(member.getId()).find())
                filteredMembers[filteredCount++] = member;
        }
        if (filteredCount == filteredMembers.length) return this;
        // The survivors keep their original order and are copied into a right-sized array for the
        // array constructor.
        return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(filteredMembers, filteredCount));
    }

    /**
     * Members without an int id never fall inside a bounded range, so they are dropped unless the
     * range is IntRange.ANY.
     */
    public Ensemble filterForRange(IntRange range) {
        if (members.length == 0) return this;
        if (range == IntRange.ANY) return this;
        if (range.isNone()) return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
        final EnsembleMember[] filteredMembers = EnsembleMember.clasz.newArray(members.length);
        int filteredCount = 0;
        for (final EnsembleMember member : members) {
            final int intId = member.getIntId();
            if (intId != -1 && range.contains(intId))
                filteredMembers[filteredCount++] = member;
        }
        // Returns this instance when no member was dropped, so callers can compare the result by
        // reference to detect no change.
        if (filteredCount == filteredMembers.length) return this;
        return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(filteredMembers, filteredCount));
    }

    /**
     * Gives a range selection when the members form a gap-free ascending int run, otherwise a
     * selection listing every member id.
     */
    public EnsembleSelection toSelection() {
        if (this == ONLY_MAIN) return EnsembleSelection.ONLY_MAIN;
        final IntRange thisRange = EnsembleMember.getRange(members);
        // An empty ensemble gives a selection with no ids, whatever range getRange computed.
        if (size() == 0) return new EnsembleSelection(ensembleId, Clasz.strings.emptyArray());
        if (thisRange != null)
            return new EnsembleSelection(ensembleId, thisRange);
        return new EnsembleSelection(ensembleId, Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId));
    }

    /**
     * Joins every member id with commas and no truncation, unlike toString.
     */
    public String listMembersAsString() {
        return TextUtils.join(Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId), ',');
    }


    /**
     * The mask keeps the low 32 bits of each bound, so a negative min does not spread sign bits
     * into the max half.
     */
    private static long encodeRange(@Nullable IntRange range) {
        if (range == null) return -1;
        final long min = (long)range.getMinInt() & 0x00000000FFFFFFFFL;
        final long max = (long)range.getMaxInt() & 0x00000000FFFFFFFFL;
        // Range 3..7 encodes as (3 << 32) + 7, which is 12884901895.
        return (min << 32) + max;
    }

    /**
     * Unpacks the bounds and returns the offset of intId from min, which is the member index
     * because range members sit at consecutive positions starting at min.
     */
    private static int fastRangeContains(long fastRange, int intId) {
        final int minValue = (int)(fastRange >>> 32);
        final int maxValue = (int)(fastRange);
        if (intId < minValue) return -1;
        if (intId > maxValue) return -1;
        return intId - minValue;
    }

}
