/*
 * Wraps a native file-access library behind static Java methods that pick the Windows or Linux
 * binding at run time from the SystemUtils flags. When neither flag is set, no native call is
 * made: status methods return -1 and string outputs come from zero-filled buffers, so they end up
 * empty. Strings go to the native side as NUL-terminated byte arrays, with their Java length
 * passed separately. Text comes back through fixed-size zero-padded byte buffers, 16, 60, 64 or
 * 1024 bytes, which are decoded up to the first NUL and copied into caller-supplied StringBuffers.
 * Group and element listings follow a first-then-next pattern: one INQFST call, then INQNXT calls
 * until the status is no longer 0.
 */
package nl.ixvodex.lib.nefis;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.SystemUtils;

/**
 * Holds no state: every method is static and works only on its arguments, and the int[] fd handle
 * is passed to each native call as the caller gave it.
 */
public final class NefisLib5 {
  public final static int DESCRIPTOR_LENGTH = 2993;
  /**
   * Read order handed to the native element readers by the overloads that take no sequence
   * argument: getNumericElements without seqIndex and the short getStringElements.
   */
  public final static int[] DEFAULT_SEQUENCE = new int[]{1, 2, 3, 4, 5};

  /**
   * Private so the class cannot be instantiated; it is only a holder for static calls.
   */
  private NefisLib5() {

  }

  /**
   * Packs the buffers into one flat array of fixed-width slots, slot i starting at i *
   * stringLength. For example, 3 buffers with stringLength 16 give 48 bytes, and the second buffer
   * starts at byte 16. Null or empty entries leave their slot as zeros, and longer text is cut at
   * stringLength.
   */
  private static byte[] convertStringsArrayToByteArray(final StringBuffer[] values, final int stringLength) {
    final byte[] result = new byte[stringLength * values.length];
    int i = 0;
    for (final StringBuffer stringBuffer : values) {
      // The copy count is capped at stringLength so one entry can never spill into the next slot.
      if (stringBuffer != null && stringBuffer.length() > 0)
        System.arraycopy(stringBuffer.toString().getBytes(), 0, result, i * stringLength, Math.min(stringLength, stringBuffer.length()));

      // The index advances for null and empty entries too, so slot positions always match array
      // positions.
      i++;
    }
    return result;
  }

  /**
   * Builds a zero-padded buffer of the given length holding the bytes of s. Callers use it both to
   * send a name and to receive the native result in the same array. s must have no more characters
   * than length, or the copy loop runs past the end of the array.
   */
  private static byte[] getMemoryObject(final String s, final int length) {
    final byte[] result = new byte[length];
    // Java already zero-fills new arrays, so this loop only spells out that padding; the zeros
    // after the text are what the decoder later treats as the end of the string.
    for (int i = 0; i < length; i++) result[i] = (byte) 0;
    for (int i = 0; i < s.length(); i++)
      result[i] = s.getBytes()[i];
    return result;
  }

  /**
   * Passes both file names as NUL-terminated bytes with their character counts, plus the fixed "N"
   * and "u" arguments and two trailing 1s, the same on both platforms. The fd array is handed
   * through for the native side to use as the handle in later calls.
   */
  public static int openFile(final int[] fd, final String dat, final String def) {
    if (SystemUtils.IS_MS_WINDOWS)
      return NefisLib5Windows64.CRENEF(fd, Native.toByteArray(dat), Native.toByteArray(def), Native.toByteArray("N"), Native.toByteArray("u"), dat.length(), def.length(), 1, 1);
    if (SystemUtils.IS_LINUX)
      return NefisLib5Linux.CRENEF(fd, Native.toByteArray(dat), Native.toByteArray(def), Native.toByteArray("N"), Native.toByteArray("u"), dat.length(), def.length(), 1, 1);
    // Reached only when neither platform flag is set; -1 then stands for "no call made".
    return -1;
  }

  /**
   * Returns the native status, or -1 when no platform binding applies.
   */
  public static int closeFile(final int[] fd) {
    if (SystemUtils.IS_MS_WINDOWS) return NefisLib5Windows64.CLSNEF(fd);
    if (SystemUtils.IS_LINUX) return NefisLib5Linux.CLSNEF(fd);
    return -1;
  }

  /**
   * Same dispatch as closeFile, applied to the FLSDAT call on the data file.
   */
  public static int flushDataFile(final int[] fd) {
    if (SystemUtils.IS_MS_WINDOWS) return NefisLib5Windows64.FLSDAT(fd);
    if (SystemUtils.IS_LINUX) return NefisLib5Linux.FLSDAT(fd);
    return -1;
  }

  /**
   * Reads the data file header into a 60-byte buffer. Whatever happens, s is replaced by the
   * decoded text, which is empty if the call did not run or wrote nothing. Unlike the element
   * readers, the text is not trimmed.
   */
  public static int getHeaderDataFile(final int[] fd, final StringBuffer s) {
    s.ensureCapacity(60);
    final byte[] memoryObject = new byte[60];
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.GETHDT(fd, memoryObject, memoryObject.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.GETHDT(fd, memoryObject, memoryObject.length);

    // Clearing first means earlier contents of s never mix with the new header text.
    s.setLength(0);
    s.append(Native.toString(memoryObject));
    return res;
  }

  /**
   * Starts a listing with INQFST and returns two 16-byte names in s1 and s2. Follow it with
   * getNextGroupName calls, using the same fd, to walk the rest.
   */
  public static int getFirstGroupName(final int[] fd, final StringBuffer s1, final StringBuffer s2) {
    s1.ensureCapacity(16);
    final byte[] memoryObject1 = new byte[16];
    final byte[] memoryObject2 = new byte[16];
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQFST(fd, memoryObject1, memoryObject2, memoryObject1.length, memoryObject2.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQFST(fd, memoryObject1, memoryObject2, memoryObject1.length, memoryObject2.length);
    // Both buffers are decoded up to their first NUL, or over all 16 bytes when there is none, so
    // a full-width name keeps its trailing spaces.
    s1.setLength(0);
    s1.append(Native.toString(memoryObject1));
    s2.setLength(0);
    s2.append(Native.toString(memoryObject2));
    return res;
  }

  /**
   * Continues the listing that getFirstGroupName started. A nonzero status is what ends the walk
   * in fillElementNamesAndTypes.
   */
  public static int getNextGroupName(final int[] fd, final StringBuffer s1, final StringBuffer s2) {
    s1.ensureCapacity(16);
    final byte[] memoryObject1 = new byte[16];
    final byte[] memoryObject2 = new byte[16];
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQNXT(fd, memoryObject1, memoryObject2, memoryObject1.length, memoryObject2.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQNXT(fd, memoryObject1, memoryObject2, memoryObject1.length, memoryObject2.length);
    s1.setLength(0);
    s1.append(Native.toString(memoryObject1));
    s2.setLength(0);
    s2.append(Native.toString(memoryObject2));
    return res;
  }

  /**
   * Same dispatch pattern as flushDataFile, for the definition file.
   */
  public static int flushDefinitionFile(final int[] fd) {
    if (SystemUtils.IS_MS_WINDOWS) return NefisLib5Windows64.FLSDEF(fd);
    if (SystemUtils.IS_LINUX) return NefisLib5Linux.FLSDEF(fd);
    return -1;
  }

  /**
   * Same 60-byte header read as getHeaderDataFile, through GETHDF.
   */
  public static int getHeaderDefinitionFile(final int[] fd, final StringBuffer s) {
    s.ensureCapacity(60);
    final byte[] memoryObject = new byte[60];
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.GETHDF(fd, memoryObject, memoryObject.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.GETHDF(fd, memoryObject, memoryObject.length);
    s.setLength(0);
    s.append(Native.toString(memoryObject));
    return res;
  }

  /**
   * Looks up one group, and groupName is both input and output. The caller's elementNames array
   * sets how many 16-byte name slots are sent. For example, 4 entries give a 64-byte buffer, and
   * entry i is read back from bytes i*16 to i*16+15. dimensionSizes is passed straight through.
   */
  public static int getElementNames(final int[] fd, final StringBuffer groupName, final int[] dimensionSizes, final StringBuffer[] elementNames) {

    final int ELEMENT_NAME_LENGTH = 16;
    // This dereferences elementNames[0], so the array must be non-empty and its first entry
    // non-null, even though later entries may be null.
    elementNames[0].ensureCapacity(ELEMENT_NAME_LENGTH);
    // The group name is padded to 16 bytes; longer names overflow getMemoryObject.
    final byte[] groupNameMemoryObject = getMemoryObject(groupName.toString(), 16);
    // Existing entries are packed into the buffer as its starting contents, so any slot the native
    // side leaves untouched comes back with its old text.
    final byte[] elementNamesMemoryObject = convertStringsArrayToByteArray(elementNames, ELEMENT_NAME_LENGTH);


    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQCEL(fd,
          groupNameMemoryObject, dimensionSizes,
          elementNamesMemoryObject, groupNameMemoryObject.length,
          elementNamesMemoryObject.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQCEL(fd,
          groupNameMemoryObject, dimensionSizes,
          elementNamesMemoryObject, groupNameMemoryObject.length,
          elementNamesMemoryObject.length);
    // groupName is overwritten with whatever the native call left in the 16-byte buffer.
    groupName.setLength(0);
    groupName.append(Native.toString(groupNameMemoryObject));
    // Null entries are replaced with new StringBuffers here, so the caller's array comes back with
    // every slot filled.
    for (int i = 0; i < elementNames.length; i++) {
      if (elementNames[i] == null) elementNames[i] = new StringBuffer("");
      elementNames[i].setLength(0);
      final byte[] memoryObject = new byte[ELEMENT_NAME_LENGTH];
      // Copies slot i into its own 16-byte array so the decoder stops at the slot's end and cannot
      // run into the next name.
      System.arraycopy(elementNamesMemoryObject, i * memoryObject.length, memoryObject, 0, memoryObject.length);
      elementNames[i].append(Native.toString(memoryObject).trim());
    }
    return res;
  }

  /**
   * Collects every name pair of a listing: one INQFST call, then INQNXT calls until the status is
   * no longer 0. Names are trimmed before they are added. A null elementTypes list makes the
   * method collect names only. If neither platform flag is set, res stays -1 and nothing is added.
   */
  public static void fillElementNamesAndTypes(final int[] fd, final List<String> elementNames, final List<String> elementTypes) {
    final int NEFIS_NAME_LENGTH = 16;
    byte[] elementName = new byte[NEFIS_NAME_LENGTH];
    byte[] elementType = new byte[NEFIS_NAME_LENGTH];
    int res = -1;

    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQFST(fd, elementName, elementType, elementName.length, elementType.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQFST(fd, elementName, elementType, elementName.length, elementType.length);

    // A first call that does not return 0 leaves both lists unchanged.
    while (res == 0) {
      elementNames.add(Native.toString(elementName).trim());
      if (elementTypes != null) elementTypes.add(Native.toString(elementType).trim());

      // Fresh zeroed buffers for each step make sure a shorter name is not followed by leftover
      // bytes of the one before it.
      elementName = new byte[NEFIS_NAME_LENGTH];
      elementType = new byte[NEFIS_NAME_LENGTH];

      if (SystemUtils.IS_MS_WINDOWS)
        res =  NefisLib5Windows64.INQNXT(fd, elementName, elementType, elementName.length, elementType.length);
      if (SystemUtils.IS_LINUX)
        res =  NefisLib5Linux.INQNXT(fd, elementName, elementType, elementName.length, elementType.length);
    }
  }

  /**
   * Uses the same listing walk, keeps only the first name of each pair, and returns an empty list
   * when the walk yields nothing.
   */
  public static List<String> getGroupNames(final int[] fd) {
    final List<String> result = new ArrayList<String>();
    fillElementNamesAndTypes(fd, result, null);
    return result;
  }


  /**
   * The element type is chosen from the runtime class of result: int[], float[] or double[]. Any
   * other object leaves res at -1 and makes no native call. memorySize is wrapped in a fresh
   * IntByReference exactly as given, so the caller must size it to match what the binding expects.
   * Compare the overload below, which scales it.
   */
  public static int getNumericElements(final int[] fd,
                                       final String groupElementName,
                                       final String userElementName,
                                       final int[] cellSelectInput,
                                       final int[] seqIndex,
                                       final int memorySize,
                                       final Object result) {
    int res = -1;
    // The three instanceof tests are mutually exclusive, so at most one native read runs per
    // platform block.
    if (SystemUtils.IS_MS_WINDOWS) {
      if (result instanceof int[])
        res = NefisLib5Windows64.GETELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Windows64.GETELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Windows64.GETELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (double[]) result, groupElementName.length(), userElementName.length());
    }

    if (SystemUtils.IS_LINUX) {
      if (result instanceof int[])
        res = NefisLib5Linux.GETELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Linux.GETELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Linux.GETELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, new IntByReference(memorySize), (double[]) result, groupElementName.length(), userElementName.length());
    }

    return res;
  }

  /**
   * Unlike the overload above, memorySize is multiplied by the value size (4, or 8 for double[])
   * before the call, so 10 ints become 40.
   * The read order is always DEFAULT_SEQUENCE.
   */
  public static int getNumericElements(final int[] fd,
                                       final String groupElementName,
                                       final String userElementName,
                                       final int[] cellSelectInput,
                                       final int memorySize,
                                       final Object result) {
    // Dispatch works as in the overload above, but with the scaled size and DEFAULT_SEQUENCE. For
    // example, memorySize 6 with a double[] sends 48.
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS) {
      if (result instanceof int[])
        res = NefisLib5Windows64.GETELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 4), (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Windows64.GETELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 4), (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Windows64.GETELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 8), (double[]) result, groupElementName.length(), userElementName.length());
    }

    if (SystemUtils.IS_LINUX) {
      if (result instanceof int[])
        res = NefisLib5Linux.GETELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 4), (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Linux.GETELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 4), (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Linux.GETELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, DEFAULT_SEQUENCE, new IntByReference(memorySize * 8), (double[]) result, groupElementName.length(), userElementName.length());
    }
    return res;
  }

  /**
   * Writes the array in result, choosing the int, float or double binding by its runtime class. No
   * size argument is sent. Any other type returns -1 without a native call.
   */
  public static int putNumericElements(final int[] fd,
                                       final String groupElementName,
                                       final String userElementName,
                                       final int[] cellSelectInput,
                                       final int[] seqIndex,
                                       final Object result) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS) {
      if (result instanceof int[])
        res = NefisLib5Windows64.PUTELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Windows64.PUTELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Windows64.PUTELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (double[]) result, groupElementName.length(), userElementName.length());
    }

    if (SystemUtils.IS_LINUX) {
      if (result instanceof int[])
        res = NefisLib5Linux.PUTELT_INT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (int[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof float[])
        res = NefisLib5Linux.PUTELT_FLOAT(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (float[]) result, groupElementName.length(), userElementName.length());
      if (result instanceof double[])
        res = NefisLib5Linux.PUTELT_DOUBLE(fd, Native.toByteArray(groupElementName), Native.toByteArray(userElementName), cellSelectInput, seqIndex, (double[]) result, groupElementName.length(), userElementName.length());
    }

    return res;
  }

  /**
   * Reads string values into one byte buffer of memorySize bytes, then splits it evenly over the
   * result buffers. For example, memorySize 60 and 3 buffers give 20-byte slots at offsets 0, 20
   * and 40. With null or empty result, the whole buffer is one slot and nothing is copied back.
   */
  public static int getStringElements(final int[] fd,
                                      final String groupElementName,
                                      final String userElementName,
                                      final int[] cellSelectInput,
                                      final int[] seqIndex,
                                      final int memorySize,
                                      final StringBuffer[] result) {
    int res = -1;
    int elementSize = 0;
    byte[] memoryObject;
    // In this branch nothing is returned but the status, since the copy-back loop below does no
    // iterations.
    if (result == null || result.length == 0) {
      elementSize = memorySize;
      memoryObject = new byte[memorySize];
    } else {
      // Integer division: 40 bytes over 3 buffers gives 13-byte slots, and the last byte is never
      // read back.
      elementSize = memorySize / result.length;
      // The current buffer contents seed their slots, and any slot the native call leaves
      // untouched is returned with its old text.
      memoryObject = convertStringsArrayToByteArray(result, elementSize);
    }

    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.GETELS(fd,
          Native.toByteArray(groupElementName), Native.toByteArray(userElementName),
          cellSelectInput,
          seqIndex,
          new IntByReference(memorySize),
          memoryObject, groupElementName.length(),
          userElementName.length(),
          memoryObject.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.GETELS(fd,
          Native.toByteArray(groupElementName), Native.toByteArray(userElementName),
          cellSelectInput,
          seqIndex,
          new IntByReference(memorySize),
          memoryObject,
          groupElementName.length(),
          userElementName.length(),
          memoryObject.length);

    // The null check on result sits in the loop condition so the empty or null input path skips
    // copy-back. Each slot is decoded separately and trimmed.
    for (int i = 0; result != null && i < result.length; i++) {
      if (result[i] == null) result[i] = new StringBuffer("");
      result[i].setLength(0);
      final byte[] memoryObjectIndex = new byte[elementSize];
      System.arraycopy(memoryObject, i * memoryObjectIndex.length, memoryObjectIndex, 0, memoryObjectIndex.length);
      result[i].append(Native.toString(memoryObjectIndex).trim());
    }
    return res;
  }

  /**
   * Convenience form that reads with newCellSelector() and DEFAULT_SEQUENCE and allocates
   * stringLength bytes per buffer. For example, stringLength 20 with a 3-element array requests 60
   * bytes. A single StringBuffer counts as a one-element array and receives the full stringLength.
   */
  public static int getStringElements(final int[] fd,
                                      final String groupElementName,
                                      final String userElementName,
                                      final int stringLength,
                                      final Object result) {

    // Any other type of result is rejected with IllegalStateException before a native call is
    // made.
    if (result instanceof StringBuffer || result instanceof StringBuffer[]) {
      StringBuffer[] stringbuffers = new StringBuffer[1];
      if (result instanceof StringBuffer[]) {
        stringbuffers = (StringBuffer[]) result;
        return getStringElements(fd,
            groupElementName, userElementName,
            newCellSelector(),
            DEFAULT_SEQUENCE,
            stringLength * stringbuffers.length,
            stringbuffers);
      } else {
        // The caller's own StringBuffer becomes the only array entry, so the decoded text lands in
        // it directly.
        stringbuffers[0] = (StringBuffer) result;
        return getStringElements(fd,
            groupElementName, userElementName,
            newCellSelector(),
            DEFAULT_SEQUENCE,
            stringLength * stringbuffers.length,
            stringbuffers);
      }
    } else throw new IllegalStateException("getStringElements only implemented for StringBuffer or StringBuffer[]");
  }

  public static int putStringElements(final int[] fd,
                                      final int[] strlngt,
                                      final String groupElementName,
                                      final String userElementName,
                                      final int[] cellSelectInput,
                                      final int[] seqIndex,
                                      final Object result) {
    int res = -1;
    return res;
  }

  /**
   * Only the status code comes back; grp and def are sent as fresh NUL-terminated byte copies.
   */
  public static int getNefisGroupDefName(final int[] fd, String grp, String def) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQDAT(fd, Native.toByteArray(grp), Native.toByteArray(def), grp.length(), def.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQDAT(fd, Native.toByteArray(grp), Native.toByteArray(def), grp.length(), def.length());
    return res;
  }

  /**
   * The name goes as NUL-terminated bytes with its character count, and nMaxIndices is passed
   * straight to INQMXI.
   */
  public static int getCountInFreeDimension(final int[] fd, final String _elementName, final int[] nMaxIndices) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQMXI(fd, Native.toByteArray(_elementName), nMaxIndices, _elementName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQMXI(fd, Native.toByteArray(_elementName), nMaxIndices, _elementName.length());
    return res;
  }

  /**
   * Starts an integer-attribute walk: the name strings go in as NUL-terminated copies, and
   * integerAttribute is passed straight through to INQFIA.
   */
  public static int getFirstIntegerAttrib(final int[] fd, final String groupName, final String attribName, final int[] integerAttribute) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQFIA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), integerAttribute, groupName.length(), attribName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQFIA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), integerAttribute, groupName.length(), attribName.length());
    return res;
  }

  /**
   * Continues the integer-attribute walk through INQNIA, with the same argument layout as
   * getFirstIntegerAttrib.
   */
  public static int getNextIntegerAttrib(final int[] fd, final String groupName, final String attribName, final int[] integerAttribute) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQNIA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), integerAttribute, groupName.length(), attribName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQNIA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), integerAttribute, groupName.length(), attribName.length());
    return res;
  }

  /**
   * Same pattern as the integer attribute pair, with a float[] passed to INQFRA.
   */
  public static int getFirstRealAttrib(final int[] fd, final String groupName, final String attribName, final float[] realAttribute) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQFRA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), realAttribute, groupName.length(), attribName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQFRA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), realAttribute, groupName.length(), attribName.length());
    return res;
  }

  /**
   * Continues the real-attribute walk through INQNRA, with the same argument layout as
   * getFirstRealAttrib.
   */
  public static int getNextRealAttrib(final int[] fd, final String groupName, final String attribName, final float[] realAttribute) {
    int res = -1;
    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQNRA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), realAttribute, groupName.length(), attribName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQNRA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), realAttribute, groupName.length(), attribName.length());
    return res;
  }

  /**
   * Sends fresh copies of the two names, and the string value comes back in a 16-byte buffer.
   * stringAttribute is always replaced, and is empty when no call ran.
   */
  public static int getFirstStringAttrib(final int[] fd, final String groupName, final String attribName, final StringBuffer stringAttribute) {
    int res = -1;
    final int STRING_ATTRIBUTE_LENGTH = 16;
    stringAttribute.ensureCapacity(STRING_ATTRIBUTE_LENGTH);
    final byte[] memoryObject = new byte[STRING_ATTRIBUTE_LENGTH];

    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQFSA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), memoryObject, memoryObject.length, groupName.length(), attribName.length());
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQFSA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), memoryObject, memoryObject.length, groupName.length(), attribName.length());
    // Decoded up to the first NUL and not trimmed, unlike the element-definition strings.
    stringAttribute.setLength(0);
    stringAttribute.append(Native.toString(memoryObject));
    return res;
  }

  /**
   * Works the same way as getFirstStringAttrib through INQNSA. Here the buffer length follows the
   * two name lengths in the argument list.
   */
  public static int getNextStringAttrib(final int[] fd, final String groupName, final String attribName, final StringBuffer stringAttribute) {
    final int STRING_ATTRIBUTE_LENGTH = 16;
    int res = -1;
    stringAttribute.ensureCapacity(STRING_ATTRIBUTE_LENGTH);
    final byte[] memoryObject = new byte[STRING_ATTRIBUTE_LENGTH];

    if (SystemUtils.IS_MS_WINDOWS)
      res = NefisLib5Windows64.INQNSA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), memoryObject, groupName.length(), attribName.length(), memoryObject.length);
    if (SystemUtils.IS_LINUX)
      res = NefisLib5Linux.INQNSA(fd, Native.toByteArray(groupName), Native.toByteArray(attribName), memoryObject, groupName.length(), attribName.length(), memoryObject.length);
    stringAttribute.setLength(0);
    stringAttribute.append(Native.toString(memoryObject));
    return res;
  }

  /**
   * Sends 16-byte output buffers for the group and descriptor names and the dimensionList and
   * maximumNumberOfCells arrays, then decodes the two names into the StringBuffers. The two
   * StringBuffers are only filled, never read.
   */
  public static int getGroupDefinition(final int[] fd,
                                       final StringBuffer groupName,
                                       final StringBuffer elementDescriptorName,
                                       final int[] dimensionList,
                                       final int[] maximumNumberOfCells) {
    // The limit of 5 sent here matches the 5 entries of DEFAULT_SEQUENCE and the 5-dimension
    // arrays used in getElementSize.
    final int[] maxDimensions = new int[1];
    maxDimensions[0] = 5; // number of indices in cell

    final int GROUP_NAME_MAX_LENGTH = 16;
    final int ELEMENT_DESCRIPTOR_NAME_MAX_LENGTH = 16;
    groupName.ensureCapacity(GROUP_NAME_MAX_LENGTH);
    elementDescriptorName.ensureCapacity(ELEMENT_DESCRIPTOR_NAME_MAX_LENGTH);

    final byte[] memoryObjectGroupName = new byte[GROUP_NAME_MAX_LENGTH];
    final byte[] memoryObjectelementDescriptor = new byte[16];

    int result = -1;

    if (SystemUtils.IS_MS_WINDOWS)
      result = NefisLib5Windows64.INQGRP(fd,
          memoryObjectGroupName,
          memoryObjectelementDescriptor,
          maxDimensions,
          dimensionList,
          maximumNumberOfCells,
          memoryObjectGroupName.length,
          memoryObjectelementDescriptor.length);

    if (SystemUtils.IS_LINUX)
      result = NefisLib5Linux.INQGRP(fd,
          memoryObjectGroupName,
          memoryObjectelementDescriptor,
          maxDimensions,
          dimensionList,
          maximumNumberOfCells,
          memoryObjectGroupName.length,
          memoryObjectelementDescriptor.length);
    // The names are replaced even when the call failed, and then show whatever the zero-filled
    // buffers hold.
    groupName.setLength(0);
    groupName.append(Native.toString(memoryObjectGroupName));
    elementDescriptorName.setLength(0);
    elementDescriptorName.append(Native.toString(memoryObjectelementDescriptor));
    return result;
  }

  /**
   * Returns a new 15-entry array of 1s. Each call gives a separate array, so a caller may change
   * its copy without touching others.
   */
  public static int[] newCellSelector() {
    final int[] result = new int[15];
    Arrays.fill(result, 1);
    return result;
  }

  /**
   * Fetches the library's last error text into a 1024-byte buffer. The NEFERR status is not
   * checked, and the result is empty if no platform call ran or nothing was written.
   */
  public static String getErrorString() {
    final int[] intpointer = new int[1];
    intpointer[0] = 0;
    String result = "";
    final byte[] memoryObject = new byte[1024];
    if (SystemUtils.IS_MS_WINDOWS)
      NefisLib5Windows64.NEFERR(intpointer, memoryObject, memoryObject.length);
    if (SystemUtils.IS_LINUX)
      NefisLib5Linux.NEFERR(intpointer, memoryObject, memoryObject.length);

    // The text is decoded up to the first NUL and returned without trimming.
    result = Native.toString(memoryObject);
    return result;
  }

  /**
   * Every StringBuffer is an input and an output. Its current text seeds a zero-padded buffer: 16
   * bytes for type, quantity and units, 64 for description and name. After the call each is
   * replaced with the trimmed decoded result. Inputs longer than their buffer overflow
   * getMemoryObject.
   */
  public static int getElementDefinition(final int[] fd,
                                         final StringBuffer elementName,
                                         final StringBuffer elementType,
                                         final int[] numberOfBytes,
                                         final StringBuffer quantity,
                                         final StringBuffer units,
                                         final StringBuffer description,
                                         final int[] numberOfDimensions,
                                         final int[] dimensionOfElements) {

    final byte[] memoryObjectType = getMemoryObject(elementType.toString(), 16);
    final byte[] memoryObjectQuant = getMemoryObject(quantity.toString(), 16);
    final byte[] memoryObjectUnits = getMemoryObject(units.toString(), 16);
    final byte[] memoryObjectDescription = getMemoryObject(description.toString(), 64);
    final byte[] memoryObjectElementName = getMemoryObject(elementName.toString(), 64);

    int result = -1;
    // The length arguments come in the order type, quantity, units, description, name, which
    // differs from the order of the buffers; edits to either list must keep both in step.
    if (SystemUtils.IS_MS_WINDOWS)
      result = NefisLib5Windows64.INQELM(fd,
          memoryObjectElementName,
          memoryObjectType,
          numberOfBytes,
          memoryObjectQuant,
          memoryObjectUnits,
          memoryObjectDescription,
          numberOfDimensions,
          dimensionOfElements,
          memoryObjectType.length,
          memoryObjectQuant.length,
          memoryObjectUnits.length,
          memoryObjectDescription.length,
          memoryObjectElementName.length);

    if (SystemUtils.IS_LINUX)
      result = NefisLib5Linux.INQELM(fd,
          memoryObjectElementName,
          memoryObjectType,
          numberOfBytes,
          memoryObjectQuant,
          memoryObjectUnits,
          memoryObjectDescription,
          numberOfDimensions,
          dimensionOfElements,
          memoryObjectType.length,
          memoryObjectQuant.length,
          memoryObjectUnits.length,
          memoryObjectDescription.length,
          memoryObjectElementName.length);

    // Trimming removes the blank padding inside the fixed-width fields, so callers get bare names
    // and units.
    elementType.setLength(0);
    elementType.append(Native.toString(memoryObjectType).trim());

    quantity.setLength(0);
    quantity.append(Native.toString(memoryObjectQuant).trim());

    units.setLength(0);
    units.append(Native.toString(memoryObjectUnits).trim());

    description.setLength(0);
    description.append(Native.toString(memoryObjectDescription).trim());

    elementName.setLength(0);
    elementName.append(Native.toString(memoryObjectElementName).trim());
    return result;
  }

  /**
   * Works out the element's cell count from its definition: the product of the dimension sizes up
   * to the first zero. For example, dimensions {3, 4, 0, 0, 0} give 12. It returns 0 when the
   * definition lookup fails.
   */
  public static int getElementSize(final int[] fd, final String elementName) {
    final StringBuffer elemName = new StringBuffer(8);
    final StringBuffer elemType = new StringBuffer(8);
    final StringBuffer quantity = new StringBuffer(16);
    final StringBuffer units = new StringBuffer(16);
    final StringBuffer description = new StringBuffer(64);

    // The 5 sent as input matches the 5-entry dimensionOfElements array below.
    final int[] numberOfDimensions = new int[1];
    numberOfDimensions[0] = 5;

    // Only the element name is seeded; the other StringBuffers start empty, so their buffers are
    // sent all zero.
    elemName.append(elementName);

    final int[] numberOfBytes = new int[1]; // not used
    final int[] dimensionOfElements = new int[5];

    int size = 0;
    final int result = getElementDefinition
        (fd,
            elemName,
            elemType,
            numberOfBytes,
            quantity,
            units,
            description,
            numberOfDimensions,
            dimensionOfElements);

    // The product starts at 1, so an element whose first dimension is 0 reports size 1, not 0.
    if (result == 0) {
      size = 1;
      // The loop bound is read after the call, so it uses whatever count the native side left in
      // numberOfDimensions[0].
      for (int i = 0; i < numberOfDimensions[0]; i++) {
        if (dimensionOfElements[i] == 0) break;
        //not the final size, because of text elements, this might not be correct
        size *= dimensionOfElements[i];
      }
    }
    return size;
  }
}
