/*
 * Wraps a native DelftIO dataset library through JNA direct mapping. The static block registers
 * the library on Windows and reads the maximum name lengths, and each instance then opens one
 * dataset file by path and keeps the integer handle the library returns. Location and parameter
 * names are fetched once into fixed-width Fortran string buffers and cached, and the counts come
 * from those caches when present, otherwise from the library. Read and write calls pass the handle
 * by reference together with counts, and index arrays are shifted between Java's 0-based and
 * Fortran's 1-based numbering.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

/**
 * JNA wrapper for DelftIO.dll
 */
public class DelftIOLib {
	/**
	 * Naming conventions for Fortran procedure symbols; FORTRAN_NAMES picks the one
	 * selectFortranName applies.
	 */
	private static final int FTN_ALL_UPPERCASE = 1;
	private static final int FTN_LOWERCASE_UNDERSCORE = 2;
	private static final int FORTRAN_NAMES = FTN_ALL_UPPERCASE;
	/**
	 * With FTN_ALL_UPPERCASE selected the signature is just upper-cased; the other branch drops a
	 * leading '-' and everything from '@', lower-cases the rest and appends an underscore, so
	 * "-readfile@8" becomes "readfile_".
	 */
	private static String selectFortranName(final String fortranProcedureSignature) {
		
		switch (FORTRAN_NAMES) {
			case FTN_ALL_UPPERCASE:
				return fortranProcedureSignature.toUpperCase();
			case FTN_LOWERCASE_UNDERSCORE:
			default:
				int start = 0;
				int end = fortranProcedureSignature.indexOf("@");
				if  (fortranProcedureSignature.charAt(start) == '-') start = 1;
				if  (end < 0) end = fortranProcedureSignature.length();
				return fortranProcedureSignature.substring(start, end).toLowerCase() + "_";
		}
	}


	/**
	 * Get maximum length of the location names array
	 *
	 * @return  Maximum length of the location names string
	 */
	public static native int        DIOFGETMAXLOCLEN();
	/**
	 * These methods are bound by Native.register in the static block, so their names must match
	 * the library's exported symbols exactly; the handle and counts are wrapped in IntByReference
	 * because Fortran takes arguments by reference.
	 */
	public static native int        DIOFGETMAXPARLEN();
	public static native int        DIOFGETMAXDESCRLEN();
	public static native int        DIOFINITBYFILE(byte[] fileName, int fileNameLength);
	public static native int        DIOFPLTGETDATASET(byte[] fileName, int fileNameLength);
	public static native int        DIOFPLTCLOSE(IntByReference handle);
	public static native int        DIOFPLTGETNLOCS(IntByReference handle);
	public static native int        DIOFPLTGETNPARS(IntByReference handle);
	public static native int        DIOFPLTGETNTIMES(IntByReference handle);
	/**
	 * Name buffers passed here hold count times maximum length bytes, and the library fills each
	 * fixed-width slot.
	 */
	public static native int        DIOFPLTGETPARS(IntByReference handle,IntByReference nParsR, byte[] pars, int parStringLen);
	public static native int        DIOFPLTGETTIMES(IntByReference handle, IntByReference nTimes, double[] julians);
	public static native int        DIOFPLTGETLOCS(IntByReference handle, IntByReference nLocsR, byte[] locs, int locStringLen);
	public static native int        DIOFPLTGETNEXTFLOATS(IntByReference handle, IntByReference nPar, IntByReference nLocs, double[] julian, float[] values);
	public static native int        DIOFPLTPUTFLOATS(IntByReference handle, double[] juldate, IntByReference nParR, IntByReference nLocR, float[] values);
	public static native int        DIOFPLTPUTNEXTFLOATS(IntByReference handle, IntByReference nParR, IntByReference nLocR, float[] values);
	/**
	 * The three index arrays must already be 1-based when they reach this call.
	 */
	public static native int    DIOFPLTGETSELECTIONFLOATS(IntByReference plthandle, IntByReference nLocsR, int[] locsIndex,IntByReference nParsR, int[] parsIndex, IntByReference nTimesR, int[] timesIndex, float[] values);
	public static native int    DIOFGETLASTERRORMSG(byte[] lastErrorMsg, int lastErrorMsgLength);


	



	/**
	 * Caches filled by getLocNames and getParNames; once set, getNLocs and getNPars return their
	 * lengths without asking the library. putFloats resets times to null.
	 */
	private String[] locNames = null;
	private String[] parNames = null;
	private long[] times = null;

	public static final int BUILD = 1;
	public static final String VERSION = "1.0";
	/**
	 * Byte widths of one location name, parameter name and description, read in the static block
	 * and used to size the name buffers.
	 */
	public static final int MAXLOCLEN;
	public static final int MAXPARLEN;
	public static final int MAXDESCLEN;

	/**
	 * Dataset handle from the library; 0 means not opened or already closed.
	 */
	private int handle;
	private final File file;

	/**
	 * Initializes the library from a file path given as bytes plus its character count; the return
	 * code is not checked.
	 */
	public static void init(final File fileName) {
		DelftIOLib.DIOFINITBYFILE(Native.toByteArray(fileName.getPath()), fileName.getPath().length());
	}

	/**
	 * A missing file fails with FileNotFoundException before any native call, and a zero handle
	 * from the library becomes an IOException carrying the library's last error message.
	 */
	public DelftIOLib(File file) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.file = file;
		handle = DelftIOLib.DIOFPLTGETDATASET(Native.toByteArray(file.getPath()), file.getPath().length());
		if (handle == 0) {
			throw new IOException("Can not open\n" + this.file + '\n' + DelftIOLib.getLastErrorMesssage());
		}
	}

	/**
	 * After this isOpen returns false, and finalize no longer closes the handle a second time.
	 */
	public void close() throws IOException {
		DelftIOLib.DIOFPLTCLOSE(new IntByReference(handle));
		handle = 0;
	}

	/**
	 * One value is returned for every location, parameter and time combination, so 2 locations, 3
	 * parameters and 4 times give 24 floats. The caller's arrays are shifted in place and shifted
	 * back before the return code is checked, so they are 0-based again even when an IOException
	 * is thrown. A non-negative return code is treated as failure, as in the other read calls.
	 */
	public float[] getSelectionFloats(int[] locsIndex, int[] parsIndex, int[] timesIndex) throws IOException {
		// Fortran indexes array staring with 1 so need to add 1 to every member of the array
		IntArrayUtils.increment(locsIndex, 1);
		IntArrayUtils.increment(parsIndex, 1);
		IntArrayUtils.increment(timesIndex, 1);
		final float[] values = new float[locsIndex.length * parsIndex.length * timesIndex.length];
		int code = DelftIOLib.DIOFPLTGETSELECTIONFLOATS(new IntByReference(handle), new IntByReference(locsIndex.length),
				locsIndex, new IntByReference(parsIndex.length), parsIndex, new IntByReference(timesIndex.length), timesIndex, values);
		// Decrement indexes back
		IntArrayUtils.increment(locsIndex, -1);
		IntArrayUtils.increment(parsIndex, -1);
		IntArrayUtils.increment(timesIndex, -1);
		if (code >= 0) {
			throw new IOException(getLastErrorMesssage());
		}

		return values;
	}

	public int getHandle() {
		return handle;
	}

	public boolean isOpen() {
		return handle != 0;
	}

	/**
	 * Returns Julian day numbers for every time step, and an empty array rather than null when
	 * there are none; each getNTimes call here may query the library again.
	 */
	public double[] getJulians() throws IOException {
		if (getNTimes() == 0) return Clasz.doubles.emptyArray();
		final double[] julian = new double[getNTimes()];
		int code = DelftIOLib.DIOFPLTGETTIMES(new IntByReference(handle), new IntByReference(getNTimes()), julian);
		if (code >= 0) {
			throw new IOException(getLastErrorMesssage());
		}
		return julian;
	}

	/**
	 * Ids are the positions of the locations, and the result is null when there are no locations.
	 */
	public int[] getLocIntIds() throws IOException {
		return getNLocs() == 0 ? null : IntArrayUtils.create(0, getNLocs() - 1);
	}

	/**
	 * The buffer holds getNLocs times MAXLOCLEN space bytes; the library writes each name into its
	 * slot, and the slots are then split back and trimmed. Storing the result in locNames makes
	 * getNLocs return the cached length afterwards.
	 */
	public String[] getLocNames() throws IOException {
		if (locNames != null) return locNames;
		final IntByReference nLocs = new IntByReference(getNLocs());
		// This is the FortranStringArray from nl.ixvodex.util, not the class in this package.
		final nl.ixvodex.util.FortranStringArray fortranStringArray = new nl.ixvodex.util.FortranStringArray(getNLocs(), MAXLOCLEN);
		int code = DelftIOLib.DIOFPLTGETLOCS(new IntByReference(handle), nLocs, fortranStringArray.getBytes(), fortranStringArray.getBytes().length);
		if (code >= 0) {
			throw new IOException(getLastErrorMesssage());
		}
		locNames = fortranStringArray.getStringArray().toArray(new String[getNLocs()]);
		// Remove all leading and trailing blank spaces
		for (int i =0; i<locNames.length; i++) {
			if (locNames[i]!=null) {
				locNames[i] = locNames[i].trim();
			}
		}

		return locNames;
	}

	public int getNLocs() throws IOException {
		if (locNames != null) return locNames.length;
		return DelftIOLib.DIOFPLTGETNLOCS(new IntByReference(handle));
	}

	public int getNPars() throws IOException {
		if (parNames != null) return parNames.length;
		return DelftIOLib.DIOFPLTGETNPARS(new IntByReference(handle));
	}

	public int getNTimes() throws IOException {
		if (times != null) return times.length;
		return DelftIOLib.DIOFPLTGETNTIMES(new IntByReference(handle));
	}

	public int[] getParIntIds() throws IOException {
		return getNPars() == 0 ? null : IntArrayUtils.create(0, getNPars() - 1);
	}

	/**
	 * Works like getLocNames, but returns null when there are no parameters before a buffer is
	 * built, because FortranStringArray rejects a size of 0.
	 */
	public String[] getParNames() throws IOException {
		if (parNames != null) return parNames;
		if (getNPars() == 0) return null;
		final IntByReference nPars = new IntByReference(getNPars());
		final nl.ixvodex.util.FortranStringArray fortranStringArray = new nl.ixvodex.util.FortranStringArray(getNPars(), MAXPARLEN);
		int code = DelftIOLib.DIOFPLTGETPARS(new IntByReference(handle), nPars, fortranStringArray.getBytes(), fortranStringArray.getBytes().length);
		if (code >= 0) {
			throw new IOException(getLastErrorMesssage());
		}
		parNames = fortranStringArray.getStringArray().toArray(new String[getNPars()]);
		for (int i = 0; i < parNames.length; i++) {
			if (parNames[i] != null) {
				parNames[i] = parNames[i].trim();
			}
		}
		return parNames;
	}

	/**
	 * Write calls need one value per parameter and location pair; with 3 parameters and 5
	 * locations exactly 15 values are accepted, and anything else raises IllegalArgumentException.
	 */
	private void checkParLocValuesArgument(float[] values) throws IOException {
		if (values.length != getNPars() * getNLocs()) {
			throw new IllegalArgumentException("values array argument has to be NPars*NLocs long");
		}
	}

	/**
	 * The millisecond time is converted to a Julian day for the library. Clearing times makes
	 * getNTimes ask the library again, and the native return code is not checked.
	 */
	public void putFloats(float[] values, long time) throws IOException {
		checkParLocValuesArgument(values);
		final double[] julian = {DateUtils.toJulian(time)};
		times = null;
		DelftIOLib.DIOFPLTPUTFLOATS(new IntByReference(handle), julian, new IntByReference(getNPars()), new IntByReference(getNLocs()), values);
	}

	/**
	 * Writes the next time step without giving a time; which time it gets is left to the library.
	 */
	public void putNextFloats(float[] values) throws IOException {
		checkParLocValuesArgument(values);
		DelftIOLib.DIOFPLTPUTNEXTFLOATS(new IntByReference(handle), new IntByReference(getNPars()), new IntByReference(getNLocs()), values);
	}

	public String[] getSelectionLocNames(final int[] locIndices) throws IOException {
		return select(getLocNames(), locIndices);
	}

	public String[] getSelectionParNames(final int[] parIndices) throws IOException {
		return select(getParNames(), parIndices);
	}

	/**
	 * Picks values by position: {"a","b","c"} with indices {2,0} gives {"c","a"}. Null arguments
	 * are rejected by Arguments, and an out-of-range index throws ArrayIndexOutOfBoundsException.
	 */
	private static <T> T[] select(T[] values, int[] indices) {
		Arguments.require.notNull(values).notNull(indices);

		T[] ts = ObjectArrayUtils.newInstance(values, indices.length);
		for (int i = 0; i < ts.length; i++) {
			ts[i] = values[indices[i]];
		}
		return ts;
	}

	public long[] getSelectionTimes(final int[] timeIndices) throws IOException {
		return LongArrayUtils.select(getTimes(), timeIndices);
	}

	public int[] getSelectionLocIntIds(final int[] locIndices) throws IOException {
		return IntArrayUtils.select(getLocIntIds(), locIndices);
	}

	public int[] getSelectionParIntIds(final int[] parIndices) throws IOException {
		return IntArrayUtils.select(getParIntIds(), parIndices);
	}

	/**
	 * Converts the Julian days to millisecond times and returns null when there are no time steps;
	 * the result is not stored in times, so every call reads from the library again.
	 */
	public long[] getTimes() throws IOException {
		if (times != null) return times;
		if (getNTimes() == 0) return null;
		else return DateUtils.toTimes(getJulians());
	}

	public int[] toLocIndices(String[] locNames) throws IOException {
		return ObjectArrayUtils.indicesOf(getLocNames(), locNames);
	}

	public int[] toLocIndicesFromIntIds(int[] intIds) throws IOException {
		return IntArrayUtils.indicesOf(getLocIntIds(), intIds);
	}

	public int[] toLocIntIds(int[] selectedLocIndices) throws IOException {
		return IntArrayUtils.select(getLocIntIds(), selectedLocIndices);
	}

	public String[] toLocNames(int[] locIndices) throws IOException {
		return select(getLocNames(), locIndices);
	}

	public int[] toParIndices(String[] parNames) throws IOException {
		return ObjectArrayUtils.indicesOf(getParNames(), parNames);
	}

	public int[] toParIndicesFromIntIds(int[] intIds) throws IOException {
		return IntArrayUtils.indicesOf(getParIntIds(), intIds);
	}

	public int[] toParIntIds(int[] selectedParIndices) throws IOException {
		return IntArrayUtils.select(getParIntIds(), selectedParIndices);
	}

	public String[] toParNames(int[] parIndices) throws IOException {
		return select(getParNames(), parIndices);
	}

	public int[] toTimeIndices(long[] times) throws IOException {
		return LongArrayUtils.indicesOf(getTimes(), times);
	}

	public long[] toTimes(int[] timeIndices) throws IOException {
		return LongArrayUtils.select(getTimes(), timeIndices);
	}

	/**
	 * Closes a handle that is still open when the object is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (handle != 0) {
			close();
		}
		handle = 0;
		super.finalize();
	}

	static {
		// The library is loaded only on Windows, together with the runtime libraries it depends
		// on. The maximum lengths are read only after registration because the native methods are
		// unbound until then, and any failure here makes class initialization fail.
		if (!SystemUtils.IS_MS_WINDOWS) {
			throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
		} else {
			Native.register(NativeLibrary.getInstance(SystemUtils.loadLibrary(
					DelftIOLib.class.getClassLoader(), "diofDll_x64, libifcoremd", new String[]{"libifportmd", "libmmd"})));
		}
		MAXLOCLEN = DIOFGETMAXLOCLEN();
		MAXPARLEN = DIOFGETMAXPARLEN();
		MAXDESCLEN = DIOFGETMAXDESCRLEN();
	}
	/**
	 * The buffer is MAXPARLEN spaces long, so a longer message is cut to that size; trailing
	 * blanks are trimmed from the result.
	 */
	private static String getLastErrorMesssage() {
		String message = TextUtils.padRight("", MAXPARLEN); // assume that there are no longer messages than MAXPARLEN
		byte[] messageArray = Arrays.copyOf(message.getBytes(), message.length());
		DelftIOLib.DIOFGETLASTERRORMSG(messageArray, messageArray.length);
		return Native.toString(messageArray).trim();
	}
}
