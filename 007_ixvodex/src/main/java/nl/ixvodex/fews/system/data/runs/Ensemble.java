/*
 * Represents an ensemble as an immutable, index-addressable list of EnsembleMember objects that
 * share one ensemble id, plus a shared ONLY_MAIN instance that holds just the main member. The
 * constructors build the member array from an integer range, explicit id strings, an encoded id
 * sequence, a single member or a supplied array. Each constructor fixes the hash code once from
 * the id and the members. Lookup, equality, filtering and copying all work on that array. Filters
 * and copies return new Ensemble objects, or this when every member is kept, and toSelection turns
 * the ensemble into an EnsembleSelection.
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
     * Shared placeholder for runs without ensembles, and the only user of the private no-argument
     * constructor; several methods test for it by identity.
     */
    public static final Ensemble ONLY_MAIN = new Ensemble();

    private final String ensembleId;
    private final EnsembleMember[] members;
    /**
     * Holds the range computed from the members, or IntRange.NONE for a single member without an
     * integer id, and may be null; toString and toSelection then fall back to listing member ids.
     */
    private final IntRange range;

    /**
     * Computed once per constructor as 31 times the id hash plus Arrays.hashCode of the members,
     * so the members must not change after construction or equals would go wrong.
     */
    private final int hashCode;

    private Ensemble() {
        this.members = new EnsembleMember[]{EnsembleMember.MAIN};
        this.ensembleId = "main";
        this.range = IntRange.ZERO_TO_ZERO;
        // Fixed hash 1 for the placeholder; both equals methods compare hashes first.
        this.hashCode = 1;
    }

    public Ensemble(String ensembleId, IntRange range) {
        // Rejects a null, empty or reserved "main" id, ids containing special characters, ids
        // longer than 64 in UTF length, and a null range or IntRange.ANY.
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).notEmpty(ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId)).max(64, TextUtils.getUtfLen(ensembleId)).notNullAndNotSame(IntRange.ANY, range);
        this.ensembleId = ensembleId;
        this.members = new EnsembleMember[range.size()];
        // Member i gets the integer id min + i, so range 5..7 gives ids 5, 6 and 7 at indices 0, 1
        // and 2, in the ascending order that the binary search in indexOf relies on.
        for (int i = 0, id = range.getMinInt(); id <= range.getMaxInt(); id++, i++)
            this.members[i] = new EnsembleMember(ensembleId, id);
        this.range = range;
        this.hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
    }

    public Ensemble(String ensembleId, int min, int max) {
        this(ensembleId, IntRange.create(min, max));
    }

    public Ensemble(String ensembleId, String... memberIds) {
        // Unlike the range constructor, this one does not check for an empty id or the id length.
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        this.ensembleId = ensembleId;
        this.members = new EnsembleMember[memberIds.length];
        for (int i = 0; i < memberIds.length; i++) {
            members[i] = new EnsembleMember(ensembleId, memberIds[i]);
        }
        // The range is derived from the members just created rather than passed in.
        this.range = EnsembleMember.getRange(members);
        this.hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
    }

    public Ensemble(String ensembleId, CharSequence idSeq) {
        Arguments.require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        this.ensembleId = ensembleId;
        // The member count and each member id are read from the encoded sequence through
        // IdSequence.
        this.members = EnsembleMember.clasz.newArray(IdSequence.size(idSeq));
        for (int i = 0; i < members.length; i++)
            this.members[i] = new EnsembleMember(ensembleId, IdSequence.getString(idSeq, i));
        this.range = EnsembleMember.getRange(members);
        this.hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
    }

    public Ensemble(EnsembleMember member) {
        Arguments.require.notNullAndNotSame(EnsembleMember.MAIN, member);
        this.ensembleId = member.getEnsembleId();
        this.members = new EnsembleMember[]{member};
        int value = member.getIntId();
        // A member whose integer id is -1 gets IntRange.NONE instead of a one-value range.
        this.range = value == -1 ? IntRange.NONE : IntRange.create(value, value);
        this.hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
    }

    public Ensemble(String ensembleId, EnsembleMember[] ensembleMembers) {
        Arguments.require.notNull(ensembleMembers);
        for (EnsembleMember ensembleMember : ensembleMembers) {
            // Every member must carry the given ensemble id. The array is stored as given, so the
            // caller must not change it afterwards.
            if (!ensembleMember.ensembleIdEquals(ensembleId))
                throw new IllegalArgumentException("!ensembleMembers[i].ensembleIdEquals(ensembleId)");
        }
        this.ensembleId = ensembleId;
        this.members = ensembleMembers;
        this.range = EnsembleMember.getRange(members);
        this.hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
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

    public int indexOf(EnsembleMember item) {
        // The placeholder's MAIN member is matched by identity at index 0, before any id
        // comparison.
        if (this == ONLY_MAIN && item == EnsembleMember.MAIN) {
            return 0;
        }
        // A null item throws here, and members of another ensemble are rejected without searching.
        if (!TextUtils.equals(ensembleId, item.getEnsembleId()))
            return -1;

        // The binary search needs the members in the order ObjectArrayUtils compares them; any
        // negative result is mapped to -1.
        int result = ObjectArrayUtils.binarySearch(members, 0, members.length, item);
        return result < 0 ? -1 : result;
    }

    @Override
    public boolean contains(EnsembleMember member) {
        return indexOf(member) != -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Rejects cheaply on the cached hash before the exact class check and the
        // element-by-element comparison.
        if (this.hashCode() != obj.hashCode())
            return false;
        if (Ensemble.class != obj.getClass())
            return false;
        return equals((Ensemble) obj);
    }

    public boolean equals(Ensemble ensemble) {
        if (this == ensemble)
            return true;

        if (ensemble == null)
            return false;

        if (hashCode != ensemble.hashCode)
            return false;

        if (!TextUtils.equals(ensembleId, ensemble.ensembleId))
            return false;

        EnsembleMember[] ms1 = this.members;
        EnsembleMember[] ms2 = ensemble.members;
        if (ms1.length != ms2.length)
            return false;

        // Members are compared position by position, so the same members in a different order are
        // not equal.
        for (int i = 0; i < ms1.length; i++)
            if (!ms1[i].equals(ms2[i]))
                return false;

        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        // Possible forms are "main" for the placeholder, the bare id when there are no members,
        // id_memberId for one member, id_min-max when a range is known, and otherwise a comma list
        // of ids.
        if (this == ONLY_MAIN)
            return "main";

        if (this.members.length == 0)
            return ensembleId;

        if (this.members.length == 1)
            return ensembleId + '_' + this.members[0].getId();

        if (this.range != null)
            return ensembleId + '_' + range.getMinInt() + '-' + range.getMaxInt();

        List<String> parts = new ArrayList<String>();
        int charLen = 0;
        // Each id adds its length plus one for the separator, and once the total passes 20 the
        // list ends with "..." and gets the member count as a prefix. For example, ids abcdefgh,
        // ijklmnop and qrstu give totals 9, 18 and 24, so ensemble E prints "[3]
        // E_abcdefgh,ijklmnop,...".
        for (EnsembleMember member : this.members) {
            String id = member.getId();
            charLen += id.length() + 1;
            if (charLen > 20) {
                parts.add("...");
                break;
            }
            parts.add(id);
        }
        if (charLen > 20) {
            return "[" + this.members.length + "] " + ensembleId + '_' + TextUtils.join(parts, ',', '\0');
        } else {
            return ensembleId + '_' + TextUtils.join(parts, ',', '\0');
        }
    }

    public IntRange getRange() {
        return range;
    }

    @Override
    public long getMemorySize() {
        if (this == ONLY_MAIN)
            return 0;
        // Counts this object and the members array shallowly, not the member objects; the shared
        // placeholder counts as zero.
        return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(members);
    }

    public Ensemble copyOfRange(int from, int size) {
        // from and size are array indices, not member ids, and the copy keeps the ensemble id.
        return new Ensemble(ensembleId, EnsembleMember.clasz.copyOfArrayRange(members, from, size));
    }

    public Ensemble copyOfRange(IntRange range) {
        // The range is read as indices, so range 2..4 copies the members at indices 2, 3 and 4.
        return copyOfRange(range.getMinInt(), range.size());
    }

    public Ensemble filterForPattern(final Pattern pattern) {
        // An empty ensemble, MATCH_ALL and MATCH_NONE are handled by identity without running the
        // pattern.
        if (this.members.length == 0)
            return this;
        if (pattern == TextUtils.MATCH_ALL)
            return this;
        if (pattern == TextUtils.MATCH_NONE)
            return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());

        EnsembleMember[] newMembers = EnsembleMember.clasz.newArray(this.members.length);
        int j = 0;
        for (EnsembleMember member : this.members) {
            // find() accepts a match anywhere in the id, not only a full match.
            if (pattern.matcher(member.getId()).find())
                newMembers[j++] = member;
        }
        // When every member matched, the existing instance is returned instead of an equal copy.
        if (j == newMembers.length)
            return this;

        return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(newMembers, j));
    }

    public Ensemble filterForRange(IntRange range) {
        // Same shape as filterForPattern: ANY keeps this, NONE gives an empty ensemble, and
        // keeping every member returns this.
        if (this.members.length == 0)
            return this;
        if (range == IntRange.ANY)
            return this;
        if (range == IntRange.NONE)
            return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());

        EnsembleMember[] newMembers = EnsembleMember.clasz.newArray(this.members.length);
        int j = 0;
        for (EnsembleMember member : this.members) {
            int intId = member.getIntId();
            // members with a string id have no int id
            if (intId != -1 && range.contains(intId))
                newMembers[j++] = member;
        }
        if (j == newMembers.length)
            return this;
        return new Ensemble(ensembleId, EnsembleMember.clasz.resizeArray(newMembers, j));
    }

    public EnsembleSelection toSelection() {
        if (this == ONLY_MAIN)
            return EnsembleSelection.ONLY_MAIN;

        // The range is recomputed from the members rather than read from the range field.
        IntRange range = EnsembleMember.getRange(members);
        if (size() == 0)
            return new EnsembleSelection(ensembleId, Clasz.strings.emptyArray());
        else if (range != null)
            return new EnsembleSelection(ensembleId, range);
        else
            return new EnsembleSelection(ensembleId, Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId));
    }

    public String listMembersAsString() {
        // Joins all member ids with commas, without the count prefix or the truncation that
        // toString applies.
        return TextUtils.join(Clasz.strings.newArrayFromMapped(members, EnsembleMember::getId), ',');
    }
}
