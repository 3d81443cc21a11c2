/*
 * Wraps a native NEFIS library through JNA, turning Java strings and StringBuffers into
 * fixed-width zero-padded byte buffers, calling the platform binding and copying what the native
 * side wrote back into the caller's buffers. Each public method picks the Windows or Linux binding
 * by checking SystemUtils flags and returns the native status, or -1 when no branch ran. A shared
 * function mapper, set up once in the static initializer, maps the type-specific Java method names
 * onto single native entry points. getMemoryObject and convertStringsArrayToByteArray build the
 * outgoing buffers, and Native.toString reads the returned text up to the first zero byte.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallFunctionMapper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.SystemUtils;

public class NefisLib {

	/**
	 * JNA library options; the static initializer stores a StdCallFunctionMapper here under the
	 * "function-mapper" key.
	 */
	final static Map options = new HashMap();

	static {
		// Class initialization fails with UnsupportedOperationException on any system that is not
		// MS Windows, so no method of this class can be reached there.
		if (!SystemUtils.IS_MS_WINDOWS) {
			throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
		}
		options.put("function-mapper", new StdCallFunctionMapper() {
			// Several typed Java methods (int, float, double) share one native symbol; this table
			// gives the symbol for each typed name, and names not in it are used unchanged.
			HashMap<String, String> map = new HashMap() {
				{
					put("GETELT_INT", "GETELT");
					put("GETELT_FLOAT", "GETELT");
					put("GETELT_DOUBLE", "GETELT");
					put("PUTELT_INT", "PUTELT");
					put("PUTELT_FLOAT", "PUTELT");
					put("PUTELT_DOUBLE", "PUTELT");
					put("PUTELS_INT", "PUTELS");
					put("PUTELS_FLOAT", "PUTELS");
					put("PUTELS_DOUBLE", "PUTELS");
				}
			};

			// Resolves the native symbol for a bound method: GETELT_FLOAT becomes GETELT, while an
			// unlisted name such as OPNDAT stays as is; on Linux the result is lowercased with a
			// trailing underscore, so GETELT_FLOAT becomes getelt_.
			public String getFunctionName(NativeLibrary library, Method method) {
				String methodName = map.get(method.getName());
				if (methodName == null)
					methodName = method.getName();
				if (SystemUtils.IS_LINUX)
					return methodName.toLowerCase() + "_";
				return methodName;
			}
		});
	}

	public static final int DESCRIPTOR_LENGTH = 2993;

	/**
	 * Packs the buffers into one array of fixed-width slots, where slot i starts at i *
	 * byteFixedLen; null or empty buffers leave their slot all zeros. Example: three buffers at
	 * width 16 give 48 bytes, and "abc" in buffer 1 fills bytes 16 to 18. Text longer than
	 * byteFixedLen is cut off at the slot width.
	 */
	private static byte[] convertStringsArrayToByteArray(StringBuffer[] buffer, int byteFixedLen) {
		byte[] result = new byte[byteFixedLen * buffer.length];
		int i = 0;
		for (StringBuffer sb : buffer) {
			if (sb != null && sb.length() > 0) {
				System.arraycopy(sb.toString().getBytes(), 0, result, i * byteFixedLen, Math.min(byteFixedLen, sb.length()));
			}
			i++;
		}
		return result;
	}

	private NefisLib() { // constructor
	}

	public static final int[] DEFAULT_SEQUENCE = {1, 2, 3, 4, 5};

	/**
	 * 
	 * @param fp
	 *            - file descriptor (contains 2993 characters)
	 */
	public static int openDataFile(int[] fp, String fname, StringBuffer mode) {
		if (mode == null)
			mode = new StringBuffer();
		mode.ensureCapacity(1);
		byte[] memsize = getMemoryObject(mode.toString(), 1);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.OPNDAT(fp, Native.toByteArray(fname), fname.length(), memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.OPNDAT(fp, Native.toByteArray(fname), memsize, fname.length(), memsize.length);
		// The caller's mode buffer is overwritten with the returned text, read up to the first
		// zero byte.
		mode.setLength(0);
		mode.append(Native.toString(memsize));
		return ret;
	}

	/**
	 * flushAndCloseDataFile
	 */
	public static int flushAndCloseDataFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.CLSDAT(fp);
		return ret;
	}

	/**
	 * closeDataFile
	 */
	public static int closeDataFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.CLDTNF(fp);
		return ret;
	}

	/**
	 * flushDataFile
	 */
	public static int flushDataFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.FLSDAT(fp);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.FLSDAT(fp);
		return ret;
	}

	/**
	 * getHeaderDataFile
	 */
	public static int getHeaderDataFile(int[] fp, StringBuffer hdstr) {
		hdstr.ensureCapacity(60);
		byte[] memsize = getMemoryObject(hdstr.toString(), 60);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.GETHDT(fp, memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.GETHDT(fp, memsize, memsize.length);

		hdstr.setLength(0);
		hdstr.append(Native.toString(memsize));
		return ret;
	}

	/**
	 * Uses a 16-byte buffer for the group name and a 1024-byte buffer for the group, then replaces
	 * both StringBuffers with the returned text; the current contents must fit those sizes or
	 * getMemoryObject throws.
	 */
	public static int getFirstGroupName(int[] fp, StringBuffer grpnam, StringBuffer group) {
		grpnam.ensureCapacity(16);
		byte[] memsize = getMemoryObject(grpnam.toString(), 16);
		byte[] memsize2 = getMemoryObject(group.toString(), 1024);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQFST(fp, memsize, memsize.length, memsize2, memsize2.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQFST(fp, memsize, memsize2, memsize.length, memsize2.length);
		grpnam.setLength(0);
		grpnam.append(Native.toString(memsize));
		group.setLength(0);
		group.append(Native.toString(memsize2));
		return ret;
	}

	/**
	 * Same buffer sizes and copy-back as getFirstGroupName, only the native entry point differs.
	 */
	public static int getNextGroupName(int[] fp, StringBuffer grpnam, StringBuffer group) {
		grpnam.ensureCapacity(16);
		byte[] memsize = getMemoryObject(grpnam.toString(), 16);
		byte[] memsize2 = getMemoryObject(group.toString(), 1024);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQNXT(fp, memsize, memsize.length, memsize2, memsize2.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQNXT(fp, memsize, memsize2, memsize.length, memsize2.length);
		grpnam.setLength(0);
		grpnam.append(Native.toString(memsize));
		group.setLength(0);
		group.append(Native.toString(memsize2));
		return ret;
	}

	public static int openDefinitionFile(int[] fp, String fname, StringBuffer mode) {
		int ret = -1;
		// Unlike openDataFile, a null or empty mode is replaced by a single space, so a blank
		// rather than a zero byte is sent.
		if (mode == null || "".equalsIgnoreCase(mode.toString()))
			mode = new StringBuffer(" ");
		mode.ensureCapacity(1);
		byte[] memsize = getMemoryObject(mode.toString(), 1);
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.OPNDEF(fp, Native.toByteArray(fname), fname.length(), memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.OPNDEF(fp, Native.toByteArray(fname), memsize, fname.length(), memsize.length);
		mode.setLength(0);
		mode.append(Native.toString(memsize));
		return ret;
	}

	/**
	 * flushAndCloseDefinitionFile
	 */
	public static int flushAndCloseDefinitionFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.CLSDEF(fp);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.CLSDEF(fp);
		return ret;
	}

	/**
	 * closeDefinitionFile
	 */
	public static int closeDefinitionFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.CLDFNF(fp);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.CLDFNF(fp);
		return ret;
	}

	/**
	 * flushDefinitionFile
	 */
	public static int flushDefinitionFile(int[] fp) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.FLSDEF(fp);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.FLSDEF(fp);
		return ret;
	}

	/**
	 * getHeaderDefinitionFile
	 */
	public static int getHeaderDefinitionFile(int[] fp, StringBuffer hdstr) {
		hdstr.ensureCapacity(60);
		byte[] memsize = getMemoryObject(hdstr.toString(), 60);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.GETHDF(fp, memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.GETHDF(fp, memsize, memsize.length);

		hdstr.setLength(0);
		hdstr.append(Native.toString(memsize));
		return ret;
	}

	/**
	 * Each name occupies a 16-byte slot in one shared buffer. names must be non-empty and names[0]
	 * non-null, because ensureCapacity is called on it before any null check.
	 */
	private static int getElementNames(int[] fp, String element, int[] cell, StringBuffer[] names) {
		int elementCharLength = 16;
		names[0].ensureCapacity(elementCharLength);

		byte[] memsize = convertStringsArrayToByteArray(names, elementCharLength);

		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQCEL(fp, Native.toByteArray(element), element.length(), cell, memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQCEL(fp, Native.toByteArray(element), cell, memsize, element.length(), memsize.length);

		// Every slot is decoded back, null entries get a new buffer, and the trimmed text drops
		// trailing padding.
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null)
				names[i] = new StringBuffer("");
			names[i].setLength(0);
			byte[] name = new byte[elementCharLength];
			System.arraycopy(memsize, i * elementCharLength, name, 0, elementCharLength);

			names[i].append(Native.toString(name).trim());
		}
		return ret;
	}

	/**
	 * The native entry point is chosen by the runtime type of buf: only int[] and float[] are
	 * handled, so any other type, including null, leaves the result at -1. bsize is passed by
	 * reference in a new IntByReference that is not read after the call.
	 */
	public static int getNumericElements(int[] fp, int[] elementelementNotExixstingAction, String grnam, String elmnam, int[] selections,
			int[] arrayRelaxed, int bsize, Object buf) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS) {
			if (buf instanceof int[])
				ret = Nefis3LibWindows64.GETELT_INT(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), grnam.length(), Native.toByteArray(elmnam),
						elmnam.length(), selections, arrayRelaxed, new IntByReference(bsize), (int[]) buf);
			if (buf instanceof float[])
				ret = Nefis3LibWindows64.GETELT_FLOAT(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), grnam.length(), Native.toByteArray(elmnam),
						elmnam.length(), selections, arrayRelaxed, new IntByReference(bsize), (float[]) buf);
		}
		if (SystemUtils.IS_LINUX) {
			if (buf instanceof int[])
				ret = NefisLibLinux.GETELT_INT(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), Native.toByteArray(elmnam), selections, arrayRelaxed,
						new IntByReference(bsize), (int[]) buf, grnam.length(), elmnam.length());
			if (buf instanceof float[])
				ret = NefisLibLinux.GETELT_FLOAT(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), Native.toByteArray(elmnam), selections, arrayRelaxed,
						new IntByReference(bsize), (float[]) buf, grnam.length(), elmnam.length());
		}
		return ret;
	}

	/**
	 * Like getNumericElements, the entry point depends on the type of buf, but here double[] is
	 * also handled; any other type returns -1.
	 */
	public static int putNumericElements(int[] fp, int cell_cellelementNotExixstingAction_cell_relaxed[], String grnam, String elmnam, int[] selection,
			int[] arrayRelaxedList, Object buf) {
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS) {
			if (buf instanceof int[])
				ret = Nefis3LibWindows64.PUTELT_INT(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), grnam.length(),
						Native.toByteArray(elmnam), elmnam.length(), selection, arrayRelaxedList, (int[]) buf);
			if (buf instanceof float[])
				ret = Nefis3LibWindows64.PUTELT_FLOAT(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), grnam.length(),
						Native.toByteArray(elmnam), elmnam.length(), selection, arrayRelaxedList, (float[]) buf);
			if (buf instanceof double[])
				ret = Nefis3LibWindows64.PUTELT_DOUBLE(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), grnam.length(),
						Native.toByteArray(elmnam), elmnam.length(), selection, arrayRelaxedList, (double[]) buf);
		}
		if (SystemUtils.IS_LINUX) {
			if (buf instanceof int[])
				ret = NefisLibLinux.PUTELT_INT(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), Native.toByteArray(elmnam), selection,
						arrayRelaxedList, (int[]) buf, grnam.length(), elmnam.length());
			if (buf instanceof float[])
				ret = NefisLibLinux.PUTELT_FLOAT(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), Native.toByteArray(elmnam),
						selection, arrayRelaxedList, (float[]) buf, grnam.length(), elmnam.length());
			if (buf instanceof double[])
				ret = NefisLibLinux.PUTELT_DOUBLE(fp, cell_cellelementNotExixstingAction_cell_relaxed, Native.toByteArray(grnam), Native.toByteArray(elmnam),
						selection, arrayRelaxedList, (double[]) buf, grnam.length(), elmnam.length());
		}
		return ret;
	}

	/**
	 * Strings use 40-byte slots. With a null or empty buf a single zeroed 40-byte buffer is sent
	 * and nothing is copied back; otherwise the buffer is buf.length * 40 bytes, for example 120
	 * bytes for three entries.
	 */
	public static int getStringElements(int[] fp, int[] elementelementNotExixstingAction, String grnam, String elmnam, int[] selections, int[] arrayRelaxed,
			int bsize, StringBuffer[] buf) {
		int lengthOfOneElementString = 40;
		byte[] memsize;
		if (buf == null || buf.length == 0) {
			memsize = new byte[lengthOfOneElementString];
		} else {
			memsize = convertStringsArrayToByteArray(buf, lengthOfOneElementString);
		}

		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.GETELS(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), grnam.length(), Native.toByteArray(elmnam),
					elmnam.length(), selections, arrayRelaxed, new IntByReference(bsize), memsize, memsize.length);
		if (SystemUtils.IS_LINUX)
			// TODO: check this!
			ret = NefisLibLinux.GETELS(fp, elementelementNotExixstingAction, Native.toByteArray(grnam), Native.toByteArray(elmnam), selections, arrayRelaxed,
					new IntByReference(bsize), memsize, grnam.length(), elmnam.length(), memsize.length);
		// Slot i, bytes i*40 up to (i+1)*40, is decoded and trimmed into buf[i], and null entries
		// are replaced by new buffers first.
		for (int i = 0; buf != null && i < buf.length; i++) {
			if (buf[i] == null)
				buf[i] = new StringBuffer("");
			buf[i].setLength(0);
			byte[] string = new byte[lengthOfOneElementString];
			System.arraycopy(memsize, i * lengthOfOneElementString, string, 0, lengthOfOneElementString);

			buf[i].append(Native.toString(string).trim());
		}
		return ret;
	}

	public static int putStringElements(int[] fp, int[] cell_cellelementNotExixstingAction_cell_relaxed, String grnam, String elmnam, int[] selection,
			int[] arrayRelaxedList, Object buf) {
		return -1;
	}

	/**
	 * Both names are sent as byte arrays with their lengths; the result is only the native status,
	 * since Java Strings cannot receive output.
	 */
	public static int getNefisGroupDefName(int[] fp, String grpnam, String groupDefName) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQDAT(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(groupDefName), groupDefName.length());
		if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQDAT(fp, Native.toByteArray(grpnam), Native.toByteArray(groupDefName), grpnam.length(), groupDefName.length());
		else
			return -1;
	}

	/**
	 * count and iUniqueRank are passed as int arrays, which JNA copies back after the call, so the
	 * caller reads results from them.
	 */
	public static int getCountInFreeDimension(int[] fp, int[] count, String grpnam, int[] iUniqueRank) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQMXI(fp, count, Native.toByteArray(grpnam), grpnam.length(), iUniqueRank);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQMXI(fp, count, Native.toByteArray(grpnam), iUniqueRank, grpnam.length());
		else
			return -1;
	}

	/**
	 * value is a one-or-more element int array that JNA copies back after the call; the argument
	 * order differs per platform as elsewhere.
	 */
	public static int getFirstIntegerAttrib(int[] fp, String grpnam, String name, int[] value) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQFIA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), value);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQFIA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), value, grpnam.length(), name.length());
		else
			return -1;
	}

	/**
	 * Same argument layout as getFirstIntegerAttrib, calling the next-attribute entry point.
	 */
	public static int getNextIntegerAttrib(int[] fp, String grpnam, String name, int[] value) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQNIA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), value);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQNIA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), value, grpnam.length(), name.length());
		else
			return -1;
	}

	/**
	 * Same as the integer attribute lookup but with a float[] value.
	 */
	public static int getFirstRealAttrib(int[] fp, String grpnam, String name, float[] value) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQFRA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), value);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQFRA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), value, grpnam.length(), name.length());
		else
			return -1;
	}

	/**
	 * Same layout as getFirstRealAttrib, using the next-attribute entry point.
	 */
	public static int getNextRealAttrib(int[] fp, String grpnam, String name, float[] value) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQNRA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), value);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQNRA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), value, grpnam.length(), name.length());
		else
			return -1;
	}

	/**
	 * The attribute value travels in a 16-byte buffer pre-filled with the current value text,
	 * which must therefore be at most 16 bytes, and is then replaced by the returned text.
	 */
	public static int getFirstStringAttrib(int[] fp, String grpnam, String name, StringBuffer value) {
		int byteStringLength = 16;
		value.ensureCapacity(byteStringLength);
		byte[] memory = getMemoryObject(value.toString(), byteStringLength);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQFSA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), memory, memory.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQFSA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), memory, grpnam.length(), name.length(), memory.length);

		value.setLength(0);
		value.append(Native.toString(memory));
		return ret;
	}

	/**
	 * Same 16-byte buffer and copy-back as getFirstStringAttrib.
	 */
	public static int getNextStringAttrib(int[] fp, String grpnam, String name, StringBuffer value) {
		int byteStringLength = 16;
		value.ensureCapacity(byteStringLength);
		byte[] memory = getMemoryObject(value.toString(), byteStringLength);
		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQNSA(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(name), name.length(), memory, memory.length);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQNSA(fp, Native.toByteArray(grpnam), Native.toByteArray(name), memory, grpnam.length(), name.length(), memory.length);

		value.setLength(0);
		value.append(Native.toString(memory));
		return ret;
	}

	/**
	 * gtype, norder and order are int arrays filled through JNA copy-back; the Linux call moves
	 * both string lengths to the end.
	 */
	public static int getGroupDefinition(int[] fp, String grpnam, String groupDefName, int[] gtype, int[] norder, int[] order) {
		if (SystemUtils.IS_MS_WINDOWS)
			return Nefis3LibWindows64.INQGRP(fp, Native.toByteArray(grpnam), grpnam.length(), Native.toByteArray(groupDefName), groupDefName.length(), gtype, norder,
					order);
		else if (SystemUtils.IS_LINUX)
			return NefisLibLinux.INQGRP(fp, Native.toByteArray(grpnam), Native.toByteArray(groupDefName), gtype, norder, order, grpnam.length(), groupDefName.length());
		else
			return -1;
	}

	/**
	 * Returns a zeroed array of bufferLength bytes with the string's default-charset bytes copied
	 * to the front. The string must not be longer than the buffer, otherwise an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private static byte[] getMemoryObject(String string, int bufferLength) {
		byte[] memsize = new byte[bufferLength];
		for (int i = 0; i < bufferLength; i++) {
			memsize[i] = 0;
		}
		for (int i = 0; i < string.length(); i++) {
			memsize[i] = string.getBytes()[i];
		}
		return memsize;
	}

	/**
	 * name, quant and unt use 16-byte buffers and description a 64-byte buffer; the same literal
	 * sizes are passed as the lengths, so they must stay in step with the getMemoryObject calls.
	 * All four StringBuffers are overwritten with the returned text, and their current contents
	 * must fit the sizes.
	 */
	public static int getElementDefinition(int[] fp, String elementelementNotExixstingAction, StringBuffer name, int[] type, StringBuffer quant, StringBuffer unt,
			StringBuffer description, int[] ndim, int[] dims) {
		byte[] memsize = getMemoryObject(name.toString(), 16);
		byte[] memsize2 = getMemoryObject(quant.toString(), 16);
		byte[] memsize3 = getMemoryObject(unt.toString(), 16);
		byte[] memsize4 = getMemoryObject(description.toString(), 64);

		int ret = -1;
		if (SystemUtils.IS_MS_WINDOWS)
			ret = Nefis3LibWindows64.INQELM(fp, Native.toByteArray(elementelementNotExixstingAction), elementelementNotExixstingAction.length(), memsize, 16, type,
					memsize2, 16, memsize3, 16, memsize4, 64, ndim, dims);
		if (SystemUtils.IS_LINUX)
			ret = NefisLibLinux.INQELM(fp, Native.toByteArray(elementelementNotExixstingAction), memsize, type, memsize2, memsize3, memsize4, ndim, dims,
					elementelementNotExixstingAction.length(), 16, 16, 16, 64);

		name.setLength(0);
		name.append(Native.toString(memsize));
		quant.setLength(0);
		quant.append(Native.toString(memsize2));
		unt.setLength(0);
		unt.append(Native.toString(memsize3));
		description.setLength(0);
		description.append(Native.toString(memsize4));

		return ret;
	}

	/**
	 * A new array is built on each call, so callers may change it freely.
	 */
	public static int[] newCellSelector() {
		// cell selector of 15 values, all set to 1
		int[] cell = new int[15];
		Arrays.fill(cell, 1);
		return cell;
	}

	/**
	 * Multiplies the dimensions reported by getElementDefinition, stopping at ndim or at the first
	 * zero dimension. For example ndim 3 with dims {3, 4, 0} gives 12, and ndim 0 gives 1. Any
	 * nonzero status returns 0. Room is made for five dimensions only.
	 */
	public static int getElementSize(int[] fp, String elementName) {
		int size = 0;
		int[] elementDimensionsSize = new int[1];
		int[] elementDimensions = new int[5];
		int[] elementType = new int[1];
		int ret = getElementDefinition(fp, elementName, new StringBuffer(), elementType, new StringBuffer(), new StringBuffer(), new StringBuffer(), elementDimensionsSize,
				elementDimensions);

		// A size is only computed when the definition lookup succeeded, so 0 means the lookup
		// failed.
		if (ret == 0) {
			size = 1;
			for (int i = 0; i < elementDimensionsSize[0]; i++) {
				if (elementDimensions[i] != 0) {
					size = size * elementDimensions[i];
				} else {
					break;
				}
			}
		}
		return size;
	}
}
