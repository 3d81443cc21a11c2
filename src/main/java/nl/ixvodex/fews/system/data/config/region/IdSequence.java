/*
 * Stores a sequence of two or more ids compactly: the first six sit in fields id0 to id5, absent
 * ones padded with the private EOS marker, and any further ids go in idsFrom6. A single int holds
 * the hash code with a sorted flag in bit 16. Lookups use that flag to choose between binary and
 * linear search. The static helpers accept a plain String, a QualifierSetId or an IdSequence and
 * treat the first two as one id. intern and renameDuplicatesLogError rewrite the stored ids in
 * place, and renaming recomputes the hash afterwards. indexOfSortedIntern compares by reference,
 * so it needs interned ids.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class IdSequence implements CharSequence, MemorySizeProvider, FastComparable<IdSequence>, UnmodifiableList<CharSequence> {
	private static final Logger log = LogManager.getLogger();
	public static final Clasz<IdSequence> clasz = Clasz.get(IdSequence.class);
	/**
	 * Bit 16 of hashCodeAndSortedFlag. Setting or clearing it overwrites that bit of the computed
	 * hash.
	 */
	private static final int SORTED_FLAG = 0x10000;
	/**
	 * Built with new String, so it is a distinct object. The == checks against it never match a
	 * caller's own "EOS" id.
	 */
	private static final CharSequence EOS = new String("EOS");

	/**
	 * Slots 0 and 1 always hold caller ids. Slots 2 to 5 hold EOS when the sequence is shorter
	 * than that slot.
	 */
	@Nullable private CharSequence id0;
	@Nullable private CharSequence id1;
	@Nullable private CharSequence id2;
	@Nullable private CharSequence id3;
	@Nullable private CharSequence id4;
	@Nullable private CharSequence id5;
	private final short size;

	/**
	 * Cached packed length. 0 means not yet computed, so length() recalculates while it stays 0.
	 */
	private short lazyLength;

	/**
	 * Ids at positions 6 and up. Its runtime class is String[] when the input was String[], and
	 * containsAnyQualifierSetId and fastEquals rely on that.
	 */
	private final CharSequence[] idsFrom6;

	private int hashCodeAndSortedFlag; // hash code with sorted flag in bit 16
	private final int index; // index in array
	/**
	 * Position within idsFrom6 of the last hit found by indexOfSortedIntern, or -1 before any hit.
	 */
	private int lastIndex = -1;

	public IdSequence(CharSequence... ids) {
		this(-1, ids);
	}

	/**
	 * Requires at least two ids. The array must be a String[] or hold at least one QualifierSetId
	 * element. For example, a CharSequence[] of plain Strings fails the check.
	 */
	public IdSequence(int index, CharSequence... ids) {
		Arguments.require.notNull(ids)
			.min(2, ids.length)
			.isTrue(ids.getClass() == String[].class || ObjectArrayUtils.anyMatch(ids, id -> id != null && id.getClass() == QualifierSetId.class));

		this.id0 = ids[0];
		this.id1 = ids[1];
		// Pads missing slots with EOS. With 3 ids, id2 is the third id and id3 to id5 are EOS.
		this.id2 = ids.length < 3 ? EOS : ids[2];
		this.id3 = ids.length < 4 ? EOS : ids[3];
		this.id4 = ids.length < 5 ? EOS : ids[4];
		this.id5 = ids.length < 6 ? EOS : ids[5];
		this.idsFrom6 = createSubArray(ids);

		// Throws if the count does not fit in a short.
		this.size = MathUtils.toShortExact(ids.length);
		this.lazyLength = 0;

		// Computed from the whole input array, so the sorted flag covers the first six ids and the
		// tail together.
		this.hashCodeAndSortedFlag = calculateHashcodeAndSortedFlag(ids);
		this.index = index;
	}

	/**
	 * Copies ids from position 6 on, keeping String[] when the input was String[]. With 8 ids the
	 * copy has length 2, and with 6 or fewer it is the shared empty array.
	 */
	private static CharSequence[] createSubArray(CharSequence[] ids) {
		return ids.length <= 6
			? Clasz.strings.emptyArray() :
			(ids.getClass() == String[].class
				? Clasz.strings.copyOfArrayRange((String[]) ids, 6, ids.length - 6)
				: Clasz.charSequences.copyOfArrayRange(ids, 6, ids.length - 6));
	}

	/**
	 * Used by createForIndex to copy every field, cached hash and length included, without
	 * recomputing them.
	 */
	private IdSequence(
		@Nullable CharSequence id0,
		@Nullable CharSequence id1,
		@Nullable CharSequence id2,
		@Nullable CharSequence id3,
		@Nullable CharSequence id4,
		@Nullable CharSequence id5,
		CharSequence[] idsFrom6,
		int hashCodeAndSortedFlag,
		short size,
		short lazyLength,
		int index
	) {
		this.id0 = id0;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
		this.id4 = id4;
		this.id5 = id5;
		this.idsFrom6 = idsFrom6;
		this.hashCodeAndSortedFlag = hashCodeAndSortedFlag;
		this.index = index;
		this.size = size;
		this.lazyLength = lazyLength;
	}

	@Override
	public int length() {
		// Read into a local so the field is read only once per call.
		short lazyLength = this.lazyLength;
		if (lazyLength != 0) return lazyLength;
		// cache the packed length in lazyLength to skip recalculation
		short toShortExact = MathUtils.toShortExact(IdsCompressUtils.getPackedLength(toStringArray()));
		this.lazyLength = toShortExact;
		return toShortExact;
	}

	@Override
	public boolean isEmpty() { // never empty
		return false;
	}

	@Override
	public char charAt(int index) {
		// Only reached when assertions are disabled. It then falls back to the packed string built
		// by toString.
		assert false;
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		assert false;
		return toString().subSequence(start, end);
	}

	@Override
	public int size() {
		return size;
	}

	/**
	 * Indices 2 to 5 throw IndexOutOfBoundsException when the slot holds EOS. With size 3, get(3)
	 * finds EOS in id3 and throws. Indices from 6 read idsFrom6 at index - 6.
	 */
	@Nullable @Override
	public CharSequence get(int index) {
		//noinspection Duplicates
		if (index == 0) return id0;
		if (index == 1) return id1;
		if (index == 2) return ensureNotEos(id2, 2);
		if (index == 3) return ensureNotEos(id3, 3);
		if (index == 4) return ensureNotEos(id4, 4);
		if (index == 5) return ensureNotEos(id5, 5);
		return idsFrom6[index - 6];
	}

	@Nullable
	private static CharSequence ensureNotEos(@Nullable CharSequence id2, int index) {
		if (id2 == EOS) {
			throw new IndexOutOfBoundsException(index);
		}
		return id2;
	}

	@Override
	public boolean contains(CharSequence id) {
		//noinspection Duplicates
		if (Objects.equals(id0, id)) return true;
		if (Objects.equals(id1, id)) return true;
		// The EOS reference check stops padding from matching a real id whose text is "EOS",
		// because Objects.equals would otherwise compare by content.
		if (id2 != EOS && Objects.equals(id2, id)) return true;
		if (id3 != EOS && Objects.equals(id3, id)) return true;
		if (id4 != EOS && Objects.equals(id4, id)) return true;
		if (id5 != EOS && Objects.equals(id5, id)) return true;
		return ObjectArrayUtils.contains(idsFrom6, id);
	}

	public boolean contains(String id) {
		//noinspection Duplicates
		if (Objects.equals(id0, id)) return true;
		if (Objects.equals(id1, id)) return true;
		if (id2 != EOS && Objects.equals(id2, id)) return true;
		if (id3 != EOS && Objects.equals(id3, id)) return true;
		if (id4 != EOS && Objects.equals(id4, id)) return true;
		if (id5 != EOS && Objects.equals(id5, id)) return true;
		// The sorted flag covers the whole sequence, so when it is set the tail is ascending and
		// binary search can be used.
		return (hashCodeAndSortedFlag & SORTED_FLAG) != 0
			? Arrays.binarySearch(idsFrom6, id) >= 0
			: ObjectArrayUtils.contains(idsFrom6, id);
	}

	@Override
	public String toString() {
		return Objects.requireNonNull(IdsCompressUtils.pack(this));
	}

	@Override
	public long getMemorySize() {
		// Returns 0 when MemorySizeUtils reports this object already counted. Otherwise it adds
		// the shallow size of the object and of idsFrom6.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		long memorySize = clasz.getShallowMemorySize();
		memorySize += MemorySizeUtils.getShallowSizeOf(idsFrom6);
		return memorySize;
	}

	@Override
	public int compareTo(IdSequence that) {
		int compare;
		if ((compare = compare(this.id0, that.id0)) != 0) return compare;
		if ((compare = compare(this.id1, that.id1)) != 0) return compare;
		if ((compare = compare(this.id2, that.id2)) != 0) return compare;
		if ((compare = compare(this.id3, that.id3)) != 0) return compare;
		if ((compare = compare(this.id4, that.id4)) != 0) return compare;
		if ((compare = compare(this.id5, that.id5)) != 0) return compare;
		int length = Math.min(this.idsFrom6.length, that.idsFrom6.length);
		for (int i = 0; i < length; i++)
			if ((compare = compare(this.idsFrom6[i], that.idsFrom6[i])) != 0) return compare;
		return Integer.compare(this.idsFrom6.length, that.idsFrom6.length);
	}

	/**
	 * Identical references are equal and null sorts first. Two ids of the same class use their
	 * natural order. Mixed classes compare their first ids, then their sizes.
	 */
	private static int compare(@Nullable CharSequence id, @Nullable CharSequence that) {
		if (id == that) return 0;
		if (id == null) return -1;
		if (that == null) return 1;

		// special case: same type
		if (id.getClass() == that.getClass())
			return ((Comparable<CharSequence>) ObjectUtils.unchecked(id)).compareTo(that);

		// different types: compare by first id, then by size
		String idId = QualifierSetId.get(id, 0);
		String idThat = QualifierSetId.get(that, 0);
		assert idId != null && idThat != null;
		int cmp = idId.compareTo(idThat);
		if (cmp != 0) return cmp;
		return Integer.compare(QualifierSetId.size(id), QualifierSetId.size(that));
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof IdSequence && fastEquals((IdSequence) obj);
	}

	@Override
	public boolean fastEquals(@Nullable IdSequence that) {
		if (this == that) return true;
		if (that == null) return false;
		if (!Objects.equals(this.id0, that.id0)) return false;
		if (!Objects.equals(this.id1, that.id1)) return false;
		if (!Objects.equals(this.id2, that.id2)) return false;
		if (!Objects.equals(this.id3, that.id3)) return false;
		if (!Objects.equals(this.id4, that.id4)) return false;
		if (!Objects.equals(this.id5, that.id5)) return false;
		if (this.hashCodeAndSortedFlag != that.hashCodeAndSortedFlag) return false;
		return this.idsFrom6.getClass() == String[].class && that.idsFrom6.getClass() == String[].class
			? StringArrayUtils.equals((String[]) this.idsFrom6, (String[]) that.idsFrom6)
			: Arrays.equals(this.idsFrom6, that.idsFrom6);
	}

	@Override
	public int hashCode() {
		return hashCodeAndSortedFlag;
	}

	/**
	 * Null and QualifierSetId each count as one id. A String starting with '$' or '@' is rejected.
	 */
	public static int size(@Nullable CharSequence id) {
		if (id == null) return 1;
		if (id instanceof IdSequence) return ((IdSequence) id).size();
		if (id.getClass() == QualifierSetId.class) return 1;
		assert id.getClass() == String.class;
		char ch = id.charAt(0);
		if (ch == '$' || ch == '@') throw new IllegalArgumentException("ch == '$' || ch == '@'");
		return 1;
	}

	/**
	 * Counts only elements whose exact class is IdSequence, so null and single ids are not
	 * counted.
	 */
	public static int countPlural(CharSequence[] ids) {
		int count = 0;
		for (CharSequence id : ids)
			if (id != null && id.getClass() == IdSequence.class)
				count++;
		return count;
	}

	@Nullable
	public static String getString(CharSequence ids, int index) {
		CharSequence id = get(ids, index);
		return id == null ? null : id.toString();
	}

	public boolean containsAnyQualifierSetId() {
		if (id0 instanceof QualifierSetId) return true;
		if (id1 instanceof QualifierSetId) return true;
		if (id2 instanceof QualifierSetId) return true;
		if (id3 instanceof QualifierSetId) return true;
		if (id4 instanceof QualifierSetId) return true;
		if (id5 instanceof QualifierSetId) return true;
		// The slots are tested one by one. For the tail the array class stands in, since the
		// constructor keeps String[] only for plain-String input.
		return this.idsFrom6.getClass() != String[].class;
	}

	static boolean containsAnyQualifierSetId(@Nullable CharSequence ids) {
		if (ids == null) return false;
		if (ids.getClass() == String.class) return false;
		if (ids.getClass() == QualifierSetId.class) return true;
		return ((IdSequence) ids).containsAnyQualifierSetId();
	}

	/**
	 * A plain String or QualifierSetId counts as one id and is returned for any index. Only an
	 * IdSequence is indexed.
	 */
	@Nullable
	public static CharSequence get(@Nullable CharSequence ids, int index) {
		if (ids == null) return null;
		if (ids.getClass() == String.class) {
			char ch = ids.charAt(0);
			if (ch == '$' || ch == '@') throw new IllegalArgumentException("ch == '$' || ch == '@'");
			return ids;
		} else if (ids.getClass() == QualifierSetId.class) {
			return ids;
		} else {
			return ((IdSequence) ids).get(index);
		}
	}

	/**
	 * Null gives the empty string, and a single id gives its own text. A sequence joins its ids
	 * with separatorChar.
	 */
	public static String join(@Nullable CharSequence ids, char separatorChar) {
		if (ids == null) return "";
		if (ids.getClass() == String.class) return ids.toString();
		if (ids.getClass() == QualifierSetId.class) return ids.toString();
		return ((IdSequence) ids).join(separatorChar);
	}

	private String join(char separatorChar) {
		return TextUtils.join(toStringArray(), separatorChar);
	}

	public static int hashCode(@Nullable CharSequence ids) {
		if (ids == null) return 0;
		// Uses TextUtils.hash, the same function hash() applies to String elements, so single-id
		// and element hashing agree.
		if (ids.getClass() == String.class) return TextUtils.hash((String) ids); // see IdSequence.hash(CharSequence)
		assert ids.getClass() == IdSequence.class || ids.getClass() == QualifierSetId.class;
		return ids.hashCode();
	}

	/**
	 * Replaces String ids with their interned instances, as indexOfSortedIntern's reference
	 * comparisons need. EOS is skipped so the padding keeps its identity.
	 */
	public void intern() {
		if (id0 instanceof String) id0 = TextUtils.intern((String) id0);
		if (id1 instanceof String) id1 = TextUtils.intern((String) id1);
		if (id2 instanceof String && id2 != EOS) id2 = TextUtils.intern((String) id2);
		if (id3 instanceof String && id3 != EOS) id3 = TextUtils.intern((String) id3);
		if (id4 instanceof String && id4 != EOS) id4 = TextUtils.intern((String) id4);
		if (id5 instanceof String && id5 != EOS) id5 = TextUtils.intern((String) id5);
		internIdsFrom6();
	}

	private void internIdsFrom6() {
		for (int i = 0; i < idsFrom6.length; i++) {
			CharSequence id = idsFrom6[i];
			if (id != null && id.getClass() == String.class)
				idsFrom6[i] = TextUtils.intern((String) id);
		}
	}

	/**
	 * Returns index of {@code id} in this {@link IdSequence},
	 * or -1 if this {@link IdSequence} does not contain {@code id}.
	 * IdSequence must contain only interned Strings.
	 */
	public int indexOfSortedIntern(CharSequence id) {
		// Each slot is compared by reference. EOS is a private instance, so padding slots never
		// match a caller's id.
		if (this.id0 == id) return 0;
		if (this.id1 == id) return 1;
		if (this.id2 == id) return 2;
		if (this.id3 == id) return 3;
		if (this.id4 == id) return 4;
		if (this.id5 == id) return 5;

		int lastIndex = this.lastIndex;
		// Checks the cached position first, so repeated lookups of the same id skip the search.
		if (lastIndex != -1 && idsFrom6[lastIndex] == id) return 6 + lastIndex;
		// Tails shorter than 10 are scanned by reference. Longer ones use binary search, which
		// needs an ascending tail.
		int index = idsFrom6.length < 10 ?
			ObjectArrayUtils.indexOfReference(idsFrom6, id) :
			Arrays.binarySearch(idsFrom6, id);
		// A negative result from either search means the id is absent.
		if (index < 0) return -1;
		this.lastIndex = index;
		return 6 + index;
	}

	/**
	 * A String[] gets StringArrayUtils.hash32 and is flagged sorted only when it has no nulls and
	 * is ascending, so {"a","b"} sets bit 16. Any other array hashes each element as 31 * h +
	 * hash(id) and always clears the flag.
	 */
	private static int calculateHashcodeAndSortedFlag(@Nullable CharSequence[] identifiers) {
		if (identifiers == null) return 0;
		if (identifiers.getClass() == String[].class) {
			String[] ids = (String[]) identifiers;
			int hashcode = StringArrayUtils.hash32(ids);
			boolean isSorted = !ObjectArrayUtils.containsNull(ids) && ObjectArrayUtils.isAscending(ids);
			return BinaryUtils.setFlag(hashcode, SORTED_FLAG, isSorted);
		}

		int hashcode = 1;
		for (CharSequence id : identifiers) hashcode = 31 * hashcode + hash(id);
		return BinaryUtils.setFlag(hashcode, SORTED_FLAG, false);
	}

	/**
	 * Null hashes to 0, and Strings go through TextUtils.hash to stay consistent with
	 * hashCode(CharSequence).
	 */
	private static int hash(@Nullable CharSequence id) { // see IdSequence.hashCode(ids)
		if (id == null) return 0;
		if (id.getClass() == String.class) return TextUtils.hash((String) id);
		return id.hashCode();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Shares the id fields and the tail array with this instance, so interning or renaming one
	 * also changes the tail of the other.
	 */
	public IdSequence createForIndex(int index) {
		return new IdSequence(
			id0,
			id1,
			id2,
			id3,
			id4,
			id5,
			idsFrom6,
			hashCodeAndSortedFlag,
			size,
			lazyLength,
			index
		);
	}

	String[] toStringArray() {
		int size = this.size();
		String[] result = new String[size];
		result[0] = toString(id0);
		result[1] = toString(id1);
		// Only real positions are copied, so EOS padding never appears in the result.
		if (result.length > 2) result[2] = toString(id2);
		if (result.length > 3) result[3] = toString(id3);
		if (result.length > 4) result[4] = toString(id4);
		if (result.length > 5) result[5] = toString(id5);

		for (int i = 0; i < idsFrom6.length; i++)
			result[i + 6] = toString(idsFrom6[i]);
		return result;
	}

	@Nullable
	private static String toString(@Nullable CharSequence id) {
		return id == null ? null : id.toString();
	}

	/**
	 * Returns the same array when it is already String[]. Otherwise it builds a converted copy.
	 */
	static String[] toStringArray(CharSequence[] idsFrom6) {
		return idsFrom6.getClass() == String[].class
			? (String[]) idsFrom6
			: ObjectArrayUtils.toStringArray(idsFrom6);
	}

	// Duplication --------------------------------------------------------------------------------

	/**
	 * Renames duplicate ids and logs an error for each duplicate found.
	 */
	private void renameDuplicatesLogError(long timeSeriesSetRowId) {
		// containsDuplicates runs a cheap hash pre-check, so most sequences return here without
		// allocating.
		if (!containsDuplicates()) return;
		HashSet<CharSequence> uniqueIds = new HashSet<>();
                //noinspection Duplicates
		id0 = makeUnique(id0, uniqueIds, timeSeriesSetRowId);
		id1 = makeUnique(id1, uniqueIds, timeSeriesSetRowId);
		// Padding stays EOS and is never added to the set, so it cannot be renamed.
		id2 = id2 == EOS ? EOS : makeUnique(id2, uniqueIds, timeSeriesSetRowId);
		id3 = id3 == EOS ? EOS : makeUnique(id3, uniqueIds, timeSeriesSetRowId);
		id4 = id4 == EOS ? EOS : makeUnique(id4, uniqueIds, timeSeriesSetRowId);
		id5 = id5 == EOS ? EOS : makeUnique(id5, uniqueIds, timeSeriesSetRowId);
		for (int i = 0; i < idsFrom6.length; i++)
			idsFrom6[i] = makeUnique(idsFrom6[i], uniqueIds, timeSeriesSetRowId);
		// The ids may have changed, so the hash and sorted flag are recomputed from the current
		// ids.
		hashCodeAndSortedFlag = calculateHashcodeAndSortedFlag(allIds());
	}

	private CharSequence[] allIds() {
		// Chooses String[] when there is no QualifierSetId, so the hash takes the same String[]
		// path as the constructor.
		CharSequence[] ids = containsAnyQualifierSetId() ? new CharSequence[size] : new String[size];
		for (int i = 0; i < size; i++) ids[i] = get(i);
		return ids;
	}

	@Nullable private static CharSequence makeUnique(
		@Nullable CharSequence id,
		HashSet<CharSequence> uniqueIds,
		long timeSeriesSetRowId
	) {
		if (id == null) return null;
		// The first occurrence keeps its id. For "A","A","A" the result is "A","A_dup2","A_dup3",
		// because "A_dup2" is already in the set when the third copy is renamed.
		if (uniqueIds.add(id)) return id;

		log.error("Duplicate id {} for row id {}", id, timeSeriesSetRowId);
		for (int n = 2; n < 100000; n++) {
			String rename = String.format("%s_dup%d", id, n);
			if (uniqueIds.add(rename)) return rename;
		}

		// Reached only if every suffix from 2 through 99999 is already taken.
		throw new RuntimeException();
	}

	/**
	 * True if duplicate id;
	 * false if no duplicate id.
	 */
	private boolean containsDuplicates() {
		// Distinct hashes prove distinct ids, so the set-based check runs only after a hash
		// collision.
		if (!containsDuplicateHashes()) return false;
		int size = size();
		HashSet<CharSequence> ids = new HashSet<>();
		for (int i = 0; i < size; i++) {
			CharSequence fromIndex = get(i);
			if (!ids.add(fromIndex)) return true;
		}
		return false;
	}

	/**
	 * False is guarantee no Duplicate id; true if Duplicate hashcode possible.
	 */
	private boolean containsDuplicateHashes() {
		int size = size();

		// Unreachable from constructed sequences, because the constructor requires at least two
		// ids.
		if (size == 1) return false;

		if (size == 2)
			return TextUtils.hashCodeEquals(id1, id0);

		if (size == 3)
			return TextUtils.hashCodeEquals(id1, id0)
				|| TextUtils.hashCodeEquals(id2, id1)
				|| TextUtils.hashCodeEquals(id0, id2);

		return containsDuplicateHashesMoreThanThree(size);
	}

	/**
	 * Adds each real id's hash to an IntSet and returns true at the first failed add. It stops at
	 * size, so padding slots are never hashed.
	 */
	private boolean containsDuplicateHashesMoreThanThree(int size) {
		IntSet ids = new IntSet();

		ids.add(TextUtils.hash(id0));
		if (!ids.add(TextUtils.hash(id1))) return true;
		if (!ids.add(TextUtils.hash(id2))) return true;
		if (!ids.add(TextUtils.hash(id3))) return true;
		if (size == 4) return false;
		if (!ids.add(TextUtils.hash(id4))) return true;
		if (size == 5) return false;
		if (!ids.add(TextUtils.hash(id5))) return true;
		if (size == 6) return false;
		for (int i = 0; i < idsFrom6.length; i++)
			if (!ids.add(TextUtils.hash(idsFrom6[i]))) return true;

		return false;
	}

	@Nullable
	public static CharSequence renameDuplicatesLogError(
		@Nullable CharSequence ids,
		long timeSeriesSetRowId
	) {
		// Only an IdSequence is changed, in place. Every input is returned as the same reference.
		if (ids == null) return null;
		if (ids.getClass() == String.class) return ids;
		if (ids instanceof IdSequence) ((IdSequence) ids).renameDuplicatesLogError(timeSeriesSetRowId);
		return ids;
	}
}
