/*
 * Represents strings as an ordered sequence of positive-number parts and text parts. The text
 * parts are interned in a set owned by the deduplicator, so equal fragments across many strings
 * share one String object. splitPositiveNumbersAndTexts cuts the input into these parts. A
 * DeduplicatedString keeps the text parts in stringValues and keeps an indices array in which a
 * value of zero or more is a number and a negative value -1-k points to stringValues[k]. toString
 * rebuilds the text from indices, and compareTo compares the rebuilt parts pair by pair.
 */
package nl.ixvodex.fews.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

public class StringDeduplicator
{
    public static final Clasz<StringDeduplicator> clasz = Clasz.get(StringDeduplicator.class);
    /**
     * This set is shared by every DeduplicatedString created from this deduplicator and only
     * grows, so the count and memory size reported above never shrink.
     */
    private ConcurrentExtendOnlyHashSet<String> internedStrings = new ConcurrentExtendOnlyHashSet<>(Clasz.strings);

    public int getInternedStringCount()
    {
        return internedStrings.size();
    }

    public long getInternedStringsMemorySize()
    {
        return internedStrings.getMemorySize();
    }

    /**
     * For example, "ab12c" gives stringValues ["ab","c"] and indices [-1,12,-2].
     */
    public class DeduplicatedString implements Comparable<DeduplicatedString>, MemorySizeProvider, CharSequence
    {
        private final String[] stringValues;
        private final int[] indices;
        private final int hashCode;

        public DeduplicatedString(String value)
        {
            List<String> stringValues = new ArrayList<>();
            List<Integer> indices = new ArrayList<>();

            splitPositiveNumbersAndTexts(value, (str, i) ->
            {
                if (str != null)
                {
                    stringValues.add(internedStrings.intern(str));
                }

                indices.add(i);
            });

            this.stringValues = stringValues.isEmpty() ? null : Clasz.strings.newArrayFrom(stringValues);
            this.indices = (indices.isEmpty() ? null : IntArrayUtils.unbox(Clasz.get(Integer.class).newArrayFrom(indices)));
            // The hash is computed once, because both arrays are final after construction.
            hashCode = Arrays.hashCode(this.indices) * 31 + Arrays.hashCode(this.stringValues);
        }

        /**
         * Returns a position in stringValues rather than in indices. It returns -1 when the value
         * is absent or when the string has no text parts.
         */
        public int indexOf(String value)
        {
            if (stringValues == null) return -1;
            for (int i = 0, length = stringValues.length; i < length; i++)
            {
                if (TextUtils.equals(stringValues[i], value)) return i;
            }
            return -1;
        }

        /**
         * A negative index k returns stringValues[-1-k], and any other index is formatted as its
         * decimal number. On failure the exception message lists the text parts and the index.
         */
        public String getStringValue(int index)
        {
            try
            {
                return index < 0 ? stringValues[-1 - index] : Integer.toString(index);
            }
            catch (Exception ex)
            {
                throw new RuntimeException((stringValues == null ? 0 : TextUtils.join(stringValues, ",")) +
                        " at " + index, ex);
            }
        }

        /**
         * Each call to length, charAt or subSequence rebuilds the whole text through toString, so
         * calling charAt in a loop costs a rebuild per character.
         */
        public int length()
        {
            return toString().length();
        }

        public char charAt(int i)
        {
            return toString().charAt(i);
        }

        public CharSequence subSequence(int i, int i1)
        {
            return toString().subSequence(i, i1);
        }

        public String toString()
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, indicesLength = indices.length; i < indicesLength; i++)
            {
                stringBuilder.append(getStringValue(indices[i]));
            }
            return stringBuilder.toString();
        }

        public int hashCode()
        {
            return hashCode;
        }

        /**
         * Appends characters from the parts that begin at indexOfIndices until the value reaches
         * the requested length. If the parts run out first, the value is returned shorter than
         * requested.
         */
        private String addCharsToFixedLength(String value, int[] indices, int indexOfIndices, int length)
        {
            //add chars from indices until the value has desired length
            StringBuilder stringBuilder = new StringBuilder(value);
            for (int i = indexOfIndices, indicesLength = indices.length; i < indicesLength; i++)
            {
                String s = getStringValue(indices[i]);
                for (int i1 = 0, sLength = s.length(); i1 < sLength; i1++)
                {
                    stringBuilder.append(s.charAt(i1));
                    if (stringBuilder.length() == length)
                    {
                        return stringBuilder.toString();
                    }
                }
            }
            return stringBuilder.toString();
        }

        public int compareTo(DeduplicatedString o)
        {
            //o is null -> return < 0
            if (o == null) return -1;

            // This is a reference comparison of the arrays, which is true when both are null.
            if (indices == o.indices) return 0;

            if (indices == null) return -1;
            if (o.indices == null) return 1;

            int indicesLength = indices.length;
            int oIndicesLength = o.indices.length;

            int minIndicesLength = Math.min(oIndicesLength, indicesLength);
            for (int i = 0; i < minIndicesLength; i++)
            {
                int thisIndex = indices[i];
                int otherIndex = o.indices[i];
                String thisValue = getStringValue(thisIndex);
                String otherValue = o.getStringValue(otherIndex);

                int thisLength = thisValue.length();
                int otherLength = otherValue.length();

                // The shorter part is extended with the characters that follow it. For example,
                // "ab12" against "ab1c" compares "12" with "1c" at the second part and returns a
                // negative value, because '2' sorts before 'c'.
                if (thisLength < otherLength)
                {
                    thisValue = addCharsToFixedLength(thisValue, indices, i + 1, otherLength);
                }
                else if (otherLength < thisLength)
                {
                    otherValue = o.addCharsToFixedLength(otherValue, o.indices, i + 1, thisLength);
                }

                int stringValueCompareValue = thisValue.compareTo(otherValue);
                if (stringValueCompareValue != 0) return stringValueCompareValue;
            }

            // When all shared parts are equal, the string with fewer parts sorts first.
            if (indicesLength < oIndicesLength)
            {
                return -1;
            }
            else if (indicesLength > oIndicesLength)
            {
                return 1;
            }

            return 0;
        }

        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }

            DeduplicatedString that = (DeduplicatedString) obj;
            // The cached hash is checked first as a quick rejection before the arrays are
            // compared.
            if (hashCode != that.hashCode)
            {
                return false;
            }

            return Arrays.equals(indices, that.indices) && Arrays.equals(stringValues, that.stringValues);
        }

        @Override
        public long getMemorySize()
        {
            // Adds the shallow size recorded by the outer class's Clasz to the size of the indices
            // array.
            return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(indices);
        }
    }

    /**
     * A digit 0 cannot start a number, so leading zeros stay in the text. For example, "a007"
     * gives text "a00" and then the number 7. An empty string gives one empty text part, and null
     * gives no parts at all.
     */
    public void splitPositiveNumbersAndTexts(String value, BiConsumer<String, Integer, Error> consumer)
    {
        if (value == null) return;
        int length = value.length();
        if (length == 0)
        {
            consumer.accept("", -1);
            return;
        }

        int textLength = 0;
        int digitLength = 0;
        long n = 0;
        int textPartPointer = 0;
        int textPartStart = -1;

        for (int i = 0; i < length; i++)
        {
            int d = value.charAt(i) - '0';
            // A zero is counted as a digit only when it continues a number that has already
            // started.
            if (0 <= d && d <= 9 && (d != 0 || digitLength != 0))
            { // digit
                if (digitLength == 0)
                {
                    if (1 <= d && d <= 9)
                    {
                        // Flush previous plain text
                        if (textPartStart != -1)
                        {
                            // Every text part gets the next pointer value, so a repeated fragment
                            // in the same string is stored twice in stringValues, but as the same
                            // interned object.
                            consumer.accept(value.substring(textPartStart, textPartStart + textLength).intern(), -1 - (textPartPointer++));
                        }

                        textPartStart = -1;
                        digitLength = 1;
                        n = n * 10 + d;
                    }
                }
                else if (digitLength == 9)
                { // Integer overflow
                    consumer.accept(null, (int) n);
                    n = d;
                    if (d == 0 && i < length - 1)
                    {
                        // A zero cannot lead a number, so it starts a text run.
                        digitLength = 0;
                        textPartStart = i;
                        textLength = 1;
                        continue;
                    }
                    digitLength = 1;
                }
                else
                {
                    digitLength++;
                    n = n * 10 + d;
                }

                // last digit
                if (i == length - 1)
                {
                    consumer.accept(null, (int) n);
                }
            }
            else
            { // non-digit
                // Start or extend plain text
                if (textPartStart == -1)
                {
                    textPartStart = i;
                    textLength = 1;
                }
                else
                {
                    textLength++;
                }

                // Flush previous digit
                if (digitLength != 0)
                {
                    // The pending number is emitted before any text, because the text run that has
                    // just started is emitted only later, which keeps the parts in order.
                    consumer.accept(null, (int) n);
                    digitLength = 0;
                    n = 0;
                }

                // last character
                if (i == length - 1)
                {
                    consumer.accept(value.substring(textPartStart, textPartStart + textLength).intern(), -1 - (textPartPointer++));
                }
            }
        }
    }

    /**
     * A null input returns null instead of an empty DeduplicatedString.
     */
    public DeduplicatedString deduplicate(String value)
    {
        if (value == null) return null;

        return new DeduplicatedString(value);
    }
}
