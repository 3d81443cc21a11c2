/*
 * Packs an ordered list of ids into one compact string and expands it back, using markers: '@'
 * starts a standalone id, '$' sets a shared prefix, and '#' adds an id made of the current prefix
 * plus the text that follows. Ids without markers pass through unchanged, and an id containing '*'
 * can become a QualifierSetId. toSequences splits a long id array into consecutive groups, each
 * within a UTF length limit and within limits on summed per-id time and location weights. pack,
 * getPackedLength and toPluralSequence all use findPrefix in the same way, so the space they plan
 * for each id matches what pack writes.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class IdsCompressUtils
{
    private IdsCompressUtils() {}

    @Nullable public static CharSequence expand(@Nullable String id, boolean hasQualifierSets)
    {
        if (id == null) return null;
        if (id.isEmpty()) return null;
        // Qualifier sets are only considered when the whole input holds a '*', so getId never
        // splits plain ids.
        hasQualifierSets &= id.indexOf('*') != -1;

        // singular id?
        char type = id.charAt(0);
        // A string that does not start with a marker is a single id, returned as a String or a
        // QualifierSetId and not as an IdSequence.
        if (!isSpecialChar(type)) return getId(id, hasQualifierSets);

        // multiple ids
        char[] buffer = Clasz.chars.emptyArray();
        int bufferLength = 0;
        int pos0 = 0;
        int pos1;
        CharSequence[] ids;
        {
            // Each '@' and each '#' yields exactly one id, while '$' only sets the prefix, so this
            // count is the exact array size (the assert after the switch checks it). The array is
            // typed String[] unless qualifier sets may appear.
            int count = 0;
            for (int i = 0, length = id.length(); i < length; i++)
            {
                char type2 = id.charAt(i);
                if (type2 == '@' || type2 == '#') count++;
            }
            ids = hasQualifierSets ? Clasz.charSequences.newArray(count) : Clasz.strings.newArray(count);
        }
        int idcount = 0;
        // The loop runs to i == length so the last segment is handled when the end of the string
        // is reached. Example "$ab#c#d@x": at i=3 the '$' segment stores prefix "ab", at i=5 and
        // i=7 the '#' segments give "abc" and "abd", and at i=9 the '@' segment gives "x".
        for(int i=1, length = id.length(); i<=length; i++)
            if (i >= length || isSpecialChar(id.charAt(i)))
            {
                switch(type)
                {
                    case '@' :
                        // An empty '@' segment becomes a null id. pack writes a null id as an
                        // empty '@' entry, so nulls survive a round trip.
                        ids[idcount++] = pos0 + 1 == i ? null : getId(id.substring(pos0 + 1, i), hasQualifierSets);
                        // '@' clears the prefix, so a '#' segment must follow a new '$' segment.
                        bufferLength = 0;
                        break;
                    case '$' :
                        // An empty '$' segment makes the whole expansion return null.
                        if (pos0 + 1 == i) return null;
                        bufferLength = i - pos0 - 1;
                        // The buffer keeps the prefix in its first bufferLength chars. Ten spare
                        // chars let most suffixes be appended without resizing.
                        if (buffer.length < bufferLength + 10) buffer = new char[bufferLength + 10];
                        id.getChars(pos0 + 1, i, buffer, 0);
                        break;
                    case '#' :
                        // A '#' without a prefix, either with no '$' before it or right after an
                        // '@' segment, makes the whole expansion return null.
                        if (bufferLength == 0) return null;
                        // pos1 is the suffix length. An empty suffix makes the id equal to the
                        // prefix itself.
                        pos1 = i - pos0 - 1;
                        if (pos1 == 0)
                            ids[idcount++] = getId(new String(buffer, 0, bufferLength), hasQualifierSets);
                        else
                        {
                            int len = bufferLength + pos1;
                            if (buffer.length < len) buffer = CharArrayUtils.resize(buffer, len);
                            // The suffix is written just after the prefix, overwriting the
                            // previous suffix, so the prefix stays intact for the next '#'
                            // segment.
                            id.getChars(pos0 + 1, i, buffer, bufferLength);
                            ids[idcount++] = getId(new String(buffer, 0, len), hasQualifierSets);
                        }
                        break;
                    default :
                        throw new RuntimeException();
                }
                assert i < length || idcount == ids.length;
                if (i < length)
                {
                    type = id.charAt(i);
                    pos0 = i;
                }
            }
        // No ids are found when the string has only '$' segments, for example "$abc", and the
        // result is then null.
        if (ids.length == 0) return null;
        return new IdSequence(ids);
    }

    private static CharSequence getId(String id, boolean hasQualifierSets)
    {
        // An id with '*' is split on '*' into a QualifierSetId. Any other id is returned as the
        // same String.
        return hasQualifierSets && id.indexOf('*') != -1 ? new QualifierSetId(TextUtils.split(id, '*')) : id;
    }

    private static boolean isSpecialChar(char c)
    {
        return c == '@' || c == '#' || c == '$';
    }

    public static boolean containsSpecialChar(String id)
    {
        return id.indexOf('@') != -1 || id.indexOf('#') != -1 || id.indexOf('$') != -1;
    }

    /**
     * Zero weights and Long.MAX_VALUE limits mean only the UTF length limit splits the ids into
     * groups.
     */
    public static CharSequence[] toSequences(CharSequence[] ids, int utfLimit)
    {
        return toSequences(ids, new long[ids.length], new long[ids.length], utfLimit, Long.MAX_VALUE, Long.MAX_VALUE);
    }

    /**
     * Each element of the result is one id (a String, a QualifierSetId or null) or an IdSequence
     * of consecutive ids, in input order. times[i] and locations[i] are added up per group and
     * compared against their limits.
     */
    public static CharSequence[] toSequences(CharSequence[] ids, long[] times, long[] locations, int utfLimit, long timeLimit, long locationLimit)
    {
        Arguments.require.
                notNull(ids).
                notNull(times).
                positive(utfLimit).
                positive(timeLimit).
                positive(locationLimit);

        if (ids.length == 0) return Clasz.charSequences.emptyArray();
        // A single id is not packed, so it is checked against the limit without marker overhead.
        if (ids.length == 1) return toSingularSequence(ids, utfLimit);
        return toPluralSequence(ids, times, locations, utfLimit, timeLimit, locationLimit);
    }

    private static CharSequence[] toSingularSequence(CharSequence[] ids, int utfLimit)
    {
        CharSequence id = ids[0];

        if (id == null) return new CharSequence[] { null };

        // A QualifierSetId is passed on without the marker and length checks below.
        if (id.getClass() == QualifierSetId.class) return new CharSequence[] { id };

        String s = (String) id;
        if (containsSpecialChar(s)) throw new IllegalArgumentException(String.format("@, #, $ not allowed. ids[0] = %s", s));

        if (TextUtils.getUtfLen(s) > utfLimit) throw new IllegalArgumentException(String.format("TextUtils.getUtfLen(ids[0]) > %d %s", utfLimit, s));

        return new CharSequence[] { s };
    }

    private static CharSequence[] toPluralSequence(CharSequence[] ids, long[] times, long[] locations, int utfLimit, long timeLimit, long locationLimit)
    {
        CharSequence[] result = new CharSequence[1];
        int resultLength = 0;

        String prevId = null;
        int prevPrefixLength = 0;

        int packedLength = 0;
        long time = 0;
        long location = 0;
        int idstart = 0;
        int idcount = 0;
        String[] strings = IdSequence.toStringArray(ids);
        int i = 0;
        while (i < ids.length)
        {
            String id = strings[i];
            if (id != null && containsSpecialChar(id))
                throw new IllegalArgumentException(String.format("@, #, $ not allowed. ids[%d] = %s", i, id));

            // The length check uses the real id before null is replaced by "", so a null id costs
            // only its '@' marker.
            int utfLen = id == null ? 0 : TextUtils.getUtfLen(id);
            if (utfLen > utfLimit)
                throw new IllegalArgumentException(String.format("TextUtils.getUtfLen(id[%d]) > %d %s", i, utfLimit, id));

            if (id == null) id = "";

            int sublength;
            // An id that shares the current prefix costs one '#' plus the part after the prefix.
            // Otherwise a new prefix is searched: with none it costs '@' plus the id, and with a
            // prefix it costs '$' plus the id plus one '#'. For example "abc","abd" cost 2+3 and
            // then 1+1, which is 7, the length of "$ab#c#d".
            if (prevPrefixLength != 0 && id.regionMatches(0, prevId, 0, prevPrefixLength))
                sublength = 1 + TextUtils.getUtfLen(id, prevPrefixLength);
            else
            {
                prevPrefixLength = findPrefix(strings, i);
                if (prevPrefixLength == 0)
                    sublength = 1 + utfLen;
                else
                    sublength = 2 + utfLen;
            }

            time += times[i];
            location += locations[i];

            // The idcount == 0 case puts at least one id in every group, so the loop keeps moving
            // even when one id alone exceeds the time or location limit.
            if (time <= timeLimit && location <= locationLimit || idcount == 0)
            {
                if (packedLength + sublength <= utfLimit)
                {
                    prevId = id;
                    packedLength += sublength;
                    i++;
                    idcount++;
                    continue;
                }
                // the id still fits without a shared prefix, it becomes the last one of this sequence
                if (packedLength + utfLen + 1 <= utfLimit || idcount == 0)
                {
                    i++;
                    idcount++;
                }
            }

            // When the limits are exceeded or the id does not fit, the current group is flushed
            // and id i is not consumed. The next pass handles it again with fresh totals, adding
            // its time and location once more.
            result = Clasz.charSequences.ensureCapacity(result, resultLength + 1);
            result[resultLength++] = toIdSequence(ids, idstart, idcount);
            packedLength = 0;
            time = 0;
            location = 0;
            prevId = null;
            prevPrefixLength = 0;
            idstart += idcount;
            idcount = 0;
        }
        // Ids left after the loop form the last group. The result is then trimmed to the number of
        // groups filled.
        if (idcount > 0)
        {
            if (resultLength == result.length) result = Clasz.charSequences.resizeArray(result, resultLength + 1);
            result[resultLength++] = toIdSequence(ids, idstart, idcount);
        }
        result = Clasz.charSequences.resizeArray(result, resultLength);
        return result;
    }

    private static CharSequence toIdSequence(CharSequence[] ids, int offset, int length)
    {
        // A group of one keeps the bare id, and larger groups use a String[] unless a
        // QualifierSetId is present, the same array choice expand makes.
        if (length == 1) return ids[offset];
        boolean useQualifierSets = ObjectArrayUtils.isTrueForAny(ids, offset, length, id -> id != null && id.getClass() == QualifierSetId.class);
        CharSequence[] sequence = useQualifierSets ? Clasz.charSequences.newArray(length) : Clasz.strings.newArray(length);
        ObjectArrayUtils.arraycopy(ids, offset, sequence, 0, length);
        return new IdSequence(sequence);
    }

    @Nullable public static String pack(CharSequence sequence)
    {
        if (sequence == null) return null;

        // A single String or QualifierSetId is returned as its text without markers, after
        // checking that it holds none.
        if (sequence.getClass() == String.class || sequence.getClass() == QualifierSetId.class)
        {
            String id = sequence.toString();
            if (containsSpecialChar(id))
                throw new IllegalArgumentException(String.format("@, #, $ not allowed. ids[0] = %s", id));
            return id;
        }

        String prevId = null;
        int prevPrefixLength = 0;

        StringBuilder packedIds = new StringBuilder(10);
        String[] strings = ((IdSequence)sequence).toStringArray();
        for(int i=0; i<strings.length; )
        {
            String id = strings[i];
            if (id != null && containsSpecialChar(id))
                throw new IllegalArgumentException(String.format("@, #, $ not allowed. ids[%d] = %s", i, id));

            if (id == null) id = "";

            if (prevPrefixLength != 0 && id.regionMatches(0, prevId, 0, prevPrefixLength))
            {
                // Follow-up ids that share the prefix set by the last '$' entry are written as '#'
                // plus their suffix.
                packedIds.append('#').append(id, prevPrefixLength, id.length());
                i++;
            }
            else
            {
                prevPrefixLength = findPrefix(strings, i);
                if (prevPrefixLength == 0)
                {
                    packedIds.append('@').append(id);
                    i++;
                }
                else
                {
                    // findPrefix returns a non-zero length only when at least two ids from i share
                    // the prefix, so strings[i + 1] exists. Both ids go into one '$' entry.
                    String id2 = strings[i + 1];
                    if (id2 == null) id2 = "";
                    packedIds.append('$').
                            append(id, 0, prevPrefixLength).append('#').
                            append(id, prevPrefixLength, id.length()).append('#').
                            append(id2, prevPrefixLength, id2.length());
                    i += 2;
                }
            }
            // prevId is the first id of a '$' pair, which carries the same prefix as the second
            // one.
            prevId = id;
        }
        return packedIds.toString();
    }

    @SuppressWarnings("HashCodeToString")
    public static boolean containsId(@Nullable CharSequence sequence, String id)
    {
        if (sequence == null) return false;

        if (sequence.getClass() == String.class)
            return id.hashCode() == sequence.hashCode() && TextUtils.equals(id, (String)sequence);

        return ((IdSequence)sequence).contains(id);
    }

    /**
     * Returns the char length pack would produce for these ids, following the same branches. A '$'
     * pair adds 3 + len1 + len2 - prefix, for example 7 for "abc","abd".
     */
    static int getPackedLength(String[] strings)
    {
        String prevId = null;
        int prevPrefixLength = 0;

        int length = 0;
        for(int i=0; i<strings.length; )
        {
            String id = strings[i];
            if (id == null) id = "";

            if (prevPrefixLength != 0 && id.regionMatches(0, prevId, 0, prevPrefixLength))
            {
                length += 1 + id.length() - prevPrefixLength;
                i++;
            }
            else
            {
                prevPrefixLength = findPrefix(strings, i);
                if (prevPrefixLength == 0)
                {
                    length += 1 + id.length();
                    i++;
                }
                else
                {
                    String id2 = strings[i + 1];
                    if (id2 == null) id2 = "";
                    length += 2 + id.length() + 1 + id2.length() - prevPrefixLength;
                    i += 2;
                }
            }
            prevId = id;
        }
        return length;
    }

    private static int findPrefix(String[] strings, int offset)
    {
        // Only up to five ids from offset are inspected. With fewer than two ids there is nothing
        // to share.
        int len = Math.min(strings.length - offset, 5);
        if (len <= 1) return 0;

        int count = countIdsWithCommonCharAt(strings, offset, len, 0);

        if (count <= 1) return 0;

        // Starting from the ids that share the first char, the prefix grows one char at a time
        // until one of those ids differs. The prefix is then the longest one shared by all of
        // them.
        int charno = 1;
        while (true)
        {
            int newcount = countIdsWithCommonCharAt(strings, offset, count, charno);
            if (newcount < count)
            {
                // For two ids, a one-char prefix costs 2 + len1 + len2 in either form, so it saves
                // nothing and is not used.
                if (count == 2 && charno == 1) return 0;
                return charno;
            }
            else
            {
                count = newcount;
                charno++;
            }
        }
    }

    /**
     * Counts how many ids in a row from offset, within count, have the same char at index as the
     * first one. Nulls and ids that are too short end the run, and a null or too-short first id
     * gives 0.
     */
    private static int countIdsWithCommonCharAt(String[] strings, int offset, int count, int index)
    {
        String string0 = strings[offset];
        if (string0 == null) return 0;

        if (index >= string0.length()) return 0;

        int c = string0.charAt(index);
        for(int i=offset+1, i2=offset+count; i<i2; i++)
        {
            String string = strings[i];
            if (string == null || index >= string.length() || string.charAt(index) != c) return i - offset;
        }
        return count;
    }

    public static boolean isPacked(String id)
    {
        Arguments.require.notNullAndNotEmpty(id);

        char c = id.charAt(0);
        // Packed strings start with '$' or '@'. A leading '#' never expands, since it has no
        // prefix.
        return c == '$' || c == '@';
    }

    public static boolean isPacked(@Nullable CharSequence id)
    {
        if (id == null) return false;
        // Only Strings can be packed, so an IdSequence or QualifierSetId is reported as not
        // packed.
        if (id.getClass() != String.class) return false;
        if (id.isEmpty()) throw new IllegalArgumentException("id.length() == 0");

        char c = id.charAt(0);
        return c == '$' || c == '@';
    }
}
