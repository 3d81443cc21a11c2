/*
 * EnsembleSelection describes which ensemble and which of its members a task works on: nothing
 * (NONE), the main run only (ONLY_MAIN), or an ensemble id that may be narrowed by a sorted list
 * of member ids, an integer member range or a member id regular expression, plus a run-in-loop
 * flag. Instances are immutable and come from Castor config, from a StAX reader or from the create
 * methods, which turn "main" into ONLY_MAIN and an empty selection into NONE. getEnsemble and
 * toEnsemble resolve a selection into concrete Ensemble objects, while the contains methods test
 * single members against every filter that is set.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.EnsembleComplexType;
import nl.ixvodex.fews.castor.EnsembleComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import static nl.ixvodex.util.Arguments.require;

public final class EnsembleSelection {
    /**
     * Used by parseEnsembleSelection to report configuration errors instead of throwing.
     */
    private static final Logger log = Logger.getLogger(EnsembleSelection.class);

    /**
     * NONE has every field null; getEnsemble maps it to the main ensemble and contains accepts
     * every member.
     */
    public static final EnsembleSelection NONE = new EnsembleSelection();
    /**
     * ONLY_MAIN is ensemble "main" with range 0..0. Many methods compare against this instance by
     * identity, so every path that sees "main" returns this constant instead of building a new
     * selection.
     */
    public static final EnsembleSelection ONLY_MAIN = new EnsembleSelection(false);

    private final String ensembleId;
    private final String[] memberIds;
    private final IntRange memberRange;
    private final Pattern memberIdPattern;
    private final boolean runInLoop;
    /**
     * Cached hash, where 0 means not yet computed; transient, so it is left out of Java
     * serialization and computed again on demand.
     */
    private transient int hashCode = 0;

    private EnsembleSelection() {
        ensembleId = null;
        memberIds = null;
        memberRange = null;
        memberIdPattern = null;
        runInLoop = false;
    }

    /**
     * The parameter only gives this constructor a signature distinct from the no-argument one.
     */
    private EnsembleSelection(boolean onlyMain) {
        ensembleId = "main";
        memberIds = null;
        memberRange = IntRange.ZERO_TO_ZERO;
        memberIdPattern = null;
        runInLoop = false;
    }

    private EnsembleSelection(String ensembleId, String[] memberIds, IntRange memberRange, Pattern memberIdPattern, boolean runInLoop) {
        assert ensembleId == null || !IdsCompressUtils.containsSpecialChar(ensembleId);
        // Callers send "main" to ONLY_MAIN before reaching here; the ONLY_MAIN == null guard lets
        // the assertion hold while the static constants are still being initialized.
        assert ONLY_MAIN == null || !TextUtils.equals(ensembleId, "main");
        this.ensembleId = ensembleId;
        this.memberIds = memberIds;
        this.memberRange = memberRange;
        this.memberIdPattern = memberIdPattern;
        this.runInLoop = runInLoop;
    }

    /**
     * Selects all members of a non-null ensemble id that is not "main" and has no special
     * characters.
     */
    public EnsembleSelection(String ensembleId) {
        require.notNull(ensembleId).notEquals("main", ensembleId).not(IdsCompressUtils.containsSpecialChar(ensembleId));
        this.ensembleId = ensembleId;
        this.memberIds = null;
        this.memberRange = null;
        this.memberIdPattern = null;
        this.runInLoop = false;
    }

    public EnsembleSelection(String ensembleId, String...memberIds) {
        require.notEquals("main", ensembleId).notNullAndNotEmpty(memberIds);
        this.ensembleId = ensembleId;
        this.memberIds = Clasz.strings.copyOfArray(memberIds);
        // Sorting makes selections with the same ids in any order equal under Arrays.equals and
        // hashCode.
        Arrays.sort(this.memberIds);
        this.memberRange = null;
        this.memberIdPattern = null;
        this.runInLoop = false;
    }

    public EnsembleSelection(String ensembleId, IntRange memberRange) {
        // The ensemble id may be null here, but the range must be non-null and must not be
        // IntRange.ANY.
        require.notEquals("main", ensembleId).not(ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId)).notNullAndNotSame(IntRange.ANY, memberRange);
        this.ensembleId = ensembleId;
        this.memberIds = null;
        this.memberRange = memberRange;
        this.memberIdPattern = null;
        this.runInLoop = false;
    }

    public EnsembleSelection(String ensembleId, Pattern memberIdPattern) {
        require.notEquals("main", ensembleId).notNull(memberIdPattern);
        this.ensembleId = ensembleId;
        this.memberIds = null;
        this.memberRange = null;
        this.memberIdPattern = memberIdPattern;
        this.runInLoop = false;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public IntRange getMemberRange() {
        return memberRange;
    }

    public Pattern getMemberIdPattern() {
        return memberIdPattern;
    }

    public boolean isRunInLoop() {
        return runInLoop;
    }

    /**
     * Explicit ids and bounded ranges build the ensemble directly, without a lookup. Otherwise the
     * members written in the current task run are used, falling back to the ensembles known to the
     * store, and are then filtered by the pattern or the open range.
     */
    public Ensemble getEnsemble(DataStore store, TaskRunTime currentTime) {
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        if (this == NONE) return Ensemble.ONLY_MAIN;
        if (memberIds != null) return new Ensemble(ensembleId, memberIds);
        if (memberRange != null && memberRange.hasMin() && memberRange.hasMax()) return new Ensemble(ensembleId, memberRange);
        Ensemble runEnsemble = currentTime.getWrittenEnsembleMembers(ensembleId);
        if (runEnsemble == null) runEnsemble = store.getRuns().getTimeSeriesBlobs().getEnsembles().get(ensembleId);
        assert runEnsemble != null;
        if (memberIdPattern != null) return runEnsemble.filterForPattern(memberIdPattern);
        if (memberRange != null) {
            if (memberRange.hasMin() && memberRange.hasMax()) return new Ensemble(ensembleId, memberRange);
            return runEnsemble.filterForRange(memberRange);
        }
        return runEnsemble;
    }

    /**
     * "main" yields ONLY_MAIN whatever the choice and loop flag say. A single index becomes a
     * one-value range, so index 3 becomes 3..3.
     */
    public static EnsembleSelection createFromCastor(EnsembleComplexType castorEnsembleSelection) throws ValidationException {
        require.notNull(castorEnsembleSelection);
        String ensembleId = castorEnsembleSelection.getEnsembleId();
        assert ensembleId != null;
        if (IdsCompressUtils.containsSpecialChar(ensembleId)) throw new ValidationException("ensemble id contains invalid character " + ensembleId);
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        boolean runInLoop = castorEnsembleSelection.getRunInLoop();
        EnsembleComplexTypeChoice choice = castorEnsembleSelection.getEnsembleComplexTypeChoice();
        if (choice == null) return new EnsembleSelection(ensembleId).createForRunInLoop(runInLoop);
        if (choice.hasEnsembleMemberIndex()) {
            int index = choice.getEnsembleMemberIndex();
            return new EnsembleSelection(ensembleId, IntRange.create(index, index)).createForRunInLoop(runInLoop);
        } else if (choice.getEnsembleMemberIndexRange() != null) {
            EnsembleMemberIndexRangeComplexType range = choice.getEnsembleMemberIndexRange();
            // Integer.MIN_VALUE and Integer.MAX_VALUE are given as fallbacks for an absent start
            // or end, the same unbounded ends that parseEnsembleSelection uses.
            int start = CastorUtils.parseNonNegativeInt(range.getStart(), Integer.MIN_VALUE, "start");
            int end = CastorUtils.parseNonNegativeInt(range.getEnd(), Integer.MAX_VALUE, "end");
            return new EnsembleSelection(ensembleId, IntRange.create(start, end)).createForRunInLoop(runInLoop);
        } else {
            String ensembleRegex = choice.getEnsembleMemberIdRegularExpression();
            assert ensembleRegex != null;
            // Pattern.compile throws PatternSyntaxException on a bad expression here, whereas
            // parseEnsembleSelection logs it and selects nothing.
            return new EnsembleSelection(ensembleId, Pattern.compile(ensembleRegex)).createForRunInLoop(runInLoop);
        }
    }
    
    /**
     * Reads the optional elements in a fixed order: ensembleId first, then at most one of index,
     * index range or regular expression. Each element is consumed with getElementText and then
     * nextTag. Any part that is absent keeps the value from defaultValue, and bad input is logged
     * rather than thrown.
     */
    public static EnsembleSelection parseEnsembleSelection(XMLStreamReader reader, EnsembleSelection defaultValue) throws XMLStreamException {
        String ensembleId = defaultValue.ensembleId;
        String[] memberIds = defaultValue.memberIds;
        IntRange memberRange = defaultValue.memberRange;
        Pattern memberIdPattern = defaultValue.memberIdPattern;
        boolean runInLoop = defaultValue.runInLoop;
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleId")) {
            ensembleId = reader.getElementText();
            if (IdsCompressUtils.containsSpecialChar(ensembleId)) {
                log.error("Config.Error: Invalid character in ensemble id " + ensembleId + ' ' + reader);
                // An invalid id is dropped to null, so the result may collapse to NONE below.
                ensembleId = null;
            }
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberIndex")) {
            int index = Integer.parseInt(reader.getElementText());
            memberRange = IntRange.create(index, index);
            memberIdPattern = null;
            memberIds = null;
            reader.nextTag();
        } else if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberIndexRange")) {
            // Only the first two attributes are inspected, in either order. For example, an
            // element with just end="5" gives start position -1, so the range is
            // Integer.MIN_VALUE..5. This branch keeps memberIds and memberIdPattern from
            // defaultValue, while the other two branches clear them.
            String firstAttributeName = reader.getAttributeCount() >= 1 ? reader.getAttributeName(0).getLocalPart() : null;
            String secondAttributeName = reader.getAttributeCount() == 2 ? reader.getAttributeName(1).getLocalPart() : null;
            int startAttributePos = TextUtils.equals(firstAttributeName, "start") ? 0 : TextUtils.equals(secondAttributeName, "start") ? 1 : -1;
            int endAttributePos = TextUtils.equals(firstAttributeName, "end") ? 0 : TextUtils.equals(secondAttributeName, "end") ? 1 : -1;
            memberRange = IntRange.create(
                    startAttributePos == -1 ? Integer.MIN_VALUE : Integer.parseInt(reader.getAttributeValue(startAttributePos)),
                    endAttributePos == -1 ? Integer.MAX_VALUE : Integer.parseInt(reader.getAttributeValue(endAttributePos)));
            // Skips the element's content up to its end tag so that nextTag moves on to the
            // following element.
            reader.getElementText();
            reader.nextTag();
        } else if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberRegularExpression")) {
            String pattern = reader.getElementText();
            try {
                memberIdPattern = Pattern.compile(pattern);
            } catch (PatternSyntaxException ignore) {
                log.error("Config.Error: Invalid pattern in " + reader);
                // MATCH_NONE makes a bad pattern select no members rather than all of them.
                memberIdPattern = TextUtils.MATCH_NONE;
            }
            memberRange = null;
            memberIds = null;
            reader.nextTag();
        }

        // "main" discards any parsed member selection and the loop flag.
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        // Returning the shared NONE keeps the identity checks in getEnsemble, contains and
        // toString working.
        if (ensembleId == null && memberIds == null && memberRange == null && memberIdPattern == null && !runInLoop) return NONE;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberIdPattern, runInLoop);
    }

    public static boolean equals(EnsembleSelection a, EnsembleSelection b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing cached hashes first rejects most unequal objects cheaply.
        if (hashCode() != o.hashCode()) return false;
        if (EnsembleSelection.class != o.getClass()) return false;
        return equals((EnsembleSelection) o);
    }

    public boolean equals(EnsembleSelection other) {
        if (this == other) return true;
        if (other == null) return false;
        if (hashCode() != other.hashCode()) return false;
        if (runInLoop != other.runInLoop) return false;
        if (!TextUtils.equals(ensembleId, other.ensembleId)) return false;
        // Pattern has no value equality, so patterns are compared by source string; compile flags
        // are not compared.
        if (!TextUtils.equals(memberIdPattern == null ? null : memberIdPattern.pattern(), other.memberIdPattern == null ? null : other.memberIdPattern.pattern())) return false;
        if (!Arrays.equals(memberIds, other.memberIds)) return false;
        if (!IntRange.equals(memberRange, other.memberRange)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode != 0) return hashCode;
        // Combines the five fields with the usual multiplier 31, hashing the pattern by its source
        // string to agree with equals.
        hashCode = 31 * (31 * (31 * (31 * (ensembleId != null ? ensembleId.hashCode() : 0) + (memberIds != null ? Arrays.hashCode(memberIds) : 0)) + (memberRange != null ? memberRange.hashCode() : 0)) + (memberIdPattern != null ? memberIdPattern.pattern().hashCode() : 0)) + (runInLoop ? 1 : 0);
        // 0 is reserved as the "not computed" marker.
        if (hashCode == 0) hashCode = 1;
        this.hashCode = hashCode;
        return hashCode;
    }

    /**
     * Every filter that is set must pass. The ensemble id is not checked here. For a range, the id
     * must parse as an integer, and -1 is the parse fallback, so "abc" and "-1" are both rejected.
     */
    public boolean containsMemberId(String ensembleMemberId) {
        require.notNull(ensembleMemberId);
        if (memberIds != null && !StringArrayUtils.contains(memberIds, ensembleMemberId)) return false;
        // find() accepts a match anywhere in the id, so pattern "1" matches "12" unless it is
        // anchored.
        if (memberIdPattern != null && !memberIdPattern.matcher(ensembleMemberId).find()) return false;
        if (memberRange != null) {
            int i = TextUtils.tryParseInt(ensembleMemberId, 0, ensembleMemberId.length(), -1);
            if (i == -1) return false;
            if (!memberRange.contains(i)) return false;
        }
        return true;
    }

    public boolean containsMemberIntId(int intId) {
        // -1 is the marker for a member without an integer id.
        require.notEquals(-1, intId);
        if (memberIds != null && !StringArrayUtils.contains(memberIds, TextUtils.toString(intId))) return false;
        if (memberIdPattern != null && !memberIdPattern.matcher(TextUtils.toString(intId)).find()) return false;
        if (memberRange != null && !memberRange.contains(intId)) return false;
        return true;
    }

    public boolean contains(EnsembleMember member) {
        require.notNull(member);
        // NONE accepts everything. ONLY_MAIN accepts EnsembleMember.MAIN by identity; other
        // members fall through to the "main" id check and the 0..0 range.
        if (this == NONE) return true;
        if (this == ONLY_MAIN && EnsembleMember.MAIN == member) return true;
        if (ensembleId != null && !member.ensembleIdEquals(ensembleId)) return false;
        if (memberIds != null && !StringArrayUtils.contains(memberIds, member.getId())) return false;
        if (memberIdPattern != null && !memberIdPattern.matcher(member.getId()).find()) return false;
        if (memberRange != null) {
            int intId = member.getIntId();
            if (intId == -1) return false;
            if (!memberRange.contains(intId)) return false;
        }
        return true;
    }

    /**
     * Fixed means the members are known without a run: explicit ids or a range bounded on both
     * sides. A pattern or an open range needs actual run members.
     */
    public boolean hasFixedMembers() {
        if (memberRange != null && memberRange.hasMin() && memberRange.hasMax()) return true;
        if (memberIds != null) return true;
        return false;
    }

    public Ensemble toEnsemble(String defaultEnsembleId) {
        // Callers must check hasFixedMembers first.
        if (!hasFixedMembers()) throw new IllegalStateException("!hasFixedMembers()");
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        // A selection with a null ensemble id takes the caller's default.
        String ensembleId = this.ensembleId != null ? this.ensembleId : defaultEnsembleId;
        if (memberIds != null) return new Ensemble(ensembleId, memberIds);
        return new Ensemble(ensembleId, memberRange);
    }

    /**
     * Same as toEnsemble, but each member is interned through internalEnsembles so that equal
     * members share one instance.
     */
    public Ensemble toEnsemble(String defaultEnsembleId, final Ensembles internalEnsembles) {
        if (!hasFixedMembers()) throw new IllegalStateException("!hasFixedMembers()");
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        final String ensembleId = this.ensembleId != null ? this.ensembleId : defaultEnsembleId;
        if (memberIds != null) return new Ensemble(ensembleId, EnsembleMember.clasz.newArrayFromMapped(memberIds,
                id -> internalEnsembles.intern(new EnsembleMember(ensembleId, id))));
        EnsembleMember[] members = EnsembleMember.clasz.newArray(memberRange.size());
        // One slot per id from min to max; range 2..4 fills members[0], members[1] and members[2]
        // with ids 2, 3 and 4.
        for (int i = 0, id = memberRange.getMinInt(); id <= memberRange.getMaxInt(); i++, id++) {
            members[i] = internalEnsembles.intern(new EnsembleMember(ensembleId, id));
        }
        return new Ensemble(ensembleId, members);
    }

    public boolean hasMemberSelection() {
        if (memberRange != null) return true;
        if (memberIds != null) return true;
        return memberIdPattern != null;
    }

    /**
     * The range is checked before the ids, and a one-value range is rendered as its number, so
     * ONLY_MAIN gives "0".
     */
    public String getSingleFixedMemberId() {
        if (memberRange != null && memberRange.size() == 1) return TextUtils.toString(memberRange.getMinInt());
        if (memberIds != null && memberIds.length == 1) return memberIds[0];
        return null;
    }

    public int getFixedMemberIdCount() {
        return memberIds == null ? 0 : memberIds.length;
    }

    public String getFixedMemberId(int index) {
        if (memberIds == null) throw new IllegalStateException("memberIds == null");
        return memberIds[index];
    }

    public String getFirstFixedMemberId() {
        // An unbounded range falls through to the ids. Those are sorted as strings, so {"9", "10"}
        // gives "10" first.
        if (memberRange != null && memberRange.hasMin() && memberRange.hasMax()) return TextUtils.toString(memberRange.getMinInt());
        if (memberIds != null && memberIds.length >= 1) return memberIds[0];
        return null;
    }
    
    public boolean containsSingleMember() {
        // Unlike getFirstFixedMemberId, this compares min and max without first checking hasMin or
        // hasMax.
        if (memberRange != null) return memberRange.getMinInt() == memberRange.getMaxInt();
        if (memberIds != null) return memberIds.length == 1;
        return false;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        if (this == ONLY_MAIN) return "main$0";
        // Collects the loop flag, the id, each member id, the range and the pattern, in that
        // order, and joins them with spaces.
        List list = new ArrayList(3);
        if (runInLoop) list.add("loop");
        if (ensembleId != null) list.add(ensembleId);
        if (memberIds != null) CollectionUtils.addAll(list, (Object[])memberIds);
        if (memberRange != null) list.add(memberRange);
        if (memberIdPattern != null) list.add(memberIdPattern);
        return TextUtils.join(list, ' ', '\0');
    }

    /**
     * An unchanged id returns this. A null id with no member selection collapses to NONE and drops
     * the loop flag, and "main" becomes ONLY_MAIN.
     */
    public EnsembleSelection createForEnsembleId(String ensembleId) {
        require.not(ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId));
        if (TextUtils.equals(this.ensembleId, ensembleId)) return this;
        if (ensembleId == null && !hasMemberSelection()) return NONE;
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberIdPattern, runInLoop);
    }

    public static EnsembleSelection createFor(String ensembleId, String ensembleMemberId) {
        require.not(ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId));
        if (ensembleId == null && ensembleMemberId == null) return NONE;
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        // Without a member id the whole ensemble is selected; otherwise the varargs constructor
        // selects that single member id.
        if (ensembleMemberId == null) return new EnsembleSelection(ensembleId);
        return new EnsembleSelection(ensembleId, ensembleMemberId);
    }

    public EnsembleSelection createForRunInLoop(boolean runInLoop) {
        // ONLY_MAIN cannot carry a loop flag. Returning this when the flag is unchanged keeps
        // constants by identity, so NONE.createForRunInLoop(false) is still NONE.
        if (this == ONLY_MAIN) throw new IllegalStateException("this == ONLY_MAIN");
        if (this.runInLoop == runInLoop) return this;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberIdPattern, runInLoop);
    }
}
