/*
 * Exposes a NEFIS native library to Java as static methods, each forwarding its arguments to one
 * bound routine and returning its int result. Class initialization runs in two steps: the first
 * static block picks the platform's symbol style and string-length mode, then the second binds
 * every routine through SelectFortranName using those settings, so the blocks must keep their
 * order. Descriptors are int arrays the caller allocates and passes to the open call and to later
 * calls; definition and data descriptors travel together into the element and free-dimension
 * calls. Text outputs come back through StringBuffers whose capacity the wrappers raise first.
 */
package nl.ixvodex.lib.nefis;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

public class NefisLib {
	/**
	 * Two symbol styles understood by SelectFortranName; after the first static block
	 * FORTRAN_NAMES holds one of them and STR_LEN_PASS the matching mode handed to every binding.
	 */
	private static final int FTN_ALL_UPPERCASE = 1;
	private static final int FTN_LOWERCASE_UNDERSCORE = 2;
	private static int FORTRAN_NAMES, STR_LEN_PASS;

	static {
		// Windows uses uppercase symbols with mode 1; every other platform uses
		// lowercase-with-underscore symbols with mode 2.
		if (SystemUtils.IS_MS_WINDOWS) {
			// Load the Fortran run-time library before the NEFIS functions are bound.
			SystemUtils.loadLibrary(new File(App.getBinDir(), "Dforrt.dll"));
			STR_LEN_PASS = 1;
			FORTRAN_NAMES = FTN_ALL_UPPERCASE;
		} else {
			STR_LEN_PASS = 2;
			FORTRAN_NAMES = FTN_LOWERCASE_UNDERSCORE;
		}
	}

	/**
	 * Bare library name rather than a path under the bin directory; it is handed unchanged to
	 * every NativeFunction below.
	 */
	private static final File NEFIS_LIB_FILE = new File("nefis");
	/**
	 * Passed as the third constructor argument of every binding.
	 */
	private static final int BY_REF = 1;
	public static final int DESCRIPTOR_LENGTH = 2993;
	public static final int[] DEFAULT_SEQUENCE = { 1, 2, 3, 4, 5 };

	public static NativeFunction dllOpenDataFile;
	private static NativeFunction dllFlushAndCloseDataFile;
	private static NativeFunction dllCloseDataFile;
	private static NativeFunction dllFlushDataFile;
	private static NativeFunction dllGetHeaderDataFile;
	private static NativeFunction dllGetFirstGroupName, dllGetNextGroupName;
	private static NativeFunction dllOpenDefinitionFile;
	private static NativeFunction dllFlushAndCloseDefinitionFile;

	private static NativeFunction dllCloseDefinitionFile;
	private static NativeFunction dllFlushDefinitionFile;
	private static NativeFunction dllGetHeaderDefinitionFile;
	private static NativeFunction dllGetElementNames;
	private static NativeFunction dllGetNumericElements, dllPutNumericElements;
	private static NativeFunction dllGetStringElements, dllPutStringElements;
	private static NativeFunction dllGetNefisGroupDefName;
	private static NativeFunction dllGetCountInFreeDimension;
	private static NativeFunction dllGetFirstIntegerAttrib, dllGetNextIntegerAttrib;
	private static NativeFunction dllGetFirstRealAttrib, dllGetNextRealAttrib;
	private static NativeFunction dllGetFirstStringAttrib, dllGetNextStringAttrib;

	private static NativeFunction dllGetGroupDefinition;
	private static NativeFunction dllGetElementDefinition;

	private NefisLib() {}

	/**
	 * Turns a routine name into the symbol for the current style. Uppercase style just uppercases
	 * it: OPNDAT stays OPNDAT. Otherwise a leading '-' is dropped, everything from the first '@'
	 * on is cut, the rest is lowercased and '_' appended: OPNDAT becomes opndat_, and -Abc@8
	 * becomes abc_. An unrecognized style falls through to the lowercase rule.
	 */
	private static String SelectFortranName(String name) {
		switch (FORTRAN_NAMES) {
		case FTN_ALL_UPPERCASE:
			return name.toUpperCase();
		case FTN_LOWERCASE_UNDERSCORE:
		default: {
			int begin = 0;
			int end = name.indexOf("@");
			// A non-empty name is required, since charAt(0) throws on an empty one.
			if (name.charAt(begin) == '-')
				begin++;
			// Without an '@' the whole remaining name is kept.
			if (end < 0)
				end = name.length();
			return name.substring(begin, end).toLowerCase() + "_";
		}
		}
	}

	static {
		// Runs after the first static block because Java executes static initializers in source
		// order; placed above it, every routine would be bound with FORTRAN_NAMES and STR_LEN_PASS
		// still 0, and SelectFortranName would take its default lowercase branch.
		dllOpenDataFile        = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("OPNDAT"), BY_REF, STR_LEN_PASS);
		dllFlushAndCloseDataFile = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("CLSDAT"), BY_REF, STR_LEN_PASS);
		dllCloseDataFile       = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("CLDTNF"), BY_REF, STR_LEN_PASS);
		dllFlushDataFile       = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("FLSDAT"), BY_REF, STR_LEN_PASS);
		dllGetHeaderDataFile   = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("GETHDT"), BY_REF, STR_LEN_PASS);
		dllGetFirstGroupName   = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQFST"), BY_REF, STR_LEN_PASS);
		dllGetNextGroupName    = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQNXT"), BY_REF, STR_LEN_PASS);
		dllOpenDefinitionFile  = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("OPNDEF"), BY_REF, STR_LEN_PASS);
		dllFlushAndCloseDefinitionFile  = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("CLSDEF"), BY_REF, STR_LEN_PASS);
		dllCloseDefinitionFile = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("CLDFNF"), BY_REF, STR_LEN_PASS);
		dllFlushDefinitionFile = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("FLSDEF"), BY_REF, STR_LEN_PASS);
		dllGetHeaderDefinitionFile = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("GETHDF"), BY_REF, STR_LEN_PASS);
		dllGetElementNames     = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQCEL"), BY_REF, STR_LEN_PASS);
		dllGetNumericElements  = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("GETELT"), BY_REF, STR_LEN_PASS);
		dllPutNumericElements  = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("PUTELT"), BY_REF, STR_LEN_PASS);
		dllGetStringElements   = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("GETELS"), BY_REF, STR_LEN_PASS);
		dllPutStringElements   = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("PUTELS"), BY_REF, STR_LEN_PASS);
		dllGetNefisGroupDefName = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQDAT"), BY_REF, STR_LEN_PASS);
		dllGetCountInFreeDimension = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQMXI"), BY_REF, STR_LEN_PASS);
		dllGetFirstIntegerAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQFIA"), BY_REF, STR_LEN_PASS);
		dllGetNextIntegerAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQNIA"), BY_REF, STR_LEN_PASS);
		dllGetFirstRealAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQFRA"), BY_REF, STR_LEN_PASS);
		dllGetNextRealAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQNRA"), BY_REF, STR_LEN_PASS);
		dllGetFirstStringAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQFSA"), BY_REF, STR_LEN_PASS);
		dllGetNextStringAttrib = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQNSA"), BY_REF, STR_LEN_PASS);
		dllGetGroupDefinition = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQGRP"), BY_REF, STR_LEN_PASS);
		dllGetElementDefinition = new NativeFunction(NEFIS_LIB_FILE, SelectFortranName("INQELM"), BY_REF, STR_LEN_PASS);
	}

	/**
	 * A null coding string is replaced with an empty buffer, and its capacity is raised to at
	 * least 1, before the descriptor array, path and buffer are passed on; the native result is
	 * returned unchanged.
	 */
	public static int openDataFile(int[] aDataFileDescriptor, String aPath, StringBuffer aCodingString) {
		if (aCodingString == null)
			aCodingString = new StringBuffer();
		aCodingString.ensureCapacity(1);
		return dllOpenDataFile.invokeInt(aDataFileDescriptor, aPath, aCodingString);
	}

	public static int flushAndCloseDataFile(int[] aDataFileDescriptor) {
		return dllFlushAndCloseDataFile.invokeInt(aDataFileDescriptor);
	}

	public static int closeDataFile(int[] aDataFileDescriptor) {
		return dllCloseDataFile.invokeInt(aDataFileDescriptor);
	}

	public static int flushDataFile(int[] aDataFileDescriptor) {
		return dllFlushDataFile.invokeInt(aDataFileDescriptor);
	}

	/**
	 * The header buffer's capacity is raised to at least 60 before the call, so the caller must
	 * pass a non-null buffer.
	 */
	public static int getHeaderDataFile(int[] aDataFileDescriptor, StringBuffer aStringBuffer) {
		aStringBuffer.ensureCapacity(60);
		return dllGetHeaderDataFile.invokeInt(aDataFileDescriptor, aStringBuffer);
	}

	/**
	 * Only aName is enlarged, to at least 16; aGroupDefinitionName goes through as given.
	 * getNextGroupName repeats the same preparation.
	 */
	public static int getFirstGroupName(int[] aDataFileDescriptor, StringBuffer aName, StringBuffer aGroupDefinitionName) {
		aName.ensureCapacity(16);
		return dllGetFirstGroupName.invokeInt(aDataFileDescriptor, aName, aGroupDefinitionName);
	}

	public static int getNextGroupName(int[] aDataFileDescriptor, StringBuffer aName, StringBuffer aGroupDefinitionName) {
		aName.ensureCapacity(16);
		return dllGetNextGroupName.invokeInt(aDataFileDescriptor, aName, aGroupDefinitionName);
	}

	/**
	 * Same null handling and capacity step as openDataFile, applied to the definition-file
	 * routine.
	 */
	public static int openDefinitionFile(int[] aDefinitionFileDescriptor, String aPath, StringBuffer aCodingString) {
		if (aCodingString == null)
			aCodingString = new StringBuffer();
		aCodingString.ensureCapacity(1);
		return dllOpenDefinitionFile.invokeInt(aDefinitionFileDescriptor, aPath, aCodingString);
	}

	public static int flushAndCloseDefinitionFile(int[] aDataFileDescriptor) {
		return dllFlushAndCloseDefinitionFile.invokeInt(aDataFileDescriptor);
	}

	public static int closeDefinitionFile(int[] aDataFileDescriptor) {
		return dllCloseDefinitionFile.invokeInt(aDataFileDescriptor);
	}

	public static int flushDefinitionFile(int[] aDefinitionFileDescriptor) {
		return dllFlushDefinitionFile.invokeInt(aDefinitionFileDescriptor);
	}

	public static int getHeaderDefinitionFile(int[] definitionFileDescriptor, StringBuffer aStringBuffer) {
		aStringBuffer.ensureCapacity(60);
		return dllGetHeaderDefinitionFile.invokeInt(definitionFileDescriptor, aStringBuffer);
	}

	/**
	 * aNamesArray must hold at least one non-null buffer; only the first is enlarged, to 16,
	 * before the whole array is passed.
	 */
	private static int getElementNames(int[] aDefinitionFileDescriptor, String aCellName, int[] aCount, StringBuffer[] aNamesArray) {
		aNamesArray[0].ensureCapacity(16);
		return dllGetElementNames.invokeInt(aDefinitionFileDescriptor, aCellName, aCount, aNamesArray);
	}

	/**
	 * aBufferSize is boxed into an Integer so it travels with the other object arguments of
	 * invokeInt; aBuffer is passed as the caller's object, as given.
	 */
	public static int getNumericElements(int[] aDefinitionFileDescriptor, int[] aDataFileDescriptor, String aGroupName, String anElementName, int[] aLpRangesArray, int[] aSequenceArray, int aBufferSize, Object aBuffer) {
		return dllGetNumericElements.invokeInt(aDefinitionFileDescriptor, aDataFileDescriptor, aGroupName, anElementName, aLpRangesArray, aSequenceArray, new Integer(aBufferSize), aBuffer);
	}

	/**
	 * Unlike getNumericElements, no buffer size is passed, only the buffer itself.
	 */
	public static int putNumericElements(int[] aDefinitionFileDescriptor, int[] aDataFileDescriptor, String aGroupName, String anElementName, int[] aLpRangesArray, int[] aSequenceArray, Object aBuffer) {
		return dllPutNumericElements.invokeInt(aDefinitionFileDescriptor, aDataFileDescriptor, aGroupName, anElementName, aLpRangesArray, aSequenceArray, aBuffer);
	}

	/**
	 * Same argument order as getNumericElements, with the buffer an array of StringBuffers passed
	 * without any capacity change.
	 */
	public static int getStringElements(int[] aDefinitionFileDescriptor, int[] aDataFileDescriptor, String aGroupName, String anElementName, int[] aLpRangesArray, int[] sequenceArray, int aBufferSize, StringBuffer[] aBuffer) {
		return dllGetStringElements.invokeInt(aDefinitionFileDescriptor, aDataFileDescriptor, aGroupName, anElementName, aLpRangesArray, sequenceArray, new Integer(aBufferSize), aBuffer);
	}

	public static int putStringElements(int[] aDefinitionFileDescriptor, int[] aDataFileDescriptor, String aGroupName, String anElementName, int[] aLpRangesArray, int[] aSequenceArray, Object aBuffer) {
		return dllPutStringElements.invokeInt(aDefinitionFileDescriptor, aDataFileDescriptor, aGroupName, anElementName, aLpRangesArray, aSequenceArray, aBuffer);
	}

	public static int getNefisGroupDefName(int[] aDataFileDescriptor, String aGroupName, String aNefisTableDefName) {
		return dllGetNefisGroupDefName.invokeInt(aDataFileDescriptor, aGroupName, aNefisTableDefName);
	}

	public static int getCountInFreeDimension(int[] aDefinitionFileDescriptor, int[] aDataFileDescriptor, String GroupName, int[] aCount) {
		return dllGetCountInFreeDimension.invokeInt(aDefinitionFileDescriptor, aDataFileDescriptor, GroupName, aCount);
	}

	public static int getFirstIntegerAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, int[] aValue) {
		return dllGetFirstIntegerAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	public static int getNextIntegerAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, int[] aValue) {
		return dllGetNextIntegerAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	public static int getFirstRealAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, float[] aValue) {
		return dllGetFirstRealAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	public static int getNextRealAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, float[] aValue) {
		return dllGetNextRealAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	/**
	 * The value buffer is raised to at least 16 before the call; the integer and real variants
	 * pass their value arrays untouched.
	 */
	public static int getFirstStringAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, StringBuffer aValue) {
		aValue.ensureCapacity(16);
		return dllGetFirstStringAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	public static int getNextStringAttrib(int[] aDataFileDescriptor, String aGroupName, String aAttributeName, StringBuffer aValue) {
		aValue.ensureCapacity(16);
		return dllGetNextStringAttrib.invokeInt(aDataFileDescriptor, aGroupName, aAttributeName, aValue);
	}

	public static int getGroupDefinition(int[] aDefinitionFileDesciptor, String aGroupDefinition, String aCellName, int[] aDimensionCount, int[] aCountsArray, int[] aDimensionSequenceArray) {
		return dllGetGroupDefinition.invokeInt(aDefinitionFileDesciptor, aGroupDefinition, aCellName, aDimensionCount, aCountsArray, aDimensionSequenceArray);
	}

	public static int getElementDefinition(int[] aDefinitionFileDescriptor, String aName, StringBuffer anElementType, int[] aSize, StringBuffer aQuantity, StringBuffer aUnit, StringBuffer aDescription,
			int[] aDimensionCount, int[] aCountsArray) {
		// prepare variables
		anElementType.ensureCapacity(16);
		aQuantity.ensureCapacity(16);
		aUnit.ensureCapacity(16);
		aDescription.ensureCapacity(64);
		// The four text buffers are enlarged first (16, 16, 16 and 64); aSize, aDimensionCount and
		// aCountsArray go through as the caller allocated them, and getElementSize reads the
		// dimension count and counts from such arrays after the call.
		return dllGetElementDefinition.invokeInt(aDefinitionFileDescriptor, aName, anElementType, aSize, aQuantity, aUnit, aDescription, aDimensionCount, aCountsArray);
	}

	/**
	 * Returns a new 15-element array with every entry 1, so each caller gets its own copy to
	 * change.
	 */
	public static int[] newCellSelector() {
		int[] ret = new int[15];
		Arrays.fill(ret, 1);
		return ret;
	}

	/**
	 * Element count as the product of the dimension counts reported by getElementDefinition,
	 * called with throwaway text buffers and size. Returns 0 when that call gives a non-zero error
	 * code, and 1 when it reports no dimensions.
	 */
	public static int getElementSize(int[] aDefinitionFileDescriptor, String aName) {
		int result = 0;
		int[] dimensionCount = new int[1];
		// Room for five dimension counts.
		int[] counts = new int[5];
		int[] size = new int[1];
		int err = getElementDefinition(aDefinitionFileDescriptor, aName, new StringBuffer(), size, new StringBuffer(), new StringBuffer(), new StringBuffer(), dimensionCount, counts);
		if (err == 0) {
			result = 1;
			// Multiplies counts up to dimensionCount, stopping early at a zero entry:
			// dimensionCount 3 with counts {4,5,2,0,0} gives 4*5*2 = 40, while {4,0,7,...} stops
			// after the first and gives 4.
			for (int i = 0; i < dimensionCount[0] && counts[i] != 0; i++)
				result = result * counts[i];
		}
		return result;
	}
}
