package nl.ixvodex.fews.common.util;

import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

public class StringDeduplicator {
	public final static Clasz<StringDeduplicator> clasz = Clasz.get(StringDeduplicator[]::new);
	private ConcurrentExtendOnlyHashSet<String> internedStrings = new ConcurrentExtendOnlyHashSet<>();

	public int getInternedStringCount() {
		return internedStrings.size();
	}

	public long getInternedStringsMemorySize() {
		return internedStrings.getMemorySize();
	}

	/**
	 * Text stored as a sequence of number chunks and text chunks. Text chunks are interned, so
	 * equal pieces are shared between instances. "a007b12" is held as indices [-1, 7, -2, 12] with
	 * stringValues ["a00", "b"].
	 */
	public class DeduplicatedString implements Comparable<DeduplicatedString>, MemorySizeProvider {
		/**
		 * This holds the each string which is not a positive integer. The string instances
		 * are shared between texts : {@link StringDeduplicator.DeduplicatedString}
		 */
		private final String[] stringValues;
		/**
		 * This holds the texts as a sequence of indices. Each index can be either
		 * a positive integer, or it can be an index to a {@link #stringValues}
		 * variable. If the index is less than zero, it is a reference to a String value.
		 *
		 * The reference is a negative index following formula:
		 *
		 * (-1-stringIndex)
		 */
		private final int[] indices;
		private final int hashCode;

		public DeduplicatedString(String string) {
			ArrayList<String> stringValues = new ArrayList<>();
			ArrayList<Integer> indices = new ArrayList<>();
			splitPositiveNumbersAndTexts(string, (partialString, number) -> {
				if (partialString != null) {
					stringValues.add(internedStrings.intern(partialString));
				}
				indices.add(number);
			});
			// The arrays stay null only when the split delivered nothing. A non-null input always
			// gives at least one chunk, and "" gives a single empty text chunk.
			this.stringValues = stringValues.isEmpty() ? null : Clasz.strings.newArrayFrom(stringValues);
			this.indices = indices.isEmpty() ? null : IntArrayUtils.unbox(Clasz.get(Integer[]::new).newArrayFrom(indices));
			int hashCode = Arrays.hashCode(this.indices);
			hashCode = hashCode * 31 + Arrays.hashCode(this.stringValues);
			this.hashCode = hashCode;
		}

		public int indexOf(String string) {
			// TODO:use index
			for (int i = 0, l = stringValues.length; i < l; i++) {
				if (TextUtils.equals(stringValues[i], string)) {
					return i;
				}
			}
			return -1;
		}

		public String getStringValue(int index) {
			// If the index is less than zero, it is a reference to a String value.
			// The reference is a negative index following formula: (-1-stringIndex)
			try {
				// A non-negative index is the number itself, printed in decimal.
				return index < 0 ? stringValues[(-1 - index)] : Integer.toString(index);
			} catch (Exception e) {
				throw new RuntimeException((stringValues == null ? 0 : TextUtils.join(stringValues, ",")) + " at " + index, e);
			}
		}

		@Override public String toString() {
			return getText();
		}

		public String getText() {
			StringBuilder builder = new StringBuilder();
			for (int i = 0, l = indices.length; i < l; i++) {
				builder.append(getStringValue(indices[i]));
			}
			return builder.toString();
		}

		@Override public int hashCode() {
			return hashCode;
		}

		/**
		 * Appends the characters of the chunks from startIndexInt onward until the text reaches
		 * length. Returns a shorter text when the chunks run out.
		 */
		private String addCharsToFixedLength(String string, int[] indices, int startIndexInt, int length) {
			StringBuilder builder = new StringBuilder(string);
			for (int i = startIndexInt, l = indices.length; i < l; i++) {
				final String stringValue = getStringValue(indices[i]);
				for (int j = 0, l2 = stringValue.length(); j < l2; j++) {
					builder.append(stringValue.charAt(j));
					if (builder.length() == length) {
						return builder.toString();
					}
				}
			}
			return builder.toString();
		}

		/**
		 * Compares chunk by chunk, padding the shorter chunk with the characters that follow it so
		 * both sides have equal length. "ab12" against "abc" compares "ab1" with "abc", not "ab"
		 * with "abc". A null other sorts after this.
		 */
		@Override public int compareTo(DeduplicatedString other) {
			if (other == null) {
				return -1;
			}
			// This reference check also covers both indices being null.
			if (indices == other.indices) {
				return 0;
			}
			if (indices == null) {
				return -1;
			}
			if (other.indices == null) {
				return 1;
			}
			final int indexCount = indices.length;
			final int otherIndexCount = other.indices.length;
			final int compareDepth = Math.min(otherIndexCount, indexCount);
			// TODO:cache compare results
			// FIXME:deduplicate and swap if necessary
			for (int i = 0; i < compareDepth; i++) {
				final int currentIndex = indices[i];
				final int otherIndex = other.indices[i];
				String currentString = getStringValue(currentIndex);
				String otherString = other.getStringValue(otherIndex);
				int currentStringLength = currentString.length();
				int otherStringLength = otherString.length();
				if (currentStringLength < otherStringLength) {
					currentString = addCharsToFixedLength(currentString, indices, i + 1, otherStringLength);
				} else if (otherStringLength < currentStringLength) {
					otherString = other.addCharsToFixedLength(otherString, other.indices, i + 1, currentStringLength);
				}

				final int compareResult = currentString.compareTo(otherString);
				if (compareResult != 0) {
					return compareResult;
				}
			}
			// All compared chunks are equal, so the one with fewer chunks sorts first.
			if (indexCount < otherIndexCount) {
				return -1;
			} else if (indexCount > otherIndexCount) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			DeduplicatedString that = (DeduplicatedString)o;
			return hashCode == that.hashCode && Arrays.equals(indices, that.indices) && Arrays.equals(stringValues, that.stringValues);
		}

		@Override public long getMemorySize() {
			return StringDeduplicator.clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(indices);
		}
	}

	/**
	 * Deliver string chunks to consumer. Text chunks are interned.
	 * Chunks can be:
	 * <br/> - positive number sequence
	 * <br/> - text sequence
	 * <br/>
	 * Each letter from given string will appear in a chunk only once.
	 *
	 * @param string   String to be split.
	 * @param consumer Consumer to deliver string chunks to.
	 */
	public void splitPositiveNumbersAndTexts(String string, BiConsumer<String, Integer, Error> consumer) {
		// Null delivers nothing. An empty string delivers one empty text chunk with index -1.
		if (string == null) return;

		int stringLength = string.length();
		if (stringLength == 0) {
			consumer.accept("", -1);
			return;
		}
		int currentStringChunkStart = -1;
		int currentStringChunkLength = 0;
		int currentNumberLength = 0;
		long currentNumber = 0;
		int currentStringIndex = 0;

		for (int i = 0; i < stringLength; i++) {
			char currentChar = string.charAt(i);
			// numbers with leading zeros are treated as string
			int valueOf = currentChar - '0';
			// A '0' only continues a number that has already started. Leading zeros stay in the
			// text chunk, so "a007" splits into "a00" and 7.
			boolean isPositiveNumber = 0 <= valueOf && valueOf <= 9 && (valueOf != 0 || currentNumberLength != 0);
			if (isPositiveNumber) {
				if (currentNumberLength == 0) {
					if (1 <= valueOf && valueOf <= 9) {
						if (currentStringChunkStart != -1) {
							final String substring = string.substring(currentStringChunkStart, currentStringChunkStart + currentStringChunkLength);
							// Text chunk indices run -1, -2, ... in order of appearance, matching
							// the positions the constructor gives them in stringValues.
							consumer.accept(substring.intern(), -1 - currentStringIndex++);
						}
						currentStringChunkStart = -1;
						currentNumberLength = 1;
						currentNumber = currentNumber * 10 + valueOf;
					}
				} else if (currentNumberLength == 9) {
					consumer.accept(null, (int)currentNumber);
					currentNumber = valueOf;
					if (valueOf == 0 && i < stringLength - 1) {
						// A zero cannot lead a number chunk, so it starts a text chunk.
						currentNumberLength = 0;
						currentStringChunkStart = i;
						currentStringChunkLength = 1;
						continue;
					}
					currentNumberLength = 1;
				} else {
					currentNumberLength++;
					currentNumber = currentNumber * 10 + valueOf;
				}
				// Flushes the number when the string ends on a digit, since no later text
				// character will emit it.
				if (i == stringLength - 1) {
					consumer.accept(null, (int)currentNumber);
				}
			} else {
				if (currentStringChunkStart == -1) {
					currentStringChunkStart = i;
					currentStringChunkLength = 1;
				} else {
					currentStringChunkLength++;
				}
				if (currentNumberLength != 0) {
					consumer.accept(null, (int)currentNumber);
					currentNumberLength = 0;
					currentNumber = 0;
				}
				if (i == stringLength - 1) {
					final String substring = string.substring(currentStringChunkStart, currentStringChunkStart + currentStringChunkLength);
					consumer.accept(substring.intern(), -1 - currentStringIndex++);
				}
			}
		}
	}

	public DeduplicatedString deduplicate(String string) {
		return string == null ? null : new DeduplicatedString(string);
	}
}
