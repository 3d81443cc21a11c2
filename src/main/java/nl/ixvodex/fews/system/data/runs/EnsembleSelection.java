/*
 * Describes which ensemble, and which of its members, a task should use. A selection can name an
 * ensemble id, which may be null, together with at most one member filter: explicit member ids, an
 * integer index range or a regular expression on member ids. It also carries a run-in-loop flag.
 * Selections are built from Castor config, from StAX XML or through the factory methods. They can
 * test membership of members and ids, or resolve to a concrete Ensemble, either from fixed members
 * alone or through the current run and the data store. The shared NONE and ONLY_MAIN singletons
 * are recognised by identity throughout, so the factories return them instead of building equal
 * copies.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.EnsembleComplexType;
import nl.ixvodex.fews.castor.EnsembleComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class EnsembleSelection extends CachedHashCode<EnsembleSelection> implements MemorySizeProvider, None {
    public static final Clasz<EnsembleSelection> clasz = Clasz.get(EnsembleSelection.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Selects everything; many methods test this instance by reference, so factories return it for
     * the empty selection.
     */
    public static final EnsembleSelection NONE = new EnsembleSelection();
    /**
     * Ensemble "main" limited to member index 0, which toString shows as "main$0"; only this
     * instance may carry the id "main".
     */
    public static final EnsembleSelection ONLY_MAIN = new EnsembleSelection(false);

    // If ensembleId == null, any ensemble may apply
    @Nullable private final String ensembleId;
    /**
     * Explicit member ids, interned and sorted when built from the varargs constructor, so that
     * equal sets give equal arrays.
     */
    @Nullable private final String[] memberIds;
    /**
     * Member index range; when both bounds are present the members are fixed without consulting
     * any ensemble.
     */
    @Nullable private final IntRange memberRange;
    /**
     * Member id filter matched with find, so a partial match is enough.
     */
    @Nullable private final Pattern memberIdPattern;
    /**
     * Carried through every copy but not used in membership tests.
     */
    private final boolean runInLoop;

    // lazily created result of toEnsemble for a single fixed member
    @Nullable private Ensemble cachedSingleFixedMember = null;

    /**
     * Backs NONE only: every criterion is null, so contains accepts any member.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private EnsembleSelection() {
        ensembleId = null;
        memberIds = null;
        memberRange = null;
        memberIdPattern = null;
        runInLoop = false;
    }

    /**
     * The parameter only distinguishes this signature from the public single-id constructor; it
     * backs ONLY_MAIN.
     */
    private EnsembleSelection(final boolean dummy /*mainOnly*/) {
        ensembleId = "main";
        memberIds = null;
        memberRange = IntRange.ZERO_TO_ZERO;
        memberIdPattern = null;
        runInLoop = false;
    }

    private EnsembleSelection(@Nullable final String id, @Nullable final String[] ids, @Nullable final IntRange memberRange, @Nullable final Pattern memberIdPattern, boolean runInLoop) {
        assert id == null || !IdsCompressUtils.containsSpecialChar(id);
        // ONLY_MAIN is still null while the class initialises, so this guard only rejects "main"
        // once the singleton exists; afterwards callers must map "main" to ONLY_MAIN themselves.
        assert ONLY_MAIN == null || !TextUtils.equals(id, "main");
        // Ids are interned because fastEquals compares ensemble ids by reference.
        this.ensembleId = TextUtils.intern(id);
        this.memberIds = TextUtils.intern(ids);
        this.memberRange = memberRange;
        this.memberIdPattern = memberIdPattern;
        this.runInLoop = runInLoop;
    }

    public EnsembleSelection(/*non-null*/final String id) {
        // Accepts only an id whose UTF length plus 2 is at most 64 and that is not "main" and has
        // no special character.
        Arguments.require.notNull(id).not(TextUtils.getUtfLen(id)+2 > 64).notEquals("main", id).not(IdsCompressUtils.containsSpecialChar(id));
        ensembleId = TextUtils.intern(id);
        memberIds = null;
        memberRange = null;
        memberIdPattern = null;
        runInLoop = false;
    }

    public EnsembleSelection(@Nullable final String id, /*non-null*/final String... ids) {
        // With an ensemble id, each member id's UTF length plus the ensemble id's length plus 1
        // must not exceed 64; a null ensemble id skips this check.
        Arguments.require.notEquals("main", id).notNullAndNotEmpty(ids).isTrue(id == null || !ObjectArrayUtils.anyMatch(ids, id_ -> TextUtils.getUtfLen(id)+1 + TextUtils.getUtfLen(id_) > 64));
        ensembleId = TextUtils.intern(id);
        // The array is copied before the in-place sort so that the caller's array is left
        // unchanged.
        memberIds = TextUtils.intern(Clasz.strings.copyOfArray(ids));
        Arrays.sort(memberIds);
        memberRange = null;
        memberIdPattern = null;
        runInLoop = false;
    }

    public EnsembleSelection(@Nullable final String id, /*non-null*/final IntRange memberRange) {
        // IntRange.ANY is refused, since a range that selects everything should be expressed as no
        // member selection.
        Arguments.require.notEquals("main", id).not(id != null && IdsCompressUtils.containsSpecialChar(id))
            .notNullAndNotSame(IntRange.ANY, memberRange);
        ensembleId = TextUtils.intern(id);
        memberIds = null;
        this.memberRange = memberRange;
        memberIdPattern = null;
        runInLoop = false;
    }

    public EnsembleSelection(/*non-null*/final String id, /*non-null*/final Pattern memberIdPattern) {
        Arguments.require.notEquals("main", id).notNull(memberIdPattern);
        ensembleId = TextUtils.intern(id);
        memberIds = null;
        memberRange = null;
        this.memberIdPattern = memberIdPattern;
        runInLoop = false;
    }

    @Nullable
    public String getEnsembleId() {
        return ensembleId;
    }

    @Nullable
    public String[] getMemberIds() {
        return memberIds;
    }

    @Nullable
    public IntRange getMemberRange() {
        return memberRange;
    }

    @Nullable
    public Pattern getMemberIdPattern() {
        return memberIdPattern;
    }

    public boolean isRunInLoop() {
        return runInLoop;
    }

    /*non-null*/
    public Ensemble getEnsemble(/*non-null*/final DataStore store, final TaskRunTime time) {
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        if (this == NONE) return Ensemble.ONLY_MAIN;

        // Beyond the two singletons, resolving requires a named ensemble, because the lookups
        // below are keyed by id.
        ExceptionUtils.illegalStateWhen(ensembleId == null, "ensembleId required");

        if (memberIds != null) return new Ensemble(ensembleId, memberIds, true);
        if (memberRange != null && memberRange.hasMin() && memberRange.hasMax()) return new Ensemble(ensembleId, memberRange);

        // Prefer the members written by the current run
        Ensemble result = time.getWrittenEnsembleMembers(ensembleId);
        // Otherwise use the ensembles known to the data store
        if (result == null) result = store.getRuns().getTimeSeriesBlobs().getEnsembles().get(ensembleId);
        assert result != null;

        if (memberIdPattern != null) return result.filterForPattern(memberIdPattern);
        if (memberRange != null) {
            if (memberRange.hasMin() && memberRange.hasMax()) return new Ensemble(ensembleId, memberRange);
            return result.filterForRange(memberRange);
        }

        return result;
    }

    /*non-null*/
    public static EnsembleSelection createFromCastor(/*non-null*/final EnsembleComplexType type, /*non-null*/final ConfigFile file) throws Exception {
        Arguments.require.notNull(type);
        final String ensembleId = type.getEnsembleId();
        assert ensembleId != null;
        if (IdsCompressUtils.containsSpecialChar(ensembleId)) {
            throw file.error("ensemble id contains invalid character %s", ensembleId);
        }
        // "main" short-circuits before the loop flag is read, since ONLY_MAIN cannot carry one.
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        final boolean runInLoop = type.getRunInLoop();
        final EnsembleComplexTypeChoice choice = type.getEnsembleComplexTypeChoice();
        if (choice == null) return new EnsembleSelection(ensembleId).createForRunInLoop(runInLoop);

        if (choice.getEnsembleMemberId() != null) {
            final String ensembleMemberId = choice.getEnsembleMemberId();
            return new EnsembleSelection(ensembleId, ensembleMemberId).createForRunInLoop(runInLoop);
        }

        if (choice.hasEnsembleMemberIndex()) {
            final int memberIndex = choice.getEnsembleMemberIndex();
            // A single index becomes a one-element range, for example index 4 gives 4..4, which
            // counts as a fixed member.
            return new EnsembleSelection(ensembleId, IntRange.create(memberIndex, memberIndex)).createForRunInLoop(runInLoop);
        }

        if (choice.getEnsembleMemberIndexRange() != null) {
            EnsembleMemberIndexRangeComplexType range = choice.getEnsembleMemberIndexRange();
            // MIN_VALUE and MAX_VALUE are the fallbacks for an absent start or end, which leaves
            // that side of the range open.
            // The castor range holds ints (validated non-negative by its descriptor).
            int memberIndexStart = range.hasStart() ? range.getStart() : Integer.MIN_VALUE;
            int memberIndexEnd = range.hasEnd() ? range.getEnd() : Integer.MAX_VALUE;
            return new EnsembleSelection(ensembleId, IntRange.create(memberIndexStart, memberIndexEnd)).createForRunInLoop(runInLoop);
        }

        final String ensembleMemberIdRegularExpression = choice.getEnsembleMemberIdRegularExpression();
        assert ensembleMemberIdRegularExpression != null;
        // With no other alternative present the regular expression must be set; a syntax error
        // here propagates as an exception rather than being logged.
        return new EnsembleSelection(ensembleId, Pattern.compile(ensembleMemberIdRegularExpression)).createForRunInLoop(runInLoop);
    }

    /*non-null*/
    public static EnsembleSelection parseEnsembleSelection(/*non-null*/final XMLStreamReader reader, /*non-null*/final EnsembleSelection defaultValue) throws XMLStreamException {
        final String ensembleId = parseEnsembleId(reader, defaultValue);

        String[] memberIds = defaultValue.memberIds;
        IntRange memberRange = defaultValue.memberRange;
        Pattern memberRegex = defaultValue.memberIdPattern;

        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberIndex")) {
            memberRange = IntRange.create(Integer.parseInt(reader.getElementText()));
            memberRegex = null;
            memberIds = null;
            reader.nextTag();
        } else if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberIndexRange")) {
            memberRange = parseEnsembleMemberIndexRange(reader);
            memberRegex = null;
            memberIds = null;
            // The range is read from attributes, and reading the element text then moves the
            // reader to its end tag before nextTag advances.
            reader.getElementText();
            reader.nextTag();
        } else if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensembleMemberRegularExpression")) {
            String pattern = reader.getElementText();
            try {
                memberRegex = Pattern.compile(pattern);
            } catch (final PatternSyntaxException e) {
                log.error("Config.Error: Invalid pattern in {}", reader);
                // An invalid expression is logged and replaced by a pattern that matches nothing,
                // so a bad config selects no members instead of failing.
                memberRegex = TextUtils.MATCH_NONE;
            }
            memberRange = null;
            memberIds = null;
            reader.nextTag();
        }

        // "main" discards any parsed member criteria and returns the singleton.
        if (TextUtils.equals(ensembleId, "main")) return EnsembleSelection.ONLY_MAIN;

        final boolean runInLoop = defaultValue.runInLoop;
        // A fully empty result maps to NONE so that identity checks against it keep working.
        if (ensembleId == null && memberIds == null && memberRange == null && memberRegex == null && !runInLoop) return NONE;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberRegex, runInLoop);
    }

    @Nullable
    private static String parseEnsembleId(final XMLStreamReader reader, final EnsembleSelection defaultValue) throws XMLStreamException {
        if (!reader.isStartElement()) return defaultValue.ensembleId;
        if (!TextUtils.equals(reader.getLocalName(), "ensembleId")) return defaultValue.ensembleId;

        String ensembleId = reader.getElementText();
        if (IdsCompressUtils.containsSpecialChar(ensembleId)) {
            log.error("Config.Error: Invalid character in ensemble id {} {}", ensembleId, reader);
            ensembleId = null;
        }
        reader.nextTag();
        return ensembleId;
    }

    private static IntRange parseEnsembleMemberIndexRange(final XMLStreamReader reader) {
        // Only the first two attributes are examined; with none, both bounds stay open.
        final String name0 = reader.getAttributeCount() >= 1 ? reader.getAttributeName(0).getLocalPart() : null;
        // The second name is only read when there are exactly two attributes, so with three or
        // more only the first is considered.
        final String name1 = reader.getAttributeCount() == 2 ? reader.getAttributeName(1).getLocalPart() : null;

        final int startIdx = getAttributeIndex(name0, name1, "start");
        final int endIdx = getAttributeIndex(name0, name1, "end");

        // For example start="2" end="5" gives 2..5, while a missing end leaves Integer.MAX_VALUE
        // as the upper bound.
        final int min = startIdx == -1 ? Integer.MIN_VALUE : Integer.parseInt(reader.getAttributeValue(startIdx));
        final int max = endIdx == -1 ? Integer.MAX_VALUE : Integer.parseInt(reader.getAttributeValue(endIdx));

        return IntRange.create(min, max);
    }

    /**
     * The first attribute name is tested first, so a name present in both positions resolves to 0;
     * -1 means the attribute is absent.
     */
    private static int getAttributeIndex(final String name0, @Nullable final String name1, final String checkForName) {
        if (TextUtils.equals(name0, checkForName)) {
            return 0;
        } else if (TextUtils.equals(name1, checkForName)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Null-tolerant comparison: two nulls are equal and one null is not.
     */
    public static boolean equals(@Nullable final EnsembleSelection e1, @Nullable final EnsembleSelection e2) {
        if (e1 == e2) return true;
        if (e1 == null || e2 == null) return false;

        return e1.fastEquals(e2);
    }

    @Override
    public boolean fastEquals(@Nullable final EnsembleSelection other) {
        if (this == other) return true;
        if (other == null) return false;
        // The cached hash codes allow most unequal pairs to be rejected before the field
        // comparisons.
        if (hashCode() != other.hashCode()) return false;

        return runInLoop == other.runInLoop
            && TextUtils.internEquals(ensembleId, other.ensembleId)
            && TextUtils.equals(memberIdPattern == null ? null : memberIdPattern.pattern(), other.memberIdPattern == null ? null : other.memberIdPattern.pattern())
            && ObjectArrayUtils.referencesEquals(memberIds, other.memberIds)
            && IntRange.equals(memberRange, other.memberRange);
    }

    @Override
    protected int calculateHashCode() {
        int result = (ensembleId != null) ? ensembleId.hashCode() : 0;
        result = 31 * result + ((memberIds != null) ? Arrays.hashCode(memberIds) : 0);
        result = 31 * result + ((memberRange != null) ? memberRange.hashCode() : 0);
        result = 31 * result + ((memberIdPattern != null) ? memberIdPattern.pattern().hashCode() : 0);
        result = 31 * result + (runInLoop ? 1 : 0);
        return result;
    }

    /**
     * Every criterion that is present must accept the id; the ensemble id is not checked. For a
     * range the whole id must parse as an int, so "7b" fails, because -1 is the parse failure
     * value.
     */
    public boolean containsMemberId(/*non-null*/final String memberId) {
        Arguments.require.notNull(memberId);
        if (memberIds != null && !StringArrayUtils.contains(memberIds, memberId)) return false;
        if (memberIdPattern != null && !memberIdPattern.matcher(memberId).find()) return false;
        if (memberRange != null) {
            final int i = TextUtils.tryParseInt(memberId, 0, memberId.length(), -1);
            if (i == -1) return false;
            return memberRange.contains(i);
        }
        return true;
    }

    public boolean containsMemberIntId(final int memberId) {
        // -1 is refused because it is the value used for an id that is not numeric.
        Arguments.require.notEquals(-1, memberId);
        if (memberIds != null && !StringArrayUtils.contains(memberIds, TextUtils.toString(memberId))) return false;
        if (memberIdPattern != null && !memberIdPattern.matcher(TextUtils.toString(memberId)).find()) return false;
        if (memberRange != null) return memberRange.contains(memberId);
        return true;
    }

    /**
     * Unlike the id-only tests, this also requires the member to belong to the selected ensemble
     * when one is named.
     */
    public boolean contains(/*non-null*/final EnsembleMember member) {
        Arguments.require.notNull(member);
        if (this == NONE) return true;
        // Other members fall through to the general checks, where ONLY_MAIN's "main" id and 0..0
        // range apply.
        if (this == ONLY_MAIN && member == EnsembleMember.MAIN) return true;

        if (ensembleId != null && !member.ensembleIdEquals(ensembleId)) return false;
        if (memberIds != null && !StringArrayUtils.contains(memberIds, member.getId())) return false;
        if (memberIdPattern != null && !memberIdPattern.matcher(member.getId()).find()) return false;
        if (memberRange != null) {
            final int i = member.getIntId();
            if (i == -1) return false;
            return memberRange.contains(i);
        }
        return true;
    }

    /**
     * Only explicit ids or a range bounded on both sides list their members without reference to
     * existing data; patterns and open ranges do not.
     */
    public boolean hasFixedMembers() {
        return memberRange != null && memberRange.hasMin() && memberRange.hasMax()
                || memberIds != null;
    }

    /*non-null*/
    public Ensemble toEnsemble(/*non-null*/final String defaultEnsembleId) {
        ExceptionUtils.illegalStateWhen(!hasFixedMembers(), "!hasFixedMembers()");
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        final String resolvedEnsembleId = this.ensembleId != null ? this.ensembleId : defaultEnsembleId;
        if (memberIds != null) return new Ensemble(resolvedEnsembleId, memberIds, true);
        assert memberRange != null;
        return new Ensemble(resolvedEnsembleId, memberRange);
    }

    /*non-null*/
    public Ensemble toEnsemble(/*non-null*/final String defaultEnsembleId, /*non-null*/final Ensembles ensembles) {
        ExceptionUtils.illegalStateWhen(!hasFixedMembers(), "!hasFixedMembers()");
        if (this == ONLY_MAIN) return Ensemble.ONLY_MAIN;
        final String resolvedEnsembleId = this.ensembleId != null ? this.ensembleId : TextUtils.intern(defaultEnsembleId);
        if (memberIds != null) {
            // Caching only applies with the selection's own ensemble id, because otherwise the
            // resolved id depends on the argument.
            if (memberIds.length == 1 && this.ensembleId != null) {
                Ensemble result = cachedSingleFixedMember;
                if (result != null) return result;
                result = new Ensemble(resolvedEnsembleId, new EnsembleMember[] {
                        ensembles.intern(new EnsembleMember(resolvedEnsembleId, memberIds[0], true))});
                cachedSingleFixedMember = result;
                return result;
            }
            return new Ensemble(resolvedEnsembleId, EnsembleMember.clasz.newArrayFromMapped(memberIds, memberId -> ensembles.intern(new EnsembleMember(resolvedEnsembleId, memberId))));
        }
        assert memberRange != null;
        // The array is sized from the range, and the loop fills every slot from min to max
        // inclusive.
        final EnsembleMember[] members = EnsembleMember.clasz.newArray(memberRange.size());
        int w = 0;
        for (int i = memberRange.getMinInt(); i <= memberRange.getMaxInt(); i++) members[w++] = ensembles.intern(new EnsembleMember(resolvedEnsembleId, i));
        return new Ensemble(resolvedEnsembleId, members);
    }

    /**
     * True for any member criterion, fixed or not; a bare ensemble id gives false.
     */
    public boolean hasMemberSelection() {
        if (memberRange != null) return true;
        if (memberIds != null)   return true;
        if (memberIdPattern != null) return true;
        return false;
    }

    @Nullable
    public String getSingleFixedMemberId() {
        // Only a range of size 1 counts, for example 3..3 gives "3".
        if (memberRange != null && memberRange.size() == 1) return TextUtils.toString(memberRange.getMinInt());
        if (memberIds != null && memberIds.length == 1) return memberIds[0];
        return null;
    }

    /**
     * Counts explicit ids only, so ranges give 0 even when bounded.
     */
    public int getFixedMemberIdCount() {
        if (memberIds == null) return 0;
        return memberIds.length;
    }

    /*non-null*/
    public String getFixedMemberId(final int index) {
        // Only valid when explicit ids exist; the index must be within getFixedMemberIdCount.
        ExceptionUtils.illegalStateWhen(memberIds == null, "memberIds == null");
        return memberIds[index];
    }

    @Nullable
    public String getFirstFixedMemberId() {
        // Returns the lower bound of a fully bounded range as text, otherwise the first explicit
        // id, which after sorting is the smallest.
        if (memberRange != null && memberRange.hasMin() && memberRange.hasMax()) return TextUtils.toString(memberRange.getMinInt());
        if (memberIds != null && memberIds.length >= 1) return memberIds[0];
        return null;
    }

    public boolean containsSingleMember() {
        // Compares the range bounds directly, and a pattern alone never counts as a single member.
        if (memberRange != null) return memberRange.getMinInt() == memberRange.getMaxInt();
        if (memberIds != null) return memberIds.length == 1;
        return false;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        if (this == ONLY_MAIN) return "main$0";

        // Null parts are skipped, so for example a looped selection of ensemble "ens" with members
        // a and b prints as "loop ens" followed by the ids.
        return StringJoiner.newSkipMissing(" ")
            .addIf(runInLoop, "loop")
            .add(ensembleId)
            .add(memberIds)
            .add(memberRange)
            .add(memberIdPattern)
            .toString();
    }

    /*non-null*/
    public EnsembleSelection createForEnsembleId(@Nullable final String ensembleId) {
        // Keeps the member criteria and loop flag under another ensemble id. The same id returns
        // this unchanged, and null with no member criteria collapses to NONE. "main" gives
        // ONLY_MAIN and drops the criteria.
        Arguments.require.not(ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId));
        if (TextUtils.equals(this.ensembleId, ensembleId)) return this;
        if (ensembleId == null && !hasMemberSelection()) return NONE;
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberIdPattern, runInLoop);
    }

    /*non-null*/
    public static EnsembleSelection createFor(@Nullable final String ensembleId, @Nullable final String memberId) {
        // Builds a selection from an optional ensemble id and an optional single member id,
        // mapping the empty and "main" cases to the singletons.
        Arguments.require.not(ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId));
        if (ensembleId == null && memberId == null) return NONE;
        if (TextUtils.equals(ensembleId, "main")) return ONLY_MAIN;
        if (memberId == null) return new EnsembleSelection(ensembleId);
        return new EnsembleSelection(ensembleId, memberId);
    }

    /*non-null*/
    public EnsembleSelection createForRunInLoop(final boolean runInLoop) {
        // ONLY_MAIN cannot be copied because the private constructor refuses "main"; an equal flag
        // returns this, while NONE with a true flag becomes a new non-NONE instance.
        ExceptionUtils.illegalStateWhen(this == ONLY_MAIN, "this == ONLY_MAIN");
        if (this.runInLoop == runInLoop) return this;
        return new EnsembleSelection(ensembleId, memberIds, memberRange, memberIdPattern, runInLoop);
    }

    @Override
    public long getMemorySize() {
        // Instances already counted in the current pass contribute 0, so a shared selection is not
        // counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        // Counts the id array itself but not the interned strings it points to.
        long result = clasz.getShallowMemorySize() +
            + MemorySizeUtils.getShallowSizeOf(memberIds);

        if (memberRange != null) result += IntRange.clasz.getShallowMemorySize();

        result += MemorySizeUtils.sizeOf(memberIdPattern);

        return result;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
