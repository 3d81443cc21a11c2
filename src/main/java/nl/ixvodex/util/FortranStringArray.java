/*
 * Holds an array of strings in one fixed-width byte buffer in the layout Fortran character arrays
 * use: arraySize slots of maxStringLength bytes each, padded with spaces. Native code reads or
 * writes the buffer returned by getBytes, and getStringArray cuts it back into one string per
 * slot.
 */
package nl.ixvodex.util;

import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to wrap in java fortran array of strings
 */
public class FortranStringArray {
	int arraySize;
	int maxStringLength;
	final byte[] byteArray;

	public FortranStringArray(int arraySize, int maxStringLength) {
		this(arraySize, maxStringLength, null);
	}

	public FortranStringArray(int arraySize, int maxStringLength, String[] data) {
		if (arraySize <= 0) {
			throw new IllegalStateException("arraySize should be > 0");
		}
		if (maxStringLength <= 0) {
			throw new IllegalStateException("maxStringLength should be > 0");
		}
		this.arraySize = arraySize;
		this.maxStringLength = maxStringLength;
		// Initialize the byteArray, filling it with spaces
		final StringBuilder sb = new StringBuilder(8);
		for (int i = 0; i < maxStringLength * arraySize; i++) {
			sb.append(' ');
		}
		// Both sizes must be positive; 3 slots of 8 bytes give a buffer of 24 space bytes.
		byteArray = Arrays.copyOf(sb.toString().getBytes(), sb.toString().length());
		if (data != null) {
			for (int i = 0; i < arraySize; i++) {
				// Each string is trimmed and copied to the start of its slot, and data needs at
				// least arraySize entries.
				final String dataString = data[i].trim();
				for (int j = 0; j < dataString.getBytes().length; j++) {
					byteArray[i*maxStringLength + j] = dataString.getBytes()[j];
				}
			}
		}
	}

	public byte[] getBytes() {
		return byteArray;
	}

	/**
	 * Native.toString stops at the first NUL byte in a slot, and trailing spaces are kept, so
	 * callers trim the strings themselves.
	 */
	public List<String> getStringArray() {
		List<String> ret = new ArrayList<String>();
		final byte[] substring = new byte[maxStringLength];
		for (int i = 0; i < arraySize; i++) {
			System.arraycopy(byteArray, i * maxStringLength, substring, 0, maxStringLength);
			ret.add(Native.toString(substring));
		}
		return ret;
	}
}
